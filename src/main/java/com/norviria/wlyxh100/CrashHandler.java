/*
 * Catches uncaught exceptions for the whole process and uploads crash reports saved on earlier
 * runs. init, called with an activity, installs the handler and posts up to three saved report
 * files, flagging each request with its file's path. onAccessComplete deletes a file once its
 * upload succeeds, and uncaughtException writes new timestamped reports for the next init to pick
 * up.
 */
package com.norviria.wlyxh100;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.norviria.mquery.NetAccess;
import com.norviria.wlyxh100.util.AppUtil;
import com.norviria.wlyxh100.util.FileUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 异常处理类
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler,
		NetAccess.NetAccessListener {

	// 错误处理类唯一实例
	private static CrashHandler INSTANCE = new CrashHandler();
	// 捕获的Activity
	private static Activity mactivity;
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	/**
	 * 初始化，并上传已保存的异常记录
	 * 
	 * @param act
	 */
	public void init(Activity act) {
		// Later calls only replace the activity, so the handler is installed and old reports are
		// sent only while mactivity is still unset.
		if (null != mactivity) {
			this.mactivity = act;
		} else {
			this.mactivity = act;
			// 获取系统默认的UncaughtException处理器
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			// The previous handler is stored first, and uncaughtException uses its presence to
			// choose between killing the process and showing the exit dialog.
			Thread.setDefaultUncaughtExceptionHandler(this);
			File file = new File(Global.CRASHPATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				// Files at index three and above in listFiles order are deleted without being
				// sent. For example, five files send indexes 0 to 2 and delete 3 and 4.
				if (i >= 3) {
					files[i].delete();
				} else {
					String repost = FileUtil.file2str(files[i]);
					repost = repost.replace("\n", "</br>");
					repost = repost.replace("&", " * ");
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("appname",
							AppUtil.getPackageInfo(mactivity).packageName);
					params.put("version",
							AppUtil.getselfVersionName(mactivity));
					params.put("device", "android"
							+ Build.VERSION.RELEASE + "("
							+ Build.MODEL + ")");
					params.put("content", repost);
					NetAccess.request(mactivity)
							.setFlag(files[i].getAbsolutePath())
							.setParams(params)
							.byPost("http://crash-report.example/postapperror", this);
				}
			}
		}
	}

	/**
	 * .当UncaughtException发生时会转入该函数来处理
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		// When DEBUG is true, the exception is dropped here without any reporting.
		if (!BuildConfig.DEBUG) {
			if (mDefaultHandler == null) {
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				// 统计异常
				MobclickAgent.reportError(mactivity, ex);
				// The dialog gets its own thread and Looper because the crashing thread is
				// terminating. Looper.loop keeps that thread alive until the button calls
				// System.exit.
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								mactivity);
						dialog.setTitle("提示");
						dialog.setMessage("程序出现异常，即将退出!");
						dialog.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										System.exit(0);
									}
								});
						dialog.show();
						Looper.loop();
					}
				}.start();
				// The report is saved while the dialog is showing. The name embeds the current
				// milliseconds, for example crash-123.txt, so each crash gets its own file.
				String repost = AppUtil.getCrashReport(mactivity, ex);
				System.err.println(repost);
				String fileName = "crash-" + System.currentTimeMillis() + ".txt";
				FileUtil.save2File(
						repost,
						Global.CRASHPATH + File.separator, fileName);
			}
		}
	}

	/** 网络回调，上传成功后删除异常记录文件 */
	@Override
	public void onAccessComplete(boolean isSuccess, String response,
			VolleyError error, String flag) {
		// On failure the file is kept, so the next init retries it.
		if (isSuccess) {
			File file = new File(flag);
			file.delete();
		}
	}
}
