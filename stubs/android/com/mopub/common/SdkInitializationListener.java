// Stand-in for the MoPub SDK's callback of MoPub.initializeSdk.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
