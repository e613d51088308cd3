/*
 * A "session_end" event on the Core tag that carries the session length.
 */
package com.obterex.sdk.bi.events;

import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONException;

public class BiKpiSessionEndEvent extends BiBaseEvent {

    public BiKpiSessionEndEvent() {
        super("session_end", EventTag.Core);
        try {
            // Read once, when the event is built, not when it is sent.
            properties.put("session_length", ContextUtils.getSessionLength());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
