/*
 * Loads bitmaps from file paths, streams, assets, raw resources, resource IDs and the static
 * wallpaper, and keeps each result in one shared ImgCache under a key built from its source and
 * every size or effect argument. The public path overloads fill in defaults and funnel into the
 * private getBmPathRound, which checks the cache and otherwise calls getBmByType to read bounds,
 * pick a sample size, decode, rotate, crop, scale and round corners. Small private helpers wrap
 * each BitmapFactory and Bitmap call so that failures and out-of-memory errors are logged and
 * surface as null. Once destroy runs, the cache is gone and later calls still work but no longer
 * cache.
 */
package hf.lib.img;

import android.annotation.SuppressLint;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import hf.lib.data.Empty;
import hf.lib.data.Logger;
import hf.lib.file.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Android图像管理
 */
public class ImgMng {
	/**
	 * Prefixes that keep cache keys from different sources apart, so resource ID 5 and raw ID 5 at
	 * width 0 become "ID_5_0" and "RAW_5_0" rather than colliding.
	 */
	private final String
	// 命名唯一性
	ID_ = "ID_", //
			RAW_ = "RAW_", //
			AS_ = "AS_", //
			PATH_W_H_ = "PATH_W_H_", //
			WALLPAPER_ = "WALLPAPER_", //

			STREAM_ = "STREAM_", //

			ROUND_ = "ROUND_";

	/**
	 * Lazily created single instance shared by every caller of getInstance.
	 */
	private static ImgMng mThis;
	/**
	 * Fill modes read by getBmByType: FIT_XY stretches to exactly maxW by maxH, CENTER_INSIDE
	 * skips downsampling when the source already fits, CENTER_CROP fills the box and cuts off the
	 * centred overflow, and FIT_CENTER or any other value fits inside the box keeping proportions.
	 */
	public static final int
	// 图片填充方式
	FIT_XY = 1,

			FIT_CENTER = 2,

			CENTER_INSIDE = 3,

			CENTER_CROP = 4;

	/**
	 * Every cached result goes through put and get; destroy sets this to null, after which both
	 * become no-ops.
	 */
	private ImgCache imgCache = new ImgCache();

	/*-----------------------
	 * Public Methods
	 * ----------------------*/
	public static ImgMng getInstance() {
		// The first check avoids locking once the instance exists; the second, inside the lock,
		// stops two threads that both saw null from creating two instances.
		if (mThis == null) {
			synchronized (ImgMng.class) {
				if (mThis == null)
					mThis = new ImgMng();
			}
		}
		return mThis;
	}

	private ImgMng() {
		// do nothing
	}

	/*-----------------------
	 * Private Methods
	 * ----------------------*/
	private Canvas getCvs(Bitmap bm) {
		// The draw filter adds anti-alias and bitmap filtering to every draw on this canvas,
		// whatever flags each individual Paint carries.
		Canvas cvs = new Canvas(bm);
		// 在原始文件读出图像时结合解码设定,使图片边缘不清晰的问题。
		cvs.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		return cvs;
	}

	/**
	 * Returns a paint preset to DST_IN, so drawing with it keeps the pixels already on the canvas
	 * only where the new image is opaque; getMask relies on this, and getRoundCornerImage replaces
	 * the mode.
	 */
	private Paint getPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);// 设置消除锯齿
		paint.setSubpixelText(true);// 设置该项为true，将有助于文本在LCD屏幕上的显示效果
		paint.setDither(true);// 设置防抖动
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));// 设置图形重叠时为取下层交集部分
		return paint;
	}

	/**
	 * Empty keys and null or recycled bitmaps are skipped, and out-of-memory or other failures are
	 * logged, so callers never see an exception from caching.
	 */
	private void put(String key, Bitmap bm) { // 存数据到缓存
		try {
			if (Empty.isEmpty(key) || bm == null || bm.isRecycled())
				return;
			if (this.imgCache != null)
				this.imgCache.putBitmap(key, bm);
		} catch (OutOfMemoryError oom) {
			Logger.w("ImgMng put " + oom.toString());
		} catch (Exception ext) {
			Logger.e("ImgMng put " + ext.toString());
		}
	}

	/**
	 * A cached bitmap that has since been recycled is reported as a miss, so callers decode again
	 * instead of drawing a dead bitmap.
	 */
	private Bitmap get(String key) { // 读取数据从缓存里
		try {
			if (Empty.isEmpty(key) || this.imgCache == null)
				return null;
			Bitmap bm = this.imgCache.getBitmap(key);
			if (bm == null || bm.isRecycled())
				return null;
			return bm;
		} catch (Exception ext) {
			Logger.e("ImgMng get " + ext.toString());
		}
		return null;
	}

	/*-----------------------
	 * Public Methods
	 * ----------------------*/
	// 取出本地存储图形文件
	public Bitmap getBmPath(String path) {
		return getBmPath(path, 0);
	}

	// 取出本地存储图形文件并按宽度压缩
	public Bitmap getBmPath(String path, int w) {
		return getBmPathRound(path, w, 0);
	}

	// 取出本地存储图形文件并旋转处理
	public Bitmap getBmPathDegree(String path, float degree) {
		return getBmPathDegree(path, 0, degree);
	}

	// 取出本地存储图形文件并压缩和旋转处理
	public Bitmap getBmPathDegree(String path, int w, float degree) {
		return getBmPathDegreeRound(path, w, degree, 0);
	}

	// 取出本地存储图形文件进行圆角处理
	public Bitmap getBmPathRound(String path, int roundPixels) {
		return getBmPathRound(path, 0, roundPixels);
	}

	// 取出本地存储图形文件进行压缩和圆角处理
	public Bitmap getBmPathRound(String path, int w, int roundPixels) {
		return getBmPathDegreeRound(path, w, Float.NaN, roundPixels);
	}

	// 取出本地存储图形文件进行圆角和旋转处理
	public Bitmap getBmPathDegreeRound(String path, int w, float degree,
			int roundPixels) {
		// A width of 0 means keep the source size; negative widths are rejected.
		if (Empty.isEmpty(path) || w < 0)
			return null;
		BitmapFactory.Options options;
		// Only bounds are decoded here; the same options object goes on to getBmByType, which
		// turns off inJustDecodeBounds before the real decode.
		if ((options = getOptions(path)) == null)
			return null;
		int imgW = options.outWidth;
		int imgH = options.outHeight;
		if (imgW <= 0 || imgH <= 0)
			return null;

		// NaN stays NaN and never equals 90 or 270, so no rotation keeps the original orientation.
		// Negative angles keep their sign, and only exactly 90 or 270, either sign, swap the sides.
		degree %= 360;
		int newW, newH;
		// The target box is derived from the source so its aspect matches the image after
		// rotation, which lets FIT_XY below stretch without distortion.
		if (w == 0) {
			if (Math.abs(degree) == 90 || Math.abs(degree) == 270) {
				newW = imgH;
				newH = imgW;
			} else {
				newW = imgW;
				newH = imgH;
			}
		} else {
			newW = w;
			if (Math.abs(degree) == 90 || Math.abs(degree) == 270) {
				// For a 600x400 image at w=300 and 90 degrees the sides swap, so newH =
				// 600*300/400 = 450; without rotation it would be 400*300/600 = 200.
				newH = imgW * w / imgH;
			} else {
				newH = imgH * w / imgW;
			}
		}
		return getBmPathRound(path, options, newW, newH, FIT_XY, degree,
				roundPixels);
	}

	// 取出本地存储图形文件并按特定的方式进行压缩
	public Bitmap getBmPath(String path, int maxW, int maxH) {
		return getBmPathRound(path, maxW, maxH, 0);
	}

	// 取出本地存储图形文件并按特定的方式和类型进行压缩
	public Bitmap getBmPath(String path, int maxW, int maxH, int type) {
		return getBmPathRound(path, maxW, maxH, type, 0);
	}

	public Bitmap getBmPathDegree(String path, int maxW, int maxH, int type,
			float degree) {
		return getBmPathDegreeRound(path, maxW, maxH, type, degree, 0);
	}

	// 取出本地存储图形文件并按特定方式和进行压缩和圆角处理
	public Bitmap getBmPathRound(String path, int maxW, int maxH, int roundPixels) {
		// Callers that give no type get FIT_CENTER, which fits the image inside maxW by maxH
		// keeping its proportions.
		return getBmPathRound(path, maxW, maxH, FIT_CENTER, roundPixels);
	}

	// 取出本地存储图形文件并按特定方式进行压缩和圆角处理
	public Bitmap getBmPathRound(String path, int maxW, int maxH, int type,
			int roundPixels) {
		return getBmPathDegreeRound(path, maxW, maxH, type, Float.NaN,
				roundPixels);
	}

	public Bitmap getBmPathDegreeRound(String path, int maxW, int maxH,
			int type, float degree, int roundPixels) {
		return getBmPathRound(path, null, maxW, maxH, type, degree, roundPixels);
	}

	/**
	 * Common end of all path overloads; a null options argument makes getBmByType read the bounds
	 * itself.
	 */
	private Bitmap getBmPathRound(String path, BitmapFactory.Options options,
			int maxW, int maxH, int type, float degree, int roundPixels) {// 取出本地存储图形文件并按特定的方式进行压缩
		if (Empty.isEmpty(path) || maxW <= 0 || maxH <= 0)
			return null;

		// The key uses degree as passed, before the mod 360 below, so 90 and 450 are cached as
		// separate entries even though they decode alike.
		String key = getPathKey(path, maxW, maxH, type, degree, roundPixels);
		Bitmap bmTmp = get(key);
		if (null != bmTmp && !bmTmp.isRecycled())
			return bmTmp;

		// Only a successful decode is cached; a null result is returned without touching the
		// cache.
		bmTmp = getBmByType(path, options, maxW, maxH, type, degree % 360,
				roundPixels);
		if (bmTmp == null)
			return null;
		put(key, bmTmp);
		return bmTmp;
	}

	/**
	 * With inJustDecodeBounds set, decodeFile fills outWidth and outHeight and allocates no
	 * pixels; unreadable files leave those at non-positive values, which the callers check.
	 */
	private BitmapFactory.Options getOptions(String abspath) {
		if (FileUtil.isExists(abspath) == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 只读取图片尺寸和类型信息
		BitmapFactory.decodeFile(abspath, options);
		return options;
	}

	/**
	 * Every argument that changes the output goes into the key, so two requests share an entry
	 * only when path, size, type, angle and radius all match.
	 */
	private String getPathKey(String path, int maxW, int maxH, int type,
			float degree, int roundPixels) {
		return PATH_W_H_ + path + "_" + maxW + "_" + maxH + "_" + type + "_"
				+ degree + "_" + roundPixels;
	}

	// 按特定的方式进行压缩
	private Bitmap getBmByType(String path, BitmapFactory.Options options,
			int maxW, int maxH, int type, float degree, int roundPixels) {
		if (Empty.isEmpty(path) || maxW <= 0 || maxH <= 0)
			return null;
		Bitmap bmTmp = null;
		try {
			// Bounds are read here only when no caller supplied them.
			if (options == null && (options = getOptions(path)) == null)
				return null;

			int imgW = options.outWidth;
			int imgH = options.outHeight;

			// An odd multiple of 90 swaps width and height so the box fit below is computed for
			// the rotated image; (int)(-90/90) is -1, whose low bit is 1, so negative quarter
			// turns swap too, while 45 gives 0 and does not.
			boolean needDegree = false;
			if (!Float.isNaN(degree)) {
				needDegree = true;
				int degreeMultiple = (int) (degree / 90);
				if ((degreeMultiple & 1) == 1) {// 判断奇偶数（奇），&（与运算符）：全1出1，否则为0
					imgW = options.outHeight;
					imgH = options.outWidth;
				}
			}
			if (imgW <= 0 || imgH <= 0)
				return null;
			options.inJustDecodeBounds = false;// 读取图片内容

			int imgStartX = 0, imgStartY = 0;
			// 计算原图大小 是否包含最大矩形框
			int newW, newH;
			// imgscale and maxscale compare height-to-width ratios; a taller-than-box image
			// samples and fits by height, otherwise by width.
			float imgscale = (float) imgH / imgW;
			float maxscale = (float) maxH / maxW;
			// Example: a 1000x2000 image into a 200x200 box gives 2.0 > 1.0, so inSampleSize =
			// 2000/200 = 10 and a fit gives 100x200; CENTER_CROP instead gives 200x400 with
			// imgStartY = (400-200)/2 = 100.
			if (imgscale > maxscale) {
				/*
				 * inSampleSize为采样率，根据其数值的大小，会使得图像读入内存的大小发生变化。
				 * 当inSampleSize的值小于等于1时，采用的是原图大小，而不压缩；
				 * inSampleSize的值比1大得越多，则加载到内存中图片所占用的内存大小就小得越多
				 */
				options.inSampleSize = imgH / maxH;
				if (type == CENTER_CROP) {
					newW = maxW;
					newH = newW * imgH / imgW;
					imgStartY = (newH - maxH) / 2;
				} else {
					newH = maxH;
					newW = newH * imgW / imgH;
				}
			} else {
				options.inSampleSize = imgW / maxW;
				if (type == CENTER_CROP) {
					newH = maxH;
					newW = newH * imgW / imgH;
					imgStartX = (newW - maxW) / 2;
				} else {
					newW = maxW;
					newH = newW * imgH / imgW;
				}
			}
			// Integer division gives 0 when the source is smaller than the box, so the sample rate
			// is raised to at least 1.
			options.inSampleSize = options.inSampleSize > 1 ? options.inSampleSize
					: 1;// 采样率最小为1
			// CENTER_INSIDE falls through into the FIT_XY case; the type test there keeps it from
			// overwriting the CENTER_INSIDE sizes, and an image that already fits keeps its own
			// size and full resolution.
			switch (type) {
			case CENTER_INSIDE:
				if (imgW <= maxW && imgH <= maxH) {
					options.inSampleSize = 1;
					newW = imgW;
					newH = imgH;
				}
			case FIT_XY:
				if (type == FIT_XY) {
					newW = maxW;
					newH = maxH;
				}
				break;
			default:
				break;
			}
			// The decode uses the sample rate set above, so the bitmap may be smaller than the
			// source, and the crop offsets are rescaled to its real size below.
			bmTmp = decodeFile(path, options);
			if (bmTmp == null)
				return null;
			if (needDegree) {
				bmTmp = getBmDegree(path, bmTmp, degree);
				if (bmTmp == null)
					return null;
			}
			// The crop offset was computed in box units; it is mapped onto the decoded bitmap and
			// the centred region is cut out before the final scale to exactly maxW by maxH.
			if (type == CENTER_CROP) {
				imgW = bmTmp.getWidth();
				imgH = bmTmp.getHeight();
				if (imgW <= 0 || imgH <= 0)
					return null;
				if (imgscale > maxscale) {
					// Continuing the 1000x2000 example, if the decoded and rotated bitmap is
					// 250x500, imgStartY = 250*100/200 = 125 and the crop is 250 wide by 500-250 =
					// 250 high from y=125.
					imgStartY = imgW * imgStartY / maxW;
					newW = imgW;
					newH = imgH - 2 * imgStartY;
				} else {
					imgStartX = imgH * imgStartX / maxH;
					newH = imgH;
					newW = imgW - 2 * imgStartX;
				}
				bmTmp = createBitmap(bmTmp, imgStartX, imgStartY, newW, newH,
						null, true);
				newW = maxW;
				newH = maxH;
			}
			// Any earlier failure leaves bmTmp null, and scale and getRoundCornerImage pass that
			// null on unchanged.
			bmTmp = scale(bmTmp, newW, newH);
			bmTmp = getRoundCornerImage(bmTmp, roundPixels);
		} catch (Exception e) {
			Logger.e("getBmByType error == " + e.toString());
		}
		return bmTmp;
	}

	// 图片(脏图不处理)旋转处理
	private Bitmap getBmDegree(String path, Bitmap bm, float degree) {
		// A null path also yields null here, even though the path is not otherwise used.
		if (Empty.isEmpty(path) || bm == null || bm.isRecycled())
			return null;
		// Rotation is skipped only when the requested angle, taken mod 360, is 0, so a 0 request
		// is returned unrotated.
		if (degree % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			bm = createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,
					true);
		}
		return bm;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度（0 -90 -180 -270）
	 */
	@SuppressLint("NewApi")
	public int getBmDegrees(String path) {
		// Returns 0 for an empty path, a missing orientation tag, flip-only orientations, or an
		// IOException while reading EXIF.
		if (path == null || path.isEmpty())
			return 0;
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息 ExifInterface类位于android.media包下
			ExifInterface exifInterface = new ExifInterface(path); //
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// 图片在存储的时候做了旋转处理，现在取出来的时候再旋转才能正常显示。
			switch (orientation) {
			// Angles come back negative, so passing the value to the degree overloads turns the
			// image back against the stored rotation.
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = -90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = -180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = -270;
				break;
			}
		} catch (IOException e) {
			Logger.e("getBmDegrees(path)=" + e.toString());
		}
		return degree;
	}

	/**
	 * The stream is only read here; closing it is left to the caller, and the caller's key
	 * together with w and h identifies the cache entry.
	 */
	public Bitmap getBmStream(InputStream in, String key, int w, int h) {
		if (in == null || Empty.isEmpty(key) || w <= 0 || h <= 0)
			return null;
		Bitmap bm;
		// On a cache hit the stream is not read at all.
		if (null != (bm = get(STREAM_ + key + "_" + w + "_" + h))
				&& !bm.isRecycled())
			return bm;
		try {
			if (null == (bm = decodeStream(in)))
				return null;
			Bitmap bitmap = scale(bm, w, h);
			if (bitmap == null)
				return null;
			put(STREAM_ + key + "_" + w + "_" + h, bitmap);
			return bitmap;
		} catch (OutOfMemoryError oom) {
			Logger.w("getBmStream() " + oom.toString());
		} catch (Exception e1) {
			Logger.e("getBmStream() " + e1.toString());
		}
		return null;
	}

	// 从Android工程的assets文件夹下读取文件并添加缓存
	public Bitmap getBmAsset(Context ctx, String assetName, int width) {
		// Width 0 returns the decoded asset at its own size, still cached under the "_0" key.
		if (Empty.isEmpty(assetName) || width < 0)
			return null;
		Bitmap bmTmp;
		if (null != (bmTmp = get(AS_ + assetName + "_" + width))
				&& !bmTmp.isRecycled())
			return bmTmp;
		// Asset, raw and resource-ID loaders share one pattern: cache lookup, decode, proportional
		// scale by width, then cache the scaled bitmap only.
		if (null != (bmTmp = getAs(ctx, assetName))) {
			Bitmap bm = scale(bmTmp, width);
			if (bm != null) {
				put(AS_ + assetName + "_" + width, bm);
				return bm;
			}
		}
		return null;
	}

	public Bitmap getBmAsset(Context ctx, String assetName) {
		return getBmAsset(ctx, assetName, 0);
	}

	// res>raw文件夹下读取文件并添加缓存
	public Bitmap getBmRaw(Context ctx, int rawId, int width) {
		if (width < 0)
			return null;
		Bitmap bmTmp;
		if (null != (bmTmp = get(RAW_ + rawId + "_" + width))
				&& !bmTmp.isRecycled())
			return bmTmp;
		if (null != (bmTmp = getRaw(ctx, rawId))) {
			Bitmap bm = scale(bmTmp, width);
			if (bm != null) {
				put(RAW_ + rawId + "_" + width, bm);
				return bm;
			}
		}
		return null;
	}

	public Bitmap getBmRaw(Context ctx, int rawid) {
		return getBmRaw(ctx, rawid, 0);
	}

	// 按资源ID读取图片并添加缓存
	public Bitmap getBmId(Context ctx, int id, int width) {
		if (width < 0)
			return null;
		Bitmap bmTmp;
		if (null != (bmTmp = get(ID_ + id + "_" + width))
				&& !bmTmp.isRecycled())
			return bmTmp;
		if (null != (bmTmp = getId(ctx, id))) {
			Bitmap bm = scale(bmTmp, width);
			if (bm != null) {
				put(ID_ + id + "_" + width, bm);
				return bm;
			}
		}
		return null;
	}

	public Bitmap getBmId(Context ctx, int id) {
		return getBmId(ctx, id, 0);
	}

	// 取当前壁纸图像并缓存
	public Bitmap getWallPaper(Context ctx, int fw, int fh) {
		// Both target sides must be positive; the wallpaper is stretched to exactly fw by fh.
		if (fw <= 0 || fh <= 0)
			return null;
		Bitmap bmTmp;
		if (null != (bmTmp = get(WALLPAPER_ + fw + "_" + fh))
				&& !bmTmp.isRecycled())
			return bmTmp;
		try {
			// A non-null WallpaperInfo means a live wallpaper is set, which has no static bitmap
			// to return, so the method gives null.
			WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(ctx)
					.getWallpaperInfo();
			// 动态壁纸
			if (wallpaperInfo != null)
				return null;
			// The drawable is cast to BitmapDrawable; if it is some other type, the
			// ClassCastException is caught and logged below and null is returned.
			bmTmp = ((BitmapDrawable) ctx.getWallpaper()).getBitmap(); // 静态壁纸
			if (bmTmp == null)
				return null;
			Bitmap bm = scale(bmTmp, fw, fh);
			if (bm == null)
				return null;
			put(WALLPAPER_ + fw + "_" + fh, bm);
			return bm;
		} catch (OutOfMemoryError oom) {
			Logger.w("getWallPaper() " + oom.toString());
		} catch (Exception e1) {
			Logger.e("getWallPaper() " + e1.toString());
		}
		return null;
	}

	// 图形圆角处理，并且圆角处外围为透明，
	private Bitmap getRoundCornerImage(Bitmap bm, int roundPixels) {
		try {
			// A zero radius returns the same bitmap object; a recycled input with a nonzero radius
			// gives null.
			if (roundPixels == 0 || bm == null)
				return bm;
			if (bm.isRecycled())
				return null;
			// Negative radii are treated as their absolute value, so -8 and 8 share a cache entry.
			roundPixels = Math.abs(roundPixels);
			Bitmap rstImg, bmTmp;
			// The key uses the input bitmap's hashCode, so the same bitmap object at the same
			// radius reuses the earlier rounded copy.
			if (null != (bmTmp = get(ROUND_ + bm.hashCode() + "_" + roundPixels))
					&& !bmTmp.isRecycled())
				return bmTmp;

			// Some bitmaps report no config; ARGB_8888 is used then so the transparent corners can
			// be stored.
			Bitmap.Config cfg = bm.getConfig();
			if (cfg == null)
				cfg = Bitmap.Config.ARGB_8888;
			rstImg = createBitmap(bm.getWidth(), bm.getHeight(), cfg);
			if (rstImg == null)
				return null;

			Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
			RectF rectF = new RectF(rect);
			Canvas cvs = getCvs(rstImg);
			Paint paint = getPaint();

			// 绘制圆角矩形，后取中间结合区域绘画图片实现背景透明的圆角矩形框效果
			paint.setXfermode(null);
			// The opaque rounded rectangle is drawn first as a shape; SRC_IN then keeps source
			// pixels only inside it, so the corners stay transparent.
			cvs.drawRoundRect(rectF, roundPixels, roundPixels, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			cvs.drawBitmap(bm, null, rect, paint);
			put(ROUND_ + bm.hashCode() + "_" + roundPixels, rstImg);
			return rstImg;
		} catch (Exception e1) {
			Logger.e("getRoundCornerImage() " + e1.toString());
		}
		return null;
	}

	// 获取图形倒影
	public Bitmap getReflectedImage(Bitmap bm) {
		// For a 100x200 input, the flipped lower half is 100x100 and the result is 100x300, with
		// the reflection drawn starting at y=201.
		try {
			if (bm == null || bm.isRecycled())
				return null;
			int width = bm.getWidth();
			int height = bm.getHeight();

			Matrix matrix = new Matrix();
			// A vertical scale of -1 mirrors the extracted half top to bottom.
			matrix.preScale(1, -1);

			// 提取原图的下半图画
			Bitmap rstBm = createBitmap(bm, 0, height / 2, width, height / 2,
					matrix, false);
			// 创建1.5倍高度的图片
			Bitmap rstImg = createBitmap(width, (height + height / 2),
					Bitmap.Config.ARGB_8888);
			if (rstBm == null || rstImg == null)
				return null;
			Canvas cvs = getCvs(rstImg);
			// 画上原图
			cvs.drawBitmap(bm, 0, 0, null);
			// 画下半倒影图画
			cvs.drawBitmap(rstBm, 0, height + 1, null);
			// The gradient runs from alpha 0x70 at the bottom of the original to 0 at the bottom
			// of the result, and DST_IN multiplies the reflection's alpha by it so the reflection
			// fades out downward.
			Paint shaderPaint = new Paint();
			shaderPaint.setAntiAlias(true);

			// 设置图片的渐变褪色效果
			LinearGradient shader = new LinearGradient(0, bm.getHeight(), 0,
					rstImg.getHeight() + 1, 0x70FFFFFF, 0x00FFFFFF,
					Shader.TileMode.MIRROR);
			shaderPaint.setShader(shader);
			// 设置图形重叠时为取下层图像区域前景部分
			shaderPaint
					.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			// 绘制褪色的图形
			cvs.drawRect(0, height + 1, width, rstImg.getHeight(), shaderPaint);
			return rstImg;
		} catch (Exception e1) {
			Logger.e("getReflectedImage() " + e1.toString());
		}
		return null;

	}

	/**
	 * Uses the mask's own size as the output rectangle.
	 */
	public Bitmap getMask(Bitmap src, Bitmap mask) {
		return getMask(src, mask, null);
	}

	// 带参数的位图遮罩
	public Bitmap getMask(Bitmap src, Bitmap mask, Rect rect) {
		try {
			if (src == null || src.isRecycled() || mask == null
					|| mask.isRecycled())
				return null;
			// With no rectangle, the output is the mask's size and the source is stretched to fill
			// it.
			Rect newRect = rect;
			if (newRect == null)
				newRect = new Rect(0, 0, mask.getWidth(), mask.getHeight());
			Bitmap result = createBitmap(newRect.width(), newRect.height(),
					Bitmap.Config.ARGB_8888);
			if (result == null)
				return null;
			Canvas cvs = getCvs(result);
			// The DST_IN paint from getPaint keeps the source pixels drawn first only where the
			// mask is opaque; the result is not cached.
			Paint paint = getPaint();

			// 原图
			cvs.drawBitmap(src, null, newRect, null);
			// 按遮罩图取原图的交集部分
			if (rect == null)
				cvs.drawBitmap(mask, 0, 0, paint);
			else
				cvs.drawBitmap(mask, null, newRect, paint);
			// 设置回正常
			paint.setXfermode(null);
			return result;
		} catch (Exception e1) {
			Logger.e("getMask() " + e1.toString());
		}
		return null;
	}

	/**
	 * 统计图片的主色调色
	 */
	public int getMainColor(Bitmap bitmap) {
		// Returns 0 for a null or recycled bitmap and when every pixel is fully transparent.
		if (bitmap == null || bitmap.isRecycled())
			return 0;
		int key = 0;
		int count = 0;
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		HashMap<String, Integer> ht = new HashMap<String, Integer>();
		for (int h = 0; h < height; h++) {
			for (int w = 0; w < width; w++) {
				int pixelColor = bitmap.getPixel(w, h);
				// Fully transparent pixels are skipped so an empty background cannot win.
				if (Color.alpha(pixelColor) <= 0)
					continue;
				Integer intg = ht.get("" + pixelColor);
				if (null == intg)
					intg = 0;
				ht.put("" + pixelColor, intg + 1);
				// Colours are counted by exact ARGB value and the leader changes only on a
				// strictly higher count, so a tie goes to the colour that reached that count
				// first; for red, blue, blue the result is blue with 2.
				if (intg + 1 > count) {
					count = (intg + 1);
					key = pixelColor;
				}
			}
		}
		return key;
	}

	// Drawable与Bitmap可以互相转化
	public Bitmap drawable2Bitmap(Drawable drawable) {
		try {
			if (drawable == null)
				return null;
			// Only BitmapDrawable can be converted; any other type throws ClassCastException,
			// which is logged and gives null.
			return ((BitmapDrawable) drawable).getBitmap(); // Drawable->Bimap
		} catch (Exception exc) {
			Logger.e("drawable2Bitmap() " + exc.toString());
		}
		return null;
	}

	public Drawable bitmap2Drawable(Context ctx, Bitmap bm) {
		try {
			if (bm == null || bm.isRecycled())
				return null;
			return new BitmapDrawable(ctx.getResources(), bm); // Bitmap->Drawable
		} catch (Exception exc) {
			Logger.e("bitmap2Drawable() " + exc.toString());
		}
		return null;
	}

	private Bitmap getAs(Context ctx, String assetName) {
		// try-with-resources closes the asset stream after decoding, whether or not decoding
		// succeeds.
		try (InputStream is = ctx.getAssets().open(assetName)) {
			return BitmapFactory.decodeStream(is);
		} catch (OutOfMemoryError oom) {
			Logger.e("get bm as " + oom.toString());
		} catch (Exception e1) {
			Logger.w("get bm as " + e1.toString());
		}
		return null;
	}

	private Bitmap getRaw(Context ctx, int rawId) {
		try (InputStream is = ctx.getResources().openRawResource(rawId)) {
			// The raw resource stream is closed after decoding by the try-with-resources block.
			return decodeStream(is);
		} catch (OutOfMemoryError oom) {
			Logger.e("get bm raw " + oom.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
			Logger.e("get bm raw " + e1.toString());
		}
		return null;
	}

	private Bitmap decodeStream(InputStream inputStream) {
		try {
			if (inputStream == null)
				return null;
			return BitmapFactory.decodeStream(inputStream);
		} catch (OutOfMemoryError oom) {
			Logger.e("get bm decodeStream = " + oom.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
			Logger.e("get bm decodeStream = " + e1.toString());
		}
		return null;
	}

	private Bitmap decodeResource(Resources res, int id) {
		try {
			if (res == null)
				return null;
			return BitmapFactory.decodeResource(res, id);
		} catch (OutOfMemoryError oom) {
			Logger.e("get bm decodeStream = " + oom.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
			Logger.e("get bm decodeStream = " + e1.toString());
		}
		return null;
	}

	private Bitmap decodeFile(String abspath, BitmapFactory.Options options) {
		try {
			if (FileUtil.isExists(abspath) == null)
				return null;
			// A null options argument decodes at full size with default settings.
			return options == null ? BitmapFactory.decodeFile(abspath)
					: BitmapFactory.decodeFile(abspath, options);
		} catch (OutOfMemoryError oom) {
			Logger.e("get bm decodeFile Options = " + oom.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
			Logger.e("get bm decodeFile Options = " + e1.toString());
		}
		return null;

	}

	private Bitmap createBitmap(Bitmap bm, int x, int y, int width, int height,
			Matrix m, boolean filter) {
		// These checks reject a region outside the bitmap before calling Bitmap.createBitmap,
		// which would otherwise throw IllegalArgumentException; a centre crop with offset 125 and
		// height 250 on a 500-high bitmap passes since 125+250 <= 500.
		if (bm == null || bm.isRecycled() ||
				bm.getWidth() <= 0 || bm.getHeight() <= 0 || x < 0 || y < 0
				|| width <= 0 || height <= 0
				|| x + width > bm.getWidth() || y + height > bm.getHeight())
			return null;
		try {
			return Bitmap.createBitmap(bm, x, y, width, height, m, filter);
		} catch (OutOfMemoryError oom) {
			Logger.e("get bm createBitmap = " + oom.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
			Logger.e("get bm createBitmap = " + e1.toString());
		}
		return null;

	}

	private Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		if (width <= 0 || height <= 0)
			return null;
		try {
			// A null config falls back to ARGB_8888, which keeps an alpha channel.
			if (config == null)
				config = Bitmap.Config.ARGB_8888;
			return Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError oom) {
			Logger.e("get bm createBitmap Config = " + oom.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
			Logger.e("get bm createBitmap Config = " + e1.toString());
		}
		return null;
	}

	private Bitmap getId(Context ctx, int id) {
		try {
			return decodeResource(ctx.getResources(), id);
		} catch (OutOfMemoryError oom) {
			Logger.e("get bm id " + oom.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
			Logger.e("get bm id " + e1.toString());
		}
		return null;
	}

	/**
	 * Stretches to exactly w by h with filtering; non-positive sizes and recycled input give null.
	 */
	private Bitmap scale(Bitmap bm, int w, int h) {
		if (bm == null || bm.isRecycled() || w <= 0 || h <= 0)
			return null;
		try {
			return Bitmap.createScaledBitmap(bm, w, h, true); // 缩放图形并过滤，可能出现内存溢出的错误
		} catch (OutOfMemoryError oom) {
			Logger.w("scale " + oom.toString());
		} catch (Exception ext) {
			Logger.e("scale " + ext.toString());
		}
		return null;
	}

	// 按宽度等比缩放，宽度为0时返回原图
	public Bitmap scale(Bitmap bm, int w) {
		// Negative widths give null, and 0 returns the input bitmap object itself, which is why
		// the width-0 loaders cache the unscaled decode.
		if (bm == null || bm.isRecycled() || w < 0)
			return null;
		if (w == 0)
			return bm;
		float imgw = bm.getWidth();
		float imgh = bm.getHeight();
		float neww = w;
		float newh;
		if (imgw <= 0 || imgh <= 0)
			return null;
		// Height follows the width ratio and is truncated by the int cast: 400x300 scaled to w=200
		// gives 200*300/400 = 150.
		newh = neww * imgh / imgw;
		return scale(bm, (int) neww, (int) newh);
	}

	/**
	 * Forwards the bitmap to the cache's dump; nothing happens once destroy has cleared the cache.
	 */
	public void dump(Bitmap bm) {
		if (this.imgCache != null)
			this.imgCache.dump(bm);
	}

	/**
	 * After this the singleton keeps its null cache, since nothing recreates it, so later loads
	 * decode every time.
	 */
	public void destroy() {
		try {
			if (this.imgCache != null) {
				this.imgCache.onDestroy();
				this.imgCache = null;
			}
		} catch (Exception e1) {
			Logger.e("image mng destroy()=" + e1.toString());
		}
	}
}
