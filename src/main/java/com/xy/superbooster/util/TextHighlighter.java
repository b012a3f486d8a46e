/*
 * Builds styled text and strips substrings from plain text.
 */
package com.xy.superbooster.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class TextHighlighter {
    public static SpannableStringBuilder highlight(String target, String src, int color, boolean bold) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(src);
        // Only the first occurrence is styled. If target is absent, start is -1 and setSpan
        // throws.
        int start = src.indexOf(target);
        int end = start + target.length();
        // A color of 0 is read as "no color", so fully transparent black cannot be applied.
        if (color != 0) {
            // INCLUSIVE_EXCLUSIVE extends the span to text inserted at its start but not at its
            // end.
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (bold) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        
        return spannable;
    }
    
    public static String removeSubstring(String src, String substring) {
         // A null or empty src is returned unchanged. Otherwise every occurrence of substring is
         // removed.
         if (!TextUtils.isEmpty(src)) {
             if(src.contains(substring))
                 return src.replace(substring, "");
         }
         return src;
    }
}
