/*
 * Loads the recommendation feed into a pull-to-refresh XListView and routes item clicks to the
 * players. onActivityCreated builds the views and listeners, then sends a request. A reply with
 * status "200" and non-null info is shown as is; any other reply or a network error falls back to
 * the bundled index.json asset. Item clicks start either the live-station player or the general
 * player with a map of play fields, and "more" clicks are passed to MainActivity.
 */
package com.dalnefen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalnefen.R;
import com.dalnefen.adapter.UniverListAdapter;
import com.dalnefen.activity.MainActivity;
import com.dalnefen.bean.RecEntity;
import com.dalnefen.bean.UniverSuperItemEntity;
import com.dalnefen.bean.UniverTitleEntity;
import com.dalnefen.net.volley.ApiRequest;
import com.dalnefen.net.volley.RequestManager;
import com.dalnefen.net.volley.VolleyError;
import com.dalnefen.util.ApiEndpoints;
import com.dalnefen.util.AssetReader;
import com.dalnefen.util.DeviceInfo;
import com.dalnefen.util.NetworkUtils;
import com.dalnefen.util.PlayerLauncher;
import com.dalnefen.util.RecListBuilder;
import com.dalnefen.widget.CiCommLoading;
import com.dalnefen.widget.XListView;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 推荐 。<br/>
 */
public class RecommendFragment extends Fragment implements XListView.XListViewListener {
	
	private XListView listView;

    private final static int kindZero = 0;
    private final static int kindOne = 1;
    private final static int kindTwo = 2;
	
	private UniverListAdapter adapter;
    
    private int pageIndex;
    private Activity hostActivity;
    private CiCommLoading loadingView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Spins without pausing until getActivity() returns a host; all later calls use
		// hostActivity instead of getActivity().
		while (hostActivity == null) {
			if (getActivity() != null) {
				hostActivity = getActivity();
			}
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's own root layout parameters are not applied.
		return inflater.inflate(R.layout.lv_fragment_rec, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first because it creates the adapter that initListeners configures;
		// the request goes out last.
		initView();
		initListeners();
		requestRecommend();
	}

	private void initView() {
		Log.e("info","initView");
        loadingView = (CiCommLoading) getView().findViewById(R.id.rec_commloading);
        loadingView.show();

        listView = (XListView) getView().findViewById(R.id.rec_listview);

		// Load-more is off and the footer hidden, so only pull-to-refresh reaches the listener.
		listView.setPullRefreshEnable(true);//设置下拉刷新下拉加载开关
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		
		listView.setFooterShow(false);
		adapter = new UniverListAdapter(hostActivity);
		listView.setAdapter(adapter);
        loadingView.show();
	}
	
	private void initListeners() {
		adapter.setItemClickListener(new UniverListAdapter.ItemClickListener() {
			
			@Override
			public void onItemClick(UniverSuperItemEntity itemEntity) {
				Log.i("info", "342..itemEntity.." + itemEntity);
				String media = itemEntity.getMedia();
				boolean hasNet = NetworkUtils.isNetworkAvailable(hostActivity
						.getApplicationContext());
				// Every click is refused with a toast while no network is available.
				if (!hasNet) {
					Toast.makeText(hostActivity, R.string.has_no_network,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Live stations need both an id and a name; if either is empty, only a toast is
				// shown.
				if ("station".equals(media)) {//cibn直播
					String station_id = itemEntity.getId();
					String station_name = itemEntity.getStation_name();
					Log.e("info", "cibn直播-->:id.." + station_id + "..name.." + station_name);
					if (TextUtils.isEmpty(station_id)||TextUtils.isEmpty(station_name)) {
						Toast.makeText(hostActivity,
								"信息不全", Toast.LENGTH_SHORT).show();
					}else {
						PlayerLauncher.launchCibnPlayer(hostActivity, station_id, station_name);
					}
				} else {
					// Any other media is passed to the general player as a map of title, source,
					// page url, direct url, id and media.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("play_name", itemEntity.getTitle());
					map.put("play_source", itemEntity.getSource());
					map.put("play_url", itemEntity.getUrl());
					map.put("play_straight", itemEntity.getPlayer_url());
					map.put("play_tvid", itemEntity.getId()); 
					map.put("play_tvtype", itemEntity.getMedia());
					PlayerLauncher.launchPlayer(hostActivity, map);
				}
			}
		});

		adapter.setTitleClickListener(new UniverListAdapter.TitleClickListener() {
			
			@Override
			public void onTitleClick(UniverTitleEntity titleEntity) {
				// Title clicks only show a toast with the title name.
				Toast.makeText(hostActivity, "click"+titleEntity.getName(), Toast.LENGTH_SHORT).show();
			}

		});


		adapter.setMoreTagListener(new UniverListAdapter.MoreTagListener() {
			/*
				点击更多时跳转
				 */
			@Override
			public void onMoreTagClick(String py) {
				// Any failure, such as a host that is not a MainActivity, is caught and only
				// printed.
				try {
					((MainActivity) getActivity()).onMoreTagClick(py);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private RecEntity loadLocalRecommend() {
		// Parses the bundled index.json asset with Gson; it is the data shown when the network
		// reply cannot be used.
		String json = AssetReader.readAssetAsString(hostActivity.getApplicationContext(), "index.json");
		Gson gson = new Gson();
		return gson.fromJson(json, RecEntity.class);
	}

	private void requestRecommend() {
		ApiRequest req = new ApiRequest();
		req.setApiName("alive_v1");
		req.setVersionName(DeviceInfo.getVersionName(hostActivity));
		req.setUrl(ApiEndpoints.indexUrl);
		req.setMethod(ApiRequest.DEFAULT_METHOD);

		RequestManager.getInstance().sendRequest(req, RecEntity.class, new RequestManager.RequestCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// Ends the pull-to-refresh animation whatever the outcome of the request.
				listView.stopRefresh();
			}

			@Override
			public void onSuccess(Object o) {
				RecEntity entity = (RecEntity) o;
				// The server data is used only when the entity exists, its status is exactly "200"
				// and its info is present.
				if (entity != null && "200".equals(entity.getStatus())
						&& entity.getInfo() != null) {
					showRecommend(entity);
				} else {
					showLocalFallback();
				}
			}

			@Override
			public void onError(VolleyError error) {
				showLocalFallback();
			}
		});
	}

	private void showLocalFallback() {
		showRecommend(loadLocalRecommend());
	}

	/**
	 * Hides the loading view and replaces the adapter items with the list RecListBuilder builds
	 * from the entity.
	 */
	private void showRecommend(RecEntity entity) {
		loadingView.hide();
		adapter.setItems(RecListBuilder.buildRecList(entity));
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onRefresh() {
        // Without network the refresh stops at once with a warning; if hostActivity is null the
        // check is skipped and the request is sent.
        if (hostActivity != null&&!NetworkUtils.isNetworkAvailable(hostActivity)) {
            Toast.makeText(hostActivity, R.string.no_net_warning, Toast.LENGTH_SHORT).show();
            listView.stopRefresh();
            return;
        }
        requestRecommend();
	}

	@Override
	public void onLoadMore() {
	}
	
}
