/*
 * Callbacks a coach mark fires when it is shown and dismissed.
 */
package com.galrelio.coach_mark;

public interface ICoachMark {
    public void onShowCoachMark();
    public void onCoachMarkDismiss();
}
