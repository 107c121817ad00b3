// Stand-in for the ad SDK, which cannot be had here: a request for one ad.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}
