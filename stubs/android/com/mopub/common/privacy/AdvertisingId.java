// Stand-in for the MoPub SDK's advertising id: one random id made per process.
package com.mopub.common.privacy;

import java.util.UUID;

public class AdvertisingId {
    private final String id = UUID.randomUUID().toString();

    public String getIdentifier(boolean canCollectPersonalInformation) {
        return id;
    }
}
