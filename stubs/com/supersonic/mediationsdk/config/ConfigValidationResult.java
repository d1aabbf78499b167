/*
 * Stand-in for the Supersonic mediation SDK (com.supersonic.mediationsdk, adapter API), which no
 * registry serves. Only the members the tree calls (by com.supersonic.adapters). No mediation runs
 * here: no ad network answers with an ad.
 */
package com.supersonic.mediationsdk.config;

import com.supersonic.mediationsdk.logger.SupersonicError;

public class ConfigValidationResult {
    private boolean valid = true;
    private SupersonicError error;

    public boolean isValid() {
        return valid;
    }

    public void setInvalid(SupersonicError error) {
        this.valid = false;
        this.error = error;
    }

    public SupersonicError getSupersonicError() {
        return error;
    }
}
