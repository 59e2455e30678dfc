/*
 * Builds MainActivity through Robolectric with no ApiServer running and reads the bundled nav.json
 * asset. It then checks that the main ViewPager gets one page per entry of info.list, and that
 * each entry's name appears as text inside the FilterTabLayout children of the tab bar. The
 * pager's adapter may be set later, so the test polls with TestSupport.waitFor, which idles the
 * main looper between checks.
 */
package com.dalnefen;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnefen.activity.MainActivity;
import com.dalnefen.widget.FilterTabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app starts, and with no server answering MainActivity shows nav.json's tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	@Test
	public void startsWithOneTabPerNavEntryWhenNoServerAnswers() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		InputStream in = activity.getAssets().open("nav.json");
		// The \A delimiter makes Scanner return the whole stream as a single token, so the entire
		// asset is parsed as one JSON object.
		JSONArray nav = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
				.getJSONObject("info").getJSONArray("list");
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
		// Polls for up to ten seconds; getCount below is only reached once an adapter has been
		// set.
		assertTrue(TestSupport.waitFor(() -> pager.getAdapter() != null, 10000));
		assertEquals(nav.length(), pager.getAdapter().getCount());

		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.main_comm_rlyt);
		List<String> texts = new ArrayList<>();
		// Only FilterTabLayout children of the bar are searched, so text elsewhere in the bar
		// cannot satisfy the name checks.
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof FilterTabLayout)
				collect(bar.getChildAt(i), texts);
		for (int i = 0; i < nav.length(); i++)
			assertTrue(texts.contains(nav.getJSONObject(i).getString("name")));
	}

	/**
	 * Depth-first walk that adds the text of every TextView, including subclasses, and then
	 * descends into any ViewGroup.
	 */
	private static void collect(View view, List<String> out) {
		if (view instanceof TextView)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
