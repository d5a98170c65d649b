package de.belrivex.uriw.pojo;

/**
 * A piece of music or a sound in the assets; its file name identifies it, so it serves as a cache key.
 */
public class InternalMusic {

	private final String filename;

	public InternalMusic(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof InternalMusic && filename.equals(((InternalMusic) o).filename);
	}

	@Override
	public int hashCode() {
		return filename.hashCode();
	}
}
