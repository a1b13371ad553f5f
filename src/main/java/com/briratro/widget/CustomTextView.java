/*
 * TextView that applies the shared typeface held in Common.tf, and it offers only the constructor
 * used when inflating from a layout.
 */
package com.briratro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.briratro.global.Common;

public class CustomTextView extends TextView {


	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Common.tf);
	}
}
