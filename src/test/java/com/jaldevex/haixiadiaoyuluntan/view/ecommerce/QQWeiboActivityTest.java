/*
 * Robolectric tests for QQWeiboActivity, launched with shareStr and imgUrl extras: title bar, text
 * trimming and counter, back button, cached picture, and sending that succeeds against
 * QQWeiboServer or fails. Send tests set the qq.weibo.api property first, then idle the main
 * looper to see results.
 */
package com.jaldevex.haixiadiaoyuluntan.view.ecommerce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.haixiadiaoyuluntan.R;
import com.jaldevex.haixiadiaoyuluntan.utils.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import qqweibo.QQWeiboServer;

@RunWith(RobolectricTestRunner.class)
public class QQWeiboActivityTest {
	/**
	 * Download link the activity shows and adds to the posted text.
	 */
	private static final String LINK = "http://webapp.example/pb-admin/weixinewm.php?accountid=1640";

	private QQWeiboActivity open(String text, String imgUrl) {
		Intent intent = new Intent().putExtra("shareStr", text).putExtra("imgUrl", imgUrl);
		return Robolectric.buildActivity(QQWeiboActivity.class, intent).setup().get();
	}

	private TextView text(QQWeiboActivity a, int id) {
		return a.findViewById(id);
	}

	@Test
	public void opensWithTrimmedTextAndCounter() {
		// 100 characters go in, and the field is expected to keep only the first 75.
		QQWeiboActivity a = open("a".repeat(100), "");
		assertEquals("分享到腾讯微博", text(a, R.id.ec_title).getText().toString());
		for (int id : new int[] { R.id.title_share, R.id.title_comment, R.id.title_collect })
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		assertEquals("a".repeat(75), text(a, R.id.content).getText().toString());
		assertEquals(LINK, text(a, R.id.tv_urldownload).getText().toString());
		TextView num = text(a, R.id.tv_text_limit);
		// At exactly 75 characters the counter reads 0 in gray; one more character makes it 1,
		// turns it red and disables send.
		assertEquals("0", num.getText().toString());
		assertEquals(a.getColor(R.color.text_num_gray), num.getCurrentTextColor());
		text(a, R.id.content).setText("a".repeat(76));
		assertEquals("1", num.getText().toString());
		assertEquals(Color.RED, num.getCurrentTextColor());
		assertFalse(a.findViewById(R.id.send_btn).isEnabled());
	}

	@Test
	public void backCloses() {
		QQWeiboActivity a = open("", "");
		a.findViewById(R.id.ec_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void showsCachedPictureOnly() throws Exception {
		String url = "http://img.example/1.png";
		// Writes a PNG where the activity will look for it, since both take ImageLoader's path for
		// the same URL.
		File file = ImageLoader.getInstance().getImgPath(url);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView imv = open("", url).findViewById(R.id.qq_weibo_imv);
		assertEquals(View.VISIBLE, imv.getVisibility());
		assertNotNull(imv.getDrawable());
		// A different URL maps to another cache file, which was never written, so the picture
		// stays hidden.
		imv = open("", url + 2).findViewById(R.id.qq_weibo_imv);
		assertEquals(View.GONE, imv.getVisibility());
	}

	@Test
	public void sendPostsTypedTextAndCloses() throws Exception {
		// Port 0 lets the system pick a free port, which the next line reads back.
		QQWeiboServer stub = new QQWeiboServer(0);
		System.setProperty("qq.weibo.api", "http://127.0.0.1:" + stub.server.getAddress().getPort() + "/api/t/");
		String img = "http://img.example/3.png";
		QQWeiboActivity a = open("原文", img);
		text(a, R.id.content).setText("新的文字");
		a.findViewById(R.id.send_btn).performClick();
		// Polls up to 100 times 50 ms, about 5 s, idling the main looper so results posted to the
		// main thread are handled.
		for (int i = 0; i < 100 && !a.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Map<String, String> post = stub.posts.get(0);
		assertEquals("add_pic_url", post.get("call"));
		// The edited text is sent, not the shareStr extra, followed by a newline, the label and
		// the link.
		assertEquals("新的文字\n 客户端查看:" + LINK, post.get("content"));
		assertEquals(img, post.get("pic_url"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedSendStaysOpen() throws Exception {
		// Nothing is expected to listen on port 1, so the connection fails and the activity should
		// show a failure toast and stay open.
		System.setProperty("qq.weibo.api", "http://127.0.0.1:1/api/t/");
		QQWeiboActivity a = open("a", "");
		a.findViewById(R.id.send_btn).performClick();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
