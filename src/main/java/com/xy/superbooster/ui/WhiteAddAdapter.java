/*
 * Offers a checklist of launchable apps that can be added to the whitelist, and writes the choices
 * back to Preferences. The candidate list is built once, in the constructor, from launcher
 * activities grouped by package. A package is kept only if it is not a system app, is not already
 * whitelisted, is in the installed snapshot and is not this app. Checkbox clicks change
 * AppItem.selected and notify the SelectionListener, and saveSelection later adds or removes each
 * listed package. The list is never rebuilt, and its order follows Hashtable iteration rather than
 * any sort.
 */
package com.xy.superbooster.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.superbooster.R;
import com.xy.superbooster.util.DeviceUtils;
import com.xy.superbooster.util.Preferences;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class WhiteAddAdapter extends BaseAdapter{
    private ArrayList<AppItem> apps;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Keyed by package name, so an app with several launcher activities gives one entry: the last
     * one put.
     */
    private Hashtable<String, ResolveInfo> resolveInfos = new Hashtable<String, ResolveInfo>();
    /**
     * A snapshot taken in the constructor; packages installed or removed later are not seen by
     * isInstalled.
     */
    private List<PackageInfo> installedPackages;
    public interface SelectionListener {
        public void onSelectionChanged();
    }
    private SelectionListener listener;

    public WhiteAddAdapter(Context context, SelectionListener listener) {
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.apps = new ArrayList<AppItem>();
        this.installedPackages = this.context.getPackageManager().getInstalledPackages(0);

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = this.context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo ri : list) {
            // Entries missing activity or application info are dropped, because the filters below
            // read applicationInfo.
            if (ri != null && ri.activityInfo != null && ri.activityInfo.applicationInfo != null) {
                resolveInfos.put(ri.activityInfo.packageName, ri);
            }
        }

        for (ResolveInfo ri: resolveInfos.values()) {
            if (false ==  DeviceUtils.isSystemApp(ri.activityInfo.applicationInfo)) {
                if (false == Preferences.isInWhiteList(this.context, ri.activityInfo.applicationInfo.packageName)) {
                    if(isInstalled(this.context, ri.activityInfo.applicationInfo.packageName)) {
                        if(!ri.activityInfo.applicationInfo.packageName.equals("com.xy.superbooster")){
                            apps.add(new AppItem(ri.activityInfo.applicationInfo.packageName));
                        }
                    }
                }
            }
        }
    }

    public synchronized AppItem getApp(int i) {
        return apps.get(i);
    }

    public synchronized void saveSelection(){
        // Writes both states, so an unchecked app is removed from the whitelist even if it was
        // whitelisted elsewhere after this adapter was built.
        if ((apps != null) && (getCount() != 0)) {
            for (AppItem app : apps) {
                if (app.selected) {
                    Preferences.addToWhiteList(context, app.packageName);
                } else {
                    Preferences.removeFromWhiteList(context, app.packageName);
                }
            }
        }
    }
    public boolean isInstalled(Context context, String packageName){
        // A linear scan of the snapshot that returns false when the snapshot is null.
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

    /**
     * Returns null, not an empty list, when there are no candidate apps, and builds a new list on
     * each call. When there are candidates but none is checked, the list is empty.
     */
    public ArrayList<AppItem> getSelectedApps() {
        ArrayList<AppItem> selectedApps = null;
        if ((apps != null) && (getCount() != 0)) {
            selectedApps = new ArrayList<AppItem>();
            for (AppItem app: apps) {
                if (app.selected) {
                    selectedApps.add(app);
                }
            }
        }

        return selectedApps;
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
        WhiteAddViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.white_add_list_item, null);
            holder = new WhiteAddViewHolder();
            holder.checkbox = convertView.findViewById(R.id.white_checkbox);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.name = convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            holder = (WhiteAddViewHolder) convertView.getTag();
        }

        final AppItem app = getApp(position);
        holder.name.setText(app.getLabel(context));
        holder.icon.setImageDrawable(app.getIcon(context));
        // The state is restored before the listener is replaced. The listener is a click listener,
        // not a checked-change listener, so setChecked never triggers onSelectionChanged.
        holder.checkbox.setChecked(app.selected);

        final WhiteAddViewHolder clickHolder = holder;
        // Replaced on every bind so that a recycled row updates the app now at its position. The
        // checkbox has already toggled when onClick runs, so isChecked gives the new state.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickHolder.checkbox.isChecked()) {
                    app.selected = true;
                } else {
                    app.selected = false;
                }
                listener.onSelectionChanged();
            }
        });

        return convertView;
    }

    /**
     * Unlike WhiteListAdapter, this does not rebuild the app list.
     */
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    static class WhiteAddViewHolder
    {
        ImageView icon;
        TextView name;
        CheckBox checkbox;
    }
}
