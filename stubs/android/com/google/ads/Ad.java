/*
 * Stand-in for the AdMob library (an ad service that cannot run here): an ad source.
 */
package com.google.ads;

public interface Ad {
}
