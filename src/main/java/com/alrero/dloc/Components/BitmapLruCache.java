/*
 * Serves as Volley's ImageLoader memory cache, keyed by URL, with capacity and entry sizes both
 * counted in kilobytes so eviction follows memory use.
 */
package com.alrero.dloc.Components;

import android.graphics.Bitmap;

public class BitmapLruCache extends android.support.v4.util.LruCache<String, Bitmap> implements com.android.volley.toolbox.ImageLoader.ImageCache {

	public BitmapLruCache() {
		this(defaultCacheSize());
	}

	public BitmapLruCache(int sizeInKiloBytes) {
		super(sizeInKiloBytes);
	}

	// an eighth of the available heap, in kilobytes
	public static int defaultCacheSize() {
		// For example, a 64 MB heap limit gives 65536 KB, so the default capacity is 8192 KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		return maxMemory / 8;
	}

	// entry size in kilobytes
	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Integer division means a bitmap under 1 KB counts as 0.
		return value.getRowBytes() * value.getHeight() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
