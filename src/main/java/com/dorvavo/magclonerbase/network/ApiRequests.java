/*
 * Sends JSON requests on the shared Volley queue to the server whose base URL is the server_url
 * string, and parses each answer into a given class with Gson. The public methods build the path
 * and, for POSTs, a JSON body. send then chooses GET when there is no body and POST otherwise, and
 * the result reaches the caller's listeners.
 */
package com.dorvavo.magclonerbase.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.dorvavo.magclonerreader.account.LoginManager;
import com.dorvavo.magclonerreader.datamodel.v5.GetPrintSubs;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.triactivemedia.boxingnewsus.R;

import java.nio.charset.StandardCharsets;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Client of the server at the "server_url" setting */
@Singleton
public class ApiRequests {

	private final RequestQueue queue;
	private final String baseUrl;

	@Inject
	public ApiRequests(Context context, RequestQueue queue) {
		this.queue = queue;
		// Paths are appended directly, so server_url must end with a slash.
		baseUrl = context.getString(R.string.server_url);
	}

	public void getPrintSubs(String titleGuid, Response.Listener<GetPrintSubs> listener, Response.ErrorListener errorListener) {
		// The guid is URI-encoded so that reserved characters are escaped inside the query string.
		send("GetPrintSubs?titleGuid=" + Uri.encode(titleGuid), null, GetPrintSubs.class, listener, errorListener);
	}

	/** @param call "login", "register" or "reset" (with no password) */
	public void account(String call, String email, String password, Response.Listener<LoginManager.Account> listener, Response.ErrorListener errorListener) {
		JsonObject body = new JsonObject();
		body.addProperty("Email", email);
		// For a reset the password is null.
		body.addProperty("Password", password);
		// For example, call "login" posts to the base URL followed by "account/login".
		send("account/" + call, body.toString(), LoginManager.Account.class, listener, errorListener);
	}

	private <T> void send(String path, String body, final Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// A null body, as getPrintSubs passes, makes a GET; any body makes a POST.
		queue.add(new JsonRequest<T>(body == null ? Request.Method.GET : Request.Method.POST, baseUrl + path, body, listener, errorListener) {
			@Override
			protected Response<T> parseNetworkResponse(NetworkResponse response) {
				// The body is decoded as UTF-8 and parsed into type, and cache headers are taken
				// from the response so Volley can cache it by its HTTP headers.
				return Response.success(new Gson().fromJson(new String(response.data, StandardCharsets.UTF_8), type), HttpHeaderParser.parseCacheHeaders(response));
			}
		});
	}
}
