/*
 * Shows a six-digit code computed from a device UUID seed and the current 30-second window of the
 * clock, corrected by a stored server-minus-local time offset. init settles the UUID by comparing
 * the copy in preferences with a copy in a file on external storage, then derives the seed. A
 * Timer posts one tick per second to the handler, which counts down and builds a new code when the
 * window ends. getTime refreshes the offset from the server, and commit_info uploads device info.
 * A connectivity receiver retries both after a network comes back until each has succeeded.
 */
package com.velratro.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velratro.android.beans.MobieInfo;
import com.velratro.android.listener.OnHttpListener;
import com.velratro.android.utils.GetMobieInfo;
import com.velratro.android.utils.GetUuidOne;
import com.velratro.android.utils.Http;
import com.velratro.android.utils.JsonUtil;
import com.velratro.android.utils.L;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class IndexActivity extends Activity implements View.OnClickListener {
	private TextView tv_id, tv_time, tv_more, tv_advice;
	View no_net, neting;
	private long mExitTime;
	private Toast toast;
	/**
	 * Seconds left in the current 30-second window, shown by the countdown and decremented on each
	 * tick.
	 */
	private int s = 30;
	private Timer timer;
	private SharedPreferences sp, sp_passcode;
	private SharedPreferences.Editor editor;
	private int[] uuid_arrays;
	private Date now_time, local_date;
	RequestQueue requestQueue;
	String get_time = "";
	/**
	 * Server time minus local time in milliseconds; it is persisted under "time_differ" in "mysp",
	 * and the code and countdown math read the persisted value rather than this field.
	 */
	private long time_differ = 0;
	private String passcode = null;
	private String newpasscode = "";
	/**
	 * Becomes true only after a server time response parses; the receiver uses it to decide
	 * whether to fetch the time again and whether to show the no-network view.
	 */
	boolean ishave_net = false;
	boolean isreg = false;
	boolean isis = false;
	/**
	 * While this is 1, the receiver may show the no-network view; it is then set to 0, so the
	 * receiver shows it at most once per activity instance.
	 */
	int show_no_net = 1;
	private String uuid, sp_uuid;
	/**
	 * Set when the device-info upload succeeds, so the receiver stops retrying it.
	 */
	boolean iscommit = false;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows s as two digits, then decrements it; once it drops below zero, a new code is
			// requested and s is reset from the corrected clock, e.g. corrected second 47 gives 47
			// % 30 = 17 and s = 29 - 17 = 12.
			case 1:
				String sec = "";
				if (s < 10) {
					sec = "0" + s;
				} else {
					sec = "" + s;
				}
				tv_time.setText(sec);
				s--;
				if (s == -1) {
					// Queued rather than called directly, so the new code is built after this tick
					// has finished.
					handler.sendEmptyMessage(2);
					s = 29 - (int) ((System.currentTimeMillis() + sp.getLong("time_differ", 0)) / 1000 % 30);
				}
				break;
			case 2:
				getpasscode();
				tv_id.setText(newpasscode);
				break;
			// Message 5 shows the no-network view and message 6 hides it; background threads post
			// these because only the main thread may touch views.
			case 5:
				no_net.setVisibility(View.VISIBLE);
				break;
			case 6:
				no_net.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// init must run first, because it loads the preferences and the seed that getpasscode and
		// startTimer read; the first code uses the stored offset until getTime replaces it.
		init();
		getpasscode();
		tv_id.setText(newpasscode);
		startTimer();
		commit_info();
		getTime();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, intentFilter);
	}

	public void init() {
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_advice = (TextView) findViewById(R.id.tv_advice);
		tv_advice.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		no_net = findViewById(R.id.no_net);
		neting = findViewById(R.id.neting);
		// "mysp" holds the time offset, and "mypasscode" holds the UUID.
		sp = getSharedPreferences("mysp", MODE_PRIVATE);
		sp_passcode = getSharedPreferences("mypasscode", MODE_PRIVATE);
		SharedPreferences.Editor editor_passcode = sp_passcode.edit();
		editor = sp.edit();
		sp_uuid = sp_passcode.getString("SS_uuid", "");
		L.i("555555555555");
		requestQueue = Volley.newRequestQueue(this);
		try {
			// 取的UUID
			if (sp_uuid.equals("")) {
				L.i("没进？？？");
				sp_uuid = GetUuidOne.GetUuid(this);
				editor_passcode.putString("SS_uuid", sp_uuid);
				editor_passcode.commit();
				L.i("shapre！！！！！！！");
			}
			// A backup copy of the UUID lives in a file on external storage; a null result leads
			// to generating a value and writing it there.
			String B_uuid = GetUuidOne.readFile(Environment
					.getExternalStorageDirectory().getPath()
					+ "/demopasscode/uuid.txt");
			L.i("本地");
			if (B_uuid == null) {
				B_uuid = GetUuidOne.GetUuid(this);
				// 存本地
				GetUuidOne.saveFile(B_uuid,
						Environment.getExternalStorageDirectory().getPath()
								+ "/demopasscode/uuid.txt");
				L.i("手机读取");
			}

			// If the two copies match, the preferences value is used; otherwise the preferences
			// value wins and the file is deleted and rewritten with it, which also replaces a
			// just-generated file value that differs.
			if (sp_uuid.equals(B_uuid)) {
				if (sp_uuid != null) {
					uuid = sp_uuid;
					L.i("用S");
				} else {
					uuid = B_uuid;
					L.i("用B");
				}
			} else {
				uuid = sp_uuid;
				File file = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/demopasscode/uuid.txt");
				GetUuidOne.deleteFile(file);
				GetUuidOne
						.saveFile(uuid, Environment
								.getExternalStorageDirectory().getPath()
								+ "/demopasscode/uuid.txt");

				L.i("覆盖");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The seed depends only on uuid, so the same UUID always gives the same code sequence for
		// the same time windows.
		uuid_arrays = GetUuidOne.GetSeed(uuid);

		time_differ = sp.getLong("time_differ", 0);
		L.i(time_differ + "口令拿到的时间差");
	}

	public void getTime() {
		// Hides the no-network view before the request, so a view left over from an earlier
		// failure is cleared.
		handler.sendEmptyMessage(6);
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Http.get("http://passcode.demo.example/api/gettime", new OnHttpListener() {
			Date server_date;

			@Override
			public void onResponse(String response) {
				String get_time = response.replaceAll("\"", "");
				Log.i("info", "服务器时间---" + response);
				now_time = new Date();
				try {
					server_date = sdf.parse(get_time);
					// Example: a server time of 12:00:05 and a local time of 12:00:00 give an
					// offset of 5000 ms; the countdown uses it from its next window reset.
					time_differ = server_date.getTime() - now_time.getTime();
					Log.i("info", "服务-本地" + server_date + "----"
							+ now_time);
					ishave_net = true;
					editor.putLong("time_differ", time_differ);
					editor.commit();
					Log.i("info", "首页新生成的时间差：" + time_differ);
				} catch (ParseException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5);
					new Thread() {
						@Override
						public void run() {
							try {
								sleep(5 * 1000);
								handler.sendEmptyMessage(6);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}

			@Override
			public void onError(int responseCode, String error) {
				L.e("错误码:" + responseCode + "  请求失败了");
				handler.sendEmptyMessage(5);
				new Thread() {
					@Override
					public void run() {
						try {
							sleep(5 * 1000);
							handler.sendEmptyMessage(6);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
	}

	public void startTimer() {
		// Example: corrected second 47 gives 47 % 30 = 17, so s = 13; the first tick fires at once
		// and shows 13.
		s = 30 - (int) ((System.currentTimeMillis() + sp.getLong("time_differ", 0)) / 1000 % 30);
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer thread only posts message 1, so all view updates happen in the handler
				// on the main thread.
				handler.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	public void stopTimer() {
		timer.cancel();
	}

	public String getRealPasscode() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long longTime = System.currentTimeMillis()
				+ sp.getLong("time_differ", 0);
		L.i(sp.getLong("time_differ", 0) + "");
		L.i("" + System.currentTimeMillis() + sp.getLong("time_differ", 0));
		L.i(longTime + "");
		Date time = new Date(longTime);
		L.i(time + " 算出来的时间");
		// The seconds field is snapped down to 0 or 30, e.g. 10:15:44 becomes 10:15:30, so every
		// call within a half-minute passes the same minute and second to GetDateWith.
		if (time.getSeconds() < 30) {
			time.setSeconds(0);
		} else {
			time.setSeconds(30);
		}
		return GetUuidOne.GetDateWith(uuid_arrays, time);
	}

	public void getpasscode() {
		passcode = getRealPasscode();
		// Keeps the last six characters, so the generated string must be at least six long or
		// substring throws.
		passcode = passcode.substring(passcode.length() - 6, passcode.length());
		newpasscode = "";
		for (int i = 0; i < 6; i++) {
			String p = passcode.substring(i, i + 1);
			newpasscode = newpasscode + p + " ";
		}
		// Example: "123456" becomes "1 2 3 4 5 6 " in the loop, and cutting at the last space
		// removes the trailing space.
		newpasscode = newpasscode.substring(0, newpasscode.lastIndexOf(" "));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_more:
			Intent intent = new Intent(IndexActivity.this, DetailActivity.class);
			intent.putExtra("uuid", uuid);
			// The detail screen receives the same uuid that drives the code here.
			startActivityForResult(intent, 100);
			break;

		case R.id.tv_advice:
			Intent intent_advice = new Intent(IndexActivity.this,
					YourAdviceActivity.class);
			startActivity(intent_advice);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first Back press shows a custom toast and records the time; a second press
			// within 2000 ms finishes the activity.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				toast = Toast.makeText(this, "", 1000);
				View toastRoot = LayoutInflater.from(this).inflate(
						R.layout.toastlayout, null);
				TextView tv_to = (TextView) toastRoot
						.findViewById(R.id.toast_text);
				TextView tv_to2 = (TextView) toastRoot
						.findViewById(R.id.toast_text2);
				tv_to2.setVisibility(View.GONE);
				tv_to.setText("再按一次退出demo手机密保");
				tv_to.setPadding(0, 20, 0, 20);
				toast.setView(toastRoot);
				toast.setGravity(Gravity.CENTER, 0, 150);
				toast.show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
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

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; cancelling the timer stops ticks from being
		// posted to the handler after the activity is destroyed.
		unregisterReceiver(connectionReceiver);
		if (toast != null)
			toast.cancel();
		if (timer != null) {
			stopTimer();
		}
	}

	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@SuppressWarnings("static-access")
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) IndexActivity.this
					.getSystemService(IndexActivity.this.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// If the mobile entry is null and the wifi entry is not, wifi alone decides; if both
			// are present, either one connected counts as online; if the wifi entry is null,
			// nothing is done.
			if (mobNetInfo == null || wifiNetInfo == null) {
				if (mobNetInfo == null && wifiNetInfo != null) {
					if (!wifiNetInfo.isConnected()) {
						// The view is shown only when no server time has been obtained yet and the
						// receiver has not shown it before; in both cases it is hidden again after
						// five seconds.
						if (!ishave_net && show_no_net == 1) {
							handler.sendEmptyMessage(5);
							show_no_net = 0;
						}
						new Thread() {
							@Override
							public void run() {
								try {
									sleep(5 * 1000);
									handler.sendEmptyMessage(6);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();

					} else if (wifiNetInfo.isConnected()) {
						// Waits five seconds on a background thread before retrying whichever of
						// the upload and the time fetch has not succeeded yet.
						new Thread() {
							@Override
							public void run() {
								try {
									sleep(5 * 1000);
									L.i("广播中的操作！！！" + iscommit + ishave_net);
									if (!iscommit) {
										commit_info();
									}
									if (!ishave_net) {
										getTime();
									}

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}
			} else {
				if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
					if (!ishave_net && show_no_net == 1) {
						handler.sendEmptyMessage(5);
						show_no_net = 0;
					}
					new Thread() {
						@Override
						public void run() {
							try {
								sleep(5 * 1000);
								handler.sendEmptyMessage(6);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();

				} else if (mobNetInfo.isConnected() || wifiNetInfo.isConnected()) {
					new Thread() {
						@Override
						public void run() {
							try {
								sleep(5 * 1000);
								L.i("广播中的操作！！！" + iscommit + ishave_net);
								if (!iscommit) {
									commit_info();
								}
								if (!ishave_net) {
									getTime();
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		}
	};

	public void commit_info() {
		MobieInfo mobieinfo = GetMobieInfo.GetMobieInfo(
				IndexActivity.this, IndexActivity.this,
				uuid);
		// The device info is sent as URL-encoded JSON in the "info" query parameter; if encoding
		// throws, the raw JSON is used.
		String msg = JsonUtil.objectToString(mobieinfo, MobieInfo.class);
		try {
			msg = URLEncoder.encode(msg, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://passcode.demo.example/api/gettime?info=" + msg;
		// Logs the URL only up to the query string.
		Log.d("zzzz", url.substring(0, url.indexOf("?")));
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						L.i("android0发布成功" + response);
						iscommit = true;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed upload is only logged; iscommit stays false, so the next
						// connectivity change tries again.
						Log.d("android0发布失败", error.toString());
					}
				});
		requestQueue.add(request);
	}
}
