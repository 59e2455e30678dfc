/*
 * Builds a player control overlay from lv_layout_cibn_ctrl: a top bar with back and title, a
 * bottom bar with play/pause and channel-change buttons, a lock icon and an embedded SideView
 * panel. Taps and the side panel's callbacks become PlaybackListener calls, and that listener must
 * be set through setChannelWithListener before any button is tapped. Showing the controls arms a
 * handler message that hides them after 4000 ms unless the side panel is open. While locked, taps
 * and that timer only show or hide the lock icon. Each show or hide also changes fullscreen flags
 * on the hosting Activity's window.
 */
package com.dalnefen.cibn;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.util.ScreenMetrics;
import com.starschina.abs.media.ThinkoPlayerCtrlView;

import java.lang.reflect.Field;

/**
 * A java-coded control panel.
 */
public class PlayerControlView extends ThinkoPlayerCtrlView implements View.OnClickListener {

    private Context context;
    /**
     * The only message posted to hideHandler; it triggers the delayed auto-hide.
     */
    private static final int MSG_HIDE_CONTROLS = 0;
    private RelativeLayout rootLayout;
    private RelativeLayout backLayout;
    private TextView backButton;
    private TextView titleText;
    private ImageView playButton;
    private ImageView changeButton;
    private ImageView lockImage;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private SideView sideView;
    private Animation leftInAnimation;
    private Animation rightOutAnimation;
    Animation bottomInAnimation;
    Animation bottomOutAnimation;
    Animation topOutAnimation;
    Animation topInAnimation;
    /**
     * Receives back, play-toggle and channel-change events; it is null until
     * setChannelWithListener, and onClick throws while it is null.
     */
    private PlaybackListener playbackListener;
    ControlAnimationListener animationListener;
    boolean controlsVisible = true;
    /**
     * Current channel, kept here and pushed into sideView so that its program request uses the
     * same id.
     */
    private int channelId;
    private String channelName;

    /**
     * Runs the delayed auto-hide. While the side panel is open nothing is hidden; when locked only
     * the lock icon goes and the lock state is kept; otherwise the whole overlay is hidden.
     * showControls arms the message, and toggleControls arms it again when the lock icon
     * reappears.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_CONTROLS:
                    if (!sideView.isPanelShown()) {
                        if (isLocked()) {
                            lockImage.setVisibility(GONE);
                        } else {
                            hideControls();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Ties the side panel to the overlay: opening the panel clears the bars, the end of its
     * slide-out hides the whole side view, and picking a station updates the channel and forwards
     * it.
     */
    private SideView.OptionListener sideViewListener = new SideView.OptionListener() {

        @Override
        public void onPanelShow() {
            // The bars and lock icon are removed without animation while the panel is open, and
            // the pending auto-hide then finds nothing to do.
            topLayout.setVisibility(GONE);
            bottomLayout.setVisibility(GONE);
            lockImage.setVisibility(GONE);
            applyFullscreenState(false);
        }

        @Override
        public void onPanelHide() {
            // Called once the panel's slide-out has ended; the entire SideView, tab strip
            // included, stays hidden until showControls makes it visible again.
            sideView.setVisibility(GONE);
        }

        @Override
        public void onChannelSelected(int channelId, String channelName) {
            PlayerControlView.this.channelId = channelId;
            PlayerControlView.this.channelName = channelName;
            if (sideView != null) {
                Log.i("info", "chhose-->:" + channelName);
                sideView.setChannel(channelId, channelName);
                // Emptying the program list makes the next opening of the program tab fetch the
                // schedule for the new channel.
                sideView.clearProgramData();
            }
            // Starts the slide-out and resets the panel's shown flag; the station item click only
            // hid the inner panel view.
            sideView.hidePanel();
            // The id is passed on as a decimal string, so 12 becomes "12"; playbackListener must
            // already be set, because it is not null-checked here.
            playbackListener.onChannelChanged("" + channelId, PlayerControlView.this.channelName);
        }
    };

    public PlayerControlView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Must be called before any control is tapped, because onClick throws IllegalStateException
     * while playbackListener is null. Unlike setChannel, it keeps the side panel's loaded program
     * list.
     */
    public void setChannelWithListener(int channelId, String channelName, PlaybackListener listener) {
        this.channelId = channelId;
        this.channelName = channelName;
        playbackListener = listener;
        if (sideView != null) {
            sideView.setChannel(channelId, channelName);
        }
    }

    /**
     * Switches the channel without touching the listener, and empties the side panel's program
     * list so that it is fetched again for the new id.
     */
    public void setChannel(int channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
        if (sideView != null) {
            sideView.setChannel(channelId, channelName);
            sideView.clearProgramData();
        }
    }

    public void showPlayIcon() {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.lv_ic_player_playbtn);
        }
    }

    public void showPauseIcon() {
        if (playButton != null) {
            playButton.setImageResource(R.drawable.lv_ic_player_pause);
        }
    }

    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * True while the controls are locked. Taps and the auto-hide then only show or hide the lock
     * icon, and hideControls leaves that icon visible.
     */
    private boolean locked;

    /**
     * The views must be found before initAnimations and showControls use them. The controls start
     * visible and the 4000 ms auto-hide is armed at once.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) inflate(context, R.layout.lv_layout_cibn_ctrl, this);
        backLayout = (RelativeLayout) rootLayout.findViewById(R.id.cibn_ctrl_back_lyt);
        backButton = (TextView) rootLayout.findViewById(R.id.cibn_back_btn);
        titleText = (TextView) rootLayout.findViewById(R.id.cibn_video_title);
        playButton = (ImageView) findViewById(R.id.cibn_playback_btn);
        changeButton = (ImageView) findViewById(R.id.cibn_video_change);
        lockImage = (ImageView) rootLayout.findViewById(R.id.cibn_lock_img);
        topLayout = (RelativeLayout) rootLayout.findViewById(R.id.cibn_ctrl_top_lyt);
        bottomLayout = (RelativeLayout) rootLayout.findViewById(R.id.cibn_ctrl_bottom_lyt);
        sideView = (SideView) rootLayout.findViewById(R.id.cibn_ctrl_side_view);
        sideView.setOnOptionListener(sideViewListener);
        backLayout.setOnClickListener(this);
        lockImage.setOnClickListener(this);
        playButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        initAnimations();
        // Starting value, kept if the reflected lookup in getSystemTbarHeight throws; that method
        // replaces it when it can read the system dimension.
        statusBarHeight = ScreenMetrics.dpToPx(context, 25);
        getSystemTbarHeight();
        showControls();
    }

    private void initAnimations() {
        animationListener = new ControlAnimationListener();
        leftInAnimation = AnimationUtils.loadAnimation(context, R.anim.lv_push_left_in);
        rightOutAnimation = AnimationUtils.loadAnimation(context, R.anim.lv_push_right_out);
        bottomInAnimation = AnimationUtils.loadAnimation(context, R.anim.lv_push_up_in);
        topOutAnimation = AnimationUtils.loadAnimation(context, R.anim.lv_push_up_out);
        bottomOutAnimation = AnimationUtils.loadAnimation(context, R.anim.lv_push_down_out);
        topInAnimation = AnimationUtils.loadAnimation(context, R.anim.lv_push_down_in);
        // Only the four bar animations get this listener, so the buttons are disabled while the
        // bars slide; the side view's left-in and right-out slides leave them enabled.
        bottomInAnimation.setAnimationListener(animationListener);
        topOutAnimation.setAnimationListener(animationListener);
        bottomOutAnimation.setAnimationListener(animationListener);
        topInAnimation.setAnimationListener(animationListener);
    }

    @Override
    public void onClick(View v) {
        if (playbackListener == null) {
            throw new IllegalStateException("Listener not set");
        }
        switch (v.getId()) {
            case R.id.cibn_lock_img:
                toggleLock();
                break;

            case R.id.cibn_ctrl_back_lyt:
                playbackListener.onBack();
                break;
            case R.id.cibn_playback_btn:
                // The listener's result picks the icon: true shows the pause icon, false shows the
                // play icon.
                if (playbackListener.onPlayToggle()) {
                    playButton.setImageResource(R.drawable.lv_ic_player_pause);
                } else {
                    playButton.setImageResource(R.drawable.lv_ic_player_playbtn);
                }
                break;
            case R.id.cibn_video_change:
                // 换台 opens the side panel on its station list, as its 选台 tab does.
                sideView.findViewById(R.id.cibn_choose_lyt).performClick();
                break;
        }
    }

    /**
     * Locking sets locked before hideControls runs, so that hideControls keeps the lock icon
     * visible. Unlocking shows every control again and restarts the auto-hide. Nothing happens
     * while the lock icon view is null.
     */
    public void toggleLock() {
        if (lockImage != null) {
            if (locked) {
                lockImage.setImageResource(R.drawable.lv_ic_player_unlock);
                showControls();
                locked = false;
            } else {
                locked = true;
                lockImage.setImageResource(R.drawable.lv_ic_player_lock);
                hideControls();
            }
        }
    }


    public boolean isLocked() {
        return locked;
    }

    /**
     * Cancels any pending auto-hide first. An open side panel is closed instead of the bars being
     * toggled. When locked, only the lock icon flips, and the 4000 ms timer is re-armed when it
     * appears. Otherwise the bottom bar's visibility decides whether everything is shown or
     * hidden.
     */
    public void toggleControls() {
        hideHandler.removeMessages(MSG_HIDE_CONTROLS);
        if (sideView != null && sideView.isPanelShown()) {
            sideView.hidePanel();
        } else {
            if (lockImage != null && isLocked()) {
                if (lockImage.getVisibility() == View.VISIBLE) {
                    lockImage.setVisibility(GONE);
                } else {
                    lockImage.setVisibility(VISIBLE);
                    hideHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 4000);
                }
            } else {
                if (bottomLayout.getVisibility() == View.GONE) {
                    showControls();
                } else {
                    hideControls();
                }
            }
        }
    }

    private void showControls() {//GONE-->VISIBLE
        lockImage.setVisibility(VISIBLE);
        sideView.setVisibility(VISIBLE);
        sideView.startAnimation(leftInAnimation);
        topLayout.setVisibility(VISIBLE);
        topLayout.startAnimation(topInAnimation);
        bottomLayout.setVisibility(VISIBLE);
        bottomLayout.startAnimation(bottomInAnimation);
        // Removing before sending leaves a single pending auto-hide, so the 4000 ms count restarts
        // on every show.
        hideHandler.removeMessages(MSG_HIDE_CONTROLS);
        hideHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 4000);
        // The top bar's params are rebuilt on each show: full width, 44 dp tall and pushed down by
        // statusBarHeight, so the bar sits below the status bar, which stays visible while the
        // controls are shown.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, ScreenMetrics.dpToPx(context, 44));
        params.topMargin = statusBarHeight;
        topLayout.setLayoutParams(params);
        applyFullscreenState(true);
    }

    /**
     * Top margin in pixels for the top bar, set in initViews and then by getSystemTbarHeight.
     */
    int statusBarHeight = 0;

    /**
     * Hides both bars and the side view with their out animations; the lock icon stays while
     * locked, which toggleLock relies on.
     */
    private void hideControls() {//VISIBLE-->GONE
        topLayout.setVisibility(GONE);
        topLayout.startAnimation(topOutAnimation);
        sideView.setVisibility(GONE);
        sideView.startAnimation(rightOutAnimation);
        bottomLayout.setVisibility(GONE);
        bottomLayout.startAnimation(bottomOutAnimation);
        if (!isLocked()) {
            lockImage.setVisibility(GONE);
        }
        applyFullscreenState(false);
    }

    /**
     * Reads the platform's internal status_bar_height dimension id through reflection and converts
     * it to pixels with getResources(). Any exception is printed and leaves the earlier
     * dpToPx(context, 25) value. A result of 0 is replaced by 30 pixels.
     */
    private void getSystemTbarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (statusBarHeight == 0) {
            statusBarHeight = 30;
        }
    }

    private void applyFullscreenState(boolean fullScreen) {
        Log.e("info", "------- Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        setWindowFullscreen(fullScreen);
    }

    /**
     * With true, both flags are added and FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so
     * the status bar stays shown above the top bar. With false, only that override is cleared, so
     * a FLAG_FULLSCREEN added earlier takes effect and the status bar hides. Calling with false
     * before any true call leaves FLAG_FULLSCREEN unset.
     */
    private void setWindowFullscreen(boolean fullScreen) {
        if (fullScreen) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置当前window进入全屏模式
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Removes FLAG_FULLSCREEN by editing the window attributes directly and also clears
     * FLAG_LAYOUT_NO_LIMITS; setImmersiveFlags sets both again the same way.
     */
    private void clearImmersiveFlags() {
        WindowManager.LayoutParams attrs = ((Activity) context).getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((Activity) context).getWindow().setAttributes(attrs);
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void setImmersiveFlags() {
        WindowManager.LayoutParams attrs = ((Activity) context).getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        ((Activity) context).getWindow().setAttributes(attrs);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Shared by the top and bottom bar animations. Buttons are disabled when any of them starts
     * and re-enabled when any of them ends, so with overlapping animations the first end
     * re-enables them.
     */
    class ControlAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            setButtonsEnabled(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            setButtonsEnabled(false);
        }
    }

    /**
     * Disables/enables all player buttons.
     *
     * @param enabled true if buttons should be enabled.
     */
    public void setButtonsEnabled(boolean enabled) {
        // The lock icon is not touched here, so it stays tappable while the bars animate.
        playButton.setEnabled(enabled);
        changeButton.setEnabled(enabled);
        backLayout.setEnabled(enabled);
    }

    /**
     * Implemented by the host. The result of onPlayToggle picks the play button icon, and
     * onChannelChanged gets the id as a decimal string.
     */
    public interface PlaybackListener {

        public void onBack();

        public boolean onPlayToggle();

        public void onChannelChanged(String channelId, String channelName);

    }

}
