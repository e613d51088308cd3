/*
 * A "session_start" event on the Core tag, with no properties of its own.
 */
package com.obterex.sdk.bi.events;

public class BiKpiSessionStartEvent extends BiBaseEvent {

    public BiKpiSessionStartEvent() {
        super("session_start", EventTag.Core);
    }
}
