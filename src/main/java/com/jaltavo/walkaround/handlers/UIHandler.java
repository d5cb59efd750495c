package com.jaltavo.walkaround.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Runs on the looper it is given (the activities' "UIHandler" thread). Message 0 shows the String
 * in obj as a Toast.
 */
public class UIHandler extends Handler {

	private Context context;

	public UIHandler(Looper looper, Context context) {
		super(looper);
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			Toast.makeText(context, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
		}
	}
}
