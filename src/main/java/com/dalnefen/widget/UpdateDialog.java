/*
 * Wraps an AlertDialog whose content is an inflated custom view holding the message text, OK and
 * cancel buttons and a checkbox. On API levels above 10, it is built with the update_dialog style.
 * Only the cancel button is wired to this object's click handler; callers reach the OK button and
 * the checkbox through getters. Touches outside the dialog do not close it.
 */
package com.dalnefen.widget;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnefen.R;

public class UpdateDialog implements View.OnClickListener {
    private Context context;
    private Button okButton;
    private Button cancelButton;
    TextView contentView;
    View dialogView;
    AlertDialog dialog;
    CheckBox checkBox;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public UpdateDialog(Context context) {
        // The Builder constructor that takes a theme exists only from API 11, the first level
        // above GINGERBREAD_MR1.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
            dialog = new AlertDialog.Builder(context,R.style.update_dialog).create();
        }else{
            dialog = new AlertDialog.Builder(context).create();
        }

        this.context = context;
        dialogView = View.inflate(context, R.layout.ys_update_2345_dialog,null);
        okButton = (Button) dialogView.findViewById(R.id.umeng_update_id_ok);
        checkBox = (CheckBox) dialogView.findViewById(R.id.umeng_update_id_check);
        cancelButton = (Button) dialogView.findViewById(R.id.umeng_update_id_cancel);
        // Only the cancel button is registered here; the OK button has no listener from this
        // class.
        cancelButton.setOnClickListener(UpdateDialog.this);
        dialog.setCanceledOnTouchOutside(false);
        contentView = (TextView) dialogView.findViewById(R.id.umeng_update_content);

    }

    public CheckBox getCheckBox(){
        return checkBox;
    }

    public void setCancelable(boolean cancelable){
        dialog.setCancelable(cancelable);
    }

    public void setContent(String content){
        contentView.setText(content);
    }

    public Button getOkButton() {
        return okButton;
    }

    /**
     * Replaces only the stored reference; the button shown in the dialog and its listener are not
     * changed.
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
     * The custom view is set after show, because AlertDialog installs its own layout when first
     * shown, and this replaces it.
     */
    public void show(){
        dialog.show();
        dialog.setContentView(dialogView);

    }
    public void dismiss(){
        dialog.dismiss();
    }

    /**
     * Both ids just dismiss the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.umeng_update_id_ok:
                dialog.dismiss();
                break;
            case R.id.umeng_update_id_cancel:
                dialog.dismiss();
                break;
        }
    }
}
