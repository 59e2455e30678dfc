/*
 * Mutable description of one call, consumed by RequestManager.sendRequest: a URL, ordered
 * parameters and a Volley method code.
 */
package com.dalnefen.net.volley;

import com.android.volley.Request;

import java.util.LinkedHashMap;

/**
 * 一次接口请求：地址、参数、请求方式、接口名和版本
 */
public class ApiRequest {
	/** 默认方式：参数拼在地址后(GET) */
	public static final int DEFAULT_METHOD = Request.Method.GET;

	private String url;
	/**
	 * LinkedHashMap keeps insertion order, so GET query parameters are appended in the order they
	 * were put.
	 */
	private LinkedHashMap<String, String> params;
	/**
	 * Defaults to GET. In that case RequestManager moves params into the query string; for other
	 * methods they are handed to Volley through getParams.
	 */
	private int method = DEFAULT_METHOD;
	private String apiName;
	private String versionName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public LinkedHashMap<String, String> getParams() {
		return params;
	}

	public void setParams(LinkedHashMap<String, String> params) {
		this.params = params;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
