/*
 * Edits up to four mute periods for the device chosen in Setting. A "getmute" post returns a
 * MuteVO whose interval strings of eight digits are turned into rows holding "HH:mm" start and end
 * times. Those rows are collected in list and shown through SilenceTimeAdapter. The add button
 * appends enabled rows up to four, and the clean button empties the list. Save packs each row back
 * into a new MuteVO by its position and posts it with the flag "setmute". The adapter is created
 * only when the "getmute" reply arrives, whatever its outcome, and add checks for that.
 */
package com.norviria.wlyxh100.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.norviria.mquery.MQuery;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.adapter.SilenceTimeAdapter;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.RequestUtil;
import com.norviria.wlyxh100.util.ResultUtil;
import com.norviria.wlyxh100.util.Setting;
import com.norviria.wlyxh100.util.ToastUtil;
import com.norviria.wlyxh100.vo.MuteVO;
import com.norviria.wlyxh100.vo.SilenceTimeVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: SilenceTimeActivity.java
 * @Description: 设置禁音显示时间
 */
public class SilenceTimeActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener{

    private MQuery mq;
    /**
     * Rows in display order; a row's position decides which of the four intervals it fills on
     * save.
     */
    private List<SilenceTimeVO> list;
    /**
     * Null until the "getmute" reply arrives; add shows a toast while it is null.
     */
    private SilenceTimeAdapter adapter;
    int index;
    private boolean periodIsvalid = false;
    /**
     * Holds the loaded values after "getmute" and is replaced by a new MuteVO at each save.
     * Intervals with no matching row keep whatever a fresh MuteVO starts with.
     */
    private MuteVO vo;//存储 到网络

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_silence_time);
    }

    @Override
    public void initData() {
        mq = new MQuery(this);
        list = new ArrayList<SilenceTimeVO>();
        //发送请求 获取 数据
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("get_imei", Setting.getInstance(this).getUsedChooice().getImei());
        params  = RequestUtil.parse(this, params);
        // The "getmute" flag sends the reply to the branch of onAccessComplete that builds list
        // and the adapter.
        mq.request().setFlag("getmute").showDialog(false).setParams(params).byPost(Global.Urls.GETMUTE, this);
    }

    @Override
    public void initView() {
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.add).clicked(this);
        mq.id(R.id.clean).clicked(this);
        mq.id(R.id.btn_titlemenu).clicked(this);
        mq.id(R.id.title_text).text(R.string.title_setting_period);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_text:
                finish();
                break;
            case R.id.btn_titlemenu:
                // A new MuteVO at each save keeps loaded or earlier values from carrying over into
                // this request.
                vo = new MuteVO();//重置对象
                // Row i writes interval i+1 through isValid; rows past index 3 set nothing.
                for (int i = 0; i < list.size(); i++) {
                    LogUtil.showlog("list size for:"+i);
                    SilenceTimeVO stvo = list.get(i);
                    periodIsvalid = isValid(stvo,i);
                }
                //发送信息到服务器 保存时间段
                HashMap<String, String> params = new HashMap<String,String>();
                params.put("set_imei", Setting.getInstance(this).getUsedChooice().getImei());
                params.put("interval1", vo.getInterval1());
                params.put("interval2", vo.getInterval2());
                params.put("interval3", vo.getInterval3());
                params.put("interval4", vo.getInterval4());
                // Open states are sent as the strings "true" or "false" through getIsOpen.
                params.put("open1", getIsOpen(vo.isOpenInterval1()));
                params.put("open2", getIsOpen(vo.isOpenInterval2()));
                params.put("open3", getIsOpen(vo.isOpenInterval3()));
                params.put("open4", getIsOpen(vo.isOpenInterval4()));
                params  = RequestUtil.parse(this, params);
                mq.request().setFlag("setmute").showDialog(false).setParams(params).byPost(Global.Urls.SETMUTE, this);
                
                break;
            case R.id.add:
                if(list == null || adapter == null){
                    ToastUtil.showMessage(this, "没有数据");
                }else{
                    // With four rows the tap does nothing, matching the four intervals that MuteVO
                    // holds.
                    if(list.size()==4){
                    }else{
                        // New rows start switched on.
                        SilenceTimeVO v = new SilenceTimeVO();
                        v.setOn(true);
                        list.add(v);
                        adapter.notifyDataSetChanged();
                    }
                }
                
                break;
            case R.id.clean:
                // Only the local list and vo are reset; the server keeps its periods until save is
                // tapped.
                list.clear();
                vo = new MuteVO();
                list.clear();
                periodIsvalid = true;
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                break;
        }
        
    }

    /**
     * Parses "HH:mm" with the default locale; text that does not match is logged and null is
     * returned.
     */
    private Date StrToDate(String str) {  
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");  
        Date date = null;  
        try {  
            date = format.parse(str);  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        return date;  
    }

    /**
     * @Title: isValid
     * @Description: 将禁音时间段加载到vo中
     * @return boolean
     */
    private boolean isValid(SilenceTimeVO stvo,int i) {
        try {
            // Each colon-separated part is zero-padded to two digits and joined, so start "9:5"
            // and end "21:30" give "0905" + "2130" = "09052130".
            String s[] = stvo.getStime().split(":");
            String stime = "";
            String etime = "";
            for (String time : s) {
                if(time.length()==1){
                    time="0"+time;
                }
                stime+=time;
            }
            s = stvo.getEtime().split(":");
            for (String time : s) {
                if(time.length()==1){
                    time="0"+time;
                }
                etime+=time;
            }
            // The row index picks the interval: 0 to 3 map to interval 1 to 4 and to their open
            // flags.
            if(i==0){
                vo.setInterval1(stime+etime);
                vo.setOpenInterval1(stvo.isOn());
                LogUtil.showlog("isValid"+i);
                return true;
            }else if (i==1) {
                vo.setInterval2(stime+etime);
                vo.setOpenInterval2(stvo.isOn());
                LogUtil.showlog("isValid"+i);
                return true;
            }else if(i==2){
                vo.setInterval3(stime+etime);
                vo.setOpenInterval3(stvo.isOn());
                LogUtil.showlog("isValid"+i);
                return true;
            }else if (i==3) {
                vo.setInterval4(stime+etime);
                vo.setOpenInterval4(stvo.isOn());
                LogUtil.showlog("isValid"+i);
                return true;
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * @Title: MuteVo2SilenceTimeVO
     * @Description: 将mute中的时间段字符串转换为时间形式
     * 转换的方法是：取前四个为一次时间，后4个为一次时间
     * 例如  12002130   可以翻译为12:00~21:30
     * @param interval 时间段字符串
     * @param open 是否开启
     * @return void
     */
    private void MuteVo2SilenceTimeVO(String interval,boolean open) {
        // An interval shorter than eight characters makes substring throw; the exception is
        // printed and no row is added for it.
        try {
            SilenceTimeVO v = new SilenceTimeVO();
            String shour = interval.substring(0,2);
            String sminuter = interval.substring(2, 4);
            v.setStime(shour+":"+sminuter);//start time
            String ehour = interval.substring(4,6);
            String eminuter = interval.substring(6, 8);
            v.setEtime(ehour+":"+eminuter);//end time
            v.setOn(open);
            list.add(v);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Title: getIsOpen
     * @Description: 将boolean转为网络请求所需的字符串
     */
    private String getIsOpen(boolean b){
       return b?"true":"false";
        
    }

    @Override
    public void onAccessComplete(boolean success, String object,VolleyError error, String flag) {
        //获取数据后更新adapter
        if (flag.equals("getmute")) {
            if (ResultUtil.getInstance().checkResult(object,this)) {
                String data = JSONObject.parseObject(object).getString("data");
                // The "data" member is itself a JSON string and is parsed a second time into
                // MuteVO.
                vo = JSONObject.parseObject(data,MuteVO.class);
                // Empty intervals are skipped, so rows keep interval order without gaps. For
                // example, if interval2 is empty and interval3 is set, interval3 becomes row 1,
                // and a later save sends it as interval2.
                if(!TextUtils.isEmpty(vo.getInterval1())){
                    MuteVo2SilenceTimeVO(vo.getInterval1(),vo.isOpenInterval1());
                }
                if(!TextUtils.isEmpty(vo.getInterval2())){
                    MuteVo2SilenceTimeVO(vo.getInterval2(),vo.isOpenInterval2());
                }
                if(!TextUtils.isEmpty(vo.getInterval3())){
                    MuteVo2SilenceTimeVO(vo.getInterval3(),vo.isOpenInterval3());
                }
                if(!TextUtils.isEmpty(vo.getInterval4())){
                    MuteVo2SilenceTimeVO(vo.getInterval4(),vo.isOpenInterval4());
                }
                LogUtil.showlog("getmuteis true");
            }else{
                // After a failed check vo starts empty and list keeps whatever it already held.
                vo = new MuteVO();
                //vo 重置下
                LogUtil.showlog("getmuteis false");
            }
            //初始化 adapter数据
            adapter = new SilenceTimeAdapter(this);
            // The adapter is bound whether or not the load succeeded, so add and clean work after
            // a failed load too.
            mq.id(R.id.listview).adapter(adapter);
            
            adapter.setData(list);
        }else if(flag.equals("setmute")){
            // The save reply only goes through ResultUtil's check.
            ResultUtil.getInstance().checkResult(object,this);
        }
    }
}
