/*
 * Maps an image URL to a cache file on external storage, named by the URL's hashCode, through one
 * eagerly created shared instance.
 */
package com.jaldevex.haixiadiaoyuluntan.utils;

import android.os.Environment;

import java.io.File;

/*
 * 图片缓存
 */
public class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	public File getImgPath(String url) {
		return new File(Environment.getExternalStorageDirectory(),
				"haixiadiaoyuluntan/cache/" + url.hashCode());
	}
}
