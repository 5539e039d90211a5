package com.zendetro.mobile.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Image helpers of the share plugins.
 */
public class ImgUtil {

	/** The bitmap as PNG bytes, e.g. a share thumbnail. */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
