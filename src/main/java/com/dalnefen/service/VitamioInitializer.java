/*
 * Initializes the Vitamio library on a background thread and reports the outcome on the main
 * thread. startInit passes the id of the raw resource named libarm to Vitamio.initialize. It then
 * posts success or failure to a Handler on the context's main Looper, whose callback forwards the
 * result to the optional InitListener.
 */
package com.dalnefen.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import io.vov.vitamio.Vitamio;

public class VitamioInitializer {
	
	private Context context;
	
	private Handler handler = null;
	
	private InitListener listener;
	
	private final int MSG_FAILURE = 1;
	
	private final int MSG_SUCCESS = 2;
	
	public VitamioInitializer(Context context) {
		this.context = context;
		// The callback field is initialized before this constructor body runs, so the Handler gets
		// a non-null callback; without a listener, results are dropped.
		handler = new Handler(context.getMainLooper(),callback);
	}
	
	public VitamioInitializer(Context context, InitListener listener) {
		this(context);
		this.listener = listener;
	}
	
	public void startInit() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean inited = false;
				try {
					inited = Vitamio.initialize(context, context.getResources()
							.getIdentifier("libarm", "raw",context.getPackageName()));
				} catch (Exception e) {
					e.printStackTrace();
					inited = false;
				}
				if (inited) {
					handler.sendEmptyMessage(MSG_SUCCESS);
				} else {
					handler.sendEmptyMessage(MSG_FAILURE);
				}
			}
		}).start();
	}
	
	private Handler.Callback callback = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FAILURE:
				if (listener != null) {
					listener.onInitFailure();
				}
				break;
			case MSG_SUCCESS:
				if (listener != null) {
					listener.onInitSuccess();
				}
			default:
				break;
			}
			return true;
		}
	};
	
	public interface InitListener {
		public void onInitSuccess();
		public void onInitFailure();
	}

}
