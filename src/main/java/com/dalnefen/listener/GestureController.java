/*
 * Turns touches on a container view into seek, brightness and volume changes for a player screen,
 * reporting each through a GestureCallback. Every touch event goes to a GestureDetector that calls
 * back into this class: onDown records the start point, brightness, volume and progress; onScroll
 * fixes one direction per gesture and applies it; the touch listener handles ACTION_UP or
 * ACTION_CANCEL to report a tap, commit a seek and end the gesture. Brightness is applied to the
 * Activity window and kept in the "data" preferences as a 0 to 255 level, and volume goes to the
 * music stream.
 */
package com.dalnefen.listener;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/******************************************************************************************************************************************************************
 *播放界面触屏控制器
 ******************************************************************************************************************************************************************/

public class GestureController extends  GestureDetector.SimpleOnGestureListener {

    /**
     * Pixels a finger must move along its dominant axis before onScroll picks a direction, e.g.
     * deltaX 15 and deltaY 4 selects seeking.
     */
    public static final int MIN_SWIPE_DISTANCE = 10;

    public static final String DATA_PREFS_NAME = "data";
    private static final String KEY_LIGHT_NUM = "light_num";
    /** 影片时长阀值 **/
    private static final int THRESHOLD_SHORT = 5 * 60;
    /**
     * Durations are in seconds, as the player's seek bar counts them, e.g. 45 * 60 = 2,700.
     * beginGesture compares duration with these to pick seekStep.
     */
    private static final int THRESHOLD_MEDIUM = 45 * 60;
    private static final int THRESHOLD_LONG = 90 * 60;

    /**
     * Both MODE_NONE and the light_num default are -1, so initialize compares the saved level with
     * MODE_NONE to detect that nothing was saved.
     */
    public static final int MODE_NONE = -1;
    public static final int MODE_SEEK = 1; // 快进
    public static final int MODE_ADJUST = 2; // 音量|亮度调节

    /**
     * Reset to MODE_NONE on each onDown and set at most once per gesture in onScroll; still
     * MODE_NONE at ACTION_UP means the touch counts as a tap.
     */
    private int direction = MODE_NONE;
    private float deltaX = 0F;
    private float deltaY = 0F;
    private float startX = 0F;        //滑动开始点X坐标
    private float startY = 0F;        //滑动开始点Y坐标
    private int startVolume = -1;    //开始音量
    private int maxVolume = 0;        //最大音量
    private int screenWidth = 0;    //屏幕宽高
    private int screenHeight = 0;    //屏幕宽高
    private int startProgress = -1;//播放进度
    private int duration = 0;        //影片长度
    private float startBrightness = 0F;//亮度

    private AudioManager audioManager;
    /**
     * Scale between stored levels (0 to 255) and window brightness (0 to 1.0).
     */
    private int maxBrightness = 255;//底层 Brightness范围
    private int lightLevel = 0;//自定义亮度 0-255
    /**
     * Recomputed in onDown as a third of the screen width: vertical swipes starting left of it
     * adjust brightness, right of twice it adjust volume, and in the middle third do nothing, e.g.
     * 360 and 720 on a 1080-pixel width.
     */
    private int leftZone = 150; //左边区域已为调节亮度

    private Context context;//Activity
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Divisor for seek speed, chosen per gesture from duration, so longer videos move a smaller
     * share of their length per swipe.
     */
    private int seekStep = 1;//快进步长
    /**
     * Holds the target from the latest seek scroll; ACTION_UP passes it to onSeekCommit.
     */
    private int seekTarget = 0;//快进目标

    private boolean locked = false;

    private ViewGroup container = null;

    private GestureCallback callback = null;
    private GestureDetector detector = null;

    /**
     * initialize must run before setupTouchListener, since the listener forwards every event to
     * the detector initialize creates; the context is cast to Activity for window brightness.
     */
    public GestureController(Context cx, ViewGroup view) {
        context = cx;
        container = view;

        initialize();
        setupTouchListener();
    }

    @SuppressWarnings("deprecation")
    private void initialize() {
        // 参数为 (Context context, OnGestureListener listener)
        detector = new GestureDetector(context, this);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 屏宽
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        prefs = context.getSharedPreferences(DATA_PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        int brightnessLevel = prefs.getInt(KEY_LIGHT_NUM, -1);
        /** 不是默认的设置 **/
        if (MODE_NONE != brightnessLevel) {
            lightLevel = brightnessLevel;
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            // A saved level is applied to the window at once, e.g. 128 gives 128 / 255 ≈ 0.50.
            lp.screenBrightness = (float) (lightLevel / (maxBrightness * 1.0));
            ((Activity) context).getWindow().setAttributes(lp);
        } else {
            // With nothing saved, the system level is stored but the window keeps following the
            // system, which onDown handles when screenBrightness reads negative.
            lightLevel = readSystemBrightness();
            saveBrightnessLevel(lightLevel);
        }
    }

    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }

    private void setupTouchListener() {
        // Every event reaches the detector first, so onDown and onScroll have updated direction
        // and seekTarget before ACTION_UP is handled here.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /** 方向判断 **/
                detector.onTouchEvent(event);

                /**计算结束**/
                if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    /** 点击事件 **/
                    if (MODE_NONE == direction) {
                        // A tap is reported even while locked.
                        if (callback != null) {
                            callback.onGestureTap();
                        }
                    } else if (MODE_SEEK == direction && inSeekZone()) {
                        /** 非点击事件 **/
                        if (!locked && callback != null) {
                            // Only horizontal swipes that began where onScroll shows a target commit,
                            // using the last seekTarget from onScroll.
                            callback.onSeekCommit(seekTarget);
                        }

                    }

                    // Sent for every up or cancel, after any tap or commit.
                    if(callback != null) {
                        callback.onGestureEnd();
                    }
                }
                // Returning true keeps the container receiving the rest of the gesture's events.
                return true;
            }
        });
    }


    @Override
    public boolean onDown(MotionEvent e) {
        leftZone = screenWidth / 3;
        // Deltas and direction start fresh for every touch.
        deltaX = 0F;
        deltaY = 0F;
        startX = e.getX();
        startY = e.getY();
        direction = MODE_NONE;
        //记录当前窗口亮度
        startBrightness = ((Activity) context).getWindow().getAttributes().screenBrightness;
        // A window that still follows the system (-1, no level saved before) starts from the
        // system's level, read in initialize.
        if (startBrightness < 0) {
            startBrightness = lightLevel / (float) maxBrightness;
        }
        /** 开始计算 **/
        beginGesture(e);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean consumed = true;

        // Deltas are measured from the touch's start, not the previous event; deltaY is positive
        // when the finger moves up, so an upward swipe raises brightness or volume.
        deltaX = e2.getX() - startX;
        deltaY = startY - e2.getY();
        /** 方向判断 **/
        if (MODE_NONE == direction) {
            // Whichever axis first passes MIN_SWIPE_DISTANCE while larger than the other wins, and
            // later movement along the other axis doesn't switch it.
            if (Math.abs(deltaY) > MIN_SWIPE_DISTANCE
                    && Math.abs(deltaY) > Math.abs(deltaX)) {
                direction = MODE_ADJUST;
            } else if (Math.abs(deltaX) > MIN_SWIPE_DISTANCE
                    && Math.abs(deltaX) > Math.abs(deltaY)) {
                direction = MODE_SEEK;
            }
        }

        // When locked, a direction is still picked so ACTION_UP can tell a swipe from a tap, but
        // nothing is adjusted.
        if (locked) {
            return consumed;
        }
        switch (direction) {
            case MODE_SEEK:    //左右滑动快进
                if (inSeekZone()) {
                    // A full-width swipe moves 0.2 * duration / seekStep. E.g. duration 6,000 s
                    // (step 8), width 1080, deltaX 540: 540 * 0.2 * 6,000 / (1080 * 8) = 75 s
                    // forward.
                    seekTarget = startProgress + (int) (((deltaX * 0.2) * duration)/(screenWidth * seekStep));
                    notifySeek(seekTarget);
                }
                break;
            case MODE_ADJUST:
                /** 左侧为亮度调节 **/
                if(startX < leftZone) {
                    adjustBrightness(deltaY);
                } else if (startX > leftZone * 2) {
                    adjustVolume(deltaY);
                }
                break;
            default:
                // Before any direction is picked the scroll is reported as unconsumed.
                consumed = false;
                break;
        }
        return consumed;
    }

    /** 屏幕宽度左右x/5以外不操作: a swipe seeks only when it began in the middle three fifths. **/
    private boolean inSeekZone() {
        // E.g. width 1080: the start x must lie strictly between 216 and 864.
        return startX > screenWidth / 5 && startX < screenWidth - screenWidth / 5;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }


    /**
     * 开始计算相关属性
     */
    private void beginGesture(MotionEvent e) {
        /** 手指按下时,音量状态复位 **/
        startVolume = -1;
        // Volume is re-read at each gesture, so a swipe starts from the current stream level,
        // including changes made outside this class.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (startVolume < 0) {
            startVolume = 0;
        }
        /** 手指按下时,播放进度状态复位 **/
        startProgress = -1;
        // This is called after startProgress is reset to -1, so the callback should supply the
        // current position here through setStartProgress, and the duration the step is chosen by.
        if (callback != null) {
            callback.onGestureBegin();
        }
        // Comparisons are strict: 6,000 gives step 8, 3,000 gives 7, 600 gives 5, and exactly 300
        // gives 1.
        if (duration > THRESHOLD_LONG) {//大于90分钟
            seekStep = 8;
        } else if (duration > THRESHOLD_MEDIUM) {//大于45分钟
            seekStep = 7;
        } else if (duration > THRESHOLD_SHORT) {//大于5分钟
            seekStep = 5;
        } else {//不超过5分钟
            seekStep = 1;
        }
    }

    /**
     * 通知快进
     */
    private void notifySeek(int targetSeek) {
        /** 控制播放进度范围 **/
        int newSeek = 0;
        // Below 0 becomes 0 and past duration becomes duration - 2, e.g. 6,100 with duration 6,000
        // reports 5,998, while exactly 6,000 passes unchanged.
        if(targetSeek < 0) {
            newSeek = 0;
        } else if( targetSeek > duration) {
            newSeek = duration - 2;
        } else {
            newSeek = targetSeek;
        }
        if (callback != null) {
            callback.onSeekProgress(newSeek);
        }
    }

    /**
     * 调节亮度
     */
    private void adjustBrightness(float rate) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        // rate is deltaY in pixels, so a full-height upward swipe adds 1.0; e.g. start 0.5, height
        // 1920, deltaY 480 gives 0.75, stored as level 191.
        float newBrightness = startBrightness + rate * 1.0f / screenHeight;
        // The 0.1 to 1.0 range keeps the stored level between 25 and 255.
        if (newBrightness < 0.1f) {
            newBrightness = 0.1f;
        } else if (newBrightness > 1.0f) {
            newBrightness = 1.0f;
        }
        // Saved on every scroll step, so the next initialize reapplies the last brightness.
        saveBrightnessLevel((int) (newBrightness * maxBrightness));
        lp.screenBrightness = newBrightness;
        ((Activity) context).getWindow().setAttributes(lp);
        Log.e("info", "brightVideo: " + newBrightness);
        if (callback != null) {
            callback.onBrightnessChanged(newBrightness);
        }
    }

    /**
     * 调节音量
     */
    private void adjustVolume(float rate) {
        // Full screen height spans the whole stream range; e.g. max 15, height 1920, deltaY 640
        // and start 7 give 12, reported as 12 * 100 / 15 = 80 percent.
        int newVolume = startVolume + (int) ((maxVolume * rate) / screenHeight);
        if (newVolume < 0) {
            newVolume = 0;
        } else if (newVolume > maxVolume) {
            newVolume = maxVolume;
        }
        // Flags 0 changes the level without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        int volume = newVolume * 100 / maxVolume;
        if (callback != null) {
            callback.onVolumeChanged(volume);
        }
    }

    /**
     * 设置亮度,只做记录,使用时要转化成0~1.0
     *
     * @param lightNum
     *            0 - 255
     */
    private void saveBrightnessLevel(int lightNum) {
        // Levels under 5 are raised to 5; only the system-brightness path can reach them, since
        // adjustBrightness never stores below 25.
        if (lightNum < 5) {
            lightNum = 5;
        }
        prefsEditor.putInt(KEY_LIGHT_NUM, lightNum);
        // commit writes synchronously, so the level is stored before this returns.
        prefsEditor.commit();
    }

    /**
     * 读取 system 的亮度
     */
    private int readSystemBrightness() {
        int systemBrightness = 0;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // A missing setting gives 255; an exception leaves 0, which saveBrightnessLevel raises
            // to 5.
            systemBrightness = Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS, 255);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }


    /**
     * While locked, scrolls still pick a direction but change nothing and a seek never commits;
     * taps and onGestureEnd still reach the callback.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Must use the same unit as setStartProgress and the seek values reported back, since both go
     * into the same seek formula.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
    public void setStartProgress(int startProgress){
        this.startProgress = startProgress;
    }
}
