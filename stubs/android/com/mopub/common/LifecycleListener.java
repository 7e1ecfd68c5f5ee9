// Stand-in for the MoPub SDK's interface through which custom events follow the Activity lifecycle.
package com.mopub.common;

import android.app.Activity;

public interface LifecycleListener {
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
