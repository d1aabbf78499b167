/*
 * Contract for supplying a Context on demand to code that needs one.
 */
package com.lormeren.mvp;

import android.content.Context;

public interface ContextLoader {
    Context loadContext();
}
