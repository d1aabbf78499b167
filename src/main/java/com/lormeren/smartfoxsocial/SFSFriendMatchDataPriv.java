/*
 * Builds SFSFriendMatchData from either a CreateFriendMatchTicket or a CreateFriendMatch command,
 * passing each unchanged to the matching superclass constructor.
 */
package com.lormeren.smartfoxsocial;

import com.lormeren.smartfoxsocial.model.SFSFriendMatchData;
import com.lormeren.smartfoxsocial.model.commands.CreateFriendMatch;
import com.lormeren.smartfoxsocial.model.commands.CreateFriendMatchTicket;

/**
 * Exposes the protected constructors of SFSFriendMatchData inside this package.
 */
class SFSFriendMatchDataPriv extends SFSFriendMatchData {

	SFSFriendMatchDataPriv(CreateFriendMatchTicket data) {
		super(data);
	}

	SFSFriendMatchDataPriv(CreateFriendMatch data) {
		super(data);
	}
}
