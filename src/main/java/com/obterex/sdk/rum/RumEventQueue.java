/*
 * Buffers serialized RUM events in a bounded deque and posts them to the log server. The body is
 * the events joined by newlines, sent in batches of at most 99. add() sends the buffer once its
 * size reaches the configured threshold; forceFlush() sends it at once. save() and restore() carry
 * pending events across pause and resume through local storage. Config lives in static fields that
 * every constructor call overwrites, so the static getters return the most recent values. Batches
 * that fail are pushed back onto the front of the deque.
 */
package com.obterex.sdk.rum;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

public class RumEventQueue {
    private static final String LOG_TAG = RumEventQueue.class.getSimpleName();
    private static final String KEY_RUM_EVENTS = "Rum";
    /**
     * Upper bound on held events: add() silently drops new events at this size, and putBack()
     * stops re-queuing.
     */
    private static final int QUEUE_LIMIT = 512;
    /**
     * Each request carries at most this many events, and its num parameter equals that batch's
     * count.
     */
    private static final int REQUEST_BATCH_SIZE = 99;

    private static String appId;
    private static String appKey;
    private static String appTag;
    private static String rumVersion;
    private static String endpoint;
    private static int threshold;

    /**
     * Compound check-then-modify steps synchronize on this deque.
     */
    private final Deque<String> rumEventDeque;

    /**
     * With a threshold of 3, the third add copies all three events, empties the deque and sends
     * them. flush() runs while the lock is held, but it only queues network requests.
     */
    private void add(String rumEvent) {
        if (rumEventDeque.size() < QUEUE_LIMIT) {
            synchronized (rumEventDeque) {
                rumEventDeque.add(rumEvent);

                Log.i(LOG_TAG, "RUM queue size: " + rumEventDeque.size());
                if (rumEventDeque.size() >= threshold) {
                    // Copying before clearing lets later adds go into an empty deque while this
                    // snapshot is being sent.
                    Deque<String> eventsToFlush = new LinkedBlockingDeque<String>(rumEventDeque);
                    rumEventDeque.clear();
                    flush(eventsToFlush);
                }
            }
        }
    }

    public static String getAppId() {
        return appId;
    }

    public static String getRumVersion() {
        return rumVersion;
    }

    public RumEventQueue(String appId, String appTag, String appKey, String rumVersion, String endpoint, int threshold) {
        RumEventQueue.appId = appId;
        RumEventQueue.appTag = appTag;
        RumEventQueue.appKey = appKey;
        RumEventQueue.rumVersion = rumVersion;
        RumEventQueue.endpoint = endpoint;
        RumEventQueue.threshold = threshold;
        rumEventDeque = new LinkedBlockingDeque<String>();
    }

    private String makeSignature(String appTag, String timestamp) {
        // The string formed is tag:timestamp:key, and it is passed to DeviceUtils.md5.
        return DeviceUtils.md5(String.format("%s:%s:%s", appTag, timestamp, appKey));
    }

    private boolean putBack(String rumEvent) {
        synchronized (rumEventDeque) {
            if (rumEventDeque.size() < QUEUE_LIMIT) {
                // Each event goes to the front of the deque. A failed batch of [a, b, c] therefore
                // ends up at the front as c, b, a, ahead of any newer events.
                rumEventDeque.addFirst(rumEvent);
                return true;
            }
        }

        return false;
    }

    public void add(RumBaseEvent rumEvent) {
        add(rumEvent.toString());
    }

    /**
     * One timestamp and signature are shared by every batch in a call. For example, 250 events go
     * out as 99 and 99 in the loop, then 52 in the tail block below.
     */
    public void flush(Deque<String> rumEventsToFlush) {
        ArrayList<String> events = new ArrayList<String>();
        String timestamp = "" + System.currentTimeMillis();
        String signature = makeSignature(appTag, timestamp);
        int count = 0;

        for (String rumEvent : rumEventsToFlush) {
            events.add(rumEvent);
            ++count;

            if (count == REQUEST_BATCH_SIZE) {
                final String url = endpoint + "?tag=" + appTag + "&timestamp=" + timestamp + "&num=" + count + "&signature=" + signature;
                // The error listener keeps this list; events is replaced with a new list after the
                // request is queued, so the kept list is never changed.
                final ArrayList<String> backupEvents = events;
                String postBody = TextUtils.join("\n", events);

                ObterexStringRequest rumRequest = new ObterexStringRequest(url, postBody, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "RUM events flushed, request: " + url);
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Re-queues events until the deque is full; any remaining events from the
                        // batch are lost.
                        for (String rumEvent : backupEvents) {
                            if (!putBack(rumEvent)) {
                                break;
                            }
                        }
                    }

                });

                NetworkUtils.add(rumRequest);
                events = new ArrayList<String>();
                count = 0;
            }
        }

        // Sends the partial final batch; an empty input sends no request at all.
        if (count != 0) {
            final String url = endpoint + "?tag=" + appTag + "&timestamp=" + timestamp + "&num=" + count + "&signature=" + signature;
            final ArrayList<String> backupEvents = events;
            String postBody = TextUtils.join("\n", events);

            ObterexStringRequest rumRequest = new ObterexStringRequest(url, postBody, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.i(LOG_TAG, "RUM events flushed, request: " + url);
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    for (String rumEvent : backupEvents) {
                        if (!putBack(rumEvent)) {
                            break;
                        }
                    }
                }

            });

            NetworkUtils.add(rumRequest);
        }
    }

    // Sends the events held now and empties the deque.
    public void forceFlush() {
        Deque<String> eventsToFlush;
        // Copying and clearing under the lock, and sending after it is released, means events
        // added concurrently are neither lost nor sent twice.
        synchronized (rumEventDeque) {
            eventsToFlush = new LinkedBlockingDeque<String>(rumEventDeque);
            rumEventDeque.clear();
        }
        flush(eventsToFlush);
    }

    /**
     * Saved events go through add(), so the queue limit and the threshold apply and a send may
     * start. The stored value is wiped after re-adding.
     */
    public void restore() {
        String rumEvents = LocalStorageUtils.retrieve(KEY_RUM_EVENTS, null);

        if (rumEvents != null) {
            String[] rumEventArray = rumEvents.split("\\n");

            for (String rumEvent : rumEventArray) {
                add(rumEvent);
            }

            LocalStorageUtils.wipe(KEY_RUM_EVENTS);
        }
    }

    public void save() {
        synchronized (rumEventDeque) {
            // An empty deque writes nothing, so any value already stored is left as it is.
            if (rumEventDeque.size() == 0) {
                return;
            }

            String rumEventString = "";

            for (String rumEvent : rumEventDeque) {
                rumEventString += "\n" + rumEvent;
            }
            // Each event is prefixed with a newline, and substring(1) drops the leading one: [a,
            // b] becomes "a\nb".
            LocalStorageUtils.save(KEY_RUM_EVENTS, rumEventString.substring(1));
            // Clearing after the save keeps the saved events from also being sent from memory.
            rumEventDeque.clear();
        }
    }

}
