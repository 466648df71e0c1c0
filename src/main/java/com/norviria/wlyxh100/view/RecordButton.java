/*
 * Records from the microphone while the button is held: a press opens the target file and starts
 * the recorder, and a release or cancel stops it and then either reports the path or deletes the
 * file. The recorder and output stream live in fields between the two touches, and release clears
 * both so the next press starts fresh.
 */
package com.norviria.wlyxh100.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.norviria.wlyxh100.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按住说话：按下开始录音（3gp/AMR）到 setSavePath 给的文件，松开结束并回调 onFinishedRecord(路径)。
 * 录音文件由这里创建（连同上级目录），录音器写入它的文件描述符。
 */
public class RecordButton extends Button {

	private String mFile;
	private OnFinishedRecordListener finishedListener;
	private MediaRecorder recorder;
	private FileOutputStream out;

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath);
	}

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSavePath(String path) {
		mFile = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			finishRecord();
			break;
		}
		super.onTouchEvent(event);
		// Always consuming the event keeps the later up or cancel coming to this view, and that
		// event is what ends the recording.
		return true;
	}

	private void startRecording() {
		try {
			File file = new File(mFile);
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(out.getFD());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// Any setup failure, such as a missing save path or a busy microphone, frees whatever
			// was opened so far and leaves recorder null, so the following release does nothing.
			e.printStackTrace();
			release();
			ToastUtil.showMessage(getContext(), "无法录音");
		}
	}

	private void finishRecord() {
		// No recorder means the press never started one, so the release has nothing to finish.
		if (recorder == null)
			return;
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {// 按下即松开时录音器还没有数据
			ok = false;
		}
		release();
		if (!ok) {
			new File(mFile).delete();
			ToastUtil.showMessage(getContext(), "录音时间太短");
		} else if (finishedListener != null) {
			finishedListener.onFinishedRecord(mFile);
		}
	}

	private void release() {
		if (recorder != null)
			recorder.release();
		recorder = null;
		try {
			if (out != null)
				out.close();
		} catch (IOException e) {
		}
		out = null;
	}
}
