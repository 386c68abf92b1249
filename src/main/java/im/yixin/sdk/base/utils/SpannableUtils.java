/*
 * Wraps a string in a SpannableString and applies one span over it when the range is valid. An
 * invalid range returns the text unstyled instead of letting setSpan throw, and null text is
 * treated as empty.
 */
package im.yixin.sdk.base.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Text with a size or color span over [start, end).
 */
public class SpannableUtils {

    public static CharSequence spannableTextSize(String text, int start, int end, int size, boolean dip) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        if (inRange(s, start, end)) {
            // When dip is true the size is read as density-independent pixels; otherwise it is
            // read as raw pixels.
            s.setSpan(new AbsoluteSizeSpan(size, dip), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    @SuppressWarnings("deprecation")
    public static CharSequence spannableTextColor(Context context, String text, int start, int end, int colorResId) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        if (inRange(s, start, end)) {
            // The color resource is resolved only when a span will actually be applied.
            int color = context.getResources().getColor(colorResId);
            s.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    private static boolean inRange(CharSequence s, int start, int end) {
        // For "abc", (1, 3) passes, (1, 4) fails because end is past the length, and (2, 2) fails
        // because an empty range gets no span.
        return start >= 0 && start < end && end <= s.length();
    }
}
