/*
 * Plays one video in an AdVideoPlayer, taking its address from a direct http extra, from the
 * intent data, or from a plugin lookup run on a background thread. onInitViews reads the extras,
 * binds playbackHandler to the main looper and makes sure Vitamio is initialized; only then does
 * onPlayerReady build the player view and choose the address. Every step that touches the UI goes
 * through playbackHandler messages: MSG_PLAY starts doPlay, MSG_PREPARED enables the controls and
 * starts a once-a-second MSG_TICK loop, and MSG_ERROR shows the error layout. The position is
 * stored as text under "current_time" in the config store by onPause and by an offline completion,
 * and onPlayerPrepared reads it back to seek there.
 */
package com.dalnefen.customplayer;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dalnefen.activity.LiveApplication;
import com.dalnefen.db.dao.CollectionDao;
import com.dalnefen.plugin.PlugInvoke;
import com.dalnefen.service.VitamioInitializer;
import com.dalnefen.util.JsonUtils;
import com.dalnefen.util.NetworkUtils;
import com.dalnefen.widget.AdVideoPlayer;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the AdVideoPlayer's buffering, prepared, error and completion callbacks through
 * PlayerListener, because createPlayerView registers this activity as the player's listener.
 */
public class CiPlayerActivity extends CommPlayerActivity implements View.OnClickListener, AdVideoPlayer.PlayerListener {


    /**
     * Extra keys that readIntentExtras reads with getString, so each value must be sent as a
     * String. A play_straight value that starts with "http" is played without the plugin lookup.
     */
    public static final String EXTRA_NAME = "play_name";
    public static final String EXTRA_URL = "play_url";
    public static final String EXTRA_SOURCE = "play_source";
    public static final String EXTRA_STRAIGHT = "play_straight";
    public static final String EXTRA_TV_TYPE = "play_tvtype";
    public static final String EXTRA_TV_ID = "play_tvid";

    private String playUrl;
    private String source;
    private String playStraight;
    private String mediaType;
    private String playName;
    private String title;


    /**
     * MSG_TICK forms a loop: each tick calls updatePlaybackTimes, which posts the next tick 1000
     * ms later, until removeMessages(MSG_TICK) stops it.
     */
    private static final int MSG_PREPARED = 2;
    private static final int MSG_TICK = 4;
    private static final int MSG_PLAY = 16;
    private static final int MSG_ERROR = 32;

    /**
     * Address handed to the player; resolveIntentData, initVideoSource and parsePluginJson set it,
     * and doPlay posts MSG_ERROR when it is empty.
     */
    private String videoUrl;
    private AdVideoPlayer player;
    private VitamioInitializer vitamioChecker;

    /**
     * Stays null until onInitViews runs createPlaybackHandler; sendMessage and removeMessage check
     * for that, other callers do not.
     */
    protected Handler playbackHandler;



    //  Handler
    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_PREPARED:
                    Log.e("info", "perpared");
                    errorLayout.setVisibility(View.GONE);
                    setControlsEnabled(true);
                    playbackHandler.sendEmptyMessage(MSG_TICK);
                    break;
                case MSG_TICK:
                    updatePlaybackTimes();
                    break;
                case MSG_PLAY: {
                    // resumePending is set only by onErrorRetry and is cleared first, so just the
                    // first MSG_PLAY after a retry also tries to restart the player.
                    if (resumePending) {
                        resumePending = false;
                        resumePlayer();
                    }
                    doPlay();
                    break;
                }
                case MSG_ERROR: {
                    showError();
                    break;
                }
            }
            return true;
        }
    };


    boolean activityPaused = false;
    boolean playerReady = true;
    boolean resumePending = false;
    /**
     * Set to 2 once the plugin lookup starts; onPlayerError falls back to the lookup only while it
     * is still 0.
     */
    private int loadAttempts = 0;
    /**
     * True when the address came from the extra or the intent data; onErrorRetry then replays that
     * address instead of running the lookup again.
     */
    private boolean straightPlay;
    private CollectionDao liveStore;
    /**
     * A successful Vitamio init continues to onPlayerReady, and a failed one finishes the
     * activity.
     */
    private VitamioInitializer.InitListener checkListener = new VitamioInitializer.InitListener() {


        @Override
        public void onInitSuccess() {
            onPlayerReady();
        }

        @Override
        public void onInitFailure() {
            closePlayer();
        }
    };
    /**
     * Holds each failing source once; errorUrlsText joins them without brackets, so a list of "a"
     * and "b" gives "a, b".
     */
    private List<String> errorUrls = new ArrayList<String>();
    private String errorUrlsText = null;
    /**
     * True for 2000 ms after the first back press; confirmExit clears it through a delayed post on
     * playbackHandler.
     */
    private Boolean exitPending = false;


    /**
     * 创建
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // The extras are read first because onPlayerReady, reached from initPlayback, needs
        // playName, playUrl and the play_straight value.
        readIntentExtras();
        initPlayback();
    }

    private void readIntentExtras() {

        Bundle ex = getIntent().getExtras();
        if (ex != null) {
            playName = ex.getString(EXTRA_NAME);
            playUrl = ex.getString(EXTRA_URL);
            source = ex.getString(EXTRA_SOURCE);
            playStraight = ex.getString(EXTRA_STRAIGHT);
            mediaType = ex.getString(EXTRA_TV_TYPE);
            title = playName;
        }
        // Writes null to the key that onPlayerPrepared reads back, where a null value means
        // playback starts at 0.
        LiveApplication.configStore.putValue("current_time", null);
    }

    private void initPlayback() {
        createPlaybackHandler();

        initVitamio();

    }

    private void createPlaybackHandler() {
        playbackHandler = new Handler(getMainLooper(), callback);
    }

    /**
     * When Vitamio is already initialized, playback setup continues at once; otherwise
     * checkListener continues it when the init finishes.
     */
    private void initVitamio() {
        vitamioChecker = new VitamioInitializer(this, checkListener);
        if (!Vitamio.isInitialized(this)) {
            vitamioChecker.startInit();
        } else {
            onPlayerReady();
        }
    }

    private void onPlayerReady() {
        Log.i("info", "342..onPlayerReady");
        playerReady = true;
        showTitles();
        createPlayerView();
        initVideoSource();
    }

    private void showTitles() {
        updateSubtitle();
        loadTitle();
    }

    private void updateSubtitle() {

        // A missing playUrl, or the literal text "null", shows only the title; otherwise the
        // subtitle shows the source and page address, e.g. source "s1" and playUrl "p1" give
        // "视频来源:  s1  p1".
        if (TextUtils.isEmpty(playUrl) || playUrl.equals("null")) {
            layoutTitle(false);
            setTitle(title);
        } else {
            layoutTitle(true);
            setSubtitle("视频来源:  " + source + "  " + playUrl);
        }
    }

    private void loadTitle() {
        title = playName;
        setTitle(title);
    }

    /**
     * Any earlier player is released before a new one is attached, so only one view plays at a
     * time and receives the callbacks.
     */
    private void createPlayerView() {
        // Create video player view
        if (player != null) {
            player.release();
            player = null;
        }

        setCollectionVisible(false);
        player = new AdVideoPlayer(this);
        attachContentView(player);
        player.invalidate();
        player.requestFocus();
        player.setPlayerListener(this);
        player.setKeepScreenOn(true);
    }

    private void initVideoSource() {
        Log.i("info", "342..initVideoSource");
        //获取视频地址
        resolveIntentData();

        // A direct http address in the intent takes priority over the intent data and skips the
        // plugin lookup; an address resolved from the intent data is played as it is too.
        // straightPlay makes retries replay either directly.
        if (playStraight != null && playStraight.startsWith("http")) {
            Log.e("info", "mPlayStraight.." + playStraight);
            videoUrl = playStraight;
            straightPlay = true;
            loadTitle();
            playbackHandler.sendEmptyMessage(MSG_PLAY);
        } else if (!TextUtils.isEmpty(videoUrl)) {
            straightPlay = true;
            playbackHandler.sendEmptyMessage(MSG_PLAY);
        } else {
            //调用插件地址解析
            fetchPluginUrl();
        }

    }

    private void resolveIntentData() {
        // Resolve the intent
        if (dataUri != null) {
            String scheme = dataUri.getScheme();
            String url = dataUri.getPath();

            if (Intent.ACTION_VIEW.equals(intentAction)) {
                if ("content".equals(scheme)) {
                    String[] field = {MediaStore.Video.Media.DATA};
                    // A query with no row leaves no address, so the plugin lookup runs instead.
                    Cursor cursor = managedQuery(dataUri, field, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int selectedColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                        videoUrl = cursor.getString(selectedColumnIndex);
                    }
                } else {
                    videoUrl = url;
                }
            } else {
                if (!TextUtils.isEmpty(scheme)) {
                    videoUrl = dataUri.toString();
                } else {
                    videoUrl = url;
                }
            }

            // dataUri is consumed here, so a later onPlayerReady resolves an address from it only
            // once.
            dataUri = null;
        }
    }

    //--------------------------播放器控制-----------------------------------------------
    public void sendMessage(int what) {
        if (playbackHandler != null) {
            playbackHandler.sendEmptyMessage(what);
        }
    }

    public void removeMessage(int what) {
        if (playbackHandler != null) {
            playbackHandler.removeMessages(what);
        }
    }

    @Override
    protected void onSeekStart() {
        super.onSeekStart();
        removeMessage(MSG_TICK);
    }

    @Override
    protected void onSeekStop() {
        super.onSeekStop();
        sendMessage(MSG_TICK);
    }


    //-----------------------视频播放逻辑控制--------------------------------------------------------------------

    private String nullToEmpty(String string) {
        if (string == null) {
            return "";
        }
        return string;
    }

    private void fetchPluginUrl() {
        // The plugin lookup runs off the main thread; its callbacks only post MSG_PLAY or
        // MSG_ERROR to playbackHandler, so UI changes stay on the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null plugin version or the value "1" counts as no plugin installed, and
                // MSG_ERROR is posted.
                String plugin_version = LiveApplication.configStore.getValue(PlugInvoke.PLUGIN_VERSION);
                // 判断是否安装插件
                if (plugin_version == null || plugin_version.equals("1")) {
                    Log.i("info", "插件没有安装");
                    playbackHandler.sendEmptyMessage(MSG_ERROR);
                } else {
                    loadAttempts = 2;
                    Log.i("info", "342..mSource.." + source + "..mHtmlUrl.." + playUrl + "..mMediatype .." + mediaType);
                    // The live media type uses getLiveJsonUrl and all other types use getJsonUrl;
                    // both callbacks treat invalid JSON as an error.
                    if ("live".equals(mediaType)) {
                        Log.i("info", "直播");
                        PlugInvoke.getLiveJsonUrl(getApplicationContext(), source, playUrl, new PlugInvoke.ParseListener() {
                            //解析完成后的回调
                            @Override
                            public void completed(String rawJson) {
                                if (JsonUtils.isValidJson(rawJson)) {
                                    Log.i("info", "插件解析视频地址成功");
                                    parsePluginJson(rawJson);
                                } else {
                                    Log.i("info", "插件解析视频地址失败");
                                    playbackHandler.sendEmptyMessage(MSG_ERROR);
                                }
                            }

                        });
                    } else {
                        Log.i("info", "短视频");
                        PlugInvoke.getJsonUrl(getApplicationContext(), source, playUrl, new PlugInvoke.ParseListener() {
                            //解析完成后的回调
                            @Override
                            public void completed(String rawJson) {
                                if (JsonUtils.isValidJson(rawJson)) {
                                    Log.i("info", "插件解析视频地址成功");
                                    parsePluginJson(rawJson);
                                } else {
                                    Log.i("info", "插件解析视频地址失败");
                                    playbackHandler.sendEmptyMessage(MSG_ERROR);
                                }
                            }
                        });
                    }
                }
            }
        }).start();

    }

    /**
     * Only the "normal" key is read; optString returns an empty string when it is missing, and
     * doPlay then posts MSG_ERROR.
     */
    private void parsePluginJson(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            Log.e("info", "sPluginVideos = " + jsonObj);
            videoUrl = jsonObj.optString("normal");
            playbackHandler.sendEmptyMessage(MSG_PLAY);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("info", "分析地址失败，异常");
        }
    }


    /**
     * Starts loading asynchronously; the player reports back through onPlayerPrepared or
     * onPlayerError.
     */
    protected void doPlay() {
        Log.e("info", "播放地址：" + videoUrl);
        if (TextUtils.isEmpty(videoUrl) || player == null) {
            playbackHandler.sendEmptyMessage(MSG_ERROR);
            return;
        }
        seekDisabled = false;
        hideLoadingView();
        player.setVisibility(View.VISIBLE);
        // The "local" action only sets the title, while every other action shows the loading view
        // and reports stateReady.
        if ("local".equals(intentAction)) {
            loadTitle();
        } else {
            showLoadingView();
            onPlayEvent(stateReady);
        }

        // Every request carries a fixed mobile browser user-agent header.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user-agent",
                "Mozilla/5.0 (Linux; U; Android 4.3; en-us; SM-N900T Build/JSS15J) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");

        Uri uri = Uri.parse(videoUrl);

        player.setVideoURIWithHeaders(uri, headers);

        Log.e("info", "doPlay mCurTime: " + positionSeconds);
    }

    @Override
    protected void onCollectionClicked() {
        super.onCollectionClicked();

    }

    @Override
    protected void onErrorRetry() {
        super.onErrorRetry();
        if (NetworkUtils.isNetworkAvailable(this)) {
            playButton.setEnabled(true);
            seekBar.setEnabled(true);
            errorLayout.setVisibility(View.GONE);
            resumePending = true;
            showLoadingView();
            onPlayEvent(statePreparing);
            if (straightPlay) {
                playbackHandler.sendEmptyMessage(MSG_PLAY);
            } else {
                fetchPluginUrl();
            }
        } else {
            Toast.makeText(this, "没有可用网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void updatePlaybackTimes() {
        super.updatePlaybackTimes();
        // The next tick is posted here, so each MSG_TICK keeps the loop alive for another second.
        updateProgress(-1);
        playbackHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
    }

    @Override
    protected void onSeekTo(int seconds) {
        super.onSeekTo(seconds);
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (player != null) {
                Log.e("info", "seekTo: " + seconds);
                player.seekTo((long) seconds * 1000);
            }
        } else {
            Toast.makeText(this, "无可用网络", Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    protected long getPositionSeconds() {
        return player != null ? player.getCurrentPosition() / 1000 : super.getPositionSeconds();
    }

    @Override
    protected long getDurationSeconds() {
        return player != null ? player.getDuration() / 1000 : super.getDurationSeconds();
    }

    @Override
    protected boolean isPlaybackActive() {
        return player != null ? player.isPlaying() : super.isPlaybackActive();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (Vitamio.isInitialized(this)) {
            activityPaused = false;
            if (player == null || !NetworkUtils.isNetworkAvailable(getApplicationContext())) return;

            Log.e("info", "onResume..342.." + positionSeconds);
            if (0 < positionSeconds) {
                onSeekTo((int) positionSeconds);
                showControls();
                setCenterPlayVisible(isPlaying());
                playbackHandler.sendEmptyMessage(MSG_TICK);
                // Restarts only when the player is neither buffering nor playing; when the player
                // uses Vitamio, the loading view is shown first.
                if (!player.isBuffering() && !isPlaying()) {
                    if (true == player.isUsingVitamio()) {
                        onPlayEvent(stateReady);
                        showLoadingView();
                    }
                    player.start();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        playbackHandler.removeMessages(MSG_TICK);
        activityPaused = true;
        pausePlayer();
        // The position is kept in the config store so that onPlayerPrepared can seek back to it
        // when playback is prepared again.
        positionSeconds = getSeekProgress();
        LiveApplication.configStore.putValue("current_time", "" + positionSeconds);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeMessage(MSG_TICK);
        if (player != null) {
            player.release();
            player = null;
        }

        vitamioChecker = null;
    }

    @Override
    protected void showNormalScreenIcon() {
        if (player != null) {
            player.setVideoLayout(2, 0.0F);
        }
        super.showNormalScreenIcon();
    }

    @Override
    protected void showFullscreenIcon() {
        if (player != null) {
            player.setVideoLayout(1, 0.0F);
        }
        super.showFullscreenIcon();
    }

    @Override
    protected void showPlayIcon() {
        if (player != null && player.isPlaying()) {
            player.pause();
            setPlayIcon(false);
        }
    }

    @Override
    protected void showPauseIcon() {
        if (player != null && !player.isPlaying() && !isPlaying()) {
            Log.i("info", "342..onResumeVideo");
            player.start();
            setPlayIcon(true);
        }
    }

    private void pausePlayer() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    private void resumePlayer() {
        if (player != null && !player.isPlaying() && !isPlaying()) {
            player.start();
        }
    }

    @Override
    protected void onBackClicked() {
        super.onBackClicked();

        if (!locked) {
            closePlayer();
        }
    }

    /**
     * 设置播放错误
     */
    private void showError() {
        // Disables seeking and the controls. The retry button appears only when the seek bar has
        // progress; at progress 0 the loading view is hidden only while the activity is not
        // paused.
        seekDisabled = true;
        playButton.setEnabled(false);
        seekBar.setEnabled(false);
        errorLayout.setVisibility(View.VISIBLE);
        if (seekBar.getProgress() == 0

                && !activityPaused) {
            hideLoadingView();
        } else if (seekBar.getProgress() > 0) {
            errorButton.setVisibility(View.VISIBLE);
            hideLoadingView();
        }
    }

    public void closePlayer() {

        finish();

        if (player != null) {

            player.release();

        }

    }


    //-------------------------播放监听------------------------------------------------------------

    @Override
    public void onBufferingStart() {
        Log.e("info", "showloading");
        if (!isPlaying()) {
            showLoadingView();
        }
        pausePlayer();
    }

    @Override
    public void onBufferingEnd() {
        Log.e("info", "hideLoading");
        hideLoadingView();
        setControlsEnabled(true);
        resumePlayer();
        showPlayEvent(stateBuffering, 0);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Reports the buffering percent through the buffering state.
        showPlayEvent(stateBuffering, percent);
    }

    @Override
    public void onPlayerPrepared() {
        // A stored position is a decimal string written by onPause or onPlayerCompletion; with
        // none stored, playback starts at 0.
        String current_time = LiveApplication.configStore.getValue("current_time");
        if (current_time == null) {
            positionSeconds = 0;
        } else
            positionSeconds = Long.parseLong(current_time);
        Log.e("info", "currPosition--->:" + positionSeconds);
        pendingShowControls = true;
        if (positionSeconds > 0) {
            onSeekTo((int) positionSeconds);
        } else {
            onSeekTo(0);
        }
        playbackHandler.sendEmptyMessage(MSG_PREPARED);
    }

    @Override
    public void onPlayerError(int what) {
        Log.e("info", "YSPlayerActivity------ onError -----");
        pausePlayer();
        playbackHandler.removeMessages(MSG_TICK);

        if (errorUrls != null && !errorUrls.contains(source)) {
            errorUrls.add(source);

            errorUrlsText = errorUrls.toString();
            errorUrlsText = errorUrls.toString().replace("[", "");
            errorUrlsText = errorUrlsText.replace("]", "");
        }

        // Runs the plugin lookup only for the default action with network, an address, no progress
        // and no earlier lookup. For example, a direct address failing at 0 s triggers one lookup,
        // which sets loadAttempts to 2, so a second failure shows the error.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext()) && !TextUtils.isEmpty(videoUrl) && intentAction != null && intentAction.equals(defaultPlayAction) && positionSeconds == 0 && loadAttempts == 0) {
            fetchPluginUrl();
        } else {
            showError();
        }
    }

    @Override
    public void onPlayerCompletion() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            Log.e("info", "-->> onCompletion <<--");

            removeMessage(MSG_TICK);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (positionSeconds > 0) {
                        closePlayer();
                    }
                }
            });
        } else {
            Log.e("info", "--onCompletion 没有网络--");
            pausePlayer();
            positionSeconds = getSeekProgress();
            LiveApplication.configStore.putValue("current_time", "" + positionSeconds);

            removeMessage(MSG_TICK);
            showError();
        }
    }

    @Override
    public void onPlayerSeekComplete() {
    }

    @Override
    public void onBufferedPosition(long millis) {
        if (millis / 1000 < getDurationSeconds()) {
            seekBar.setSecondaryProgress((int) millis / 1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !locked) {
            confirmExit();
        }
        return false;
    }

    public void confirmExit() {
        // 第一次点击
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(this, "再按一次退出播放", Toast.LENGTH_SHORT).show();
            if (playbackHandler != null) {
                playbackHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        } else {
            onBackClicked();
        }
    }


}
