/*
 * Reads whether the build is a release from a string resource, through the running MainActivity,
 * so that activity must already be created.
 */
package com.rallalia.ludocafe.utils;

import com.galvano.jpfish.R;
import com.rallalia.ludocafe.MainActivity;

public class Tools {
	/**
	 * True only in a release build, whose string resource isRelease is "true".
	 */
	public static boolean isRelease() {
		return Boolean.parseBoolean(MainActivity.getInstance().getString(R.string.isRelease));
	}
}
