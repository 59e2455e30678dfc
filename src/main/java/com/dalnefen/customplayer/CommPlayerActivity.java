/*
 * Provides a landscape video player screen whose playback itself is left to overridable hooks:
 * isPlaybackActive, getPositionSeconds and getDurationSeconds return fixed defaults here, and
 * onSeekTo, onBackClicked, onErrorRetry and similar hooks are empty. onCreate reads the intent,
 * then initAll sets up the window, the main-thread handler, the animations and the views, and
 * wires clicks, two seek bar listeners and the GestureController callback to this activity. The
 * control bars appear on a tap and hide themselves through message 2 on the handler, sent 4000 ms
 * after each show; while locked, only the lock button appears. Gestures drive the volume,
 * brightness and seek overlays, and playback events rewrite the loading text through
 * showPlayEvent.
 */
package com.dalnefen.customplayer;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.listener.GestureCallback;
import com.dalnefen.listener.GestureController;
import com.dalnefen.service.FinishReceiver;
import com.dalnefen.util.BitmapUtils;
import com.dalnefen.util.ScreenMetrics;
import com.dalnefen.widget.HorSeekBar;

import java.lang.reflect.Field;

public class CommPlayerActivity extends Activity implements View.OnClickListener, GestureCallback {
    public static final String longVideoSourceKey = "longVideoSource";
    public static final String shortVideoSourceKey = "shortVideoSource";
    public static final String liveSourceKey = "liveSource";
    /**
     * Pixel top margin given to topLayout when the controls show, so the bar sits below the status
     * bar that FLAG_FORCE_NOT_FULLSCREEN brings back; loadStatusBarHeight sets it.
     */
    private int statusBarHeight;

    /**
     * Delay after which the message 2 queued by showControls hides the controls again.
     */
    private final int hideDelayMs = 4000;

    private Animation topInAnim;
    private Animation topOutAnim;
    private Animation bottomOutAnim;
    private Animation bottomInAnim;

    protected final int playMode = 2;
    /**
     * Message code that the handler turns into the loading text; showPlayEvent sends it for the
     * preparing state. A final int field with a constant initializer is a constant variable, which
     * is what lets messageCallback use it as a case label.
     */
    public final int loadingMessageWhat = 4096;
    protected final String localSourceType = "local";
    /**
     * When the intent action equals this value, setupWindow picks the scale transition instead of
     * the push-left one.
     */
    protected final String fromWebAction = "form_web";
    /**
     * Replaces an empty or missing intent action in onCreate, so intentAction is not null once
     * initAll runs.
     */
    protected final String defaultPlayAction = "default_play";

    protected Uri dataUri;
    protected String intentAction = "";

    private int seekTarget = 0;
    /**
     * Cached by updatePlaybackTimes from the overridable getters; updateProgress(-1),
     * onGestureBegin and the end-of-drag check in seekListener read these cached copies rather
     * than calling the getters.
     */
    protected long positionSeconds;
    protected long durationSeconds;

    /**
     * Read by refreshButtons, which applies them to the collection and fullscreen buttons.
     */
    protected boolean collectionVisible = true;
    protected boolean fullscreenVisible = true;

    /**
     * Written by showControls and hideControls when their runnables run; onGestureTap decides by
     * the lock button's visibility instead.
     */
    protected boolean controlsVisible;
    protected boolean fullscreen;
    protected boolean paused;

    /**
     * While true, showControls shows only the lock button and hideControls skips the bar
     * out-animations; toggleLock also passes it to GestureController.
     */
    protected boolean locked;
    /**
     * When true, setControlsEnabled leaves the seek bar's enabled state as it is.
     */
    protected boolean seekDisabled;
    /**
     * Checked by animationListener: when a bar animation ends, the controls are re-enabled only if
     * this is true; otherwise they stay as onAnimationStart left them, disabled.
     */
    protected boolean pendingShowControls;

    /**
     * Set by togglePlay, setPlaying and the center play click; showControls reveals the center
     * play button only when it is true.
     */
    private boolean playing;
    /**
     * Set once, in onDestroy.
     */
    protected boolean destroyed;

    private FinishReceiver finishReceiver;
    private PowerManager.WakeLock wakeLock;

    protected Handler handler;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;


    private TextView backButton;
    private TextView titleView;

    protected TextView subtitleView;
    private RelativeLayout topLayout;
    private RelativeLayout topTitleLayout;

    protected RelativeLayout containerLayout;
    protected RelativeLayout videoContainer;
    protected ImageView centerPlayButton;

    protected RelativeLayout loadingLayout;
    protected View maskView;
    private ProgressBar progressBar;
    protected TextView progressDesc;
    protected TextView centerDesc;
    protected ImageView lockButton;

    protected RelativeLayout voiceLayout;
    protected ImageView voiceIcon;
    protected TextView voiceText;

    protected RelativeLayout lightLayout;
    protected ImageView lightIcon;
    protected TextView lightText;

    protected RelativeLayout errorLayout;
    protected TextView errorDesc;
    protected Button errorButton;

    protected RelativeLayout bottomLayout;
    protected HorSeekBar seekBar;
    protected ImageView playButton;
    protected TextView currentTimeText;
    protected TextView totalTimeText;
    protected ImageView collectionButton;

    protected ImageView fullscreenButton;

    protected RelativeLayout adContainer;
    private GestureController gestureController;
    /**
     * Runs on the main looper through handler. Code 4096 writes the loading text and code 2 is the
     * auto-hide sent by showControls; any other code is consumed without effect, since the method
     * returns true for every message.
     */
    Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case loadingMessageWhat:
                    progressDesc.setText("内容正在加载中");
                    break;
                case 2:
                    // 控制栏隐藏
                    hideControls();
                    break;
            }
            return true;
        }
    };

    /**
     * Shared by all four bar animations: each start disables the controls, so the buttons ignore
     * taps while a bar slides.
     */
    final private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

            setControlsEnabled(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (pendingShowControls)
                setControlsEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Action and data are read before initAll because setupWindow compares intentAction with
        // fromWebAction to choose the transition.
        intentAction = getIntent().getAction();
        dataUri = getIntent().getData();

        if (TextUtils.isEmpty(intentAction))
            intentAction = defaultPlayAction;

        setContentView(R.layout.lv_commplayer_layout);

        initAll();
    }

    /**
     * Order matters. initPrefs creates the handler that hideControls, showControls and
     * showWarnViewOnce post to. initCenterViews must run before initGestureController because
     * GestureController is built on containerLayout. The controller must exist before
     * setupClickListeners sets its callback.
     */
    private void initAll() {
        setupWindow();
        initPrefs();
        initAnimations();
        initTopViews();
        initBottomViews();
        initCenterViews();
        initGestureController();
        onInitViews();
        initSystemServices();
        setupClickListeners();
        hideControls();
        showWarnViewOnce();
        // Controls start disabled in every case. On first run, the overlay's delayed runnable
        // re-enables them after 5000 ms; otherwise they need a later setControlsEnabled(true),
        // from a subclass or from animationListener when pendingShowControls is set.
        setControlsEnabled(false);
    }

    private void setupWindow() {
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE exists from API 9, so the request is made only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); //传感横屏
        }
        // 设置不锁屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置切换动画
        if (fromWebAction.equals(intentAction)) {
            // fromWebAction gets a scale transition; every other action, the default included,
            // gets a push-left one.
            overridePendingTransition(R.anim.lv_scale_in, R.anim.lv_scale_out);
        } else {
            overridePendingTransition(R.anim.lv_push_left_in, R.anim.lv_push_left_out);
        }

        // A full wake lock keeps the screen lit while held, and ON_AFTER_RELEASE resets the
        // user-activity timer on release so the screen does not go dark at once. It is only
        // created here; onResume acquires it and onPause releases it.
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE, "CommPlayerActivity");
    }

    private void initPrefs() {
        // Besides the posts named in initAll's comment, registerFinishReceiver hands this handler
        // to FinishReceiver, so it must exist before initSystemServices.
        handler = new Handler(getMainLooper(), messageCallback);
        // Private preferences file named data; here it holds only the first-run overlay flag.
        prefs = getSharedPreferences("data", MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    private void initAnimations() {
        topInAnim = AnimationUtils.loadAnimation(this, R.anim.lv_push_up_in);
        topOutAnim = AnimationUtils.loadAnimation(this, R.anim.lv_push_up_out);
        bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.lv_push_down_out);
        bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.lv_push_down_in);

        // All four share animationListener, so any bar animation changes the controls' enabled
        // state.
        topInAnim.setAnimationListener(animationListener);
        topOutAnim.setAnimationListener(animationListener);
        bottomOutAnim.setAnimationListener(animationListener);
        bottomInAnim.setAnimationListener(animationListener);
    }

    private void initTopViews() {
        topLayout = (RelativeLayout) findViewById(R.id.commplayer_top_rlyt);
        topTitleLayout = (RelativeLayout) findViewById(R.id.commplayer_top_title_rlyt);
        backButton = (TextView) findViewById(R.id.commplayer_top_back);
        titleView = (TextView) findViewById(R.id.commplayer_top_title);
        subtitleView = (TextView) findViewById(R.id.commplayer_top_subtitle);
    }

    private void initBottomViews() {
        bottomLayout = (RelativeLayout) findViewById(R.id.commplayer_bottom_rlyt);
        seekBar = (HorSeekBar) findViewById(R.id.commplayer_bottom_seekbar);
        playButton = (ImageView) findViewById(R.id.commplayer_bottom_play);
        currentTimeText = (TextView) findViewById(R.id.commplayer_bottom_curtime);
        totalTimeText = (TextView) findViewById(R.id.commplayer_bottom_totaltime);
        collectionButton = (ImageView) findViewById(R.id.commplayer_bottom_collection);
        fullscreenButton = (ImageView) findViewById(R.id.commplayer_bottom_fullscreen);
    }

    private void initCenterViews() {
        containerLayout = (RelativeLayout) findViewById(R.id.commplayer_container);
        videoContainer = (RelativeLayout) findViewById(R.id.commplayer_videoview_rlyt);
        centerPlayButton = (ImageView) findViewById(R.id.commplayer_center_play);
        maskView = findViewById(R.id.commplayer_mask_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.commplayer_loading_rlyt);
        progressBar = (ProgressBar) findViewById(R.id.commplayer_progressbar);
        progressDesc = (TextView) findViewById(R.id.commplayer_progressbar_desc);
        centerDesc = (TextView) findViewById(R.id.commplayer_center_desc);
        lockButton = (ImageView) findViewById(R.id.commplayer_center_lock);
        voiceLayout = (RelativeLayout) findViewById(R.id.commplayer_center_voice_rlyt);
        voiceIcon = (ImageView) findViewById(R.id.commplayer_center_voice_iv);
        voiceText = (TextView) findViewById(R.id.commplayer_center_voice_tv);
        lightLayout = (RelativeLayout) findViewById(R.id.commplayer_center_light_rlyt);
        lightIcon = (ImageView) findViewById(R.id.commplayer_center_light_iv);
        lightText = (TextView) findViewById(R.id.commplayer_center_light_tv);
        errorLayout = (RelativeLayout) findViewById(R.id.commplayer_error_rlyt);
        errorDesc = (TextView) findViewById(R.id.commplayer_error_desc);
        errorButton = (Button) findViewById(R.id.commplayer_error_btn);
        adContainer = (RelativeLayout) findViewById(R.id.video_ad_container);
    }

    protected void onInitViews() {
    }

    private void initGestureController() {
        // GestureController receives containerLayout; its events reach this activity through the
        // GestureCallback methods only after setupClickListeners sets the callback.
        gestureController = new GestureController(this, containerLayout);
    }

    private void initSystemServices() {
        loadStatusBarHeight();
        registerFinishReceiver();
    }

    private void setupClickListeners() {

        gestureController.setCallback(this);
        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        // Both the HorSeekBar listener and the platform listener are attached; each calls
        // onSeekStart and onSeekStop, but only seekListener issues the seek.
        seekBar.setHorSeekListener(seekListener);
        seekBar.setOnSeekBarChangeListener(seekChangeListener);
        playButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        centerPlayButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        errorButton.setOnClickListener(this);
    }

    private void loadStatusBarHeight() {
        // Fallback of 25 dp through ScreenMetrics, kept when the reflective lookup below throws.
        statusBarHeight = ScreenMetrics.dpToPx(this, 25);
        // Called from onCreate on the main thread, runOnUiThread runs this at once, so
        // statusBarHeight is settled before initAll continues.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Reads the platform's internal status_bar_height resource id by reflection
                    // and resolves it to pixels for this display; any exception leaves the
                    // fallback in place.
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(obj).toString());
                    statusBarHeight = getResources().getDimensionPixelSize(x);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A resolved height of 0 becomes a fixed 30 px, so the top bar still gets a
                // margin.
                if (statusBarHeight == 0) {
                    statusBarHeight = 30;
                }
            }
        });
    }

    private void showWarnViewOnce() {
        // The flag is read from and written to the data preferences, so the overlay appears on the
        // first launch only.
        boolean hasShow = prefs.getBoolean("HasShowWarnView", false);
        if (!hasShow) {
            final ImageView warnView = new ImageView(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            warnView.setImageBitmap(BitmapUtils.readBitmap(this, R.drawable.lv_vd_player_firstbg));
            warnView.setLayoutParams(layoutParams);
            // Added at full size to containerLayout, the same layout GestureController was given,
            // so it covers that area.
            containerLayout.addView(warnView);
            setControlsEnabled(false);
            // After 5000 ms the overlay is removed, its bitmap recycled and the controls
            // re-enabled; this runs even if a click has already removed the view.
            handler.postDelayed(new Runnable() {
                public void run() {
                    setControlsEnabled(true);
                    containerLayout.removeView(warnView);
                    try {
                        recycleImage(warnView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5000);
            // Written at once with commit rather than when the overlay goes, so the hint is not
            // shown again even if the activity closes within the 5 seconds.
            prefsEditor.putBoolean("HasShowWarnView", true);
            prefsEditor.commit();
            // A click removes the overlay early but leaves the controls disabled until the delayed
            // runnable runs.
            warnView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    containerLayout.removeView(warnView);
                }
            });
        }
    }

    private void recycleImage(ImageView image) {
        if (image != null) {
            try {
                Drawable img = image.getDrawable();
                // Only a bitmap behind a BitmapDrawable that is not yet recycled gets recycled;
                // other drawables and a missing drawable are left alone.
                if (img != null && (img instanceof BitmapDrawable)) {
                    Bitmap bitmap = ((BitmapDrawable) img).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled())
                        bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerFinishReceiver() {
        // FinishReceiver gets the main handler and the code 505, and is registered for the single
        // action added below.
        finishReceiver = new FinishReceiver(handler, 505);
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("com.cinema2345.player.finishAc");
        registerReceiver(finishReceiver, finishFilter);
    }

    private void unregisterFinishReceiver() {
        if (finishReceiver != null)
            unregisterReceiver(finishReceiver);
    }

    protected void attachContentView(View contentView) {
        // Any previous content view is dropped first, so after this call videoContainer holds only
        // the new view.
        videoContainer.removeAllViews();
        videoContainer.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, so the view is centered in videoContainer.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        videoContainer.addView(contentView, layoutParams);
    }

    protected void onBackClicked() {
    }

    protected void togglePlay() {

        // isPlaybackActive returns false in this class, so without an override every press takes
        // the else branch: playing becomes false, the bottom button gets the pause drawable and
        // the center button is hidden.
        if (isPlaybackActive()) {
            playing = true;
            showPlayIcon();
            setCenterPlayVisible(true);
        } else {
            playing = false;
            showPauseIcon();
            setCenterPlayVisible(false);
        }
    }

    protected void showPauseIcon() {
        playButton.setImageResource(R.drawable.lv_ic_player_pause);
    }

    protected void showPlayIcon() {
        playButton.setImageResource(R.drawable.lv_ic_player_playbtn);
    }

    protected void onCollectionClicked() {
    }

    /**
     * locked flips before the icon change and the show or hide call because showControls and
     * hideControls read it when their runnables run: locking hides the bars without animation, and
     * unlocking shows the full bars. GestureController learns the new state last.
     */
    protected void toggleLock() {
        // 加锁与解锁
        if (!locked) {
            // 加锁
            locked = !locked;
            lockButton.setImageResource(R.drawable.lv_ic_player_lock);
            hideControls();
        } else {
            locked = !locked;
            lockButton.setImageResource(R.drawable.lv_ic_player_unlock);
            showControls();
        }
        gestureController.setLocked(locked);
    }

    protected void onErrorRetry() {
    }

    /**
     * Only the flag and the button icon change; the window and layout are left as they are.
     * Entering fullscreen sets the lv_ic_player_normal drawable, and leaving it sets
     * lv_ic_player_full.
     */
    protected void toggleFullscreen() {
        if (!fullscreen) {
            fullscreen = !fullscreen;
            showFullscreenIcon();
        } else {
            fullscreen = !fullscreen;
            showNormalScreenIcon();
        }
    }

    /**
     * Goes through runOnUiThread so it can be called from any thread; on the main thread it runs
     * at once. The center play and back buttons are not touched.
     */
    protected void setControlsEnabled(final boolean enabled) {
        runOnUiThread(new Runnable() {
            public void run() {
                playButton.setEnabled(enabled);
                if (!seekDisabled)
                    seekBar.setEnabled(enabled);
                fullscreenButton.setEnabled(enabled);
                lockButton.setEnabled(enabled);
                collectionButton.setEnabled(enabled);
            }
        });
    }

    protected void showControls() {
        runOnUiThread(new Runnable() {
            public void run() {
                controlsVisible = true;
                // Removing any pending code 2 first makes each show restart the 4000 ms countdown
                // instead of stacking hides.
                handler.removeMessages(2); //显示底部导航栏、顶部控制栏则隐藏消息

                // When locked, only the lock button appears, yet the auto-hide below is still
                // queued, so it disappears again after 4000 ms.
                if (locked) {
                    // 加锁状态，则只显示加锁按钮
                    lockButton.setVisibility(View.VISIBLE);
                } else {
                    // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN and brings back the
                    // status bar, which is why topLayout is pushed down by statusBarHeight.
                    setFullscreenFlags(true);
                    ((RelativeLayout.LayoutParams) topLayout.getLayoutParams()).topMargin = statusBarHeight; //状态栏高度
                    lockButton.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);

                    // 如果播放则显示
                    if (playing)
                        setCenterPlayVisible(true);

                }
                // 延时隐藏控制栏
                handler.sendEmptyMessageDelayed(2, hideDelayMs);
            }
        });
    }

    protected void hideControls() {
        runOnUiThread(new Runnable() {
            public void run() {
                controlsVisible = false;
                // Clears a pending auto-hide so that a manual hide is not followed by a second
                // one.
                handler.removeMessages(2); ////隐藏控制栏

                // Only FLAG_FORCE_NOT_FULLSCREEN is cleared, so FLAG_FULLSCREEN, set in
                // setupWindow, hides the status bar again.
                setFullscreenFlags(false);
                lockButton.setVisibility(View.GONE);
                // 隐藏
                lockButton.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                // The volume and brightness panels are hidden too, even in the middle of a
                // gesture.
                voiceLayout.setVisibility(View.GONE);
                lightLayout.setVisibility(View.GONE);

                // When unlocked, any running bar animation is cleared and the out-animations
                // start, and their shared listener disables the controls as they start. When
                // locked, the bars vanish without animation.
                if (!locked) {
                    topLayout.clearAnimation();
                    bottomLayout.clearAnimation();
                    topLayout.startAnimation(topOutAnim);
                    bottomLayout.startAnimation(bottomOutAnim);
                }
            }
        });
    }

    @Override
    public void onSeekProgress(int progress) {
        // 显示进度
        if (errorLayout.getVisibility() != View.VISIBLE) {
            // progress is taken as seconds, e.g. 65 shows 00:01:05; nothing is shown while the
            // error layout is up.
            centerDesc.setVisibility(View.VISIBLE);
            centerDesc.setText(formatTime(progress));
        }
    }

    @Override
    public void onBrightnessChanged(float brightness) {
        // Hiding the volume panel keeps only one gesture panel on screen.
        voiceLayout.setVisibility(View.GONE);
        lightLayout.setVisibility(View.VISIBLE);
        // An exact 0.1 is shown as 0% rather than 10%.
        if (0.1F == brightness) {
            lightText.setText("0%");
        } else {
            // Other values are scaled to percent and cut at the decimal point, which truncates
            // rather than rounds: 0.5 gives 50.0 and shows 50%, and 0.999 shows 99%.
            String text = String.valueOf(100.0F * brightness);
            text = text.substring(0, text.indexOf("."))+"%";
            lightText.setText(text);
        }
    }

    @Override
    public void onVolumeChanged(int percentage) {
        lightLayout.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.VISIBLE);
        // 0 switches to the muted icon; any other value, e.g. 40, shows the normal icon and 40%.
        switch (percentage) {
            case 0:
                voiceIcon.setImageResource(R.drawable.lv_voice_no_bg);
                voiceText.setText("0%");
                break;

            default:
                voiceIcon.setImageResource(R.drawable.lv_voice_img);
                voiceText.setText(String.format("%d%s", percentage, "%"));
                break;
        }
    }

    @Override
    public void onGestureBegin() {
        // The cached values are seconds, as the seek bar counts them, and GestureController takes
        // them in these units.
        gestureController.setDuration((int) durationSeconds);
        // Both values come from the last updatePlaybackTimes call; if that has not run, both are
        // 0.
        gestureController.setStartProgress((int) positionSeconds);
    }

    @Override
    public void onGestureTap() {
        // 手势点击
        if (lockButton.getVisibility() == View.GONE) {
            // The lock button becomes visible on every showControls and gone on every
            // hideControls, locked or not, so its visibility tells whether the controls are up.
            showControls();
        } else {
            hideControls();
        }
    }

    /**
     * A committed seek gesture reaches onSeekTo, which is empty in this class, unless the error
     * layout is showing.
     */
    @Override
    public void onSeekCommit(int progress) {
        // 进度确定
        if (errorLayout.getVisibility() != View.VISIBLE)
            onSeekTo(progress);
    }

    @Override
    public void onGestureEnd() {
        // 结束
        voiceLayout.setVisibility(View.GONE);
        lightLayout.setVisibility(View.GONE);
        centerDesc.setVisibility(View.GONE);
    }

    protected void showLoadingView() {
        // The error layout is hidden first so loading and error never show together.
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    protected void hideLoadingView() {
        loadingLayout.setVisibility(View.GONE);
    }

    private void setFullscreenFlags(boolean enabled) {
        if (enabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    private String formatTime(int totalSeconds) {
        // e.g. 3725 s: 3725/3600 = 1 h, 125/60 = 2 min and 3725 % 60 = 5 s, giving 01:02:05. Hours
        // are not capped, so 90000 gives 25:00:00.
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    protected void refreshButtons() {
        // Re-applies the stored flags, which setCollectionVisible and setFullscreenButtonVisible
        // do not write back.
        setCollectionVisible(collectionVisible);
        setFullscreenButtonVisible(fullscreenVisible);
    }

    protected void setPlayIcon(boolean isPlay) {
        // true shows the pause drawable and false the play drawable, the same pair that
        // showPauseIcon and showPlayIcon set.
        if (isPlay == true) {
            playButton.setImageResource(R.drawable.lv_ic_player_pause);
        } else {
            playButton.setImageResource(R.drawable.lv_ic_player_playbtn);
        }
    }

    protected void setFullscreenButtonVisible(boolean isVisible) {
        if (isVisible == true) {
            fullscreenButton.setVisibility(View.VISIBLE);
        } else {
            fullscreenButton.setVisibility(View.GONE);
        }
    }

    protected void setCenterPlayVisible(boolean isVisible) {

        if (isVisible == true) {
            centerPlayButton.setVisibility(View.VISIBLE);
        } else {
            centerPlayButton.setVisibility(View.GONE);
        }
    }

    protected void setCollectionVisible(boolean isVisible) {
        if (isVisible == true) {
            collectionButton.setVisibility(View.VISIBLE);
        } else {
            collectionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the background rather than the image source, unlike the other button methods here.
     */
    protected void setCollectionState(boolean isCollection) {
        if (isCollection) {
            collectionButton.setBackgroundResource(R.drawable.lv_ic_player_collectioned);
        } else {
            collectionButton.setBackgroundResource(R.drawable.lv_ic_player_collection);
        }
    }

    protected boolean isPlaybackActive() {
        return false;
    }

    protected boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Returns 0 in this class; updatePlaybackTimes caches it into positionSeconds.
     */
    protected long getPositionSeconds() {
        return 0L;
    }

    /**
     * Returns 0 here, so without an override updateProgress sets the seek bar max to 0.
     */
    protected long getDurationSeconds() {
        return 0L;
    }

    protected void showFullscreenIcon() {
        fullscreenButton.setImageResource(R.drawable.lv_ic_player_normal);
    }

    protected void showNormalScreenIcon() {
        fullscreenButton.setImageResource(R.drawable.lv_ic_player_full);
    }

    /**
     * Must run before updateProgress(-1) and before a gesture begins if those are to see current
     * values.
     */
    protected void updatePlaybackTimes() {
        positionSeconds = getPositionSeconds();
        durationSeconds = getDurationSeconds();
    }

    /**
     * -1 means "use the cached positionSeconds". Seek bar progress and max use the same units as
     * positionSeconds and durationSeconds.
     */
    protected void updateProgress(int currentSeconds) {
        if (currentSeconds == -1)
            currentSeconds = (int) positionSeconds;
        // e.g. with positionSeconds 65 and durationSeconds 5400, updateProgress(-1) sets progress
        // 65 and max 5400 and shows 00:01:05 and 01:30:00.
        seekBar.setProgress(currentSeconds);   //设置进度
        seekBar.setMax((int) durationSeconds); //总时长
        currentTimeText.setText(formatTime(currentSeconds));
        totalTimeText.setText(formatTime((int) durationSeconds));
    }

    protected void onSeekTo(int seconds) {
    }

    protected void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    public void onPlayEvent(int eventCode) {
        // Passes -1 as data; only the buffering case prints data.
        showPlayEvent(eventCode, -1);
    }

    public void showPlayEvent(int what, int data) {
        switch (what) {
            case statePreparing: //准备中
                // Preparing goes through the handler as code 4096 instead of setting the text
                // directly, so the text is written on the main thread.
                handler.sendEmptyMessage(loadingMessageWhat);
                break;

            case stateReady: //准备完毕
                progressDesc.setText(getString(R.string.ready_to_play));
                break;

            case stateBuffering: //缓冲中
                // data is the buffering percent, e.g. 37 puts 37% after the text.
                progressDesc.setText("视频正在缓冲中:" + data + "%");
                break;

            case stateIdle: //空闲
                progressDesc.setText("");
                break;

            case stateError:
                progressDesc.setText("视频正在缓冲中");
                break;
        }
    }

    /**
     * Constant variables, which is what lets showPlayEvent use them as case labels.
     */
    final public int statePreparing = 1;
    final public int stateReady = 2;
    final public int stateBuffering = 3;
    final public int stateIdle = 4;
    final public int stateError = 5;


    private HorSeekBar.HorSeekListener seekListener = new HorSeekBar.HorSeekListener() {

        @Override
        public void onStartTracking() {
            onSeekStart();
        }

        @Override
        public void onStopTracking() {
            // A drop exactly at durationSeconds seeks to durationSeconds - 5; any other position
            // seeks to where the thumb lies.
            int progress = seekBar.getProgress();
            if (progress == durationSeconds) {
                onSeekTo(progress - 5);
            } else {
                onSeekTo(progress);
            }
            // onSeekStop runs after onSeekTo, so a subclass sees the seek request before the stop.
            onSeekStop();
        }
    };


    private SeekBar.OnSeekBarChangeListener seekChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            onSeekStart();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onSeekStop();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires on every change, from the user or from code, so setProgress in updateProgress
            // refreshes this text as well.
            currentTimeText.setText(formatTime(progress));
        }
    };

    protected void layoutTitle(boolean isLive) {
        if (!isLive) {
            subtitleView.setVisibility(View.GONE);
            // 设置文字垂直居中
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            // dp sizes are converted to pixels for this display and truncated, e.g. at density 2.0
            // the padding is 26 px on the left and 10 px on the right.
            int maringRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                    getResources().getDisplayMetrics());

            int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,
                    getResources().getDisplayMetrics());
            titleView.setPadding(paddingLeft, 0, maringRight, 0);
        } else {
            // Live titles keep the subtitle visible and leave the title's gravity and padding
            // untouched.
            subtitleView.setVisibility(View.VISIBLE);
        }
    }

    protected boolean isPlaying() {
        return playing;
    }

    protected void setPlaying(boolean isPlaying) {
        this.playing = isPlaying;
    }

    protected void setReady(boolean isReady) {
        this.paused = isReady;
    }

    protected int getSeekProgress() {
        return seekBar.getProgress();
    }

    protected int getSeekMax() {
        return seekBar.getMax();
    }

    protected void onSeekStart() {
    }

    protected void onSeekStop() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Log.e("info", "click btn");
        if (id == backButton.getId() || id == titleView.getId()) {
            onBackClicked();
        } else if (id == playButton.getId()) {
            togglePlay();
        } else if (id == collectionButton.getId()) {
            onCollectionClicked();
        } else if (id == fullscreenButton.getId()) {
            toggleFullscreen();
        } else if (id == centerPlayButton.getId()) {
            // The center button only sets the paused look: playing becomes false, the bottom
            // button gets the pause drawable and the center button is hidden, without consulting
            // isPlaybackActive.
            playing = false;
            showPauseIcon();
            setCenterPlayVisible(false);
        } else if (id == lockButton.getId()) {
            toggleLock();
        } else if (id == errorButton.getId()) {
            onErrorRetry();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The isHeld check avoids a second acquire; a wake lock is reference counted by default
        // and would need as many releases.
        if (wakeLock != null && !wakeLock.isHeld())
            wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released on every pause; onResume acquires it again.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered during onCreate is unregistered here.
        destroyed = true;
        unregisterFinishReceiver();
        // setImageResource(0) leaves the center button with no drawable.
        if (centerPlayButton != null)
            centerPlayButton.setImageResource(0);
    }
}
