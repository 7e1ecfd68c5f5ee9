/*
 * Holds one placement entry of an ad unit, parsed from a JSON line item into network, placement
 * name, placement data and price (eCPM).
 */
package com.mopub.jlog;

import org.json.JSONObject;

public class JDAdAdLineItem {
    private double ecpm = -1.0;
    private String network  = "unknow",placement;
    private JSONObject placementData;
    /**
     * Reads each key in a separate try, so a missing or mistyped key logs an error and keeps its
     * default: network and placement stay "unknow", placementData stays an empty object and ecpm
     * stays -1.0. org.json's getDouble also parses numeric strings, so a price of "1.5" yields
     * 1.5.
     */
    JDAdAdLineItem(JSONObject lineItem){
        try {
            network = lineItem.getString("network");
        }catch (Exception e){
            LManager.elog("Can't get ecp of network:"+lineItem);
        }
        placement = "unknow";
        try {
            placement = lineItem.getString("placement");
        }catch (Exception e){
            LManager.elog("Can't get ecp of placement:"+lineItem);
        }
        placementData = new JSONObject();
        try {
            placementData = lineItem.getJSONObject("placementData");
        }catch (Exception e){
            LManager.elog("Can't get ecp of placementData:"+lineItem);
        }
        try {
            ecpm = lineItem.getDouble("price");
        }catch (Exception e){
            LManager.elog("Can't get ecp of placement:"+lineItem);
        }
        try {
            placementData = lineItem.getJSONObject("placementData");
        }catch (Exception e){
            LManager.elog("Can't get ecp of placement:"+lineItem);
        }
    }
    public double getEcpm(){
        return ecpm;
    }

    public String getNetwork(){
        return network;
    }
    public String getPlacement(){
        return placement;
    }
    public JSONObject getPlacementData(){
        return placementData;
    }
}
