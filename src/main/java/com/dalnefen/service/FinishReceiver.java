/*
 * Turns any of three finish-action broadcasts into one empty message on the Handler given at
 * construction, using its what code. Nothing is sent when the handler is null or the code is 0, so
 * 0 acts as off.
 */
package com.dalnefen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class FinishReceiver extends BroadcastReceiver {
	private Handler handler;
	private int messageWhat = 0;

	public FinishReceiver(Handler handler, int messageWhat) {
		this.handler = handler;
		this.messageWhat = messageWhat;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// All three actions are handled the same way; any other action does nothing.
		if (action.equals("com.cinema2345.play.finishAc")) {
			if (handler != null) {
				if (messageWhat != 0) {
					handler.sendEmptyMessage(messageWhat);
				}
			}
		} else if (action.equals("com.cinema2345.player.finishAc")) {
			if (handler != null) {
				if (messageWhat != 0) {
					handler.sendEmptyMessage(messageWhat);
				}
			}
		} else if (action.equals("com.cinema2345.special.finishAc")) {
			if (handler != null) {
				if (messageWhat != 0) {
					handler.sendEmptyMessage(messageWhat);
				}
			}
		}
	}

}
