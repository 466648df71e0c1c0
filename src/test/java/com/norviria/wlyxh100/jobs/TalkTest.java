/*
 * Checks the talk screen's paging and recording. Twelve talks are stored in the local Mdb database
 * under the watch's id, and the list shows the newest ten. A pull-down loads the other two, and
 * one recorder press adds a thirteenth talk that is saved, marked sent and written under
 * AUDIORECORDER.
 */
package com.norviria.wlyxh100.jobs;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norviria.mquery.Mdb;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.activity.HomeActivity;
import com.norviria.wlyxh100.activity.TalkActivity;
import com.norviria.wlyxh100.server.ServerStandIn;
import com.norviria.wlyxh100.vo.TalkVO;

import org.junit.Test;

import java.io.File;
import java.util.List;

public class TalkTest extends HomeBase {

	/**
	 * Counts only data rows, because the list wraps its adapter together with header and footer
	 * views.
	 */
	static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static void touch(android.view.View v, int action, int y) {
		// Builds one touch at x 10 and the given y, with zero times, and dispatches it directly to
		// the view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/** Talk from Home shows the newest 10 talks, pull-down adds the older page, a recording is saved and listed. */
	@Test
	public void talk() {
		seed();
		HomeActivity home = home();
		int uid = ServerStandIn.watch(IMEI).getIntValue("id");
		Mdb db = new Mdb(home);
		for (int i = 1; i <= 12; i++) {
			TalkVO old = new TalkVO();
			old.setUid(uid);
			old.setVideoPath("old" + i);
			db.insert(old);
		}
		home.findViewById(R.id.btn_talk).performClick();
		TalkActivity talk = follow(TalkActivity.class);
		ListView list = talk.findViewById(R.id.listview);
		waitFor(() -> rows(list) == 10);
		// Position 0 is the header, so positions 1 to 10 hold old3 to old12, the newest ten in
		// ascending order.
		assertEquals("old3", ((TalkVO) list.getItemAtPosition(1)).getVideoPath());
		assertEquals("old12", ((TalkVO) list.getItemAtPosition(10)).getVideoPath());

		touch(list, MotionEvent.ACTION_DOWN, 0);
		// A 2000 pixel drag in 20 pixel steps pulls down far enough to load the older page.
		for (int y = 20; y <= 2000; y += 20) touch(list, MotionEvent.ACTION_MOVE, y);
		touch(list, MotionEvent.ACTION_UP, 2000);
		waitFor(() -> rows(list) == 12);
		for (int i = 1; i <= 12; i++) assertEquals("old" + i, ((TalkVO) list.getItemAtPosition(i)).getVideoPath());

		android.view.View button = talk.findViewById(R.id.btn_recorder);
		touch(button, MotionEvent.ACTION_DOWN, 0);
		touch(button, MotionEvent.ACTION_UP, 0);
		// A down and up on the recorder adds the recording to the list at once.
		assertEquals(13, rows(list));
		List<TalkVO> saved = db.findAll2byWherePageDesc(TalkVO.class, "uid=" + uid, 1, 20);
		assertEquals(13, saved.size());
		// saved.get(12), the last of the 13 rows returned, must be the recording shown last in the
		// list.
		String path = saved.get(12).getVideoPath();
		assertEquals(path, ((TalkVO) list.getItemAtPosition(13)).getVideoPath());
		assertTrue(path.startsWith(Global.AUDIORECORDER + "/") && new File(path).exists());
		assertTrue(saved.get(12).isIssend());
	}
}
