/*
 * Button that plays button_scale_in when pressed and button_scale_out when released, on top of
 * normal Button handling.
 */
package com.norviria.wlyxh100.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.norviria.wlyxh100.R;

public class GeneralButton extends Button {

	@SuppressLint("Instantiatable")
	public GeneralButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Animation in = AnimationUtils.loadAnimation(getContext(),
					R.anim.button_scale_in);
			startAnimation(in);

			break;
		case MotionEvent.ACTION_UP:
			Animation out = AnimationUtils.loadAnimation(getContext(),
					R.anim.button_scale_out);
			startAnimation(out);

			break;

		}

		// Returning the parent's result keeps click and pressed-state handling intact. Other
		// actions, such as move or cancel, start no animation.
		return super.onTouchEvent(event);
	}

}
