/*
 * Builds the loading dialog from its own style and layout. setMessage writes into that layout's
 * text view.
 */
package com.ixsatec.hyapp;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * The loading dialog every query screen shows while its request runs.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	public void setMessage(String strMessage) {
		// The view only exists in a dialog made by createDialog, because a dialog made directly
		// through the constructor has no content view set.
		TextView msg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		msg.setText(strMessage);
	}
}
