/*
 * Exercises UserCollectAndPlayListActivity and CollectionProvider under Robolectric. Rows go into
 * the favourite and play-record tables through the ContentResolver, the activity opens on the
 * pager tab given as to_index, and each list is read back as nested lists of visible texts. For a
 * signed-in user, signIn writes a user row and the MARK_REINSIDE flag. Tests then poll synced()
 * until the loading view is gone and check what the tables and ApiServer hold. The provider's own
 * URIs, notifications and table check are tested directly at the end.
 */
package com.dalnefen.collect;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.TestSupport;
import com.dalnefen.activity.UserCollectAndPlayListActivity;
import com.dalnefen.db.CollectionProvider;
import com.dalnefen.db.CollectionUris;
import com.dalnefen.db.dao.UserinfoDao;
import com.dalnefen.stub.ApiServer;
import com.dalnefen.util.ApiEndpoints;
import com.dalnefen.util.DownloadProgress;
import com.dalnefen.widget.CiTitle;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites and play history, their edit mode, the sync for a signed-in user, and CollectionProvider. */
@RunWith(RobolectricTestRunner.class)
public class UserCollectAndPlayListTest {
	/**
	 * BEFORE is 48 hours earlier than NOW, so the two always fall under different date headers.
	 */
	private static final long NOW = System.currentTimeMillis(), BEFORE = NOW - 2 * 86400000L;

	@Rule
	public TestSupport.Api api = new TestSupport.Api();

	private final Context app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	/** The database helper is one per process, so rows of an earlier test are still there. */
	@Before
	public void clear() {
		// Edit mode is a static flag that would otherwise carry over from a previous test.
		DownloadProgress.editMode = false;
		// The delete URIs and UserinfoDao are called with no selection, which clears favourites,
		// history and the user row.
		resolver.delete(CollectionUris.COLLECTION_DELETE_URI, null, null);
		resolver.delete(CollectionUris.PLAYRECORD_DELETE_URI, null, null);
		new UserinfoDao(app).delete(null, null);
	}

	@Test
	public void opensOnToIndexWithRowsNewestFirstUnderDateHeaders() {
		// The tv record has latest "3" and itime 125. It is expected as 连续剧第3集 with 上次已经看到:02:05,
		// since 125 s is 2 min 5 s. The older shortvideo row shows its yyyy-MM-dd date, and the
		// last position ends with the 没有更多了 footer.
		record(101, "shortvideo", "猫咪", BEFORE, null, null, 0);
		record(102, "tv", "连续剧", NOW, null, "3", 125);
		UserCollectAndPlayListActivity activity = start(1);
		// to_index 1 must open the pager on the history page.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(Arrays.asList("收藏记录", "播放记录"), texts(activity.findViewById(R.id.tabs)));

		assertEquals(Arrays.asList(Arrays.asList(day(NOW)), Arrays.asList("连续剧第3集", "上次已经看到:02:05"),
				Arrays.asList(day(BEFORE)), Arrays.asList("猫咪", new SimpleDateFormat("yyyy-MM-dd").format(new Date(BEFORE)), "没有更多了")),
				rows(list(activity, 1)));
		// With no favourites, the collection page hides its list and shows only the empty guide.
		View collectPage = page(activity, 0);
		assertEquals(View.GONE, collectPage.findViewById(R.id.lv_center_collect_record_list).getVisibility());
		assertEquals(Arrays.asList("您还没有收藏任何视频"), texts(collectPage.findViewById(R.id.nodata_guide_lay)));
	}

	@Test
	public void editSelectsAllAndDeletesThroughTheProvider() {
		// Two favourites on different days give four positions: header, row, header, row.
		collect(101, "猫咪", NOW, null);
		collect(102, "办公室", BEFORE, null);
		UserCollectAndPlayListActivity activity = start(0);
		assertEquals(Arrays.asList(Arrays.asList(day(NOW)), Arrays.asList("猫咪"), Arrays.asList(day(BEFORE)),
				Arrays.asList("办公室", "没有更多了")), rows(list(activity, 0)));
		TextView edit = ((CiTitle) activity.findViewById(R.id.user_history_comment_title)).getChooseTv();
		TextView all = activity.findViewById(R.id.btn_center_select_all), delete = activity.findViewById(R.id.btn_center_delete);
		// Edit turns the title's choose text into 取消 and shows the select-all and delete bar.
		edit.performClick();
		assertEquals("取消", edit.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_center_bottom_select_all_delete).getVisibility());
		// Select all checks every row, puts the count into the delete label and enables delete; a
		// second press undoes all three. Position 1 is the first data row after its header, and
		// its box reports visibility 0, which is View.VISIBLE.
		all.performClick();
		assertEquals("取消全选|删除(2)|true", all.getText() + "|" + delete.getText() + "|" + delete.isEnabled());
		assertEquals("true|0", checkBox(list(activity, 0), 1));
		all.performClick();
		assertEquals("全选|删除|false", all.getText() + "|" + delete.getText() + "|" + delete.isEnabled());
		assertEquals("false|0", checkBox(list(activity, 0), 1));
		// Selects again, then delete asks through a dialog. Confirming removes both rows through
		// the provider, empties the adapter, shows the empty guide, hides the edit bar and
		// dismisses the dialog.
		all.performClick();
		delete.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定删除记录吗?", ((TextView) dialog.findViewById(R.id.net_warning_description)).getText().toString());
		dialog.findViewById(R.id.net_warning_ok).performClick();
		// Runs work posted to the main looper by the delete before the results are read.
		ShadowLooper.idleMainLooper();

		assertEquals(0, count(CollectionUris.COLLECTION_URI));
		assertEquals(0, list(activity, 0).getAdapter().getCount());
		assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.nodata_guide_lay).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_center_bottom_select_all_delete).getVisibility());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void historyRowsShowTheSelectionAndTheListFollowsADelete() {
		// The same edit and delete path, on the history page.
		record(101, "shortvideo", "猫咪", NOW, null, null, 0);
		UserCollectAndPlayListActivity activity = start(1);
		((CiTitle) activity.findViewById(R.id.user_history_comment_title)).getChooseTv().performClick();
		activity.findViewById(R.id.btn_center_select_all).performClick();
		assertEquals("true|0", checkBox(list(activity, 1), 1));
		activity.findViewById(R.id.btn_center_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.net_warning_ok).performClick();
		ShadowLooper.idleMainLooper();
		// The ListView's own count is checked as well as the adapter's, so the list must have been
		// told about the change, not just the adapter emptied.
		assertEquals(0, list(activity, 1).getAdapter().getCount());
		assertEquals(0, list(activity, 1).getCount());
	}

	@Test
	public void signedOutShowsTheLoginPanelAndBackSlidesRight() {
		UserCollectAndPlayListActivity activity = start(0);
		// With no user row, the login panel shows the sync prompt.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nodata_bottom).getVisibility());
		assertEquals("登录后可同步您的收藏", ((TextView) activity.findViewById(R.id.no_login_msg)).getText().toString());
		// a sign-in screen's result with no user to sync starts no request, so no loading view waits for one
		activity.onActivityResult(0, 3, null);
		assertEquals(View.GONE, activity.findViewById(R.id.wait_load_dlg).getVisibility());
		CiTitle title = activity.findViewById(R.id.user_history_comment_title);
		// In the signed-out empty state, the edit action does not bring up the bottom bar.
		title.getChooseTv().performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_center_bottom_select_all_delete).getVisibility());

		// Back finishes the activity with the right-slide enter and exit animations.
		title.getBackBtn().performClick();
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.lv_push_right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.lv_push_right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void signedInSyncUploadsLocalRowsAndShowsWhatTheServerHolds() throws Exception {
		signIn();
		// Local rows carry itype lc. After the sync the only local favourite is the server's 猫咪抢食,
		// and the newest history title becomes 夏夜民谣.
		collect(101, "本地收藏", BEFORE, "lc");
		record(111, "music", "本地记录", BEFORE, "lc", null, 0);
		final UserCollectAndPlayListActivity activity = start(0);
		assertEquals(View.GONE, activity.findViewById(R.id.nodata_bottom).getVisibility());
		// synced() is combined with the table checks, so a sync that is only partly applied does
		// not pass.
		assertTrue(TestSupport.waitFor(() -> synced(activity) && count(CollectionUris.COLLECTION_URI) == 1
				&& "猫咪抢食".equals(title(CollectionUris.COLLECTION_URI)), 10000));
		// the server keeps the local times: the rows stay under the day they were collected and played
		assertEquals(Arrays.asList(Arrays.asList(day(BEFORE)), Arrays.asList("猫咪抢食", "没有更多了")), rows(list(activity, 0)));
		// Only the history list's first header is compared.
		assertEquals(Arrays.asList(day(BEFORE)), rows(list(activity, 1)).get(0));
		assertEquals("夏夜民谣", title(CollectionUris.PLAYRECORD_URI));
		// signIn set the flag to yes, and the sync leaves it as no.
		assertEquals("no", app.getSharedPreferences("MARK_REINSIDE", Context.MODE_PRIVATE).getString("mReinside", null));
	}

	@Test
	public void deletingASyncedFavouriteWhileSignedInRemovesItFromTheServer() throws Exception {
		signIn();
		// Before the delete, ApiServer answers getCollect for passid 1001 with 200. After the
		// local delete the provider count drops at once, and the server answer turns to 404 once
		// the removal request reaches it.
		collect(101, "猫咪", BEFORE, "lc");
		final UserCollectAndPlayListActivity activity = start(0);
		assertTrue(TestSupport.waitFor(() -> synced(activity) && "猫咪抢食".equals(title(CollectionUris.COLLECTION_URI)), 10000));
		assertEquals("200", serverStatus("getCollect"));
		((CiTitle) activity.findViewById(R.id.user_history_comment_title)).getChooseTv().performClick();
		activity.findViewById(R.id.btn_center_select_all).performClick();
		activity.findViewById(R.id.btn_center_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.net_warning_ok).performClick();
		assertEquals(0, count(CollectionUris.COLLECTION_URI));
		assertTrue(TestSupport.waitFor(() -> "404".equals(serverStatus("getCollect")), 10000));
		// the list is told the count after the rows are regrouped, so it lays out what the adapter holds
		assertEquals(0, list(activity, 0).getCount());
	}

	@Test
	public void syncClearsLocalRowsWhenTheServerHoldsNone() throws Exception {
		signIn();
		// These rows have no itype; once the sync finishes, both tables must be empty.
		collect(101, "猫咪", NOW, null);
		record(102, "shortvideo", "办公室", NOW, null, null, 0);
		final UserCollectAndPlayListActivity activity = start(1);
		assertTrue(TestSupport.waitFor(() -> synced(activity) && count(CollectionUris.COLLECTION_URI) == 0
				&& count(CollectionUris.PLAYRECORD_URI) == 0, 10000));
		assertEquals(0, list(activity, 1).getAdapter().getCount());
	}

	@Test
	public void aCollectionAnswerOtherThan200StartsTheHistoryStepOnce() throws Exception {
		// The rule's server is stopped so that this test can bind its own HttpServer on
		// ApiServer.PORT. That server records the act of each request body and answers status 404
		// every time.
		api.stop();
		final List<String> acts = Collections.synchronizedList(new ArrayList<>());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", ApiServer.PORT), 0);
		server.createContext("/", ex -> {
			// The regex keeps only the word after act=; for example, a body
			// a=1&act=getCollect&passid=1001 gives getCollect.
			acts.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8").replaceAll(".*act=(\\w+).*", "$1"));
			byte[] reply = "{\"status\":\"404\",\"notice\":\"\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		try {
			signIn();
			final UserCollectAndPlayListActivity activity = start(0);
			// Waits for two requests, then gives a third up to one second and ignores the outcome.
			// The list must be exactly getCollect then getHistory, so a 404 on the favourite step
			// leads to one history request and no repeat.
			assertTrue(TestSupport.waitFor(() -> synced(activity) && acts.size() > 1, 10000));
			TestSupport.waitFor(() -> acts.size() > 2, 1000);
			assertEquals(Arrays.asList("getCollect", "getHistory"), acts);
		} finally {
			// stop(0) closes at once, which frees the port for later tests.
			server.stop(0);
		}
	}

	@Test
	public void syncWithNoServerHidesTheLoadingViewAndKeepsLocalRows() throws Exception {
		// With nothing answering, the loading view still goes away and the local favourite is
		// kept.
		api.stop();
		signIn();
		collect(101, "猫咪", NOW, "lc");
		final UserCollectAndPlayListActivity activity = start(0);
		assertTrue(TestSupport.waitFor(() -> synced(activity), 10000));
		assertEquals(1, count(CollectionUris.COLLECTION_URI));
	}

	@Test
	public void providerWritesByTableAndByIdAndNotifiesTheTable() {
		// The observer is registered without descendants on both table URIs. The expected list
		// pins eleven notifications in write order: five inserts, two updates and four deletes,
		// each reported on its table's base URI.
		final List<Uri> changes = new ArrayList<>();
		ContentObserver observer = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changes.add(uri);
			}
		};
		resolver.registerContentObserver(CollectionUris.COLLECTION_URI, false, observer);
		resolver.registerContentObserver(CollectionUris.PLAYRECORD_URI, false, observer);

		long first = collect(101, "猫咪", NOW, null);
		collect(102, "办公室", BEFORE, null);
		record(101, "music", "夏夜", BEFORE, null, null, 0);
		long played = record(101, "shortvideo", "猫咪", BEFORE, null, null, 0);
		// A second shortvideo record with vid 101 returns the existing row's id and replaces its
		// title, so two play records remain: music 101 and shortvideo 101.
		assertEquals(played, record(101, "shortvideo", "猫咪抢食", NOW, null, null, 0));
		assertEquals(2, count(CollectionUris.PLAYRECORD_URI));
		assertEquals("猫咪抢食", title(CollectionUris.PLAYRECORD_URI));

		ContentValues values = new ContentValues();
		values.put("vTitle", "新标题");
		// An update by _id selection touches one favourite; an update with no selection touches
		// both play records.
		assertEquals(1, resolver.update(CollectionUris.COLLECTION_UPDATE_URI, values, "_id=?", new String[]{"" + first}));
		assertEquals(2, resolver.update(CollectionUris.PLAYRECORD_UPDATE_URI, values, null, null));
		assertEquals("新标题", title(CollectionUris.COLLECTION_URI));
		// Deletes by appended id, then removes the remaining favourite through the table URI with
		// no selection. For play records it deletes by id and then by a vMedia selection.
		assertEquals(1, resolver.delete(ContentUris.withAppendedId(CollectionUris.COLLECTION_DELETE_ID_URI, first), null, null));
		assertEquals(1, resolver.delete(CollectionUris.COLLECTION_DELETE_URI, null, null));
		assertEquals(1, resolver.delete(ContentUris.withAppendedId(CollectionUris.PLAYRECORD_DELETE_ID_URI, played), null, null));
		assertEquals(1, resolver.delete(CollectionUris.PLAYRECORD_DELETE_URI, "vMedia=?", new String[]{"music"}));
		assertEquals(0, count(CollectionUris.COLLECTION_URI) + count(CollectionUris.PLAYRECORD_URI));

		List<Uri> c = Arrays.asList(CollectionUris.COLLECTION_URI), p = Arrays.asList(CollectionUris.PLAYRECORD_URI);
		List<Uri> expected = new ArrayList<>();
		for (List<Uri> u : Arrays.asList(c, c, p, p, p, c, p, c, c, p, p))
			expected.addAll(u);
		assertEquals(expected, changes);

		// the table check closes the cursor it counts with
		final List<Cursor> opened = new ArrayList<>();
		// An in-memory database whose cursor factory records each cursor it makes. No table has
		// been created, so the favourite table must be reported absent.
		SQLiteDatabase db = SQLiteDatabase.create((d, driver, table, query) -> {
			opened.add(new SQLiteCursor(driver, table, query));
			return opened.get(opened.size() - 1);
		});
		assertFalse(new CollectionProvider().tableExists(db, CollectionUris.TABLE_COLLECTION));
		assertTrue(opened.get(0).isClosed());
	}

	private UserCollectAndPlayListActivity start(int toIndex) {
		// The to_index extra chooses which pager page is current when the activity opens.
		Intent intent = new Intent(app, UserCollectAndPlayListActivity.class).putExtra("to_index", toIndex);
		return Robolectric.buildActivity(UserCollectAndPlayListActivity.class, intent).setup().get();
	}

	/** A user row as a sign-in leaves it, and the flag that asks this screen to sync once. */
	private void signIn() {
		// passid 1001 is the user that serverStatus asks about.
		ContentValues user = new ContentValues();
		user.put("passid", 1001);
		user.put("username", "tester");
		user.put("utype", "0");
		user.put("tokens", "token1001");
		user.put("ucdate", "2024-01-01 10:00:00");
		new UserinfoDao(app).insert(user);
		app.getSharedPreferences("MARK_REINSIDE", Context.MODE_PRIVATE).edit().putString("mReinside", "yes").commit();
	}

	/** The status the API stand-in answers the signed-in user's act with. */
	private static String serverStatus(String act) throws Exception {
		// Asks favUrl for the act with passid 1001 and returns the JSON status field;
		// try-with-resources closes the stream.
		try (InputStream in = new URL(ApiEndpoints.favUrl + "?act=" + act + "&passid=1001").openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("status");
		}
	}

	/**
	 * Returns the new row's id, parsed from the URI the insert answers with.
	 */
	private long collect(int vid, String title, long time, String itype) {
		ContentValues v = row(vid, "shortvideo", title, itype);
		v.put("collectionTime", time);
		return ContentUris.parseId(resolver.insert(CollectionUris.COLLECTION_INSERT_URI, v));
	}

	/**
	 * latest may be null; itime is stored as given, 0 for rows with no progress.
	 */
	private long record(int vid, String media, String title, long time, String itype, String latest, int itime) {
		ContentValues v = row(vid, media, title, itype);
		v.put("playTime", time);
		v.put("latest", latest);
		v.put("itime", itime);
		return ContentUris.parseId(resolver.insert(CollectionUris.PLAYRECORD_INSERT_URI, v));
	}

	private static ContentValues row(int vid, String media, String title, String itype) {
		ContentValues v = new ContentValues();
		v.put("vid", vid);
		v.put("vMedia", media);
		v.put("vTitle", title);
		v.put("picUrl", "http://127.0.0.1:8089/img/v" + vid + ".png");
		v.put("itype", itype);
		return v;
	}

	/**
	 * Counts every row of the table and closes the cursor afterwards.
	 */
	private int count(Uri uri) {
		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}

	/** The newest row's title. */
	private String title(Uri uri) {
		// Sorts on the table's own time column, descending, so the first row is the newest.
		try (Cursor c = resolver.query(uri, new String[]{"vTitle"}, null, null,
				uri.equals(CollectionUris.COLLECTION_URI) ? "collectionTime desc" : "playTime desc")) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private static boolean synced(UserCollectAndPlayListActivity activity) {
		// Idles first so that results posted from other threads are applied before the visibility
		// is read.
		ShadowLooper.idleMainLooper();
		return activity.findViewById(R.id.wait_load_dlg).getVisibility() == View.GONE;
	}

	private static String day(long time) {
		// Formats in the default time zone, the one the list headers are expected to use.
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(time));
	}

	private static View page(UserCollectAndPlayListActivity activity, int index) {
		ViewPager pager = activity.findViewById(R.id.pager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	private static ListView list(UserCollectAndPlayListActivity activity, int index) {
		return page(activity, index).findViewById(R.id.lv_center_collect_record_list);
	}

	/** Each list position's visible texts, as the list would show them. */
	private static List<List<String>> rows(ListView list) {
		// Builds each position's view fresh with a null convertView, so a recycled view cannot
		// affect the texts.
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/** A row's check box: whether it is checked, and its visibility. */
	private static String checkBox(ListView list, int position) {
		CheckBox box = list.getAdapter().getView(position, null, list).findViewById(R.id.cb_edit_delete);
		return box.isChecked() + "|" + box.getVisibility();
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// A view that is not VISIBLE adds nothing, and neither do its children. Empty TextViews
		// are skipped too, so hidden labels and blank fields stay out of the expected lists.
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}
}
