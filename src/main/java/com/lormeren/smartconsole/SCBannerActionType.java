/*
 * Lists the banner actions; SCCommandBannerAction stores one by its constant name.
 */
package com.lormeren.smartconsole;

public enum SCBannerActionType
{
    SHOW,
    HIDE,
    REFRESH
}
