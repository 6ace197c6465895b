package com.zenvotix.invenio.mp3.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field, used in layouts for the filter row and the name dialogs.
 */
public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this (Context, AttributeSet) constructor, so layouts that name this
	 * view need it.
	 */
	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
