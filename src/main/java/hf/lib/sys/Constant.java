package hf.lib.sys;

import android.os.Build;

public class Constant
{
	public static String getSerial()
	{
		// From O on, reading the serial requires READ_PHONE_STATE; without it the serial is unknown.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return Build.SERIAL;
		} else
		{
			try
			{
				return Build.getSerial();
			}
			catch (SecurityException exc)
			{
				return Build.UNKNOWN;
			}
		}
	}
}
