// Stand-in for the ad SDK, which cannot be had here: what an ad listener's callbacks are given.
package com.google.ads;

public interface Ad {
}
