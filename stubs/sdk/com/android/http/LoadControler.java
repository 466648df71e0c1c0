// Stand-in for a Volley-wrapper library's LoadControler: the handle of one Volley request, which
// cancel() cancels.
package com.android.http;

import com.android.volley.Request;

public class LoadControler {

	private final Request<?> request;

	public LoadControler(Request<?> request) {
		this.request = request;
	}

	public void cancel() {
		request.cancel();
	}
}
