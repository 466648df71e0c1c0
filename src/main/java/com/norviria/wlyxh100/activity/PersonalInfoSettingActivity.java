/*
 * Edits a bound object's name, SIM number and head picture, then saves them to the server. The
 * head picture comes from the gallery or the camera. Either way it goes through the system crop
 * activity, which returns a 100x100 bitmap that is kept in photo and shown at once. Pressing the
 * title menu button checks that the name and SIM are not empty. It then posts a "setuUsed" request
 * only if the photo, name or SIM changed, sending the photo as a string from
 * PhotoEditor.bitmaptoString. On success the server's "topimg" value is stored in vo, vo is
 * reported through postDataUpdate, and the screen closes.
 */
package com.norviria.wlyxh100.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.util.PhotoEditor;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.ToastUtil;
import com.norviria.wlyxh100.vo.UsedVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class PersonalInfoSettingActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {
	private MQuery mq;
	private UsedVO vo;
	private AlertDialog.Builder chooiceDialog;
	/**
	 * photo stays null until a crop result arrives, and it is null when no new head image was
	 * chosen in this session.
	 */
	private Bitmap photo = null;

	public DialogInterface.OnClickListener imgListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the index into the {"相片", "拍照"} items set in initData: 0 opens the gallery
			// picker, 1 opens the camera.
			if (which == 0) {
				Intent xcIntent = new Intent(Intent.ACTION_PICK, null);
				xcIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Global.IMAGE_UNSPECIFIED);
				startActivityForResult(xcIntent, Global.PHOTOZOOM);
			} else if (which == 1) {
				Intent xjIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Because the camera writes to a fixed file, onActivityResult reads it back from
				// that path instead of from the result intent.
				xjIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Global.PICTURE + "/", "topimg.jpg")));
				startActivityForResult(xjIntent, Global.PHOTOHRAPH);
			}
		}
	};
	
	@Override
	public void createActivity(Bundle arg0) {
		setContentView(R.layout.personal_infosetting);

	}

	@Override
	public void initData() {
		mq = new MQuery(this, true);
		vo = (UsedVO) getIntent().getSerializableExtra("data");
		// The dialog is built once here and shown each time the change-head button is tapped.
		chooiceDialog = new AlertDialog.Builder(this).setTitle("请选择来源");
		chooiceDialog.setItems(new String[] { "相片", "拍照" }, imgListener).setNegativeButton("取消", null).create();

	}

	@Override
	public void initView() {
		mq.id(R.id.title_text).text(R.string.title_myinfo);
		mq.id(R.id.btn_titlemenu).text(R.string.title_ok);
		mq.id(R.id.name_edit).text(vo.getName());
		mq.id(R.id.sim_num).text(vo.getMobile());
		mq.id(R.id.imei).text(vo.getImei());
		mq.id(R.id.img_head).image(vo.getTopImg(), R.drawable.header_baby, R.drawable.header_baby);

		mq.id(R.id.btn_change_head).clicked(this);
		mq.id(R.id.btn_titlemenu).clicked(this);
		mq.id(R.id.title_text).clicked(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_text:
			finish();
			break;
		case R.id.btn_titlemenu:
			String name = mq.id(R.id.name_edit).getText();
			String sim = mq.id(R.id.sim_num).getText();
			if(TextUtils.isEmpty(name)){
				ToastUtil.showMessage(this, "姓名不能给空!");
				break;
			}
			if(TextUtils.isEmpty(sim)){
				ToastUtil.showMessage(this, "手表号码不能为空!");
				break;
			}
			// Nothing is sent when the photo is unchanged and the name and SIM equal vo's values,
			// so an unchanged form just stays open.
			if(photo != null || !vo.getName().equals(name) || !vo.getMobile().equals(sim)){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("imei", vo.getImei());
				map.put("used_name", mq.id(R.id.name_edit).getText());
				map.put("sim_number", mq.id(R.id.sim_num).getText());
				// used_topimg is always sent, as an empty string when no new picture was picked.
				if(photo == null){
					map.put("used_topimg", "");
				}else{
					map.put("used_topimg", PhotoEditor.bitmaptoString(photo));
				}
				map = RequestUtil.parse(this, map);
				// 将信息发送到 服务器
				mq.request().showDialog("正在保存...", true).setFlag("setuUsed").setParams(map).byPost(Global.Urls.SETUSED, this);
			}
			break;
		case R.id.btn_change_head:
			chooiceDialog.show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A cancel at any step (gallery, camera or crop) ends the flow and leaves photo as it was.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// 拍照
		if (requestCode == Global.PHOTOHRAPH) {
			// The camera branch comes before the null-data check because, with EXTRA_OUTPUT set,
			// the camera result may carry no intent.
			File picture = new File(Global.PICTURE + "/topimg.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		}

		// Gallery and crop results both need the intent: the gallery gives the picked URI and the
		// crop gives the bitmap.
		if (data == null)
			return;
		// 读取相册缩放图片
		if (requestCode == Global.PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == Global.PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				try {
					// The crop returns the bitmap in the "data" extra because startPhotoZoom set
					// return-data to true.
					photo = (Bitmap) extras.getParcelable("data");
					mq.id(R.id.img_head).image(photo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void startPhotoZoom(Uri uri) {

		// Both sources end up here, and the crop result comes back to onActivityResult as
		// PHOTORESOULT, which closes the chain.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, Global.IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		// With a 1:1 aspect and 100x100 output, the returned bitmap is small enough to go back
		// inside the intent.
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Global.PHOTORESOULT);
	}


	@Override
	public void onAccessComplete(boolean flag, String result,
			VolleyError error, String method) {
		if (method.equals("setuUsed")) {
			if (ResultUtil.getInstance().checkResult(result, this)) {
				try {
					// Only the new image reference is read from the reply; a missing "data" object
					// throws and is caught, so the screen stays open.
					JSONObject json = JSONObject.parseObject(result).getJSONObject("data");
					vo.setTopImg(json.getString("topimg"));
					postDataUpdate(vo);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void postDataUpdate(Object data) {
		super.postDataUpdate(data);
	}
	
	/**
	 * Writes mBitmap to imgtop.jpg under Global.PICTURE. If the stream cannot be opened it returns
	 * without writing. An error from createNewFile is ignored, because opening the stream will
	 * create the file or fail by itself.
	 */
	public void saveMyBitmap(Bitmap mBitmap) {
		
		File f = new File(Global.PICTURE + "/imgtop.jpg");
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// The data is PNG despite the .jpg name; PNG is lossless, so the quality value of 100 has
		// no effect.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// close sits in its own try, so a failed flush still lets it run.
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
