package com.dalnefen.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.TestSupport;
import com.dalnefen.activity.MainActivity;
import com.dalnefen.adapter.FilterAdapter;
import com.dalnefen.cibn.CIBNPlayerActivity;
import com.dalnefen.customplayer.CiPlayerActivity;
import com.dalnefen.widget.FilterTabLayout;
import com.dalnefen.widget.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the main screen, its tab strip, filter and back key, and the recommend tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Rule
	public TestSupport.Api api = new TestSupport.Api();

	static MainActivity start(int tabs) throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
		assertTrue(TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == tabs, 10000));
		return activity;
	}

	static ViewPager pager(MainActivity activity) {
		return (ViewPager) activity.findViewById(R.id.main_viewpager);
	}

	/** The tab fragment of the given channel, once its view is made. */
	static Fragment tab(MainActivity activity, String channel) throws Exception {
		final Fragment[] found = new Fragment[1];
		assertTrue(TestSupport.waitFor(() -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments())
				if (f.getView() != null && channel.equals(f.getArguments().getString("channel")))
					found[0] = f;
			return found[0] != null;
		}, 5000));
		return found[0];
	}

	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return TestSupport.waitFor(condition, 10000);
	}

	static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** A finger pulling the list down by dy pixels and letting go. */
	static void pull(XListView list, int dy) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int y = 20; y <= dy; y += 20)
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, dy, 0));
	}

	/** Height of the pull-to-refresh header. */
	static int header(XListView list) {
		return ((View) list.findViewById(R.id.xlistview_head_content).getParent()).getLayoutParams().height;
	}

	static void offline(Context context) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static Intent started(MainActivity activity, Class<?> cls) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static boolean back(MainActivity activity) {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tabsFollowPagerTapsAndFilterGrid() throws Exception {
		MainActivity activity = start(4);
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.main_comm_rlyt);
		FilterTabLayout strip = (FilterTabLayout) bar.getChildAt(bar.getChildCount() - 1);
		ViewGroup tabs = (ViewGroup) strip.findViewById(R.id.comm_scrollview_rg);
		assertEquals("电视直播", ((TextView) tabs.getChildAt(1)).getText().toString());

		tabs.getChildAt(2).performClick();
		idle(500);
		assertEquals(2, pager(activity).getCurrentItem());
		pager(activity).setCurrentItem(1);
		idle(500);
		assertEquals(1, strip.getCheckId());
		assertEquals(activity.getResources().getColor(R.color.color33bbff), ((TextView) tabs.getChildAt(1)).getCurrentTextColor());

		strip.findViewById(R.id.filter_container).performClick();
		View filter = activity.findViewById(R.id.main_filter_container);
		GridView grid = (GridView) activity.findViewById(R.id.main_filter_gridview);
		assertEquals(View.VISIBLE, filter.getVisibility());
		assertEquals(1, ((FilterAdapter) grid.getAdapter()).getSelected());
		grid.performItemClick(null, 3, 3);
		idle(500);
		assertEquals(View.GONE, filter.getVisibility());
		assertEquals(3, pager(activity).getCurrentItem());
	}

	@Test
	public void backClosesFilterThenGoesToFirstTabThenAsksThenExits() throws Exception {
		api.stop();
		MainActivity activity = start(4);
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.main_comm_rlyt);
		FilterTabLayout strip = (FilterTabLayout) bar.getChildAt(bar.getChildCount() - 1);
		pager(activity).setCurrentItem(2);
		strip.findViewById(R.id.filter_container).performClick();

		assertFalse(back(activity));
		assertFalse(strip.isFilterOpen());
		assertEquals(View.GONE, activity.findViewById(R.id.main_filter_container).getVisibility());
		assertEquals(2, pager(activity).getCurrentItem());
		assertFalse(back(activity));
		assertEquals(0, pager(activity).getCurrentItem());
		assertFalse(back(activity));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// after 2 s the next press asks again
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2100));
		ShadowToast.reset();
		assertFalse(back(activity));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(back(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recommendShowsBannerSectionsOpensPlayersAndRefreshes() throws Exception {
		MainActivity activity = start(4);
		Fragment rec = tab(activity, "tj");
		final XListView list = (XListView) rec.getView().findViewById(R.id.rec_listview);
		assertTrue(waitFor(() -> list.findViewById(R.id.item_left_logo) != null));
		final ViewPager banner = (ViewPager) list.findViewById(R.id.focus_viewpager);
		assertEquals(Integer.MAX_VALUE, banner.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) list.findViewById(R.id.dot_linear)).getChildCount());
		assertEquals("电视直播", ((TextView) list.findViewById(R.id.nav_name)).getText().toString());

		// station item: the live player
		list.findViewById(R.id.item_left_logo).performClick();
		Intent live = started(activity, CIBNPlayerActivity.class);
		assertEquals("1", live.getStringExtra(CIBNPlayerActivity.KEY_LIVE_ID));
		assertEquals("新闻综合", live.getStringExtra(CIBNPlayerActivity.KEY_LIVE_NAME));

		// the banner turns after 4 s; its second page is a short video: the video player
		idle(4100);
		assertEquals(1, banner.getCurrentItem());
		View page = null;
		for (int i = 0; i < banner.getChildCount(); i++)
			if ("猫咪抢食".equals(((TextView) banner.getChildAt(i).findViewById(R.id.rec_banner_tv_title)).getText().toString()))
				page = banner.getChildAt(i);
		page.findViewById(R.id.image).performClick();
		Intent video = started(activity, CiPlayerActivity.class);
		assertEquals("猫咪抢食", video.getStringExtra("play_name"));
		assertEquals("http://127.0.0.1:8089/media/v101.mp4", video.getStringExtra("play_straight"));
		assertEquals("shortvideo", video.getStringExtra("play_tvtype"));

		// "more" of the first section goes to the tab with its py
		list.findViewById(R.id.more_layout).performClick();
		assertEquals(1, pager(activity).getCurrentItem());

		// pulling shows the header; release refreshes and the header goes back
		pull(list, 400);
		assertTrue(header(list) > 0);
		assertTrue(waitFor(() -> {
			list.computeScroll();
			return header(list) == 0;
		}));

		offline(activity);
		pull(list, 400);
		assertEquals(activity.getString(R.string.no_net_warning), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoServerTheBundledIndexIsShown() throws Exception {
		api.stop();
		MainActivity activity = start(4);
		final XListView list = (XListView) tab(activity, "tj").getView().findViewById(R.id.rec_listview);
		assertTrue(waitFor(() -> list.findViewById(R.id.nav_name) != null));
		assertEquals("卫视直播", ((TextView) list.findViewById(R.id.nav_name)).getText().toString());
		assertEquals(3, ((ViewGroup) list.findViewById(R.id.dot_linear)).getChildCount());
	}
}
