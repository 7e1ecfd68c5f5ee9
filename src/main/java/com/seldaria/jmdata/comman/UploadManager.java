/*
 * Talks to the analytics upload host. initServerTime fetches the server clock on a background
 * thread and stores it with the local timestamp taken at arrival. sendEvent builds one JSON body
 * from the events and POSTs it synchronously on the caller's thread, then reports through the
 * callback.
 */
package com.seldaria.jmdata.comman;

import android.content.Context;

import com.seldaria.jmdata.WitchsHttpHeaderManager;
import com.seldaria.jmdata.common.ThreadUtil;
import com.seldaria.jmdata.common.util.LogUtil;
import com.seldaria.jmdata.config.GlobalSettingImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 与统计服务器通信：校时和上传事件
 */
public class UploadManager {
    private static final UploadManager instance = new UploadManager();
    private static final int TIMEOUT = 15 * 1000;

    // 秒，未知时为0
    private volatile long serverTime = 0;
    /**
     * Written just before serverTime. Both fields are volatile, so a reader that sees a new
     * serverTime also sees the matching clientTime.
     */
    private volatile long clientTime = 0;

    public interface UploadCallback {
        void onSucceed();

        void onFail(Exception e);
    }

    public static UploadManager getInstance() {
        return instance;
    }

    public long getServerTime() {
        return serverTime;
    }

    public long getClientTime() {
        return clientTime;
    }

    /**
     * 后台获取服务器时间 {"time": 秒}
     */
    public void initServerTime(Context context) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // The host is expected to end with "/": for example ".../analytics/" becomes
                    // ".../analytics/time".
                    URL url = new URL(GlobalSettingImpl.getInstance().getUploadHost() + "time");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    JSONObject json = new JSONObject(readAll(conn.getInputStream()));
                    // getLong throws when "time" is missing or not a number, and the catch then
                    // leaves both times unchanged.
                    long time = json.getLong("time");
                    clientTime = AnalyzeUtil.getTimeStamp();
                    serverTime = time;
                } catch (Exception e) {
                    // Failure is only logged, with no retry; the times stay 0 if never set.
                    LogUtil.d("initServerTime fail: " + e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * 在当前线程上传事件
     */
    public void sendEvent(Context context, List<Event> events, UploadCallback callback) {
        Exception error = null;
        HttpURLConnection conn = null;
        try {
            JSONArray array = new JSONArray();
            for (Event event : events) {
                array.put(event.getData());
            }
            JSONObject body = new JSONObject();
            // The body carries cgi, puid and an events array holding each event's getData in list
            // order.
            body.put("cgi", AnalyzeUtil.getCGI(context));
            body.put("puid", GlobalSettingImpl.getInstance().getPuid());
            body.put("events", array);

            URL url = new URL(GlobalSettingImpl.getInstance().getUploadHost() + "events");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            List<Header> headers = WitchsHttpHeaderManager.instance.getLogsdkHeaders();
            if (headers != null) {
                for (Header header : headers) {
                    // Applied after Content-Type, so a header with the same name replaces it.
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            int code = conn.getResponseCode();
            // Any 2xx counts as success. For example, 204 succeeds and 304 fails.
            if (code < 200 || code >= 300) {
                error = new Exception("upload http code " + code);
            }
        } catch (Exception e) {
            // Failures while building the JSON body also end up here, so they reach onFail like
            // network errors.
            error = e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // 回调放在try之外，回调自身的异常不会被当作上传失败
        if (error == null) {
            // callback must be non-null.
            callback.onSucceed();
        } else {
            callback.onFail(error);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // Reads until -1, then closes the stream.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
