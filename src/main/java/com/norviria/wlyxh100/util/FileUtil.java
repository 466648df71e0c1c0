/*
 * Reads and writes whole files as UTF-8 text. Both methods print IOExceptions and swallow them.
 */
package com.norviria.wlyxh100.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/** 读取整个文本文件 */
	public static String file2str(File file) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// On failure this returns "", the same result as an empty file.
			return "";
		}
	}

	/** 把内容写入 dir（以分隔符结尾）下的 fileName，目录不存在时创建 */
	public static void save2File(String content, String dir, String fileName) {
		try {
			new File(dir).mkdirs();
			// dir and fileName are joined by plain concatenation: "a/b" plus "x.txt" writes
			// "a/bx.txt".
			FileOutputStream out = new FileOutputStream(dir + fileName);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
