/*
 * Turns an ad adapter failure into log data. The constructor captures the ad unit id, network,
 * error code, message and server extras from an AdResponse. The two static getJsonObj builders
 * produce a JSONObject directly, one from an AdResponse with a MoPubErrorCode, the other from a
 * third-party placement id and the adapter class. Both builders take the network name from
 * LManager.
 */
package com.mopub.jlog;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.network.AdResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdapterFailure {
    private int errorCode=0;
    private String errorMSg="unknow",network = "unknow";
    private Map data = null;
    private String adUnitID = "unknow";
    /**
     * Reads the ad unit id, network and server extras from adResponse, so each of these "unknow"
     * defaults is overwritten on construction, even with null.
     */
    public AdapterFailure(AdResponse adResponse,int errorCode,String errorMSg) {
        adUnitID = adResponse.getAdUnitId();
        network = LManager.getNetworkType(adResponse);
        this.errorCode = errorCode;
        this.errorMSg = errorMSg;
        this.data = adResponse.getServerExtras();
    }
    public String getAdUnitId(){
        return adUnitID;
    }
    /**
     * Each key is put in its own try block, so a failure on one key only drops that key; a null
     * adResponse, for example, still leaves errorCode and errorMSg. errorMSg holds the enum's
     * toString.
     */
    public static JSONObject getJsonObj(AdResponse adResponse, MoPubErrorCode mMoPubErrorCode){
        JSONObject m = new JSONObject();
        try {
            m.put("network",LManager.getNetworkType(adResponse));
        }catch (Exception e){}
        try {
            m.put("adUnitID",adResponse.getAdUnitId());
        }catch (Exception e){}
        try {
            m.put("errorCode",mMoPubErrorCode.getIntCode());
        }catch (Exception e){}
        try {
            m.put("errorMSg",mMoPubErrorCode.toString());
        }catch (Exception e){}
        try {
            m.put("data",adResponse.getServerExtras());
        }catch (Exception e){}
        return m;
    }
    public static JSONObject getJsonObj(String threePartyId, MoPubErrorCode mMoPubErrorCode, Class mClass) {
        String network = LManager.getNetworkTypeFromClassName(mClass.getName());
        JSONObject m = new JSONObject();
        try {
            m.put("network",network);
        }catch (Exception e){}
        try {
            m.put("errorCode",mMoPubErrorCode.getIntCode());
        }catch (Exception e){}
        try {
            m.put("errorMSg",mMoPubErrorCode.toString());
        }catch (Exception e){}
        try {
            // The placement id is wrapped in a one-entry map, so data is an object keyed by
            // placement_id.
            HashMap mdata = new HashMap();
            mdata.put("placement_id",threePartyId);
            m.put("data",mdata);
        }catch (Exception e){}

        return m;
    }
}
