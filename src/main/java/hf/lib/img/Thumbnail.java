package hf.lib.img;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import hf.lib.data.Empty;
import hf.lib.data.HZDodo;
import hf.lib.data.Logger;
import hf.lib.data.PathMng;
import hf.lib.data.StrUtil;
import hf.lib.file.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * <PRE>
 * temp file
 * </PRE>
 */
public class Thumbnail {
    /**
     * The default size cap is 64 KiB.
     */
    private static final long LIMIT_LENGTH = 64 * 1024L;


    /**
     * get thumbnail
     *
     * @param ctx     ctx
     * @param imgPath original img address
     * @return address
     */
    public static String getThn(Context ctx, String imgPath) {
        Resources resources = ctx.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Target width is half the shorter screen side. For example, 1080x1920 gives 540.
        return getThn(ctx, imgPath, (dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels) / 2);
    }

    /**
     * get thumbnail
     *
     * @param ctx      ctx
     * @param imgPath  original img address
     * @param dstWidth aim width
     * @return If the source exists, the image normally returns the original address
     */
    public static String getThn(Context ctx, String imgPath, int dstWidth) {
        return getThn(ctx, imgPath, dstWidth, LIMIT_LENGTH);
    }

    /**
     * get thumbnail (synchronous)
     *
     * @param ctx         ctx
     * @param imgPath     original img address
     * @param dstWidth    aim width
     * @param limitLength limit img size(byte)
     * @return If the source exists, the image normally returns the original address
     */
    public static String getThn(Context ctx, String imgPath, int dstWidth, long limitLength) {
        if (Empty.isEmpty(imgPath) || FileUtil.isExists(imgPath) == null) {
            return null;
        }
        if (dstWidth <= 0) {
            dstWidth = HZDodo.dip2px(ctx, 200);
        }
        String sThumbnailDir = PathMng.getThumbnail(ctx);
        if (Empty.isEmpty(sThumbnailDir)) {
            return null;
        }
        if (limitLength <= 0) {
            limitLength = LIMIT_LENGTH;
        }
        // The name encodes the source path hash, width and limit, so a changed width or limit
        // produces a separate cached file.
        String sName = getName(imgPath, dstWidth, limitLength);
        if (Empty.isEmpty(sName)) {
            return null;
        }
        String sThumbnailPath = StrUtil.patchSeparator(sThumbnailDir) + sName;
        // if exists
        if (FileUtil.isExists(sThumbnailPath) != null) {
            return sThumbnailPath;
        }

        // get width
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, with no pixel memory. If decoding fails, the sizes stay
        // non-positive and the method returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int width = options.outWidth, height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        // A source no wider than the target and within the limit is returned as-is. If it is too
        // heavy, it keeps its own width, with no upscaling, and is only recompressed.
        if (width <= dstWidth) {
            long size = FileUtil.size(imgPath);
            if (size <= limitLength) {
                return imgPath;
            }
            dstWidth = width;
        }
        // get bitmap
        Bitmap bm = ImgMng.getInstance().getBmPath(imgPath, dstWidth);
        if (bm == null) {
            return null;
        }
        // compress quality
        byte[] bytes = compressQuality(bm, limitLength);
        // recycle
        if (!bm.isRecycled()) {
            bm.recycle();
        }
        if (Empty.isEmpty(bytes)) {
            return null;
        }
        // write to thumbnail
        return write(bytes, sThumbnailDir, sName) ? sThumbnailPath : null;
    }

    /**
     * compress quality
     *
     * @param inBm        origin Bitmap
     * @param limitLength Limit image size (byte)
     * @return byte
     */
    public static byte[] compressQuality(Bitmap inBm, long limitLength) {
        ByteArrayOutputStream outputArr;
        if (inBm != null) {
            outputArr = null;
            try {
                outputArr = new ByteArrayOutputStream();
                if (limitLength <= 0) {
                    limitLength = LIMIT_LENGTH;
                }
                int quality = 100;
                // Quality steps 100, 95, …, 0, at most 21 passes. If even quality 0 exceeds the
                // limit, that last output is still returned.
                do {
                    outputArr.reset();
                    inBm.compress(Bitmap.CompressFormat.JPEG, quality, outputArr);
                    quality -= 5;
                } while (quality >= 0 && outputArr.size() > limitLength);
                return outputArr.toByteArray();
            } catch (OutOfMemoryError | Exception exc) {
                exc.printStackTrace();
                Logger.e("compressQuality() " + exc.toString());
            } finally {
                if (outputArr != null) {
                    try {
                        outputArr.reset();
                        outputArr.close();
                    } catch (Exception e) {
                        Logger.w("compressQuality() close stream failed");
                    }
                }
            }
        }
        return null;
    }

    /**
     * write bytes to a file with a random name
     *
     * @param bytes :
     * @return success
     */
    @SuppressWarnings("unused")
    public boolean write(byte[] bytes, String dirName) {
        // Each call gets a random UUID name, so repeated writes never overwrite each other.
        return write(bytes, dirName, UUID.randomUUID().toString());
    }

    /**
     * write file
     *
     * @param dirName file dir
     * @param name    file name
     * @param bytes   byte[]
     * @return success
     */
    public static boolean write(byte[] bytes, String dirName, String name) {
        if (Empty.isEmpty(bytes)) {
            return false;
        }
        FileOutputStream out = null;
        File file = null;
        try {
            file = getFile(dirName, name);
            if (file == null) {
                return false;
            }
            out = new FileOutputStream(file);
            out.write(bytes);
            // True is returned before the finally block runs. A failing flush or close is only
            // logged and does not change the result.
            return true;
        } catch (Exception exc) {
            exc.printStackTrace();
            Logger.e(exc.toString());
            // A part-written file would be taken for a thumbnail by later calls.
            if (file != null) {
                file.delete();
            }
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                Logger.i("close output stream exception");
            }
        }
        return false;
    }

    /**
     * get a file
     *
     * @param dirName file dir
     * @param name    file name
     * @return file
     */
    public static File getFile(String dirName, String name) {
        try {
            File dir = new File(dirName);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            if (Empty.isEmpty(name)) {
                name = UUID.randomUUID().toString();
            }
            String sPath = StrUtil.patchSeparator(dirName) + name;
            File file = FileUtil.isExists(sPath);
            // An existing file is deleted first. If the delete fails, createNewFile returns false
            // and the method returns null.
            if (file != null && file.delete()) {
                Logger.i("old file, delete");
            }
            file = new File(sPath);
            if (!file.createNewFile()) {
                return null;
            }
            return file;
        } catch (Exception exc) {
            exc.printStackTrace();
            Logger.e("getFile() " + exc.toString());
            return null;
        }
    }

    /**
     * get file different name
     *
     * @param imgPath     img address
     * @param width       aim width
     * @param limitLength Limit image size (byte)
     * @return name
     */
    public static String getName(String imgPath, int width, long limitLength) {
        if (Empty.isEmpty(imgPath) || width <= 0 || limitLength <= 0) {
            return null;
        }
        // Example: "<md5 of path>_540_65536".
        return StrUtil.getMD5Lower(imgPath) + "_" + width + "_" + limitLength;
    }
}
