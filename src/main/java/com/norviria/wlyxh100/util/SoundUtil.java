/*
 * Plays a raw sound and returns at once. Each call makes its own MediaPlayer, which releases
 * itself when playback completes. A resource that MediaPlayer.create cannot load is skipped
 * silently.
 */
package com.norviria.wlyxh100.util;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundUtil {

	/** 播放raw声音资源，播完释放 */
	public static void playById(Context ctx, int resId) {
		MediaPlayer mp = MediaPlayer.create(ctx, resId);
		if (mp == null)
			return;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}
}
