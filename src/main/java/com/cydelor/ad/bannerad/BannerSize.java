/*
 * Closed set of four banner heights, each a single instance tagged with its attribute string; the
 * private constructor permits no others, so sizes compare by reference.
 */
package com.cydelor.ad.bannerad;

public class BannerSize {
    public static final BannerSize SMALL = new BannerSize("height_small");
    public static final BannerSize MEDIUM = new BannerSize("height_medium");
    public static final BannerSize LARGE = new BannerSize("height_large");
    public static final BannerSize SMART = new BannerSize("height_smart");

    private String name;

    private BannerSize(String name) {
        this.name = name;
    }
}
