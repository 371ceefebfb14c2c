/*
 * Serializable holder of a skin mode, defaulting to MODE_DAY; setMode stores any int without
 * checking it against the constants.
 */
package viva.reader.app;

import java.io.Serializable;

public class Skin implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The *_LEVEL pair (0/1) and the MODE_* pair (1/2) use different numbering; mSkinMode uses the
	 * MODE_* values.
	 */
	public static final int MODE_DAY_LEVEL = 0;

	public static final int MODE_NIGHT_LEVEL = 1;

	public static final int MODE_DAY = 1;

	public static final int MODE_NIGHT = 2;

	private int mSkinMode = MODE_DAY;

	public int getMode() {
		return mSkinMode;
	}

	public void setMode(int mode) {
		mSkinMode = mode;
	}
}
