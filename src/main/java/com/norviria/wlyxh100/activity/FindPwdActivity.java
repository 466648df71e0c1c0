/*
 * Resets the account password with a code sent by text message. The phone field is prefilled from
 * the stored login account; the send button validates the number and posts it with valid_type "P",
 * and after a successful reply a receiver for incoming SMS fills the code field from the message.
 * The reset button checks the number and that both password entries are non-empty and equal, then
 * posts code and passwords; success calls WindowsUtil.destroyUser. The receiver is replaced on
 * each successful send and unregistered in onDestroy.
 */
package com.norviria.wlyxh100.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.receiver.SMSBroadcastReceiver;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.util.StringUtil;
import com.norviria.wlyxh100.util.ToastUtil;
import com.norviria.wlyxh100.util.WindowsUtil;

import java.util.HashMap;

/**
 * 找回密码
 *
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {
    private MQuery mq;

    /**
     * Exists only after a successful send; kept so it can be unregistered before replacement and
     * in onDestroy.
     */
    private SMSBroadcastReceiver mSMSBroadcastReceiver;
    private String mobile;
    /**
     * The system broadcast action for an incoming SMS, used to filter the receiver.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_findpwd);
    }

    @Override
    public void initData() {
        mq = new MQuery(this);
    }

    @Override
    public void initView() {
        // Prefilled from the stored login account; the field is read again on each button press,
        // so edits take effect.
        mobile = Setting.getInstance(this).getLogin().getAccount();
        mq.id(R.id.edt_phone).text(mobile);
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.btn_send).clicked(this);
        mq.id(R.id.btn_reset).clicked(this);

        mq.id(R.id.title_text).text(R.string.title_findpwd);
    }

    @Override
    public void onClick(View view) {
        LogUtil.showlog(view.getId() + "");
        switch (view.getId()) {
            case R.id.title_text:
                finish();
                break;
            case R.id.btn_send:
                mobile = mq.id(R.id.edt_phone).getText();
                // An empty number and an invalid one give the same message.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showMessage(this, R.string.tip_isnomobilephone);
                } else {
                    if (StringUtil.isMobileNumber(mobile)) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("reg_mobile", "" + mobile);
                        params.put("valid_type", "P");
                        params = RequestUtil.parse(FindPwdActivity.this, params);
                        mq.request().setFlag("post_valid_code").showDialog(false).setParams(params).byPost(Global.Urls.SUBMITREGMOBILE, this);
                    } else {
                        ToastUtil.showMessage(this, R.string.tip_isnomobilephone);
                    }
                }
                break;
            case R.id.btn_reset:
                mobile = mq.id(R.id.edt_phone).getText();
                // Reset checks the number itself and does not require a send first.
                if (!StringUtil.isMobileNumber(mobile)) {
                    ToastUtil.showMessage(this, R.string.tip_isnomobilephone);
                } else {
                    String pwd1 = mq.id(R.id.edt_pwd1).getText();
                    String pwd2 = mq.id(R.id.edt_pwd2).getText();
                    // Empty input is reported before a mismatch; both must be non-empty and equal.
                    if (StringUtil.isEmpty(pwd1) || StringUtil.isEmpty(pwd2)) {
                        ToastUtil.showMessage(this, R.string.tip_noinputpwd);
                    } else if (!pwd1.equals(pwd2)) {
                        ToastUtil.showMessage(this, R.string.tip_2pwdnoequ);
                    } else {
                        HashMap<String, String> resetParams = new HashMap<String, String>();
                        resetParams.put("set_valid_number", mq.id(R.id.edt_captcha).getText());
                        resetParams.put("set_pswd1", pwd1);
                        resetParams.put("set_pswd2", pwd2);
                        resetParams = RequestUtil.parse(this, resetParams);
                        // secretkey and mobile are added after RequestUtil.parse has returned, so
                        // they go into the map it returned rather than the one passed to it.
                        resetParams.put("secretkey", "null");
                        resetParams.put("mobile", mobile);
                        mq.request().setFlag("reset").showDialog(false).setParams(resetParams).byPost(Global.Urls.RESETPWD, this);
                    }
                }

                break;

            default:
                break;
        }

    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        if (flag.equals("post_valid_code")) {
            if (ResultUtil.getInstance().checkResult(object, this)) {
                setShortMessage();
            }
        } else if (flag.equals("reset")) {
            if (ResultUtil.getInstance().checkResult(object, this)) {
                // A successful reset hands off to WindowsUtil.destroyUser.
                WindowsUtil.getInstance().destroyUser(this);
            }
        }
    }

    /**
     * Registers a fresh SMS receiver whose listener copies the code from the message into the code
     * field.
     */
    public void setShortMessage() {
        // The previous receiver is unregistered first, so repeated sends leave only one
        // registered.
        if (mSMSBroadcastReceiver != null) {
            unregisterReceiver(mSMSBroadcastReceiver);
        }
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION);
        // Highest priority so this receiver is ordered first among those for the same broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSMSBroadcastReceiver, intentFilter);
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                // The code is the text between the first "为" and the first full-width "（", e.g.
                // "验证码为123456（" gives "123456"; without "为" start becomes 0, and without "（" end
                // is -1 and nothing is filled.
                int start = message.indexOf("为") + 1;
                int end = message.indexOf("（");
                // 短信格式不符时不填写验证码
                if (end >= start) {
                    mq.id(R.id.edt_captcha).text(message.substring(start, end));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if a send ever succeeded and registered a receiver.
        if (mSMSBroadcastReceiver != null) {
            unregisterReceiver(mSMSBroadcastReceiver);
        }
    }
}
