/*
 * Keeps one process-wide Volley request queue and image loader, created on the first getInstance
 * call and shared by every later caller. The queue is built from the application context of the
 * context that was first passed in.
 */
package com.alrero.dloc.Components;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public final class VolleySingleton {
    private static VolleySingleton instance = null;
    private static Context appContext = null;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();

        imageLoader = new ImageLoader(this.requestQueue, new BitmapLruCache());
    }


    /**
     * Synchronized so that concurrent first calls build only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null)
            instance = new VolleySingleton(context);

        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Cancels every queued or running request that carries this tag, so a service can drop its own
     * requests without touching the others in the shared queue.
     */
    public void cancelAll(Object tag) {
        if (requestQueue != null)
            requestQueue.cancelAll(tag);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

}
