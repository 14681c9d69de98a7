/*
 * Shows a splash image over a WebView that loads one fixed mobile site, then after two seconds
 * hides the splash and runs an Umeng update check whose status picks a dialog or a toast. Links
 * stay inside the WebView, except that tel:, sms: and downloads go to external activities. The
 * progress bar is shown by handler message 0 and hidden by message 1. The init_progressBar flag,
 * which loadurl's thread sets and the chrome client reads, controls both. The back key steps back
 * through page history, or asks before ending the process.
 */
package com.example.jpushdemo.com.guanggu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quanelio.dafang24.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * webview
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {
	WebView wv_home;
	/**
	 * Loaded once from onCreate; the url parameters of loadurl and shouldOverrideUrlLoading shadow
	 * this field.
	 */
	private static final String url = "http://m.webshop.example";// 所要访问的路径

	private ProgressBar widget198_home;
	private ImageView face;
	/**
	 * Stays false until the first loadurl thread runs, so the first load never sends message 0 and
	 * the bar keeps its layout visibility. From the second load on, message 0 shows it. Volatile
	 * because a worker thread writes it and the UI thread reads it.
	 */
	private volatile boolean init_progressBar = false;// 标记webview是否正在加载页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		face = findViewById(R.id.face);
		// The handler is built on the main thread, so this runnable runs on the UI thread 2000 ms
		// later and may touch views.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				face.setVisibility(View.GONE);
				// 友盟自动更新
				UmengUpdateAgent.update(MainActivity.this);
				// 通过Umeng模块检查版本更新之前，设置回调函数。
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				// 有关下载对话框显示及取消的回调事件处理
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						// Status 0 shows the update dialog, 2 and 3 show toasts, and any other
						// status does nothing.
						switch (updateStatus) {
						case 0: // 有更新的版本
							UmengUpdateAgent.showUpdateDialog(MainActivity.this,
									updateInfo);
							break;
						case 2: // 无wifi连接， 在wifi模式下更新
							Toast.makeText(MainActivity.this, "没有wifi连接， 只在wifi下更新",
									Toast.LENGTH_SHORT).show();
							break;
						case 3: // 超时
							Toast.makeText(MainActivity.this, "超时",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
				// 下载接口
				UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
					@Override
					public void OnDownloadEnd(int result) {
					}
				});
				UmengUpdateAgent.update(MainActivity.this);// 调用自动更新
			}
		}, 2000);

		// Stays 0 if the package lookup fails; it is only printed.
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println("当前版本号---11-------- " + versionCode);

		// 错误信息统计
		MobclickAgent.onError(this);
		// 事件发送统计
		MobclickAgent.onEvent(this, "gg_test ");

		widget198_home = findViewById(R.id.widget198_home);
		widget198_home.setIndeterminate(false);
		// init must come first because it assigns wv_home; otherwise loadurl would receive null.
		init();
		loadurl(wv_home, url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Runs on every resume, not once.
		MobclickAgent.setDebugMode(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void init() {
		wv_home = findViewById(R.id.wv_home);

		wv_home.getSettings().setJavaScriptEnabled(true);
		wv_home.getSettings().setDomStorageEnabled(true);
		wv_home.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv_home.setDownloadListener(new MyWebViewDownLoadListener());
		// 实例化WebSettings，设置WebView属性。
		WebSettings webSettings = wv_home.getSettings();
		
		// note_intent shows its own toast when no network is active.
		boolean netStatus = new Note_Intent(getBaseContext()).note_intent();
		if (!netStatus) {// 判断当前是没有网络连接(true为有网，false为无网)
			// Offline, cached pages are served even when stale and the network is tried only if
			// nothing is cached. Online, the default cache mode stays.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} 
		System.out.println("当前网络状态----->>>>>   "+netStatus);

		wv_home.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Phone and SMS links go to the system; if no app handles them, the failure is
				// only logged.
				if (url.startsWith("tel:") || url.startsWith("sms:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					loadurl(view, url);// 每次链接都在WebView中显示，而不掉用外部浏览器
				}
				// Returning true for every URL stops the WebView's own navigation, because loadurl
				// already started the load.
				return true;
			}
		});
		wv_home.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the bar only once a loadurl thread has set the flag, and only at full
				// progress.
				if (newProgress == 100 && init_progressBar) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	// 退出程序提醒
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the activity is not closed by default.
		boolean result = true;
		// 如果返回键，退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK && wv_home.canGoBack()) { // 这是一个监听用的按键的方法，keyCode
																		// 监听用户的动作，如果是按了返回键，同时Webview要返回的话，WebView执行回退
																		// 操作，因为mWebView.canGoBack()返回的是一个Boolean类型，所以我们把它返回
			wv_home.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConfirmExit();// 按退出提示框
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 确定打开链接？
	public void ConfirmOpen() {
		// The dialog has no buttons, so only cancelling closes it.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("打开链接");
		ad.setMessage("系统将使用第三方软件继续操作?");
		ad.show();// 显示对话框
	}

	// 退出程序
	public void ConfirmExit() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("退出");
		ad.setMessage("是否退出软件?");
		ad.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				finish();// 关闭activity
				// Kills the whole process after finishing, not just this activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		ad.setNegativeButton("否",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 不退出不用执行任何操作
					}
				});
		ad.show();// 显示对话框
	}
	// 跳转
	public void loadurl(final WebView view, final String url) {
		// The thread only sends message 0 and sets the flag; loadUrl itself runs on the calling
		// thread.
		new Thread() {

			@Override
			public void run() {
				if (init_progressBar) {
					handler.sendEmptyMessage(0);
				}
				init_progressBar = true;
			};
		}.start();
		view.loadUrl(url);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, whose looper this handler uses.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					widget198_home.setVisibility(View.VISIBLE);
					break;
				case 1:
					widget198_home.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	// 自定义webview下载监听
	public class MyWebViewDownLoadListener implements DownloadListener {
		// 当开始下载时就会调用这个方法，需要注意的是这个方法是运行在UI线程里面的。
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// 通过intent打开一个外部浏览器
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Downloads open in an external viewer; if none exists, the failure is only logged.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
