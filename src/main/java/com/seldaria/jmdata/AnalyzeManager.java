/*
 * Collects analytics events from the app and hands them to a worker thread, which stores them and
 * uploads them in batches. The event methods build an Event with a fixed name and fields, then
 * runInService stamps it with a stored sequence index and passes it as an Intent extra to
 * ThreadServiceManager, which feeds processServiceIntent. There the event is stored, and an upload
 * starts once 20 events are stored. The timer task set up in init, sendEventsImmediately and the
 * failure retry also trigger uploads. sdkInitialized(context) must run before getInstance, which
 * otherwise throws.
 */
package com.seldaria.jmdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.seldaria.jmdata.comman.Event;
import com.seldaria.jmdata.comman.TimerManager;
import com.seldaria.jmdata.comman.UploadManager;
import com.seldaria.jmdata.common.StringUtil;
import com.seldaria.jmdata.common.ThreadUtil;
import com.seldaria.jmdata.common.util.LogUtil;
import com.seldaria.jmdata.config.ApplicationContextHolder;
import com.seldaria.jmdata.db.StorageManager;
import com.seldaria.jmdata.exception.ApiException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计事件管理
 */
public class AnalyzeManager {
    /**
     * Intent extra keys under which runInService packs an event and its onCheck flag for
     * processServiceIntent to read back.
     */
    public static final String KEY_EVENT = "analyze_event";
    public static final String KEY_ONCHECK = "analyze_oncheck";
    /**
     * Action codes sent in the KEY_ACTION extra; ACTION_DEFAULT is what processServiceIntent reads
     * when the extra is absent, and it matches no case, so such an intent is ignored.
     */
    private static final int ACTION_DEFAULT = -1;
    private static final int ACTION_ADD = 0;
    private static final int ACTION_SEND_EVENTS = 1;
    private static final String KEY_ACTION = "analyze_action";
    /**
     * Set to true only at the end of init; getInstance checks it.
     */
    private static Boolean sdkInitialized = false;
    /**
     * Delay in milliseconds, 20000, before a failed upload is tried again when no event was
     * dropped.
     */
    public static final long RETRY_TIME = 20 * 1000;
    /**
     * Wall-clock time of the last onActivityResume, reset to -1 by onActivityPause; it only
     * decides whether a pause reports a duration.
     */
    long lastResumeTime = -1;

    /**
     * Throws AssertionError until sdkInitialized(context) has completed init.
     */
    public static AnalyzeManager getInstance() {
        ensureSdkInitialized();
        return Instance.instance;
    }

    /**
     * Holder class: the single instance is created the first time Instance is touched, which
     * sdkInitialized does without the initialization check.
     */
    static class Instance {
        static AnalyzeManager instance = new AnalyzeManager();
    }

    public static void ensureSdkInitialized() {
        if (!sdkInitialized) {
            throw new AssertionError(
                    "Please call JMData.initWith: before using any JMData feature!");
        }
    }

    /**
     * 对象单例初始化，因为统计是整个程序，只存在一个Manager，因此利用context初始化个个模块
     *
     * @param context
     */
    public static void sdkInitialized(Context context) {
        Instance.instance.init(context);
    }

    private void init(Context context) {
        //已经初始化后，不再执行下面的方法
        if (sdkInitialized) {
            return;
        }
        // Setup runs under the class lock, and the flag is set only after server time, storage,
        // timer and its task are ready, so getInstance keeps failing until then.
        synchronized (AnalyzeManager.class) {
            initSeverTime(context);
            //初始化存储管理
            StorageManager.getInstance().init(context);
            //初始化定时器
            TimerManager.getInstance().init();

            // The timer task outlives the caller, so it keeps the application context rather than
            // the one passed in, which may be an Activity.
            final Context appContext = context.getApplicationContext();
            //设置定时器回调
            TimerManager.getInstance().setTimerTask(new Runnable() {
                @Override
                public void run() {
                    // Each timer tick only queues a send request; the upload itself happens on the
                    // worker thread.
                    runInService(appContext, ACTION_SEND_EVENTS);
                }
            });

            sdkInitialized = true;
        }
    }

    public void onUse(Context mContext, String item_name, int item_num) {
        Event data = new Event("on_use", mContext);
        data.add("item_name", item_name);
        data.add("item_num", item_num);
        runAddInService(mContext, data);
    }

    /**
     * @param mContext
     * @param p_reason  String型，购买的实际原因
     * @param item_name String型，购买的道具名称
     * @param item_num  int型，购买道具数量
     * @param rs_num    double型，消耗的资源数量
     * @param res_name  String型，消耗的资源名称
     */
    public void onPurchase(Context mContext, String p_reason, String item_name, int item_num,
                           double rs_num, String res_name) {
        // Field names differ from the parameters: rs_num is sent as res_num and p_reason as
        // reason.
        Event data = new Event("on_purchase", mContext);
        data.add("item_name", item_name);
        data.add("item_num", item_num);
        data.add("res_name", res_name);
        data.add("res_num", rs_num);
        data.add("reason", p_reason);
        runAddInService(mContext, data);
    }

    public void onReward(Context mContext, double reward_num, String r_reason) {
        // reward_num is sent under priceInVirtualCurrency.
        Event data = new Event("on_reward", mContext);
        data.add("reason", r_reason);
        data.add("priceInVirtualCurrency", reward_num);
        runAddInService(mContext, data);
    }

    public void onBegin(Context mContext, String categoryName) {
        // The category name is sent as missionId; onComplete and onFail use the same key.
        Event data = new Event("on_begin", mContext);
        data.add("missionId", categoryName);
        runAddInService(mContext, data);
    }

    public void onComplete(Context mContext, String categoryName) {
        Event data = new Event("on_complete", mContext);
        data.add("missionId", categoryName);
        runAddInService(mContext, data);
    }

    public void onFail(Context mContext, String categoryName, String cause) {
        Event data = new Event("on_fail", mContext);
        data.add("missionId", categoryName);
        data.add("reason", cause);
        runAddInService(mContext, data);
    }

    public void onBackUpSucceed(Context mContext, String type, boolean isInneType) {
        Event data = new Event("on_back_up_succeed", mContext);
        data.add("type", type);
        // The flag becomes a place field: true gives inner, false gives global.
        if (isInneType) {
            data.add("place", "inner");
        } else {
            data.add("place", "global");
        }
        runAddInService(mContext, data);
    }

    public void onBackUpFail(Context mContext, String type, String reason, boolean isInneType) {
        Event data = new Event("on_back_up_fail", mContext);
        data.add("type", type);
        data.add("reason", reason);
        if (isInneType) {
            data.add("place", "inner");
        } else {
            data.add("place", "global");
        }
        runAddInService(mContext, data);
    }

    public void onBackUpStart(Context mContext, String type) {
        Event data = new Event("on_back_up_start", mContext);
        data.add("type", type);
        runAddInService(mContext, data);
    }

    /**
     * 存储在线统计时长事件
     */
    public void onLineTime(long duration) {
        // No context parameter, so the application context from ApplicationContextHolder is used;
        // HeartbeatHandler passes the running total of online seconds here.
        Context context = ApplicationContextHolder.get();
        Event data = new Event("ONLINE_TIME", context);
        data.add("duration", duration);
        runAddInService(context, data);
    }

    /**
     * 接收JSON对象格式的自定义事件
     *
     * @param eventJsonStr JSON对象格式的自定义事件字符串
     */
    public void onCustomJsonObjectEvent(String eventJsonStr) throws ApiException {
        Context context = ApplicationContextHolder.get();
        try {
            // Example: {"ev":"login","lv":3} gives an event named login with one field lv=3. A
            // missing ev makes getString throw and a blank one is rejected below; both end in the
            // catch.
            JSONObject jsonObject = new JSONObject(eventJsonStr);
            String eventName = jsonObject.getString("ev");
            if (StringUtil.isBlank(eventName)) {
                throw new JSONException("ev must not be empty");
            }
            Event data = new Event(eventName, context);
            // 从 jsonObject 中删除 ev，剩下的都作为参数放进请求包
            jsonObject.remove("ev");
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values are added as JSONObject returns them, so nested objects and arrays stay
                // JSON types.
                Object value = jsonObject.get(key);
                data.add(key, value);
            }
            runAddInService(context, data);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.d("EventFail: " + eventJsonStr);
            // Every JSON error, including a blank ev, reaches the caller as an ApiException, and
            // nothing is queued.
            throw ApiException.getJsonException(e.getMessage(), ApiException.getString(e));
        }
    }

    /**
     * 自定义事件
     *
     * @param eventName 事件名称
     * @param extMap    参数集合，事件附带的信息
     */
    public void onCustomEvent(String eventName, Map<String, Object> extMap) {
        Context context = ApplicationContextHolder.get();
        Event data = new Event(eventName, context);
        // All map entries are added as event fields.
        data.add(extMap);
        runAddInService(context, data);
    }

    public void onTimeCollect(Context mContext, String eventName) {
        // The empty url means no url field is added.
        onTimeCollect(mContext, eventName, "");
    }

    public void onTimeCollect(Context mContext, String eventName, String url) {
        Event data = new Event(eventName, mContext);
        // The timestamp is stored as a decimal string of epoch milliseconds, not as a number.
        data.add("currentTime", String.valueOf(System.currentTimeMillis()));
        if (!StringUtil.isBlank(url)) {
            // Only the part before the first ? is kept, e.g. page/list?id=7 becomes page/list; a
            // url starting with ? (position 0) is kept whole.
            int position = url.indexOf("?");
            if (position > 0) {
                data.add("url", url.substring(0, position));
            } else {
                data.add("url", url);
            }
        }
        runAddInService(mContext, data);
    }

    public void onTimeCollect(Context mContext, String eventName, String url, Map<String, Object> extMap) {
        Event data = new Event(eventName, mContext);
        data.add("currentTime", String.valueOf(System.currentTimeMillis()));
        if (!StringUtil.isBlank(url)) {
            int position = url.indexOf("?");
            if (position > 0) {
                data.add("url", url.substring(0, position));
            } else {
                data.add("url", url);
            }
        }
        data.add(extMap);
        runAddInService(mContext, data);
    }

    /**
     * 账号升级统计
     */
    public void onUpdateAccountlevel(Context mContext, String account_name, int accountlevel) {
        // Sent under the event name update, with the account name as role_name.
        Event data = new Event("update", mContext);
        data.add("level", accountlevel);
        data.add("role_name", account_name);
        runAddInService(mContext, data);
    }

    /**
     * 在线时长统计开始
     *
     * @param activity
     */
    public void onActivityResume(Activity activity) {
        // Marks that a resume happened so the next pause reports a duration.
        lastResumeTime = System.currentTimeMillis();
        Event data = new Event("game_start", activity);
        data.add("activity", activity.toString());
        runAddInService(activity, data);
    }


    /**
     * 在线时长统计结束,pause事件，单位s
     *
     * @param activity
     * @param millis   毫秒
     */
    public void onActivityPause(Activity activity, long millis) {
        Event data = new Event("game_end", activity);
        data.add("activity", activity.toString());
        // Duration is added once per resume: the pause clears lastResumeTime, so a second pause
        // without a resume sends none. The value comes from millis, not from lastResumeTime;
        // integer division gives whole seconds, e.g. 2500 becomes 2.
        if (lastResumeTime > 0) {
            data.add("duration", millis / 1000);
            lastResumeTime = -1;
        }
        runAddInService(activity, data);
    }

    /**
     * fb 统计完成注册接口
     *
     * @param context            context
     * @param registrationMethod 注册方法
     */
    public void onFBEnvCompleteRegister(Context context, String registrationMethod) {
        // The SDK_fbev_ events map registration, cart, checkout, progress and purchase actions to
        // fixed field names; price, total price and purchase amount all go under amount.
        Event data = new Event("SDK_fbev_completedRegistration", context);
        data.add("registrationMethod", registrationMethod);
        runAddInService(context, data);
    }

    /**
     * @param context     上下文context
     * @param price       商品价格
     * @param contentType 加入购物车的商品类型
     * @param currency    货币单位
     */
    public void onFBEnvAddedToCart(Context context, double price, String contentType, String currency) {
        Event data = new Event("SDK_fbev_addedToCart", context);
        data.add("amount", price);
        data.add("ContentType", contentType);
        data.add("currency", currency);
        runAddInService(context, data);
    }

    public void onFBEnvInitiatedCheckout(Context context, String contentId, String contentType, int numItems,
                                         boolean paymentInfoAvailable, double totalPrice, String currency) {
        Event data = new Event("SDK_fbev_initiatedCheckout", context);
        data.add("ContentType", contentType);
        data.add("amount", totalPrice);
        data.add("currency", currency);
        data.add("contentId", contentId);
        data.add("numItems", numItems);
        data.add("paymentInfoAvailable", paymentInfoAvailable);
        runAddInService(context, data);
    }

    public void onFBEnvCompletedTutorial(Context context, boolean success) {
        Event data = new Event("SDK_fbev_completedTutorial", context);
        // The boolean is sent as 1 or 0.
        data.add("completed", success ? 1 : 0);
        runAddInService(context, data);
    }

    public void onFBEnvAchievedLevel(Context context, String level) {
        Event data = new Event("SDK_fbev_achievedLevel", context);
        data.add("level", level);
        runAddInService(context, data);
    }

    /**
     * 解锁成就/任务/awardId
     *
     * @param context     上下文
     * @param description 解锁任务的标识
     */
    public void onFBEnvUnlockedAchievement(Context context, String description) {
        Event data = new Event("SDK_fbev_unlockedAchievement", context);
        data.add("description", description);
        runAddInService(context, data);
    }

    /**
     * facebook用户查看内容事件
     */
    public void onFBEnvViewedContent(Context context) {
        Event data = new Event("SDK_fbev_viewedContent", context);
        runAddInService(context, data);
    }

    public void onFBEnvPurchaseSuc(Context context, double amount, String currencyCode) {
        Event data = new Event("SDK_fbev_purchaseSuc", context);
        data.add("amount", amount);
        data.add("currency", currencyCode);
        runAddInService(context, data);
    }

    /**
     * pinpoint 初始化成功
     */
    public void onPinpointInitSuc(Context context, String device, String enpointID, String appid) {
        Event data = new Event("SDK_pinpoinInitSucceed", context);
        // Blank fields are left out, but the event is still sent.
        if (!StringUtil.isBlank(enpointID))
            data.add("endpointid", enpointID);
        if (!StringUtil.isBlank(device))
            data.add("deviceToken", device);
        if (!StringUtil.isBlank(appid))
            data.add("appid", appid);
        runAddInService(context, data);
    }

    public void onPinpointInitFail(Context context, String msg) {
        Event data = new Event("SDK_pinpoinInitFail", context);
        if (!StringUtil.isBlank(msg))
            data.add("msg", msg);
        runAddInService(context, data);
    }

    public void onPinpointReceive(Context context, String msg, String groupID) {
        Event data = new Event("SDK_receivePushMsg", context);
        if (!StringUtil.isBlank(msg))
            data.add("msgID", msg);
        if (!StringUtil.isBlank(groupID))
            data.add("groupID", groupID);
        runAddInService(context, data);
    }

    public void onStartGetPPid(Context context) {
        // Here and in the next five methods any exception from building or queuing the event is
        // discarded, so the caller never sees it.
        try {
            Event data = new Event("SDK_onStartGetPPid", context);
            runAddInService(context, data);
        } catch (Exception e) {
        }
    }

    public void onGetPPidSuccess(Context context) {
        try {
            Event data = new Event("SDK_onGetPPidSuccess", context);
            runAddInService(context, data);
        } catch (Exception e) {
        }
    }

    public void onGetPPidFail(Context context) {
        try {
            Event data = new Event("SDK_onGetPPidFail", context);
            runAddInService(context, data);
        } catch (Exception e) {
        }
    }

    public void onClickSwitchAccount(Context context) {
        try {
            Event data = new Event("SDK_onClickSwitchAccount", context);
            runAddInService(context, data);
        } catch (Exception e) {
        }
    }

    public void onLogoutCurrentAccount(Context context) {
        try {
            Event data = new Event("SDK_onLogoutCurrentAccount", context);
            runAddInService(context, data);
        } catch (Exception e) {
        }
    }

    public void onCleanLoginState(Context context) {
        try {
            Event data = new Event("SDK_onCleanLogInState", context);
            runAddInService(context, data);
        } catch (Exception e) {
        }
    }

    public void onPinpointReceive0(Context context, String msg, String groupID) {
        Event data = new Event("SDK_receivePushMsg0", context);
        if (!StringUtil.isBlank(msg))
            data.add("msgID", msg);
        if (!StringUtil.isBlank(groupID))
            data.add("groupID", groupID);
        runAddInService(context, data);
    }

    public void onPinpointStartGame(Context context, String msg, String groupID, String campID, String title) {
        Event data = new Event("SDK_clickPushStartGame", context);
        if (!StringUtil.isBlank(msg))
            data.add("msgID", msg);
        if (!StringUtil.isBlank(groupID))
            data.add("groupID", groupID);
        if (!StringUtil.isBlank(campID))
            data.add("campaignID", campID);
        if (!StringUtil.isBlank(title))
            data.add("title", title);
        runAddInService(context, data);
    }

    public void onPinpointIfShouldShow(Context context, String msg, String groupID, String campID, boolean shouldShow) {
        Event data = new Event("SDK_ifShouldShowPush", context);
        // shouldShow is always sent; the string fields only when not blank.
        data.add("shouldShow", shouldShow);
        if (!StringUtil.isBlank(msg))
            data.add("msgID", msg);
        if (!StringUtil.isBlank(groupID))
            data.add("groupID", groupID);
        if (!StringUtil.isBlank(campID))
            data.add("campaignID", campID);
        runAddInService(context, data);
    }

    public void onPinpointIfShowSucceed(Context context, String msg, String groupID, String campID, boolean showSucceed, String reason) {
        Event data = new Event("SDK_ifShowSucceed", context);
        data.add("showSucceed", showSucceed);
        if (!StringUtil.isBlank(msg))
            data.add("msgID", msg);
        if (!StringUtil.isBlank(groupID))
            data.add("groupID", groupID);
        if (!StringUtil.isBlank(campID))
            data.add("campaignID", campID);
        if (!StringUtil.isBlank(reason))
            data.add("reason", reason);

        runAddInService(context, data);
    }

    public void onPinpointStartGame(Context context, String msg, String campID, String title) {
        // Passes an empty groupID, so no groupID field is sent.
        onPinpointStartGame(context, msg, "", campID, title);
    }

    /**
     * Runs on the worker thread after each add; at 20 or more stored events an upload starts.
     */
    private void checkStorageSize(Context context) {
        int size = StorageManager.getInstance().getEventNumber();
        if (size >= 20) {
            //把数据发送到服务器
            sendEventsNow(context);
        }
    }

    /**
     * 请立即上传当前保存的事件
     */
    public void sendEventsImmediately(Context context) {
        // Queues the request, so the upload runs on the worker thread whatever thread calls this.
        runInService(context, ACTION_SEND_EVENTS);
    }

    /**
     * 提交数据到服务器，完成后，在数据库中删除相应的数据
     */
    private void sendEventsNow(final Context context) {
        // Off the worker thread the request is re-queued, so reading storage and uploading happen
        // only on that thread.
        if (!ThreadServiceManager.onValidateThread()) {
            runInService(context, ACTION_SEND_EVENTS);
        } else {
            // This list is the batch: success deletes exactly these events, and events stored
            // during the upload stay for a later send.
            final List<Event> events = StorageManager.getInstance().getEvents();
            // With nothing stored, nothing is sent and no retry is scheduled.
            if (events.size() > 0) {
                UploadManager.getInstance().sendEvent(context, events, new UploadManager.UploadCallback() {
                    @Override
                    public void onSucceed() {
                        //删除存储
                        StorageManager.getInstance().delete(events);
                    }

                    @Override
                    public void onFail(Exception e) {
                        //处理错误，达到最大重试次数的事件会被删除
                        boolean hasDelete = false;
                        // Each event in the failed batch gets its try count raised with this time;
                        // those reaching the maximum are deleted.
                        long now = System.currentTimeMillis();
                        //更新重试时间
                        for (Event event : events) {
                            event.increaseTryTime(now);
                            if (event.touchMaxTryTime()) {
                                StorageManager.getInstance().delete(event);
                                hasDelete = true;
                            }
                        }
                        // A timed retry is scheduled only if no event was dropped; otherwise the
                        // rest wait for the next timer tick, size check or explicit send. The
                        // retry runs on the main thread and re-enters this method, whose thread
                        // check decides whether to send or re-queue.
                        if (!hasDelete) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendEventsNow(context);
                                }
                            }, RETRY_TIME);
                        }
                    }
                });
            }
        }
    }

    /**
     * 初始化服务端时间
     */
    public void initSeverTime(Context context) {
        // Called first in init, before storage and timer setup.
        UploadManager.getInstance().initServerTime(context);
    }

    //在服务中，存储一个事件
    private void runAddInService(Context context, Event data) {
        // Every event method ends here.
        runInService(context, ACTION_ADD, data);
    }

    //在服务中，发送存储的所有事件
    private void runInService(Context context, int action) {
        runInService(context, action, null);
    }

    //do some work in services
    private void runInService(Context context, int action, Event event) {
        try {
            // A null context drops the event or request with only a debug log.
            if (context == null) {
                LogUtil.d("runInService context null");
            } else {
                Intent intent = new Intent();
                if (event != null) {
                    intent.putExtra(KEY_EVENT, event);
                    // The onCheck extra is put in only when true; processServiceIntent reads it
                    // with a default of false.
                    if (event.isOnCheck()) {
                        intent.putExtra(KEY_ONCHECK, event.isOnCheck());
                    }
                }
                intent.putExtra(KEY_ACTION, action);
                // The index is stamped on the calling thread before hand-off, so it follows call
                // order; send requests carry no event and are skipped.
                checkEventIndex(context, event);
                ThreadServiceManager.getInstance().processAnalyzeIntent(intent, context);//同一线程处理
            }
        } catch (Exception e) {
            // Any failure while queuing is logged and the event is lost; nothing is thrown.
            Log.e("djtest", "runInServiceException");
        }
    }

    /**
     * Synchronized so reading and incrementing the stored counter happen as one step for this
     * instance. An event that already has event_index keeps it. Example: stored counter 5 gives
     * the event index 5 and leaves the counter at 6.
     */
    public synchronized void checkEventIndex(Context context, Event data) {
        if (data != null) {
            if (data.getData().opt("event_index") == null) {
                data.add("event_index", getEventIndex(context));
                increateIndex(context);
            }
        }
    }

    /**
     * Returns -1 when the context is null or preferences fail, and 0 before any index was stored.
     */
    public int getEventIndex(Context context) {
        int index = -1;
        try {
            if (context != null) {
                index = context.getSharedPreferences("PREF_EVENT",
                        Context.MODE_PRIVATE).getInt("KEY_EVENT_INDEX", 0);
            }
        } catch (Exception e) {
        }
        return index;
    }

    public void increateIndex(Context context) {
        try {
            SharedPreferences share = context.getSharedPreferences("PREF_EVENT", Context.MODE_PRIVATE);
            int lastIndex = share.getInt("KEY_EVENT_INDEX", 0);
            // At Integer.MAX_VALUE the counter wraps to 0 instead of overflowing to a negative
            // value.
            if (lastIndex != Integer.MAX_VALUE) {
                lastIndex = lastIndex + 1;
            } else {
                lastIndex = 0;
            }
            // commit writes synchronously, so the next getEventIndex sees the new value.
            share.edit().putInt("KEY_EVENT_INDEX", lastIndex).commit();
        } catch (Exception e) {
        }
    }


    //处理服务中得到的信息
    public void processServiceIntent(Intent intent, Context context) {
        // Runs on the worker thread for each intent built by runInService.
        int action = intent.getIntExtra(KEY_ACTION, ACTION_DEFAULT);
        switch (action) {
            case ACTION_ADD:
                Event data = intent.getParcelableExtra(KEY_EVENT);
                // The onCheck flag travels as its own extra and is set again on the unparceled
                // event.
                if (data != null && intent.getBooleanExtra(KEY_ONCHECK, false)) {
                    data.setOnCheck(true);
                }
                //添加数据到存储
                StorageManager.getInstance().add(data);
                // The size check follows each add, so the 20th stored event triggers an upload.
                checkStorageSize(context);
                break;
            case ACTION_SEND_EVENTS:
                //服务中发送数据到统计服务器
                sendEventsNow(context);
                break;
        }
    }

    /**
     * @param puid
     * @param gameuid
     * @param feedback
     * @param rating   评分
     */
    public void askToRate_Feedback(Context context, String puid, String gameuid, String feedback,
                                   float rating, int ratingByUser) {
        Event data = new Event("SDK_askToRate_feedback", context);
        // Blank ids and feedback are left out; rating and ratingByUser are always sent.
        if (!StringUtil.isBlank(puid))
            data.add("puid", puid);
        if (!StringUtil.isBlank(gameuid))
            data.add("gameuid", gameuid);
        if (!StringUtil.isBlank(feedback))
            data.add("feedback", feedback);
        data.add("rating", rating);
        data.add("ratingByUser", ratingByUser);
        runAddInService(context, data);
    }

    /**
     * puid create new
     *
     * @param puid
     */
    public void onPuidCreateNew(Context context, String puid) {
        Event data = new Event("SDK_puid_create_new", context);
        // The id is sent under value; a blank id still sends the event without it. The next two
        // methods follow the same pattern.
        if (!StringUtil.isBlank(puid)) {
            data.add("value", puid);
        }
        runAddInService(context, data);
    }

    /**
     * @param openId
     * @Description (OpenId create new)
     */
    public void onOpenIdCreateNew(Context context, String openId) {
        Event data = new Event("SDK_openId_create_new", context);
        if (!StringUtil.isBlank(openId)) {
            data.add("value", openId);
        }
        runAddInService(context, data);
    }

    /**
     * @param opentoken
     * @Description (opentoken create new)
     */
    public void onOpenTokenCreateNew(Context context, String opentoken) {
        Event data = new Event("SDK_openToken_create_new", context);
        if (!StringUtil.isBlank(opentoken)) {
            data.add("value", opentoken);
        }
        runAddInService(context, data);
    }
}
