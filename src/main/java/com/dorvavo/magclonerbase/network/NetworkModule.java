/*
 * Provides one Volley RequestQueue per component, created from the bound Context and shared by
 * ApiRequests and ImageLoader.
 */
package com.dorvavo.magclonerbase.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class NetworkModule {

	@Provides
	@Singleton
	static RequestQueue requestQueue(Context context) {
		return Volley.newRequestQueue(context);
	}
}
