/*
 * Buffers serialized BI events in three bounded in-memory deques, one per EventTag, and posts them
 * to a configured endpoint in batches. Callers add events, and once a deque reaches the configured
 * threshold its contents are copied out, cleared and handed to flush. flush splits them into
 * requests of at most 99 lines each, signed with the app tag, a shared timestamp and the app key.
 * Failed requests put their events back at the front of the same deque. saveAll and restoreAll
 * move deque contents to and from LocalStorageUtils under each tag's name, so unsent events can
 * outlast a pause.
 */
package com.obterex.sdk.bi;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.bi.events.BiBaseEvent;
import com.obterex.sdk.bi.events.EventTag;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

public class BiEventQueue
{
    /**
     * Maximum number of events in one POST body: a flush of 250 events becomes requests of 99, 99
     * and 52.
     */
    private static final int REQUEST_BATCH_SIZE = 99;
    /**
     * Cap on each deque: add drops the oldest entries to stay under it, and putBack refuses events
     * beyond it.
     */
    private static final int QUEUE_LIMIT = 512;
    /**
     * Configuration is static, so each new queue overwrites the values read by getAppTag,
     * getDataVersion and the flush of every existing instance.
     */
    private static String appKey;
    private static String appTag;
    private static String dataVersion;
    private static String endpoint;
    private static int threshold;

    private static final String LOG_TAG =  BiEventQueue.class.getSimpleName();

    /**
     * Each deque is guarded by synchronizing on itself, and every method below that touches one of
     * these deques locks it first.
     */
    private final Deque<String> kpiEventDeque;
    private final Deque<String> financeEventDeque;
    private final Deque<String> customEventDeque;

    public BiEventQueue(String tag, String key, String version, String url, int cacheThreshold)
    {
        BiEventQueue.appTag = tag;
        BiEventQueue.appKey = key;
        BiEventQueue.dataVersion = version;
        BiEventQueue.endpoint = url;
        BiEventQueue.threshold = cacheThreshold;

        kpiEventDeque = new LinkedBlockingDeque<>();
        financeEventDeque = new LinkedBlockingDeque<>();
        customEventDeque = new LinkedBlockingDeque<>();
    }

    public void add(BiBaseEvent event)
    {
        add(event.getEventTag(), event.toString());
    }

    /**
     * With the default threshold of 1, every add sends the event at once. With a threshold of 10,
     * the tenth event triggers one request holding all ten.
     */
    public void add(EventTag eventTag, String event)
    {
        Deque<String> deque = getDequeByTag(eventTag);
        synchronized(deque)
        {
            // When the deque holds 512 entries, its head (the oldest event) is dropped before the
            // new one is appended at the tail.
            while(deque.size() >= QUEUE_LIMIT)
            {
                deque.remove();
            }

            deque.add(event);
            Log.i(LOG_TAG, eventTag.name() + " queue size: " + deque.size());

            if(deque.size() >= threshold)
            {
                // The deque is copied and cleared while still locked, so events added later start
                // a fresh batch and are not sent twice.
                Deque<String> eventsToFlush = new LinkedBlockingDeque<String>(deque);
                deque.clear();
                flush(eventTag, eventsToFlush);
            }
        }
    }

    /**
     * Sends whatever each deque holds at this moment and empties it. An empty deque builds no
     * request.
     */
    public void forceFlush()
    {
        flush(EventTag.Core, takeAll(this.kpiEventDeque));
        flush(EventTag.Finance, takeAll(this.financeEventDeque));
        flush(EventTag.Custom, takeAll(this.customEventDeque));
    }

    /**
     * Copies and clears under one lock, so no event added concurrently is lost between the copy
     * and the clear.
     */
    private Deque<String> takeAll(Deque<String> deque)
    {
        synchronized(deque)
        {
            Deque<String> events = new LinkedBlockingDeque<String>(deque);
            deque.clear();
            return events;
        }
    }

    public void restoreAll()
    {
        restore(EventTag.Core);
        restore(EventTag.Finance);
        restore(EventTag.Custom);
    }

    public void saveAll()
    {
        save(EventTag.Core);
        save(EventTag.Finance);
        save(EventTag.Custom);
    }

    /**
     * Sends the given events in order. The timestamp and signature are computed once and shared by
     * every request of this flush. Requests go through NetworkUtils and complete asynchronously.
     */
    private void flush(final EventTag eventTag, final Deque<String> deque)
    {
        final String tag = BiEventQueue.appTag + eventTag.getTagSuffix();
        final String ts = System.currentTimeMillis() + "";
        final String signature = makeSignature(tag, ts);
        int idx = 0;

        final ArrayList<String> chunkArray = new ArrayList<>();
        for(String msg : deque)
        {
            chunkArray.add(msg);
            idx++;

            if(idx == REQUEST_BATCH_SIZE)
            {
                idx = 0;
                final ArrayList<String> batch = new ArrayList<>(chunkArray);
                chunkArray.clear();
                final String url = BiEventQueue.endpoint + "?tag=" + tag + "&timestamp=" + ts + "&num=" + REQUEST_BATCH_SIZE + "&signature=" + signature;
                String postData = TextUtils.join("\n", batch);
                ObterexStringRequest request = new ObterexStringRequest(url, postData, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "BI events flushed, request: " + url);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Reversing the batch and then pushing each event to the front restores
                        // the batch's original order at the head of the deque, ahead of anything
                        // added since. If the deque fills to 512, the loop stops and the batch's
                        // remaining, earlier events are dropped.
                        Collections.reverse(batch);
                        for(String event : batch)
                        {
                            if(!putBack(eventTag, event))
                            {
                                break;
                            }
                        }
                    }
                });

                NetworkUtils.add(request);
            }

        }

        // Leftover events, fewer than 99, go in a last request whose num is their actual count.
        if(idx != 0)
        {
            final String url = BiEventQueue.endpoint + "?tag=" + tag + "&timestamp=" + ts + "&num=" + idx + "&signature=" + signature;
            String postData = TextUtils.join("\n", chunkArray);
            ObterexStringRequest request = new ObterexStringRequest(url, postData, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(LOG_TAG, "BI events flushed, request: " + url);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Collections.reverse(chunkArray);
                    for(String event : chunkArray)
                    {
                        if(!putBack(eventTag, event))
                        {
                            break;
                        }
                    }
                }
            });
            NetworkUtils.add(request);
        }


    }

    private void restore(EventTag eventTag)
    {
        // Stored events are one per line. Re-adding them goes through add, so reaching the
        // threshold during a restore triggers a flush. The stored entry is wiped whether or not
        // anything was found.
        String storedEvents = LocalStorageUtils.retrieve(eventTag.name(), null);
        if(storedEvents != null)
        {
            String[] events = storedEvents.split("\\n");
            for(String event : events)
            {
                add(eventTag, event);
            }
        }

        LocalStorageUtils.wipe(eventTag.name());
    }

    private void save(EventTag eventTag)
    {
        Deque<String> deque = getDequeByTag(eventTag);
        synchronized(deque)
        {
            // An empty deque returns before saving, leaving whatever was stored under this tag
            // untouched.
            if(deque.size() == 0)
            {
                return;
            }

            String events = "";
            for(String event : deque)
            {
                // Each event gets a newline prefix, and substring(1) strips the first one, giving
                // a newline-joined list.
                events += "\n" + event;
            }

            LocalStorageUtils.save(eventTag.name(), events.substring(1));
            deque.clear();
        }
    }

    /**
     * Returns false when the deque already holds QUEUE_LIMIT events, which makes the caller stop
     * re-queuing.
     */
    private boolean putBack(EventTag eventTag, String event)
    {
        Deque<String> deque = getDequeByTag(eventTag);
        synchronized(deque)
        {
            if(deque.size() >= QUEUE_LIMIT)
            {
                return false;
            }

            deque.addFirst(event);
            return true;
        }
    }

    /**
     * Any tag other than Core or Finance maps to the custom deque.
     */
    private Deque<String> getDequeByTag(EventTag eventTag)
    {
        Deque<String> deque = null;
        switch(eventTag)
        {
            case Core:
                deque = this.kpiEventDeque;
                break;
            case Finance:
                deque = this.financeEventDeque;
                break;
            case Custom:
                deque = this.customEventDeque;
                break;

            default:
                deque = this.customEventDeque;
                break;
        }

        return deque;
    }

    /**
     * The signature is DeviceUtils.md5 over "tag:timestamp:appKey". These are the values sent in
     * the query string, plus the key.
     */
    private String makeSignature(String tag, String ts)
    {
        return DeviceUtils.md5(String.format("%s:%s:%s", tag, ts, BiEventQueue.appKey));
    }

    public static String getAppTag()
    {
        return BiEventQueue.appTag;
    }

    public static String getDataVersion()
    {
        return BiEventQueue.dataVersion;
    }
}
