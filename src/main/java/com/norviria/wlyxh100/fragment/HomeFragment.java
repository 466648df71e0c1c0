/*
 * Home screen with an image carousel, three page-dot indicators and a grid of entries routed to
 * one click handler. initData starts an MQuery UiThread task flagged "init". runInThread loads the
 * chosen UsedVO from Setting and looks up the pager and dot views. runInUi fills the pager with
 * three image URLs, starts it, keeps the dots in step with the selected page and titles the screen
 * with the chosen device's name. initView needs the mq built in initData.
 */
package com.norviria.wlyxh100.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norviria.mquery.MQuery;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseFrament;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.util.ToastUtil;
import com.norviria.wlyxh100.view.ADViewPager;
import com.norviria.wlyxh100.view.SetPwdDialog;
import com.norviria.wlyxh100.vo.UsedVO;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFrament implements UiThread.UIThreadEvent,View.OnClickListener {

	private View view;
	private MQuery mq;
	
	private ADViewPager viewpager;
	private  ImageView[] rbtns;
	private List<String> list;
	
	private UsedVO chooiceVo;
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.fragment_home, container,false);
		return view;
	}

	@Override
	public void initData() {
		mq = new MQuery(view);
		// Both callbacks act only when their flag equals "init", the value set here.
		mq.uithread().setFlag("init").start(this);
	}

	@Override
	public void initView() {
		// Every entry shares this fragment as its listener; onClick tells them apart by view id.
		mq.id(R.id.tv_noti).clicked(this);
		mq.id(R.id.tv_signrecod).clicked(this);
		mq.id(R.id.tv_eat).clicked(this);
		mq.id(R.id.tv_video).clicked(this);
		mq.id(R.id.tv_safe).clicked(this);
		mq.id(R.id.tv_contactlist).clicked(this);
		mq.id(R.id.tv_pubnoti).clicked(this);
		mq.id(R.id.tv_checksign).clicked(this);
		mq.id(R.id.tv_eat2).clicked(this);
		mq.id(R.id.tv_contactlist2).clicked(this);
	}

	@Override
	public Object runInThread(String flag, Object object, UiThread.Publisher publisher) {
		if(flag.equals("init")){
			chooiceVo = Setting.getInstance(getActivity()).getUsedChooice();
			viewpager = (ADViewPager)mq.id(R.id.viewpager).getView();
			list = new ArrayList<String>();
			// Exactly three dots, one for each of the three images added in runInUi.
			rbtns=new ImageView[3];
			rbtns[0] = (ImageView)mq.id(R.id.rbtn_1).getView();
			rbtns[1] = (ImageView)mq.id(R.id.rbtn_2).getView();
			rbtns[2] = (ImageView)mq.id(R.id.rbtn_3).getView();
		}
		return null;
	}

	@Override
	public void runInUi(String flag, Object object, boolean isPublish, float progress) {
		if(flag.equals("init")){
			list.add("http://img0.bdstatic.com/img/image/shouye/xinshouye/jiaju204.jpg");
			list.add("http://img0.bdstatic.com/img/image/shouye/xinshouye/chongwu204.jpg");
			list.add("http://img0.bdstatic.com/img/image/shouye/xinshouye/mingixng204.jpg");
			viewpager.setImages(list,1);
			viewpager.start();
			viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageSelected(int position) {
						Log.i("test","onPageSelected:"+position);  
			            // Dot i is focused when position equals i, so position 1 focuses the
			            // second dot; a position outside 0–2 leaves all dots unfocused.
			            for(int i=0;i<rbtns.length;i++){  
			                if(position==i){  
			                	rbtns[i].setBackgroundResource(R.drawable.page_indicator_focused);
			                }else{  
			                	rbtns[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			                }  
			            }  
				}
	        });
			// The title is the chosen device's name followed by the literal suffix "(?年?月)".
			mq.id(R.id.tv_title).text(chooiceVo.getName()+"(?年?月)");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only this entry has an action: it shows a toast and then a SetPwdDialog.
		case R.id.tv_eat2:
			ToastUtil.showMessage(getActivity(), "test!");
			SetPwdDialog dialog = new SetPwdDialog(getActivity());
			dialog.show("test", null, null);
			break;

		default:
			break;
		}
	}


	
}
