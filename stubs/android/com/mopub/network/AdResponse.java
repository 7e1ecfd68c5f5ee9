// Stand-in for the MoPub SDK's ad server response: one line item of an ad unit's waterfall, read
// from the JSON the ad server (stubs/backend) answers.
package com.mopub.network;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdResponse {
    private final String adUnitId;
    private final String networkType;
    private final String customEventClassName;
    private final Map<String, String> serverExtras = new HashMap<>();
    private final String clickTrackingUrl;

    /**
     * Built from one JSON line item rather than through the SDK's AdResponse.Builder. A missing
     * key gives null, and every extras value is turned into a string.
     */
    public AdResponse(String adUnitId, JSONObject lineItem) {
        this.adUnitId = adUnitId;
        networkType = lineItem.optString("networkType", null);
        customEventClassName = lineItem.optString("customEventClassName", null);
        clickTrackingUrl = lineItem.optString("clickTrackingUrl", null);
        JSONObject extras = lineItem.optJSONObject("serverExtras");
        if (extras != null) {
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                serverExtras.put(key, extras.optString(key));
            }
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getCustomEventClassName() {
        return customEventClassName;
    }

    public Map<String, String> getServerExtras() {
        return serverExtras;
    }

    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }
}
