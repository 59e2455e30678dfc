/*
 * Robolectric tests for the live channel list tab ("station") and the short video tab ("music")
 * inside MainActivity, reusing MainScreenTest's static helpers for startup, fragment lookup,
 * pulling and intent checks. Each test starts the four-tab screen and moves the pager to the tab's
 * page so its fragment view gets made. It then polls until rows are bound before asserting. The
 * error-view test stops the rule's server and later starts its own ApiServer, stopping that in a
 * finally block so a failed assertion does not leave it running.
 */
package com.dalnefen.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.TestSupport;
import com.dalnefen.activity.MainActivity;
import com.dalnefen.cibn.CIBNPlayerActivity;
import com.dalnefen.customplayer.CiPlayerActivity;
import com.dalnefen.fragment.ChannelListFragment;
import com.dalnefen.stub.ApiServer;
import com.dalnefen.widget.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dalnefen.main.MainScreenTest.idle;
import static com.dalnefen.main.MainScreenTest.offline;
import static com.dalnefen.main.MainScreenTest.pager;
import static com.dalnefen.main.MainScreenTest.pull;
import static com.dalnefen.main.MainScreenTest.start;
import static com.dalnefen.main.MainScreenTest.started;
import static com.dalnefen.main.MainScreenTest.tab;
import static com.dalnefen.main.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The live channel list tab and the short video tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabListsTest {

	@Rule
	public TestSupport.Api api = new TestSupport.Api();

	/**
	 * Reads the text of the TextView with the given id under root.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void channelListShowsProgrammesAndOpensTheLivePlayer() throws Exception {
		MainActivity activity = start(4);
		pager(activity).setCurrentItem(1);
		final XListView list = (XListView) tab(activity, "station").getView().findViewById(R.id.content_list);
		assertTrue(waitFor(() -> list.findViewById(R.id.tv_name) != null));
		// Climbs from the name view up to the list's direct child, so row is the whole item that
		// receives the click.
		View row = (View) list.findViewById(R.id.tv_name).getParent();
		while (row.getParent() != list)
			row = (View) row.getParent();
		assertEquals("新闻综合", text(row, R.id.tv_name));
		// The current programme's time must have the form HH:MM.
		assertTrue(text(row, R.id.tv_now).matches("\\d\\d:\\d\\d"));
		assertTrue(text(row, R.id.tv_next_title).length() > 0);

		row.performClick();
		Intent intent = started(activity, CIBNPlayerActivity.class);
		assertEquals("1", intent.getStringExtra(CIBNPlayerActivity.KEY_LIVE_ID));
		assertEquals("新闻综合", intent.getStringExtra(CIBNPlayerActivity.KEY_LIVE_NAME));
	}

	@Test
	public void channelListErrorViewTellsNoDataOrNoNetworkAndRetries() throws Exception {
		// With no server, the first load shows the error view with the no-data message and hides
		// the loading view.
		api.stop();
		MainActivity activity = start(4);
		pager(activity).setCurrentItem(1);
		final View view = tab(activity, "station").getView();
		final ViewGroup error = (ViewGroup) view.findViewById(R.id.chlist_errorlistpager);
		final TextView message = (TextView) error.getChildAt(0);
		assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
		assertEquals(activity.getString(R.string.ci_error_no_data), message.getText().toString());
		assertEquals(View.GONE, view.findViewById(R.id.chlist_commloading).getVisibility());

		// The test goes offline before tapping retry. The loading view shows at once, and the
		// message then switches to the no-network text.
		offline(activity);
		error.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.chlist_commloading).getVisibility());
		assertTrue(waitFor(() -> message.getText().toString().equals(activity.getString(R.string.ci_error_no_network))));

		// A fresh server is started for the second retry, which must fill the list and hide the
		// error view.
		ApiServer server = ApiServer.start();
		try {
			error.getChildAt(1).performClick();
			assertTrue(waitFor(() -> view.findViewById(R.id.tv_name) != null));
			assertEquals(View.GONE, error.getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void channelListTakesAPostPairWithNoValue() throws Exception {
		MainActivity activity = start(4);
		// A fragment is built by hand with a post string whose last pair has an empty value
		// (area=) and is added with no container. The list must still load.
		final ChannelListFragment fragment = new ChannelListFragment();
		Bundle args = new Bundle();
		args.putString("act", "getLive");
		args.putString("channel", "station");
		args.putString("post", "type=tv&area=");
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
		// The adapter count includes the header and the footers.
		final XListView list = (XListView) fragment.getView().findViewById(R.id.content_list);
		// header + stations + 2 footers
		assertTrue(waitFor(() -> list.getAdapter().getCount() > 3));
	}

	@Test
	public void shortVideosLoadPagesToTheEndRefreshAndOpenThePlayer() throws Exception {
		MainActivity activity = start(4);
		pager(activity).setCurrentItem(3);
		View view = tab(activity, "music").getView();
		final XListView list = (XListView) view.findViewById(R.id.sv_listview);
		// header + focus + 2 rows + 2 footers; 9 videos are 3 pages of 4
		assertTrue(waitFor(() -> list.getCount() == 6));
		// Each scroll to the end followed by a rest loads the next page. The count goes from 6 to
		// 8 (two more rows of 2), then to 9 (one row holding the ninth video). A third load adds
		// nothing, so the count stays 9.
		for (final int count : new int[] {8, 9, 9}) {
			// scrolled to the end, the list comes to rest
			list.setSelection(list.getCount() - 1);
			idle(100);
			list.onScrollStateChanged(list, XListView.OnScrollListener.SCROLL_STATE_IDLE);
			idle(500);
			assertTrue(waitFor(() -> list.getCount() == count));
		}
		// the last row holds one video: no other video beside it
		View last = list.getChildAt(6 - list.getFirstVisiblePosition());
		assertEquals("小提琴协奏", text(last, R.id.item_left_title));
		assertFalse(last.findViewById(R.id.item_right_title).isShown());

		// The pull below must start at the top of the list.
		list.setSelection(0);
		idle(100);
		final View banner = view.findViewById(R.id.sv_update_lyt);
		// The update banner shows after the refresh, and the 4.1 s idle below must hide it again.
		pull(list, 400);
		assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE));
		// page 2 alone: header + 2 rows + 2 footers
		assertEquals(5, list.getCount());
		idle(4100);
		assertEquals(View.GONE, banner.getVisibility());

		// The first item after the refresh must open the video player with its name, its direct
		// address and the tab's channel as play_tvtype.
		list.findViewById(R.id.item_left_logo).performClick();
		Intent intent = started(activity, CiPlayerActivity.class);
		assertEquals("校园合唱", intent.getStringExtra("play_name"));
		assertEquals("http://127.0.0.1:8089/media/v115.mp4", intent.getStringExtra("play_straight"));
		assertEquals("music", intent.getStringExtra("play_tvtype"));
	}
}
