/*
 * Drives CIBNPlayerActivity under Robolectric while ApiServer runs as a JUnit rule. Each test goes
 * through start(), which launches the player with PlayerLauncher from a plain activity and then
 * builds the player from the intent that launch recorded, so the real extras are used. Helpers
 * read the player's private channelId by reflection, read view text, visibility and drawable
 * resource ids, and send synthetic touches and back-key presses. The tests cover channel choice,
 * the overlay controls, drag gestures, the side panel's two adapters, retry paths with the server
 * stopped, new intents, network changes and lifecycle.
 */
package com.dalnefen.cibn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.TestSupport;
import com.dalnefen.bean.NPlayBillBean;
import com.dalnefen.cibn.adapter.ProgramListAdapter;
import com.dalnefen.cibn.adapter.StationListAdapter;
import com.dalnefen.stub.ApiServer;
import com.dalnefen.util.PlayerLauncher;
import com.starschina.media.ThinkoPlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live player, started as PlayerLauncher starts it, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CIBNPlayerActivityTest {

	/**
	 * Starts ApiServer before each test and stops it afterwards; tests that need an unanswered
	 * request call api.stop() themselves.
	 */
	@Rule
	public TestSupport.Api api = new TestSupport.Api();

	/**
	 * Kept so that later lifecycle steps and new intents can be driven on the same activity.
	 */
	private ActivityController<CIBNPlayerActivity> controller;
	private CIBNPlayerActivity activity;
	private ThinkoPlayerView player;

	/**
	 * May be called more than once in a test; each call replaces controller, activity and player
	 * with fresh instances. windowFocusChanged(true) comes after setup(). The method returns only
	 * once the player reports playing within two seconds, so callers can rely on a running player.
	 */
	private void start(String id, String name) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PlayerLauncher.launchCibnPlayer(from, id, name);
		controller = Robolectric.buildActivity(CIBNPlayerActivity.class, shadowOf(from).getNextStartedActivity())
				.setup().windowFocusChanged(true);
		activity = controller.get();
		player = (ThinkoPlayerView) activity.findViewById(R.id.nlive_details_thinkoplayer);
		assertTrue(TestSupport.waitFor(() -> player.isPlaying(), 2000));
	}

	private int channel() {
		// channelId is private to ThinkoPlayerView, so it is read by reflection.
		return ReflectionHelpers.<Integer>getField(player, "channelId");
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int shown(int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * Down time and event time are both now, and metaState is 0. The event goes straight to the
	 * player view, not through the activity window.
	 */
	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		player.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private void tap() {
		// Integer division gives the centre point, and a down/up pair at the same point counts as
		// a tap.
		touch(MotionEvent.ACTION_DOWN, player.getWidth() / 2, player.getHeight() / 2);
		touch(MotionEvent.ACTION_UP, player.getWidth() / 2, player.getHeight() / 2);
	}

	/**
	 * A full press needs both key actions; the down alone is not treated as back by the assertions
	 * below.
	 */
	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private int icon(int id) {
		// Returns the resource id that the drawable was created from, as recorded by Robolectric's
		// shadow, so icon changes can be compared with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playsTheGivenChannelAndFallsBackOnABadId() throws Exception {
		start("3", "电影频道");
		// The order is asserted: the control overlay must be the player's first child and the
		// loading view its second.
		assertTrue(player.getChildAt(0) instanceof PlayerControlView);
		assertTrue(player.getChildAt(1) instanceof LoadingView);
		assertEquals(3, channel());
		assertEquals("电影频道", text(R.id.cibn_video_title));

		// A non-numeric id does not keep the given title: the activity ends up on channel 264721,
		// titled 湖南卫视.
		start("abc", "电影频道");
		assertEquals(264721, channel());
		assertEquals("湖南卫视", text(R.id.cibn_video_title));
	}

	@Test
	public void controlsToggleBarsPlayPauseAndLockBack() throws Exception {
		start("3", "电影频道");
		// The first tap hides both bars and the second shows the bottom bar again. Four seconds of
		// main-looper time with no input then hide it on its own.
		tap();
		assertEquals(View.GONE, shown(R.id.cibn_ctrl_top_lyt));
		assertEquals(View.GONE, shown(R.id.cibn_ctrl_bottom_lyt));
		tap();
		assertEquals(View.VISIBLE, shown(R.id.cibn_ctrl_bottom_lyt));
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(View.GONE, shown(R.id.cibn_ctrl_bottom_lyt));

		// Tap first, so the bottom bar holding the play button is showing before the button is
		// clicked.
		tap();
		activity.findViewById(R.id.cibn_playback_btn).performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.lv_ic_player_playbtn, icon(R.id.cibn_playback_btn));
		activity.findViewById(R.id.cibn_playback_btn).performClick();
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.lv_ic_player_pause, icon(R.id.cibn_playback_btn));

		// Locking hides the bottom bar, and back then leaves the activity running. Unlocking
		// brings the bar back, and back then finishes the activity.
		activity.findViewById(R.id.cibn_lock_img).performClick();
		assertEquals(View.GONE, shown(R.id.cibn_ctrl_bottom_lyt));
		back();
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.cibn_lock_img).performClick();
		assertEquals(View.VISIBLE, shown(R.id.cibn_ctrl_bottom_lyt));
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dragsSetBrightnessOnTheLeftAndVolumeOnTheRight() throws Exception {
		start("3", "电影频道");
		// Lets the auto-hide run so the bars are already gone before the drag starts.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		int w = player.getWidth(), h = player.getHeight();
		// Drags upward in the left sixth, from 80% to 50% of the height, which changes the window
		// brightness. The checks require only a value in (0, 1] and a label such as 50%.
		touch(MotionEvent.ACTION_DOWN, w / 6, h * 0.8f);
		touch(MotionEvent.ACTION_MOVE, w / 6, h * 0.5f);
		assertEquals(View.VISIBLE, shown(R.id.cibn_brightness_lyt));
		float brightness = activity.getWindow().getAttributes().screenBrightness;
		assertTrue(brightness > 0 && brightness <= 1);
		assertTrue(text(R.id.cibn_brightness_text).matches("\\d+%"));
		// Lifting the finger hides the brightness panel, and the drag must not have brought the
		// bottom bar back.
		touch(MotionEvent.ACTION_UP, w / 6, h * 0.5f);
		assertEquals(View.GONE, shown(R.id.cibn_brightness_lyt));
		assertEquals(View.GONE, shown(R.id.cibn_ctrl_bottom_lyt));

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume starts at half so that both directions show a change. A drag down the right sixth
		// from 10% to 95% of the height takes it to 0 and shows 0% with the mute icon. Moving to
		// the top then raises it above 0 and restores the normal icon.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
		touch(MotionEvent.ACTION_DOWN, w * 5 / 6, h * 0.1f);
		touch(MotionEvent.ACTION_MOVE, w * 5 / 6, h * 0.95f);
		assertEquals(View.VISIBLE, shown(R.id.cibn_volume_lyt));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("0%", text(R.id.cibn_volume_text));
		assertEquals(R.drawable.lv_voice_no_bg, icon(R.id.cibn_volume_imag));
		touch(MotionEvent.ACTION_MOVE, w * 5 / 6, 0);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
		assertEquals(R.drawable.lv_voice_img, icon(R.id.cibn_volume_imag));
		touch(MotionEvent.ACTION_UP, w * 5 / 6, 0);
		assertEquals(View.GONE, shown(R.id.cibn_volume_lyt));
	}

	@Test
	public void sidePanelListsStationsAndTodaysProgrammesAndChangesChannel() throws Exception {
		start("3", "电影频道");
		final ListView list = (ListView) activity.findViewById(R.id.cibn_ctrl_side_list);
		// the bottom bar's 换台 opens the station list as the 选台 tab does
		activity.findViewById(R.id.cibn_video_change).performClick();
		// Advances 400 ms of main-looper time before polling for the five-row station list from
		// ApiServer.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() instanceof StationListAdapter
				&& list.getAdapter().getCount() == 5, 5000));
		// Row 2 is 电影频道, the channel that is playing, and it carries a non-empty current-programme
		// text.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("电影频道", ((TextView) row.findViewById(R.id.cibn_station_name)).getText().toString());
		assertFalse(((TextView) row.findViewById(R.id.cibn_station_current)).getText().toString().isEmpty());
		// a row reused for a station with no current programme shows none
		ReflectionHelpers.setField(list.getAdapter().getItem(1), "current", null);
		row = list.getAdapter().getView(1, row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.cibn_station_current)).getText().toString());

		// The programme tab swaps the same ListView to a ProgramListAdapter with five entries.
		activity.findViewById(R.id.cibn_program_lyt).performClick();
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() instanceof ProgramListAdapter
				&& list.getAdapter().getCount() == 5, 5000));
		// Seconds, to compare with getTimestamp. In each row a programme starting now or later
		// must have flag 3, the row flagged 2 is the live one, and every other row must be 1. live
		// is set before the assert in the same iteration, so the live row is compared with itself.
		// For example, starts of now-7200, now-3600, now-1800, now+600 and now+1800 must give
		// flags 1, 1, 2, 3, 3.
		long now = System.currentTimeMillis() / 1000;
		int live = -1;
		for (int i = 0; i < 5; i++) {
			NPlayBillBean p = (NPlayBillBean) list.getAdapter().getItem(i);
			if (p.getFlag() == 2)
				live = i;
			assertEquals(p.getTimestamp() >= now ? 3 : live == i ? 2 : 1, p.getFlag());
		}
		assertTrue(live >= 0);
		// The live row must be the last row, or the next programme must not have started yet, so
		// live is the latest programme already begun.
		assertTrue(live == 4 || ((NPlayBillBean) list.getAdapter().getItem(live + 1)).getTimestamp() >= now);
		// a programme row changes no channel
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		// Clicking programme row 4 leaves the player on channel 3.
		assertEquals(3, channel());

		// Back on the station tab, the adapter is a StationListAdapter at once, without waiting.
		// Clicking station row 4 switches to channel 5, 音乐频道, and playback must start again.
		activity.findViewById(R.id.cibn_choose_lyt).performClick();
		assertTrue(list.getAdapter() instanceof StationListAdapter);
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		assertEquals(5, channel());
		assertEquals("音乐频道", text(R.id.cibn_video_title));
		assertTrue(TestSupport.waitFor(() -> player.isPlaying(), 2000));
	}

	@Test
	public void sidePanelShowsRetryWithNoAnswerAndLoadsWhenTapped() throws Exception {
		start("3", "电影频道");
		// The server stops only after the player is running, so just the side-panel request goes
		// unanswered.
		api.stop();
		final ListView list = (ListView) activity.findViewById(R.id.cibn_ctrl_side_list);
		activity.findViewById(R.id.cibn_choose_lyt).performClick();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertTrue(TestSupport.waitFor(() -> shown(R.id.cibn_fail_retry) == View.VISIBLE, 5000));
		// The rule's server is already gone, so a second ApiServer is started by hand for the
		// retry tap and stopped in finally.
		ApiServer server = ApiServer.start();
		try {
			activity.findViewById(R.id.cibn_retry_hint).performClick();
			assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5, 5000));
			assertEquals(View.GONE, shown(R.id.cibn_fail_retry));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aNewIntentSwitchesChannel() throws Exception {
		start("3", "电影频道");
		// Launching from the player itself records a new intent, which reaches the same activity
		// through controller.newIntent instead of building a new one.
		PlayerLauncher.launchCibnPlayer(activity, "4", "少儿频道");
		controller.newIntent(shadowOf(activity).getNextStartedActivity());
		assertEquals(4, channel());
		assertEquals("少儿频道", text(R.id.cibn_video_title));
		assertTrue(TestSupport.waitFor(() -> player.isPlaying(), 2000));
	}

	@Test
	public void networkLossShowsRetryAndMobileNetworkAsksToRetryOrExit() throws Exception {
		start("3", "电影频道");
		// The active network before the change is saved. Restoring it later is what the activity
		// sees as the returning connection.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		// Wi-Fi is marked disconnected and no network is active. The CONNECTIVITY_ACTION broadcast
		// plus a looper idle lets the receiver run, which stops the player and shows the
		// click_retry panel.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertFalse(player.isPlaying());
		assertEquals(View.VISIBLE, shown(R.id.click_retry));
		// Restoring the saved network before the retry tap lets playback resume.
		shadowOf(cm).setActiveNetworkInfo(mobile);
		activity.findViewById(R.id.click_retry_btn).performClick();
		assertEquals(View.GONE, shown(R.id.click_retry));
		assertTrue(TestSupport.waitFor(() -> player.isPlaying(), 2000));

		// On the mobile network the dialog's cancel plays again and its ok leaves.
		mobileDialog().findViewById(R.id.comm_dialog_cancel).performClick();
		// The cancel button must bring playback back within two seconds.
		assertTrue(TestSupport.waitFor(() -> player.isPlaying(), 2000));
		mobileDialog().findViewById(R.id.comm_dialog_ok).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sends the connectivity broadcast again while the saved network is active. Each send stops
	 * the player and shows a PopupWindow, and the latest popup's content view is returned for its
	 * buttons. It is called once for cancel and once for ok, so each case gets a fresh popup.
	 */
	private View mobileDialog() {
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertFalse(player.isPlaying());
		PopupWindow dialog = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(dialog.isShowing());
		return dialog.getContentView();
	}

	@Test
	public void pauseStopsAndResumePreparesAgain() throws Exception {
		start("3", "电影频道");
		// Pause stops playback, and resume must prepare and play again within two seconds. After
		// pause, stop and destroy, the player must not be playing.
		controller.pause();
		assertFalse(player.isPlaying());
		controller.resume();
		assertTrue(TestSupport.waitFor(() -> player.isPlaying(), 2000));
		controller.pause().stop().destroy();
		assertFalse(player.isPlaying());
	}
}
