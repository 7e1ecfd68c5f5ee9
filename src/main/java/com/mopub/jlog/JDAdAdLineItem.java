package com.mopub.jlog;

import org.json.JSONObject;

public class JDAdAdLineItem {
    private double ecpm = -1.0;
    private String network  = "unknow",placement;
    private JSONObject placementData;
    JDAdAdLineItem(JSONObject lineItemString){
        try {
            network = lineItemString.getString("network");
        }catch (Exception e){
            LManager.elog("Can't get ecp of network:"+lineItemString);
        }
        placement = "unknow";
        try {
            placement = lineItemString.getString("placement");
        }catch (Exception e){
            LManager.elog("Can't get ecp of placement:"+lineItemString);
        }
        placementData = new JSONObject();
        try {
            placementData = lineItemString.getJSONObject("placementData");
        }catch (Exception e){
            LManager.elog("Can't get ecp of placementData:"+lineItemString);
        }
        try {
            ecpm = lineItemString.getDouble("price");
        }catch (Exception e){
            LManager.elog("Can't get ecp of placement:"+lineItemString);
        }
        try {
            placementData = lineItemString.getJSONObject("placementData");
        }catch (Exception e){
            LManager.elog("Can't get ecp of placement:"+lineItemString);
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
