/*
 * Loads one channel's live list from the server and shows it in a pull-to-refresh list.
 * onActivityCreated drives the sequence: it reads the arguments, splits the optional post string
 * into linkParams, binds the views, and then calls loadData, which sends a request whose params
 * are linkParams plus act and channel. The response callback either fills the adapter or hides the
 * loading view and shows an error view with a code for no data or no network. The error view's
 * retry and the list's pull-to-refresh both call loadData again.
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

import com.dalnefen.R;
import com.dalnefen.adapter.ChannelListAdapter;
import com.dalnefen.bean.LCListEntity;
import com.dalnefen.bean.LCListItemEntity;
import com.dalnefen.net.volley.ApiRequest;
import com.dalnefen.net.volley.RequestManager;
import com.dalnefen.net.volley.VolleyError;
import com.dalnefen.util.ApiEndpoints;
import com.dalnefen.util.DeviceInfo;
import com.dalnefen.util.NetworkUtils;
import com.dalnefen.widget.CiCommLoading;
import com.dalnefen.widget.CiErrorView;
import com.dalnefen.widget.XListView;

import java.util.LinkedHashMap;
import java.util.List;

public class ChannelListFragment extends Fragment implements
        XListView.XListViewListener {

    private Activity activity;
    private ChannelListAdapter adapter;

    private CiCommLoading loadingView;
    private CiErrorView errorView;

    private String title;
    private String act;
    private String channel;
    private String post;

    private XListView listView;
    LinkedHashMap<String, String> linkParams=new LinkedHashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loops until getActivity() returns non-null. The cached activity is later used for the
        // adapter, the version name and the network check.
        while (activity==null){
            if (getActivity()!=null){
                activity=getActivity();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lv_fragment_chlist,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters here. parseArguments fills linkParams before loadData reads it, and
        // initViews must find errorView and loadingView before initErrorView sets the retry
        // listener and before any response callback uses them.
        parseArguments();
        initViews();
        initErrorView();
        loadData();
    }

    private void parseArguments() {
        Bundle args=getArguments();
        if (args!=null){
            title=args.getString("title");
            act =args.getString("act");
            channel=args.getString("channel");
            post=args.getString("post");

            Log.i("info","channel.."+channel+"..act.."+act);
            // An empty or missing post leaves linkParams empty, so the request carries only act
            // and channel.
            if (TextUtils.isEmpty(post)){
                post="";
            }else{
                parseLinkParams(post);
            }
        }
    }

    /**
     * Splits "a=1&b=2" into {a=1, b=2}. A pair without a value maps its key to "". Text after a
     * second '=' is dropped, so "a=1=2" gives a=1. A repeated key keeps its first position but
     * takes the last value.
     */
    private void parseLinkParams(String post) {
        String[] strings = post.split("&");
        for (int i = 0; i < strings.length; i++) {
            // An empty segment, as in "a=1&&b=2", splits to a single empty string and adds the key
            // "" with value "". A segment such as "=x" also yields the key "".
            String[] strArr = strings[i].split("=");
            String key = strArr[0];
            String value = strArr.length > 1 ? strArr[1] : "";
            linkParams.put(key, value);
        }
        Log.i("info","linkParams.."+linkParams);
    }

    private void initErrorView() {
        // Retry swaps the error view for the loading view before reloading; the result callback
        // hides the loading view again.
        errorView.setOnTryAgainClickListener(new CiErrorView.OnTryAgainClickListener() {
            @Override
            public void onTryAgainClick() {
                errorView.hide();
                loadingView.show();
                loadData();
            }
        });
    }

    private void initViews() {
        loadingView=(CiCommLoading) getView().findViewById(R.id.chlist_commloading);
        loadingView.show();

        errorView=(CiErrorView) getView().findViewById(R.id.chlist_errorlistpager);
        listView=(XListView) getView().findViewById(R.id.content_list);
        // Only pull-to-refresh is enabled. onLoadMore is empty and the footer is hidden, so the
        // list shows a single page.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setFooterShow(false);

        adapter=new ChannelListAdapter(activity);
        listView.setAdapter(adapter);
    }

    private void loadData() {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setApiName("alive_v1");
        apiRequest.setVersionName(DeviceInfo.getVersionName(activity));
        // These overwrite any act or channel keys parsed from post. Repeated loads put the same
        // keys again, so linkParams does not grow across refreshes.
        linkParams.put("act", act);
        linkParams.put("channel", channel);
        //request params
        apiRequest.setParams(linkParams);
        apiRequest.setUrl(ApiEndpoints.liveUrl);
        apiRequest.setMethod(ApiRequest.DEFAULT_METHOD);

        RequestManager.getInstance().sendRequest(apiRequest,LCListEntity.class,new RequestManager.RequestCallback(){
            @Override
            public void onStart() {
                //获取数据开始
            }

            @Override
            public void onFinish() {
                //获取数据完成
                listView.stopRefresh();
            }

            @Override
            public void onSuccess(Object response) {
                //获取数据成功
                LCListEntity responseEntity = (LCListEntity) response;
                if (responseEntity!=null){
                    // Only status "200" with a non-null info list counts as data. Any other
                    // status, a null info or a null response falls through to showEmptyOrError.
                    if ("200".equals(responseEntity.getStatus())&& responseEntity.getInfo() != null){
                        showList(responseEntity.getInfo());
                    }else{

                        showEmptyOrError();
                    }
                }else{

                    showEmptyOrError();
                }
            }

            @Override
            public void onError(VolleyError error) {
                //获取数据失败

                showEmptyOrError();
            }
        });
    }

    private void showList(List<LCListItemEntity> result) {
        // An empty list is treated the same as a failed load.
        if (result != null && result.size() > 0) {
            errorView.hide();
            loadingView.hide();
            adapter.setItems(result);
        } else {
            showEmptyOrError();
        }
    }

    private void showEmptyOrError() {
        loadingView.hide();
        // The error view gets 1 when the device is online but no data came back, and 0 when there
        // is no network.
        boolean connected = NetworkUtils.isNetworkAvailable(activity);
        if (connected) {
            //没访问到数据
            errorView.showError(1);
        } else {
            //没网络
            errorView.showError(0);
        }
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
        loadData();
    }

    @Override
    public void onLoadMore() {

    }
}
