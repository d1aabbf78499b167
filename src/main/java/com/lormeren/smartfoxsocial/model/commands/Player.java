package com.lormeren.smartfoxsocial.model.commands;

/**
 * Server to client after login: the player's account state (the fields of the public flow's
 * PlayerData). Its toString is that JSON, which the public match screens parse as PlayerData.
 * Block values are seconds from receipt.
 */
public class Player extends ExtensionCommand {

    private String id;
    private boolean vip;
    private Integer matchesPlayedToday;
    private Integer freeMatchesToday;
    /**
     * Integer keeps an absent value null rather than 0. For example, 60 blocks for a minute from
     * receipt.
     */
    private Integer blockedToChatUntil;
    private Integer blockedToPlayUntil;
    private Integer blockedToPlayGameAbandonedUntil;
    private Integer blockedToPlayRankedMatchUntil;
}
