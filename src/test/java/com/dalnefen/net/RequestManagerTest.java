/*
 * Robolectric tests for RequestManager and JsonRequestTask, run against the server the
 * TestSupport.Api rule provides. A recorder callback appends start, success, error and finish to
 * the shared events list and keeps the success value in result. That lets each test assert the
 * exact callback order. awaitFinish polls for "finish" because the callbacks arrive after
 * sendRequest has returned. Typed calls must yield a parsed NavEntity, untyped calls the body as a
 * String, and failures must yield error and then finish.
 */
package com.dalnefen.net;

import android.os.Handler;
import android.os.Looper;

import com.dalnefen.TestSupport;
import com.dalnefen.bean.NavEntity;
import com.dalnefen.bean.NavItemEntity;
import com.dalnefen.net.volley.ApiRequest;
import com.dalnefen.net.volley.RequestManager;
import com.dalnefen.net.volley.VolleyError;
import com.dalnefen.service.JsonRequestTask;
import com.dalnefen.util.ApiEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The network layer (started by LiveApplication) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
	@Rule
	public TestSupport.Api api = new TestSupport.Api();

	/**
	 * Written by the callbacks and read by the test. JUnit makes a new test object for each
	 * method, so these start empty every time.
	 */
	private final List<String> events = new ArrayList<>();
	private Object result;

	private RequestManager.RequestCallback recorder() {
		return new RequestManager.RequestCallback() {
			public void onStart() {
				events.add("start");
			}

			public void onFinish() {
				events.add("finish");
			}

			public void onSuccess(Object r) {
				events.add("success");
				result = r;
			}

			public void onError(VolleyError error) {
				events.add("error");
			}
		};
	}

	/**
	 * params are taken as key, value pairs in order, so an odd count throws on the last key.
	 * LinkedHashMap keeps the pairs in the order given.
	 */
	private ApiRequest request(String url, String... params) {
		ApiRequest request = new ApiRequest();
		request.setUrl(url);
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		request.setParams(map);
		return request;
	}

	private void awaitFinish() throws Exception {
		assertTrue(TestSupport.waitFor(() -> events.contains("finish"), 10000));
	}

	@Test
	public void typedAnswerIsParsedIntoTheClass() throws Exception {
		// The typed overload parses the body into NavEntity, whose channel list must include the
		// three names.
		RequestManager.getInstance().sendRequest(request(ApiEndpoints.channelUrl), NavEntity.class, recorder());
		awaitFinish();
		assertEquals(List.of("start", "success", "finish"), events);
		NavEntity nav = (NavEntity) result;
		assertEquals("200", nav.getStatus());
		List<String> channels = new ArrayList<>();
		for (NavItemEntity item : nav.getInfo().getList())
			channels.add(item.getChannel());
		assertTrue(channels.containsAll(List.of("tj", "station", "shortvideo")));
	}

	@Test
	public void rawAnswerIsHandedOnWithTheQueryParams() throws Exception {
		// The untyped overload hands back the body as a String. Every row having tvid 2 shows that
		// the query params reached the server.
		RequestManager.getInstance().sendRequest(
				request(ApiEndpoints.liveListUrl, "act", "getDayItem", "tvid", "2"), recorder());
		awaitFinish();
		JSONArray info = new JSONObject((String) result).getJSONArray("info");
		assertTrue(info.length() > 1);
		for (int i = 0; i < info.length(); i++)
			assertEquals("2", info.getJSONObject(i).getString("tvid"));
	}

	@Test
	public void postedFormIsStoredAndReadBackThroughJsonRequestTask() throws Exception {
		Map<String, String> add = new HashMap<>();
		add.put("act", "addCollectMulti");
		add.put("passid", "u1");
		add.put("video_data", "[{\"id\":\"102\",\"media\":\"shortvideo\",\"update_time\":1700000000}]");
		final List<Integer> what = new ArrayList<>();
		// The handler on the main looper records each message code. Each task gets its own pair of
		// codes, and the test waits for the first code of each pair.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				what.add(msg.what);
			}
		};
		// run() is called directly on the test thread.
		new JsonRequestTask(RuntimeEnvironment.getApplication(), ApiEndpoints.favUrl)
				.setHandler(handler).setMessageCodes(1, 2).setParams(add).run();
		assertTrue(TestSupport.waitFor(() -> what.contains(1), 10000));

		Map<String, String> get = new HashMap<>();
		get.put("act", "getCollect");
		get.put("passid", "u1");
		JsonRequestTask task = new JsonRequestTask(RuntimeEnvironment.getApplication(), ApiEndpoints.favUrl)
				.setHandler(handler).setMessageCodes(3, 4).setParams(get);
		task.run();
		assertTrue(TestSupport.waitFor(() -> what.contains(3), 10000));
		JSONObject row = ((JSONObject) task.getResult()).getJSONObject("info").getJSONArray("list").getJSONObject(0);
		assertEquals("102", row.getString("id"));
		// Only the length of collect_time is checked: it must be in the 19-character date-time
		// form, whatever the time zone.
		assertEquals("2023-11-15 06:13:20".length(), row.getString("collect_time").length());
	}

	@Test
	public void errorsEndInOnErrorThenOnFinish() throws Exception {
		// an answer that is not JSON for a typed call
		RequestManager.getInstance().sendRequest(request(ApiEndpoints.BASE_URL + "page/v101.html"),
				NavEntity.class, recorder());
		awaitFinish();
		assertEquals(List.of("start", "error", "finish"), events);

		// nothing answering
		events.clear();
		// With the server stopped mid-test, the next call has nothing to connect to and must still
		// end in error and then finish.
		api.stop();
		RequestManager.getInstance().sendRequest(request(ApiEndpoints.channelUrl), NavEntity.class, recorder());
		awaitFinish();
		assertEquals(List.of("start", "error", "finish"), events);
	}
}
