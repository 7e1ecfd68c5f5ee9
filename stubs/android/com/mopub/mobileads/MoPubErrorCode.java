// Stand-in for the MoPub SDK's error codes (the ones this project and the stand-in use).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL(1),
    SERVER_ERROR(2),
    INTERNAL_ERROR(3),
    NETWORK_NO_FILL(4),
    VIDEO_PLAYBACK_ERROR(5),
    ADAPTER_CONFIGURATION_ERROR(6),
    ADAPTER_INITIALIZATION_SUCCESS(7),
    NETWORK_TIMEOUT(8);

    private final int intCode;

    MoPubErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
