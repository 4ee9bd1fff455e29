package cn.dratalia.lib;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the current screen.
 */
public class DisplayUtil {
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
