/*
 * Robolectric tests of MainActivity that drive its splash screen, web view, Umeng update check,
 * back key, offline mode and statistics calls. The main looper only runs tasks when the helpers
 * idle it, and those helpers also join the update stub's worker threads. Update scenarios are
 * written as a properties file in a temporary folder, and its URL goes into a system property that
 * the update stub reads. That property is process-wide, so it is cleared after every test.
 */
package com.example.jpushdemo.com.guanggu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quanelio.dafang24.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Page the activity is expected to load at start; the link and load assertions compare against
	 * it.
	 */
	private static final String SHOP = "http://m.webshop.example";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clearUpdateUrl() {
		// The update stub reads this property on each check, so clearing it keeps one test's
		// update file from reaching the next test.
		System.clearProperty("umeng.update.url");
	}

	private static MainActivity start() {
		// setup() takes the activity through create, start and resume, so the splash, the web view
		// and any update check it starts exist on return.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static ShadowWebView web(MainActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.wv_home));
	}

	/**
	 * Polls for about five seconds (500 rounds of 10 ms) and runs pending main-looper tasks after
	 * each sleep, so results posted from other threads can land. The final evaluation decides the
	 * return value.
	 */
	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}

	// 启动页过后的更新检查，等它有了结果
	private static void passSplash() throws InterruptedException {
		// Runs main-looper tasks due within the next two seconds, by which point the tests expect
		// the splash to be hidden and the update check posted.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		awaitUmeng();
	}

	/**
	 * The update stub posts to the main looper, starts a thread named umeng-update or
	 * umeng-download, and posts its result back. So this method idles once to start the thread,
	 * joins each such thread for up to 5 s, then idles again to deliver the result.
	 */
	private static void awaitUmeng() throws InterruptedException {
		shadowOf(getMainLooper()).idle();
		// Only threads alive at this moment are joined.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("umeng-")) {
				thread.join(5000);
			}
		}
		shadowOf(getMainLooper()).idle();
	}

	private MainActivity startWithUpdate(String versionCode) throws Exception {
		// The file: URI of this three-byte file becomes path, so the stub's download copies
		// exactly these bytes.
		File apk = folder.newFile("new.apk");
		Files.writeString(apk.toPath(), "apk");
		File update = folder.newFile("update.properties");
		Files.writeString(update.toPath(), "version_code=" + versionCode
				+ "\nversion=2.0\nupdate_log=修复\npath=" + apk.toURI() + "\n");
		// Set before start() because the stub reads it on its worker thread during the check.
		System.setProperty("umeng.update.url", update.toURI().toString());
		MainActivity activity = start();
		passSplash();
		return activity;
	}

	@Test
	public void startShowsSplashThenTheShop() throws Exception {
		// Standard output is captured only around start() and restored in finally, so a failing
		// start cannot leave System.out redirected.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		MainActivity activity;
		try {
			activity = start();
		} finally {
			System.setOut(stdout);
		}
		// Exact match on the line printed at startup, newline included.
		assertTrue(out.toString("UTF-8").contains("当前版本号---11-------- 1\n"));
		View face = activity.findViewById(R.id.face);
		assertEquals(View.VISIBLE, face.getVisibility());
		WebView web = activity.findViewById(R.id.wv_home);
		assertEquals(SHOP, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(web.getSettings().getDomStorageEnabled());
		// The splash view is visible right after setup and must be gone two seconds later.
		passSplash();
		assertEquals(View.GONE, face.getVisibility());
	}

	@Test
	public void newerVersionShowsTheUpdateDialogOnceAndInstallsTheDownload() throws Exception {
		// Version code 2 is above the installed one, so the stub reports status 0 and, with auto
		// popup on, shows its dialog.
		MainActivity activity = startWithUpdate("2");
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// A second popup would fail here.
		assertEquals(1, shown.size());
		AlertDialog dialog = (AlertDialog) shown.get(0);
		assertEquals("新版本 2.0", shadowOf(dialog).getTitle().toString());
		assertEquals("修复", shadowOf(dialog).getMessage().toString());
		// The positive button starts the stub's download thread, so awaitUmeng must run before the
		// install intent exists.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitUmeng();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data is the downloaded cache file, and reading back "apk" shows the bytes
		// came from the URI written in startWithUpdate.
		assertEquals("apk", Files.readString(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void unreachableUpdateFileShowsTimeout() throws Exception {
		// The folder exists but the file does not, so opening the URL throws and the stub reports
		// status 3.
		System.setProperty("umeng.update.url", folder.getRoot().toURI() + "missing.properties");
		start();
		passSplash();
		assertEquals("超时", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void sameVersionShowsNeitherDialogNorToast() throws Exception {
		// Version code 1 is not greater than the installed one, so the stub reports status 1 and
		// opens no dialog; the activity must not toast either.
		startWithUpdate("1");
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void telAndSmsGoToOtherAppsWhileHttpLoadsHereWithProgress() throws Exception {
		MainActivity activity = start();
		ShadowWebView web = web(activity);
		WebView view = activity.findViewById(R.id.wv_home);
		WebViewClient client = web.getWebViewClient();
		// Each scheme must be taken over (true) and handed out as ACTION_VIEW while the web view
		// stays on the shop page.
		for (String link : new String[] { "tel:10086", "sms:10086" }) {
			assertTrue(client.shouldOverrideUrlLoading(view, link));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.parse(link), intent.getData());
			assertEquals(SHOP, web.getLastLoadedUrl());
		}
		ProgressBar bar = activity.findViewById(R.id.widget198_home);
		WebChromeClient chrome = web.getWebChromeClient();
		// The condition re-sends progress 100 on every poll, so it keeps retrying until the
		// activity hides the bar.
		assertTrue(waitFor(() -> {
			chrome.onProgressChanged(view, 100);
			return bar.getVisibility() == View.GONE;
		}));
		// An http link loads in place instead of being handed off, and loading it must show the
		// bar again.
		client.shouldOverrideUrlLoading(view, SHOP + "/item");
		assertEquals(SHOP + "/item", web.getLastLoadedUrl());
		assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE));
		chrome.onProgressChanged(view, 100);
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void downloadsOpenInAnotherApp() {
		MainActivity activity = start();
		// Arguments are url, user agent, content disposition, mime type and length; only the url
		// is checked in the intent.
		web(activity).getDownloadListener().onDownloadStart(SHOP + "/app.apk", "", "", "", 3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(SHOP + "/app.apk"), intent.getData());
	}

	@Test
	public void backWalksTheHistoryThenAsksBeforeQuitting() {
		MainActivity activity = start();
		ShadowWebView web = web(activity);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// While history exists, back calls goBack once and shows no dialog.
		web.setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, web.getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		web.setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", shadowOf(exit).getTitle().toString());
		assertEquals("是否退出软件?", shadowOf(exit).getMessage().toString());
		// ShadowProcess records a kill instead of ending the test JVM, so both outcomes can be
		// asserted.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// Back with no history opens the dialog again, and its positive button must both finish
		// the activity and kill the process.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void offlineFallsBackToTheCache() {
		// The network is removed before setup() so the activity's create step already finds none;
		// get() gives the not-yet-created activity to reach its context.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		ConnectivityManager connectivity = (ConnectivityManager) controller.get().getBaseContext()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		WebView view = controller.setup().get().findViewById(R.id.wv_home);
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, view.getSettings().getCacheMode());
		assertEquals("请链接网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void confirmOpenShowsTheOpenLinkDialog() {
		start().ConfirmOpen();
		assertEquals("打开链接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void statisticsRecordSessionsAndTheStartEvent() {
		// pause() after setup makes onPause the last statistics call.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause();
		// These lines come from the MobclickAgent stub, which logs one line per call under that
		// tag while its debug flag is on.
		List<String> lines = ShadowLog.getLogsForTag("MobclickAgent").stream()
				.map(log -> log.msg).collect(Collectors.toList());
		String name = MainActivity.class.getName();
		// The string must match exactly, including the trailing space after the event id.
		assertTrue(lines.contains("event gg_test "));
		assertTrue(lines.contains("session start " + name));
		// No statistics call may follow the pause.
		assertEquals("session end " + name, lines.get(lines.size() - 1));
	}
}
