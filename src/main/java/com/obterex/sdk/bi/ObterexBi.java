/*
 * Runs the BI module as a singleton that turns app lifecycle, login and payment callbacks into BI
 * events and routes them to a BiEventQueue. initialize must succeed before anything is queued: it
 * reads the endpoint and credentials from the module config and builds the queue. Until then,
 * traceEvent(BiBaseEvent) and traceRawEvent drop their input. Session start and end events follow
 * onStart/onStop and login/logout. onPause persists queued events, onResume reads them back into
 * the queue, and onStop also forces a flush. The advertising ID is fetched on a background thread
 * and read back through a getter.
 */
package com.obterex.sdk.bi;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.bi.events.BiBaseEvent;
import com.obterex.sdk.bi.events.BiCustomEvent;
import com.obterex.sdk.bi.events.BiFinancePaymentEvent;
import com.obterex.sdk.bi.events.BiFinanceTransactionEvent;
import com.obterex.sdk.bi.events.BiKpiNewUserEvent;
import com.obterex.sdk.bi.events.BiKpiPaymentEvent;
import com.obterex.sdk.bi.events.BiKpiSessionEndEvent;
import com.obterex.sdk.bi.events.BiKpiSessionStartEvent;
import com.obterex.sdk.bi.events.EventTag;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexBi extends BaseModule
{
    /**
     * Eagerly created single instance, so all callers share one queue and one set of IDs.
     */
    private static final ObterexBi instance = new ObterexBi();
    private static final String LOG_TAG = ObterexBi.class.getSimpleName();
    /**
     * Stays null until initialize succeeds, which is what the null checks below test.
     */
    private BiEventQueue eventQueue;
    private String installSource;
    /**
     * Written from the background thread started in initializeGooglePlayAdId. It reads null until
     * that lookup finishes and stays null if the lookup fails.
     */
    private String googlePlayAdId;


    public static ObterexBi getInstance()
    {
        return instance;
    }

    private void initializeGooglePlayAdId()
    {
        // A lookup starts only when no ID is held yet.
        if(this.googlePlayAdId == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // AdvertisingIdClient is looked up by reflection
                        Object adClient = ReflectionUtils.invokeStaticMethod("com.google.android.gms.ads.identifier.AdvertisingIdClient", "getAdvertisingIdInfo", new Class[]{Context.class}, ContextUtils.getCurrentActivity());
                        // Any exception from the lookup lands in the catch below and leaves the ID
                        // null.
                        ObterexBi.this.googlePlayAdId = (String)ReflectionUtils.invokeInstanceMethod(adClient, "getId", null);
                        Log.i(LOG_TAG, "Google Play advertising ID: " + ObterexBi.this.googlePlayAdId);
                    } catch (Exception e) {

                        e.printStackTrace();
                        Log.e(LOG_TAG, "Failed to retrieve Google Play advertising ID");
                    }
                }
            }).start();

        }
    }

    public void traceEvent(BiBaseEvent event)
    {
        if(eventQueue != null)
        {
            eventQueue.add(event);
        }
    }

    /**
     * Maps well-known names to typed KPI events, which ignore attribute. "payment" is traced
     * twice, once under Core and once under Finance. Every other name becomes a Custom event
     * carrying attribute.
     */
    public void traceEvent(String eventName, JSONObject attribute)
    {
        switch(eventName)
        {
            case "session_start":
                new BiKpiSessionStartEvent().trace();
                break;
            case "session_end":
                new BiKpiSessionEndEvent().trace();
                break;
            case "new_user":
                new BiKpiNewUserEvent().trace();
                break;
            case "payment":
                new BiCustomEvent(eventName, EventTag.Core, attribute).trace();
                new BiCustomEvent(eventName, EventTag.Finance, attribute).trace();
                break;
            default:
                new BiCustomEvent(eventName, EventTag.Custom, attribute).trace();

        }
    }

    /**
     * Skips the event classes and queues the JSON text as it is in the Custom deque.
     */
    public void traceRawEvent(JSONObject rawEvent)
    {
        if(eventQueue != null)
        {
            eventQueue.add(EventTag.Custom, rawEvent.toString());
        }
    }

    public void traceTransaction(String transactionId, String type, String currency, String change, String reward, String receipt, String reason, String reason_detail)
    {
        new BiFinanceTransactionEvent(transactionId, type, currency, change, reward, receipt, reason, reason_detail).trace();
    }

    /**
     * Requires a successful initialize, since it calls the queue directly.
     */
    public void flush()
    {
        eventQueue.forceFlush();
    }

    public String getGooglePlayAdId()
    {
        return  this.googlePlayAdId;
    }

    public String getInstallSource()
    {
        return this.installSource;
    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {

        if(!isModuleInitialized())
        {
            try
            {
                // getString throws when a key is missing, and the catch below turns that into a
                // log message. The module then stays uninitialized with eventQueue null.
                final String appTag =  moduleConfig.getString("bi_app_tag");
                final String appKey =  moduleConfig.getString("bi_app_key");
                final String dataVersion = moduleConfig.getString("data_version");
                final String serverUrl = moduleConfig.getString("log_server_url");
                // The default threshold of 1 means every event is posted as soon as it is added.
                int cacheThreshold = 1;
                if(moduleConfig.has("cache_threshold"))
                {
                    cacheThreshold = moduleConfig.getInt("cache_threshold");
                }

                // The ad ID lookup starts before the queue exists and runs independently of it.
                initializeGooglePlayAdId();

                this.eventQueue = new BiEventQueue(appTag, appKey, dataVersion, serverUrl, cacheThreshold);
                // These are set only after the queue is built, so a failed config read leaves
                // isModuleInitialized false and a later initialize can try again.
                this.moduleConfig = moduleConfig;
                this.moduleInitialized = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(LOG_TAG, "BI Module initialize failed");
            }

        }

    }

    @Override
    public boolean isUserLoginRequired()
    {
        return true;
    }

    @Override
    public void onDestroy()
    {
        if(ContextUtils.getSessionId() != null)
        {
            new BiKpiSessionEndEvent().trace();
        }
    }

    @Override
    public void onNewUser(String fpid)
    {
        new BiKpiSessionStartEvent().trace();
        new BiKpiNewUserEvent().trace();
    }

    /**
     * Moves pending events to local storage while the app is paused; onResume adds them back to
     * the queue.
     */
    @Override
    public void onPause()
    {
        if(this.eventQueue != null)
        {
            this.eventQueue.saveAll();
        }
    }

    @Override
    public void onPayment(String productId, String orderId, String price, JSONObject paymentInfo)
    {
        // All four keys are required. If any is missing, getString throws and neither the KPI nor
        // the finance payment event is traced.
        String realAmount = null;
        try {
            realAmount = paymentInfo.getString("real_amount");
            String realCurrency = paymentInfo.getString("real_currency");
            String virtualCurrency = paymentInfo.getString("virtual_currency");
            String paymentType = paymentInfo.getString("payment_type");

            // productId fills two of the event arguments, and the payment channel is fixed to
            // "googleiap".
            new BiKpiPaymentEvent(realAmount, realCurrency, productId, paymentType, productId, orderId, "googleiap", virtualCurrency, "", "").trace();
            new BiFinancePaymentEvent(realAmount, realCurrency, productId, paymentType, productId, orderId, "googleiap", virtualCurrency, "", "").trace();

        } catch (JSONException e) {
            Log.e(LOG_TAG, "Failed to trace payment event");
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        if(this.eventQueue != null)
        {
            this.eventQueue.restoreAll();
        }
    }

    @Override
    public void onStart() {
        Log.d(LOG_TAG, "Obterex Bi onStart");
        if(ContextUtils.getSessionId() != null)
        {
            new BiKpiSessionStartEvent().trace();
        }
    }

    /**
     * Acts only while a session id exists: it ends the session and then forces every deque to
     * send.
     */
    @Override
    public void onStop() {
        Log.d(LOG_TAG, "Obterex Bi onStop");
        if(ContextUtils.getSessionId() != null)
        {
            new BiKpiSessionEndEvent().trace();
            this.flush();
        }
    }

    @Override
    public void onUserLogin(String fpid) {
        new BiKpiSessionStartEvent().trace();
        // "session-users" holds a comma-joined list of every fpid seen on this device, each
        // URI-encoded so that its own commas stay in it. A new-user event is traced only the
        // first time an fpid appears.
        String storedSessionUsers = LocalStorageUtils.retrieve("session-users", null);
        // For example, a stored value of "a,b" with fpid "c" gives a new-user event and saves
        // "a,b,c". A later login as "b" traces only the session start.
        List<String> sessionUsers = new ArrayList<String>();
        if(storedSessionUsers != null)
        {
            String[] sessionUserItems = storedSessionUsers.split(",");
            for(String sessionUserItem : sessionUserItems)
            {
                sessionUsers.add(sessionUserItem);
            }
        }

        if(!sessionUsers.contains(Uri.encode(fpid)))
        {
            new BiKpiNewUserEvent().trace();
            sessionUsers.add(Uri.encode(fpid));
            LocalStorageUtils.save("session-users", TextUtils.join(",", sessionUsers));
        }
    }

    @Override
    public void onUserLogout()
    {
        new BiKpiSessionEndEvent().trace();
    }

    /**
     * User info updates produce no BI event.
     */
    @Override
    public void onUserInfoUpdate(Map<String, String> userInfo) {

    }

    public void setInstallSource(String source) {
        this.installSource = source;
    }
}
