/*
 * Holds one analytics record as a JSON object, built from a JSON string, from a Parcel, or from an
 * action name plus generated id, time, session and optional server time fields. Later adds never
 * overwrite existing keys. A retry count and last attempt time let callers stop retrying once
 * MAX_TRY_TIME is reached.
 */
package com.seldaria.jmdata.comman;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.seldaria.jmdata.common.IPublic;
import com.seldaria.jmdata.common.StringUtil;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable, IPublic {

  static final int MAX_TRY_TIME = 10;

  /**
   * Generated once when the class loads, so every event created afterwards shares this session id.
   */
  static final String SESSION_ID = UUID.randomUUID().toString();

  int tryTimes = 0;
  long lastTryTime = 0L;
  JSONObject data = new JSONObject();
  boolean onCheck = false;

  /**
   * If the string is not valid JSON, data stays an empty object.
   */
  public Event(String data) {
    try {
      this.data = new JSONObject(data);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 创建一个事件
   *
   * @param action 事件名
   */
  public Event(String action, Context context) {

    try {
      data.putOpt("ev", action);

      data.putOpt("log_id", UUID.randomUUID().toString());

      long timestamp = AnalyzeUtil.getTimeStamp();
      data.putOpt("time", String.valueOf(timestamp));

      data.putOpt("analyze_session_id", SESSION_ID);

      // Shifts the local timestamp by the server-minus-client offset: server 1000, client 990,
      // local 1005 gives 1015. A server time of zero means none is known, so the field is left
      // out.
      if (UploadManager.getInstance().getServerTime() != 0) {
        data.putOpt("server_time",
            String.valueOf(UploadManager.getInstance().getServerTime() - UploadManager.getInstance()
                .getClientTime() + timestamp));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // 自动增加其他app端共用数据
    EventInjectManager.addGlobalParams(this);
  }

  /**
   * Reads fields in the same order writeToParcel writes them; lastTryTime and onCheck restart at
   * their defaults.
   */
  protected Event(Parcel in) {
    tryTimes = in.readInt();

    try {
      data = new JSONObject(in.readString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public static final Creator<Event> CREATOR = new Creator<Event>() {
    @Override
    public Event createFromParcel(Parcel in) {
      return new Event(in);
    }

    @Override
    public Event[] newArray(int size) {
      return new Event[size];
    }
  };

  public boolean isOnCheck() {
    return onCheck;
  }

  public void setOnCheck(boolean onCheck) {
    this.onCheck = onCheck;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(tryTimes);
    dest.writeString(data.toString());
  }

  /**
   * 添加指定数据
   *
   * @param key 内容key
   * @param value 内容
   * @return 添加是否成功
   */
  public boolean add(String key, Object value) {
    if (StringUtil.isBlank(key)) {
      return false;
    }
    try {
      // Existing keys win: adding a key already set, such as ev, leaves it unchanged and still
      // returns true.
      if (!data.has(key)) {
        data.putOpt(key, value);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  /**
   * 添加数据
   *
   * @param params 内容
   * @return 添加是否成功
   */
  public boolean add(Map<String, Object> params) {
    boolean valueInject = true;

    if (params == null) {
      valueInject = false;
    } else {
      try {

        // Putting stops at the first failing entry, so earlier entries stay added while the result
        // is false.
        for (Map.Entry<String, Object> kv : params.entrySet()) {
          if (!data.has(kv.getKey())) {
            data.putOpt(kv.getKey(), kv.getValue());
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
        valueInject = false;
      }
    }

    return valueInject;
  }

  public String getUuid() {
    String value = "";
    try {
      // Returns an empty string when log_id is absent, for example in an event parsed from JSON
      // lacking it.
      value = data.getString("log_id");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return value;
  }

  public JSONObject getData() {
    return data;
  }

  /**
   * 重试次数加1
   *
   * @param now 在当前时间
   */
  public void increaseTryTime(long now) {
    tryTimes++;
    lastTryTime = now;
  }

  public int getTryTimes() {
    return tryTimes;
  }

  public boolean touchMaxTryTime() {
    // True from the tenth increase onward.
    return tryTimes >= MAX_TRY_TIME;
  }

  public long getLastTryTime() {
    return lastTryTime;
  }
}
