/*
 * Plays a live channel full-screen in landscape through a ThinkoPlayerView, with a control
 * overlay, a retry panel, and vertical drags that set brightness and volume. onCreate reads the
 * channel id and name from the intent and sets up the environment, views, player and gestures, in
 * that order. It then starts playback, or shows the retry panel when no network is available.
 * Later intents and the overlay's channel callback go through changeLive, which stops and
 * re-prepares the player. playState, liveId and liveName are shared across the lifecycle
 * callbacks, and the overridden network callbacks act only while the window has focus.
 */
package com.dalnefen.cibn;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnefen.R;
import com.dalnefen.activity.BaseActivity;
import com.dalnefen.service.NetworkCheck;
import com.dalnefen.util.DeviceInfo;
import com.dalnefen.util.NetworkUtils;
import com.starschina.media.ThinkoEnvironment;
import com.starschina.media.ThinkoPlayerView;

/**
 * Handles the retry button's clicks itself, and sends the control overlay's back, play/pause and
 * channel events through mediaControlListener.
 */
public class CIBNPlayerActivity extends BaseActivity implements
        View.OnClickListener
{

    /** 正在播放 **/
    private final static int STATE_PLAYING = 1;

    /** 正在缓冲 **/
    private final static int STATE_PREPARING = 2;

    /** 调用release方法后 **/
    private final static int STATE_RELEASED = 3;

    /** 暂停后 **/
    private final static int STATE_PAUSED = 4;

    /** 直播ID**/
    public static String KEY_LIVE_ID = "liveID";
    /** 直播名称**/
    public static String KEY_LIVE_NAME = "liveName";

    /** 控制面板控件 **/
    private PlayerControlView mediaControl;

    /** Player控件 **/
    private ThinkoPlayerView playerView;

    /** 加载时loading **/
    private LoadingView loadingView;

    /** loading布局 **/
    private RelativeLayout.LayoutParams loadingParams;

    /**
     * Panel shown in place of playback when there is no network; startPlay and switchPlay hide it
     * again before preparing a channel.
     */
    private RelativeLayout retryLayout;

    private TextView retryText;

    private Button retryButton;

    /**
     * Brightness and volume overlays, shown only while a matching drag is under way; the touch
     * listener hides both when the finger lifts or the gesture is cancelled.
     */
    private RelativeLayout brightnessLayout;

    private TextView brightnessText;

    private RelativeLayout volumeLayout;

    private TextView volumeText;

    private ImageView volumeImage;

    private AudioManager audioManager;

    /**
     * maxVolume is the music stream's upper bound. startVolume is the music volume read at each
     * touch-down, so a drag always moves relative to where it began; it starts at -1 until the
     * first touch.
     */
    private int maxVolume, startVolume = -1;

    /**
     * Cleared by a brightness or volume drag so that lifting the finger does not also toggle the
     * controls.
     */
    private boolean toggleControlsOnUp = true;

    private SharedPreferences.Editor prefsEditor;

    private GestureDetector gestureDetector;

    /** 播放状态 **/
    private int playState = 0;

    /** 是否使用系统亮度 **/
    private boolean useSystemBrightness = false;

    /** 直播ID **/
    private int liveId;


    /** 直播频道名称 **/
    private String liveName;

    /**
     * 退出播放器
     */
    private void exitPlayer()
    {
        // The single exit path, used by the back key, the overlay's back action and the network
        // dialog's confirm action.
        DeviceInfo.finishActivityWithAnimation(this);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.i("info", "342..onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lv_activity_nlive_details);
        // Landscape that follows the sensor needs API 9 or later, so older devices keep the
        // manifest orientation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Order matters here. loadIntentData must run before initPlayer, which hands liveId and
        // liveName to the control overlay. On this first call liveId is still 0, so loadIntentData
        // never reaches changeLive, which needs mediaControl. initViews must find playerView
        // before initPlayer configures it, and initGestures attaches its touch listener only once
        // playerView exists.
        loadIntentData();
        initEnvironment();
        initViews();
        initPlayer();
        applySystemBrightness();
        initGestures();
        // Without a network no prepare is attempted; the retry panel is shown instead, and its
        // button calls startPlay again.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
        {
            startPlay(liveId, liveName);
        }
        else
        {
            handleNetwork(false);
        }

        registerNetworkReceiver();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Fullscreen is set again on each configuration change, and the player size is reset with
        // the same (0, 0) call that initPlayer makes.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        playerView.setPlayerSize(0, 0);
    }

    /**
     * Reads the channel from the intent. Both extras are strings, and the id is parsed as an int.
     */
    private void loadIntentData()
    {
        int tID = -1;
        String tName = null;

        try
        {
            // A missing extra makes parseInt throw NumberFormatException, as does a non-numeric
            // one. Either way the catch leaves tID at -1 and tName at null, because the name is
            // read only after the parse succeeds.
            tID = Integer.parseInt(getIntent().getStringExtra(KEY_LIVE_ID));
            tName = getIntent().getStringExtra(KEY_LIVE_NAME);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        // liveId is positive only after an earlier call has set it, so this branch serves
        // onNewIntent, and the channel is switched only if changeLive accepts it.
        if (liveId > 0)
        {
            changeLive(tID, tName);
        }
        else
        {

            liveId = tID;

            liveName = tName;

            // A negative id or a missing name falls back to a fixed default channel id and name,
            // so the player always has something to prepare.
            if (liveId < 0 || liveName == null)
            {
                liveId = 264721;
                liveName = "湖南卫视";
            }
        }
    }

    private void initEnvironment()
    {
        // 初始化环境
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            try
            {
                Log.e("MultiDex",
                        "classIsLoaded.."
                                + DeviceInfo.isClassLoaded(this, "com.starschina.push.StarschinaPlayerService"));
                ThinkoEnvironment.setUp(getApplicationContext());
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent is called first so that loadIntentData reads the new extras rather than those
        // that launched the activity.
        setIntent(intent);
        loadIntentData();
    }

    @Override
    protected void onResume()
    {
        Log.i("info", "342..onResume");
        super.onResume();
        if (playerView != null)
        {
            Log.i("info", "342..onResume");

            if (playState == STATE_PLAYING)
            {
                playerView.start();
                mediaControl.showPauseIcon();
            }
            else if (playState == STATE_PAUSED)
            {
                startPlay(liveId, liveName);
            }
        }
    }

    @Override
    protected void onPause()
    {
        Log.i("info", "342..onPause");
        super.onPause();
        try
        {
            if (playerView != null)
            {
                // The player is stopped, not released, on pause; release happens only in
                // onDestroy, which also nulls the view so later callbacks skip it.
                playerView.stop();
                playState = STATE_PAUSED;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        Log.e("info", "342..onDestroy");
        super.onDestroy();
        if (playerView != null)
        {
            playerView.release();
            playerView = null;
            playState = STATE_RELEASED;
        }

        if (mediaControl != null)
        {
            mediaControl = null;
        }
        unregisterNetworkReceiver();
    }

    private void initViews()
    {
        playerView = (ThinkoPlayerView) findViewById(R.id.nlive_details_thinkoplayer);

        retryLayout = (RelativeLayout) findViewById(R.id.click_retry);

        retryText = (TextView) findViewById(R.id.click_retry_txt);

        retryButton = (Button) findViewById(R.id.click_retry_btn);

        // Both the button and the text get this listener, but onClick acts only on the button's
        // id, so clicks on the text fall to the default branch.
        retryButton.setOnClickListener(this);

        retryText.setOnClickListener(this);

        brightnessLayout = (RelativeLayout) findViewById(R.id.cibn_brightness_lyt);

        brightnessLayout.setVisibility(View.GONE);

        brightnessText = (TextView) findViewById(R.id.cibn_brightness_text);

        volumeLayout = (RelativeLayout) findViewById(R.id.cibn_volume_lyt);

        volumeLayout.setVisibility(View.GONE);

        volumeText = (TextView) findViewById(R.id.cibn_volume_text);

        volumeImage = (ImageView) findViewById(R.id.cibn_volume_imag);

    }

    private void initPlayer()
    {
        // set lib path to let ThinkoTV know where to get the lib to call
        // thinkotv player to parse and download media data.
        playerView.setPlayerLibPath("/data/data/com.dalnefen/lib/libthinkoplayer.so");

        loadingView = new LoadingView(this);

        loadingParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        playerView.setVisibility(View.VISIBLE);

        playerView.disableAdBack();

        mediaControl = new PlayerControlView(this);

        playerView.setMediaCtrlView(mediaControl);

        playerView.setLoadingView(loadingView, loadingParams);

        // Passes the listener that routes back, play/pause and channel changes from the overlay
        // into this activity.
        mediaControl.setChannelWithListener(liveId, liveName, mediaControlListener);
        playerView.setPlayerSize(0, 0);

    }

    private void initGestures()
    {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        gestureDetector = new GestureDetector(this, new GestureListener());

        // Editor for the private "data" preferences. No shown method writes or commits through it.
        prefsEditor = getSharedPreferences("data", MODE_PRIVATE).edit();

        if (playerView != null)
        {
            playerView.setOnTouchListener(new View.OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {

                    // Every event goes to the detector first, so onDown and onScroll have set
                    // toggleControlsOnUp before this listener checks for ACTION_UP or
                    // ACTION_CANCEL.
                    gestureDetector.onTouchEvent(event);

                    // The controls toggle on lift only for a plain tap. A brightness or volume
                    // drag clears toggleControlsOnUp, so that gesture leaves the controls alone.
                    // The flag is then reset for the next touch.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL
                            || event.getAction() == MotionEvent.ACTION_UP)
                    {

                        if (toggleControlsOnUp)
                        {
                            mediaControl.toggleControls();
                        }

                        brightnessLayout.setVisibility(View.GONE);

                        volumeLayout.setVisibility(View.GONE);

                        toggleControlsOnUp = true;
                    }
                    // Returns true for every event, so the player view never handles touches
                    // itself and all taps and drags go through this listener.
                    return true;
                }
            });
        }
    }

    // 开始播放
    private void startPlay(int liveID, String liveName)
    {
        Log.i("info", "342..startPlay");
        try
        {

            if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
            {
                if (playerView != null)
                {
                    retryLayout.setVisibility(View.GONE);
                    Log.i("info", "342..liveID.." + liveID + "..liveName.." + liveName);
                    playerView.prepareToPlay(liveID, liveName);
                    mediaControl.showPauseIcon();
                    mediaControl.setTitle(liveName);
                    playState = STATE_PREPARING;
                }
            }
            else
            {

                Toast.makeText(getApplicationContext(), "没有可用网络", Toast.LENGTH_SHORT)
                        .show();

                handleNetwork(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 切换视频
    private void switchPlay(int liveID, String liveName)
    {

        try
        {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
            {
                if (playerView != null)
                {
                    retryLayout.setVisibility(View.GONE);
                    playerView.stop();
                    playerView.prepareToPlay(liveID, liveName);
                    mediaControl.showPauseIcon();
                    mediaControl.setTitle(liveName);
                    playState = STATE_PREPARING;
                }
            }
            else
            {
                handleNetwork(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.click_retry_btn:
            startPlay(liveId, liveName);
            break;

        default:
            break;
        }
    }

    /**
     * 处理网络
     */
    public void handleNetwork(boolean background)
    {
        try
        {
            // true is passed only by onMobileNetworkAvailable. It opens NetworkCheck's prompt,
            // whose confirm exits the player and whose cancel retries the current channel. The
            // other callbacks do nothing. false only shows the retry panel.
            if (background)
            {

                NetworkCheck.checkNetworkAndRun(this,
                        new NetworkCheck.NetworkCallback()
                        {

                            @Override
                            public void onAccept()
                            {

                            }

                            @Override
                            public void onDecline()
                            {

                            }

                            @Override
                            public void onConfirm()
                            {
                                // 退出
                                exitPlayer();
                            }

                            @Override
                            public void onConnected()
                            {

                            }

                            @Override
                            public void onCancel()
                            {
                                // 重试
                                startPlay(liveId, liveName);
                            }
                        }, 0);
            }
            else
            {
                retryText.setText(R.string.play_retry);

                retryLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps a vertical drag to brightness or volume by where it began: the left third of the screen
     * sets brightness, the right third sets volume. A drag in the middle third changes neither,
     * but onScroll still reports it as handled.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {

        public static final int SCROLL_THRESHOLD = 10;

        public int edgeWidth = 150;

        public float downX = 0;

        private float deltaX = 0;

        private float deltaY = 0;

        private float downY = 0;

        private int screenWidth = 0, screenHeight = 0;

        private float startBrightness = 0;

        @SuppressWarnings("deprecation")
        public GestureListener()
        {
            // Screen size is measured once, when onCreate builds this listener, so later drags use
            // the landscape width and height from that moment.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {

            edgeWidth = screenWidth / 3;

            deltaX = 0;

            deltaY = 0;

            downX = e.getX();

            downY = e.getY();

            // Brightness and volume are sampled at touch-down. A drag is then measured from this
            // starting point rather than added up step by step.
            startBrightness = getWindow().getAttributes().screenBrightness;

            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if (startVolume < 0)
            {
                startVolume = 0;
            }

            toggleControlsOnUp = true;

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY)
        {

            boolean isChange = false;

            deltaX = e2.getX() - downX;

            deltaY = downY - e2.getY();

            if (startVolume < 0)
            {
                startVolume = 0;
            }

            // A drag counts only when it has moved more than 10 px vertically and more vertically
            // than horizontally; deltaY is positive when the finger moves up.
            if (Math.abs(deltaY) > SCROLL_THRESHOLD && Math.abs(deltaY) > Math.abs(deltaX))
            {

                if (downX < edgeWidth)
                {
                    adjustBrightness(deltaY);
                    toggleControlsOnUp = false;
                }
                else if (downX > screenWidth - edgeWidth)
                {
                    adjustVolume(deltaY);
                    toggleControlsOnUp = false;
                }
                isChange = true;
            }
            return isChange;
        }

        /**
         * One screen width of upward drag adds 1.0 to the brightness. For example, with
         * screenWidth 1920, a 480 px drag from 0.5 gives 0.75, shown as "75%". A negative start
         * value, such as the window's default of -1, falls below the floor and is clamped to 0.1.
         */
        private void adjustBrightness(float deltaY)
        {

            brightnessLayout.setVisibility(View.VISIBLE);

            WindowManager.LayoutParams lp = getWindow().getAttributes();

            float alphaChange = (1.0f * deltaY / screenWidth);

            float newBrightness = startBrightness + alphaChange;

            if (newBrightness < 0.1f)
            {
                newBrightness = 0.1f;
            }
            else if (newBrightness > 1)
            {

                newBrightness = 1;
            }

            // The 0.1 floor is shown as "0%" so the lowest setting the drag allows reads as empty.
            if (newBrightness == 0.1f)
            {

                brightnessText.setText("0%");
            }
            else
            {

                // Truncates rather than rounds: 0.537 becomes "53.7" and then "53". Inside the
                // clamped range the float's text always contains a decimal point.
                String tmp = String.valueOf(newBrightness * 100);

                tmp = tmp.substring(0, tmp.indexOf("."));

                brightnessText.setText(tmp + "%");
            }

            if (255.0f * newBrightness >= 5.0f)
            {
                lp.screenBrightness = newBrightness;
                getWindow().setAttributes(lp);
            }
        }

        /**
         * One screen height of drag spans the whole volume range, and the step is truncated to an
         * int. For example, maxVolume 15, screenHeight 1080, a 540 px upward drag from 5 gives 5 +
         * 7 = 12, shown as 12*100/15 = "80%".
         */
        private void adjustVolume(float deltaY)
        {

            volumeLayout.setVisibility(View.VISIBLE);

            int newVolume = startVolume + (int) (1.0f * maxVolume * deltaY / screenHeight);

            if (newVolume < 0)
            {
                newVolume = 0;
            }
            else if (newVolume > maxVolume)
            {
                newVolume = maxVolume;
            }
            if (newVolume == 0)
            {
                volumeImage.setImageResource(R.drawable.lv_voice_no_bg);
                volumeText.setText("0%");
            }
            else
            {
                volumeImage.setImageResource(R.drawable.lv_voice_img);
                volumeText.setText(String.format("%d%s", newVolume * 100 / maxVolume, "%"));
            }
            // Flag 0 sets the volume with no system volume UI or sound, since this activity shows
            // its own overlay.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

        }
    }

    /**
     * 切换频道
     */
    private void changeLive(int chanelId, String chanelName)
    {
        // A switch needs a positive id and a non-null name, and both must differ from the current
        // channel. A parse failure passed as -1, or a channel matching on either field, is
        // ignored.
        if (chanelId >= 1 && chanelName != null && chanelId != liveId
                && !chanelName.equals(liveName))
        {
            liveId = chanelId;
            liveName = chanelName;

            // The overlay's channel is updated before switchPlay, so the controls match the stream
            // being prepared.
            mediaControl.setChannel(liveId, liveName);
            switchPlay(liveId, liveName);
        }
    }

    private PlayerControlView.PlaybackListener mediaControlListener = new PlayerControlView.PlaybackListener()
    {

        @Override
        public void onBack()
        {
            exitPlayer();
        }

        @Override
        public boolean onPlayToggle()
        {
            boolean toggle = false;
            if (playerView.isPlaying())
            {
                playerView.pause();
                mediaControl.showPlayIcon();
            }
            else
            {
                playerView.start();
                mediaControl.showPauseIcon();
                toggle = true;
            }
            return toggle;
        }

        @Override
        public void onChannelChanged(String channelId, String channelName)
        {
            int id = -1;
            try
            {
                // A non-numeric id leaves id at -1, which changeLive rejects, so a bad channel
                // event changes nothing.
                id = Integer.parseInt(channelId);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            changeLive(id, channelName);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean key = false;
        // Back exits only while the overlay is not locked. Every other key, and back while locked,
        // returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && mediaControl != null
                && !mediaControl.isLocked())
        {
            exitPlayer();
            key = true;
        }
        return key;
    }

    /**
     * 获取系统屏幕亮度
     */
    private int getSystemBrightness()
    {
        // Reads the system brightness setting, a value from 0 to 255, returning 0 if the read
        // fails.
        int systemBrightness = 0;
        ContentResolver contentResolver = this.getContentResolver();
        try
        {
            systemBrightness = Settings.System.getInt(contentResolver,
                    "screen_brightness");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    /**
     * 设置当前屏幕亮度
     */
    private void applySystemBrightness()
    {
        if (useSystemBrightness)
        {
            WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
            // Scales the 0–255 setting to the window's 0–1 range, e.g. 128 / 255 ≈ 0.502. Runs
            // only when useSystemBrightness is true.
            layoutParams.screenBrightness = (float) (Double.valueOf(getSystemBrightness()) / Double.valueOf(255));
            this.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Updated by onWindowFocusChanged. The network callbacks below act only while the window has
     * focus.
     */
    boolean windowFocused = false;

    @Override
    public void onNetworkUnavailable()
    {

        super.onNetworkUnavailable();
        // Stops playback and shows the retry panel; the user restarts with the retry button.
        if (playerView != null && windowFocused)
        {
            playerView.stop();
            handleNetwork(false);
        }
    }

    @Override
    public void onMobileNetworkAvailable()
    {

        super.onMobileNetworkAvailable();
        // On a mobile connection playback is stopped and the prompt from handleNetwork(true) asks
        // whether to continue (retry) or exit.
        if (playerView != null && windowFocused)
        {
            playerView.stop();
            handleNetwork(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.i("info", "342..onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
    }

    @Override
    public void onWifiAvailable()
    {
        super.onWifiAvailable();
    }
}
