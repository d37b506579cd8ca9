/*
 * Shows the terms and privacy texts as two tabs. Two daemon threads each download one text file
 * over HTTP; the host depends on the build mode, and the file on the locale and the app code. Each
 * thread stores its text in a field, then messages its own Handler, which puts the text into the
 * view on the thread that created the activity. A single progress bar is shared by both tabs. Each
 * tab click shows the bar only while that tab's text is still missing, and a handler hides it only
 * if its own tab is the one visible. The "policy" extra opens on the privacy tab.
 */
package com.mobile.chatting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tordalix.app.libs.HandaApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class SettingTermsActivity extends BaseActivity {

	String terms;
	String policy;
	
	ImageView ivTabLine01;
	ImageView ivTabLine02;
	TextView tvTitlePolicy;
	TextView tvTitleArgument;
	private RelativeLayout btnPolicy, btnArgument;
	TextView tvpolicy; // 정책
	TextView tvterms; // 약관
	ProgressBar progress;
	/**
	 * A Handler built with no Looper argument binds to the creating thread, here the UI thread, so
	 * the worker threads post to it instead of touching views.
	 */
	Handler handlerArgument = new Handler() {
		public void handleMessage(Message msg) {
			// The bar is shared, so it is hidden only when the terms view is showing; otherwise
			// the privacy tab's loading indicator would vanish.
			if(tvterms.getVisibility() == View.VISIBLE){
				progress.setVisibility(View.GONE);
			}
			
			tvterms.setText(terms);
		}
	};
	
	Handler handlerPolicy = new Handler() {
		public void handleMessage(Message msg) {
			if(tvpolicy.getVisibility() == View.VISIBLE){
				progress.setVisibility(View.GONE);
			}
			
			tvpolicy.setText(policy);
		}
	};

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.activity_setting_terms);
		
		tvTitlePolicy 	= findViewById(R.id.tvTitlePolicy);
		tvTitleArgument 	= findViewById(R.id.tvTitleArgument);
		
		tvpolicy = findViewById(R.id.tv_policy);
		tvterms = findViewById(R.id.tv_terms);
		
		btnPolicy 		= findViewById(R.id.btnPolicy);
		ivTabLine02	= findViewById(R.id.ivTabLine02);
		
		btnArgument	= findViewById(R.id.btnArgument);
		ivTabLine01	= findViewById(R.id.ivTabLine01);
		progress = findViewById(R.id.progress);
		
		Intent intent = getIntent();
		boolean bPolicy = false;
		if (intent.hasExtra("policy"))
		{
			bPolicy = intent.getBooleanExtra("policy", false);	
		}

		btnArgument.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvTitleArgument.setTextColor(getResources().getColor(R.color.color_546de0));
				tvTitlePolicy.setTextColor(getResources().getColor(R.color.color_c3c9f2));
				ivTabLine01.setVisibility(View.VISIBLE);
				ivTabLine02.setVisibility(View.INVISIBLE);
				
				
				// A null or empty text means the download has not delivered anything yet, so the
				// bar is shown until the handler runs.
				if(terms != null && terms.length() > 0){
					progress.setVisibility(View.GONE);
				}else{
					progress.setVisibility(View.VISIBLE);
				}
				tvterms.setVisibility(View.VISIBLE);
				tvpolicy.setVisibility(View.GONE);
				
				
			}
		});

		btnPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvTitleArgument.setTextColor(getResources().getColor(R.color.color_c3c9f2));
				tvTitlePolicy.setTextColor(getResources().getColor(R.color.color_546de0));
				ivTabLine01.setVisibility(View.INVISIBLE);
				ivTabLine02.setVisibility(View.VISIBLE);
				if(policy != null && policy.length() > 0){
					progress.setVisibility(View.GONE);
				}else{
					progress.setVisibility(View.VISIBLE);
				}
				
				tvterms.setVisibility(View.GONE);
				tvpolicy.setVisibility(View.VISIBLE);
			}
		});
		
		if (bPolicy)
		{
			// callOnClick runs the privacy listener before the downloads start, so that tab is
			// visible with the bar shown, since policy is still null.
			btnPolicy.callOnClick();
		}
		
		Thread termsThread = new Thread(new Runnable() {
			public void run() {

				// If any step throws, the exception is swallowed and str keeps whatever was read,
				// possibly "". The field is still set and the handler still runs.
				String str = "";
				try {
					String domain = "";
					// The server host is chosen by whether the build mode contains "debug".
					if (((HandaApplication)getApplicationContext()).getSettings().getBuildMode().contains("debug"))
					{
						domain = ((HandaApplication)getApplicationContext()).getSettings().getDebugServerHost();
					}
					else
					{
						domain = ((HandaApplication)getApplicationContext()).getSettings().getServerHost();
					}
					
					String path = "";
					// The file is chosen by locale and app code. For example, a "ko" locale with
					// app code "minchatgoogle" gives /agree/agree_onechat_vc_kr.txt.
					if (Locale.getDefault().getLanguage().equals("ko"))
					{
						if (((HandaApplication)getApplicationContext()).getSettings().getAppCode().equals("minchatgoogle"))
						{
							path = "/agree/agree_onechat_vc_kr.txt";
						}
						else
						{
							path = "/agree/agree_spinchat_vc_kr.txt";
						}
					}
					else
					{
						if (((HandaApplication)getApplicationContext()).getSettings().getAppCode().equals("minchatgoogle"))
						{
							path = "/agree/agree_onechat_vc_en.txt";
						}
						else
						{
							path = "/agree/agree_spinchat_vc_en.txt";
						}
					}
					
					URL url = new URL("http://" + domain + path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream is = conn.getInputStream();
					
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					String readStr;
					
					// readLine drops line breaks, so lines are joined directly and only "<br>"
					// becomes a newline. For example, the lines "a<br>" and "b" give "a\nb".
					while((readStr = reader.readLine()) != null){
						str += readStr.replace("<br>", "\n");
					}
					
					reader.close();
					is.close();
				} catch (Exception e) {
				
				}

				// The field is written before the message is sent, so the handler reads the
				// downloaded text.
				terms = str;
				handlerArgument.sendEmptyMessage(0);
			}
		});
		// As a daemon, the thread does not keep the process's JVM from exiting.
		termsThread.setDaemon(true);
		termsThread.start();

		// Mirrors the terms thread, but fetches the privacy file and fills policy through
		// handlerPolicy.
		Thread policyThread = new Thread(new Runnable() {
			public void run() {
				String str = "";
				try {
					String domain = "";
					if (((HandaApplication)getApplicationContext()).getSettings().getBuildMode().contains("debug"))
					{
						domain = ((HandaApplication)getApplicationContext()).getSettings().getDebugServerHost();
					}
					else
					{
						domain = ((HandaApplication)getApplicationContext()).getSettings().getServerHost();
					}
					
					String path = "";
					if (Locale.getDefault().getLanguage().equals("ko"))
					{
						if (((HandaApplication)getApplicationContext()).getSettings().getAppCode().equals("minchatgoogle"))
						{
							path = "/agree/agree_privacy_onechat_vc_kr.txt";
						}
						else
						{
							path = "/agree/agree_privacy_spinchat_vc_kr.txt";
						}
					}
					else
					{
						if (((HandaApplication)getApplicationContext()).getSettings().getAppCode().equals("minchatgoogle"))
						{
							path = "/agree/agree_privacy_onechat_vc_en.txt";
						}
						else
						{
							path = "/agree/agree_privacy_spinchat_vc_en.txt";
						}
					}
					
					URL url = new URL("http://" + domain + path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream is = conn.getInputStream();
					
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					String readStr;
					
					while((readStr = reader.readLine()) != null){
						str += readStr.replace("<br>", "\n");
					}
					
					reader.close();
					is.close();
							
				} catch (Exception e) {
				}

				// On failure, policy may end up empty. A later click on the privacy tab then shows
				// the bar again.
				policy = str;
				handlerPolicy.sendEmptyMessage(0);
			}
		});

		policyThread.setDaemon(true);
		policyThread.start();
	}
}
