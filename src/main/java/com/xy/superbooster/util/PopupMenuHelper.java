/*
 * Shows a fixed-width drop-down list anchored to a view, with each row given the list_selector
 * background. The popup is focusable and dismisses on an outside touch. While open, its content
 * view is tagged with the activity, and on dismiss that tag is cleared and the anchor's original
 * background is restored.
 */
package com.xy.superbooster.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.xy.superbooster.R;

public class PopupMenuHelper {

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 rounds to the nearest pixel: 120 dp at density 3 gives 360.5, which becomes
        // 360.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }
    
    static class MenuItemAdapter extends ArrayAdapter<String> {

        public MenuItemAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = super.getView(position, convertView, parent);
            // Sets the selector on every row, including recycled ones.
            item.setBackgroundResource(R.drawable.list_selector);
            return item;
        }
    }
    

    public static PopupWindow showListPopup(final Activity context, String[] items,
            AdapterView.OnItemClickListener onItemClickListener, final View anchor) {
        MenuItemAdapter adapter = new MenuItemAdapter(context, R.layout.simple_list_item, items);
        View contentView = context.getLayoutInflater().inflate(R.layout.menu_more_list, null);
        ListView listView = contentView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        // Captured before showing, so the dismiss listener can restore whatever background the
        // anchor had at that moment.
        final Drawable drawable = anchor.getBackground();
        final PopupWindow popupWindow = new PopupWindow(contentView, dpToPx(context, 120),
                WindowManager.LayoutParams.WRAP_CONTENT);
        contentView.setTag(context);
        
        // A non-null background lets PopupWindow dismiss on outside touches and the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The x offset lines up the popup's right edge with the anchor's right edge, and the y
        // offset lifts the popup to the anchor's top. For a 360 px popup and a 100 by 60 px
        // anchor, the offsets are -260 and -60.
        popupWindow.showAsDropDown(anchor, -(popupWindow.getWidth() - anchor.getWidth()),
                -(anchor.getHeight()));
        
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow.getContentView().setTag(null);
                anchor.setBackgroundDrawable(drawable);
            }
        });
        // Returned so the caller can dismiss it.
        return popupWindow;
    }
}
