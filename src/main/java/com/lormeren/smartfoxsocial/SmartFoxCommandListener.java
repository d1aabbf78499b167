/*
 * Callback contract that receives an action name with its extension command.
 */
package com.lormeren.smartfoxsocial;

import com.lormeren.smartfoxsocial.model.commands.ExtensionCommand;

interface SmartFoxCommandListener {

    void onCommandReceived(String action, ExtensionCommand data);
}
