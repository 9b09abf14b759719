/*
 * Loads bundled images through the class loader, using names resolved relative to ResUtil's
 * package.
 */
package com.calvivio.shuowan.sdk.res;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 按文件名加载SDK内置图片（与本类同目录的资源文件）
 */
public final class ResUtil {

	private static ResUtil instance;

	public static ResUtil getInstance() {
		if (instance == null) {
			instance = new ResUtil();
		}
		return instance;
	}

	public static Bitmap getBitmap(String fileName) {
		return getInstance().decodeBitmap(fileName);
	}

	public Bitmap decodeBitmap(String fileName) {
		// Returns null when no resource has that name. BitmapFactory.decodeStream also returns
		// null when the bytes are not an image.
		InputStream in = ResUtil.class.getResourceAsStream(fileName);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			// The stream is closed on every path, and a failure while closing is ignored so that
			// the decoded bitmap is still returned.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
