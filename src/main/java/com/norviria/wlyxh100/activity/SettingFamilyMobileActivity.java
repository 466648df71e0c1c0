/*
 * Loads the eight family numbers for the device chosen in Setting and shows them in eight text
 * fields. It posts them back when the title menu button is tapped. Both requests report to
 * onAccessComplete, which picks its branch by the flag string ("familyMobile" or "save"). A
 * delayed UI-thread task flagged "family" reads the stored app state on a worker thread, then on
 * the UI thread shows a three-step guide if the family-number guide has not been read yet. The
 * appstat field is shared by those two steps, so runInUi relies on runInThread having filled it
 * first.
 */
package com.norviria.wlyxh100.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.view.GuideView3;
import com.norviria.wlyxh100.vo.AppStatVO;
import com.norviria.wlyxh100.vo.FamilyMobileVO;

import java.util.HashMap;

/**
 * @ClassName: SettingFamilyMobileActivity.java
 * @Description: 设置亲情号码
 */
public class SettingFamilyMobileActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener, UiThread.UIThreadEvent{

    /**
     * Built in initData with the two-argument constructor and used for view lookup, network
     * requests and background tasks, so it must exist before initView, onClick or onResume use it.
     */
    private MQuery mq;
    /**
     * Null until the "family" background task runs; runInUi reads it and onGuideFinish updates and
     * saves it.
     */
    private AppStatVO appstat;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_family_mobile);
    }

    @Override
    public void initData() {
        mq = new MQuery(this, true);
        //加载数据
        HashMap<String, String> params = new HashMap<String,String>();
        // The device IMEI from the current choice in Setting decides whose number list the server
        // returns.
        params.put("fml_imei", Setting.getInstance(this).getUsedChooice().getImei());
        // The map returned by RequestUtil.parse replaces params, so that returned map is what gets
        // posted.
        params  = RequestUtil.parse(this, params);
        // The "familyMobile" flag sends the reply to the branch of onAccessComplete that fills in
        // the fields.
        mq.request().setFlag("familyMobile").showDialog("正在获取情亲号码...",false).setParams(params).byPost(Global.Urls.FAMILYMOBILELIST, this);
    }



    @Override
    public void initView() {
        mq.id(R.id.title_text).text(R.string.title_familymobile);
        // Tapping the title closes the screen; see the title_text case in onClick.
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.clean).clicked(this);
        mq.id(R.id.btn_titlemenu).clicked(this);
        //新手指引
        mq.uithread().setRunDelay(1000).setFlag("family").start(this);
    }

    @Override
    public void onClick(View v) {
        // Handles the save button, the clear button and the title.
        switch (v.getId()) {
            case R.id.btn_titlemenu:
                //保存号码
                HashMap<String, String> params = new HashMap<String,String>();
                params.put("fml_imei", Setting.getInstance(this).getUsedChooice().getImei());
                // Each field's current text is sent as it is, including empty text; fields 1 to 8
                // map to fml_mob1 to fml_mob8.
                params.put("fml_mob1", mq.id(R.id.family_number1).getText());
                params.put("fml_mob2", mq.id(R.id.family_number2).getText());
                params.put("fml_mob3", mq.id(R.id.family_number3).getText());
                params.put("fml_mob4", mq.id(R.id.family_number4).getText());
                params.put("fml_mob5", mq.id(R.id.family_number5).getText());
                params.put("fml_mob6", mq.id(R.id.family_number6).getText());
                params.put("fml_mob7", mq.id(R.id.family_number7).getText());
                params.put("fml_mob8", mq.id(R.id.family_number8).getText());
                params  = RequestUtil.parse(this, params);
                // The "save" reply only goes through ResultUtil's check, and the fields are left
                // as they are.
                mq.request().setFlag("save").showDialog(false).setParams(params).byPost(Global.Urls.SETFMLMOBILE, this);
                break;
            case R.id.clean:
                // Clearing only empties the fields on screen; the server keeps the old numbers
                // until save is tapped.
                mq.id(R.id.family_number1).text("");
                mq.id(R.id.family_number2).text("");
                mq.id(R.id.family_number3).text("");
                mq.id(R.id.family_number4).text("");
                mq.id(R.id.family_number5).text("");
                mq.id(R.id.family_number6).text("");
                mq.id(R.id.family_number7).text("");
                mq.id(R.id.family_number8).text("");
                break;
            case R.id.title_text:
                finish();
                break;
        }
    }

    /**
     * Returns the fixed number "13312345678" for null or empty text, otherwise the text unchanged:
     * "" gives "13312345678", while "13900000000" comes back as is.
     */
    public String isEmpty(String mobile){
        return TextUtils.isEmpty(mobile)? "13312345678":mobile;
    }

    @Override
    public void onAccessComplete(boolean success, String object,VolleyError error, String flag) {
        // A failed or refused request gets ResultUtil's message; neither flag retries.
        if (success) {
            // The body is parsed only when the flag matches and ResultUtil's three-argument check
            // passes; its "data" member is itself JSON and is parsed again into FamilyMobileVO.
            if(flag.equals("familyMobile") && ResultUtil.getInstance().checkResult(object,this,false)){
                String data = JSONObject.parseObject(object).getString("data");
                FamilyMobileVO vo = JSONObject.parseObject(data,FamilyMobileVO.class);
                // Field n gets getFamilyNumbern, in the same order as fml_mobn on save.
                mq.id(R.id.family_number1).text(vo.getFamilyNumber1());
                mq.id(R.id.family_number2).text(vo.getFamilyNumber2());
                mq.id(R.id.family_number3).text(vo.getFamilyNumber3());
                mq.id(R.id.family_number4).text(vo.getFamilyNumber4());
                mq.id(R.id.family_number5).text(vo.getFamilyNumber5());
                mq.id(R.id.family_number6).text(vo.getFamilyNumber6());
                mq.id(R.id.family_number7).text(vo.getFamilyNumber7());
                mq.id(R.id.family_number8).text(vo.getFamilyNumber8());
            }
            // The save reply only goes through ResultUtil's two-argument check; its return value
            // is not used.
            if (flag.equals("save")) {
                ResultUtil.getInstance().checkResult(object,this);
            }
        } else {
            ResultUtil.getInstance().checkResult(object,this);
        }

    }

    @Override
    public Object runInThread(String flag, Object object, UiThread.Publisher publisher) {
        // Runs off the UI thread, so only the stored state is read here; the views are touched
        // later in runInUi.
        if(flag.equals("family")){
            appstat = Setting.getInstance(this).getAppStat();
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object object, boolean isforce,float progress) {
        if(flag.equals("family")){
            // The guide appears only while the stored flag is false; onGuideFinish saves true, so
            // it is not shown again.
            if(!appstat.isHasReadFamilyNumber()){
                // ids and contents are parallel arrays: the i-th text is shown for the i-th view.
                int [] ids = {R.id.main_num,R.id.minor_num,R.id.btn_titlemenu};
                String [] contents = {"呼出的主亲情号码","可呼入的副亲情号码","设置完之后点击这里保存亲情号码"};
                GuideView3 guiview = new GuideView3(this);
                guiview.showInActivity(this, ids, contents,new GuideView3.GuideEvent() {
                    
                    @Override
                    public void onGuideFinish(View view) {
                        LogUtil.showlog("view:"+view);
                        // Hides the guide view passed back, then saves the updated state so the
                        // flag persists.
                        view.setVisibility(View.GONE);
                        appstat.setHasReadFamilyNumber(true);
                        Setting.getInstance(SettingFamilyMobileActivity.this).setAppStat(appstat);
                    }
                });
            }
            
        }
        
    }

    //---------------------------生命周期---------------------------------------------

    @Override
    protected void onResume() {
        // Reloads the numbers every time the screen resumes, using the same request as initData;
        // when the reply arrives it overwrites whatever the fields hold.
        super.onResume();
        //加载数据
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("fml_imei", Setting.getInstance(this).getUsedChooice().getImei());
        params  = RequestUtil.parse(this, params);
        mq.request().setFlag("familyMobile").showDialog("正在获取情亲号码...",false).setParams(params).byPost(Global.Urls.FAMILYMOBILELIST, this);
    }

}
