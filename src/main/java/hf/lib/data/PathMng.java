/*
 * Returns absolute paths for shared external storage, the public DCIM folder, and a ".thumbnails"
 * location under the app's external Pictures directory.
 */
package hf.lib.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * get storage path
 */
public class PathMng {

    public static String getExternalStorage() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getDCIM() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

    public static String getThumbnail(Context ctx) {
        String path = null;
        File file = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (file != null) {
            // The suffix is added directly to whatever patchSeparator returns.
            path = StrUtil.patchSeparator(file.getAbsolutePath());
            if (!Empty.isEmpty(path)) {
                path = path + ".thumbnails";
            } else {
                // The result is null when the Pictures directory is unavailable or the patched
                // path is empty.
                path = null;
            }
        }
        return path;
    }
}
