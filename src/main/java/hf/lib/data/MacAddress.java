/*
 * Reads the device's wlan0 hardware address and formats it as colon-separated uppercase hex, for
 * example "1A:2B:3C:4D:5E:6F". The result is cached in one static field that getMacAddress and
 * getMac share, so once either method stores a value, both return it without reading the device
 * again. getMac first asks the Wi-Fi service and falls back to scanning the network interfaces.
 * The class also exposes the Android ID setting and the build host name.
 */
package hf.lib.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 *
 * <br>类描述: get mac address from wlan0
 */
@SuppressLint("DefaultLocale")
public class MacAddress {

	// mac地址显示为	02:00:00:00:00:00 时不能用做区分手机的唯一标识
	private static final String MAC02 = "02:00:00:00:00:00";

	private static String mac = null;

	/**
	 * 代替下面方法
	 * 取 wlan0的mac地址
	 * @return
	 */
	@SuppressLint("MissingPermission")
	public static String getMacAddress() {
		try {
			// Once a value is cached it is returned directly, so changes to the interface are not
			// picked up later.
			if (!Empty.isEmpty(mac)) {
				return mac;
			}
			// If the interface is absent or cannot be read, the exception is logged and the method
			// returns whatever is cached, which is null when nothing was stored before.
			NetworkInterface wlan0 = NetworkInterface.getByName("wlan0");
			byte[] macBytes = wlan0.getHardwareAddress();
			if (!Empty.isEmpty(macBytes)) {
				StringBuilder builder = new StringBuilder();
				for (byte eachByte : macBytes) {
					// Each byte becomes two hex digits plus a colon, and negative bytes print as
					// two digits as well, so (byte)-1 gives "FF:".
					builder.append(String.format("%02X:", eachByte));
				}
				String macAddress = builder.toString();
				if (!Empty.isEmpty(macAddress)) {
					// Removes the colon that follows the last byte, turning "1A:2B:" into "1A:2B".
					int macLen = macAddress.endsWith(":") ?
							macAddress.length() - 1 : macAddress.length();
					mac = macAddress.substring(0, macLen);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("getMacAddress " + e.toString());
		}
		return mac;
	}

	/**
	 * 使用 WifiManager，取不到时从网络接口读取
	 * @param ctx
	 * @return
	 */
	@Deprecated
	public static String getMac(Context ctx) {
		if (!Empty.isEmpty(mac)) {
			return mac;
		}

		WifiManager wm = (WifiManager) ctx.getApplicationContext()
				.getSystemService(Context. WIFI_SERVICE);
		if (wm != null) {
			WifiInfo info = wm .getConnectionInfo();
			String macAddress = info.getMacAddress();
			// An empty address or the placeholder value from Wi-Fi info switches to reading the
			// interfaces directly.
			if (Empty.isEmpty(macAddress) || MAC02.equals(macAddress)) {
				try {
					macAddress = getAddressMacByInterface();
					if (!Empty.isEmpty(macAddress)) {
						mac = macAddress;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("getAddressMacByInterface() " + e.toString());
				}
			} else {
				mac = macAddress;
			}
		}
		return mac;
	}

	/**
	 * 取 wlan0的mac地址
	 * @return
	 */
	private static String getAddressMacByInterface() {
		try {
			// Walks every interface and matches the name "wlan0" ignoring case, returning at the
			// first match that has a hardware address.
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte [] macBytes = nif.getHardwareAddress();
					if (macBytes != null) {
						StringBuilder res1 = new StringBuilder();
						for (byte b : macBytes) {
							res1.append(String.format("%02X:", b));
						}

						// An empty byte array leaves nothing to trim and gives "", which getMac
						// does not cache because it is empty.
						if (res1.length() > 0) {
							res1.deleteCharAt(res1.length() - 1);
						}
						return res1.toString();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no matching interface has an address or when listing the interfaces fails.
		return null;
	}

	/**
	 * 取用户安卓id;
	 * 可区分手机，若在数据区域恢复出厂设置会改变
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context) {
		return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
	}

	/**
	 * 取得用户安装的ROM主机名称
	 * @return
	 */
	public static String getHost() {
		return Build.HOST;
	}

}
