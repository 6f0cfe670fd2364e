/*
 * Looks up drawable ids by name through Resources.getIdentifier, reading the package name from the
 * Context once and caching it. A name with no drawable gives 0, and exceptions also end in 0.
 */
package hf.lib.data;

import android.content.Context;

/**
 * res 少时，可代替R
 */
public class FResMng
{
	private Context ctx;
	private String  pkgName;

	public FResMng (Context ctx)
	{
		this.ctx = ctx;
	}

	private String getPkgName ()
	{
		if (Empty.isEmpty(pkgName)) pkgName = ctx.getPackageName();
		return pkgName;
	}

	public int getDrawable (String imgName)
	{
		try
		{
			return ctx.getResources().getIdentifier(imgName, "drawable", getPkgName());
		}
		catch(Exception ext)
		{
			Logger.e("getDrawable "+ext.toString());
		}
		return 0;
	}
}
