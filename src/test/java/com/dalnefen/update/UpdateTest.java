/*
 * Drives the app's update flow under Robolectric. Launching MainActivity makes UpdateChecker query
 * the server run by the api rule. The tests then read the resulting dialog, the preferences it
 * writes and the service intent its OK button starts. startAndWaitForUpdate must run before
 * okStartsDownload or any use of activity: it clears UpdateChecker's static dialog field,
 * launches, and waits for that field to be set again. Download tests run UpdateService by hand
 * from that intent and watch the notification under id 10022, DownloadProgress.downloadState and
 * the next started activity. Tests that need no server, or a different one, call api.stop() first.
 */
package com.dalnefen.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.TestSupport;
import com.dalnefen.activity.LiveApplication;
import com.dalnefen.activity.MainActivity;
import com.dalnefen.plugin.PlugInvoke;
import com.dalnefen.service.NetworkPreferences;
import com.dalnefen.service.UpdateChecker;
import com.dalnefen.service.UpdateService;
import com.dalnefen.util.ApiEndpoints;
import com.dalnefen.util.DownloadProgress;
import com.dalnefen.util.FileManager;
import com.dalnefen.stub.ApiServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app update check against the API stand-in, the download, and the plug-in install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TestSupport.Api api = new TestSupport.Api();

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by startAndWaitForUpdate; okStartsDownload and the cancel test read the services
	 * and finishing state of this launch.
	 */
	private Activity activity;

	/** Starts the launcher as the app does and waits until UpdateChecker has handled the answer. */
	private Dialog startAndWaitForUpdate() throws Exception {
		// The static field is cleared first, so the wait below only ends once this launch has
		// handled the answer, not an earlier one.
		final Field field = UpdateChecker.class.getDeclaredField("dialog");
		field.setAccessible(true);
		field.set(null, null);
		// Remembered so that a dialog left from an earlier launch is not taken for a new one.
		final Dialog before = ShadowDialog.getLatestDialog();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The field is set even when no dialog is shown: the ignored-version test gets null back
		// here, yet this assertion still passes.
		assertTrue(TestSupport.waitFor(() -> field.get(null) != null, 10000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when no new dialog appeared or it was already dismissed.
		return dialog != before && dialog.isShowing() ? dialog : null;
	}

	private Intent okStartsDownload() throws Exception {
		// Throws a NullPointerException if no update dialog was shown, so it only suits cases
		// where the server offers one.
		startAndWaitForUpdate().findViewById(R.id.umeng_update_id_ok).performClick();
		return shadowOf(activity).getNextStartedService();
	}

	@Test
	public void updateAnswerShowsLogAndOkStartsTheDownload() throws Exception {
		// Reads the same data file the server answers from, so the expected log and file name
		// follow that file; the path is resolved against the working directory.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data/update.json").toPath()), "UTF-8"));
		Dialog dialog = startAndWaitForUpdate();
		assertEquals(data.getString("updatelog"), ((TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString());

		dialog.findViewById(R.id.umeng_update_id_ok).performClick();
		assertFalse(dialog.isShowing());
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(app.getString(R.string.app_name), service.getStringExtra("app_name"));
		assertEquals(ApiEndpoints.BASE_URL + "download/" + data.getString("file"), service.getStringExtra("down_url"));
		// The name must be 32 lowercase hex digits, the shape md5 below produces; the download
		// test later waits until the file's MD5 equals this name.
		assertTrue(service.getStringExtra("filename").matches("[0-9a-f]{32}"));
	}

	@Test
	public void ignoredVersionIsNotOfferedForSevenDays() throws Exception {
		Dialog dialog = startAndWaitForUpdate();
		((CheckBox) dialog.findViewById(R.id.umeng_update_id_check)).setChecked(true);
		dialog.findViewById(R.id.umeng_update_id_cancel).performClick();
		assertFalse(dialog.isShowing());
		NetworkPreferences prefs = new NetworkPreferences(app);
		// The stored value is a millisecond timestamp of the moment cancel was clicked with the
		// box checked, so it must lie within the last minute.
		long ignored = Long.parseLong(prefs.getValue("ignore_:1"));
		assertTrue(System.currentTimeMillis() - ignored < 60000);
		// While the version is ignored, a second launch shows no new dialog.
		assertNull(startAndWaitForUpdate());

		// Moves the stored time back by seven days (604,800,000 ms) plus 1 ms, just past the
		// limit, so the next launch offers the update again.
		prefs.putValue("ignore_:1", "" + (ignored - 7 * 24 * 60 * 60 * 1000L - 1));
		assertNotNull(startAndWaitForUpdate());
	}

	@Test
	public void versionListedInNeedUpdateCannotBeCancelled() throws Exception {
		// The rule's server is stopped so that a server over a temporary copy of the data, with
		// need_update set to "1", answers instead; finally stops it even when an assertion fails.
		api.stop();
		File data = Files.createTempDirectory("forced").toFile();
		for (File f : new File("stubs/server/data").listFiles())
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		File update = new File(data, "update.json");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(update.toPath()), "UTF-8"));
		Files.write(update.toPath(), json.put("need_update", "1").toString().getBytes("UTF-8"));
		ApiServer forced = ApiServer.start(data);
		try {
			Dialog dialog = startAndWaitForUpdate();
			// With the update forced, the ignore box is hidden and cancel finishes the activity
			// instead of only closing the dialog.
			assertEquals(View.GONE, dialog.findViewById(R.id.umeng_update_id_check).getVisibility());
			dialog.findViewById(R.id.umeng_update_id_cancel).performClick();
			assertTrue(activity.isFinishing());
		} finally {
			forced.stop();
		}
	}

	@Test
	public void versionTheServerHoldsIsReportedAsLatest() throws Exception {
		// With the installed version code raised to 2, the listener gets -1. UpdateChecker is
		// started from a plain Activity, so MainActivity's own startup is not involved.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		final AtomicReference<Integer> result = new AtomicReference<Integer>();
		UpdateChecker.setListener(code -> result.set(code));
		UpdateChecker.init(Robolectric.buildActivity(Activity.class).setup().get());
		assertTrue(TestSupport.waitFor(() -> result.get() != null, 10000));
		assertEquals(-1, (int) result.get());
	}

	@Test
	public void noAnswerRunsUmengUpdateAgent() throws Exception {
		api.stop();
		Robolectric.buildActivity(MainActivity.class).setup();
		// With no server there is no answer, and the test passes once anything has been logged
		// under the UmengUpdateAgent tag within 10 seconds.
		assertTrue(TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("UmengUpdateAgent").isEmpty(), 10000));
	}

	@Test
	public void downloadWritesTheFileAndOffersItsInstall() throws Exception {
		Intent service = okStartsDownload();
		final String name = service.getStringExtra("filename");
		final File file = new FileManager().getFile(name);
		// the stand-in serves no real APK: this one is presented as signed like the app
		Signature[] signer = {new Signature("0123456789abcdef")};
		// The installed package and the archive at the download path are given the same signature,
		// so UpdateService's signature check accepts the file.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signer;
		PackageInfo archive = new PackageInfo();
		archive.signatures = signer;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), archive);

		// Flags 0 and start id 1; the service is created and started directly from the intent the
		// OK button produced.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification note = notes.getNotification(10022);
		assertEquals(R.drawable.lv_notifition_ic, note.icon);
		assertEquals(R.layout.ys_notification_item, note.contentView.getLayoutId());
		// the main looper is not run: the download is over when the file holds what the name promises
		for (long end = System.currentTimeMillis() + 10000; !name.equals(md5(file)); Thread.sleep(20))
			assertTrue(System.currentTimeMillis() < end);
		// The state is still 1 after the bytes are written; it returns to 0 only once the install
		// has been offered, checked below.
		assertEquals(1, DownloadProgress.downloadState);
		// The RemoteViews are inflated to read the percent text they hold at this moment.
		TextView percent = (TextView) note.contentView.apply(app, null).findViewById(R.id.notificationPercent);
		assertEquals("4%", percent.getText().toString());

		final Intent[] install = new Intent[1];
		// The install activity is started after the download, so it is polled rather than read
		// once.
		assertTrue(TestSupport.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(Uri.fromFile(file), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertNull(notes.getNotification(10022));
		assertEquals(0, DownloadProgress.downloadState);
	}

	@Test
	public void downloadNotSignedLikeTheAppIsNotInstalled() throws Exception {
		// No signatures are set up here, so the finished download ends with the failure text and
		// state 0, and no install activity is started.
		Robolectric.buildService(UpdateService.class, okStartsDownload()).create().startCommand(0, 1);
		final Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10022);
		assertTrue(TestSupport.waitFor(() -> "下载失败".equals(String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TEXT)))
				&& DownloadProgress.downloadState == 0, 10000));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void missingDownloadShowsItsFailure() throws Exception {
		// putExtra returns the same intent with down_url replaced by an address the server does
		// not serve.
		Intent service = okStartsDownload().putExtra("down_url", ApiEndpoints.BASE_URL + "missing.apk");
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertTrue(TestSupport.waitFor(() -> notes.getNotification(10022) != null
				&& "下载失败".equals(String.valueOf(notes.getNotification(10022).extras.getCharSequence(Notification.EXTRA_TEXT))), 10000));
	}

	@Test
	public void startInstallsThePluginThatThePlayerFinds() throws Exception {
		// With no server answering, startup still installs the plug-in: the config then records
		// version "2", the version CMPackageManager stores for its one built-in plug-in.
		api.stop();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("2", LiveApplication.configStore.getValue(PlugInvoke.PLUGIN_VERSION));
		final AtomicReference<String> answer = new AtomicReference<String>();
		// The answer is JSON whose "normal" entry is the address passed in, as
		// SourceFactory.getJsonUrl builds it.
		PlugInvoke.getJsonUrl(app, "电影", ApiEndpoints.BASE_URL + "page/1", url -> answer.set(url));
		assertTrue(TestSupport.waitFor(() -> answer.get() != null, 10000));
		assertEquals(ApiEndpoints.BASE_URL + "page/1", new JSONObject(answer.get()).getString("normal"));
	}

	/**
	 * Lowercase hex MD5 of the whole file. b & 0xff makes each byte unsigned, so a byte of -1
	 * becomes 255 and prints "ff"; 16 bytes give 32 characters.
	 */
	private static String md5(File file) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
