package com.miritec.android.images;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * The one Volley image loader of the older views (NetworkImageView), with its memory cache of
 * decoded bitmaps (an eighth of the heap, counted in bytes).
 */
public final class ImageLoaderProvider {

    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static ImageLoader imageLoader;

    private ImageLoaderProvider() {
    }

    public static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String key) {
                    return CACHE.get(key);
                }

                @Override
                public void putBitmap(String key, Bitmap bitmap) {
                    CACHE.put(key, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /**
     * A bitmap already loaded from this URL, at any size, or null. (The loader's cache keys end
     * with the URL.)
     */
    public static Bitmap getCachedBitmap(String url) {
        for (Map.Entry<String, Bitmap> entry : CACHE.snapshot().entrySet()) {
            if (entry.getKey().endsWith(url)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
