package com.facebook.ads;

/**
 * Stands in for Facebook Audience Network's Ad: what the listener's callbacks are about.
 */
public interface Ad {
}
