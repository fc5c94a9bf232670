/*
 * Feedback screen. It adds the user's trimmed text as a reply to the FeedbackAgent's default
 * conversation, attaches the uuid from the "mypasscode" preferences as contact info, and syncs.
 * The submit button's style follows whether the text box is empty. Network info is read again
 * when the user taps submit, so the "submitted" or "please connect" toast reflects the connection
 * at that moment.
 */
package com.velratro.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈页面
 * 
 * @Description:意见反馈页面的activity
 */
public class YourAdviceActivity extends Activity {
	EditText write_;// 编辑文本
	TextView submit;//发送评论的按钮
	Toast toast;
	/**
	 * Inflated once and reused as the view of the single toast for both messages, so text and
	 * visibility changes carry over between shows.
	 */
	private View view;// 自定义的toast的样式
	private TextView tv_to;//toast的文本
	private TextView tv_to2;//toast的文本提示信息
	/**uuid保存当前这个用户的uuid*/
	private String uuid;
	private SharedPreferences sp_passcode;
	/**umeng的反馈类*/
	private FeedbackAgent agent;//声明实例agent
	private Conversation defaultConversation ;//得到一个对话的实例
	/**
	 * The only key this screen writes into the contact map; it holds the uuid.
	 */
	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";//联系方式的字段
	private NetworkInfo mobNetInfo;// 移动网络信息
	private NetworkInfo wifiNetInfo;// 无线网络信息
	View back;// 返回键
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advice_info);
		submit=(TextView) findViewById(R.id.submit);
		back=findViewById(R.id.back);
		write_=(EditText) findViewById(R.id.write_);
		sp_passcode = this.getSharedPreferences("mypasscode", MODE_PRIVATE);
		// Empty string when no uuid was ever stored; it is still sent as contact info.
		uuid=sp_passcode.getString("SS_uuid", "");
		
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mobNetInfo = connectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		view = LayoutInflater.from(this).inflate(R.layout.toastlayout, null);
		tv_to = (TextView) view.findViewById(R.id.toast_text);
		tv_to2 = (TextView) view.findViewById(R.id.toast_text2);
		toast = Toast.makeText(this, "", 1000);
		// umeng客服
		agent = new FeedbackAgent(this);
		defaultConversation = agent.getDefaultConversation();
		// 点击编辑框时清除提示文字
		write_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				write_.setHint("");
			}
		});
		// 编辑文本内容改变监听
		write_.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// An empty box restores the hint and applies the btn_fe styling; any text switches
				// to gary_time and btn_detail.
				if (arg0.length() == 0) {
					write_.setHint("亲，用的不爽？有建议？尽管来吐槽吧");
					submit.setTextColor(getResources().getColor(
							R.color.btn_fe));
					submit.setBackgroundResource(R.drawable.btn_detail_fe);
				} else {
					submit.setTextColor(getResources().getColor(
							R.color.gary_time));
					submit.setBackgroundResource(R.drawable.btn_detail);
				}

			}
		});
		// 提交数据
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Trimming means input made only of whitespace sends nothing and shows no toast.
				String content=write_.getEditableText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					//添加云端提交记录
					defaultConversation.addUserReply(content);
					// The reply is added and sync is called before any connectivity check, so the
					// text goes into the conversation even when the toast says to connect first.
					setuser();
					sync();
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(write_.getWindowToken(), 0);
					}
					mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					Log.i("info", mobNetInfo+"uuuuuuuuuuuuu"+wifiNetInfo);
					// If both network infos are null, the feedback is still added, but
					// no toast appears and the screen stays open.
					if (mobNetInfo != null || wifiNetInfo != null) {
						if ((mobNetInfo == null || !mobNetInfo.isConnected())
								&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
							tv_to2.setText("请联网后提交");
							tv_to.setPadding(0, 20, 0, 20);
							toast.setView(view);
							toast.setGravity(Gravity.CENTER, 0, 150);
							toast.show();
 						} else {
							// Hiding the second line is never undone on this view, but finish
							// follows, so that does not matter within this screen.
							tv_to2.setVisibility(View.GONE);
							tv_to.setText("提交成功");
							tv_to.setPadding(0, 20, 0, 20);
							toast.setView(view);
							toast.setGravity(Gravity.CENTER, 0, 150);
							finish();
							toast.show();
						}
					}
					
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels any visible toast so it does not stay after the screen closes.
				toast.cancel();
				finish();
			}
		});
		}
	
	/*
	 * Umeng的反馈功能，同步数据到服务器
	 */
	public void sync(){
		// Both callbacks are empty, so send results and developer replies are ignored.
		Conversation.SyncListener listener = new Conversation.SyncListener() {
	        @Override
	        public void onSendUserReply(List<Reply> replyList) { }
	        @Override
	        public void onReceiveDevReply(List<DevReply> replyList) {}
	    };
	    defaultConversation.sync(listener);
	}
	/*
	 * 设置userinfo
	 */
	public void setuser() {
		// Reuses the existing user info and contact map, so other contact entries are kept and
		// only the "plain" entry is overwritten.
		UserInfo info = agent.getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		//联系方式
		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, uuid);
		info.setContact(contact);
		agent.setUserInfo(info);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
