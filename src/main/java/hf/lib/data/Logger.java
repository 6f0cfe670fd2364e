/*
 * Wraps android.util.Log under one tag and prints only after init has switched debug on; until
 * then the flag is false and every call is silent. In debug mode, error messages are also passed
 * to the ICrash callback, and init shows a toast with the package name.
 */
package hf.lib.data;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 根据 init 传入的 debug 开关 控制 输出日志
 */
public class Logger
{
    private static final String TAG = "FLibrary";
    private static ICrash iCrash;
    private static boolean DEBUG;

    public interface ICrash
    {
        void onCrash (final String value);
    }

    public static void init (final Context ctx, final boolean isShowException, final ICrash iCrash)
    {
        // The callback and the flag are static, so the last init call governs every caller.
        Logger.iCrash = iCrash;
        DEBUG = isShowException;
        if (isShowException)
        	Toast.makeText(ctx, ctx.getPackageName()+" Debug Mode !!!", Toast.LENGTH_LONG).show();
    }

    public static void v (final String msg)
    {
        if (DEBUG) Log.v(TAG, msg);
    }

    public static void d (final String msg)
    {
        if (DEBUG) Log.d(TAG, msg);
    }

    public static void i (final String msg)
    {
        if (DEBUG) Log.i(TAG, msg);
    }

    public static void w (final String msg)
    {
        if (DEBUG) Log.w(TAG, msg);
    }

    public static void e (final String value)
    {
        if (DEBUG) Log.e(TAG, value);
        showDialog(value);
    }

    private static void showDialog (final String value)
    {
        // Fires only with debug on and a callback set, after e has logged the message.
        if (DEBUG && iCrash != null) iCrash.onCrash(value);
    }
}
