package com.dalnefen.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The media as the host plays it, under Robolectric: every data source is a minute of video that
 * buffers for half a second (reported as half loaded) as it starts (ShadowMediaPlayer), and a
 * platform VideoView that was given an address is prepared through a MediaPlayer of it, as the
 * platform's VideoView does.
 */
public final class MediaHost {

	public static final int DURATION = 60000;

	private MediaHost() {
	}

	public static void register() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			MediaInfo media = new MediaInfo(DURATION, 100);
			media.scheduleBufferUnderrunAtOffset(10, 500);
			media.scheduleEventAtOffset(10, (mp, shadow) -> ((MediaPlayer.OnBufferingUpdateListener)
					ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener")).onBufferingUpdate(mp, 50));
			return media;
		});
	}

	/** Prepares each platform VideoView under the view that has an address and no duration yet; answers whether one was. */
	public static boolean prepareVideoViews(View view) throws Exception {
		boolean prepared = false;
		if (view instanceof VideoView && ReflectionHelpers.getField(view, "mUri") != null) {
			ShadowVideoView video = Shadows.shadowOf((VideoView) view);
			if (((VideoView) view).getDuration() == 0 && video.getOnPreparedListener() != null) {
				MediaPlayer mp = new MediaPlayer();
				mp.setDataSource(view.getContext(), (Uri) ReflectionHelpers.getField(view, "mUri"));
				mp.prepare();
				video.setDuration(mp.getDuration());
				video.getOnPreparedListener().onPrepared(mp);
				prepared = true;
			}
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				prepared |= prepareVideoViews(((ViewGroup) view).getChildAt(i));
		return prepared;
	}
}
