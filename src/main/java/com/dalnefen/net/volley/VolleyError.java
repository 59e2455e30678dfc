/*
 * Volley error subclass that wraps any Throwable, so callbacks see one error type.
 */
package com.dalnefen.net.volley;

/**
 * 请求失败：网络错误或返回内容无法解析
 */
public class VolleyError extends com.android.volley.VolleyError {

	public VolleyError(Throwable cause) {
		super(cause);
	}
}
