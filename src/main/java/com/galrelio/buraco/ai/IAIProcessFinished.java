/*
 * Callback type with a single method, onProcessFinished, which takes no arguments and returns
 * nothing.
 */
package com.galrelio.buraco.ai;

public interface IAIProcessFinished {
    void onProcessFinished();
}
