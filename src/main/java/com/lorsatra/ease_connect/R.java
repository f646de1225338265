package com.lorsatra.ease_connect;

public final class R {

    private R() {
    }
}
