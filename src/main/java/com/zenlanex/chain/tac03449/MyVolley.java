/*
 * Each call builds and starts a new Volley RequestQueue; nothing is cached between calls.
 */
package com.zenlanex.chain.tac03449;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Volleyのリクエストキュー生成
 */
public class MyVolley {
	public static RequestQueue newRequestQueue(Context context) {
		return Volley.newRequestQueue(context);
	}
}
