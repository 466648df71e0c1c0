/*
 * Adds a stretchable picture header and a load-more footer to a ListView. Dragging down while the
 * header image is on screen scales the image and its layout size by a factor from the drag
 * distance, reporting each step to an OnScaleChangeListener. On release a large enough stretch
 * triggers OnScaleListener.onRefresh, and mHandler animates the image back in 30 ms steps. Scroll
 * callbacks record the visible range so that coming to rest at the last item triggers onLoadMore.
 * The matrices, imgHeight, scaleY and isBacking are shared between onTouchEvent and mHandler.
 */
package com.norviria.wlyxh100.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norviria.wlyxh100.R;

public class ScaleHeaderListView extends ListView implements
		ScaleListViewInterface, AbsListView.OnScrollListener {
	private ViewGroup.LayoutParams layoutParams;
	private float scaleY = 0;
	private View headerView, footerview;
	private boolean isBacking = false;
	private float currScale;
	private ImageView imageView;
	private float imgHeight, imgWidth;
	private OnScaleChangeListener mlistener;
	private OnScaleListener mScaleListener;
	private View progressBar;
	private boolean mIsFooterReady;
	private boolean refreshEnable;
	private boolean loadMoreEnable;
	/**
	 * Largest height-to-width ratio kept when cropping the header bitmap; also the divisor for the
	 * progress value passed with grow and shrink events.
	 */
	private static final float ratio = 0.6f;
	/**
	 * Static, so the screen size read by the first instance's init is shared by all later
	 * instances.
	 */
	private static int displayWidth = 0, displayHeigth = 0;
	private View footerContent;
	/**
	 * Upper limit of the drag scale factor; a release above 0.8 of it, 1.28, counts as a refresh.
	 */
	private static final float maxScale=1.6f;

	public ScaleHeaderListView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ScaleHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ScaleHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private int _firstVisibleItem, _visibleItemCount, _totalItemCount;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		_firstVisibleItem = firstVisibleItem;
		_visibleItemCount = visibleItemCount;
		_totalItemCount = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling comes to rest with the last item visible and load-more enabled, so
		// it can fire again each time the list settles at the bottom.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& _visibleItemCount + _firstVisibleItem == _totalItemCount
				&& mScaleListener != null && loadMoreEnable) {
			mScaleListener.onLoadMore();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the adapter, so later calls only reapply the load-more
		// setting.
		if (!mIsFooterReady) {
			mIsFooterReady = true; // 确保在setAdapter前调用一次
			addFooterView(footerview);
		}
		setLoadMoreEnable(loadMoreEnable);
		super.setAdapter(adapter);
	}

	@Override
	public void stopRefresh() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void stopLoadMore() {
		footerview.setVisibility(View.GONE);
	}

	@Override
	public void setRefreshEnable(boolean enable) {
		refreshEnable = enable;
		if (!enable) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void setLoadMoreEnable(boolean enable) {
		this.loadMoreEnable = enable;
		if (enable) {
			ViewGroup.LayoutParams lp = footerContent.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;
			footerContent.setLayoutParams(lp);

		} else {
			ViewGroup.LayoutParams lp = footerContent.getLayoutParams();
			lp.height = 0;
			footerContent.setLayoutParams(lp);
		}
	}

	public interface OnScaleChangeListener {
		public static final int STAT_GROUP = 1;
		public static final int STAT_DISGROUP = 2;
		public static final int STAT_STOP = 3;
		public static final int STAT_BACKDONE = 4;

		void onScaleChange(int stat, float scale, float progress);
	}

	public interface OnScaleListener {
		// 下拉刷新
		void onRefresh();

		// 上拉加载更多
		void onLoadMore();
	}

	public void setOnScaleChangeListener(OnScaleChangeListener listener) {
		mlistener = listener;
	}

	public void setOnScaleListener(OnScaleListener listener) {
		mScaleListener = listener;
	}

	private Matrix matrix = new Matrix(); // 伸缩缩放矩阵
	private Matrix currentMatrix = new Matrix(); // 偏移的后的矩阵
	private Matrix defaultMatrix = new Matrix(); // 初始的默认矩阵
	private Context mContext;
	private int mode = BACK_SCALE; // 放大状态, 0:自动回弹 1:拖动

	private PointF startPoint = new PointF(); // 触碰的起始点

	/**
	 * Returns the header view.
	 */
	public View getHeaderView() {
		return headerView;
	}

	/**
	 * Set image resource, decoded and passed to
	 * {@link #setImageBitmap(Bitmap)}.
	 * 
	 * @param id
	 *            R.drawable.XxX
	 */
	public void setImageId(int id) {
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), id);
		setImageBitmap(bmp);
	}

	/**
	 * 设置缩放Imageview 填充的图片。
	 * 
	 * @param bit
	 */
	public void setImageBitmap(Bitmap bit) {
		// initView reaches here with null when neither the image's src nor its background yields a
		// bitmap.
		if (bit == null) {
			throw new IllegalArgumentException(
					"bitmap canot be null，please set image in src or backgroung");
		}
		Bitmap dealBitmap = bit;
		// Images taller than ratio are cropped to a centred band: 1000 x 800 is 0.8, so it becomes
		// 1000 x 600 starting at row 100.
		if ((float) bit.getHeight() / bit.getWidth() >= ratio) {
			int gheigth = (int) (bit.getWidth() * ratio);
			if (bit.getHeight() > gheigth) {
				int starty = (int) ((bit.getHeight() - gheigth) / 2.0);
				dealBitmap = Bitmap.createBitmap(bit, 0, starty, bit.getWidth(),
						gheigth);
			}
		}
		// Scales to screen width, then cuts the bottom so the scaled height stays within 70
		// percent of screen height: on a 1080 x 1920 screen the 1000 x 600 crop scales by 1.08 to
		// 648 px and is kept whole.
		float scale = displayWidth * 1.0f / dealBitmap.getWidth();
		if ((dealBitmap.getHeight() * scale) > (displayHeigth * 0.7)) {
			dealBitmap = Bitmap.createBitmap(dealBitmap, 0, 0, dealBitmap.getWidth(),
					(int) ((displayHeigth * 0.7) / scale));
		}
		matrix = new Matrix();
		matrix.postScale(scale, scale, 0, 0);
		defaultMatrix.set(matrix);

		imgHeight = dealBitmap.getHeight() * scale;
		imgWidth = dealBitmap.getWidth() * scale;

		imageView.setImageBitmap(dealBitmap);
		imageView.setImageMatrix(matrix);
		layoutParams.width = (int) (imgWidth);
		layoutParams.height = (int) (imgHeight);
		imageView.setLayoutParams(layoutParams);
	}

	private void init() {
		if (displayHeigth == 0 || displayWidth == 0) {
			final DisplayMetrics dm = new DisplayMetrics();
			final WindowManager mWm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			mWm.getDefaultDisplay().getMetrics(dm);

			displayWidth = dm.widthPixels;
			displayHeigth = dm.heightPixels;
		}
		setOverScrollMode(OVER_SCROLL_NEVER);

		initView();
		setOnScrollListener(this);
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		headerView = inflater.inflate(R.layout.layout_scaleheader, null);
		footerview = inflater.inflate(R.layout.layout_scalefooter, null);
		footerContent = footerview.findViewById(R.id.footer_content);
		imageView = (ImageView) headerView.findViewById(R.id.imageView);
		progressBar = headerView.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		addHeaderView(headerView);
		layoutParams = imageView.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}

		// 设定以便下一步处理缩放
		Bitmap bm = null;
		boolean got = false;
		try {
			// A drawable that is not a BitmapDrawable throws ClassCastException, which is printed
			// and treated as no bitmap.
			bm = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			got = bm != null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// fall back to the background when src gives no bitmap
			if (!got) {
				try {
					bm = ((BitmapDrawable) imageView.getBackground())
							.getBitmap();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		setImageBitmap(bm);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// While the bounce-back runs, a new touch does not start another drag.
			if (isBacking) {
				return super.onTouchEvent(event);
			}
			currScale = 1;
			final int location[] = new int[2];
			imageView.getLocationInWindow(location);
			// A drag only starts when the image's top is not above the window's top.
			if (location[1] >= 0) {
				mode = MODE_DRAG;
				currentMatrix.set(imageView.getImageMatrix());
				startPoint.set(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mlistener != null) {
				mlistener.onScaleChange(OnScaleChangeListener.STAT_STOP,
						currScale, (currScale / maxScale));

			}
			// Refresh needs a release scale above 1.28, and progressBar stays visible until
			// stopRefresh or setRefreshEnable(false).
			if (currScale>maxScale*0.8&&mScaleListener != null && refreshEnable) {
				progressBar.setVisibility(View.VISIBLE);
				// 刷新
				mScaleListener.onRefresh();
			}
			// Falls through to ACTION_POINTER_UP so mode also returns to BACK_SCALE, ending the
			// drag.
			mHandler.sendEmptyMessage(BACK_SCALE);
		case MotionEvent.ACTION_POINTER_UP:
			mode = BACK_SCALE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) {
				float dx = event.getX() - startPoint.x, dy = event.getY()
						- startPoint.y;
				// Caps the stretch: with imgHeight 400, a drag beyond 480 px (scale over 1.6)
				// leaves the image as it is and reports the maximum.
				if ((dy / 2 + imgHeight) > (imgHeight * maxScale)) {
					if (mlistener != null) {
						mlistener.onScaleChange(OnScaleChangeListener.STAT_GROUP,
								maxScale, 1);
					}
					return super.onTouchEvent(event);
				}

				matrix.set(currentMatrix);

				// Half the drag distance is added to the height: dy 200 on a 400 px image gives
				// (100 + 400) / 400 = 1.25. An upward drag only updates currScale without
				// resizing.
				currScale = (dy / 2 + imgHeight) / imgHeight;
				if (dy > 0) {
					if (mlistener != null) {
						mlistener.onScaleChange(OnScaleChangeListener.STAT_GROUP,
								currScale, ((currScale - 1) / ratio));

					}
					scaleY = dy;

					layoutParams.height = (int) (currScale * imgHeight);
					layoutParams.width = (int) (currScale * imgWidth);
					imageView.setLayoutParams(layoutParams);
					// Scaling about the top centre stretches the picture downward and evenly to
					// both sides.
					matrix.postScale(currScale, currScale, (imgWidth / 2.0f), 0);
					imageView.setImageMatrix(matrix);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BACK_SCALE:
				// Each step applies the scale of the remaining drag, then sets scaleY to half
				// minus 1: 100 goes to 49, 23.5, 10.75, 4.375, 1.1875, -0.41, giving six 30 ms
				// frames before the reset branch.
				float scale = (scaleY / 2.0f + imgHeight)
						/ imgHeight;

				if (scaleY > 0.1) {
					if (mlistener != null) {
						mlistener
								.onScaleChange(
										OnScaleChangeListener.STAT_DISGROUP,
										scale, ((scale - 1) / (ratio)));

					}

					isBacking = true;

					matrix.set(currentMatrix);

					layoutParams.height = (int) (scale * imgHeight);
					layoutParams.width = (int) (scale * imgWidth);
					imageView.setLayoutParams(layoutParams);
					matrix.postScale(scale, scale, (imgWidth / 2.0f), 0);
					imageView.setImageMatrix(matrix);

					scaleY = scaleY / 2.0f - 1;

					mHandler.sendEmptyMessageDelayed(BACK_SCALE, 30);
				} else {
					// Restores the fitted size and defaultMatrix, and clears isBacking so touches
					// may drag again.
					if (mlistener != null) {
						mlistener.onScaleChange(
								OnScaleChangeListener.STAT_BACKDONE, 1, 0);
					}
					scaleY = 0;

					layoutParams.height = (int) imgHeight;
					layoutParams.width = (int) imgWidth;
					imageView.setLayoutParams(layoutParams);

					matrix.set(defaultMatrix);

					imageView.setImageMatrix(matrix);

					isBacking = false;
				}

				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Serves both as mHandler's message code and as the idle touch mode, distinct from MODE_DRAG.
	 */
	private static final int BACK_SCALE = 0; // 回弹
	private static final int MODE_DRAG = 1; // 缩放或拖动

}
