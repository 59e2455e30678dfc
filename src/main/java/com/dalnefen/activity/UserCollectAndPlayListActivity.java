/*
 * Shows a signed-in user's collected videos and play records as two tabs in a ViewPager, with an
 * edit mode for selecting and deleting entries, and syncs both lists with a server. onCreate
 * builds the views, reads the latest stored user and may start a one-time upload before wiring the
 * pager to a CollectionFragment and a PlayRecordFragment, which report selection changes back
 * through onRangeChanged. Edit mode lives in the shared static DownloadProgress.editMode, which
 * the tab, title, back and delete handlers reset. Network work runs as a chain: a collection
 * upload or fetch, then a history upload or fetch, each JsonRequestTask posting result codes to
 * handler, which writes the replies into the local DAOs.
 */
package com.dalnefen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.bean.CollectionInfo;
import com.dalnefen.bean.PlayRecordInfo;
import com.dalnefen.bean.Userinfo;
import com.dalnefen.db.dao.CollectionDao;
import com.dalnefen.db.dao.PlayRecordDao;
import com.dalnefen.db.dao.UserinfoDao;
import com.dalnefen.fragment.CollectionFragment;
import com.dalnefen.fragment.PlayRecordFragment;
import com.dalnefen.listener.Listeners;
import com.dalnefen.service.JsonRequestTask;
import com.dalnefen.service.NetworkCheck;
import com.dalnefen.util.ApiEndpoints;
import com.dalnefen.util.DownloadProgress;
import com.dalnefen.widget.CiPagerSlidingTabStrip;
import com.dalnefen.widget.CiTitle;
import com.dalnefen.widget.NetWarningDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCollectAndPlayListActivity extends BaseActivity implements
    ViewPager.OnPageChangeListener, View.OnClickListener, Listeners.RangeListener {

  /**
   * Tab indices match the order in which setupPager adds the fragments and the order of
   * TabPagerAdapter's titles, so position 0 is the collection list and 1 the play records.
   */
  public static final int TAB_COLLECT = 0;
  public static final int TAB_PLAY_RECORD = 1;

  private CollectionFragment collectFragment;
  private PlayRecordFragment playRecordFragment;
  private ArrayList<Fragment> fragments;

  private CiTitle titleBar;
  private LinearLayout bottomBar;
  private RelativeLayout loadingView;
  private LinearLayout emptyLayout;
  private TextView emptyMessage;
  private Button loginButton;
  private Button selectAllButton;
  private Button deleteButton;
  private CiPagerSlidingTabStrip tabStrip;
  private ViewPager pager;
  private TabPagerAdapter pagerAdapter;
  private LinearLayout adContainer;

  private Userinfo userInfo = null;
  private NetWarningDialog confirmDialog;

  /**
   * Index of the visible page; select-all, delete, edit and the empty-state text all act on the
   * fragment it names. initialTab is the page requested by the starting intent.
   */
  private int currentTab = 0;
  private int initialTab = 0;

  /**
   * Each field holds the most recent request for its list, and handler reads getResult from these
   * fields, so a newer request started before an older reply arrives becomes the one the handler
   * reads.
   */
  private JsonRequestTask collectTask;
  private JsonRequestTask historyTask;

  /**
   * Every request pairs a success code with a failure code: LOADED and LOAD_FAILED come from the
   * fetch methods, SYNCED and SYNC_FAILED from the upload methods.
   */
  private static final int MSG_COLLECT_LOADED = 60001;
  private static final int MSG_COLLECT_LOAD_FAILED = 60002;
  private static final int MSG_COLLECT_SYNCED = 60003;
  private static final int MSG_COLLECT_SYNC_FAILED = 60004;
  private static final int MSG_HISTORY_LOADED = 60005;
  private static final int MSG_HISTORY_LOAD_FAILED = 60006;
  private static final int MSG_HISTORY_SYNCED = 60007;
  private static final int MSG_HISTORY_SYNC_FAILED = 60008;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.lv_push_left_in, R.anim.lv_push_left_out);
    this.setContentView(R.layout.lv_activity_user_history);
    // The intent must carry extras, since getExtras returns null without them; a missing
    // "to_index" key gives 0, the collection tab.
    this.initialTab = getIntent().getExtras().getInt("to_index");
    // Views come first because loadUserInfo's result is shown through emptyLayout, and
    // syncOnFirstLaunch may show loadingView; setupPager then opens the page chosen by initialTab.
    this.initViews();
    this.loadUserInfo();
    this.updateEmptyView();
    this.syncOnFirstLaunch();
    this.setupPager();
    ActivityStack.getStack().add(this);
    this.initAdContainer();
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
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  /**
   * Looks up all views, picks the empty-state text from initialTab, and makes this activity the
   * click listener for the bottom bar, the login button and both title-bar controls; delete starts
   * disabled until onRangeChanged reports a selection.
   */
  private void initViews() {
    this.titleBar = (CiTitle) this.findViewById(R.id.user_history_comment_title);
    this.titleBar.setTitle(R.string.user_history_title);
    this.titleBar.getChooseTv().setCompoundDrawables(this.loadDrawable(R.drawable.ys_ic_top_del_normal), null, null, null);
    this.loadingView = (RelativeLayout) this.findViewById(R.id.wait_load_dlg);
    this.loadingView.setVisibility(View.GONE);
    this.emptyLayout = (LinearLayout) this.findViewById(R.id.nodata_bottom);
    this.emptyMessage = (TextView) this.findViewById(R.id.no_login_msg);
    this.loginButton = (Button) this.findViewById(R.id.no_login_btn);
    this.confirmDialog = NetworkCheck.createDialog(this);

    if (this.initialTab == UserCollectAndPlayListActivity.TAB_COLLECT) {
      this.emptyMessage.setText(this.getResources().getString(R.string.collect_nodata_msg2));
    } else {
      this.emptyMessage.setText(this.getResources().getString(R.string.record_nodata_msg2));
    }

    this.tabStrip = (CiPagerSlidingTabStrip) this.findViewById(R.id.tabs);
    this.pager = (ViewPager) this.findViewById(R.id.pager);

    this.bottomBar = (LinearLayout) this
        .findViewById(R.id.ll_center_bottom_select_all_delete);
    this.selectAllButton = (Button) this.findViewById(R.id.btn_center_select_all);
    this.deleteButton = (Button) this.findViewById(R.id.btn_center_delete);

    this.selectAllButton.setOnClickListener(this);
    this.deleteButton.setOnClickListener(this);
    this.loginButton.setOnClickListener(this);
    this.deleteButton.setEnabled(false);
    this.titleBar.getBackBtn().setOnClickListener(this);
    this.titleBar.getChooseTv().setOnClickListener(this);

    this.adContainer = (LinearLayout) this.findViewById(R.id.user_history_ad_container);
  }

  /**
   * Builds fresh fragments and a new adapter on each call, both reporting selection changes to
   * this activity.
   */
  public void setupPager() {
    if (this.fragments != null) {
      this.fragments = null;
    }

    this.fragments = new ArrayList<Fragment>();
    this.playRecordFragment = new PlayRecordFragment();
    this.collectFragment = new CollectionFragment();

    this.collectFragment.setSelectionListener(this);
    this.playRecordFragment.setSelectionListener(this);

    // Collection is added before play records, so list positions 0 and 1 equal TAB_COLLECT and
    // TAB_PLAY_RECORD.
    this.fragments.add(this.collectFragment);
    this.fragments.add(this.playRecordFragment);

    if (this.pagerAdapter != null) {
      this.pagerAdapter = null;
    }

    this.pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

    this.pager.setAdapter(this.pagerAdapter);
    this.pager.setCurrentItem(initialTab);
    // currentTab is set by hand because the page-change listener is attached only at the end of
    // this method.
    this.currentTab = this.initialTab;

    // Converting 0 dip gives 0 pixels, so adjacent pages sit with no gap.
    final int pageMargin = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
    this.pager.setPageMargin(pageMargin);

    this.tabStrip.setDividerColor(getResources().getColor(R.color.color_f8f8f8));
    this.tabStrip.setShouldExpand(true);
    this.tabStrip.setViewPager(pager);
    this.tabStrip.setOnPageChangeListener(this);
  }

  private void initAdContainer() {
  }

  /**
   * Refreshes both lists after data may have changed, such as after onActivityResult reloads the
   * user.
   */
  public void reloadFragments() {
    this.playRecordFragment.notifyAdapterChanged();
    this.collectFragment.refreshList();
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  /**
   * Switching tabs always leaves edit mode: the flag is cleared and the title icon, labels and
   * bottom bar are put back in the state setEditMode(false) gives, then selections in both
   * fragments are cleared.
   */
  @Override
  public void onPageSelected(int position) {
    this.currentTab = position;
    DownloadProgress.editMode = false;
    if (this.currentTab == UserCollectAndPlayListActivity.TAB_COLLECT) {
    }
    this.titleBar.getChooseTv().setText("");
    this.titleBar.getChooseTv().setCompoundDrawables(this.loadDrawable(R.drawable.ys_ic_top_del_normal), null, null, null);
    this.selectAllButton.setText(R.string.btn_select_all);
    this.deleteButton.setEnabled(false);
    this.deleteButton.setText(R.string.btn_delete_txt);
    this.bottomBar.setVisibility(View.GONE);
    this.resetFragments();
    this.updateEmptyView();
  }

  @Override
  public void onClick(View view) {
    // The title-bar back and edit controls are matched by view identity; the switch below still
    // runs for them but only matches the two bottom-bar button ids.
    if (view == this.titleBar.getBackBtn()) {
      this.onBackClicked();
    } else if (view == this.titleBar.getChooseTv()) {
      this.onEditClicked();
    }
    switch (view.getId()) {
      case R.id.btn_center_select_all:
        this.onSelectAllClicked();
        break;
      case R.id.btn_center_delete:
        this.onDeleteClicked();
        break;
    }
  }

  /**
   * The button label is the selection state: the select-all label leads to mode 1 (select), the
   * cancel label to mode 2 (clear). A label matching neither leaves mode 0, which also takes the
   * clear branch. Example: label select-all on tab 1 switches the label to cancel, enables delete
   * and calls playRecordFragment.selectAll().
   */
  private void onSelectAllClicked() {
    int selectAll = 0;

    if (this.selectAllButton.getText().equals(this.getResources().getString(R.string.btn_select_all))) {
      selectAllButton.setText(this.getResources().getString(R.string.btn_cancel_select_all));
      deleteButton.setEnabled(true);
      selectAll = 1;  // select
    } else if (this.selectAllButton.getText().equals(
        getResources().getString(R.string.btn_cancel_select_all))) {
      selectAllButton.setText(this.getResources().getString(R.string.btn_select_all));
      selectAll = 2;  // clear
    }

    if (this.currentTab == UserCollectAndPlayListActivity.TAB_COLLECT) {
      if (selectAll == 1) {
        this.collectFragment.selectAll();
      } else {
        this.collectFragment.clearSelection();
      }
    } else if (this.currentTab == UserCollectAndPlayListActivity.TAB_PLAY_RECORD) {
      if (selectAll == 1) {
        this.playRecordFragment.selectAll();
      } else {
        this.playRecordFragment.clearSelection();
      }
    }
  }

  /**
   * Shows the confirmation dialog and sets its OK and cancel listeners again on every delete
   * click; nothing is deleted until OK is pressed.
   */
  private void onDeleteClicked() {
    if (this.userInfo != null) {
    }
    // 删除确认对话框

    this.confirmDialog.setDescription("确定删除记录吗?");

    this.confirmDialog.show();

    this.confirmDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The edit flag is cleared first, then only the current tab's fragment deletes its
        // selected items, after which the title icon, button labels and bottom bar are reset.
        DownloadProgress.editMode = false;
        // 点击之后调用fragment的删除方法
        if (UserCollectAndPlayListActivity.this.currentTab == UserCollectAndPlayListActivity.TAB_COLLECT) {
          UserCollectAndPlayListActivity.this.collectFragment.deleteSelected();
        } else if (UserCollectAndPlayListActivity.this.currentTab == UserCollectAndPlayListActivity.TAB_PLAY_RECORD) {
          UserCollectAndPlayListActivity.this.playRecordFragment.deleteSelected();
        }

        UserCollectAndPlayListActivity.this.titleBar.getChooseTv().setCompoundDrawables(
            UserCollectAndPlayListActivity.this.loadDrawable(R.drawable.ys_ic_top_del_normal),
            null, null, null);
        UserCollectAndPlayListActivity.this.selectAllButton
            .setText(R.string.btn_select_all);
        UserCollectAndPlayListActivity.this.deleteButton.setEnabled(false);
        UserCollectAndPlayListActivity.this.deleteButton
            .setText(R.string.btn_delete_txt);
        UserCollectAndPlayListActivity.this.bottomBar.setVisibility(View.GONE);

        UserCollectAndPlayListActivity.this.confirmDialog.dismiss();

        // setEditMode(false) also clears the flag and the edit label; updateEmptyView then shows
        // the empty layout only when no user is loaded.
        UserCollectAndPlayListActivity.this.setEditMode(false);
        UserCollectAndPlayListActivity.this.updateEmptyView();
      }
    });

    this.confirmDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        UserCollectAndPlayListActivity.this.confirmDialog.dismiss();
      }
    });
  }

  //加载图片
  private Drawable loadDrawable(int resId) {
    Drawable drawable = getResources().getDrawable(resId);
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    return drawable;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key always leaves, even in edit mode: it clears the edit flag, finishes and plays
    // the right-slide exit animation, returning true so the key counts as handled.
    boolean handled;

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      this.setEditMode(false);
      this.finish();
      this.overridePendingTransition(R.anim.lv_push_right_in,
          R.anim.lv_push_right_out);

      handled = true;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }

    return handled;
  }

  /**
   * Same exit path as the back key, used by the title-bar back button.
   */
  public void onBackClicked() {
    this.setEditMode(false);
    this.finish();
    this.overridePendingTransition(R.anim.lv_push_right_in,
        R.anim.lv_push_right_out);
  }

  @Override
  public void onBackPressed() {
    // Back passes to the default behaviour only while edit mode is off.
    if (!DownloadProgress.editMode) {
      super.onBackPressed();
    }
  }

  /**
   * Acts only when the current tab's fragment is not empty. Off to on just calls
   * setEditMode(true); on to off also clears both fragments' selections and refreshes the empty
   * view.
   */
  public void onEditClicked() {
    if (this.currentTab == UserCollectAndPlayListActivity.TAB_COLLECT ? !this.collectFragment.isEmpty
        : !this.playRecordFragment.isEmpty) {
      if (!DownloadProgress.editMode) {
        this.setEditMode(true);
      } else {
        this.setEditMode(false);
        this.resetFragments();
        this.updateEmptyView();
      }
    }
  }

  /**
   * Writes the shared edit flag and swaps the title control between a text label and the trash
   * icon. Entering shows the bottom bar and hides the empty layout; leaving resets the button
   * labels and disables delete, but fragment selections are left for resetFragments to clear.
   */
  private void setEditMode(boolean isEditing) {
    DownloadProgress.editMode = isEditing;
    if (isEditing) {
      this.titleBar.getChooseTv().setText(R.string.center_top_edit_cancel);
      this.titleBar.getChooseTv().setCompoundDrawables(null, null, null, null);
      this.bottomBar.setVisibility(View.VISIBLE);
      this.emptyLayout.setVisibility(View.GONE);
    } else {
      this.titleBar.getChooseTv().setText("");
      this.titleBar.getChooseTv().setCompoundDrawables(
          this.loadDrawable(R.drawable.ys_ic_top_del_normal), null, null, null);
      this.selectAllButton.setText(R.string.btn_select_all);
      this.deleteButton.setEnabled(false);
      this.deleteButton.setText(R.string.btn_delete_txt);
      this.bottomBar.setVisibility(View.GONE);
    }
  }

  /**
   * Clears selections in both fragments, not just the visible one, so no selection is kept across
   * a tab switch, and sets the empty-state text for the current tab.
   */
  private void resetFragments() {
    this.playRecordFragment.clearSelection();
    this.collectFragment.clearSelection();
    if (this.currentTab == UserCollectAndPlayListActivity.TAB_COLLECT) {
      this.emptyMessage.setText(this.getResources().getString(R.string.collect_nodata_msg2));
    } else {
      this.emptyMessage.setText(this.getResources().getString(R.string.record_nodata_msg2));
    }
  }

  @Override
  public void onToggled(boolean isEditable) {
  }

  @Override
  public void onRangeChanged(int selectionState, int selectedCount) {
    System.out.println("itemClicked is kkk");
    String deleteText = this.getString(R.string.btn_delete_txt);

    // selectionState selects the labels: 0 disables delete and shows "select all"; 1 shows
    // "cancel select all"; any other value shows "select all". For a non-zero state the delete
    // label gets selectedCount in brackets, e.g. 3 gives the delete text followed by "(3)".
    switch (selectionState) {
      case 0:
        this.selectAllButton.setText(this.getResources().getString(R.string.btn_select_all));
        this.deleteButton.setEnabled(false);
        break;
      case 1:
        this.deleteButton.setEnabled(true);
        this.selectAllButton.setText(this.getResources().getString(R.string.btn_cancel_select_all));
        deleteText += "(" + selectedCount + ")";
        break;
      default:
        this.deleteButton.setEnabled(true);
        this.selectAllButton.setText(this.getResources().getString(R.string.btn_select_all));
        deleteText += "(" + selectedCount + ")";
        break;
    }

    this.deleteButton.setText(deleteText);
  }

  /**
   * Reads the most recent stored user; null means no signed-in user, which makes every sync and
   * fetch method return without a request and keeps the empty layout visible.
   */
  private void loadUserInfo() {
    this.userInfo = (new UserinfoDao(this.getApplicationContext())).getLatest();
  }

  /**
   * Depends only on whether a user was loaded, not on how many items either list holds.
   */
  public void updateEmptyView() {
    if (this.userInfo == null) {
      this.emptyLayout.setVisibility(View.VISIBLE);
    } else {
      this.emptyLayout.setVisibility(View.GONE);
    }
  }

  public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Title order must match the fragments list built in setupPager; getCount comes from this
     * array, so the pager has two pages.
     */
    private final String[] titles = {"收藏记录", "播放记录"};

    public TabPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return this.titles[position];
    }

    @Override
    public int getCount() {
      return this.titles.length;
    }

    @Override
    public Fragment getItem(int position) {
      // Returns the fragments built in setupPager instead of creating new ones, so the activity's
      // selection and delete calls reach the instances on screen.
      return UserCollectAndPlayListActivity.this.fragments.get(position);
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result code 3 triggers a reload. The user is read only if none was loaded yet; then the
    // first-launch sync runs, showing the loading view only when it starts one, and both fragments
    // refresh.
    if (resultCode == 3) {
      System.out.println("on activitity result 3");

      if (userInfo == null) {
        this.loadUserInfo();
      }

      this.updateEmptyView();
      this.syncOnFirstLaunch();
      this.reloadFragments();
    }
  }

  /**
   * Uploads every local collection row as a JSON array of id, media and update_time, where
   * update_time is the stored milliseconds divided by 1000, e.g. 1500000 ms gives 1500. Any
   * exception while building an entry, such as a null id or time, aborts the whole upload and
   * returns false.
   */
  private Boolean syncCollectToServer() {
    if (this.userInfo != null) {
      String videoDataStr = null;
      ArrayList<CollectionInfo> list = new CollectionDao(getApplicationContext()).getAll();
      JSONArray jsonArray = new JSONArray();

      for (int i = 0; i < list.size(); i++) {
        try {
          JSONObject videoData = new JSONObject();
          CollectionInfo collectionInfo = list.get(i);
          String vid = collectionInfo.getVid().toString();
          String media = collectionInfo.getvMedia();
          Long time = collectionInfo.getCollectionTime();
          videoData.put("id", vid);
          videoData.put("media", media);
          videoData.put("update_time", time / 1000);
          jsonArray.put(videoData);
        } catch (Exception e) {
          e.printStackTrace();
          return false;
        }
      }

      videoDataStr = jsonArray.toString();

      // With no local rows nothing is uploaded; the server list is fetched instead and false is
      // returned even though that fetch request has started.
      if (jsonArray.length() <= 0) {
        this.fetchCollect();
        return false;
      }

      // 如果需要刷新则显示进度条
      if (this.loadingView.getVisibility() == View.INVISIBLE) {
        this.loadingView.setVisibility(View.VISIBLE);
      }

      Map<String, String> params = new HashMap<String, String>();
      params.put("act", "addCollectMulti");
      params.put("passid", this.userInfo.getUpassid());
      params.put("validate", this.userInfo.getTokens());
      params.put("is_third", this.userInfo.getUtype());
      params.put("video_data", videoDataStr);
      // Only the collection upload sends the current time, in milliseconds.
      params.put("nowtime", "" + System.currentTimeMillis());

      this.collectTask = new JsonRequestTask(this.getApplicationContext(),
          ApiEndpoints.favUrl);
      this.collectTask.setHandler(this.handler)
          .setMessageCodes(UserCollectAndPlayListActivity.MSG_COLLECT_SYNCED,
              UserCollectAndPlayListActivity.MSG_COLLECT_SYNC_FAILED)
          .setParams(params);

      // The task runs on its own thread and answers through handler with MSG_COLLECT_SYNCED or
      // MSG_COLLECT_SYNC_FAILED.
      new Thread(this.collectTask).start();

      return true;
    }
    return false;
  }

  /**
   * Same flow as syncCollectToServer for play records: update_time is getPlayTime divided by 1000,
   * the action is addHistoryMulti, no current time is sent, and an empty local list falls back to
   * fetchHistory.
   */
  public boolean syncHistoryToServer() {
    if (this.userInfo != null) {
      String videoDataStr = null;
      ArrayList<PlayRecordInfo> list = new PlayRecordDao(this.getApplicationContext()).getAll();
      JSONArray jsonArray = new JSONArray();
      for (int i = 0; i < list.size(); i++) {
        try {
          JSONObject videoData = new JSONObject();
          PlayRecordInfo playRecordInfo = list.get(i);
          String vid = playRecordInfo.getVid().toString();
          String media = playRecordInfo.getvMedia();
          Long time = playRecordInfo.getPlayTime();
          videoData.put("id", vid);
          videoData.put("media", media);
          videoData.put("update_time", time / 1000);
          jsonArray.put(videoData);
        } catch (Exception e) {
          e.printStackTrace();
          return false;
        }
      }

      videoDataStr = jsonArray.toString();

      if (jsonArray.length() <= 0) {
        this.fetchHistory();
        return false;
      }

      // 如果需要刷新则显示进度条
      if (this.loadingView.getVisibility() == View.INVISIBLE) {
        this.loadingView.setVisibility(View.VISIBLE);
      }
      Map<String, String> params = new HashMap<String, String>();
      params.put("act", "addHistoryMulti");
      params.put("passid", this.userInfo.getUpassid());
      params.put("validate", this.userInfo.getTokens());
      params.put("is_third", this.userInfo.getUtype());
      params.put("video_data", videoDataStr);

      this.historyTask = new JsonRequestTask(this.getApplicationContext(),
          ApiEndpoints.favUrl);
      this.historyTask.setHandler(this.handler)
          .setMessageCodes(UserCollectAndPlayListActivity.MSG_HISTORY_SYNCED,
              UserCollectAndPlayListActivity.MSG_HISTORY_SYNC_FAILED)
          .setParams(params);

      new Thread(this.historyTask).start();

      return true;
    }
    return false;
  }

  /**
   * Created with the activity, so it is bound to the main thread's looper and every reply is
   * handled on the UI thread. Every collection reply, success or failure, continues with
   * syncHistoryToServer; a failed history upload falls back to fetchHistory; history replies other
   * than an upload failure hide the loading view.
   */
  public Handler handler = new Handler() {

    @Override
    public void handleMessage(Message message) {
      switch (message.what) {
        case MSG_HISTORY_SYNC_FAILED:
          // 更新列表
          UserCollectAndPlayListActivity.this.fetchHistory();
          break;
        case MSG_HISTORY_SYNCED:
          // getResult is cast to JSONObject; a null result is passed on and saveHistoryResponse
          // returns false for it without touching local rows.
          JSONObject history = (JSONObject) UserCollectAndPlayListActivity.this.historyTask.getResult();
          UserCollectAndPlayListActivity.this.saveHistoryResponse(history);
          UserCollectAndPlayListActivity.this.loadingView.setVisibility(View.GONE);
          break;
        case MSG_HISTORY_LOAD_FAILED:
          UserCollectAndPlayListActivity.this.loadingView.setVisibility(View.GONE);
          break;
        case MSG_HISTORY_LOADED:
          // 保存播放记录
          JSONObject history2 = (JSONObject) UserCollectAndPlayListActivity.this.historyTask.getResult();
          UserCollectAndPlayListActivity.this.saveHistoryResponse(history2);
          UserCollectAndPlayListActivity.this.loadingView.setVisibility(View.GONE);
          break;
        case MSG_COLLECT_SYNCED:
          // 收藏同步到服务器后保存返回结果，再同步播放记录
          JSONObject result = (JSONObject) UserCollectAndPlayListActivity.this.collectTask.getResult();
          UserCollectAndPlayListActivity.this.saveCollectResponse(result);
          UserCollectAndPlayListActivity.this.syncHistoryToServer();
          break;
        case MSG_COLLECT_SYNC_FAILED:
          UserCollectAndPlayListActivity.this.syncHistoryToServer();
          break;
        case MSG_COLLECT_LOADED: {
          // 保存收藏，然后同步播放记录
          JSONObject collect = (JSONObject) UserCollectAndPlayListActivity.this.collectTask.getResult();
          UserCollectAndPlayListActivity.this.saveCollectResponse(collect);
          UserCollectAndPlayListActivity.this.syncHistoryToServer();
        }
        break;
        case MSG_COLLECT_LOAD_FAILED:
          UserCollectAndPlayListActivity.this.syncHistoryToServer();
          break;
        default:
          break;
      }
    }
  };

  /**
   * Requests the server's collection list with action getCollect; the reply arrives as
   * MSG_COLLECT_LOADED or MSG_COLLECT_LOAD_FAILED. Returns false without a user.
   */
  private boolean fetchCollect() {
    if (this.userInfo != null) {
      // 如果需要刷新则显示进度条
      if (this.loadingView.getVisibility() == View.INVISIBLE) {
        this.loadingView.setVisibility(View.VISIBLE);
      }

      Map<String, String> params = new HashMap<String, String>();
      params.put("act", "getCollect");
      params.put("passid", this.userInfo.getUpassid());
      params.put("validate", this.userInfo.getTokens());
      params.put("is_third", this.userInfo.getUtype());

      this.collectTask = new JsonRequestTask(this.getApplicationContext(),
          ApiEndpoints.favUrl);
      this.collectTask.setHandler(this.handler)
          .setMessageCodes(UserCollectAndPlayListActivity.MSG_COLLECT_LOADED,
              UserCollectAndPlayListActivity.MSG_COLLECT_LOAD_FAILED)
          .setParams(params);

      new Thread(this.collectTask).start();

      return true;
    }
    return false;
  }

  /**
   * Requests the server's play records with action getHistory, answered by MSG_HISTORY_LOADED or
   * MSG_HISTORY_LOAD_FAILED; returns false without a user.
   */
  private Boolean fetchHistory() {
    if (this.userInfo == null) {
      return false;
    } else {
      // 如果需要刷新则显示进度条
      if (this.loadingView.getVisibility() == View.INVISIBLE) {
        this.loadingView.setVisibility(View.VISIBLE);
      }

      Map<String, String> params = new HashMap<String, String>();
      params.put("act", "getHistory");
      params.put("passid", this.userInfo.getUpassid());
      params.put("validate", this.userInfo.getTokens());
      params.put("is_third", this.userInfo.getUtype());

      this.historyTask = new JsonRequestTask(this.getApplicationContext(),
          ApiEndpoints.favUrl);
      this.historyTask.setHandler(this.handler)
          .setMessageCodes(UserCollectAndPlayListActivity.MSG_HISTORY_LOADED,
              UserCollectAndPlayListActivity.MSG_HISTORY_LOAD_FAILED)
          .setParams(params);

      new Thread(this.historyTask).start();

      return true;
    }
  }

  /**
   * Status "200" replaces the local collection with the server list. It returns true only when the
   * reply has no list; an inserted list returns false. "404" with the no-collection notice clears
   * local rows. The handler starts the history upload after it, whatever the status.
   */
  protected boolean saveCollectResponse(JSONObject jsonData) {
    if (jsonData == null) {
      return false;
    }
    try {
      Log.e("info", "jsonData--->:" + jsonData.toString());
      final String status = jsonData.getString("status");

      CollectionDao collectionDao = new CollectionDao(this.getApplicationContext());

      if (status.equals("200")) {
        // Local rows are deleted before the list is checked, so a 200 reply with a null list
        // leaves the collection empty.
        collectionDao.deleteAll();
        JSONObject info = jsonData.getJSONObject("info");
        if (!info.isNull("list")) {
          JSONArray list = info.getJSONArray("list");
          // 获取视频列表
          String dateStr = null;
          Long ltime = null;
          SimpleDateFormat sDateFormat = new SimpleDateFormat(
              "yyyy-MM-dd HH:mm:ss");
          JSONObject object = null;

          for (int j = 0; j < list.length(); j++) {
            CollectionInfo collectionInfo = new CollectionInfo();
            object = (JSONObject) list.get(j);
            // A non-numeric id throws NumberFormatException, which the outer catch turns into
            // false, keeping the rows inserted before it.
            collectionInfo.setVid(Integer.valueOf(object.getString("id")));
            collectionInfo.setvMedia(object.getString("media"));
            collectionInfo.setvTitle(object.getString("title"));
            collectionInfo.setPicUrl(object.getString("pic"));
            collectionInfo.setDescription(object.getString("latest"));
            // 本地标示为1
            collectionInfo.setLocal("1");

            dateStr = object.getString("collect_time");
            try {
              // collect_time is parsed in the device's default time zone; a time before the epoch
              // gives a negative value and is replaced with a fixed constant. If parsing fails,
              // the row is still inserted without a collection time.
              ltime = sDateFormat.parse(dateStr).getTime();
              System.out.println(" ltime is " + ltime);
              if (ltime < 0) {
                ltime = Long.valueOf("1403957289000");
              }
              collectionInfo.setCollectionTime(ltime);
            } catch (ParseException e1) {
            }

            collectionDao.insert(collectionInfo);
          }

          return false;
        } else {
          return true;
        }

      } else {
        // A reply without a notice throws JSONException and returns false; local rows are cleared
        // only for status 404 with that exact notice text.
        String message = jsonData.getString("notice");
        if (status.equals("404")) {
          if (message.equals("暂时没有收藏记录")) {
            collectionDao.deleteAll();
          }
        }
        return false;
      }

    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Mirrors saveCollectResponse for play records, but returns true for any reply handled without
   * an exception: 200 with or without a list, 404, or any other status.
   */
  protected boolean saveHistoryResponse(JSONObject jsonData) {
    if (jsonData == null) {
      return false;
    }
    try {
      final String status = jsonData.getString("status");

      PlayRecordDao playRecordDao = new PlayRecordDao(
          this.getApplicationContext());
      if (status.equals("200")) {
        // As with collections, the local table is cleared before the list is checked, so 200 with
        // a null list empties it.
        playRecordDao.deleteAll();
        JSONObject info = jsonData.getJSONObject("info");
        if (!info.isNull("list")) {

          JSONArray list = info.getJSONArray("list");
          // 获取视频历史列表
          String dateStr = null;
          Long ltime = null;
          SimpleDateFormat sDateFormat = new SimpleDateFormat(
              "yyyy-MM-dd HH:mm:ss");
          for (int j = 0; j < list.length(); j++) {
            PlayRecordInfo playRecordInfo = new PlayRecordInfo();
            JSONObject object = (JSONObject) list.get(j);
            String media = object.getString("media");
            playRecordInfo.setVid(new Integer(object.getString("id")));
            playRecordInfo.setvMedia(object.getString("media"));
            playRecordInfo.setvTitle(object.getString("title"));
            playRecordInfo.setPicUrl(object.getString("pic"));
            playRecordInfo.setDescription(object.getString("latest"));

            String lastEpisode = object.getString("last_episode");
            if (media.equals("dy")) {
              if (lastEpisode.length() == 0 || lastEpisode.equals("0")) {
                lastEpisode = "--";
              } else {
                lastEpisode = object.getString("last_episode");
              }
            } else {
              lastEpisode = object.getString("last_episode");
            }
            lastEpisode = lastEpisode.replace("第", "").replace("期", "");
            String itime = object.getString("played");
            System.out.println(playRecordInfo.getvTitle() + "latest is "
                + lastEpisode + "; itime  is" + itime);

            // The stored play time is taken from the collect_time field, parsed and bounded the
            // same way as collection times; a parse failure inserts the row without a play time.
            dateStr = object.getString("collect_time");

            try {
              ltime = sDateFormat.parse(dateStr).getTime();
              System.out.println(" ltime is " + ltime);
              if (ltime < 0) {
                ltime = Long.valueOf("1403957289000");
              }
              playRecordInfo.setPlayTime(ltime);
            } catch (ParseException e1) {
            }
            playRecordDao.insert(playRecordInfo);
          }
        }
        return true;
      } else {
        // A missing notice throws and returns false; only 404 with that exact notice clears local
        // play records.
        String message = jsonData.getString("notice");
        if (status.equals("404")) {
          if (message.equals("暂时没有播放记录")) {
            playRecordDao.deleteAll();
          }
        }
        return true;
      }

    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Runs the full sync chain at most once per "yes" in the mReinside preference. A missing value
   * ("none") is replaced by "no" without syncing; "yes" shows the loading view, starts the
   * collection upload (which then leads to the history step) and writes "no" back; any other value
   * does nothing. Returns true whenever a user is loaded, whether or not a sync started.
   */
  private boolean syncOnFirstLaunch() {
    if (this.userInfo != null) {
      SharedPreferences preferences = this.getSharedPreferences("MARK_REINSIDE",
          Context.MODE_PRIVATE);
      String isSync = preferences.getString("mReinside", "none");
      if (isSync.equals("none")) {
        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putString("mReinside", "no");
        editor.commit();
      } else if (isSync.equals("yes")) {
        // Setting VISIBLE here means the INVISIBLE checks in the sync and fetch methods leave the
        // loading view as it is until a history reply hides it.
        this.loadingView.setVisibility(View.VISIBLE);
        this.syncCollectToServer();

        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putString("mReinside", "no");
        editor.commit();
      }
      return true;
    }
    return false;
  }
}
