/*
 * Groups the inputs for one request: a Context, URL, integer method type, JSON body held as a
 * String and an HttpResponseListener.
 */
package com.lanvazo.studentliaison.model;

import android.content.Context;

import com.lanvazo.studentliaison.listeners.HttpResponseListener;

import lombok.Data;

@Data
public class VolleyRequestPojo {
    public Context context;
    public String url;
    public int methodType;
    public String jsonRequest;
    public HttpResponseListener listener;



}
