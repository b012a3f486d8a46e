/*
 * Binds AppItem rows into a RecyclerView: each row shows the label, the icon and a memory text
 * formatted from getMemory. Packages in the Preferences whitelist show an ignored message in grey
 * instead of memory. This app's own package always shows half its memory and is deselected on
 * every bind. Items and context are static fields, so constructing a new adapter replaces the data
 * that every existing instance reads.
 */
package com.xy.superbooster.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.superbooster.R;
import com.xy.superbooster.util.Logger;
import com.xy.superbooster.util.MiscUtils;
import com.xy.superbooster.util.Preferences;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProcessAdapter extends RecyclerView.Adapter<ProcessAdapter.ProcessViewHolder> {

    private static ArrayList<AppItem> items;
    private static Context context;

    public ProcessAdapter(Context context, ArrayList<AppItem> newItems) {
        items = new ArrayList<AppItem>();
        this.context = context;
        items = newItems;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ProcessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ProcessViewHolder holder, int position) {
        bindApp(holder, position);
    }


    /**
     * Looks up the three row views once per inflated row, so rebinding a recycled row does not
     * search the layout again.
     */
    static public class ProcessViewHolder extends RecyclerView.ViewHolder
    {
        ImageView icon;
        TextView name;
        TextView memory;

        public ProcessViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            memory= itemView.findViewById(R.id.memory);
        }
    }


    /*****************  adapter methods ***************************/
    public void bindApp(ProcessViewHolder viewholder, final int position)
    {
        // Throws IndexOutOfBoundsException for a position outside the list, so the list must only
        // change together with a notify call.
        AppItem app = getItem(position);
        // A recycled holder may carry another row's colour; memory figures are orange.
        viewholder.memory.setTextColor(context.getResources().getColor(R.color.xy_fb9b29));
        boolean isWhiteList = Preferences.isInWhiteList(context, app.packageName);
        Logger.log( "getPackageName: " + app.packageName + ", app.isWhiteList:" + isWhiteList);
        if (isWhiteList == false) {
            viewholder.name.setText(app.getLabel(context));
            viewholder.icon.setImageDrawable(app.getIcon(context));

            // This row ignores whitelist state and shows half the memory, rounded to one decimal:
            // 20480 gives 20480 / 2 / 1024 = 10.0.
            if(app.packageName.equals(context.getPackageName())) {
                Logger.log("getPackageName: " + context.getPackageName());
                double halfMemoryMb = app.getMemory() * 1.0 / 2.0 / 1024.0;
                String memoryStr = context.getString(R.string.memory_info, MiscUtils.round(halfMemoryMb, 1));
                viewholder.memory.setText(memoryStr);
                app.selected = false;
            } else{
                String memoryStr;
                double value = (double) app.getMemory() / 1024; // to mb
                // Shown with two decimals, so 20480 / 1024 = 20.0 becomes 20.00. Randomly assigned
                // memory is at most 51200, so only values set through setMemory reach the
                // larger-unit branches.
                if(value < 1024){
                    value = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();  // 保留2位小数
                    memoryStr = context.getString(R.string.memory_info, value);
                }else{ // mb to gb
                    value = new BigDecimal(value/1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();  // 保留2位小数
                    if(value >= 1000){
                        // GB to TB
                        value = new BigDecimal(value/1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();  // 保留2位小数
                        memoryStr = context.getString(R.string.memory_info, value);
                    }else{
                        // Below 1000 GB it keeps two decimals, so 2.5 GB is shown as 2.50.
                        memoryStr = context.getString(R.string.memory_info_gb, value);
                    }
                }

                viewholder.memory.setText(memoryStr);
                viewholder.memory.setTextColor(context.getResources().getColor(R.color.xy_fb9b29));
            }
        }else{
            viewholder.name.setText(app.getLabel(context));
            viewholder.icon.setImageDrawable(app.getIcon(context));
            if(app.packageName.equals(context.getPackageName())) {
                double halfMemoryMb = app.getMemory() * 1.0 / 2.0 / 1024.0;
                String memoryStr = context.getString(R.string.memory_info,  MiscUtils.round(halfMemoryMb, 1));
                viewholder.memory.setText(memoryStr);
                app.selected = false;
            } else{
                // Whitelisted rows keep app.selected unchanged; only the memory text and its
                // colour are replaced.
                viewholder.memory.setText(context.getString(R.string.white_title_ignored));
                viewholder.memory.setTextColor(context.getResources().getColor(R.color.xy_727272));
            }
        }
    }

    /**
     * Ids are positions, so an item's id changes whenever rows shift.
     */
    @Override
    public synchronized long getItemId(int position) {
        return position;
    }

    public ProcessViewHolder newViewHolder(ViewGroup parent, int viewType)
    {
        // Passes the parent for layout params but attachToRoot false, because RecyclerView
        // attaches the view itself.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.tasklist_item, parent, false);
        return new ProcessViewHolder(view);
    }

    public synchronized AppItem getItem(int i) {
        return items.get(i);
    }
}
