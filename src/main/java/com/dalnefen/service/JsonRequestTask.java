/*
 * Posts params to url through the app's Volley RequestManager and reports the outcome to a Handler
 * as message codes. setHandler, setMessageCodes and setParams configure the task before run. The
 * parsed JSONObject is left in result for getResult, since the success message carries no payload.
 * Fixed codes 5, 8888 and 99999 mark timeout, error and HTML replies.
 */
package com.dalnefen.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.dalnefen.net.volley.ApiRequest;
import com.dalnefen.net.volley.RequestManager;
import com.dalnefen.net.volley.VolleyError;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求网络，返回JSON数据
 */
public class JsonRequestTask implements Runnable {
	private Context context;
	private String url;
	private String response;
	private Handler handler;
	/**
	 * Both default to 0, so without setMessageCodes success and failure send the same what value.
	 */
	protected int successWhat = 0;
	protected int failWhat = 0;
	protected LinkedHashMap<String, String> params;
	protected Message message;
	public Object result;
	private Message replyMessage;

	public JsonRequestTask(Context mContext, String mUrl) {
		this.context = mContext;
		this.url = mUrl;
	}

	@Override
	public void run() {
		ApiRequest request = new ApiRequest();
		request.setUrl(url);
		// Params stay null unless setParams ran before run.
		request.setParams(params);
		request.setMethod(Request.Method.POST);
		// Only sends the request; the reply arrives in onSuccess, a Volley error as failWhat.
		RequestManager.getInstance().sendRequest(request,
				new RequestManager.RequestCallback() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onSuccess(final Object response) {
						// A non-String response would throw ClassCastException here.
						handleResponse((String) response);
					}

					@Override
					public void onError(VolleyError error) {
						if (handler != null)
							handler.sendEmptyMessage(failWhat);
					}

				});
	}

	private void handleResponse(final String response) {

		if (handler != null) {
			// The fixed codes bypass successWhat and failWhat: 5 for the literal "time out", 8888
			// for an "errno : " prefix, 99999 for a reply starting with "<html".
			if (response.equals("time out")) {
				handler.sendEmptyMessage(5);
			} else if (response.startsWith("errno : ")) {
				handler.sendEmptyMessage(8888);
			} else if (response.startsWith("<html")|| response.startsWith("<html><META") ) {
				handler.sendEmptyMessage(99999);
			} else {
				replyMessage = new Message();
				replyMessage.what = successWhat;
				try {
					// result is set before the message is sent so the handler can read it; text
					// that is not a JSON object, such as "[1,2]", sets result to null and sends
					// failWhat.
					result = new JSONObject(response);
					handler.sendMessage(replyMessage);
				} catch (JSONException e) {
					e.printStackTrace();
					if (handler != null) {
						result = null;
						handler.sendEmptyMessage(failWhat);
					}
				}
			}
		}
	}

	public Object getResult() {
		return result;
	}

	public String getResponse() {
		return response;
	}

	public JsonRequestTask setHandler(Handler handler) {
		this.handler = handler;
		return this;
	}

	public JsonRequestTask setMessageCodes(int successWhat, int failWhat) {
		this.successWhat = successWhat;
		this.failWhat = failWhat;
		return this;
	}

	public JsonRequestTask setParams(Map<String, String> parameterValues) {
		// Copies the map, keeping its iteration order; a null map throws NullPointerException.
		this.params = new LinkedHashMap<String, String>(parameterValues);
		return this;
	}
}
