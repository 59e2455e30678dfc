/*
 * Side panel with two tabs, stations and the current channel's programs, that slides in from the
 * right and shows one shared ListView. A tab tap sets the mode, then opens the panel, or closes it
 * when the same tab is tapped while it is open. The slide-in fills the list from cached data when
 * it starts and, if that cache is empty, requests data from the live list service when it ends.
 * Replies are parsed into the station list or into program rows flagged as past, current or
 * future, and failures or empty replies show a retry view. Station choice and the end of the
 * slide-out are reported through OptionListener.
 */
package com.dalnefen.cibn;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnefen.R;
import com.dalnefen.bean.NPlayBillBean;
import com.dalnefen.cibn.adapter.ProgramListAdapter;
import com.dalnefen.cibn.adapter.StationListAdapter;
import com.dalnefen.cibn.bean.CIBNProgramInfo;
import com.dalnefen.cibn.bean.CIBNStationInfo;
import com.dalnefen.net.volley.ApiRequest;
import com.dalnefen.net.volley.RequestManager;
import com.dalnefen.net.volley.VolleyError;
import com.dalnefen.util.ApiEndpoints;
import com.dalnefen.util.DeviceInfo;
import com.dalnefen.util.JsonUtils;
import com.dalnefen.util.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SideView extends RelativeLayout {

    /**
     * Values of currentMode. The show listener and fetchData's command choice treat any value
     * other than MODE_CHANNEL, including the initial -1, as the program tab.
     */
    public static final int MODE_CHANNEL = 1;
    public static final int MODE_PROGRAM = 2;

    private Context context;
    private RelativeLayout sideControlLayout;
    private LinearLayout liveControlLayout;
    private RelativeLayout livePanel;
    private ListView listView;
    private Button chooseButton;
    private Button programButton;
    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private LinearLayout retryLayout;
    private TextView retryHint;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    AnimationDrawable loadingAnimation;
    private int channelId;
    private String channelName;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private float density = 0;
    private boolean panelShown = false;
    /**
     * currentMode is the tab being shown and lastMode the tab set by the previous tap; a tap
     * closes the panel when the two are equal while it is open.
     */
    private int currentMode = -1;
    private int lastMode = -1;
    private JsonUtils jsonParser;
    private CIBNStationInfo stationInfo;
    private StationListAdapter stationAdapter;
    private ProgramListAdapter programAdapter;
    /**
     * Backing list for stationAdapter. parseStations replaces it and showStationList passes the
     * new list to the adapter, so item click positions index into it.
     */
    private List<CIBNStationInfo.InfoEntity> stations;
    /**
     * Row of the program airing now, set by setProgramData and scrolled to by showProgramList; it
     * keeps its previous value when no row qualifies.
     */
    private int selectedIndex = 0;
    /**
     * Created once and only cleared and refilled in place, so the program adapter built on it in
     * findViews sees the same list. An empty list triggers a fetch when the program tab opens.
     */
    private ArrayList<NPlayBillBean> programs;
    private List<CIBNProgramInfo.InfoEntity> programEntities;
    private CIBNProgramInfo programInfo;
    private String currentProgramName = "";

    /**
     * The tab highlight is set before the mode handler runs. The retry hint fetches again for
     * whatever mode is current.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cibn_choose_lyt:
                    setTabSelected(true);
                    onStationTabClick();
                    break;
                case R.id.cibn_program_lyt:
                    setTabSelected(false);
                    onProgramTabClick();
                    break;
                case R.id.cibn_retry_hint:
                    fetchData();
                    break;
            }
        }
    };

    /**
     * Attached to the slide-in only. At its start the list is filled from cached data for the
     * current mode; at its end a request goes out if that cache is empty, so the loading view
     * appears after the panel has arrived.
     */
    private Animation.AnimationListener showListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            if (currentMode == MODE_CHANNEL) {
                showStationList();
            } else {
                showProgramList();

            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (currentMode == MODE_CHANNEL) {
                if (stations == null || stations.size() == 0) {
                    fetchData();
                }
            } else {
                if (programs == null || programs.size() == 0) {
                    fetchData();
                }
            }
        }
    };

    /**
     * livePanel is hidden only after the 300 ms slide-out ends, and then the owner is told; in
     * PlayerControlView that hides this whole view.
     */
    private Animation.AnimationListener hideListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            livePanel.setVisibility(GONE);
            if (listener != null) {
                listener.onPanelHide();
            }
        }

    };

    //选台监听-----------------------------------------------------------------

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            livePanel.setVisibility(GONE);
            clearTabSelection();
            CIBNStationInfo.InfoEntity info = stations.get(position);
            if (info != null) {
                channelId = Integer.parseInt(info.getTvid());
                channelName = info.getName();
                listener.onChannelSelected(channelId, channelName);
            }
        }
    };

    // interface

    public interface OptionListener {

        /**
         * Panel showing.
         */
        public void onPanelShow();

        /**
         * Panel hiding.
         */
        public void onPanelHide();

        /**
         * Channels has changed.
         *
         * @param channelId   id of the selected channel.
         * @param channelName name of the selected channel.
         */
        public void onChannelSelected(int channelId, String channelName);
    }

    /**
     * Only stores the id and name; the id is sent as tvid on the next program request.
     */
    public void setChannel(int channelID, String name) {
        channelId = channelID;
        channelName = name;
    }

    /**
     * Empties the list shared with the program adapter, so the next opening of the program tab
     * fetches again. The adapter is not notified here; it refreshes when showProgramList hands it
     * the list.
     */
    public void clearProgramData() {
        Log.i("info", "updateProgramData");
        programs.clear();
    }

    public SideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public SideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SideView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * The lists are created before findViews because the adapters are built on them.
     * initAnimations must run before bindListeners, which attaches listeners to the animations.
     */
    private void initView() {
        jsonParser = new JsonUtils();
        stations = new ArrayList<CIBNStationInfo.InfoEntity>();
        programs = new ArrayList<NPlayBillBean>();
        programEntities = new ArrayList<CIBNProgramInfo.InfoEntity>();
        findViews();
        initAnimations();
        bindListeners();
    }

    private void findViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.lv_layout_cibn_sideview, this);
        sideControlLayout = (RelativeLayout) findViewById(R.id.cibn_ctrl_side);
        liveControlLayout = (LinearLayout) findViewById(R.id.left_live_control);
        livePanel = (RelativeLayout) findViewById(R.id.left_live_panel);
        listView = (ListView) findViewById(R.id.cibn_ctrl_side_list);
        chooseButton = (Button) findViewById(R.id.cibn_choose_lyt);
        chooseButton.setPadding(4, 0, 0, 0);
        programButton = (Button) findViewById(R.id.cibn_program_lyt);
        programButton.setPadding(4, 0, 0, 0);
        loadingLayout = (LinearLayout) findViewById(R.id.cibn_side_loading);
        loadingImage = (ImageView) findViewById(R.id.cibn_side_loading_img);
        // The cast requires the layout's loading image to hold an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        retryLayout = (LinearLayout) findViewById(R.id.cibn_fail_retry);
        retryHint = (TextView) findViewById(R.id.cibn_retry_hint);
        stationAdapter = new StationListAdapter(context, stations);
        programAdapter = new ProgramListAdapter(context, programs);
    }

    private void showLoading() {
        loadingLayout.setVisibility(VISIBLE);
        loadingAnimation.start();
    }

    private void hideLoading() {
        loadingAnimation.stop();
        loadingLayout.setVisibility(GONE);
    }

    /**
     * Offsets scale with display density: at density 2.0 the slide-in starts 584 px to the right
     * and the slide-out travels 734 px. The slide-in keeps its end position through setFillAfter.
     * The slide-out does not, so the layout returns to its place when it ends, and the hide
     * listener hides livePanel at that moment.
     */
    private void initAnimations() {
        loadScreenMetrics();
        showAnimation = new TranslateAnimation(292 * density, 0, 0, 0);
        showAnimation.setDuration(300);
        showAnimation.setFillAfter(true);
        hideAnimation = new TranslateAnimation(0, 367 * density, 0, 0);
        hideAnimation.setDuration(300);
    }

    private void showList() {
        listView.setVisibility(VISIBLE);
        retryLayout.setVisibility(GONE);
    }

    private void showStationList() {
        showList();
        if (stationAdapter != null) {
            Log.e("info", "-------choose refresh-------");
            stationAdapter.setStations(stations);
            listView.setAdapter(stationAdapter);
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    private void showProgramList() {
        showList();
        if (programAdapter != null) {
            Log.e("info", "-------program refresh-------");
            programAdapter.setPrograms(programs);
            listView.setAdapter(programAdapter);
            // Program rows select nothing; the station list's item listener must not stay on.
            listView.setOnItemClickListener(null);
            // Scrolls to the row that setProgramData marked as airing now.
            listView.setSelection(selectedIndex);
        }
    }

    private void bindListeners() {
        chooseButton.setOnClickListener(clickListener);
        programButton.setOnClickListener(clickListener);
        retryHint.setOnClickListener(clickListener);
        showAnimation.setAnimationListener(showListener);
        hideAnimation.setAnimationListener(hideListener);
    }

    private void loadScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    private void setTabSelected(boolean chooseSelected) {
        chooseButton.setSelected(chooseSelected);
        programButton.setSelected(!chooseSelected);
    }

    private void clearTabSelection() {
        chooseButton.setSelected(false);
        programButton.setSelected(false);
    }

    /**
     * Tapping the open tab again closes the panel; tapping the other tab while the panel is open
     * only swaps the list through showPanel. lastMode is written after the decision, so the
     * comparison sees the previous tap.
     */
    private void onStationTabClick() {
        Log.e("info", "click 选台");
        currentMode = MODE_CHANNEL;
        if (lastMode == currentMode && panelShown) {
            hidePanel();
        } else {
            showPanel();
        }
        lastMode = currentMode;
    }

    /**
     * Same open-or-close toggle as onStationTabClick, for the program tab.
     */
    private void onProgramTabClick() {
        Log.e("info", "click 节目");
        currentMode = MODE_PROGRAM;
        if (lastMode == currentMode && panelShown) {
            hidePanel();
        } else {
            showPanel();
        }
        lastMode = currentMode;
    }

    /**
     * When the panel is closed, the slide-in and its listener load the list; clearAnimation first
     * drops any slide still running. When the panel is already open, no animation runs, so the
     * list is refreshed or fetched directly. In both cases panelShown is set and onPanelShow is
     * fired.
     */
    private void showPanel() {
        Log.e("info", "---show---");
        listView.setVisibility(VISIBLE);
        if (!panelShown) {
            sideControlLayout.clearAnimation();
            sideControlLayout.startAnimation(showAnimation);
        } else {
            if (currentMode == MODE_CHANNEL) {
                if (stations.size() < 1) {
                    Log.e("info", "---refresh---");
                    fetchData();
                } else {
                    showStationList();
                }
            } else {
                if (programs.size() < 1) {
                    fetchData();
                } else {
                    showProgramList();
                }
            }
        }
        livePanel.setVisibility(VISIBLE);
        panelShown = true;
        if (listener != null) {
            listener.onPanelShow();
        }
    }

    public void hidePanel() {
        // The panelShown guard makes repeated calls start only one slide-out. The flag drops at
        // once although the view keeps sliding for 300 ms, and the hide listener finishes the
        // work.
        if (panelShown) {
            panelShown = false;
            Log.e("info", "---hide---");
            sideControlLayout.clearAnimation();
            sideControlLayout.startAnimation(hideAnimation);
            clearTabSelection();
        }
    }

    //说有台 和 节目 请求数据 混合提交------------------------------------------------

    private void fetchData() {
        // The list stays hidden until a reply arrives. The network check comes first, so an
        // offline device gets the retry view and a toast without any request being sent.
        listView.setVisibility(View.GONE);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            hideLoading();
            retryLayout.setVisibility(View.VISIBLE);
            Toast.makeText(context, "无可用网络", Toast.LENGTH_SHORT).show();
        } else {
            String cmd = "";
            if (currentMode == MODE_CHANNEL) {
                cmd = "getStation";
            } else {
                cmd = "getDayItem";
            }
            // LinkedHashMap keeps insertion order, act then tvid. tvid is added only for the
            // program tab and comes from the channel id set through setChannel.
            LinkedHashMap<String, String> parems = new LinkedHashMap<String, String>();
            parems.put("act", cmd);
            if (currentMode == MODE_PROGRAM) {
                parems.put("tvid", "" + channelId);
            }
            Log.e("info", "mChannelId = " + channelId);
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setUrl(ApiEndpoints.liveListUrl);
            apiRequest.setApiName("alive_v1");
            apiRequest.setVersionName(DeviceInfo.getVersionName(context));
            apiRequest.setParams(parems);
            // onStart swaps the list and retry views for the loading view; onFinish stops the
            // loading view and shows the list again.
            RequestManager.getInstance().sendRequest(apiRequest, new RequestManager.RequestCallback() {
                @Override
                public void onStart() {
                    listView.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.GONE);
                    showLoading();
                }

                @Override
                public void onFinish() {
                    hideLoading();
                    listView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(Object response) {
                    // The reply is parsed for the mode current when it arrives, so switching tabs
                    // before then sends it to the other parser. An empty reply shows the retry
                    // view.
                    String result = (String) response;
                    if (TextUtils.isEmpty(result)) {
                        listView.setVisibility(View.GONE);
                        showLoading();
                        retryLayout.setVisibility(View.VISIBLE);
                    } else {
                        Log.e("info", "直播数据：" + result);
                        if (currentMode == MODE_CHANNEL) {
                            parseStations(result);
                        } else {
                            parsePrograms(result);
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // A failed request stops the loading view and leaves only the retry view;
                    // tapping its hint calls fetchData again.
                    Log.e("info", "onError");
                    hideLoading();
                    listView.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    //选台数据解析----------------------------------------------------------

    private void parseStations(String source) {
        // A null parse result, or one with a null or empty info list, shows the retry view;
        // otherwise the station list is swapped and shown.
        stationInfo = (CIBNStationInfo) jsonParser.fromJson(source, CIBNStationInfo.class);
        if (stationInfo == null || stationInfo.getInfo() == null || stationInfo.getInfo().size() < 1) {
            listView.setVisibility(View.GONE);
            hideLoading();
            retryLayout.setVisibility(View.VISIBLE);
        } else {
            stations = stationInfo.getInfo();
            if (stations == null) {
                stations = new ArrayList<CIBNStationInfo.InfoEntity>();
            }
            showStationList();
        }
    }

    //节目数据解析------------------------------------------------------------------------

    private void parsePrograms(String source) {
        // Same checks as parseStations; valid entries go to setProgramData, which rebuilds the
        // rows.
        programInfo = (CIBNProgramInfo) jsonParser.fromJson(source, CIBNProgramInfo.class);
        if (programInfo == null || programInfo.getInfo() == null || programInfo.getInfo().size() < 1) {
            Log.i("info", "source is null");
            listView.setVisibility(View.GONE);
            hideLoading();
            retryLayout.setVisibility(View.VISIBLE);
        } else {
            programEntities = programInfo.getInfo();
            if (programEntities == null) {
                programEntities = new ArrayList<CIBNProgramInfo.InfoEntity>();
            }
            if (programEntities.size() <= 0) {
                listView.setVisibility(View.GONE);
                hideLoading();
                retryLayout.setVisibility(View.VISIBLE);
            } else {
                setProgramData(programEntities);
            }
        }
    }

    //节目数据处理-----------------------------------------------------------

    private void setProgramData(List<CIBNProgramInfo.InfoEntity> infos) {
        // Times are compared with the current Unix time in seconds. Each non-null entry becomes a
        // row flagged 1 when it starts before now, 3 when it starts now or later, and left
        // unflagged with timestamp 0 when its time is empty. The first past entry whose next entry
        // starts at or after now gets flag 2 and becomes selectedIndex; if none qualifies, a past
        // last entry gets it instead. At now 1000 with times 900, 950, 1100 the flags are 1, 2, 3
        // and selectedIndex is 1. Long.parseLong throws on a non-numeric time.
        programs.clear();
        long curSec = System.currentTimeMillis() / 1000;
        boolean isFound = false;
        if (infos != null && infos.size() > 0) {
            int size = infos.size();
            for (int i = 0; i < size; i++) {
                CIBNProgramInfo.InfoEntity infoEntity = infos.get(i);
                if (infoEntity != null) {
                    NPlayBillBean npb = new NPlayBillBean();
                    npb.setTimestamp(TextUtils.isEmpty(infoEntity.getTime()) ? 0 : Long.parseLong(infoEntity.getTime()));
                    npb.setTitle(infoEntity.getPname());
                    if (!TextUtils.isEmpty(infoEntity.getTime())) {
                        if (Long.parseLong(infoEntity.getTime()) < curSec) {
                            npb.setFlag(1);
                            if (!isFound) {
                                if (i < size - 1 && infos.get(i + 1) != null && !TextUtils.isEmpty(infos.get(i + 1).getTime()) && Long.parseLong(infos.get(i + 1).getTime()) >= curSec) {
                                    isFound = true;
                                    selectedIndex = i;
                                    currentProgramName = infoEntity.getPname();
                                    npb.setFlag(2);//正在执行的节目
                                }
                                if (i == size - 1) {
                                    selectedIndex = i;
                                    currentProgramName = infoEntity.getPname();
                                    npb.setFlag(2);
                                }
                            }
                        } else {
                            npb.setFlag(3);//在此时间后的节目
                        }
                    }
                    programs.add(npb);
                }
            }
            Log.e("info", "请求节目大小： " + programs.size());
            showProgramList();
        }
    }

    public boolean isPanelShown() {
        return panelShown;
    }

    /**
     * Public and also set through setOnOptionListener. showPanel and the hide listener check it
     * for null; the station item click does not.
     */
    public OptionListener listener = null;

    public void setOnOptionListener(OptionListener l) {
        listener = l;
    }

}
