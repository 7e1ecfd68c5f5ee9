// Stand-in for the MoPub SDK's holder of the advertising id.
package com.mopub.common.privacy;

public class MoPubIdentifier {
    private final AdvertisingId advertisingId = new AdvertisingId();

    public AdvertisingId getAdvertisingInfo() {
        return advertisingId;
    }
}
