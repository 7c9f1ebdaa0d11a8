/*
 * Lazily builds one Volley request queue from the application context on the first call and
 * returns that same queue on later calls.
 */
package com.autonavi.paipai.common.net;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.autonavi.paipai.common.ConApplication;

public class RequestQueueFactory {

	private static RequestQueue requestQueue;

	public static RequestQueue createRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(ConApplication.getContext());
		}
		return requestQueue;
	}
}
