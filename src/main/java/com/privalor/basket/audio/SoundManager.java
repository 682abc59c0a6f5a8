/*
 * Keeps one lazily created SoundManager holding the SoundPool and the id-to-sample map, while the
 * music player, the on/off switches and the volume are static and outlive it. Switches and volume
 * are stored even with no player, and setBgMusic applies them when it creates one; onResume
 * restarts music only when it is switched on. dispose releases both and clears them, so the next
 * getInstance builds a new pool.
 */
package com.privalor.basket.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Sound effects by game id through a SoundPool, and one looping background music. The switches
 * may be set before the music is.
 */
public class SoundManager {
	private static SoundManager instance;
	private static MediaPlayer music;
	private static boolean musicOn = false;
	private static boolean soundOn = true;
	private static float musicVolume = 1;

	/**
	 * At most 8 streams play at once.
	 */
	private SoundPool pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	private SparseIntArray samples = new SparseIntArray();

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	public static void prepareSound(int id, Context context, int rawRes) {
		SoundManager m = getInstance();
		// Stores the pool's sample id under the game id; preparing the same id again replaces the
		// stored sample id.
		m.samples.put(id, m.pool.load(context, rawRes, 1));
	}

	public void playSound(int id) {
		if (soundOn) {
			// An id never prepared reads as 0 from the SparseIntArray.
			pool.play(samples.get(id), 1, 1, 0, 0, 1);
		}
	}

	public static void setBgMusic(Context context, int rawRes) {
		if (music != null) {
			// Released before being replaced so the old player's resources are freed.
			music.release();
		}
		// null when the file cannot be played
		music = MediaPlayer.create(context, rawRes);
		if (music == null) {
			return;
		}
		music.setLooping(true);
		music.setVolume(musicVolume, musicVolume);
		if (musicOn) {
			music.start();
		}
	}

	public static void setMusicVolume(float volume) {
		musicVolume = volume;
		if (music != null) {
			music.setVolume(volume, volume);
		}
	}

	public static void setMusicOn(boolean on) {
		musicOn = on;
		if (music != null) {
			if (on) {
				music.start();
			} else if (music.isPlaying()) {
				music.pause();
			}
		}
	}

	public static boolean isMusicOn() {
		return musicOn;
	}

	public static void setSoundOn(boolean on) {
		soundOn = on;
	}

	public static boolean isSoundOn() {
		return soundOn;
	}

	public static void onPause() {
		if (music != null && music.isPlaying()) {
			music.pause();
		}
	}

	public static void onResume() {
		if (music != null && musicOn) {
			music.start();
		}
	}

	public static void dispose() {
		if (music != null) {
			music.release();
			music = null;
		}
		if (instance != null) {
			instance.pool.release();
			instance = null;
		}
	}
}
