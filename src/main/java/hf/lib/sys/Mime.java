/*
 * Maps a URL's file extension to a MIME type through Android's MimeTypeMap, or returns an empty
 * string when no extension is found.
 */
package hf.lib.sys;

import android.webkit.MimeTypeMap;

import hf.lib.data.Empty;

public class Mime
{
	public static String getMimeTypeFromUrl(String url)
	{
		if (!Empty.isEmpty(url))
		{
			String ext = MimeTypeMap.getFileExtensionFromUrl(url);
			if (!Empty.isEmpty(ext))
			{
				return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			}
		}
		return "";
	}
}
