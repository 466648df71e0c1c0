/*
 * Shows and records voice messages for one contact, passed as the "data" extra. Messages are
 * stored as TalkVO rows in the local database through mq.db(), tied to the contact by uid. "init"
 * loads page 1 of 10 on a background thread and shows it. Each pull-down ("loadmore") fetches the
 * next page and puts it at the front of the list. Each finished recording is stored, appended and
 * shown, and the recorder is then pointed at a new file named by the current time.
 */
package com.norviria.wlyxh100.activity;

import android.os.Bundle;
import android.view.View;

import com.norviria.mquery.MQuery;
import com.norviria.mquery.UiThread;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.adapter.TalkAdapter;
import com.norviria.wlyxh100.impl.BaseActivity;
import com.norviria.wlyxh100.util.ToastUtil;
import com.norviria.wlyxh100.view.RecordButton;
import com.norviria.wlyxh100.view.XListView;
import com.norviria.wlyxh100.vo.TalkVO;
import com.norviria.wlyxh100.vo.UsedVO;

import java.util.List;

/**
 * @ClassName: TalkActivity.java
 * @Description: 对讲界面
 */
public class TalkActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, UiThread.UIThreadEvent{

    private MQuery mq;
    private RecordButton mRecordButton;
    private TalkAdapter adapter;
    private XListView listview;
    private List<TalkVO> list;
    /**
     * Read from the intent; if it is missing a toast is shown and the screen carries on.
     */
    private UsedVO chooicevo;
    /**
     * File path for the next recording, built as Global.AUDIORECORDER + "/" + current millis +
     * ".3gp".
     */
    private String filepath;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_talk);
    }

    @Override
    public void initData() {
        chooicevo = (UsedVO) getIntent().getSerializableExtra("data");
        if(chooicevo==null){
            ToastUtil.showMessage(this, "缺少data参数");
        }
        mq = new MQuery(this);
        mRecordButton = (RecordButton) findViewById(R.id.btn_recorder);
        //获取数据接口
        adapter = new TalkAdapter(this);
        listview = (XListView) mq.id(R.id.listview).getView();
        // Only pull-down refresh is active, and it loads further pages; loading at the bottom is
        // off.
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(this);
        listview.setAdapter(adapter);
        filepath = Global.AUDIORECORDER+"/"+System.currentTimeMillis()+".3gp";
        mRecordButton.setSavePath(filepath);
        mRecordButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            
            @Override
            public void onFinishedRecord(String audioPath) {
                TalkVO vo = new TalkVO();
                vo.setIssend(true);
                vo.setImg(chooicevo.getTopImg());
                vo.setVideoPath(audioPath);
                vo.setName(chooicevo.getName());
                vo.setUid(chooicevo.getId());
                // Stored in the database before it is shown, so the message also comes back in
                // later page loads; list must already have been set by "init".
                mq.db().insert(vo);
                list.add(vo);
                // Scrolls to the last row, where the new message was appended.
                listview.setSelection(list.size()-1);
                adapter.notifyDataSetChanged();
                //下一次录音使用新的文件
                filepath = Global.AUDIORECORDER+"/"+System.currentTimeMillis()+".3gp";
                mRecordButton.setSavePath(filepath);
                
            }
        });
    }

    @Override
    public void initView() {
        mq.id(R.id.title_text).clicked(this);
        mq.id(R.id.title_text).text(R.string.title_talk);
        // Starts the "init" background load; runInUi then binds list to the adapter.
        mq.uithread().setFlag("init").start(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_text:
                finish();
                break;

            default:
                break;
        }
        
    }

    //----------------------------XListView回调方法-----------------------------------

    @Override
    public void onRefresh() {
        // Loads the next page after a one-second delay.
        mq.uithread().setRunDelay(1000).setFlag("loadmore").start(this);
    }

    @Override
    public void onLoadMore() {
        
    }

    //----------------------------异步获取数据--------------------------------------
    private int page = 1;
    @Override
    public Object runInThread(String flag, Object object, UiThread.Publisher publisher) {
        // "init" queries the current page. Each "loadmore" increments page before its query, so
        // pages 2, 3 and so on are fetched in turn.
        if(flag.equals("init")){
            //获取数据
            list = mq.db().findAll2byWherePageDesc(TalkVO.class,"uid="+chooicevo.getId(), page, 10);
        }else if(flag.equals("loadmore")){
            // Runs on a worker thread; the page returned reaches runInUi as object.
            return mq.db().findAll2byWherePageDesc(TalkVO.class,"uid="+chooicevo.getId(), ++page, 10);
        }
        return null;
    }

    @Override
    public void runInUi(String flag, Object object, boolean isforce,float progress) {
        if(flag.equals("init")){
            adapter.setData(list);
            // Scrolls to the last loaded row.
            listview.setSelection(list.size()-1);
        }else if(flag.equals("loadmore")){
          listview.stopRefresh();
          @SuppressWarnings("unchecked")
        List<TalkVO> list = (List<TalkVO>) object;
        // An empty page turns pull-down refresh off, so no further pages are requested.
        if(list==null || list.size()==0){
            //没有数据
            listview.setPullRefreshEnable(false);
        }else{
            // The local list shadows the field, so TalkActivity.this.list names the field; the
            // fetched page goes in at index 0.
            TalkActivity.this.list.addAll(0, list);
        }
        adapter.notifyDataSetChanged();
        // The rows added at the front push the row that was first before loading down to their
        // count, so the view stays where it was.
        listview.setSelection(list == null ? 0 : list.size());
        }
        
    }
}
