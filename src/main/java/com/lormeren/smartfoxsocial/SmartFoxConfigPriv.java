/*
 * Copies host, port, zone, credentials, game name, token, platform, version, device type and
 * ticket from a SmartFoxConfig into a subclass that adds a generation number and makes
 * isValidConfig callable from this package.
 */
package com.lormeren.smartfoxsocial;

import com.lormeren.smartfoxsocial.model.SmartFoxConfig;

class SmartFoxConfigPriv extends SmartFoxConfig {

    private int generation;

    protected SmartFoxConfigPriv(SmartFoxConfig config) {
        setServerHost(config.getServerHost());
        setServerPort(config.getServerPort());
        setZone(config.getZone());
        setLogin(config.getLogin());
        setPassword(config.getPassword());
        setGameName(config.getGameName());
        setAuthToken(config.getAuthToken());
        setPlatform(config.getPlatform());
        setVersionName(config.getVersionName());
        setDeviceType(config.getDeviceType());
        setTicket(config.getTicket());
    }

    protected int getGeneration() {
        return generation;
    }

    protected void setGeneration(int generation) {
        this.generation = generation;
    }

    /**
     * Overridden only to widen access, so SmartFoxConnector.login can call it after casting its
     * config.
     */
    @Override
    protected boolean isValidConfig() {
        return super.isValidConfig();
    }
}
