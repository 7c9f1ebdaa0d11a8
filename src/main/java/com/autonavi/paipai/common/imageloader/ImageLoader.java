/*
 * Resolves an image url to a bitmap in three tiers. The process-wide LRU memory cache is checked
 * on the calling thread. The on-disk cache file and then a download run on a shared pool of three
 * threads. The imageViews map records the last url asked for each view, and a loaded bitmap is
 * only applied while that url still matches. This is what stops recycled list rows from flashing
 * stale images.
 */
package com.autonavi.paipai.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：内存缓存、文件缓存（FileManager.getSaveFilePath() 下，以 url 的 hashCode 为文件名），
 * 都没有时在后台线程下载。列表复用 ImageView 时只显示它最后一次请求的图片。
 */
public class ImageLoader {

    /**
     * The cache budget is one eighth of the heap limit, counted in bitmap bytes; for example, a
     * 256 MB limit gives a 32 MB cache before least-recently-used entries are evicted.
     */
    private static final LruCache<String, Bitmap> MEMORY_CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /**
     * Static, so every ImageLoader instance shares these three worker threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * The weak keys let recycled or destroyed ImageViews drop out of the map. The synchronized
     * wrapper is needed because workers read the map while the main thread writes it.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;

    public ImageLoader(Context context) {
        File dir = new File(FileManager.getSaveFilePath());
        if (!dir.exists() && !dir.mkdirs()) {
            // If the save directory cannot be created, the app's internal cache directory is used
            // instead.
            dir = context.getCacheDir();
        }
        cacheDir = dir;
    }

    /**
     * 显示 url 的图片；isLoadOnlyFromCache 为 true 时只用缓存，不下载
     */
    public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache) {
        if (imageView == null || url == null || url.length() == 0) {
            return;
        }
        // Recording the url before any lookup makes this the view's latest request, so any older
        // loader still running for the view will discard its result.
        imageViews.put(imageView, url);
        Bitmap bitmap = MEMORY_CACHE.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // On a memory miss the file read or download happens off the calling thread, and the view
        // keeps its current image until the result is posted back.
        EXECUTOR.submit(new Loader(url, imageView, isLoadOnlyFromCache));
    }

    private File cacheFile(String url) {
        // Cache files are named by the url's hashCode, so the same url always maps to the same
        // file in cacheDir.
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    private Bitmap load(String url, boolean onlyFromCache) {
        File file = cacheFile(url);
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        // In cache-only mode a missing or undecodable file ends the lookup with null and no
        // network request is made.
        if (bitmap != null || onlyFromCache) {
            return bitmap;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setInstanceFollowRedirects(true);
            InputStream in = conn.getInputStream();
            // The body is streamed straight into the cache file, and the bitmap is then decoded
            // from that file instead of from memory.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            // Any failure, including the connection, an HTTP error or an I/O error, deletes the
            // cache file so a later request does not find a partial file.
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private class Loader implements Runnable {
        private final String url;
        private final ImageView imageView;
        private final boolean onlyFromCache;

        Loader(String url, ImageView imageView, boolean onlyFromCache) {
            this.url = url;
            this.imageView = imageView;
            this.onlyFromCache = onlyFromCache;
        }

        @Override
        public void run() {
            // Skips the work entirely if the view has been reassigned to another url while this
            // task was waiting in the queue.
            if (!url.equals(imageViews.get(imageView))) {
                return;
            }
            final Bitmap bitmap = load(url, onlyFromCache);
            if (bitmap == null) {
                return;
            }
            // Only successfully decoded bitmaps enter the memory cache, so failures are retried on
            // the next request.
            MEMORY_CACHE.put(url, bitmap);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread because the view may have been rebound
                    // during the download.
                    if (url.equals(imageViews.get(imageView))) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
}
