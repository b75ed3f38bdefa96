/*
 * Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): there is no ad network
 * here, so every load fails with "no fill" and no ad is ever shown.
 */
package com.google.android.gms.ads;

/**
 * Lacks getWidth, getHeight and the SDK's other preset sizes.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
