// Stand-in for the MoPub SDK's device metadata; it exists once MoPub.initializeSdk has run.
package com.mopub.common;

import com.mopub.common.privacy.MoPubIdentifier;

public class ClientMetadata {
    static ClientMetadata sInstance;
    private final MoPubIdentifier moPubIdentifier = new MoPubIdentifier();

    public static ClientMetadata getInstance() {
        return sInstance;
    }

    public MoPubIdentifier getMoPubIdentifier() {
        return moPubIdentifier;
    }
}
