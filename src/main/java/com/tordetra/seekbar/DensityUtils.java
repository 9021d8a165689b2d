package com.tordetra.seekbar;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the seek bar's parts.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
