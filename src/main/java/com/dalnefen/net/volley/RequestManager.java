/*
 * Wraps one Volley RequestQueue in a process-wide singleton: init must run once before
 * getInstance, which returns null until then. sendRequest turns an ApiRequest into a
 * StringRequest, folding params into the URL for GET, decodes the body with the response charset
 * and, when a class is given, parses it with Gson. Each call reports onStart synchronously, then
 * onSuccess or onError, always followed by onFinish.
 */
package com.dalnefen.net.volley;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 网络请求管理：基于Volley的请求队列，回调都在主线程
 */
public class RequestManager {

	public interface RequestCallback {
		void onStart();

		void onFinish();

		void onSuccess(Object result);

		void onError(VolleyError error);
	}

	private static RequestManager instance;
	private RequestQueue queue;
	private Gson gson = new Gson();

	private RequestManager(Context context) {
		// Uses the application context, so the long-lived queue does not hold on to an Activity.
		queue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance; later calls are ignored,
	 * even with a different Context.
	 */
	public static synchronized void init(Context context) {
		if (instance == null)
			instance = new RequestManager(context);
	}

	public static RequestManager getInstance() {
		return instance;
	}

	/**
	 * 返回内容交给回调前用Gson解析成clazz
	 */
	public void sendRequest(ApiRequest request, final Class<?> clazz, final RequestCallback callback) {
		// Runs on the caller's thread, before the request is queued.
		callback.onStart();
		final Map<String, String> params = request.getParams();
		String url = request.getUrl();
		// For GET, params go into the query string. For example, base URL plus api/live with
		// {tvid=5} becomes …api/live?tvid=5, with Uri.Builder encoding the values and keeping any
		// query the URL already has.
		if (request.getMethod() == Request.Method.GET && params != null) {
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> entry : params.entrySet())
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			url = builder.build().toString();
		}
		StringRequest stringRequest = new StringRequest(request.getMethod(), url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Object result = response;
						// Gson reports malformed or mismatched JSON as runtime exceptions; they
						// are turned into onError so a parse failure still ends with onFinish.
						try {
							if (clazz != null)
								result = gson.fromJson(response, clazz);
						} catch (RuntimeException e) {
							callback.onError(new VolleyError(e));
							callback.onFinish();
							return;
						}
						// With a null clazz the raw response string is delivered unchanged.
						callback.onSuccess(result);
						callback.onFinish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(com.android.volley.VolleyError error) {
						callback.onError(new VolleyError(error));
						callback.onFinish();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Supplies the form body for body-carrying methods such as POST; for GET, Volley
				// sends no body, so params travel only in the query string.
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// Takes the charset from the Content-Type header, falling back to UTF-8 when
					// none is named, instead of StringRequest's own default.
					return Response.success(new String(response.data,
							HttpHeaderParser.parseCharset(response.headers, "UTF-8")),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new com.android.volley.ParseError(e));
				}
			}
		};
		// Turns off Volley's response cache, so every call goes to the network even when the
		// parsed cache headers would allow reuse.
		stringRequest.setShouldCache(false);
		queue.add(stringRequest);
	}

	/**
	 * 返回内容以字符串交给回调
	 */
	public void sendRequest(ApiRequest request, RequestCallback callback) {
		// Passing null skips Gson, so onSuccess receives the response body as a String.
		sendRequest(request, null, callback);
	}
}
