/*
 * Renders an in-house promotion for a sibling app, using the ad_common_fb card layout. The Integer
 * bound by FamilyAdLoader indexes parallel arrays of package names, logos, cover images, titles
 * and subtitles. Every view in the card gets one click listener, which opens the selected
 * package's store page with a referrer string.
 */
package com.xy.superbooster.ad.myad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.ad.core.BaseAdView;
import com.xy.superbooster.R;
import com.xy.superbooster.ad.utils.FitWidthImageView;
import com.xy.superbooster.util.DeviceUtils;

public class ResultFamilyAdView extends BaseAdView<Integer> {

    /**
     * All five arrays are parallel and must stay the same length, because bindAd reads each of
     * them at the same index. FamilyAdLoader builds its index range from this array alone.
     */
    static final String[] targetPackages = new String[]{
            "com.xy.call.blocker",
    };

    private static final int[] logoIds = new int[]{
            R.drawable.sb_logo,
    };
    private static final int[] cardImageIds = new int[]{
            R.drawable.sb_card,
    };
    private static final int[] titleIds = new int[]{
            R.string.sb_title,
    };
    private static final int[] subtitleIds = new int[]{
            R.string.sb_subtitle,
    };

    /**
     * Created in bindAd, then applied to every descendant view by setClickListener.
     */
    private OnClickListener clickListener;

    public ResultFamilyAdView(Context context) {
        super(context);
    }

    /**
     * Walks the tree depth-first. Nested groups get the listener as well as their children, so a
     * tap anywhere in the card opens the store.
     */
    private void setClickListener(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                setClickListener((ViewGroup) view);
            }
            view.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void bindAd(Integer index) {
        // A null index would throw when unboxed, and an index outside the arrays would throw
        // ArrayIndexOutOfBoundsException.
        String targetPackage = targetPackages[index];
        inflate(getContext(), R.layout.ad_common_fb, this);

        FrameLayout adCoverImageContainer = findViewById(R.id.ad_cover_image_container);
        ImageView coverImage = new FitWidthImageView(getContext());
        // Matches the container's width and wraps its height, so the full-width image sets the
        // cover height.
        adCoverImageContainer.addView(coverImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        coverImage.setImageResource(cardImageIds[index]);

        ImageView nativeAdIcon = findViewById(R.id.ad_logo);
        nativeAdIcon.setImageResource(logoIds[index]);

        TextView nativeAdTitle = findViewById(R.id.ad_headline);
        nativeAdTitle.setText(titleIds[index]);

        TextView nativeAdBody = findViewById(R.id.ad_body);
        nativeAdBody.setText(subtitleIds[index]);

        Button callToAction = findViewById(R.id.ad_call_to_action);
        callToAction.setText(getContext().getResources().getString(R.string.install_btn));

        // The listener has to exist before setClickListener runs, or every view would get null.
        clickListener = new ReferralClickListener(targetPackage, index);
        setClickListener(this);
    }

    @Override
    public void release() {

    }

    private final class ReferralClickListener implements OnClickListener {
        final String packageName;
        final int index;

        ReferralClickListener(String packageName, int index) {
            this.packageName = packageName;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Opens the store page for the stored package. The index field is not used here.
            DeviceUtils.openInMarket(getContext(), packageName,
                    "&referrer=utm_source%3DSuperBooster%26utm_medium%3Dself%26utm_content%3DBanner%26utm_campaign%3Dself_ad");
        }
    }

}
