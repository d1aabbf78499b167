/*
 * Holds no state; its constructor, pause and resume have empty bodies.
 */
package com.lormeren.smartads;

import android.app.Activity;

public class SmartAdsAPI_Mediation
{
    public SmartAdsAPI_Mediation( Activity activity )
    {

    }

    public void pause()
    {

    }

    public void resume()
    {

    }
}
