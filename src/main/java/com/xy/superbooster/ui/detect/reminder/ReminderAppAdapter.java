/*
 * Grid adapter that shows only the icon of each AppItem, inflating one reminder cell per item and
 * loading the icon through the Context passed at construction.
 */
package com.xy.superbooster.ui.detect.reminder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.xy.superbooster.R;
import com.xy.superbooster.ui.AppItem;
import com.xy.superbooster.util.ItemListAdapter;

public class ReminderAppAdapter extends ItemListAdapter<AppItem> {

    private Context context;

    public ReminderAppAdapter(Context context) {
        super(R.layout.boost_reminder_app_item);
        this.context = context;
    }

    /**
     * The position indexes the item list given through setItems, here the first few cached apps.
     */
    @Override
    protected void bindView(ViewHolder holder, int position) {
        ImageView icon = holder.findView(R.id.app_icon);
        Drawable drawable = getItem(position).getIcon(context);
        icon.setImageDrawable(drawable);
    }
}
