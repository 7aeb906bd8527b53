/*
 * Vertical layout of a multi-line EditText above a right-aligned counter showing typed length over
 * the maximum. A watcher refreshes the counter after each edit, and setMaxLength replaces the
 * input filters with one length filter, so typed or set text is cut at the limit.
 */
package com.caltatia.mmsh.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 多行输入框，右下角显示已输入字数/最大字数
 */
public class MyEditText extends LinearLayout {

	private final EditText et;
	private final TextView count;
	/**
	 * Default of 200 is applied by the constructor through setMaxLength, which also shows the
	 * first 0/200.
	 */
	private int maxLength = 200;

	public MyEditText(Context context) {
		this(context, null);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		et = new EditText(context);
		et.setGravity(Gravity.TOP | Gravity.LEFT);
		et.setMinLines(3);
		count = new TextView(context);
		count.setGravity(Gravity.RIGHT);
		addView(et, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(count, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int c, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int c) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showCount();
			}
		});
		setMaxLength(maxLength);
	}

	private void showCount() {
		count.setText(et.length() + "/" + maxLength);
	}

	public void hint(String hint) {
		et.setHint(hint);
	}

	public Editable getText() {
		return et.getText();
	}

	public void setText(String text) {
		et.setText(text);
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		// This replaces any other filters on the field. Lowering the limit doesn't shorten
		// existing text, so the counter can read e.g. 250/200 until the text is edited.
		et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		showCount();
	}

	public EditText getEt() {
		return et;
	}

	public void setEndable(boolean enable) {
		et.setEnabled(enable);
	}
}
