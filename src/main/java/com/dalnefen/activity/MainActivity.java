/*
 * Main screen that fetches the channel list from the network and falls back to a bundled nav.json
 * asset, then builds a pager with one page per channel. With two or more channels it also adds a
 * tab bar and fills a grid of filter tiles. The tab bar, pager and grid are kept in step by three
 * listeners: a tab selection moves the pager, a page change moves the tab indicator, and a grid
 * click selects a tab. The Back key closes the filter, returns to the first page, or exits on a
 * second press within two seconds.
 */
package com.dalnefen.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalnefen.R;
import com.dalnefen.adapter.FilterAdapter;
import com.dalnefen.adapter.TabFragmentPagerAdapter;
import com.dalnefen.bean.NavEntity;
import com.dalnefen.bean.NavItemEntity;
import com.dalnefen.net.volley.ApiRequest;
import com.dalnefen.net.volley.RequestManager;
import com.dalnefen.net.volley.VolleyError;
import com.dalnefen.plugin.PlugInvoke;
import com.dalnefen.service.UpdateChecker;
import com.dalnefen.util.ApiEndpoints;
import com.dalnefen.util.AssetReader;
import com.dalnefen.util.DeviceInfo;
import com.dalnefen.widget.CiCommLoading;
import com.dalnefen.widget.CiViewPager;
import com.dalnefen.widget.FilterTabLayout;
import com.dalnefen.widget.InterceptLinearLayout;
import com.google.gson.Gson;
import com.statistic2345.log.Statistics;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

	private CiViewPager mainPager;
	private CiCommLoading loadingView;

	private FilterTabLayout filterPanel;

	private InterceptLinearLayout filterContainer;
	private GridView filterGrid;
	private FilterAdapter filterAdapter;

	private int currentTab;

	/**
	 * Selecting a tab moves the pager with the default animation; reselecting jumps there without
	 * animation.
	 */
	private FilterTabLayout.TabChangeListener filterChangeListener = new FilterTabLayout.TabChangeListener() {

		@Override
		public void onTabSelected(int tab) {
			mainPager.setCurrentItem(tab);
		}

		@Override
		public void onTabReselected(int tab) {
			mainPager.setCurrentItem(tab, false);
		}
	};
	private FilterTabLayout.FilterSwitchListener filterSwitchListener = new FilterTabLayout.FilterSwitchListener() {

		@Override
		public void onFilterOpened() {
			// Highlights the tile of the page now shown before the grid becomes visible.
			if (filterAdapter != null) {
				filterAdapter.setSelected(mainPager.getCurrentItem());
			}
			filterContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFilterClosed() {
			filterContainer.setVisibility(View.GONE);
		}
	};
	private CiViewPager.CiViewPagerListener pageChangeListener = new CiViewPager.CiViewPagerListener() {

		@Override
		public void onPageSelected(int tab) {
			// Keeps the tab indicator on the page the user swiped to.
			filterPanel.moveIndicatorTo(tab);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private TabFragmentPagerAdapter pagerAdapter;

	/**
	 * Set for two seconds after a Back press on the first page with the filter closed; a Back
	 * press while it is set exits the app.
	 */
	private boolean exitPending = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Channel entries from the network or the asset; onMoreTagClick uses their order to turn a py
	 * value into a page index.
	 */
	private List<NavItemEntity> navItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdateChecker.init(this);
		// The result code is not checked; any result starts an Umeng update check that may run
		// over mobile data and downloads full packages, not delta ones.
		UpdateChecker.setListener(new UpdateChecker.UpdateListener() {

			@Override
			public void onUpdateResult(int code) {
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setDeltaUpdate(false);
				UmengUpdateAgent.update(MainActivity.this);
			}
		});
		setContentView(R.layout.lv_activity_main);
		// Views and the filter adapter must exist before loadNavData, because its callbacks show
		// and hide the loading view and fill the adapter.
		initViews();
		setListeners();

		loadNavData();
		checkPluginUpdate();
	}

	// 初始化页面布局控件
	private void initViews() {
		mainPager = (CiViewPager) findViewById(R.id.main_viewpager);
		loadingView = (CiCommLoading) findViewById(R.id.main_commloading);
		filterContainer = (InterceptLinearLayout) findViewById(R.id.main_filter_container);
		filterGrid = (GridView) findViewById(R.id.main_filter_gridview);
		filterAdapter = new FilterAdapter(appContext);
		filterGrid.setAdapter(filterAdapter);
	}

	private void setListeners() {
		filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				filterPanel.selectTab(position);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void loadNavData() {
		ApiRequest request = new ApiRequest();
		request.setApiName("alive_v1");
		request.setVersionName(DeviceInfo.getVersionName(appContext));
		request.setUrl(ApiEndpoints.channelUrl);
		request.setMethod(ApiRequest.DEFAULT_METHOD);
		// RequestManager parses the response into a NavEntity and reports start, success and error
		// through this callback.
		RequestManager.getInstance().sendRequest(request, NavEntity.class,
				new RequestManager.RequestCallback() {

					@Override
					public void onStart() {
						loadingView.show();
					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onSuccess(Object result) {
						Log.i("info", "result.." + result);
						handleNavResult((NavEntity) result);
					}

					@Override
					public void onError(VolleyError error) {
						// Any network error falls back to the bundled channel list.
						loadLocalNav();
					}
				});
	}

	private void handleNavResult(NavEntity result) {
		// A response is used only when its status is the string "200", it has an info block and
		// its list has at least one entry; otherwise the bundled list is shown.
		if (result == null || !"200".equals(result.getStatus())
				|| result.getInfo() == null) {
			loadLocalNav();
			return;
		}

		navItems = result.getInfo().getList();
		if (navItems == null || navItems.size() <= 0) {
			loadLocalNav();
			return;
		}
		showNavItems(navItems);
	}

	private void loadLocalNav() {
		// If the asset yields no entity or no info block, navItems keeps its previous value,
		// possibly null. showNavItems still runs, so the loading view is hidden either way.
		NavEntity nav = readLocalNav();
		if (nav != null && nav.getInfo() != null)
			navItems = nav.getInfo().getList();
		showNavItems(navItems);
	}

	private NavEntity readLocalNav() {
		String nav = AssetReader.readAssetAsString(
				appContext.getApplicationContext(), "nav.json");
		// Gson returns null for null input, which loadLocalNav checks before reading the info
		// block.
		return new Gson().fromJson(nav, NavEntity.class);
	}

	private void showNavItems(List<NavItemEntity> list) {
		// The pager is built even for a null or one-item list; only two or more items add the tab
		// bar and fill the grid, so with a single channel filterPanel remains null.
		loadingView.hide();
		List<String> tabs = new ArrayList<>();
		if (list != null)
			for(NavItemEntity entity : list)
				tabs.add(entity.getName());
			
		pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), list);
		mainPager.setAdapter(pagerAdapter);
		// Keeps one page on each side of the current one alive.
		mainPager.setOffscreenPageLimit(1);
		mainPager.setOnPageChangeListener(pageChangeListener);
		if (list != null && list.size() > 1) {
			RelativeLayout mCommRlyt = (RelativeLayout) findViewById(R.id.main_comm_rlyt);
			filterPanel = new FilterTabLayout(this, true);
			filterPanel.setTabs(tabs);
			mCommRlyt.addView(filterPanel);// 标题栏
			filterPanel.setOnChangedListener(filterChangeListener);// 标题上监听
			filterPanel.setOnClickFilterSwitch(filterSwitchListener);
			filterAdapter.setItems(list);
		}
	}
	
	private void checkPluginUpdate() {
		String pluginVersion = LiveApplication.configStore
				.getValue("plugin_version");
		// With no stored plugin version the check starts from "1".
		if (pluginVersion == null)
			pluginVersion = "1";
		PlugInvoke.checkUpdaeAndInstall(getApplicationContext(), "all",
				pluginVersion);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only on the exiting press; other keys and the other Back cases return
		// false.
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (filterPanel != null && filterPanel.isFilterOpen()) {
				filterPanel.closeFilter();
			} else if (mainPager != null && mainPager.getCurrentItem() != 0) {
				mainPager.setCurrentItem(0);
			} else {
				if (!exitPending) {
					exitPending = true;
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					// Clears the flag after 2000 ms, so the exiting press must come within two
					// seconds of the first.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							exitPending = false;
						}
					}, 2000);
				} else {
					exitApp(true);
					handled = true;
				}
			}
		}
		return handled;
	}

	private boolean killProcess = false;

	/**
	 * exit application
	 */
	public void exitApp(boolean killProcess) {
		// Statistics are flushed before the process may be killed; finish() is reached when
		// killProcess is false or the kill throws.
		Statistics.exitStatistic();
		this.killProcess = killProcess;
		killProcessIfNeeded();
		finish();
	}

	private void killProcessIfNeeded() {
		if (killProcess) {
			try {
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				// A SecurityException, for example when the kill-background permission is missing,
				// is caught and printed, and the app then finishes normally.
				am.killBackgroundProcesses(getPackageName());
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Switches to the tab whose py equals the given value; if several match, the last one wins.
	 * navItems must already be loaded, and null entries or entries without py are skipped.
	 */
	public void onMoreTagClick(String py) {
		Log.i("info", "..processMoreTagClick");
		for(int i=0; i<navItems.size(); i++) {
			NavItemEntity nav = navItems.get(i);
			if(nav==null) continue;
			String pinyin = nav.getPy();
			if(pinyin != null && pinyin.equals(py)) {
				Log.i("info", "setCurrentItem");
				mainPager.setCurrentItem(i);
			}
		}
	}
}
