/*
 * Plays one background track at a time from an internal file, loops it by default and forwards
 * completion events to an optional listener. Starting a track stops and disposes the previous one.
 * Volume 0 disables playback: it pauses the current track and turns later play calls into no-ops
 * until a positive volume is set.
 */
package de.belrivex.uriw.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

import de.belrivex.uriw.pojo.InternalMusic;

public class MusicManager implements Disposable, Music.OnCompletionListener {

	private InternalMusic	currentMusic;
	private Music			musicBeingPlayed;
	protected Music.OnCompletionListener listener;
	private float			volume	= 1f;
	private boolean			enabled	= true;

	public MusicManager() {
	}

	@Override
	public void dispose() {
		stop();
	}

	public InternalMusic getCurrentMusic() {
		return currentMusic;
	}

	public Music.OnCompletionListener getListener() {
		return listener;
	}

	public float getVolume() {
		return volume;
	}

	@Override
	public void onCompletion(Music music) {
		if (listener != null) {
			listener.onCompletion(music);
		}
	}

	public void pause() {
		if (null != musicBeingPlayed) {
			musicBeingPlayed.pause();
		}
	}

	public void play(InternalMusic music) {
		if (enabled) {
			// Disposes the previous Music before replacing it, so only one native stream is held
			// at a time.
			stop();
			currentMusic = music;
			FileHandle fileHandle = Gdx.files.internal(music.getFilename());
			musicBeingPlayed = Gdx.audio.newMusic(fileHandle);
			musicBeingPlayed.setVolume(volume);
			musicBeingPlayed.setLooping(true);
			musicBeingPlayed.play();
			musicBeingPlayed.setOnCompletionListener(this);
		}
	}

	public void play(InternalMusic music, Music.OnCompletionListener listener) {
		play(music);
		if (enabled && musicBeingPlayed != null) {
			musicBeingPlayed.setLooping(false); // once, so that it completes
			// Replaces the manager itself as completion listener, so the listener set by
			// setListener is not told when this track ends.
			musicBeingPlayed.setOnCompletionListener(listener);
		}
	}

	public void play(InternalMusic music, boolean loop) {
		play(music);
		if (enabled && musicBeingPlayed != null) {
			musicBeingPlayed.setLooping(loop);
		}
	}

	public void resume() {
		if (null != musicBeingPlayed) {
			musicBeingPlayed.play();
		}
	}

	public void setListener(Music.OnCompletionListener onCompletionListener) {
		listener = onCompletionListener;
	}

	public void setVolume(float volume) {
		if ((volume < 0) || (volume > 1))
			throw new IllegalArgumentException("The volume must be inside the range: [0,1]"); 

		this.volume = volume;
		if (musicBeingPlayed != null) {
			musicBeingPlayed.setVolume(volume);
		}
		// Only setVolume changes enabled. Going to 0 pauses the track, and any positive value
		// resumes it, even if it was paused before.
		this.enabled = this.volume > 0;

		if (!enabled & musicBeingPlayed != null) {
			pause();
		} else if (enabled & musicBeingPlayed != null) {
			resume();
		}
	}

	public void stop() {
		if (null != musicBeingPlayed) {
			musicBeingPlayed.stop();
			// Nulling the field turns later pause and resume calls into no-ops until play is
			// called again.
			musicBeingPlayed.dispose();
			musicBeingPlayed = null;
		}
	}
}
