package com.alrero.dloc.Components;

import android.graphics.Bitmap;

public class BitmapLruCache extends android.support.v4.g.g<String, Bitmap> implements com.android.volley.toolbox.h.b {

	public BitmapLruCache() {
		this(defaultCacheSize());
	}

	public BitmapLruCache(int sizeInKiloBytes) {
		super(sizeInKiloBytes);
	}

	// an eighth of the available heap, in kilobytes
	public static int defaultCacheSize() {
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		return maxMemory / 8;
	}

	// entry size in kilobytes
	@Override
	protected int b(String key, Bitmap value) {
		return value.getRowBytes() * value.getHeight() / 1024;
	}

	@Override
	public Bitmap a(String url) {
		return a((Object) url);
	}

	@Override
	public void a(String url, Bitmap bitmap) {
		a((Object) url, (Object) bitmap);
	}
}
