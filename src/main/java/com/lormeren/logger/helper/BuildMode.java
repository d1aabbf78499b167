/*
 * Build states; UNKOWN marks a mode not yet resolved, which Logger caches.
 */
package com.lormeren.logger.helper;

public enum  BuildMode {
    BUILD_MODE_UNKOWN,
    BUILD_MODE_DEBUG,
    BUILD_MODE_RELEASE
}
