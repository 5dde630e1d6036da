package com.jaldevex.haixiadiaoyuluntan.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.haixiadiaoyuluntan.R;
import com.jaldevex.haixiadiaoyuluntan.utils.ImageLoader;
import com.jaldevex.haixiadiaoyuluntan.utils.QQWeiboUtil;

import java.io.File;

/*
 * 去腾讯微博
 */
public class QQWeiboActivity extends Activity {
	private Button mSend;
	private String shareContent;
	private EditText et_content;
	private String imgUrl = "";
	private String clientUrl;
	public static final int WEIBO_MAX_LENGTH = 140;
	private TextView mTextNum;
	private TextView tv_urldownload;
	private final int MESSAGE = 100;

	/**
	 * Receives the result posted by the background send thread, so the toast and finish() run on
	 * the thread that owns the views.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			// arg1 holds a string resource id; the activity closes after showing it if arg2 is 0.
			case MESSAGE:
				Toast.makeText(QQWeiboActivity.this, msg.arg1,
						Toast.LENGTH_LONG).show();
				if (msg.arg2 == 0)
					finish();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qq_weibo_content);
		findViews();
		initData();
		initViews();
		setViewEvent();
	}

	private void findViews() {
		mSend = (Button) findViewById(R.id.send_btn);
		et_content = (EditText) findViewById(R.id.content);
		mTextNum = (TextView) findViewById(R.id.tv_text_limit);
		tv_urldownload = (TextView) findViewById(R.id.tv_urldownload);
		ImageButton imgbtn_back = (ImageButton) findViewById(R.id.ec_back);
		imgbtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setViewEvent() {
		mSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBlog();
			}
		});

		// Keeps the counter and the send button in step with the text length, reserving room for
		// the 59-character link plus 6 more characters (65 in all).
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int len = et_content.getText().length();
				// the download link and its label are appended when sending
				if (len + "http://webapp.example/pb-admin/weixinewm.php?accountid=1640".length()
						+ 6 <= WEIBO_MAX_LENGTH) {
					// With 70 characters typed, 140 - 70 - 59 - 6 leaves 5, shown in gray, and
					// sending stays enabled.
					len = WEIBO_MAX_LENGTH - len
							- "http://webapp.example/pb-admin/weixinewm.php?accountid=1640".length()
							- 6;
					mTextNum.setTextColor(QQWeiboActivity.this.getResources()
							.getColor(R.color.text_num_gray));
					mSend.setEnabled(true);
				} else {
						// With 80 characters typed, 80 - 140 + 65 gives 5, shown in red as the
						// overflow, and sending is disabled.
						len = len - WEIBO_MAX_LENGTH
								+ "http://webapp.example/pb-admin/weixinewm.php?accountid=1640".length()
								+ 6;
					mTextNum.setTextColor(Color.RED);
					mSend.setEnabled(false);

				}
				mTextNum.setText(String.valueOf(len));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Trims the incoming text so that it plus the 65 reserved characters fits in 140: a
		// 100-character text gives subnum 25 and is cut to its first 75 characters.
		if((shareContent.length()+"http://webapp.example/pb-admin/weixinewm.php?accountid=1640".length()+6)>WEIBO_MAX_LENGTH){
			int subnum=(shareContent.length()+"http://webapp.example/pb-admin/weixinewm.php?accountid=1640".length()+6)-WEIBO_MAX_LENGTH;
			shareContent=shareContent.substring(0,shareContent.length()-subnum);
		}
		// Setting the text fires onTextChanged, so the counter and button state are correct before
		// the user types anything.
		et_content.setText(shareContent);
		// Runs after initViews, so it replaces the clientUrl text set there with the fixed link.
		tv_urldownload.setText("http://webapp.example/pb-admin/weixinewm.php?accountid=1640");
	}

	private void initViews() {
		findViewById(R.id.title_share).setVisibility(View.GONE);
		findViewById(R.id.title_comment).setVisibility(View.GONE);
		findViewById(R.id.title_share).setVisibility(View.GONE);
		findViewById(R.id.title_collect).setVisibility(View.GONE);
		TextView txv_title = (TextView) findViewById(R.id.ec_title);
		txv_title.setText("分享到腾讯微博");
		((TextView) findViewById(R.id.tv_urldownload)).setText(clientUrl);
		setImg();
	}

	private void initData() {
		Intent dataIntent = getIntent();
		imgUrl = dataIntent.getStringExtra("imgUrl");
		shareContent = dataIntent.getStringExtra("shareStr");
	}

	private void sendBlog() {
		// The send runs off the main thread and reports back only through mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				System.out.println(imgUrl);
				// The label and link are added to whatever is in the box at send time, which is
				// what the counter reserves room for.
				int state = QQWeiboUtil.sendQQWeibo(QQWeiboActivity.this,
						et_content.getText().toString()+"\n 客户端查看:"+"http://webapp.example/pb-admin/weixinewm.php?accountid=1640", imgUrl);
				// A nonzero state is a failure: its toast shows and the screen stays open.
				Message msg = Message.obtain();
				msg.what = MESSAGE;
				msg.arg1 = state == 0 ? R.string.share_success : R.string.share_failed;
				// arg2 carries the raw state, so the handler closes the screen only when it is 0.
				msg.arg2 = state;
				mHandler.sendMessage(msg);

			}
		}).start();
	}

	private void setImg() {
		// With no image URL, the image view keeps its layout default.
		if (imgUrl != null && !"".equals(imgUrl)) {
			ImageView image = (ImageView) findViewById(R.id.qq_weibo_imv);
			File file = ImageLoader.getInstance().getImgPath(imgUrl);
			// Only an image already stored in the ImageLoader's local file is shown; if that file
			// is missing, the view is hidden.
			if (file.exists()) {
				Bitmap pic = BitmapFactory.decodeFile(file.getPath());
				image.setImageBitmap(pic);
			} else {
				image.setVisibility(View.GONE);
			}
		}
	}
}
