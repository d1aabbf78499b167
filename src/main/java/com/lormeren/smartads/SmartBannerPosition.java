/*
 * Nine anchor points for placing banners, on a three-by-three screen grid.
 */
package com.lormeren.smartads;

public enum SmartBannerPosition {

    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    MIDDLE_LEFT,
    MIDDLE_CENTER,
    MIDDLE_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT

}
