/*
 * Robolectric tests for CiPlayerActivity. Each test builds the launch intent through
 * PlayerLauncher the way the lists do, opens the player, and drives it with ShadowMediaPlayer,
 * looper idling and synthetic touches. setUp calls MediaHost.register and installs a create
 * listener, so media always holds the latest MediaPlayer, which assertions read for data source,
 * play state and position. The engine view, either the platform VideoView or Vitamio's, is the
 * first child of the AdVideoPlayer inside commplayer_videoview_rlyt. Page addresses need the
 * plug-in installed by PlugInvoke.checkUpdaeAndInstall, which launchPage does before launching.
 */
package com.dalnefen.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalnefen.R;
import com.dalnefen.TestSupport;
import com.dalnefen.activity.LiveApplication;
import com.dalnefen.customplayer.CiPlayerActivity;
import com.dalnefen.plugin.PlugInvoke;
import com.dalnefen.util.PlayerLauncher;
import com.dalnefen.widget.AdVideoPlayer;

import io.vov.vitamio.Vitamio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CiPlayerActivity, started by PlayerLauncher from a short video item, plays it and answers its controls. */
@RunWith(RobolectricTestRunner.class)
public class CiPlayerActivityTest {

	/**
	 * A direct mp4 address and a page address on the local server.
	 */
	private static final String MP4 = "http://127.0.0.1:8089/media/v101.mp4";
	private static final String PAGE = "http://127.0.0.1:8089/page/v103.html";

	private MediaPlayer media;
	private ActivityController<CiPlayerActivity> controller;
	private CiPlayerActivity activity;
	/**
	 * Passed as play_tvtype by launch. One test sets it to null to cover items with no type.
	 */
	private String type = "shortvideo";

	@Before
	public void setUp() {
		MediaHost.register();
		// Each new MediaPlayer replaces media, so after a second launch the assertions read the
		// new player.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> media = mp);
	}

	/** Starts the player from an item as the lists do, and waits for the engine view it plays in. */
	private void launch(String straight, String url) throws Exception {
		// The host activity only serves as the context whose started intent is captured and
		// replayed into CiPlayerActivity.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, String> item = new HashMap<>();
		item.put("play_name", "街头魔术");
		item.put("play_source", "网页");
		item.put("play_url", url);
		item.put("play_straight", straight);
		item.put("play_tvid", "103");
		item.put("play_tvtype", type);
		PlayerLauncher.launchPlayer(host, item);
		open(shadowOf(host).getNextStartedActivity());
	}

	private void open(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(CiPlayerActivity.class, intent).setup();
		activity = controller.get();
		// Waits up to 5 s for either an engine view or the error view, so open returns in both
		// outcomes.
		assertTrue(TestSupport.waitFor(() -> engine() != null || shown(R.id.commplayer_error_rlyt), 5000));
	}

	/** The page item, through the plug-in that MainActivity installs at start. */
	private void launchPage() throws Exception {
		PlugInvoke.checkUpdaeAndInstall(RuntimeEnvironment.getApplication(), "all", "1");
		launch("", PAGE);
	}

	private View engine() {
		// Before the player is added, getChildAt(0) gives null and so does this method.
		ViewGroup player = (ViewGroup) ((ViewGroup) view(R.id.commplayer_videoview_rlyt)).getChildAt(0);
		return player == null ? null : player.getChildAt(0);
	}

	private AdVideoPlayer player() {
		return (AdVideoPlayer) ((ViewGroup) view(R.id.commplayer_videoview_rlyt)).getChildAt(0);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	private int icon(int id) {
		// Gives the resource id the drawable was made from, so icons can be compared with
		// R.drawable ids.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	private static void idle(long millis) {
		// Unlike MainScreenTest.idle, this uses the shadow looper's idleFor, running tasks that
		// fall due within millis.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A finger put down at (x1, y1), moved to (x2, y2) and lifted there. */
	private static void drag(View view, float x1, float y1, float x2, float y2, boolean lift) {
		// Events are 50 ms apart: down, a move to the midpoint, a move to the end, and an up only
		// when lift is true. Without the lift, a test can check state mid-gesture.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x2, y2, 0));
		if (lift)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	@Test
	public void directMp4PlaysInThePlatformViewAndAnErrorFallsBackToVitamioAtTheSamePosition() throws Exception {
		launch(MP4, "http://127.0.0.1:8089/page/v101.html");
		assertTrue(Vitamio.isInitialized(activity));
		VideoView system = (VideoView) engine();
		// The platform VideoView's private mUri must hold the direct address.
		assertEquals(MP4, ReflectionHelpers.getField(system, "mUri").toString());
		assertEquals("街头魔术", text(R.id.commplayer_top_title));
		assertTrue(MediaHost.prepareVideoViews(system));
		idle(1000);
		assertFalse(shown(R.id.commplayer_loading_rlyt));
		// A total of 00:01:00 means the player reports a 60 s duration.
		assertEquals("00:01:00", text(R.id.commplayer_bottom_totaltime));

		// After a seek to 12000 ms, a platform error must swap the engine to Vitamio's VideoView,
		// which plays on from second 12000 / 1000 = 12.
		system.seekTo(12000);
		shadowOf(system).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(engine() instanceof io.vov.vitamio.widget.VideoView);
		idle(1000);
		assertTrue(player().isPlaying());
		assertEquals(12, player().getCurrentPosition() / 1000);
	}

	@Test
	public void pageAddressIsPlayedAsThePlugInAnswersIt() throws Exception {
		launchPage();
		assertTrue(engine() instanceof io.vov.vitamio.widget.VideoView);
		// A page item plays in the Vitamio engine with the page address itself as data source.
		assertEquals(DataSource.toDataSource(PAGE), shadowOf(media).getDataSource());
		assertTrue(shown(R.id.commplayer_top_subtitle));
		// The subtitle shows the fixed label, the play_source value and the address.
		assertEquals("视频来源:  网页  " + PAGE, text(R.id.commplayer_top_subtitle));
		idle(2000);
		assertTrue(media.isPlaying());
	}

	@Test
	public void noAnswerFromThePlugInShowsTheErrorViewWhoseButtonLooksUpAgain() throws Exception {
		PlugInvoke.checkUpdaeAndInstall(RuntimeEnvironment.getApplication(), "all", "1");
		// A null play_url leaves the plug-in with nothing to answer. The error button hides the
		// error view and shows loading, and the error view then returns.
		launch("", null);
		assertTrue(TestSupport.waitFor(() -> shown(R.id.commplayer_error_rlyt), 5000));
		assertTrue(shown(R.id.commplayer_error_btn));

		view(R.id.commplayer_error_btn).performClick();
		assertFalse(shown(R.id.commplayer_error_rlyt));
		assertTrue(shown(R.id.commplayer_loading_rlyt));
		assertTrue(TestSupport.waitFor(() -> shown(R.id.commplayer_error_rlyt), 5000));
	}

	@Test
	public void controlsPauseSeekLockAndSwitchTheLayout() throws Exception {
		launchPage();
		// After 6 s the clip is playing, so the bottom button shows the pause icon.
		idle(6000);
		assertEquals(R.drawable.lv_ic_player_pause, icon(R.id.commplayer_bottom_play));
		// The bottom button pauses and shows the centre play button. The centre button resumes
		// playback and hides itself.
		view(R.id.commplayer_bottom_play).performClick();
		assertFalse(media.isPlaying());
		assertEquals(R.drawable.lv_ic_player_playbtn, icon(R.id.commplayer_bottom_play));
		assertTrue(shown(R.id.commplayer_center_play));
		view(R.id.commplayer_center_play).performClick();
		assertTrue(media.isPlaying());
		assertEquals(R.drawable.lv_ic_player_pause, icon(R.id.commplayer_bottom_play));
		assertFalse(shown(R.id.commplayer_center_play));

		// A tap with no movement on the container shows the bottom bar.
		drag(view(R.id.commplayer_container), 160, 200, 160, 200, true);
		assertTrue(shown(R.id.commplayer_bottom_rlyt));
		idle(100);
		SeekBar seekBar = (SeekBar) view(R.id.commplayer_bottom_seekbar);
		long t0 = SystemClock.uptimeMillis();
		// A press at the left padding puts the thumb at 0. Dragging to the middle without lifting
		// gives at least 30, half of the 60 s clip.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, seekBar.getPaddingLeft(), 5, 0));
		assertEquals(0, seekBar.getProgress());
		float half = seekBar.getWidth() / 2f;
		drag(seekBar, half, 5, half, 5, false);
		int target = seekBar.getProgress();
		assertTrue(target >= 30);
		// The thumb is held for 1.5 s before the lift. The position must equal target only after
		// the lift, and the current-time label must show it.
		idle(1500);
		long t = SystemClock.uptimeMillis();
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, half, 5, 0));
		idle(10);
		assertEquals(target, media.getCurrentPosition() / 1000);
		assertEquals(String.format("00:00:%02d", target), text(R.id.commplayer_bottom_curtime));
		assertEquals("00:01:00", text(R.id.commplayer_bottom_totaltime));

		// Fullscreen switches the icon to the normal-size one. Lock hides the bottom bar and shows
		// the lock icon. While locked, a 150 px swipe must leave the position unchanged.
		view(R.id.commplayer_bottom_fullscreen).performClick();
		assertEquals(R.drawable.lv_ic_player_normal, icon(R.id.commplayer_bottom_fullscreen));
		view(R.id.commplayer_center_lock).performClick();
		assertFalse(shown(R.id.commplayer_bottom_rlyt));
		assertEquals(R.drawable.lv_ic_player_lock, icon(R.id.commplayer_center_lock));
		int position = media.getCurrentPosition() / 1000;
		drag(view(R.id.commplayer_container), 160, 200, 310, 200, true);
		assertEquals(position, media.getCurrentPosition() / 1000);

		// Unlocking shows the top bar again, and its back button finishes the activity.
		view(R.id.commplayer_center_lock).performClick();
		assertTrue(shown(R.id.commplayer_top_rlyt));
		view(R.id.commplayer_top_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyLeavesOnlyOnASecondPressWithinTwoSeconds() throws Exception {
		launchPage();
		// The first press shows the toast. After 2.1 s the window has lapsed, so the second press
		// does not exit. The third press, inside the new window, finishes.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		assertEquals("再按一次退出播放", ShadowToast.getTextOfLatestToast());
		idle(2100);
		activity.dispatchKeyEvent(back);
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gesturesToggleTheBarsSeekAndSetBrightnessAndVolume() throws Exception {
		launchPage();
		idle(6000);
		View container = view(R.id.commplayer_container);
		// Each tap toggles both bars, first on and then off.
		drag(container, 160, 200, 160, 200, true);
		assertTrue(shown(R.id.commplayer_bottom_rlyt) && shown(R.id.commplayer_top_rlyt));
		drag(container, 160, 200, 160, 200, true);
		assertFalse(shown(R.id.commplayer_bottom_rlyt) || shown(R.id.commplayer_top_rlyt));

		int position = ((SeekBar) view(R.id.commplayer_bottom_seekbar)).getProgress();
		// a swipe starting at 70% of the width commits the target it shows
		drag(container, 224, 200, 374, 200, false);
		// On the 60 s clip, a 150 px swipe previews position + 5 s before the lift. The lift hides
		// the preview and seeks there.
		assertEquals(String.format("00:00:%02d", position + 5), text(R.id.commplayer_center_desc));
		long t = SystemClock.uptimeMillis();
		container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 374, 200, 0));
		assertFalse(shown(R.id.commplayer_center_desc));
		idle(10);
		assertEquals(position + 5, media.getCurrentPosition() / 1000);
		idle(3000);
		position = media.getCurrentPosition();
		drag(container, 310, 200, 160, 200, true);
		idle(10);
		assertTrue(media.getCurrentPosition() >= position);

		// A downward drag at x=40 sets the window brightness strictly between 0.1 and 1. It is
		// shown as brightness × 100 and stored under light_num as brightness × 255, so 0.5 gives
		// "50%" and 127.
		drag(container, 40, 65, 40, 300, false);
		float brightness = activity.getWindow().getAttributes().screenBrightness;
		assertTrue(brightness > 0.1f && brightness < 1f);
		assertTrue(shown(R.id.commplayer_center_light_rlyt));
		assertEquals((int) (brightness * 100) + "%", text(R.id.commplayer_center_light_tv));
		assertEquals((int) (brightness * 255), activity.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("light_num", -1));

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// An upward drag at x=290 raises the music volume. The label is volume × 100 / max in
		// integer division, so 7 of 15 gives "46%".
		drag(container, 290, 300, 290, 65, true);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
		assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max + "%", text(R.id.commplayer_center_voice_tv));

		// the same swipe over a two-hour film moves an eighth as far per second of film
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7200000, 0));
		launchPage();
		idle(3000);
		// On the 7200 s film the same 150 px swipe previews progress + 84 s, shown as MM:SS. A
		// progress of 3 gives 87, shown as 00:01:27.
		position = ((SeekBar) view(R.id.commplayer_bottom_seekbar)).getProgress() + 84;
		drag(view(R.id.commplayer_container), 224, 200, 374, 200, false);
		assertEquals(String.format("00:%02d:%02d", position / 60, position % 60), text(R.id.commplayer_center_desc));
	}

	@Test
	public void bufferingShowsItsShareUntilPlaybackStartsAndCompletionOrAnErrorEndsIt() throws Exception {
		launchPage();
		// Loading stays shown while buffering, and its label reads 50%. It is hidden 2 s later. A
		// seek to 58 s of 60 lets completion finish the activity within 3 s.
		assertTrue(shown(R.id.commplayer_loading_rlyt));
		idle(200);
		assertTrue(shown(R.id.commplayer_loading_rlyt));
		assertEquals("视频正在缓冲中:50%", text(R.id.commplayer_progressbar_desc));
		idle(2000);
		assertFalse(shown(R.id.commplayer_loading_rlyt));
		player().seekTo(58000);
		idle(3000);
		assertTrue(activity.isFinishing());

		// An IOException registered for the page's data source makes preparation fail. The error
		// view shows and loading hides.
		ShadowMediaPlayer.addException(DataSource.toDataSource(PAGE), new IOException());
		launch("", PAGE);
		assertTrue(TestSupport.waitFor(() -> shown(R.id.commplayer_error_rlyt), 5000));
		assertFalse(shown(R.id.commplayer_loading_rlyt));
	}

	@Test
	public void positionIsKeptOnPauseAndRestoredOnResume() throws Exception {
		launchPage();
		idle(5000);
		// The wake lock is held while playing and released on pause, when the position in seconds
		// is kept under "current_time". Resume takes the lock again and plays on from that second.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		String kept = LiveApplication.configStore.getValue("current_time");
		assertTrue(Integer.parseInt(kept) > 0);
		assertFalse(media.isPlaying());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		idle(10);
		assertTrue(media.isPlaying());
		assertEquals(Integer.parseInt(kept), media.getCurrentPosition() / 1000);
	}

	@Test
	public void withoutThePlugInOrItsLoaderTheErrorViewShowsAndARetryPlaysOnceTheLoaderIsBack() throws Exception {
		// Without the plug-in installed, a page address shows the error view right after launch.
		launch("", PAGE);
		assertTrue(shown(R.id.commplayer_error_rlyt));

		PlugInvoke.checkUpdaeAndInstall(RuntimeEnvironment.getApplication(), "all", "1");
		// With the plug-in installed but PlugInvoke's static mClassloader cleared, the error view
		// shows. The retry must still end with the engine playing the page address.
		ReflectionHelpers.setStaticField(PlugInvoke.class, "mClassloader", null);
		launch("", PAGE);
		assertTrue(shown(R.id.commplayer_error_rlyt));
		view(R.id.commplayer_error_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> engine() != null, 5000));
		assertEquals(DataSource.toDataSource(PAGE), shadowOf(media).getDataSource());
	}

	@Test
	public void viewIntentAddressesAndItemsWithoutATypePlayOrShowTheErrorView() throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), CiPlayerActivity.class);
		// a content address that no row answers leaves nothing to play
		open(view.setData(Uri.parse("content://media/external/video/media/7")));
		assertTrue(shown(R.id.commplayer_error_rlyt));
		// A file address plays with only its path as the engine's mUri.
		open(view.setData(Uri.parse("file:///sdcard/Movies/v.mp4")));
		assertEquals("/sdcard/Movies/v.mp4", ReflectionHelpers.getField(engine(), "mUri").toString());

		// With type null, play_tvtype is put as null, and the page must still play.
		type = null;
		launchPage();
		assertEquals(DataSource.toDataSource(PAGE), shadowOf(media).getDataSource());
	}
}
