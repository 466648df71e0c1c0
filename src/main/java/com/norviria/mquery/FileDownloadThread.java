/*
 * Downloads one URL into a file on its own thread, resuming from a byte offset when the server
 * honours a Range request. Progress and the outcome go to a Handler as messages: run does all the
 * work once, and send turns each event into a message on that Handler's looper. isFinished lets
 * another thread poll whether run has ended, whichever way it ended.
 */
package com.norviria.mquery;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 从 start 字节处续传 url 到 file。handler 收到 msg.what：0 进度(arg1 为 0..10000，即百分比*100)，
 * 1 完成，2 网络超时，3 IO 错误。
 */
public class FileDownloadThread extends Thread {
	private String url;
	private File file;
	private int start;
	private Handler handler;
	/**
	 * Volatile so that a poll from another thread sees the write made in run's finally block.
	 */
	private volatile boolean finished;

	public FileDownloadThread(String url, File file, int start, Handler handler) {
		this.url = url;
		this.file = file;
		this.start = start;
		this.handler = handler;
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// An offset of 0 sends no Range header, so the whole file is requested.
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code == 416) {// 文件已下载完整
				send(1, 10000);
				return;
			}
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			// 服务器不支持 Range(返回 200)时从头下载
			long done = code == HttpURLConnection.HTTP_PARTIAL ? start : 0;
			// The Content-Length of a 206 counts only the remaining bytes, so done is added to it:
			// start 1000 with 3000 bytes left gives total 4000. An unknown length (-1) keeps total
			// at -1, and no progress message is sent.
			long total = conn.getContentLength() < 0 ? -1 : done + conn.getContentLength();
			InputStream in = conn.getInputStream();
			// Appends only for a 206; a 200 rewrites the file from its first byte, which matches
			// done starting at 0.
			OutputStream out = new FileOutputStream(file, code == HttpURLConnection.HTTP_PARTIAL);
			try {
				byte[] buf = new byte[8192];
				int n, percent = -1;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// Example: total 4000 and done 1040 give 26%; that differs from the last
					// percent, so arg1 = 1040 * 10000 / 4000 = 2600.
					if (total > 0 && done * 100 / total != percent) {// 每变化 1% 报告一次
						percent = (int) (done * 100 / total);
						send(0, (int) (done * 10000 / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			send(1, 10000);
		} catch (SocketTimeoutException e) {
			send(2, 0);
		} catch (IOException e) {
			send(3, 0);
		} finally {
			finished = true;
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void send(int what, int arg1) {
		handler.obtainMessage(what, arg1, 0).sendToTarget();
	}
}
