/*
 * A dimmed overlay that walks the user through a list of on-screen views, one at a time.
 * showInActivity records the screen position and size of each visible target. It snapshots the
 * container FrameLayout as a bitmap, adds itself on top and calls setData. Each next() call does
 * three things: it crops the current target's region out of the snapshot into view_tag at the same
 * spot, places an arrow and a text block around it by screen region, and advances currIndex. The
 * text block's button calls next() again; once the index passes the end, the snapshot is recycled
 * and the GuideEvent listener is notified.
 */
package com.norviria.wlyxh100.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.norviria.mquery.MQuery;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.util.DensityUtil;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.vo.GuideData;

import java.util.ArrayList;
import java.util.List;

public class GuideView3 extends RelativeLayout {
	private List<GuideData> list;
	/**
	 * Snapshot of the container taken before the overlay was added; each step crops its highlight
	 * from it.
	 */
	private Bitmap mBitmap;
	private OvalImage view_tag;
	private ImageView view_array;
	private View view_content;
	/**
	 * Rotation applied to the arrow by the previous step, kept so the next step can undo it before
	 * choosing its own.
	 */
	private float rotationX;
	private float rotationY;
	private Context mcontext;
	/**
	 * Screen size read once in init, used as the bounds for placing and clamping the arrow and the
	 * text.
	 */
	private int SCREEN_W = 0;
	private int SCREEN_H = 0;
	/**
	 * Index of the item the next call to next() will show.
	 */
	private int currIndex = 0;
	private GuideEvent listener;

	public GuideView3(Context context)
	{
		super(context);
		init(context);
	}

	public GuideView3(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public GuideView3(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public void showInActivity(Activity activity, int[] ids,
			String[] contents, GuideEvent finishEvent)
	{
		MQuery mq = new MQuery(activity);
		ArrayList<GuideData> list = new ArrayList<GuideData>();
		// i indexes both ids and contents, so contents must be at least as long as ids; skipped
		// GONE views drop their text too.
		for (int i = 0; i < ids.length; i++) {
			GuideData data = new GuideData();
			View view = mq.id(ids[i]).getView();
			if (view.getVisibility() == View.GONE) {
				continue;
			}
			int xy[] = new int[2];
			view.getLocationOnScreen(xy);
			// Screen coordinates are used directly as margins in the overlay, so they line up only
			// when the container starts at the screen origin.
			data.x = xy[0];
			data.y = xy[1];
			data.height = view.getMeasuredHeight();
			data.width = view.getMeasuredWidth();
			data.conent = contents[i];
			list.add(data);

		}
		FrameLayout fl = (FrameLayout) mq.getView();
		// The bitmap is taken before addView(this), so the snapshot does not contain the overlay
		// itself.
		Bitmap bm = mq.id(fl).getViewbitmap();
		fl.addView(this);
		this.setData(bm, list);
		this.setOnfinishListener(finishEvent);
	}

	public void setData(Bitmap bm, List<GuideData> list)
	{
		LogUtil.showlog("bitmap:" + bm);
		mBitmap = bm;
		this.list = list;
		currIndex = 0;
		next();
	}

	public void setOnfinishListener(GuideEvent event)
	{
		listener = event;
	}

	private void init(Context context)
	{
		LogUtil.showlog("guideview init");
		mcontext = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		SCREEN_W = wm.getDefaultDisplay().getWidth();
		SCREEN_H = wm.getDefaultDisplay().getHeight();
		// Alpha 0x99 dims everything behind; only the cropped tag shows the target undimmed.
		setBackgroundColor(0x99000000);

		view_tag = new OvalImage(context);
		// Child ids are offsets of this view's hash code, so the three children get distinct ids.
		view_tag.setId(hashCode() + 1);
		view_tag.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		view_array = new ImageView(context);
		view_array.setId(hashCode() + 2);
		view_array.setImageDrawable(this.getResources().getDrawable(
				R.drawable.bg_array));
		view_array.setLayoutParams(new LayoutParams(DensityUtil.dip2px(
				mcontext, 60), DensityUtil.dip2px(mcontext, 100)));

		view_content = LayoutInflater.from(context).inflate(
				R.layout.layout_guide, null);
		// An id already set in the inflated layout is kept.
		if (view_content.getId() == 0) {
			view_content.setId(hashCode() + 3);
		}
		view_content.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		this.addView(view_tag);
		this.addView(view_array);
		this.addView(view_content);
	}

	private void next()
	{
		// With no snapshot there is nothing to crop, so the index is forced past the end and the
		// guide finishes at once.
		if (mBitmap == null)// 如果意外中断。。
		{
			currIndex = list.size();
		}
		if (currIndex > list.size() - 1) {
			if (mBitmap != null) {
				// The snapshot is no longer needed after the last step, so its memory is released
				// here.
				mBitmap.recycle();
			}
			mBitmap = null;
			if (listener != null) {
				listener.onGuideFinish(this);// 结束导航
			}
			return;
		}
		GuideData data = list.get(currIndex);
		TextView tv = (TextView) view_content.findViewById(R.id.tv);
		Button btn = (Button) view_content.findViewById(R.id.btn);

		// The last item labels the button "finish", the others "next".
		if (currIndex == list.size() - 1) {
			btn.setText(R.string.finish);
		} else {
			btn.setText(R.string.nextstand);
		}
		tv.setText(data.conent);
		// The listener is replaced each step; each click shows the item at the already advanced
		// currIndex.
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				next();
			}
		});

		LogUtil.showlog("调整前:" + data.toString());

		// 排除边界意外。
		if (data.y + data.height > mBitmap.getHeight()) {
			data.y = mBitmap.getHeight() - data.height;
		}

		if (data.x + data.width > mBitmap.getWidth()) {
			data.x = mBitmap.getWidth() - data.width;
		}

		LogUtil.showlog("调整后:" + data.toString());

		// createBitmap needs x and y not negative and width and height above zero, with the region
		// inside mBitmap.
		Bitmap bm = Bitmap.createBitmap(mBitmap, data.x, data.y,
				data.width, data.height);

		// The tag sits exactly over the original view, so the target looks unchanged while the
		// rest is dimmed.
		LayoutParams lp = (LayoutParams) view_tag.getLayoutParams();
		lp.leftMargin = data.x;
		lp.topMargin = data.y;
		view_tag.setImageBitmap(bm);
		view_tag.setLayoutParams(lp);

		// 下一步先调整箭头的位置和方向，
		// 再调整文字块的位置
		// 上下左右分成三块，主要还是上下两块，默认是上下两块，特殊情况分开考虑

		LogUtil.showlog(data.toString());

		int x = data.x;// tag 的x 坐标
		int y = data.y;// tag 的y 坐标
		int width = data.width;

		LayoutParams lp_array = (LayoutParams) view_array.getLayoutParams();
		// lp1 and lp_content are the same LayoutParams object.
		LayoutParams lp1 = (LayoutParams) view_content.getLayoutParams();
		LayoutParams lp_content = (LayoutParams) view_content
				.getLayoutParams();

		// 撤销上一步的箭头翻转
		ViewHelper.setRotationX(view_array,
				ViewHelper.getRotationX(view_array) - rotationX);
		ViewHelper.setRotationY(view_array,
				ViewHelper.getRotationY(view_array) - rotationY);
		rotationX = 0;
		rotationY = 0;
		/**
		 * 上下两块
		 */
		if (y <= SCREEN_H / 4f) {
			// 上
			LogUtil.showlog("上");
			// In every case the arrow's left edge starts at the target's horizontal centre.
			lp_array.leftMargin = (int) (data.x + data.width / 2f);
			lp_array.topMargin = data.y + data.height;

			// Aims to centre the text block on the arrow's midpoint; the edge clamps further down
			// correct any overflow.
			lp_content.leftMargin = (int) (lp_array.leftMargin
					+ lp_array.width / 2f - lp_content.width / 2f);
			lp_content.topMargin = lp_array.topMargin + lp_array.height;
		} else if (y >= SCREEN_H / 4f * 3) {
			// 下
			LogUtil.showlog("下");
			lp_array.leftMargin = (int) (data.x + data.width / 2f);
			lp_array.topMargin = data.y - lp_array.height;

			lp_content.leftMargin = (int) (lp_array.leftMargin
					+ lp_array.width / 2f - lp_content.width / 2f);
			lp_content.topMargin = lp_array.topMargin - lp_array.height;
			// In the bottom band the arrow sits above the target and is flipped about the X axis,
			// and the text goes above the arrow.
			ViewHelper.setRotationX(view_array, 180f);
			rotationX = 180f;

		} else if (width > SCREEN_W / 2f)
		// 中间偏上还是中间偏下
		{
			// A wide middle target, more than half the screen width, is placed like top or bottom
			// depending on which half of the screen it starts in.
			if (y > SCREEN_H / 2f)
			// 中下
			{
				LogUtil.showlog("中下");
				lp_array.leftMargin = (int) (data.x + data.width / 2f);
				lp_array.topMargin = data.y - lp_array.height;

				lp_content.leftMargin = (int) (lp_array.leftMargin
						+ lp_array.width / 2f - lp_content.width / 2f);
				lp_content.topMargin = lp_array.topMargin - lp_array.height;

				ViewHelper.setRotationX(view_array, 180f);
				rotationX = 180f;

			} else
			// 中上
			{
				LogUtil.showlog("中上");
				lp_array.leftMargin = (int) (data.x + data.width / 2f);
				lp_array.topMargin = data.y + data.height;

				lp_content.leftMargin = (int) (lp_array.leftMargin
						+ lp_array.width / 2f - lp_content.width / 2f);
				lp_content.topMargin = lp_array.topMargin + lp_array.height;
			}

		} else {
			/**
			 * 左右两块
			 */
			if (x <= SCREEN_W / 2f) {
				// 左
				LogUtil.showlog("左");
				lp_array.leftMargin = (int) (data.x + data.width / 2f);
				lp_array.topMargin = data.y + data.height;

				lp_content.leftMargin = (int) (lp_array.leftMargin
						+ lp_array.width / 2f - lp_content.width / 2f);
				lp_content.topMargin = lp_array.topMargin + lp_array.height;
			} else {
				// 右
				LogUtil.showlog("右");
				// A narrow target in the right half keeps the layout below it, but the arrow is
				// mirrored about the Y axis.
				lp_array.leftMargin = (int) (data.x + data.width / 2f);
				lp_array.topMargin = data.y + data.height;

				lp_content.leftMargin = (int) (lp_array.leftMargin
						+ lp_array.width / 2f - lp_content.width / 2f);
				lp_content.topMargin = lp_array.topMargin + lp_array.height;

				ViewHelper.setRotationY(view_array, 180f);
				rotationY = 180f;
			}
		} // Left,top处理
			// array Left.top 处理
		if (lp_array.leftMargin < 0) {
			lp_array.leftMargin = 0;
		} else if (lp_array.leftMargin + lp_array.width > SCREEN_W) {
			lp_array.leftMargin = SCREEN_W - lp_array.width;
		}
		if (lp_array.topMargin < 0) {
			lp1.topMargin = 0;
		} else if (lp_array.topMargin + lp_array.height > SCREEN_H) {
			lp_array.topMargin = SCREEN_H - lp_array.height;
		}

		// 文本框处理尺寸
		int w = MeasureSpec.makeMeasureSpec((int) (SCREEN_W * 0.75),
				MeasureSpec.AT_MOST);
		int h = MeasureSpec.makeMeasureSpec(SCREEN_H / 2,
				MeasureSpec.AT_MOST);
		view_content.measure(w, h);
		LogUtil.showlog("w:" + w + ",h:" + h);

		// Shifts the text block back inside the screen using its measured size.
		if (lp_content.leftMargin < 0) {
			lp_content.leftMargin = 0;
		} else if (lp_content.leftMargin + view_content.getMeasuredWidth() > SCREEN_W) {
			lp_content.leftMargin = SCREEN_W - view_content.getMeasuredWidth();
		}
		if (lp_content.topMargin < 0) {
			lp_content.topMargin = 0;
		} else if (lp_content.topMargin + view_content.getMeasuredHeight() > SCREEN_H) {
			lp_content.topMargin = SCREEN_H - view_content.getMeasuredHeight();
		}

		LogUtil.showlog("measureheight:" + view_content.getMeasuredHeight());
		LogUtil.showlog("measurewidth:" + view_content.getMeasuredWidth());
		LogUtil.showlog("left:" + lp_content.leftMargin);
		LogUtil.showlog("top:" + lp_content.topMargin);

		// Setting the params again makes the new margins take effect on the next layout.
		view_array.setLayoutParams(lp_array);
		view_content.setLayoutParams(lp_content);

		// Advanced only after the step is drawn, so the button's next() shows the following item.
		currIndex++;
	}

	/**
	 * Called once, after the last item is passed, with this overlay, so the caller can remove it.
	 */
	public interface GuideEvent {
		public void onGuideFinish(View view);
	}

	/**
	 * Consumes every touch that reaches the overlay, so views behind it get none; the button still
	 * gets its clicks first as a child.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return true;
	}

}
