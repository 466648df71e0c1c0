// Stand-in for a barcode library's CaptureActivity (a camera scanner, a device not available here):
// shows activity_capture and returns no result (RESULT_CANCELED when left). A run delivers a scan
// result to the caller as Android would: RESULT_OK with the String extra "result".
package com.zxing.android;

import android.app.Activity;
import android.os.Bundle;

import com.norviria.wlyxh100.R;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
	}
}
