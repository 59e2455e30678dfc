/*
 * Builds an AlertDialog with its own content view: a warning text, OK and Cancel buttons, and an
 * optional checkbox row. init creates the dialog, sizes the text from the screen and wires the
 * buttons to this object's onClick. The showCb constructor reveals the checkbox row, changes the
 * button labels and repads the text; the four-argument one also pre-checks the box and lets a tap
 * on the row toggle it. A button tap notifies the listener and then cancels the dialog.
 */
package com.dalnefen.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.util.ScreenMetrics;

/**
 * 网络提示
 */
@SuppressLint("NewApi")
public class NetWarningDialog implements View.OnClickListener{

	public interface WarningListener{
		void onOk();
		void onCancel();
	}
	
	AlertDialog dialog;
	View contentView;
	private TextView descriptionView;
	private Button okButton;
	private Button cancelButton;
	private LinearLayout checkboxLayout;
	private CheckBox checkBox;

	private Context context;
	/**
	 * Pixel values derived from dp in init; largePadding drops from 30 dp to 20 dp when the
	 * checkbox row is shown.
	 */
	private int smallPadding = 0;
	private int largePadding = 0;

	public WarningListener listener;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public NetWarningDialog(Context context) {
		this.context = context;
		init(context);
	}
	
	public NetWarningDialog(Context context, boolean showCb) {
		this.context = context;
		init(context);
		
		if (showCb) {
			// With 20 dp as largePadding the text gets 20 dp above and 10 dp below, and the row 10
			// dp above and 20 dp below, giving a 20 dp gap between them.
			largePadding = ScreenMetrics.dpToPx(context, 20);
			descriptionView.setPadding(smallPadding, largePadding, smallPadding, largePadding/2);
			
			checkboxLayout = (LinearLayout) contentView.findViewById(R.id.finish_cb_layout);
			checkBox = (CheckBox) contentView.findViewById(R.id.is_bg_load_cb);
			checkboxLayout.setVisibility(View.VISIBLE);
			checkboxLayout.setPadding(smallPadding, largePadding/2, smallPadding, largePadding);
			
			okButton.setText("是");
			cancelButton.setText("否");
		}
	}
	
	/**
	 * The checkbox and its row are assigned only when showCb is true, which is why checking the
	 * box depends on showCb.
	 */
	public NetWarningDialog(Context context, boolean showCb, boolean isbg, boolean showinfo) {
		this(context, showCb);
		if (showCb) 
			checkBox.setChecked(true);
		if (showinfo)
			checkboxLayout.setOnClickListener(this);
	}

	public void init(Context context){
		// Builder(Context, int) exists from API 11, so the themed builder is used only above API
		// 10.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			dialog = new AlertDialog.Builder(context, R.style.warning_dialog_style).create();
		else
			dialog = new AlertDialog.Builder(context).create();

		smallPadding = ScreenMetrics.dpToPx(context, 15);
		largePadding = ScreenMetrics.dpToPx(context, 30);
	
		contentView = View.inflate(context, R.layout.lv_details_2gwarning_dialog, null);
		// The context is cast to Activity to read the display, so it must be an Activity.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		descriptionView = (TextView) contentView.findViewById(R.id.net_warning_description);		
		LinearLayout.LayoutParams desLp = (LinearLayout.LayoutParams) descriptionView.getLayoutParams();
		// Two thirds of the shorter screen side plus 100 px; on 720 x 1280 that is 720/3*2+100 =
		// 580 px.
		desLp.width = Math.min(display.getHeight(), display.getWidth())/3*2+100;
		descriptionView.setLayoutParams(desLp);
		descriptionView.setPadding(smallPadding, largePadding, smallPadding, largePadding);
		
		okButton = (Button) contentView.findViewById(R.id.net_warning_ok);
		cancelButton = (Button) contentView.findViewById(R.id.net_warning_cancel);
		
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}
	
	/**
	 * The checkbox exists only when the dialog was built with showCb true.
	 */
	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public void setNetConnected(boolean isconnect){
		if(isconnect){
			descriptionView.setText(R.string.net_string);
		}else{
			descriptionView.setText(R.string.no_net_warning);
		}
	}
	
	public void setListener(WarningListener warningListener){
		listener = warningListener;
	}

	public void setDescription(String description){
		// The description is parsed as HTML, so tags in it format the text.
		descriptionView.setText(Html.fromHtml(description));
	}
	
	public Button getOkButton() {
		return okButton;
	}

	/**
	 * Only the field changes; no click listener is attached to the new button.
	 */
	public void setOkButton(Button okButton) {
		this.okButton = okButton;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(Button cancelButton) {
		this.cancelButton = cancelButton;
	}

	/**
	 * One flag controls both the back key and touches outside the dialog.
	 */
	public void setCancelable(boolean cancelable){
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setCancelable(cancelable);
	}
	
	public void show(){
		if(context != null){
			// The content view is set after show because AlertDialog builds its own layout when
			// first shown, which would replace a view set earlier.
			dialog.show();
			dialog.setContentView(contentView);
		}
	}

	public void dismiss(){
		dialog.dismiss();
	}

	public boolean isShowing(){
		return dialog.isShowing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.finish_cb_layout:
				if (isChecked()) 
					checkBox.setChecked(false);
				else 
					checkBox.setChecked(true);
				break;
			case R.id.net_warning_ok:
				if(listener != null)
					listener.onOk();
				// cancel runs any cancel listener on the dialog and then dismisses it.
				dialog.cancel();
				break;
			case R.id.net_warning_cancel:
				if(listener != null)
					listener.onCancel();
				dialog.cancel();
				break;
		}
	}
}
