package com.facebook.ads;

/**
 * Stand-in for the ad service's Ad: what the listener's callbacks name.
 */
public interface Ad {
}
