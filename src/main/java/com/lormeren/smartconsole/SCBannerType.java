/*
 * Lists banner kinds, stored by name under SCCommandBannerAction's banner_type key.
 */
package com.lormeren.smartconsole;

public enum SCBannerType
{
    STANDARD,
    SP_MATCH_START,
    SP_MATCH_END,
    MP_MATCH_START,
    MP_MATCH_END
}
