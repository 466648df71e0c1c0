/*
 * Shows and changes the collision alarm settings of the device chosen on the home screen. On start
 * it posts that device's serial to fetch the current level (1 to 4) and on/off state, highlights
 * the matching choice image and sets the toggle. Tapping one of four images sets a level code
 * "one" to "four" and the tip text, the toggle sets a state code "kq" for on or "gb" for off, and
 * the title menu button posts both with the serial. Level and state sent are whatever the last
 * fetch or user action left in the fields.
 */
package com.norviria.wlyxh100.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.util.ToastUtil;
import com.norviria.wlyxh100.vo.UsedVO;

import java.util.HashMap;

/**
 * 碰撞告警
 *
 */
public class CollisionTestActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener, CompoundButton.OnCheckedChangeListener {
    private MQuery mq;
    /**
     * Read once in initData; later changes to the home screen choice are not picked up while this
     * screen is open.
     */
    private UsedVO chooiceVo;
    /**
     * level holds "one" to "four" and setState holds "kq" or "gb"; both stay null until the fetch
     * succeeds or the user acts.
     */
    private String level, setState;
    private boolean state;
    private ToggleButton toggleBtn;
    /**
     * chooiceImgId is the image now highlighted, so the next tap can reset it; it starts at 0.
     */
    private int getLevel, chooiceImgId;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_collision_test);
    }

    @Override
    public void initData() {
        mq = new MQuery(this, true);
        chooiceVo = Setting.getInstance(this).getUsedChooice();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("get_imei", chooiceVo.getImei());
        params = RequestUtil.parse(this, params);
        // The "getCollide" reply fills the level, tip, image and toggle in onAccessComplete.
        mq.request().showDialog(false).setFlag("getCollide").setParams(params).byPost(Global.Urls.GETCOLLIDE, this);
    }

    @Override
    public void initView() {
        toggleBtn = (ToggleButton) findViewById(R.id.mTogBtn);
        // setChecked from the fetch reply also fires this listener when the value changes, keeping
        // setState in step with the toggle.
        toggleBtn.setOnCheckedChangeListener(this);

        mq.id(R.id.title_text).text(R.string.title_collsiontest);
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.img_chooice_1).clicked(this);
        mq.id(R.id.img_chooice_2).clicked(this);
        mq.id(R.id.img_chooice_3).clicked(this);
        mq.id(R.id.img_chooice_4).clicked(this);
        mq.id(R.id.btn_titlemenu).clicked(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.img_chooice_1:
            case R.id.img_chooice_2:
            case R.id.img_chooice_3:
            case R.id.img_chooice_4:
                String tip = "";
                // 重置上一个值
                mq.id(chooiceImgId).image(R.drawable.bg_locsetting_arc);
                // 处理当前值
                mq.id(id).image(R.drawable.bg_locsetting_green);
                chooiceImgId = id;
                // Each image maps to one label and one code, e.g. tapping img_chooice_3 shows the
                // tip with "中等" and sets level to "three".
                if (id == R.id.img_chooice_1) {
                    tip = String.format(getString(R.string.collision_tv_intervalset, new String[]{"低"}));
                    level = "one";
                } else if (id == R.id.img_chooice_2) {
                    tip = String.format(getString(R.string.collision_tv_intervalset, new String[]{"一般"}));
                    level = "two";
                } else if (id == R.id.img_chooice_3) {
                    tip = String.format(getString(R.string.collision_tv_intervalset, new String[]{"中等"}));
                    level = "three";
                } else if (id == R.id.img_chooice_4) {
                    tip = String.format(getString(R.string.collision_tv_intervalset, new String[]{"高"}));
                    level = "four";
                }
                mq.id(R.id.tv_tip).text(tip);
                break;
            case R.id.title_text:
                finish();
                break;
            case R.id.btn_titlemenu:
                // An id of 0 is treated as no device chosen.
                if (chooiceVo == null || chooiceVo.getId() == 0) {
                    // 说明设备没有选择
                    ToastUtil.showMessage(this, "请先在主页选择要设置的设备！");
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("set_imei", chooiceVo.getImei());
                    // Sent as held at tap time; if neither the fetch nor the user has set a value,
                    // it is null.
                    map.put("level", level);
                    map.put("state", setState);
                    map = RequestUtil.parse(this, map);
                    // Unlike the fetch, saving shows a progress dialog.
                    mq.request().setFlag("setCollide").showDialog(true).setParams(map).byPost(Global.Urls.SETCOLLIDE, this);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, final String flag) {
        // Any parse or unboxing error is caught and printed, leaving the screen as it was.
        try {
            if (flag.equals("getCollide")) {
                if (ResultUtil.getInstance().checkResult(object, this)) {
                    JSONObject json = JSONObject.parseObject(object).getJSONObject("data");
                    // Levels 1 to 4 map to images 1 to 4, e.g. 2 highlights img_chooice_2 with
                    // "一般" and sets level "two"; any other number leaves the tip empty and nothing
                    // highlighted.
                    getLevel = json.getInteger("level");
                    String tip = "";
                    if (getLevel == 1) {
                        tip = String.format(getString(R.string.collision_tv_intervalset, new String[]{"低"}));
                        mq.id(R.id.img_chooice_1).image(R.drawable.bg_locsetting_green);
                        chooiceImgId = R.id.img_chooice_1;
                        level = "one";
                    } else if (getLevel == 2) {
                        tip = String.format(getString(R.string.collision_tv_intervalset, new String[]{"一般"}));
                        mq.id(R.id.img_chooice_2).image(R.drawable.bg_locsetting_green);
                        chooiceImgId = R.id.img_chooice_2;
                        level = "two";
                    } else if (getLevel == 3) {
                        tip = String.format(getString(R.string.collision_tv_intervalset, new String[]{"中等"}));
                        mq.id(R.id.img_chooice_3).image(R.drawable.bg_locsetting_green);
                        chooiceImgId = R.id.img_chooice_3;
                        level = "three";
                    } else if (getLevel == 4) {
                        tip = String.format(getString(R.string.collision_tv_intervalset, new String[]{"高"}));
                        mq.id(R.id.img_chooice_4).image(R.drawable.bg_locsetting_green);
                        chooiceImgId = R.id.img_chooice_4;
                        level = "four";
                    }
                    mq.id(R.id.tv_tip).text(tip);

                    // The server's on/off flag sets the toggle and the state code: true gives
                    // "kq", false gives "gb".
                    state = json.getBoolean("state");
                    toggleBtn.setChecked(state);
                    if (state == true) {
                        setState = "kq";
                    } else {
                        setState = "gb";
                    }
                }
            }
            if (flag.equals("setCollide")) {
                // The save reply is only passed to ResultUtil; no local state changes.
                ResultUtil.getInstance().checkResult(object, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Same mapping as the fetch reply, so saving sends the toggle's current position.
        if (isChecked == true) {
            setState = "kq";
        } else {
            setState = "gb";
        }
    }

}
