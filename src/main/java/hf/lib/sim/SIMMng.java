/*
 * Reports whether the active network is connected; it answers false for a null context, a missing
 * connectivity service or no active network.
 */
package hf.lib.sim;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SIMMng {
    /**
     * 当前网络是否已连接
     */
    public static boolean isConnected(Context ctx) {
        if (ctx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
