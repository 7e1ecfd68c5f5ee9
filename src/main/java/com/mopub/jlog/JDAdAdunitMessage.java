/*
 * Tracks one ad unit's configuration and load state. The constructor parses its placements into
 * line items, kept both in a map keyed by placement name and in a list in JSON order. Status and
 * nextCanBeLoadTime together decide, through canBeLoad, whether a new load may start. The
 * placement id set by setCurrentPlaceMentID picks the line item whose price getCurrentEcpm
 * reports.
 */
package com.mopub.jlog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDAdAdunitMessage {
    private String currentPlaceMentID;
    /**
     * Ten seconds in milliseconds: 1000 × 10 = 10000.
     */
    public static  final  long DEFAULT_WAIT_LONT = 1000 * 10;
    private String adtype="unknow";
    private long waitTime,nextCanBeLoadTime = 0,lastModifyTime = 0;
    private String adunitId = "unknow";
    private int priority;
    private JDAdStatus status;
    private HashMap<String,JDAdAdLineItem> lineItems;
    private ArrayList<JDAdAdLineItem> OrderlineItems;
    /**
     * A missing adunitId throws JSONException. A missing or malformed placements array is
     * swallowed and keeps any line items parsed before the failure. Two placements with the same
     * name leave one map entry (the later one) but two list entries.
     */
    public JDAdAdunitMessage(JSONObject json,String adtype,int priority, long waitTime, JDAdStatus status,long nextCanBeLoadTime) throws JSONException {
          adunitId = json.getString("adunitId");
          this.priority = priority;
          this.adtype = adtype;
          this.waitTime = waitTime;
          this.nextCanBeLoadTime = nextCanBeLoadTime;
          this.status = status;
          lineItems = new HashMap<>();
          OrderlineItems = new ArrayList<>();
          try {
              JSONArray placements =  json.getJSONArray("placements");
              for (int i = 0; i < placements.length(); i++) {
                 JSONObject placement = placements.getJSONObject(i);
                  JDAdAdLineItem lineItem = new JDAdAdLineItem(placement);
                  lineItems.put(lineItem.getPlacement(),lineItem);
                  OrderlineItems.add(lineItem);
              }
          }catch (Exception e){
          }
    }
    public String printSelf(){
        // Builds one fixed-width, left-aligned row with columns of 4, 30, 15 and 30 characters,
        // and strips the "JDAdStatus " prefix from the status text.
        return String.format("%-4d %-30s %-15s %-30s",priority,adunitId,adtype,status.toString().replace("JDAdStatus ",""));
    }
    /**
     * Idle and close statuses always allow a load. Load-fail and playback-error allow it only when
     * currentTs is strictly past nextCanBeLoadTime; with 5000 stored, 5000 gives false and 5001
     * gives true. Every other status gives false.
     */
    public boolean canBeLoad(long currentTs){
        boolean  result = false;
        try {

            if (status == JDAdStatus.AD_STATUS_IDLE||status==JDAdStatus.AD_STATUS_CLOSE_ADD) {
                result = true;
            } else {
                // failed ads may only be retried once the back-off time has passed
                if ((status == JDAdStatus.AD_STATUS_LOAD_FAIL||status== JDAdStatus.AD_STATUS_PLAYBACK_ERROR) && currentTs > nextCanBeLoadTime) {
                    result = true;
                }
            }
        }catch (Exception e){
            LManager.elog("JDAdQueueStatus---canBeLoad---Error");
        }
        return  result;
    }
    /**
     * Returns -1.0 when no placement is selected and 0.01 when the selected one is not among the
     * line items. Otherwise it returns that line item's ecpm, which is itself -1.0 if its price
     * was missing. Any exception gives -3.0.
     */
    public double getCurrentEcpm(){
       double result = -1.0;
        try {
            if (currentPlaceMentID == null||currentPlaceMentID.length() == 0 ) {
            } else {
                if(lineItems == null||lineItems.size() <= 0 ||!lineItems.containsKey(currentPlaceMentID)){
                    result = 0.01;
                }else {
                    result = lineItems.get(currentPlaceMentID).getEcpm();
                }
            }
        }catch (Exception e){
            result = -3.0;
        }
        return result;
    }
    public HashMap<String,JDAdAdLineItem>  getLineItems(){
       return lineItems;
    }
    public ArrayList<JDAdAdLineItem>  getOrderlineItems(){
        return OrderlineItems;
    }
    public int getOrder(){
        return  priority;
    }
    public String getAdunitId(){
        return adunitId;
    }
    public void setCurrentPlaceMentID(String placeMentID){
        this.currentPlaceMentID = placeMentID;
    }
    public long  getWaitTime(){
        return  waitTime;
    }
    public String getAdtype(){
        return adtype;
    }
    public void setStatus(JDAdStatus status){
        this.status = status;
    }
    public JDAdStatus getStatus(){
        return status;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }
    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setNextCanBeLoadTime(long nextCanBeLoadTime) {
        this.nextCanBeLoadTime = nextCanBeLoadTime;
    }
    public long getNextCanBeLoadTime() {
        return nextCanBeLoadTime;
    }
}
