/*
 * Posts text, and a picture URL when one is given, to the Tencent Weibo open API as a form-encoded
 * body, then returns the ret code from the JSON reply.
 */
package com.jaldevex.haixiadiaoyuluntan.utils;

import android.content.Context;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;

/*
 * 发送腾讯微博
 */
public class QQWeiboUtil {
	// Returns the answer's ret, 0 meaning success, or -1 when the request fails.
	public static int sendQQWeibo(Context context, String content, String imgUrl) {
		try {
			// A null or empty imgUrl selects the text-only add call instead of add_pic_url.
			boolean pic = imgUrl != null && !"".equals(imgUrl);
			String body = "format=json&content=" + URLEncoder.encode(content, "UTF-8");
			if (pic)
				body += "&pic_url=" + URLEncoder.encode(imgUrl, "UTF-8");
			// The qq.weibo.api system property overrides the base URL, and the tests point it at a
			// local server.
			String api = System.getProperty("qq.weibo.api", "https://open.t.qq.com/api/t/");
			URLConnection conn = new URL(api + (pic ? "add_pic_url" : "add")).openConnection();
			conn.setDoOutput(true);
			conn.getOutputStream().write(body.getBytes("UTF-8"));
			// The \A delimiter makes next() read the whole reply as one token.
			String answer = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			return new JSONObject(answer).getInt("ret");
		} catch (Exception e) {
			return -1;
		}
	}
}
