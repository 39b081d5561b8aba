/*
 * Holds the running Application in a static field once it is created, and lazily builds one Volley
 * queue from the application context; addToRequestQueue hands each request to that queue.
 */
package com.lanvazo.studentliaison;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: keeps its one instance and the Volley queue every service request goes through.
 */
public class StudentLiasion extends Application {

    private static StudentLiasion mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until onCreate has run.
        mInstance = this;
    }

    public static synchronized StudentLiasion getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
