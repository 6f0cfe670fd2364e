package hf.lib.img;

import android.graphics.Bitmap;
import android.util.LruCache;

import hf.lib.data.Empty;
import hf.lib.data.Logger;

import java.util.Hashtable;

/**
 * <PRE>
 * cache pic resource
 * </PRE>
 */
class ImgCache {

    private LruCache<String, Bitmap> lruCache;
    private Hashtable<Bitmap, String> htHash;

    ImgCache() {
        // Budget is min(maxMemory / 8, 64 MiB). For example, a 256 MiB heap gives 32 MiB, and a 1
        // GiB heap is capped at 64 MiB.
        final int HARD_CACHE_SIZE_64M = 64 * 1024 * 1024;
        long cacheSize = Runtime.getRuntime().maxMemory() / 8;
        cacheSize = cacheSize < HARD_CACHE_SIZE_64M ? cacheSize : HARD_CACHE_SIZE_64M;
        this.lruCache = new LruCache<String, Bitmap>((int) cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                // Entries are weighed in bytes so they match the byte-based budget above.
                return value != null ? value.getByteCount() : 0;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // LruCache also calls this on explicit removal and evictAll, not only when full.
                // The reverse map is cleaned through dump either way.
                Logger.i("LruCache is full, dump old bitmap");
                dump(oldValue);
            }
        };
        this.htHash = new Hashtable<>();
    }

    /*
     * clear
     */
    synchronized void onDestroy() {
        if (this.lruCache != null) {
            this.lruCache.evictAll();
            this.lruCache = null;
        }
        if (this.htHash != null) {
            this.htHash.clear();
            this.htHash = null;
        }
    }

    /*
     * put item
     */
    synchronized void putBitmap(String key, Bitmap bm) {
        if (bm == null || bm.isRecycled() || this.lruCache == null) {
            return;
        }
        // An existing key keeps its first bitmap unless that one was recycled; otherwise the new one
        // is neither cached nor mapped.
        if (getBitmap(key) == null) {
            this.lruCache.remove(key);
            // to hashTable, before the put, which may evict the bitmap at once
            htHash.put(bm, key);
            // put memory cache
            this.lruCache.put(key, bm);
        }
    }

    /*
     * get item
     */
    synchronized Bitmap getBitmap(String key) {
        Bitmap bm;
        if (this.lruCache == null || Empty.isEmpty(key)) {
            return null;
        }
        if (null != (bm = this.lruCache.get(key))) {
            // Recycled bitmaps stay cached until evicted or replaced, but are reported as absent.
            if (bm.isRecycled()) {
                return null;
            }
            return bm;
        }
        return null;
    }

    /*
     * is full, dump old bitmap
     */
    synchronized void dump(Bitmap bm) {
        if (bm == null) {
            return;
        }
        // Reverse lookup from bitmap to key. The nested lruCache.remove finds nothing once
        // LruCache has already dropped the entry.
        String key = this.htHash.remove(bm);
        if (!Empty.isEmpty(key)) {
            this.lruCache.remove(key);
        }
    }
}
