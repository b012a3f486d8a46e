/*
 * A vertical card view that inflates its icon, title and description from widget_help_card into
 * itself, sets its own background, and fills those three children through simple setters.
 */
package com.xy.superbooster.ui.detect;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.superbooster.R;

public class HelpCard extends LinearLayout {
    TextView titleView;
    TextView descriptionView;
    ImageView iconView;

    public HelpCard(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout's views to the card, so findViewById
        // below finds them.
        inflate(context, R.layout.widget_help_card, this);

        this.setBackgroundResource(R.drawable.bg_help_card);
        this.setOrientation(LinearLayout.VERTICAL);

        iconView = findViewById(R.id.card_icon);
        titleView = findViewById(R.id.card_title);
        descriptionView = findViewById(R.id.card_description);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
