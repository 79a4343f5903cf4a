package anew.zhongrongsw.com.util;

import android.content.Context;

/**
 * Converts dp to pixels for the screen density.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
