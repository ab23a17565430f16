// Stand-in for the image loader: hands on to Universal Image Loader's single ImageLoader.
package com.b.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private final ImageLoader loader = ImageLoader.getInstance();

    private d_2() {
    }

    public static d_2 a() {
        return INSTANCE;
    }

    /** Init; a repeated init is logged and ignored by the loader. */
    public void a(e_2 configuration) {
        loader.init(configuration.configuration);
    }

    /** The loader's memory cache; throws IllegalStateException before init. */
    public Cache b() {
        return new Cache(loader.getMemoryCache());
    }

    /** Display uri in target. */
    public void a(String uri, com.b.a.b.e.b_2 target, c_2 options) {
        loader.displayImage(uri, target, options.options);
    }

    /** The memory cache under the names the app calls. */
    public static final class Cache {
        private final MemoryCache cache;

        Cache(MemoryCache cache) {
            this.cache = cache;
        }

        public Bitmap a(String key) {
            return cache.get(key);
        }

        public void a(String key, Bitmap bitmap) {
            cache.put(key, bitmap);
        }
    }
}
