/*
 * Shows a two-button message popup as a full-screen PopupWindow inflated from a layout. setMode
 * stores a mode number and picks the message and OK button text; after setListener and show, a tap
 * on either button is routed to onOk or onCancel only for modes 1 to 5, and the popup closes on
 * every tap. setMessage after setMode overrides the message chosen by the mode.
 */
package com.dalnefen.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.service.NetworkCheck;

public class CommDialog {
	private static CommDialog instance = null;	
	/**
	 * Zero until setMode is called; modes outside 1 to 5 leave the text unchanged and route no
	 * clicks to the listener.
	 */
	private int mode = 0;
	private View view = null;
	private TextView okText = null;
	private TextView msgText = null;
	private TextView titleText = null;
	private TextView cancelText = null;
	private Context context = null;
	private PopupWindow popup = null;
	
	/**
	 * Dismisses on every click, even when no listener is set or the mode routes nowhere.
	 */
	private View.OnClickListener clickHandler = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(listener != null){
				switch (mode) {
					case 1:
					case 2:
						handleDialogClick(v);
						break;
					case 3:
					case 4:
					case 5:
						handleDialogClickAlt(v);
				break;
				}
             }
			CommDialog.this.dismiss();
		}
	};

	private DialogListener listener = null;
	
	public CommDialog(Context context){
		this.context = context;
		initViews();
		bindClicks();
	}

	private void initViews(){
		view = LayoutInflater.from(context).inflate(R.layout.lv_comm_dialog, null);
		titleText = (TextView)view.findViewById(R.id.comm_dialog_title);
		msgText = (TextView)view.findViewById(R.id.comm_dialog_msg);
		cancelText = (TextView)view.findViewById(R.id.comm_dialog_cancel);
		okText = (TextView)view.findViewById(R.id.comm_dialog_ok);
		// Full-screen and focusable, so it takes input away from the window behind it, and outside
		// touches do not dismiss it.
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popup.setFocusable(true);
		popup.setOutsideTouchable(false);
	}

	private void bindClicks(){
		okText.setOnClickListener(clickHandler);
		cancelText.setOnClickListener(clickHandler);
	}

	/**
	 * Modes 3 and 4 show the same text; showContinue is reached only by calling it directly.
	 */
	public void setMode(int mode){
		this.mode = mode;
		switch (mode) {
			case 1:
				showEnablePlay();
				break;
			case 2:
				showEnableOffline();
				break;
			case 3:
				showContinuePlay();
				break;
			case 4:
				showContinuePlay();
				break;
			case 5:
				showContinueOffline();
				break;
			default:
		}
	}
	
	public void setMessage(String msg){
		if(msgText != null)
			msgText.setText(msg);
	}
	
	public void dismiss(){
		if(popup != null && popup.isShowing())
			popup.dismiss();
	}

	public void show(){
		// Does nothing while already showing, so repeated calls never stack popups.
		if(popup != null && view != null && !popup.isShowing())
			popup.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	public void setListener(DialogListener listener){
		this.listener = listener;
	}
	
	public void showContinuePlay(){
		if(msgText != null){
			msgText.setText(context.getResources().getString(R.string.network_warning_continue_play));
			okText.setText("继续播放");
		}
	}
	
	public void showContinueOffline(){
		if(msgText != null){
			msgText.setText(context.getResources().getString(R.string.network_warning_continue_offline));
			okText.setText("继续离线");
		}
	}
	
	public void showContinue(){
		if(msgText != null){
			msgText.setText(context.getResources().getString(R.string.net_load_string));
			okText.setText("继续");
		}
	}
	
	public void showEnablePlay(){
		if(msgText != null){
			msgText.setText(context.getResources().getString(R.string.network_warning_enable_play));
			okText.setText("去开启");
		}
	}
	
	public void showEnableOffline(){
		if(msgText != null){
			msgText.setText(context.getResources().getString(R.string.network_warning_enable_offline));
			okText.setText("去开启");
		}
	}

	/**
	 * Runs only when a listener is set; it clears the shared NetworkCheck.isShowingDialog flag
	 * before calling onCancel or onOk, and any other view id only clears the flag.
	 */
	public void handleDialogClick(View v){
		int id = v.getId();
		NetworkCheck.isShowingDialog = false;
		if(R.id.comm_dialog_cancel == id){
			listener.onCancel();
		}else if(R.id.comm_dialog_ok == id){
			listener.onOk();
		}
	}
	
	/**
	 * Same routing as handleDialogClick, used for modes 3 to 5.
	 */
	public void handleDialogClickAlt(View v){
		int id = v.getId();
		NetworkCheck.isShowingDialog = false;
		if(R.id.comm_dialog_cancel == id){
			listener.onCancel();
		}else if(R.id.comm_dialog_ok == id){
			listener.onOk();
		}
	}
	
	public static interface DialogListener{
		void onOk();
		void onCancel();
	}
}
