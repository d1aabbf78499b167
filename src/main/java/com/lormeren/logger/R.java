package com.lormeren.logger;

public final class R {
    private R() {}
}
