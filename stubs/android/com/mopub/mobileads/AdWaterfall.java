// Part of the MoPub SDK stand-in (MoPub's ad server is gone; stubs/backend answers in its place):
// asks the ad server named by the system property mopub.adserver for an ad unit's line items and
// loads them one after another until one loads, reporting each step to LManager as the modified
// SDK did. A line item that neither loads nor fails within LINE_ITEM_TIMEOUT_MILLIS fails with
// NETWORK_TIMEOUT, as a custom event that does not answer does in MoPub.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.jlog.AdapterFailure;
import com.mopub.jlog.LManager;
import com.mopub.network.AdResponse;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

abstract class AdWaterfall {
    static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * MoPub's default timeout for a custom event.
     */
    static final long LINE_ITEM_TIMEOUT_MILLIS = 30000;
    final String adUnitId;
    private final String adType;
    private List<AdResponse> lineItems = new ArrayList<>();
    private int position;
    AdResponse current;
    boolean loaded;

    AdWaterfall(String adUnitId, String adType) {
        this.adUnitId = adUnitId;
        this.adType = adType;
    }

    abstract void loadLineItem(AdResponse lineItem) throws Exception;

    abstract void invalidate();

    abstract void onLoaded();

    abstract void onFailed(MoPubErrorCode errorCode);

    void load() {
        invalidate();
        loaded = false;
        current = null;
        LManager.MopubStartLoadAd(adType, adUnitId, UUID.randomUUID().toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AdResponse> responses = request();
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (responses == null) {
                            finishFailed(MoPubErrorCode.SERVER_ERROR, 1);
                            return;
                        }
                        LManager.MopubNetReturnLoadAd(adType, adUnitId, responses);
                        lineItems = responses;
                        position = 0;
                        loadNext();
                    }
                });
            }
        }).start();
    }

    private List<AdResponse> request() {
        String server = System.getProperty("mopub.adserver");
        if (server == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "?id=" + URLEncoder.encode(adUnitId, "UTF-8")).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            JSONArray items = new JSONArray(body.toString("UTF-8"));
            List<AdResponse> responses = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                responses.add(new AdResponse(adUnitId, items.getJSONObject(i)));
            }
            return responses;
        } catch (Exception e) {
            return null;
        }
    }

    private void loadNext() {
        if (position >= lineItems.size()) {
            current = null;
            finishFailed(MoPubErrorCode.NO_FILL, 2);
            return;
        }
        current = lineItems.get(position++);
        LManager.deliverResponse(current);
        final AdResponse lineItem = current;
        sMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current == lineItem) {
                    onLineItemFailed(MoPubErrorCode.NETWORK_TIMEOUT);
                }
            }
        }, LINE_ITEM_TIMEOUT_MILLIS);
        try {
            loadLineItem(current);
        } catch (Exception e) {
            onLineItemFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    void onLineItemLoaded() {
        if (loaded || current == null) {
            return;
        }
        loaded = true;
        LManager.MopubSuccLoadAd(adType, adUnitId, current);
        onLoaded();
    }

    void onLineItemFailed(MoPubErrorCode errorCode) {
        if (loaded || current == null) {
            return;
        }
        LManager.deliverAdapterError(adUnitId, AdapterFailure.getJsonObj(current, errorCode));
        invalidate();
        loadNext();
    }

    /**
     * step 1: the ad server gave no answer; step 2: every line item failed.
     */
    private void finishFailed(MoPubErrorCode errorCode, int step) {
        LManager.MopubFailLoadAd(adType, adUnitId, errorCode, step);
        onFailed(errorCode);
    }
}
