package com.lormeren.smartfoxsocial;

public final class R {

    private R() {
    }
}
