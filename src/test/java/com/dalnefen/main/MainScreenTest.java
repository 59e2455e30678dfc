/*
 * Robolectric tests that drive MainActivity through its tab pager, tab strip, filter grid and back
 * key, then the recommend tab's list, banner and pull-to-refresh header, and finally a few widgets
 * placed alone in a bare activity. TabListsTest imports the static helpers here (start, tab, pull,
 * offline, started, idle, waitFor, pager), so changing their signatures or timeouts affects both
 * classes. Each MainActivity test first calls start. Start polls until the pager holds the
 * expected tab count rather than reading it once after setup. Later steps idle the main looper or
 * poll with waitFor before asserting, so posted and delayed work has run.
 */
package com.dalnefen.main;

import android.app.Activity;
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
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.TestSupport;
import com.dalnefen.activity.MainActivity;
import com.dalnefen.adapter.BannerPagerAdapter;
import com.dalnefen.adapter.BasePagerAdapter;
import com.dalnefen.adapter.FilterAdapter;
import com.dalnefen.bean.UniverSuperItemEntity;
import com.dalnefen.cibn.CIBNPlayerActivity;
import com.dalnefen.customplayer.CiPlayerActivity;
import com.dalnefen.widget.BoxLayout;
import com.dalnefen.widget.FilterTabLayout;
import com.dalnefen.widget.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its tab strip, filter and back key, and the recommend tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The Api rule from TestSupport. A test calls stop() on it before start() when the screen
	 * should be built with no server answering, as the back-key and server-less index tests do.
	 */
	@Rule
	public TestSupport.Api api = new TestSupport.Api();

	/**
	 * Builds MainActivity through create, start and resume, then polls for up to 10 s until the
	 * pager's adapter exists and reports exactly tabs pages. If the count never matches, for
	 * example 3 pages when 4 were expected, the assertion fails the test.
	 */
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
		// A one-slot array lets the lambda hand back the match, because locals captured by a
		// lambda must be effectively final.
		final Fragment[] found = new Fragment[1];
		assertTrue(TestSupport.waitFor(() -> {
			// Each poll scans every fragment in the manager and skips those whose view is not made
			// yet. It keeps the last one whose "channel" argument matches.
			for (Fragment f : activity.getSupportFragmentManager().getFragments())
				if (f.getView() != null && channel.equals(f.getArguments().getString("channel")))
					found[0] = f;
			return found[0] != null;
		}, 5000));
		return found[0];
	}

	/**
	 * Shorthand for TestSupport.waitFor with the 10 s limit used for views filled from the
	 * network.
	 */
	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return TestSupport.waitFor(condition, 10000);
	}

	/**
	 * Runs the main looper's pending tasks while moving its clock on by millis, so posted
	 * animations and delayed runnables such as the banner turn get to fire.
	 */
	static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** A finger pulling the list down by dy pixels and letting go. */
	static void pull(XListView list, int dy) {
		// All events share one timestamp, so the list sees only coordinates. The finger moves in
		// 20 px steps from y=20 up to dy: pull(list, 400) sends 20 moves and an up at 400, while
		// pull(list, 0) sends only down and up.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int y = 20; y <= dy; y += 20)
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, dy, 0));
	}

	/** Height of the pull-to-refresh header. */
	static int header(XListView list) {
		// The header content's parent is the view whose layout height the list changes. It reads 0
		// when closed and a positive value while the header is open.
		return ((View) list.findViewById(R.id.xlistview_head_content).getParent()).getLayoutParams().height;
	}

	static void offline(Context context) {
		// With no active network info, code that asks ConnectivityManager for the current network
		// gets none.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static Intent started(MainActivity activity, Class<?> cls) {
		// Takes the next started intent from the shadow's queue, which consumes it, then checks
		// the target class. If nothing was started, the intent is null and the call throws
		// NullPointerException.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A plain activity to hold a widget on its own. */
	static Activity host() {
		// Gives widgets and adapters a context and window without building the main screen.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static boolean back(MainActivity activity) {
		// Calls onKeyDown directly, so the boolean is the activity's own answer. In the back test
		// it is false for every press that keeps the activity and true for the press that exits.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tabsFollowPagerTapsAndFilterGrid() throws Exception {
		MainActivity activity = start(4);
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.main_comm_rlyt);
		// The tab strip is the bar layout's last child.
		FilterTabLayout strip = (FilterTabLayout) bar.getChildAt(bar.getChildCount() - 1);
		ViewGroup tabs = (ViewGroup) strip.findViewById(R.id.comm_scrollview_rg);
		assertEquals("电视直播", ((TextView) tabs.getChildAt(1)).getText().toString());

		// Tapping the third tab must move the pager to page 2. Setting the pager to page 1 must
		// then move the strip's check and highlight colour back to tab 1, so strip and pager
		// follow each other both ways.
		tabs.getChildAt(2).performClick();
		idle(500);
		assertEquals(2, pager(activity).getCurrentItem());
		pager(activity).setCurrentItem(1);
		idle(500);
		assertEquals(1, strip.getCheckId());
		assertEquals(activity.getResources().getColor(R.color.color33bbff), ((TextView) tabs.getChildAt(1)).getCurrentTextColor());

		// Opening the filter shows the grid with the current page (1) selected. Picking grid
		// position 3 closes the filter and jumps the pager to page 3.
		strip.findViewById(R.id.filter_container).performClick();
		View filter = activity.findViewById(R.id.main_filter_container);
		GridView grid = (GridView) activity.findViewById(R.id.main_filter_gridview);
		assertEquals(View.VISIBLE, filter.getVisibility());
		assertEquals(1, ((FilterAdapter) grid.getAdapter()).getSelected());
		grid.performItemClick(null, 3, 3);
		idle(500);
		assertEquals(View.GONE, filter.getVisibility());
		assertEquals(3, pager(activity).getCurrentItem());

		// with no tabs left, moving the indicator does nothing
		strip.setTabs(new ArrayList<String>());
		// The check id keeps 3, the value left by the grid pick, and index 0 on an empty tab list
		// throws nothing.
		strip.moveIndicatorTo(0);
		assertEquals(3, strip.getCheckId());
	}

	@Test
	public void backClosesFilterThenGoesToFirstTabThenAsksThenExits() throws Exception {
		// The server is stopped before start, so the screen is built with no answer from it.
		api.stop();
		MainActivity activity = start(4);
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.main_comm_rlyt);
		FilterTabLayout strip = (FilterTabLayout) bar.getChildAt(bar.getChildCount() - 1);
		// Page 2 with the filter open is the starting state for the back sequence.
		pager(activity).setCurrentItem(2);
		strip.findViewById(R.id.filter_container).performClick();

		// The first press only closes the filter and keeps page 2. The second returns to page 0.
		// The third, made while already on page 0, shows the exit toast. All three return false.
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
		// Clearing the toast record means the next assertion can only pass on a toast shown after
		// the 2.1 s wait.
		ShadowToast.reset();
		assertFalse(back(activity));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// A press right after that toast, inside the 2 s window, returns true and finishes the
		// activity.
		assertTrue(back(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recommendShowsBannerSectionsOpensPlayersAndRefreshes() throws Exception {
		MainActivity activity = start(4);
		// The recommend fragment is the one whose "channel" argument is "tj".
		Fragment rec = tab(activity, "tj");
		final XListView list = (XListView) rec.getView().findViewById(R.id.rec_listview);
		// A bound station logo means the list rows have received their data.
		assertTrue(waitFor(() -> list.findViewById(R.id.item_left_logo) != null));
		final ViewPager banner = (ViewPager) list.findViewById(R.id.focus_viewpager);
		// The banner adapter reports Integer.MAX_VALUE pages so it can keep turning, while the dot
		// row has one dot per real entry, three here.
		assertEquals(Integer.MAX_VALUE, banner.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) list.findViewById(R.id.dot_linear)).getChildCount());
		assertEquals("电视直播", ((TextView) list.findViewById(R.id.nav_name)).getText().toString());

		// station item: the live player
		list.findViewById(R.id.item_left_logo).performClick();
		// The station click must start the live player with that station's id and name as extras.
		Intent live = started(activity, CIBNPlayerActivity.class);
		assertEquals("1", live.getStringExtra(CIBNPlayerActivity.KEY_LIVE_ID));
		assertEquals("新闻综合", live.getStringExtra(CIBNPlayerActivity.KEY_LIVE_NAME));

		// the banner turns after 4 s; its second page is a short video: the video player
		idle(4100);
		// The pager keeps neighbouring pages as children, so the page is found by its title
		// instead of by child index. If no child carries that title, page stays null and the click
		// below throws.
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
		// Right after release the header is still open.
		assertTrue(header(list) > 0);
		// computeScroll is called by hand on each poll so the list's scroller advances without a
		// redraw. The header must then close to height 0.
		assertTrue(waitFor(() -> {
			list.computeScroll();
			return header(list) == 0;
		}));

		// Offline, a pull shows the no-network toast instead of refreshing.
		offline(activity);
		pull(list, 400);
		assertEquals(activity.getString(R.string.no_net_warning), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoServerTheBundledIndexIsShown() throws Exception {
		// With the server stopped, the recommend list is still filled, with a different first
		// section label and the same three banner dots.
		api.stop();
		MainActivity activity = start(4);
		final XListView list = (XListView) tab(activity, "tj").getView().findViewById(R.id.rec_listview);
		assertTrue(waitFor(() -> list.findViewById(R.id.nav_name) != null));
		assertEquals("卫视直播", ((TextView) list.findViewById(R.id.nav_name)).getText().toString());
		assertEquals(3, ((ViewGroup) list.findViewById(R.id.dot_linear)).getChildCount());
	}

	@Test
	public void bannerEntryWithoutMediaOpensTheVideoPlayer() {
		// An entry with only a title set still opens the video player, with that title as
		// play_name.
		Activity activity = host();
		UniverSuperItemEntity item = new UniverSuperItemEntity();
		item.setTitle("猫咪抢食");
		BannerPagerAdapter adapter = new BannerPagerAdapter(activity);
		// instantiateItem on a fresh ViewPager builds page 0's view, and the click goes to that
		// view's image.
		adapter.setItems(Collections.singletonList(item));
		((View) adapter.instantiateItem(new ViewPager(activity), 0)).findViewById(R.id.image).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CiPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("猫咪抢食", intent.getStringExtra("play_name"));
	}

	@Test
	public void pullListAnimatesItsHeaderRefreshesOnceAndLoadsFromItsFooter() {
		Activity activity = host();
		XListView list = new XListView(activity);
		// calls[0] counts onRefresh and calls[1] counts onLoadMore.
		final int[] calls = new int[2];
		list.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				calls[0]++;
			}

			@Override
			public void onLoadMore() {
				calls[1]++;
			}
		});
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"一"}));
		// Enabling pull-load adds the footer that is tapped at the end.
		list.setPullLoadEnable(true);
		// The list must be attached and laid out (idle 100) before its header can be animated and
		// measured.
		activity.setContentView(list);
		idle(100);

		// the header follows the animation's progress, opening and closing
		ShadowChoreographer.setPaused(true);
		for (int[] move : new int[][] {{0, 300}, {300, 0}}) {
			// Each pass animates between 0 and 300 px. After 180 ms the height must lie strictly
			// between 75 and 225, meaning partway. A further 300 ms lets the pass end before the
			// reverse one starts.
			list.animateHeaderHeight(move[0], move[1]);
			idle(30);
			idle(150);
			assertTrue(header(list) > 75 && header(list) < 225);
			idle(300);
		}

		// a touch while the refresh runs starts no second one
		pull(list, 400);
		// pull(list, 0) sends only down and up. While the first refresh is still running it must
		// not call onRefresh again, so the count stays 1.
		pull(list, 0);
		assertEquals(1, calls[0]);

		// a tap on the footer loads; the list coming to rest meanwhile loads nothing more
		((View) list.findViewById(R.id.xlistview_footer_content).getParent().getParent()).performClick();
		// Coming to rest after the footer tap must not start a second onLoadMore.
		list.onScrollStateChanged(list, XListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, calls[1]);
	}

	@Test
	public void boxLayoutWrapsToItsWidestRow() {
		final Activity activity = host();
		BoxLayout box = new BoxLayout(activity);
		box.setAdapter(new BasePagerAdapter<String>(Arrays.asList("1", "2", "3", "4", "5")) {
			@Override
			public View createView(ViewGroup parent, int position, String data) {
				View view = new View(activity);
				view.setLayoutParams(new ViewGroup.MarginLayoutParams(100, 50));
				return view;
			}
		});
		// At most 1000 px are allowed, but the measured width is the widest row, 4 × 100 = 400.
		// The height is two rows of 50.
		box.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// 4 columns: a row of 4 and a row of 1
		assertEquals(400, box.getMeasuredWidth());
		assertEquals(100, box.getMeasuredHeight());
	}
}
