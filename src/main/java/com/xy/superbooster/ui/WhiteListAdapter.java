/*
 * Lists the whitelisted packages that are in the installed snapshot, leaving out this app, and
 * gives each row a remove button. A click removes the package from Preferences and calls the
 * overridden notifyDataSetChanged. That method rebuilds the list from the stored whitelist before
 * refreshing the view, so the removed row disappears.
 */
package com.xy.superbooster.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.superbooster.R;
import com.xy.superbooster.util.MiscUtils;
import com.xy.superbooster.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class WhiteListAdapter extends BaseAdapter{
    private ArrayList<AppItem> apps;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Taken once in the constructor, so later rebuilds still check against installs as they were
     * then.
     */
    private List<PackageInfo> installedPackages;

    public WhiteListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.apps = new ArrayList<AppItem>();
        this.installedPackages = this.context.getPackageManager().getInstalledPackages(0);

        ArrayList<String> whiteList = Preferences.getWhiteList(context);
        for (String pkg: whiteList) {
            if (isInstalled(this.context, pkg) && !pkg.equals("com.xy.superbooster")) {
                this.apps.add(new AppItem(pkg));
            }
        }
        selectUnlisted();
    }

    /**
     * Marks an item only when both MiscUtils.isWhiteListed and Preferences.isInWhiteList return
     * false. It never clears the flag and relies on new items starting unselected.
     */
    private void selectUnlisted() {
        for (AppItem app: apps) {
            if (false == MiscUtils.isWhiteListed(context, app)) {
                if (false == Preferences.isInWhiteList(context,app.packageName)) {
                    app.selected = true;
                }
            }
        }
    }

    public synchronized AppItem getApp(int i) {
        return apps.get(i);
    }
    /**
     * Called once per whitelist entry on every build, so the cost is the whitelist size times the
     * number of installed packages.
     */
    public boolean isInstalled(Context context, String packageName){
        if(installedPackages != null){
            for (int i = 0; i < installedPackages.size(); i++) {
                final PackageInfo packageInfo = installedPackages.get(i);
                if(packageInfo.packageName.equals(packageName)){
                    return true;
                }
            }
        }
        return false;
    }
    public synchronized int getCount() {
        return this.apps.size();
    }

    public synchronized Object getItem(int position) {
        return this.apps.get(position);
    }

    public synchronized long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        WhiteListViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.white_list_item, null);
            holder = new WhiteListViewHolder();
            holder.removeButton = convertView.findViewById(R.id.btn_remove);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.name = convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            holder = (WhiteListViewHolder) convertView.getTag();
        }

        final AppItem app = getApp(position);
        holder.name.setText(app.getLabel(context));
        holder.icon.setImageDrawable(app.getIcon(context));
        // Set on every bind, so a recycled row removes the package now at its position.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Preferences.removeFromWhiteList(context, app.packageName);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void notifyDataSetChanged()
    {
        ArrayList<String> whiteList = Preferences.getWhiteList(context);
        // Recreating the items discards their selected flags; selectUnlisted then sets them again.
        apps.clear();
        for (String pkg: whiteList) {
            if (isInstalled(context, pkg) && !pkg.equals("com.xy.superbooster")) {
                apps.add(new AppItem(pkg));
            }
        }
        selectUnlisted();
        // The base call runs last, so observers see the rebuilt list.
        super.notifyDataSetChanged();
    }

    static class WhiteListViewHolder
    {
        ImageView icon;
        TextView name;
        Button removeButton;
    }

}
