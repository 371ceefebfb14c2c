/*
 * Toggles background music with one MediaPlayer held in static fields, so every task instance sees
 * the same player and play state. The first run creates and starts the player from the URI string
 * in params[1], and later runs pause or resume it. onPostExecute then sets the ImageView passed in
 * params[0] to a start or stop icon. When playback completes or stopPlay is called, the player is
 * released and cleared, so the next run creates it again.
 */
package viva.android.test;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import viva.util.Log;

import solnorix.reader.R;

public class BGMHandler extends AsyncTask <Object, Integer , Boolean>{
	private final static String TAG = "BGMHandler";
	/**
	 * Shared by all instances; null means no player exists and the next doInBackground creates
	 * one.
	 */
	public static MediaPlayer mp = null;	
	
	private static boolean isPlaying = false;
	
	private ImageView add_music;
	private Context context;
	
	private static boolean isPreparing = false;
	
	public BGMHandler(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Object...params) {
		Log.e(TAG, "doInBackground...");
		// A run that arrives while another run is creating the player returns false without
		// touching it.
		if (isPreparing) {
			return false;
		}
		// 动作View
		try {
			// If params[0] is not an ImageView, the cast failure is swallowed, add_music stays
			// null and onPostExecute skips the icon update.
			add_music = (ImageView) params[0];
		}catch(Exception e) {
		}
		String uriString = (String) params[1];
		if (mp == null) {
			isPreparing = true;
		    mp = MediaPlayer.create(context, Uri.parse(uriString));
		    isPreparing = false;
		    if (mp == null) {
		    	return false;
		    }
		    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					isPreparing = false;
					Log.e(TAG, "onPrepared");
				}
			});
		    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer player) {
					try {
						// Releasing and nulling the shared player here means the next toggle takes
						// the creation branch and plays from the start.
						BGMHandler.mp.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
					BGMHandler.mp = null;
				}
			});
		    isPlaying = true;
		    mp.start();
		}else {
			if (isPlaying) {
				isPlaying = false;
				mp.pause();
			}else {
				isPlaying = true;
				mp.start();
			}
		}
		// Returns the state after the toggle; for example, a paused player that is resumed gives
		// true.
		return isPlaying;

	}
	
	@Override
	protected void onPostExecute(Boolean isPlaying) {
		if (add_music != null) {
			if (mp != null && isPlaying) {
				add_music.setImageResource(R.drawable.vp_add_bgm_start);
				Log.e(TAG, "music playing");
			}else {
				add_music.setImageResource(R.drawable.vp_add_bgm_stop);
				Log.e(TAG, "music stop");
			}
		}
		
	}
	
	public static void stopPlay() {
		try {
			isPreparing = false;
			isPlaying = false;
			if (mp != null) {
				mp.stop();
				mp.release();
				mp = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
