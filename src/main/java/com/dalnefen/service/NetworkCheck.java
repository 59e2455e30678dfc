/*
 * Decides how a network action proceeds. With Wi-Fi it calls onConnected and returns false; on
 * another connection it shows a confirmation dialog and returns true; with no network it shows a
 * toast and returns true. The static isShowingDialog flag lets one dialog open at a time, and
 * within this class it is cleared only when showing fails.
 */
package com.dalnefen.service;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dalnefen.R;
import com.dalnefen.util.NetworkUtils;
import com.dalnefen.widget.CommDialog;
import com.dalnefen.widget.NetWarningDialog;

public class NetworkCheck {
	public static boolean isShowingDialog = false;

	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;
	public static final int TYPE_FIVE = 5;

	public boolean checked = false;

	public static void showDialog(Context context,
			CommDialog.DialogListener dialogListener, int type) {
		try {
			Log.e("info", "isShowDialog.." + isShowingDialog);
			if (!isShowingDialog) {
				// The flag is set before the dialog is built, so a throw while building or showing
				// clears it and the next call can try again.
				isShowingDialog = true;
				CommDialog dialog = new CommDialog(context);
				dialog.setMode(type);
				dialog.show();
				// The listener is attached after show().
				dialog.setListener(dialogListener);
			}
		} catch (Exception e) {
			isShowingDialog = false;
			e.printStackTrace();
		}
	}

	/**
	 * checkNetworkAndRun calls only onConfirm, onCancel and onConnected.
	 */
	public interface NetworkCallback {
		void onConfirm();

		void onCancel();

		void onAccept();

		void onDecline();

		void onConnected();
	}

	public static boolean checkNetworkAndRun(final Context context,
			final NetworkCallback callback, int type) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			if (!(NetworkUtils.isWifi(context))) {
				// Dialog mode is chosen from type: 5 gives mode 2, any other type, 3 included,
				// gives mode 1.
				int showType = TYPE_ONE;
				switch (type) {
				case TYPE_THREE: {
					showType = TYPE_ONE;
					break;
				}
				case TYPE_FIVE: {
					showType = TYPE_TWO;
					break;
				}
				}
				showDialog(context, new CommDialog.DialogListener() {

					// Dialog cancel maps to onCancel, and ok maps to onConfirm.
					@Override
					public void onCancel() {
						if (callback != null) {
							callback.onCancel();
						}
					}

					@Override
					public void onOk() {
						if (callback != null) {
							callback.onConfirm();
						}
					}

				}, showType);
				// True whenever a dialog or toast was shown; false only after onConnected has
				// already been called.
				return true;
			} else {
				if (callback != null) {
					callback.onConnected();
				}
				return false;
			}
		} else {
			Toast.makeText(context,
					context.getResources().getString(R.string.no_net_warning),
					Toast.LENGTH_SHORT).show();
			return true;
		}
	}

	public static NetWarningDialog createDialog(Context context) {
		NetWarningDialog dialog = new NetWarningDialog(context);
		// The dialog gets the network state at creation time only.
		dialog.setNetConnected(NetworkUtils.isNetworkAvailable(context));
		return dialog;
	}
}
