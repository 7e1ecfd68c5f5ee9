// Stand-in for the MoPub SDK's marker for per-network mediation settings.
package com.mopub.common;

public interface MediationSettings {
}
