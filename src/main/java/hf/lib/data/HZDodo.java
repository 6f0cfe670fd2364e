/*
 * Converts dp to pixels using the screen density.
 */
package hf.lib.data;

import android.content.Context;

public class HZDodo
{
    /**
     * dp 转 px，按屏幕密度四舍五入
     */
    public static int dip2px (final Context ctx, final float dp)
    {
        // At density 2.0, 10.3 dp gives 20.6, which rounds to 21.
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }
}
