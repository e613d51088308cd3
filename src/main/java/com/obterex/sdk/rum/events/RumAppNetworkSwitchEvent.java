/*
 * An "app_network_switch" event that carries the network before and after the switch as
 * old_network and new_network.
 */
package com.obterex.sdk.rum.events;

import org.json.JSONException;

public class RumAppNetworkSwitchEvent extends RumBaseEvent {

    public RumAppNetworkSwitchEvent(String oldNetwork, String newNetwork) {
        super("app_network_switch");
        // A failing put leaves the event without the later property.
        try {
            properties.put("old_network", oldNetwork);
            properties.put("new_network", newNetwork);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
