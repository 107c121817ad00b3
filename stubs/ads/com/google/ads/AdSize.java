// Stand-in for the ad SDK, which cannot be had here: the size of a banner.
package com.google.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
