/*
 * A "new_user" event on the Core tag, with no properties of its own.
 */
package com.obterex.sdk.bi.events;

public class BiKpiNewUserEvent extends BiBaseEvent {

    public BiKpiNewUserEvent() {
        super("new_user", EventTag.Core);
    }
}
