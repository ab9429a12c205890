/*
 * Stand-in for the ad service's SDK (not rebuilt here): no ad ever loads.
 */
package com.facebook.ads;

public interface Ad {
}
