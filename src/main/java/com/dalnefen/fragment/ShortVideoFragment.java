/*
 * Shows a paged list of short videos fetched from a channel list endpoint, and opens a player when
 * an item is tapped. The arguments give act, channel and an optional post query string; these and
 * a page number go into one shared params map that is sent with each request. loadData picks the
 * page from loadMode (initial, load more or refresh), and the callback hands results to
 * handleSuccess, which either appends a page or replaces the list with a randomly chosen page. The
 * loading flag stops pull gestures from starting a second request, and a Handler drives a short
 * update banner after a refresh.
 */
package com.dalnefen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnefen.R;
import com.dalnefen.adapter.UniverListAdapter;
import com.dalnefen.bean.ShortVideoEntity;
import com.dalnefen.bean.UniverBean;
import com.dalnefen.bean.UniverSuperItemEntity;
import com.dalnefen.util.AnimationFactory;
import com.dalnefen.util.ApiEndpoints;
import com.dalnefen.util.DeviceInfo;
import com.dalnefen.util.NetworkUtils;
import com.dalnefen.util.PlayerLauncher;
import com.dalnefen.util.ShortVideoListBuilder;
import com.dalnefen.net.volley.ApiRequest;
import com.dalnefen.net.volley.RequestManager;
import com.dalnefen.net.volley.VolleyError;
import com.dalnefen.widget.CiCommLoading;
import com.dalnefen.widget.CiErrorView;
import com.dalnefen.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 短视频列表
 */
public class ShortVideoFragment extends Fragment implements XListView.XListViewListener {

    /**
     * Starting value of lastPage; as 0 it never equals a real page number, since pages start at 1.
     */
    private static final int DEFAULT_FLAG = 0;
    /**
     * init mode 初始化模式
     */
    public static final int MODE_INITIAL = 1;

    /**
     * load more mode 加载更多模式
     */
    public static final int MODE_LOAD_MORE = 2;

    /**
     * refresh mode 刷新模式
     */
    public static final int MODE_REFRESH = 3;
    private Activity activity;

    private CiCommLoading loadingView; // 加载中loading 界面
    private CiErrorView errorView; // 加载失败和网络未连接时的界面

    private XListView listView;

    private UniverListAdapter adapter;

    private RelativeLayout updateLayout;

    private TextView updateText;

    private String title;
    private String post;
    private String act;
    private String channel;

    // 视频列表
    private List<UniverBean> videos;

    /**
     * Page sent in the latest request.
     */
    private int currentPage = 1;
    /**
     * Page that the next load-more request starts from.
     */
    private int nextPage = 1;
    /**
     * Page that the next refresh requests; it starts at 2, and replaceWithRandomPage then picks it
     * at random.
     */
    private int refreshPage = 2;

    /**
     * Query parameters shared by every request. Entries parsed from post are kept, while act,
     * channel and page are set again on each loadData call and overwrite any keys of the same name
     * from post.
     */
    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    /**
     * Decides how loadData picks the page and how handleSuccess merges the result; it is set
     * before each loadData call.
     */
    private int loadMode = MODE_INITIAL;
    boolean loading = false;
    private int totalPages = -1;
    private boolean loadMoreEnabled = true;
    private boolean refreshEnabled = true;
    private int lastPage = DEFAULT_FLAG;
    private final int pageSizeLimit = 1;
    private final int initialPageNo = 2;

    /**
     * Message 1 ends the refresh, scrolls to the top and slides the update banner in, then queues
     * message 2 four seconds later to slide it out again. replaceWithRandomPage sends message 1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    listView.stopRefresh();
                    updateText.setText("已更新16条视频");
                    listView.setSelection(0);
                    updateLayout.setVisibility(View.VISIBLE);
                    updateLayout.clearAnimation();
                    updateLayout.startAnimation(AnimationFactory.createPushDownInAnimation(activity, null));
                    handler.sendEmptyMessageDelayed(2, 4000);
                    break;
                case 2:
                    updateLayout.setVisibility(View.GONE);
                    updateLayout.clearAnimation();
                    updateLayout.startAnimation(AnimationFactory.createPushUpOutAnimation(activity, null));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        while (true) {
            if (activity != null) {
                break;
            }
            if (getActivity() != null) {
                activity = getActivity();
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lv_fragment_shortvideo, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: arguments must be read before loadData uses act and channel, and
        // initViews must create the adapter, error view and list before bindListeners attaches to
        // them.
        readArguments();
        initViews();
        bindListeners();
        loadMode = MODE_INITIAL;
        loadData();
    }

    /**
     * When post is present it is split into params; an empty or missing post becomes "" and adds
     * nothing. Without a bundle, act and channel stay null and are later put into params as null.
     */
    private void readArguments() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            title = bundle.getString("title");
            act = bundle.getString("act");
            channel = bundle.getString("channel");
            post = bundle.getString("post");
            Log.i("info", "post.." + post + "..channel.." + channel + "..act.." + act);
            if (TextUtils.isEmpty(post)) {
                post = "";
            } else {
                parseLinkParams(post);
            }
        }

    }

    /**
     * Splits a query string on & and then on =, so "a=1&b" yields a→1 and b→"". Only the text
     * between the first and second = is kept, so "k=x=y" stores k→x, and a later duplicate key
     * replaces the earlier one.
     */
    private void parseLinkParams(String linkParams) {
        String[] array = linkParams.split("&");
        for (int i = 0; i < array.length; i++) {
            String[] tempArray = array[i].split("=");
            params.put(tempArray[0], tempArray.length > 1 ? tempArray[1] : "");
        }
        Log.i("info", "linkParams.." + params);
    }

    /**
     * Finds the views, turns on pull-to-refresh but not pull-to-load, hides the footer, attaches a
     * fresh adapter and an empty videos list, then shows the loading view until the first response
     * arrives.
     */
    private void initViews() {
        updateLayout = (RelativeLayout) getView().findViewById(R.id.sv_update_lyt);
        updateText = (TextView) getView().findViewById(R.id.sv_update_lyt_tv);

        loadingView = (CiCommLoading) getView().findViewById(R.id.sv_commloading);
        errorView = (CiErrorView) getView().findViewById(R.id.sv_errorlistpager);
        listView = (XListView) getView().findViewById(R.id.sv_listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setFooterShow(false);
        adapter = new UniverListAdapter(activity);
        listView.setAdapter(adapter);

        videos = new ArrayList<UniverBean>();
        showLoading();
    }

    private void bindListeners() {
        // On a tap, a toast is shown when offline. Otherwise the item's title, source, URL, player
        // URL, id and media are copied under play_* keys and handed to PlayerLauncher.
        adapter.setItemClickListener(new UniverListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(UniverSuperItemEntity itemEntity) {

                // 判断网络是否可用，如果不可用，toast提示
                if (!NetworkUtils
                        .isNetworkAvailable(activity.getApplicationContext())) {
                    Toast.makeText(activity, R.string.has_no_network,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 网络可用，跳转到视频播放器
                    HashMap<String, String> map = new HashMap<>();
                    map.put("play_name", itemEntity.getTitle());
                    map.put("play_source", itemEntity.getSource());
                    map.put("play_url", itemEntity.getUrl());
                    map.put("play_straight", itemEntity.getPlayer_url());
                    map.put("play_tvid", itemEntity.getId());
                    map.put("play_tvtype", itemEntity.getMedia());
                    PlayerLauncher.launchPlayer(activity, map);
                }
            }
        });


        // A retry shows the loading view and reruns loadData in whatever loadMode is current.
        errorView.setOnTryAgainClickListener(new CiErrorView.OnTryAgainClickListener() {

            @Override
            public void onTryAgainClick() {
                showLoading();
                loadData();
            }
        });

        listView.setXListViewListener(this);

    }

    /**
     * With no network it only resets the UI for the current mode: the error view on the first
     * load, otherwise ending the pull-refresh or hiding the footer. With a network it builds the
     * request, puts act, channel and the chosen page into params and sends it; results come back
     * in the callback below.
     */
    private void loadData() {
        // 判断网络是否可用，如果不可用，toast提示
        if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            Toast.makeText(activity, "当前网络不可用", Toast.LENGTH_SHORT).show();
            if (loadMode == MODE_INITIAL) {
                showNetworkError();
            } else if (loadMode == MODE_REFRESH) {
                listView.stopRefresh();
            } else if (loadMode == MODE_LOAD_MORE) {
                listView.setFooterShow(false);
            }
        } else {// 网络可用，根据加载模式确定页码并请求数据
            Log.i("info", "loadData.....");
            ApiRequest request = new ApiRequest();
            request.setApiName("alive_v1");
            request.setVersionName(DeviceInfo.getVersionName(activity));

            // 准备参数
            params.put("act", this.act);
            params.put("channel", this.channel);
            // 判断加载模式，确定当前页码
            if (loadMode == MODE_LOAD_MORE) {
                // Moves ahead only when nextPage still points at the page shown last and more
                // pages exist. For example, after an initial load reporting 5 pages, nextPage and
                // lastPage are both 1, so this requests page 2; appendPage then moves nextPage to
                // 3 for the following call.
                if (nextPage == lastPage && nextPage < totalPages) {
                    nextPage++;
                }
                currentPage = nextPage;
            } else if (loadMode == MODE_REFRESH) {
                // A refresh asks for the page chosen at random by the previous refresh, or page 2
                // the first time.
                currentPage = refreshPage;
            } else {
                currentPage = 1;
            }
            params.put("page", "" + currentPage);
            request.setParams(params);

            if (loadMode == MODE_LOAD_MORE) {
                listView.setFooterShow(true);
            }
            // onLoadMore and onRefresh refuse to start while this is true. onFinish, onError and
            // the failure branch of onSuccess clear it.
            loading = true;
            request.setUrl(ApiEndpoints.channelListUrl);
            request.setMethod(ApiRequest.DEFAULT_METHOD);
            RequestManager.getInstance().sendRequest(request,
                    ShortVideoEntity.class,
                    new RequestManager.RequestCallback() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish() {
                            Log.e("info", "onFinish");
                            loading = false;
                        }

                        @Override
                        public void onSuccess(Object result) { // 接口返回成功
                            Log.e("info", "onSuccess");
                            ShortVideoEntity response = (ShortVideoEntity) result;
                            /*
                             * 接口请求成功，执行Success处理函数
                             * 如果status不等于200，或，info为null或者data为空则执行失败的处理逻辑
                             */
                            if (response == null
                                    || !"200".equals(response.getStatus())
                                    || response.getInfo() == null
                                    || response.getInfo().getRecommend() == null
                                    || response.getInfo().getRecommend().size() == 0) {
                                loading = false;
                                // Outside the initial mode the list already has content, so the
                                // gesture is ended and a toast reports that all videos are shown.
                                // On the first load the error view replaces the loading view.
                                if (loadMode != MODE_INITIAL) {
                                    listView.setFooterShow(false);
                                    listView.stopRefresh();
                                    Toast.makeText(activity, "已显示全部视频",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    showNetworkError();
                                }
                            } else {
                                handleSuccess(response.getInfo());
                            }
                        }

                        @Override
                        public void onError(VolleyError error) { // 接口返回失败
                            Log.e("info", "onError");
                            loading = false;
                            // Handled the same way as an empty success: later modes keep their
                            // list and end the gesture, and the first load shows the error view.
                            if (loadMode != MODE_INITIAL) {
                                listView.setFooterShow(false);
                                listView.stopRefresh();
                                Toast.makeText(activity, "已显示全部视频",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                showNetworkError();
                            }
                        }
                    });
        }
    }

    /**
     * Hides the loading and error views, reads the page count, and turns load-more off once
     * currentPage reaches it. A load-more result is appended, a refresh result replaces the list,
     * and an initial result sets lastPage and fills the empty list; the same videos list object is
     * then handed to the adapter. With fewer than 1 page, the load-more and refresh modes return
     * before touching the list.
     */
    private void handleSuccess(ShortVideoEntity.InfoEntity info) {
        Log.e("info", "handleSuccess");
        loadingView.hide();
        errorView.hide();
        totalPages = ShortVideoListBuilder.getPagesCount(info);
        Log.i("info", "mCurrentPage.." + currentPage + "..pages.." + totalPages);
        // For example, with 3 pages, a response for page 3 turns load-more off, while a response
        // for page 2 leaves it on.
        if (currentPage >= totalPages) {
            setLoadMoreEnabled(false);
        } else {
            setLoadMoreEnabled(true);
        }
        if (loadMode == MODE_LOAD_MORE) {
            if (totalPages < 1) {
                listView.setFooterShow(false);
                return;
            } else {
                appendPage(info);
            }
        } else if (loadMode == MODE_REFRESH) {
            if (totalPages < 1) {
                listView.stopRefresh();
                return;
            } else {
                replaceWithRandomPage(info);
            }
        } else {
            lastPage = currentPage;
            videos.addAll(ShortVideoListBuilder.buildShortVideoList(info));
            listView.setFooterShow(false);
        }
        loading = false;

        adapter.setItems(videos);
    }

    private void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    private void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * Appends the page. While more pages remain it advances nextPage so the next load-more asks
     * for the following page; otherwise it hides the footer.
     */
    private void appendPage(ShortVideoEntity.InfoEntity info) {
        videos.addAll(ShortVideoListBuilder.buildShortVideoList(info));
        if (loadMoreEnabled) {
            nextPage++;
            listView.setFooterShow(true);
        } else {
            listView.setFooterShow(false);
        }
    }

    /**
     * Records the refreshed page as lastPage, starts the update banner when the page has videos,
     * and replaces the whole list with it. nextPage is then reset to 1, so a following load-more
     * asks for page 1. The exception is when lastPage is also 1 and more pages exist, in which
     * case it asks for page 2.
     */
    private void replaceWithRandomPage(ShortVideoEntity.InfoEntity info) {
        lastPage = currentPage;


        if (ShortVideoListBuilder.buildShortVideoList(info).size() > 0) {
            handler.sendEmptyMessage(1);
        }
        videos.clear();
        videos.addAll(0, ShortVideoListBuilder.buildShortVideoList(info));
        listView.stopRefresh();
        if (refreshEnabled) {
            // 随机选取下次刷新的页码，尽量避开当前页
            int i = (int) (Math.random() * totalPages);
            // Draws a zero-based index in [0, totalPages) and redraws while it equals the page
            // just loaded; i++ then makes it one-based. With 4 pages and page 2 loaded, index 1 is
            // rejected, so refreshPage ends up as 1, 3 or 4. With a single page the loop is
            // skipped and page 1 is chosen again.
            while (totalPages > 1 && i == (currentPage - 1)) {
                i = (int) (Math.random() * totalPages);
            }
            i++;
            refreshPage = i;
        }
        nextPage = 1;
    }

    /**
     * Hides the loading view and asks the error view for one of two states, depending on whether
     * the network is reachable at this moment.
     */
    private void showNetworkError() {
        loadingView.hide();
        if (NetworkUtils.isNetworkAvailable(activity)) {
            errorView.showError(1);
        } else {
            errorView.showError(0);
        }
    }

    private void showLoading() {
        loadingView.show();
        errorView.hide();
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
        Log.i("info", "isRefreshEnable.." + refreshEnabled);
        // When refresh is off, or another request is still loading, the pull gesture is just ended
        // with no request.
        if (refreshEnabled && !loading) {
            loadMode = MODE_REFRESH;
            loadData();
        } else {
            listView.stopRefresh();
        }
    }

    /**
     * Mirrors onRefresh: it starts a load-more request only when more pages remain and nothing is
     * loading; otherwise it hides the footer.
     */
    @Override
    public void onLoadMore() {
        Log.i("info", "isLoadMoreEnable.." + loadMoreEnabled);
        if (loadMoreEnabled && !loading) {
            loadMode = MODE_LOAD_MORE;
            loadData();
        } else {
            listView.setFooterShow(false);
        }
    }
}
