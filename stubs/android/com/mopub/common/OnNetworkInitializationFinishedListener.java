// Stand-in for the MoPub SDK's callback of an adapter configuration's network start.
package com.mopub.common;

import com.mopub.mobileads.MoPubErrorCode;

public interface OnNetworkInitializationFinishedListener {
    void onNetworkInitializationFinished(Class<?> clazz, MoPubErrorCode moPubErrorCode);
}
