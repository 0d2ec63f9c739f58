package com.facebook.ads;

/**
 * Stand-in for the ad service's AdError: handed to onError when no ad can be had.
 */
public class AdError {
}
