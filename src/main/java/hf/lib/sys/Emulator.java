/*
 * Guesses emulator hardware from Build fields. Any one of the listed fingerprint, model,
 * manufacturer, hardware or product markers makes it true, and so does a brand and a device that
 * both start with "generic".
 */
package hf.lib.sys;

import android.content.Context;
import android.os.Build;

public class Emulator
{
	/**
	 * 按 Build 的字段判断是否为模拟器
	 */
	public static boolean isEmulator(Context ctx)
	{
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| Build.HARDWARE.contains("goldfish")
				|| Build.HARDWARE.contains("ranchu")
				|| Build.PRODUCT.contains("sdk")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
	}
}
