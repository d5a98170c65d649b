/*
 * Loads, caches and plays short sounds keyed by InternalMusic at one shared volume. Sounds are
 * created from internal files on first use and kept in an LRUCache created with 10. The manager
 * registers itself as that cache's removal listener, so a sound the cache drops is disposed.
 */
package de.belrivex.uriw.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

import de.belrivex.uriw.pojo.InternalMusic;

public class SoundManager implements Disposable, LRUCache.CacheEntryRemovedListener<InternalMusic,Sound> {
	private float volume = 1.0f;

	private final LRUCache<InternalMusic,Sound> soundCache;

	public SoundManager() {
		soundCache = new LRUCache<InternalMusic,Sound>(10);
		soundCache.setEntryRemovedListener(this);
	}

	public void addToCache(InternalMusic music) {
		Sound sound = soundCache.get(music);
		if (sound == null) {
			FileHandle fileHandle = Gdx.files.internal(music.getFilename());
			sound = Gdx.audio.newSound(fileHandle);
			soundCache.add(music, sound);
		}
	}

	@Override
	public void dispose() {
		for (Sound sound : soundCache.retrieveAll()) {
			sound.stop();
			sound.dispose();
		}
	}

	public float getVolume() {
		return volume;
	}

	@Override
	public void notifyEntryRemoved(InternalMusic key, Sound sound) {
		sound.dispose();
	}

	public void play(Sound sound) {
		if (volume != 0) {
			sound.play(volume);
		}
	}

	public void play(InternalMusic music) {
		// At volume 0 nothing is loaded or played; otherwise a cache miss loads the file first, as
		// addToCache does.
		if (volume != 0) {
			Sound sound = soundCache.get(music);
			if (sound == null) {
				FileHandle fileHandle = Gdx.files.internal(music.getFilename());
				sound = Gdx.audio.newSound(fileHandle);
				soundCache.add(music,sound);
			}
			sound.play(volume);
		}
	}

	public void setVolume(float volume) {
		// Bounds are inclusive: 0 and 1 are accepted.
		if (volume < 0f || volume > 1f) {
			throw new IllegalArgumentException("The volume must be inside the range: [0,1]");
		}
		this.volume = volume;
	}
}
