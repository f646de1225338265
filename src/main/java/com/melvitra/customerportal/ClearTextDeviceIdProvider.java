package com.melvitra.customerportal;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.Nullable;

/**
 * Provides the device's ANDROID_ID as it is. The webservice hashes it before sending.
 */
final class ClearTextDeviceIdProvider implements DeviceIdProvider {

    private final Context context;

    ClearTextDeviceIdProvider(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public String deviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
