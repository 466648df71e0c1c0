/*
 * Binds TalkVO voice messages to two row layouts chosen by isIssend, and plays a message's audio
 * when its bubble is tapped. getViewTypeCount and getItemViewType report the two layouts, so the
 * list only recycles a row into an item of the same side. player, playingView and playingSend hold
 * the shared playback state. play always calls stop first, so at most one clip plays and at most
 * one bubble shows the play animation.
 */
package com.norviria.wlyxh100.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.vo.TalkVO;

import java.util.List;

/**
 * 对讲消息：自己发的在右边(item_talk_right)，收到的在左边(item_talk_left)。
 * 点语音气泡播放录音，播放时气泡换成 anim_bg_*_play 帧动画，播完(或失败)恢复。
 */
public class TalkAdapter extends BaseAdapter {

	private Context context;
	private List<TalkVO> list;
	private MediaPlayer player;
	private View playingView;// 正在播放的气泡
	/**
	 * Records which side the playing bubble is on, so stop can restore the matching static
	 * background.
	 */
	private boolean playingSend;

	public TalkAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<TalkVO> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with the layout picked in getView: 1 for a sent (right) row and 0 for a
		// received (left) row, both below the count of 2.
		return list.get(position).isIssend() ? 1 : 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final TalkVO vo = list.get(position);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					vo.isIssend() ? R.layout.item_talk_right : R.layout.item_talk_left, parent, false);
		}
		MQuery mq = new MQuery(view);
		mq.id(R.id.img_head).image(vo.getImg(), R.drawable.header_baby, R.drawable.header_baby);
		mq.id(R.id.video).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play(v, vo.isIssend(), vo.getVideoPath());
			}
		});
		return view;
	}

	private void play(View bubble, boolean send, String path) {
		// Stopping first releases any earlier player and resets its bubble before this bubble
		// takes over the shared fields.
		stop();
		playingView = bubble;
		playingSend = send;
		bubble.setBackgroundResource(send ? R.anim.anim_bg_right_play : R.anim.anim_bg_left_play);
		Drawable bg = bubble.getBackground();
		// The animation is started only if the resource actually inflates to an AnimationDrawable.
		if (bg instanceof AnimationDrawable)
			((AnimationDrawable) bg).start();
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When playback ends normally, the player is released and the bubble gets its
				// static background back.
				stop();
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			// If setting the source, preparing or starting fails, the same cleanup runs, so the
			// bubble does not stay animated.
			stop();
		}
	}

	private void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (playingView != null) {
			playingView.setBackgroundResource(playingSend ? R.drawable.bg_talk_right : R.drawable.bg_talk_left);
			playingView = null;
		}
	}
}
