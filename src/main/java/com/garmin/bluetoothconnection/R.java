package com.garmin.bluetoothconnection;

public final class R {
    private R() {
    }
}
