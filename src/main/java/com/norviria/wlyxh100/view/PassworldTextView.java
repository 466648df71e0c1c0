/*
 * Shows six one-digit boxes in a row and joins their text in getText. Only the first box starts
 * enabled; each box's text watcher enables and focuses the next box after a digit, the previous
 * box after clearing, and spreads longer input over the following boxes. A key listener also steps
 * back when a key reaches an empty box.
 */
package com.norviria.wlyxh100.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norviria.wlyxh100.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PassworldTextView extends LinearLayout {

	private Context mcontext;
	private static final int PWDLENGTH = 6;
	private List<EditText> views;

	/**
	 * Empty boxes add nothing, so digits 1, 2, 3 in the first three boxes give "123".
	 */
	public String getText() {
		StringBuffer sb = new StringBuffer();
		for (EditText edt : views) {
			sb.append(edt.getText().toString());
		}
		return sb.toString();
	}

	public PassworldTextView(Context context) {
		super(context);
		init(context);
	}

	public PassworldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PassworldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		mcontext = context;
		setOrientation(LinearLayout.HORIZONTAL);
		removeAllViews();
		views = new ArrayList<EditText>();
		for (int i = 0; i < PWDLENGTH; i++) {
			final EditText tv = new EditText(mcontext);
			// Later boxes stay disabled until reSet enables them as focus moves forward; nothing
			// here disables them again.
			if (i != 0) {
				tv.setEnabled(false);
			}
			tv.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1f));
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundResource(R.drawable.bg_edittext_normal);
			// Accepts only the ten digits and reports a numeric input type for the keyboard.
			tv.setKeyListener(new NumberKeyListener() {
				protected char[] getAcceptedChars() {
					return new char[] { '1', '2', '3', '4', '5', '6', '7', '8',
							'9', '0' };
				}

				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_NUMBER;
				}
			});
			views.add(tv);
			final int index = i;
			tv.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence chars, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					if (editable.toString().equals("")) {
						if (index > 0) {
							EditText edt = views.get(index - 1);
							reSet(edt);
						}
					} else if (editable.length() == 1) {
						if (index < views.size() - 1) {
							EditText edt = views.get(index + 1);
							reSet(edt);
						}
					} else {
						// spread pasted text over the following boxes
						EditText edt = null;
						// Box index + i gets character i, and characters past the last box are
						// dropped: pasting "1234" into box 2 fills boxes 2 to 5 and focuses box 5.
						for (int i = 0; i < editable.length(); i++) {
							if (index + i < views.size()) {
								edt = views.get(index + i);
								edt.setText(editable.subSequence(i, i + 1));
							}
						}
						if (edt != null) {
							reSet(edt);
						}
					}
				}
			});
			tv.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					EditText edt = (EditText) v;
					// Runs for any key event on an empty box; returning false still lets the box
					// handle the key.
					if (edt.getText().length() == 0 && index > 0) {
						edt = views.get(index - 1);
						reSet(edt);
					}
					return false;
				}
			});
			addView(tv);
		}
	}

	/**
	 * Places the cursor after any text so new input appends.
	 */
	private void reSet(EditText edt) {
		edt.setEnabled(true);
		edt.requestFocus();
		edt.setSelection(edt.length());
	}

}
