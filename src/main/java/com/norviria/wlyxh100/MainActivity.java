/*
 * Shows the guide pages when the stored version code differs from the running one, and otherwise
 * jumps straight to the main screen. createActivity makes that check and, on a mismatch, saves the
 * new code and calls init. init ties a row of indicator images to the pages of splashLayout:
 * tapping an indicator snaps to its page, and a page change moves the selection, which is marked
 * by the single disabled indicator.
 */
package com.norviria.wlyxh100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norviria.wlyxh100.activity.WelcomeActivity;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.util.AppUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.util.WindowsUtil;
import com.norviria.wlyxh100.view.SplashLayout;

public class MainActivity extends BaseActivity{
	private Context ctx;
	
	ImageView[] mImageView;
	ImageView image;
	SplashLayout splashLayout;
	LinearLayout linearLayout;
	// 记录当前页面所在的位置
	int mCurSel;
	// 页面总数
	int mViewCount;
	//"加载中"提示窗
	private FrameLayout loadingLayout;
	
	private void init(){
		splashLayout = (SplashLayout) findViewById(R.id.switchLayoutID);
		linearLayout = (LinearLayout) findViewById(R.id.linerLayoutID);
		loadingLayout = (FrameLayout) findViewById(R.id.loadingLayout);
		image = (ImageView) findViewById(R.id.btn_experience);
		// 获取页面总数
		mViewCount = splashLayout.getChildCount();
		
		// The indicators are the first mViewCount children of linearLayout, so it must hold at
		// least as many ImageViews as splashLayout has pages. Each tag stores its page index for
		// MOnClickListener.
		mImageView = new ImageView[mViewCount];
		
		for (int i = 0; i < mViewCount; i++) {
			mImageView[i] = (ImageView) linearLayout.getChildAt(i);
			mImageView[i].setEnabled(true);
			mImageView[i].setOnClickListener(new MOnClickListener());
			mImageView[i].setTag(i);
		}
	
		mCurSel = 0;
		mImageView[mCurSel].setEnabled(false);
	
		splashLayout.setOnViewChangeListener(new MOnViewChangeListener());
		// This starts disabled, and onViewChange enables it on the last page, after which a tap on
		// it finishes the activity.
		loadingLayout.setEnabled(false);
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Activity activity = (Activity) ctx;
				Intent intent = new Intent();
		        intent.setClass(ctx, WelcomeActivity.class);
		        ctx.startActivity(intent);
		        activity.finish();  //终止当前页面
			}
		});
	};
	@Override
	public void initData() {
	}

	@Override
	public void initView() {
	}
	
	private class MOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int pos = (Integer) (v.getTag());
			setCurPoint(pos);
			splashLayout.snapToScreen(pos);
		}
	}

	private class MOnViewChangeListener implements SplashLayout.OnViewChangeListener {

		@Override
		public void onViewChange(int view) {
			if (view < 0)
				return;
			// With four pages, mViewCount-2 is 2, so only view 3 enables loadingLayout.
			if (mCurSel != view) {
				// 最后一个引导页面时，才允许点击提示窗
				if(view>(mViewCount-2)){
					// 进入时，再设置为true
					loadingLayout.setEnabled(true);
				} else if(view>(mViewCount-1)){
					finish();
				}
				setCurPoint(view);
			}
		}

	}

	private void setCurPoint(int pos) {
		// Out-of-range or unchanged positions are ignored, which keeps mImageView indexes valid.
		if (pos < 0 || pos > mViewCount - 1 || mCurSel == pos)
			return;

		mImageView[mCurSel].setEnabled(true);
		mImageView[pos].setEnabled(false);
		// Page index 3 reveals the experience button, whose tap opens WelcomeActivity and finishes
		// this screen.
		if(pos == 3){
			image.setVisibility(View.VISIBLE);
		}
		mCurSel = pos;
	}
	@Override
	public void createActivity(Bundle savedInstanceState) {
		ctx = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏设置，隐藏窗口所有装饰
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_introduce);
		// Any exception is only printed, which leaves the layout shown without the guide wiring.
		try {
			int clientVersion = AppUtil.getselfVersionCode(ctx);
			// 版本变化时显示引导页，否则直接进入主界面
			if(!String.valueOf(clientVersion).equals(Setting.getInstance(this).getVersionCode())){
				Setting.getInstance(this).setVersionCode(String.valueOf(clientVersion));
				init();
			} else {
				WindowsUtil.getInstance().goMainActivity(ctx);
				this.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
