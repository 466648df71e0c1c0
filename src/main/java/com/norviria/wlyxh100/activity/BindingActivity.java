/*
 * Collects a device's serial number (IMEI), name and SIM number, optionally filling the serial
 * from a scanned code, then asks the server for a bind code for that serial. If the reply holds a
 * non-empty bind code, the user must type the same six-digit value into a password dialog before
 * the device is registered; an empty code skips the dialog. A non-empty "add" extra in the
 * launching intent picks the branch at each step: without it the user goes to the register screen
 * with the collected RegisterVO, with it the device is posted under the logged-in mobile and the
 * activity closes. A delayed background task loads stored app state so a one-time guide can point
 * at the scan button.
 */
package com.norviria.wlyxh100.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.util.JsonUtils;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.util.ToastUtil;
import com.norviria.wlyxh100.util.WindowsUtil;
import com.norviria.wlyxh100.view.GuideView3;
import com.norviria.wlyxh100.view.SetPwdDialog;
import com.norviria.wlyxh100.vo.AppStatVO;
import com.norviria.wlyxh100.vo.RegisterVO;
import com.norviria.wlyxh100.vo.UsedVO;
import com.zxing.android.CaptureActivity;

import java.util.HashMap;

/**
 * 绑定设备界面
 *
 */
public class BindingActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener, UiThread.UIThreadEvent {
    private MQuery mq;
    /**
     * Filled by next() and read again by connectNet() and the "valid" reply, so those steps only
     * see values from the last press of the binding button.
     */
    private String imei, name, sim;
    private AlertDialog alertDialog;
    /**
     * Built in next() and handed to the register screen in both branches that skip adding
     * directly.
     */
    private RegisterVO vo;
    boolean fromObjectList;
    /**
     * Loaded in runInThread under the "guide" flag and read in runInUi under the same flag.
     */
    private AppStatVO appstatvo;
    /**
     * Kept in a field so a dialog left over from an earlier reply can be dismissed before a new
     * one is shown, and so the confirm listener can read its input.
     */
    private SetPwdDialog pwddialog;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.binding_device);
    }

    @Override
    public void initData() {
        mq = new MQuery(this, true);
    }

    @Override
    public void initView() {
        mq.id(R.id.bindingdeviceBtn).clicked(this);
        mq.id(R.id.search_device_btn).clicked(this);
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.title_text).text(R.string.title_bingdevice);
        mq.id(R.id.device_sim).clicked(this);
        // Any non-empty "add" extra marks the adding flow; here it only relabels the button to
        // finish ("完成").
        if (!TextUtils.isEmpty(getIntent().getStringExtra("add"))) {
            mq.id(R.id.bindingdeviceBtn).text("完成");
        }
        // 延迟后检查是否需要显示引导页
        mq.uithread().setRunDelay(1000).setFlag("guide").start(BindingActivity.this);
    }

    /**
     * 下一步：校验输入并获取绑定码
     */
    private void next() {
        // All three inputs are read on every press, before validation, so the fields hold the
        // latest text even when a check fails.
        imei = mq.id(R.id.device_imei_edit).getText().toString();
        name = mq.id(R.id.device_name_edit).getText().toString();
        sim = mq.id(R.id.device_sim).getText().toString();

        // Checks run in order and only the first empty input is reported; no request is sent until
        // all three are filled.
        if (TextUtils.isEmpty(imei)) {
            ToastUtil.showMessage(this, "填上设备串号吧!");
        } else if (TextUtils.isEmpty(name)) {
            ToastUtil.showMessage(this, "给设备起个名字吧!");
        } else if (TextUtils.isEmpty(sim)) {
            ToastUtil.showMessage(this, "填上手表的sim号!");
        } else {

            vo = new RegisterVO();
            vo.setDeviceImei(imei);
            vo.setDeviceName(name);
            vo.setSim(sim);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("imei", imei);
            // The map returned by RequestUtil.parse replaces params and is the one that gets
            // posted.
            params = RequestUtil.parse(this, params);
            // The "bingcode" flag routes the reply to the bind-code branch of onAccessComplete.
            mq.request().setFlag("bingcode").showDialog(false).setParams(params).byPost(Global.Urls.GETBINDCODE, this);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // The title text acts as a back button.
            case R.id.title_text:
                finish();
                break;
            case R.id.search_device_btn:
                intent = new Intent(this, CaptureActivity.class);
                // The scan result comes back through onActivityResult under the same request code.
                startActivityForResult(intent, Global.SCANNIN_GREQUEST_CODE);
                break;
            case R.id.bindingdeviceBtn:// 准备数据，跳转到注册验证界面
                next();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Global.SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        // Any exception here, such as missing extras, is caught and printed,
                        // leaving the serial field unchanged.
                        String result = data.getExtras().getString("result");
                        // 在这里得到imei
                        if (TextUtils.isEmpty(result)) {
                            ToastUtil.showMessage(this, "无法识别内容");
                        } else {
                            // If the scanned text carries both device_version and device_imei,
                            // only device_imei goes into the field; any other non-empty text is
                            // used as the serial as it stands.
                            if (JsonUtils.checkHas("device_version", result) && JsonUtils.checkHas("device_imei", result)) {
                                mq.id(R.id.device_imei_edit).text(JsonUtils.getString("device_imei", result));
                            } else {
                                mq.id(R.id.device_imei_edit).text(result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        // "valid" is the reply to connectNet(); nothing happens unless ResultUtil accepts it.
        if (flag.equals("valid")) {
            if (ResultUtil.getInstance().checkResult(object, this)) {
                // Without "add" the user continues to the register screen with vo; with it the
                // device is recorded locally as a UsedVO and the screen closes.
                if (TextUtils.isEmpty(getIntent().getStringExtra("add"))) {
                    WindowsUtil.getInstance().goRegisterActivity(this, vo);
                } else {
                    UsedVO usedVo = new UsedVO();
                    usedVo.setImei(imei);
                    usedVo.setName(name);
                    usedVo.setMobile(sim);
                    postDataUpdate(usedVo);
                    finish();
                }
            }
        } else if (flag.equals("bingcode")) {
            // Reply to the bind-code request sent from next().
            if (ResultUtil.getInstance().checkResult(object, this)) {
                try {
                    // Reads data.bindcode from the reply; if data is absent the resulting
                    // exception is caught below and nothing else happens.
                    final String bingcode = JsonUtils.getJSONObject("data", object).getString("bindcode");
                    LogUtil.showlog("run!!!!!!!!!!!!!!!!!!!!!1");
                    if (!TextUtils.isEmpty(bingcode)) {
                        // 弹出设置密码提示窗口
                        if (pwddialog != null) {
                            pwddialog.dismiss();
                        }
                        // A fresh dialog is created for every reply so its tip uses the current
                        // device name.
                        pwddialog = new SetPwdDialog(this);
                        String tip = getString(R.string.tip_setpwd, new String[]{name});
                        pwddialog.show(tip, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String pwd = pwddialog.getPwd();
                                // Length is checked before comparing, e.g. "12345" is rejected
                                // with the six-digit message without being compared.
                                if (pwd.length() != 6) {
                                    ToastUtil.showMessage(BindingActivity.this, "请输入正确的6位数密码!");
                                } else {
                                    // The typed value must equal the server's bind code exactly;
                                    // on either failure the dialog stays open for another try, and
                                    // on success connectNet() sends the registration.
                                    if (bingcode.equals(pwd)) {
                                        connectNet();
                                    } else {
                                        ToastUtil.showMessage(BindingActivity.this, "绑定密码错误，请重新输入");
                                    }
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only closes the dialog; nothing is sent.
                                if (pwddialog != null) {
                                    pwddialog.dismiss();
                                }
                            }
                        });
                    } else {
                        // With an empty bind code no password is asked for and the flow continues
                        // as if it had been confirmed.
                        if (TextUtils.isEmpty(getIntent().getStringExtra("add"))) {
                            WindowsUtil.getInstance().goRegisterActivity(this, vo);
                        } else {
                            connectNet();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 添加设备到我的名下
    public void connectNet() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The logged-in mobile is read in both branches but sent only in the adding flow.
        String mobile = Setting.getInstance(BindingActivity.this).getUser().getMobile();
        if (TextUtils.isEmpty(getIntent().getStringExtra("add"))) {
            // Outside the adding flow reg_mobile is sent as an empty string.
            params.put("reg_mobile", "");
        } else {
            params.put("reg_mobile", mobile);
        }
        // These values come from the last call to next().
        params.put("reg_imei", imei);
        params.put("reg_name", name);
        params.put("reg_sim", sim);
        params = RequestUtil.parse(BindingActivity.this, params);
        // The reply returns to onAccessComplete under the "valid" flag.
        mq.request().setFlag("valid").showDialog(false).setParams(params).byPost(Global.Urls.VALID, this);

    }

    @Override
    public void runInUi(String flag, Object obj, boolean ispublish, float progress) {
        if (flag.equals("guide")) {
            // The guide appears only until the user has once finished it, as recorded in the
            // stored app state.
            if (!appstatvo.isHasReadBindDevice()) {
                LogUtil.showlog("显示介绍页面");
                // ids and contents are parallel arrays: each target view is paired with the text
                // at the same index.
                int[] ids = new int[]{R.id.search_device_btn};
                String[] contents = new String[]{"点击扫描盒子上的条码自动获取串号"};
                GuideView3 guiview = new GuideView3(this);
                guiview.showInActivity(this, ids, contents, new GuideView3.GuideEvent() {
                    @Override
                    public void onGuideFinish(View view) {
                        LogUtil.showlog("view:" + view);
                        // Finishing hides the guide and saves the flag, so later visits skip it.
                        view.setVisibility(View.GONE);
                        appstatvo.setHasReadBindDevice(true);
                        Setting.getInstance(BindingActivity.this).setAppStat(appstatvo);
                    }
                });
            }
        }
    }

    @Override
    public Object runInThread(String flag, Object obj, UiThread.Publisher publisher) {
        if (flag.equals("guide")) {
            // Stored app state is read on the background side; the value is kept in the field and
            // null is returned.
            appstatvo = Setting.getInstance(this).getAppStat();
        }
        return null;
    }
}
