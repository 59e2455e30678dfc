/*
 * Plays a video inside a RelativeLayout through one of two child views: Android's built-in
 * VideoView for URIs ending in .mp4 or .3gp or containing .mp4?, and Vitamio's VideoView for every
 * other URI. Only one child is kept at a time, because starting either player removes all children
 * and stops the other one. The class is the event listener of both players and forwards their
 * callbacks to a single PlayerListener, which most callbacks call without a null check, so it must
 * be set before a URI is given. When the system player fails while the network is up, the same URI
 * and headers are replayed on Vitamio from the position already reached. Control methods delegate
 * to the Vitamio view when it exists and otherwise to the system view.
 */
package com.dalnefen.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.dalnefen.util.NetworkUtils;

import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告播放器
 * 整合vitamio视频播放框架,在播放*.mp4等url时,可使用内核自带的视频播放器播放
 */
@SuppressLint({ "JavascriptInterface", "HandlerLeak", "SetJavaScriptEnabled" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdVideoPlayer extends RelativeLayout implements 
	MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener
	,io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener, io.vov.vitamio.MediaPlayer.OnCompletionListener,
   io.vov.vitamio.MediaPlayer.OnErrorListener, io.vov.vitamio.MediaPlayer.OnInfoListener, io.vov.vitamio.MediaPlayer.OnPreparedListener, io.vov.vitamio.MediaPlayer.OnSeekCompleteListener{

	// Receives the events of whichever player is active; onBufferedPosition comes only from the
	// system player, while onBufferingUpdate and onPlayerSeekComplete come only from Vitamio.
	public interface PlayerListener{
		void onBufferingStart();
		void onBufferingEnd();
		void onPlayerError(int what);
		void onPlayerPrepared();
		void onBufferingUpdate(int percent);
		void onPlayerCompletion();
		void onBufferedPosition(long millis);
		void onPlayerSeekComplete();
	}
	
	private Uri videoUri;
	// Sent with the URI only when non-empty; it is replaced only by setVideoURIWithHeaders with a
	// non-null map, so headers from an earlier call also apply to later setVideoURI calls.
	private Map<String, String> headers;
	private PlayerListener playerListener;

	private android.widget.VideoView systemVideoView;
	private VideoView vitamioView;
	private SurfaceCallback surfaceCallback;
	// Milliseconds reached by the system player when playback moves to Vitamio; zero means nothing
	// to restore, and Vitamio's onPrepared resets it to zero after seeking.
	private long savedPosition;

    private final String logTag = "info";
	// Shared by both child views so each fills and centres in this layout; playUri adds the same
	// centring rule on every call.
	private LayoutParams layoutParams;

	public AdVideoPlayer(Context context) {
		super(context);
		videoUri = Uri.parse("default2345");
		headers = new HashMap<String, String>();
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		savedPosition = 0;
	}

	public AdVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		videoUri = Uri.parse("default2345");
		headers = new HashMap<String, String>();
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		savedPosition = 0;
	}	
	
	public AdVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		videoUri = Uri.parse("default2345");
		headers = new HashMap<String, String>();
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		savedPosition = 0;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		videoUri = Uri.parse("default2345");
		headers = new HashMap<String, String>();
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		savedPosition = 0;
	}
	
	public void setPlayerListener(PlayerListener playerListener){
		this.playerListener = playerListener;
	}
	
	public void setVideoURI(Uri uri) {
		playUri(uri);
	}
	
	// A null map keeps the headers already stored instead of clearing them.
	public void setVideoURIWithHeaders(Uri uri, Map<String, String> headers) {
		if(headers != null){
			this.headers = headers;
		}
		playUri(uri);
	}

	private void playUri(Uri uri) {
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		if(uri != null){
			videoUri = uri;
			if(uri.toString().endsWith(".mp4") || uri.toString().endsWith(".3gp") || uri.toString().contains(".mp4?"))
				startSystemPlayer();
			else
				startVitamioPlayer();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void startSystemPlayer(){
		// Children are removed only when present; the Vitamio view is stopped so two players never
		// run at once. No position is saved on this path.
		if(getChildCount() > 0){
			removeAllViews();
			if(vitamioView != null){
				vitamioView.stopPlayback();
				vitamioView = null;
			}
		}
		
		surfaceCallback = new SurfaceCallback();
		systemVideoView = new android.widget.VideoView(getContext());
        systemVideoView.setOnPreparedListener(this);
        // VideoView.setOnInfoListener exists only from API 17, so on older devices no buffering
        // start or end events arrive from the system player.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        	systemVideoView.setOnInfoListener(this);
		systemVideoView.setOnCompletionListener(this);
	    systemVideoView.setOnErrorListener(this);
        systemVideoView.setKeepScreenOn(true);
	      
        systemVideoView.getHolder().setKeepScreenOn(true);
        systemVideoView.getHolder().addCallback(surfaceCallback);
        addView(systemVideoView, layoutParams);

        Log.e(logTag, "AdPlayer..."+videoUri);
        // The two-argument setVideoURI of the system VideoView is public from API 21, which the
        // TargetApi annotation on this method reflects.
        if (headers.size() > 0)
        	systemVideoView.setVideoURI(videoUri, headers);
        else 
        	systemVideoView.setVideoURI(videoUri);
        // VideoView records the start request and begins playback once the media is prepared.
        systemVideoView.start();
        systemVideoView.requestFocus();
	}
	
	private void startVitamioPlayer(){
		if(getChildCount() > 0){
			removeAllViews();
			if(systemVideoView != null){
				// The position is read before stopPlayback, since stopping releases the player and
				// its position with it.
				savedPosition = systemVideoView.getCurrentPosition();
				systemVideoView.stopPlayback();
				systemVideoView = null;
			}
		}
        vitamioView = new VideoView(getContext());
        vitamioView.setOnBufferingUpdateListener(this);
        vitamioView.setOnErrorListener(this);
        vitamioView.setOnInfoListener(this);
        vitamioView.setOnPreparedListener(this);
        vitamioView.setOnCompletionListener(this);
        vitamioView.setOnSeekCompleteListener(this);
        addView(vitamioView, layoutParams);
       
        Log.e(logTag, "vtPlayer..."+videoUri);
        if (headers.size() > 0) 
        	vitamioView.setVideoURI(videoUri, headers);
        else 
        	vitamioView.setVideoURI(videoUri);
        vitamioView.start();
	}
	
	// With no player created yet, start, pause and seekTo do nothing.
	public void start(){
		if(vitamioView != null)
			vitamioView.start();
		else if(systemVideoView != null)
			systemVideoView.start();
	}
	
	public void pause(){
		if(vitamioView != null)
			vitamioView.pause();
		else if(systemVideoView != null)
			systemVideoView.pause();
	}
	
	// Stops both players and drops their references; the child views stay in the layout until the
	// next URI replaces them.
	public void release(){
		if(vitamioView != null){
			vitamioView.stopPlayback();
			vitamioView = null;
		}
		if(systemVideoView != null){
			systemVideoView.stopPlayback();
			if(surfaceCallback != null)
				systemVideoView.getHolder().removeCallback(surfaceCallback);
			systemVideoView = null;
		}
	}	
	
	public boolean isPlaying(){
		if(vitamioView != null)
			return vitamioView.isPlaying();
		else if(systemVideoView != null)
			return systemVideoView.isPlaying();
		return false;
	}	
	
	public boolean isUsingVitamio(){
		// True only when the Vitamio view is the active one, which gates the Vitamio-only features
		// below.
		return vitamioView != null && systemVideoView == null;
	}

	public void setHardwareDecoder(boolean mode){
		if(isUsingVitamio())
			vitamioView.setHardwareDecoder(mode);
		else
			Log.w(logTag, "当前内核不支持HardwareDecoder");
	}
	
	// Milliseconds; zero when no player exists.
	public long getCurrentPosition(){
		if(vitamioView != null)
			return vitamioView.getCurrentPosition();
		else if(systemVideoView != null)
			return systemVideoView.getCurrentPosition();
		return 0;
	}

	public long getDuration(){
		if(vitamioView != null)
			return vitamioView.getDuration();
		else if(systemVideoView != null)
			return systemVideoView.getDuration();
		return 0;
	}

	// The system VideoView takes an int, so positions beyond Integer.MAX_VALUE milliseconds do not
	// survive the cast.
	public void seekTo(long pos){
		if(vitamioView != null)
			vitamioView.seekTo(pos);
		else if(systemVideoView != null)
			systemVideoView.seekTo((int)pos);
	}
	
	public void setVideoLayout(int layout, float aspectRatio){
		if(isUsingVitamio())
			vitamioView.setVideoLayout(layout, aspectRatio);
		else
			Log.w(logTag, "当前内核不支持VideoLayout");
	}
	
	// Only Vitamio reports buffering; with the system player or no player this returns false.
	public boolean isBuffering(){
		if(vitamioView != null)
			return vitamioView.isBuffering();
		else if(systemVideoView != null);
		return false;
	}
	
    // Registered only on the system view's holder: a new surface is reported as buffering start,
    // and a size change redraws the view.
    class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.e(logTag, "AdView_surfaceCreated");
			if(playerListener != null)
				playerListener.onBufferingStart();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if (systemVideoView != null) {
    			Log.e(logTag, "AdView_surfaceChanged");
                systemVideoView.invalidate();
            }
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.e(logTag, "AdView_surfaceDestroyed");
		}
    }
    
	//vitamio
    @Override
    public boolean onError(io.vov.vitamio.MediaPlayer mp, int what, int arg1) {
    	playerListener.onPlayerError(what);
		return true;
    }

	@Override
	public boolean onInfo(io.vov.vitamio.MediaPlayer mp, int what, int arg1) {
		Log.e(logTag, "what = "+what);
    	// Without a network connection, any info event ends playback as a completion instead of
    	// being reported as buffering.
    	if(NetworkUtils.isNetworkAvailable(getContext())){
	    	switch (what) {
			case io.vov.vitamio.MediaPlayer.MEDIA_INFO_BUFFERING_START:
				Log.e(logTag, "VitVideo...BUFFERING_START()");
				playerListener.onBufferingStart();
				break;
			case io.vov.vitamio.MediaPlayer.MEDIA_INFO_BUFFERING_END:
				Log.e(logTag, "VitVideo...BUFFERING_END()");
				playerListener.onBufferingEnd();
				break;
			default:
				break;
			}
    	}else{
    		if(playerListener != null){
    			playerListener.onPlayerCompletion();
    		}
    	}
    	return false;
	}

	@Override
	public void onPrepared(io.vov.vitamio.MediaPlayer mp) {
		Log.e(logTag, "VitVideo...onPrepared()");
		// Resets playback speed to normal and replaces the player's error listener with one that
		// only returns false, so errors after preparation no longer reach the listener the view
		// installed.
		mp.setPlaybackSpeed(1.0f);
		mp.setOnErrorListener(new io.vov.vitamio.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(io.vov.vitamio.MediaPlayer mp, int arg1, int arg2) {
                return false;
            }
        });
		playerListener.onPlayerPrepared();
		// After a fallback the position the system player reached is sought last, so the seek of
		// onPlayerPrepared does not move playback back.
		if(savedPosition > 0){
			seekTo(savedPosition);
			savedPosition = 0;
		}
	}

	@Override
	public void onBufferingUpdate(io.vov.vitamio.MediaPlayer mp, int percent) {
		playerListener.onBufferingUpdate(percent);
	}

	@Override
	public void onCompletion(io.vov.vitamio.MediaPlayer p) {
		playerListener.onPlayerCompletion();
	}
	
	//Android Default
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(logTag, "AndroidVideo...onError()");
		// A failure without network ends as a completion; returning true keeps VideoView from
		// showing its own error dialog and from calling onCompletion.
		if(NetworkUtils.isNetworkAvailable(getContext())){
			// startVitamioPlayer captures savedPosition; Vitamio's onPrepared seeks back to it.
			startVitamioPlayer();
		}else{
    		if(playerListener != null){
    			playerListener.onPlayerCompletion();
    		}
		}
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.e(logTag, "AndroidVideo...onInfo().."+what+"..extra.."+extra);
    	if(NetworkUtils.isNetworkAvailable(getContext())){
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				Log.e(logTag, "AndroidVideo...BUFFERING_START().."+mp.isPlaying());
				playerListener.onBufferingStart();
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				Log.e(logTag, "AndroidVideo...BUFFERING_END()");
				// Buffering end reaches the listener 1000 ms after the player reports it, posted
				// on this view's message queue.
				postDelayed(new Runnable(){
					@Override
					public void run() {
						playerListener.onBufferingEnd();
					}
				},1000);
				break;
			default:
				break;
			}
    	}else{
    		if(playerListener != null){
    			playerListener.onPlayerCompletion();
    		}
    	}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.e(logTag, "AndroidVideo...onPrepared()");
		// The system player sends no separate buffering-end on prepare, so it is signalled right
		// after onPlayerPrepared.
		playerListener.onPlayerPrepared();
		playerListener.onBufferingEnd();
		// Installed on the prepared MediaPlayer, turning a percentage into milliseconds; duration
		// 95000 ms at 50 percent gives 95000/100*50 = 47500. Integer division drops the remainder
		// first, so 1234 ms at 50 percent gives 600, not 617.
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener(){
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				playerListener.onBufferedPosition(systemVideoView.getDuration()/100*percent);
			}
		});
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e(logTag, "AndroidVideo...onCompletion()");
		playerListener.onPlayerCompletion();
	}

	@Override
	public void onSeekComplete(io.vov.vitamio.MediaPlayer mp) {
		playerListener.onPlayerSeekComplete();
	}

	
}
