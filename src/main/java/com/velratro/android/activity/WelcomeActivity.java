/*
 * Decides where the launch screen goes next. It compares the installed version code with the
 * server's version, then fetches the server clock and stores the server-minus-local offset, and
 * finally opens VersionActivity or IndexActivity. The connectivity receiver registered in onCreate
 * drives the flow. When a connection exists it calls getPost, and getPost chains to getTime unless
 * the server version is newer. getPost also starts a five-second fallback thread. The isBreak flag
 * is shared by the receiver, getPost, that thread and getTime: once one of them navigates to
 * IndexActivity or VersionActivity it becomes false, and the thread and getTime then skip
 * navigating.
 */
package com.velratro.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velratro.android.listener.OnHttpListener;
import com.velratro.android.utils.Http;
import com.velratro.android.utils.L;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends Activity {
	Boolean isFirst = true;// 标记是否是第一次打开应用 true为是
	Boolean isReg = false;// 标记是否提示过注册 true为是
	Boolean isvesion = false;
	View no_net;
	View neting;
	RequestQueue requestQueue;// 请求队列
	private String versionCode;
	/**
	 * Milliseconds of server time minus local time, as computed in getTime. Zero means no offset
	 * is known yet, and several paths use it to decide whether the app may leave without a
	 * network.
	 */
	private long time_differ = 0; // 存放服务器与当前本地机器时间的差值
	SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private Date now_time;// 本地当前获得时间
	private Date local_date;
	/**
	 * Set true only after getTime parses a server time. While it is still false, every getPost
	 * call starts another fallback thread.
	 */
	boolean ishave_net = false;// 判断是否全程没有网络，也就是断网情况下过5秒跳转主页
	/**
	 * Written by the receiver, getPost, the fallback thread and getTime, and read across threads, to
	 * stop a second jump and further getPost calls.
	 */
	private boolean isBreak=true;// 判断广播退出是否停止子线程

	/**
	 * Created on the main thread, so the fallback thread can change views through it. Messages 1
	 * and 2 show and hide neting; 3 and 4 show and hide no_net.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 展示联网图
				neting.setVisibility(View.VISIBLE);
				break;
			case 2://去除联网图
				neting.setVisibility(View.GONE);
				break;
			case 3:// 显示提示信息
				no_net.setVisibility(View.VISIBLE);
				break;
			case 4:
				no_net.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		MobclickAgent.updateOnlineConfig(this);
		no_net = findViewById(R.id.no_net);
		neting = findViewById(R.id.neting);
		requestQueue = Volley.newRequestQueue(this);

		sp = this.getSharedPreferences("mysp", MODE_PRIVATE);
		editor = sp.edit();

		versionCode = String.valueOf(getVersionCode(this)); // 得到当前版本号

		// Reads 0 on the first run or after the preferences were cleared, so without a network the
		// no_net hint is shown instead of leaving.
		time_differ = sp.getLong("time_differ", 0);// 得到之前的差值
		L.d(time_differ + "欢迎页得到的时间差");
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// This connectivity broadcast is sticky, so the receiver runs soon after registering, and
		// that call starts the whole flow. It is unregistered in onDestroy.
		registerReceiver(connectionReceiver, intentFilter);
	}
	
	/* 通过广播判断是否有网络，如果没有网络，直接跳转到主界面,如果有网络了，继续发送请求 */
	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent receivedIntent) {
			{
				ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Both network types are reported on a typical phone. The next branch handles a
				// device with Wi-Fi only. If Wi-Fi info is null, nothing happens.
				if (mobNetInfo != null && wifiNetInfo != null) {
					if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
						// 如果已经得到了时间差，自动跳转出主界面
						if (time_differ != 0) {
							Intent intent = new Intent(WelcomeActivity.this,
									IndexActivity.class);
							startActivity(intent);
							isBreak = false;
							finish();
						}
						// 显示请联网图
						if (time_differ == 0) {
							handler.sendEmptyMessage(3);
						}
					} else {
						// 如果有网络了，继续执行下面的请求
						if ((mobNetInfo.isConnected() || wifiNetInfo.isConnected())&&isBreak) {
							getPost();
						}
					}
				} else if (mobNetInfo == null && wifiNetInfo != null) {
					if (!wifiNetInfo.isConnected()) {
						// 如果已经得到了时间差，自动跳转出主界面
						if (time_differ != 0) {
							Intent intent = new Intent(WelcomeActivity.this,
									IndexActivity.class);
							startActivity(intent);
							isBreak = false;
							finish();
						}
						// 显示请联网图
						if (time_differ == 0) {
							handler.sendEmptyMessage(3);
						}
					} else {
						// 如果有网络了，继续执行下面的请求
						if (wifiNetInfo.isConnected() && isBreak) {
							getPost();
						}
					}
				}
			}

		}
	};

	/**
	 * 通过volley发送获取版本信息请求
	 */
	public void getPost() {
		// Both messages are queued in this order, so the no_net hint is removed before the
		// connecting view appears.
		handler.sendEmptyMessage(4);//去除联网提醒界面
		handler.sendEmptyMessage(1);// 提示联网图
		// 向服务器获取版本信息
		String version_url = "http://app.sample.example/api/getversion";
		StringRequest request_vesion = new StringRequest(version_url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// The body must be a bare integer. For example, an installed code of 3
							// against a server code of 4 opens VersionActivity, while 3 against 3
							// goes on to getTime. A non-numeric body only logs, and the fallback
							// thread then decides.
							int ser_version = Integer.parseInt(response);
							Log.i("info", Integer.parseInt(versionCode)
									+ ser_version + "0000000000");
							if (Integer.parseInt(versionCode) < ser_version) {
								// 提示更新
								Intent intent = new Intent(
										WelcomeActivity.this,
										VersionActivity.class);
								startActivity(intent);
								isBreak = false;
								finish();
							} else {
								getTime();// 发送获取时间请求
							}
						} catch (NumberFormatException e) {
							L.i("出错了");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// Request failures are ignored here; the fallback thread handles leaving the
					// screen.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		requestQueue.add(request_vesion);
		//如果5秒过后还是没有获得请求跳转主页
		if (!ishave_net) {
			new Thread() {
				public void run() {
					super.run();
					try {
						handler.sendEmptyMessage(4);//去除联网提醒界面
						handler.sendEmptyMessage(1);// 提示联网图
						// After 5000 ms with no navigation, the app leaves for IndexActivity if an
						// offset is saved. Otherwise it swaps the connecting view for the no_net
						// hint.
						sleep(5000);
						L.i("子线程取" + isBreak);
						if (isBreak) {
							// 如果已经得到了时间差，自动跳转出主界面
							if (time_differ != 0) {
								Intent intent = new Intent(
										WelcomeActivity.this,
										IndexActivity.class);
								startActivity(intent);
								isBreak = false;
								L.i("子线程存" + isBreak);
								finish();
								handler.sendEmptyMessage(2);// 去除联网提醒界面
							} else {
								handler.sendEmptyMessage(2);// 去除联网提醒界面
								handler.sendEmptyMessage(3);// 显示提示信息
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();

		}
	}

	/**
	 * 发送获取服务器当前时间请求
	 * 
	 */
	public void getTime() {
		// The response must match this pattern once its double quotes are stripped, or a
		// ParseException is printed and nothing else happens.
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		Http.get("http://app.sample.example/api/gettime",
				new OnHttpListener() {
					Date server_date; // 存入服务器当前时间

					@Override
					public void onResponse(String response) {
						String get_time = response.replaceAll("\"", "");
						Log.i("info", "服务器时间---" + response);
						now_time = new Date();
						try {
							server_date = sdf.parse(get_time);
							// For example, if the server time parses to 1,000,000 ms and the local
							// time is 999,000 ms, time_differ is 1000.
							time_differ = server_date.getTime()
									- now_time.getTime();
							Log.i("info", "服务-本地" + server_date + "----"
									+ now_time);
							// clear removes every key in "mysp", so after this commit only
							// time_differ remains in that file.
							editor.clear();
							editor.commit();
							ishave_net = true;
							editor.putLong("time_differ", time_differ);
							editor.commit();// 存入时间差

							Log.i("info", "欢迎页新生成的时间差：" + time_differ);
							// 出错标记要关,当出错后要跳转出welcom界面的时候判断标记是否为true
							L.i("线程" + isBreak);
							if (isBreak) {
								Intent intent = new Intent(
										WelcomeActivity.this, IndexActivity.class);
								startActivity(intent);
								isBreak=false;
								finish();
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(int responseCode, String error) {
						// Only logs the failure; the fallback thread started by getPost decides
						// what happens next.
						L.e("错误码:" + responseCode + "  请求失败了");
					}
				});
	}

	/**
	 * 获得版本号
	 */
	static int versionCode_get = 0;

	/**
	 * Looks up the literal package name. If it is not found, the method returns the static field's
	 * previous value, which is 0 the first time, and the version check then treats every positive
	 * server version as newer.
	 */
	private int getVersionCode(Context context) {

		try {
			versionCode_get = context.getPackageManager().getPackageInfo(
					"com.velratro.android.activity", PackageManager.GET_ACTIVITIES).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode_get;

	}

	// 友盟统计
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectionReceiver);
	}
}
