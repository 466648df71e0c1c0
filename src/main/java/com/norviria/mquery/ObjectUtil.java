/*
 * Turns a Serializable object into single-line Base64 text and back, so it can be kept where only
 * strings fit. Both directions report failure as null instead of throwing.
 */
package com.norviria.mquery;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象与文本互转：Java 序列化后再 Base64。
 */
public class ObjectUtil {

	/** 序列化失败时返回 null */
	public static String toString(Serializable obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			// NO_WRAP keeps the text on one line, and toObject decodes with the same flag.
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			return null;
		}
	}

	/** 空文本或无法读取时返回 null */
	public static Object toObject(String str) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
