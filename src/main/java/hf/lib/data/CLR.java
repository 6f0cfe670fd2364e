/*
 * Holds fixed ARGB colour constants and blends two colours channel by channel into a new opaque or
 * given-alpha colour.
 */
package hf.lib.data;

import android.graphics.Color;

public class CLR
{
    public final static int WHITE     = 0xffffffff;
    public final static int BLUE      = 0xff47b0ed;
    public final static int GRAY      = 0xfff4f4f4;
    public final static int DIVIDER   = 0xffe3e4e4;
    public final static int GROUND    = 0xfffdfdfd;
    public final static int PRESS     = 0xfff8f8f8;
    public final static int F0        = 0xff768082;
    public final static int F1        = 0xffc2c6c6;
    public final static int TS        = 0xcc000000;

    public final static int HOLO_PURPLE       = 0xffaa66cc;

    public final static int HOLO_BLUE_LIGHT   = 0xff33b5e5;
    public final static int HOLO_BLUE_BRIGHT  = 0xff00ddff;
    public final static int HOLO_BLUE_DARK    = 0xff0099cc;

    public final static int HOLO_GREEN_LIGHT  = 0xff99cc00;
    public final static int HOLO_GREEN_DARK   = 0xff669900;

    public final static int HOLO_RED_LIGHT    = 0xffff4444;
    public final static int HOLO_RED_DARK     = 0xffcc0000;

    public final static int HOLO_ORANGE_LIGHT = 0xffffbb33;
    public final static int HOLO_ORANGE_DARK  = 0xffff8800;

    public static int colorGradient (final int color1, final int color2, final float percent)
    {
        // Uses alpha 255, so the blended colour is fully opaque.
        return colorGradient(color1, color2, 255, percent);
    }

    /**
     * Blends red, green and blue linearly: percent 0 gives color1's channels and 1 gives color2's,
     * and both inputs' alpha is replaced by the alpha argument. For 0xffff0000 and 0xff0000ff at
     * 0.25, red is 255 * 0.75 = 191.25 and blue is 63.75, truncated by the casts to 191 and 63.
     * percent is not clamped, so callers keep it within 0 to 1 to keep channels within 0 to 255.
     */
    public static int colorGradient (final int color1, final int color2, final int alpha, final float percent)
    {
        final int r1 = (color1 & 0xff0000) >> 16;
        final int g1 = (color1 & 0xff00) >> 8;
        final int b1 = color1 & 0xff;
        final int r2 = (color2 & 0xff0000) >> 16;
        final int g2 = (color2 & 0xff00) >> 8;
        final int b2 = color2 & 0xff;
        final int newr = (int) (r2 * percent + r1 * (1 - percent));
        final int newg = (int) (g2 * percent + g1 * (1 - percent));
        final int newb = (int) (b2 * percent + b1 * (1 - percent));
        return Color.argb(alpha, newr, newg, newb);
    }
}
