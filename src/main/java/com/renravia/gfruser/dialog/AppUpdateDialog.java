/*
 * Shows an app update prompt with title, version, time and release notes, plus a progress area.
 * The progress area stays hidden until download progress arrives. onCreate fills the texts and
 * registers a BroadcastReceiver on the hosting Activity for "STATUS_RUNNING" intents. These
 * intents carry a "progress" string extra, such as the ones AppUpdateUtils' download observer
 * sends. The receiver parses that value and shows it in the progress bar and as a percentage
 * label. Tapping the button only changes its label; nothing here starts a download.
 */
package com.renravia.gfruser.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renravia.gfruser.R;

public class AppUpdateDialog extends Dialog {
	public static final String TAG = "AppUpdateDialog";
	private ProgressBar mProgressBar;
	private TextView mTxt_progess;
	private RelativeLayout mRl_progress;

	/**
	 * The Activity is kept so the receiver can be registered on it in onCreate.
	 */
	public AppUpdateDialog(Activity context, String title, String versionname, String time, String content) {
		super(context, R.style.GetLocationDialog);
		mActivity = context;
		this.title = title;
		this.versionname = versionname;
		this.time = time;
		this.content = content;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_updateapp);
		TextView tv_title = findViewById(R.id.tv_title);
		TextView tv_version = findViewById(R.id.tv_version);
		TextView tv_time = findViewById(R.id.tv_time);
		TextView tv_content = findViewById(R.id.tv_content);
		TextView tv_ok = findViewById(R.id.tv_ok);
		mRl_progress = findViewById(R.id.rl_progress);
		mProgressBar = findViewById(R.id.progressBar);
		mTxt_progess = findViewById(R.id.txt_progess);

		tv_title.setText(title);
		tv_version.setText(versionname);
		tv_time.setText(time);
		tv_content.setText(content);
		tv_ok.setText("立即更新");
		initBroadcastListener();
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the label changes here, so the caller has to start the download separately.
				tv_ok.setText("正在更新，请稍等。。。");
			}
		});
	}

	private void initBroadcastListener() {
		//创建IntentFilter
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("STATUS_RUNNING");
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter admits only this action, so this check passes for every intent that
				// reaches the receiver.
				if (intent.getAction().equals("STATUS_RUNNING")){
					String  progress = intent.getStringExtra("progress");
					// parseInt throws on a null or non-numeric extra. Values of zero or below
					// leave the progress area hidden, so it appears only once a positive
					// percentage such as "25" arrives.
					if (Integer.parseInt(progress)>0){
						mRl_progress.setVisibility(View.VISIBLE);
						mProgressBar.setProgress(Integer.parseInt(progress));
						mTxt_progess.setText(progress+"%");
					}
				}
			}
		};
		// The receiver lives only in this local variable, so it cannot be unregistered from
		// outside this method.
		mActivity.registerReceiver(receiver, intentFilter);
	}


	private Activity mActivity;
	private String title, versionname, time, content;


}
