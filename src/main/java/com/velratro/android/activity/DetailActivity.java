/*
 * Shows a device uuid handed over in the intent's "uuid" extra, with a back view that finishes the
 * screen; MobclickAgent is told of each resume and pause.
 */
package com.velratro.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 详情页面：显示本机的uuid
 */
public class DetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first;
		// Android rejects the request once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_info);
		TextView tv_uuid = (TextView) findViewById(R.id.tv_uuid);
		tv_uuid.setText(getIntent().getStringExtra("uuid"));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
