/*
 * Callback taking no arguments, to be run once a command has been sent.
 */
package com.lormeren.onlineservice;

@SuppressWarnings("unused")
/* package */ interface SendCommandListener {
    void onCommandSent();
}
