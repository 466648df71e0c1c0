/*
 * Shows one bound object's details, taken from the UsedVO passed in the intent extra "data", with
 * the logged-in user's own mobile number beside them. The title menu button opens the edit screen
 * with the same object and closes this one. Delete asks for confirmation, then posts an
 * "unbindUsed" request keyed by the object's IMEI. When the reply passes checkLoginResult, the
 * object is reported through postDataUpdate and the screen closes.
 */
package com.norviria.wlyxh100.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.util.WindowsUtil;
import com.norviria.wlyxh100.vo.UsedVO;

import java.util.HashMap;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {
	private UsedVO vo;
	private MQuery mq;
	
	@Override
	public void createActivity(Bundle arg0) {
		setContentView(R.layout.personal_info);
	}

	@Override
	public void initData() {
		mq = new MQuery(this, true);
		// initView reads vo's fields right away, so the launching screen must put a UsedVO under
		// "data".
		vo = (UsedVO) getIntent().getSerializableExtra("data");
	}
	
	@Override
	public void initView() {
		mq.id(R.id.delete).clicked(this);
		mq.id(R.id.title_text).clicked(this);
		mq.id(R.id.btn_titlemenu).clicked(this);
		mq.id(R.id.btn_titlemenu).text("编辑");
		mq.id(R.id.name).text(vo.getName());
		mq.id(R.id.sim_num).text(vo.getMobile());
		// This field shows the mobile number of the logged-in user from Setting, not the object's.
		mq.id(R.id.mobile).text(Setting.getInstance(this).getUser().getMobile());
		mq.id(R.id.imei).text(vo.getImei());
		// header_baby is used both while the head image loads and if it fails.
		mq.id(R.id.img_head).image(vo.getTopImg(), R.drawable.header_baby, R.drawable.header_baby);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_love_num:
			// 设置亲情号
			WindowsUtil.getInstance().goSettingFamilyMobileActivity(this);
			break;
		case R.id.setting_object_manager:
			// 对象管理
			WindowsUtil.getInstance().goObjectListActivity(this);
			break;
		case R.id.delete:
			// "Cancel" passes a null listener, so it only dismisses the dialog and no request is
			// sent.
			new AlertDialog.Builder(this).setTitle("删除对象").setMessage("是否删除对象？").setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							HashMap<String, String> map = new HashMap<String, String>();
							// The object is identified to the server by its IMEI alone, under the
							// key used_imei.
							map.put("used_imei", vo.getImei());
							map = RequestUtil.parse(PersonalInfoActivity.this, map);
							mq.request().setFlag("unbindUsed").showDialog(false).setParams(map).byPost(Global.Urls.UNBINDUSED, PersonalInfoActivity.this);
						}}).create().show();
			break;
		case R.id.title_text://完成
			finish();
			break;
		case R.id.btn_titlemenu://编辑
			WindowsUtil.getInstance().goPersonalInformationSettingActivity(this, vo);
			// The screen closes after launching the editor, so the editor's finish returns to
			// whatever was below this one.
			finish();
			break;
		default:
			break;
		}

	}
	@Override
	public void onAccessComplete(boolean flag, String result,
			VolleyError error, String method) {
		if (method.equals("unbindUsed")) {
			if (ResultUtil.getInstance().checkLoginResult(result, this)) {
				// postDataUpdate is called before finish, so the deleted object is reported while
				// this activity is still alive.
				postDataUpdate(vo);
				finish();
			}
		}
		
	}
	
}
