/*
 * Lists the objects bound to the current account and links to adding one or viewing one. onResume
 * posts a "list" request each time the screen returns, so changes made in the add or detail
 * screens show up on return. The reply's "data" array becomes the data list, which is handed to
 * ObjectListAdapter. A row tap opens the detail screen for that UsedVO. An "unbindUsed" reply
 * removes the entry at location, reports it through postDataUpdate and redraws the list.
 */
package com.norviria.wlyxh100.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.adapter.ObjectListAdapter;
import com.norviria.wlyxh100.impl.ActivityManager;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.impl.ClassObserver;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.ToastUtil;
import com.norviria.wlyxh100.util.WindowsUtil;
import com.norviria.wlyxh100.vo.UsedVO;

import java.util.HashMap;
import java.util.List;

/**
* @Class: ObjectListActivity.java 
* @Description: 对象列表，绑定对象列表
 */
public class ObjectListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ClassObserver, NetAccess.NetAccessListener {
	/**
	 * mq is created in initData and used by initView, so initData must run first.
	 */
	private MQuery mq;
	/**
	 * data is null until the first "list" reply arrives and is replaced by each later one.
	 */
	private List<UsedVO> data;//配对对象列表
	private ObjectListAdapter adapter;//绑定对象列表适配器
	private AlertDialog.Builder chooiceDialog;
	private int location;//当前点击的对象位置
	UsedVO vo; //当前点击的对象
	
	final String[] items = new String[] { "查看资料", "编辑对象", "删除对象" };
	
	@Override
	public void createActivity(Bundle arg0) {
		setContentView(R.layout.activity_object_list_view);
	}

	@Override
	public void initData() {
		mq = new MQuery(this, true);
		// The activity is registered with the app's ActivityManager so it can be reached from
		// elsewhere.
		ActivityManager.getInstance().addActivity(this);
	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.title_text).text(R.string.title_objectlist);
		// The title menu button is labelled "add" and opens the binding screen in "add" mode.
		mq.id(R.id.btn_titlemenu).clicked(this);
		mq.id(R.id.btn_titlemenu).text(R.string.title_add);
		adapter = new ObjectListAdapter(this);
		mq.id(R.id.listview).adapter(adapter);
		mq.id(R.id.listview).itemClicked(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text: // 回退
			finish();
			break;
		case R.id.btn_titlemenu: // 新增绑定设备
			WindowsUtil.getInstance().goBindingActivity(this, "add");
			break;
		default:
			break;
		}

	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position,
			long arg3) {
		// position indexes data directly, which works because the adapter was given this same list
		// in setData.
		vo = data.get(position);
		WindowsUtil.getInstance().goPersonalInformationActivity(this, vo);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading in onResume, not just once, picks up objects added, edited or unbound in other
		// screens.
		HashMap<String, String> map = new HashMap<String, String>();
		map = RequestUtil.parse(this, map);
		mq.request().setFlag("list").showDialog(false).setParams(map).byPost(Global.Urls.LISTMYCHILD, this);
	}
	
	@Override
	public void onAccessComplete(boolean flag, String result, VolleyError error, String method) {
		if (method.equals("list")) {
			try {
				if (ResultUtil.getInstance().checkResult(result, this)) {
					// 数据检查
					data = JSONObject.parseArray(JSONObject.parseObject(result).getString("data"), UsedVO.class);
					adapter.setData(data);
					// An empty array still reaches the adapter, so the list clears before the "no
					// bound device" toast appears.
					if (data.size() == 0) {
						ToastUtil.showMessage(this, "没有绑定设备");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (method.equals("unbindUsed")) {
			if (ResultUtil.getInstance().checkResult(result, this)) {
				try {
					data.remove(location);
					// The removed object goes to the base class's postDataUpdate before the
					// adapter is told to redraw.
					postDataUpdate(vo);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void postDataUpdate(Object data) {
		// Overrides only to call the BaseActivity version.
		super.postDataUpdate(data);
	}
	
}
