/*
 * A PhotoView that shows an image from a URL. It downloads the image to a cache file on a
 * FileDownloadThread and displays it when the thread reports back through the handler.
 */
package com.norviria.wlyxh100.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.norviria.mquery.FileDownloadThread;
import com.norviria.wlyxh100.Global;
import com.norviria.wlyxh100.R;
import com.norviria.wlyxh100.util.LogUtil;
import com.norviria.wlyxh100.util.Md5;
import com.norviria.wlyxh100.util.ToastUtil;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class MyPhotoView extends PhotoView {

	private File file;
	private Context mContext;

	public MyPhotoView(Context context)
	{
		super(context, null);
	}

	public MyPhotoView(Context context, AttributeSet attr)
	{
		super(context, attr, 0);
	}

	public MyPhotoView(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
	}

	/**
	 * Message 1 decodes the finished cache file and shows it; messages 2 and 3 show a failure
	 * toast and fall back to the icon.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {

				case 1:// handler,向ui线程发送的消息

					Bitmap bm = BitmapFactory.decodeFile(file
							.getAbsolutePath());
					LogUtil.showlog("bm:" + bm);
					try {
						setImageBitmap(bm);// 设置图片显示
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;

				case 2:
					ToastUtil.showMessage(getContext(), "网络超时，下载失败!");
					setImageResource(R.drawable.icon);
					break;

				case 3:

					ToastUtil.showMessage(getContext(), "io异常，下载失败!");
					setImageResource(R.drawable.icon);
					break;

				default:
					break;
				}
			}

		};
	};

	public void setImageUrl(String url)
	{
		LogUtil.showlog("setImageUrl:" + url);
		// The name comes from the MD5 of the URL, so the same URL always maps to the same cache
		// file.
		file = new File(Global.CACHEPATH, Md5.MD5(url) + ".img");
		LogUtil.showlog(file.getAbsolutePath());
		int startPosition = 0;// 开始位置
		// 如果文件已经存在的话
		if (file.exists()) {
			// The existing file length is the start offset passed to the download, so a partial
			// file can be continued.
			startPosition = (int) file.length();// 读取这个
		}

		FileDownloadThread download = new FileDownloadThread(url, file,
				startPosition, handler);
		download.start();
	}

}
