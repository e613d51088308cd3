/*
 * Builds a named event under the given tag and copies each top-level attribute into its
 * properties.
 */
package com.obterex.sdk.bi.events;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// An event that the game names, with the game's attributes among its properties.
public class BiCustomEvent extends BiBaseEvent {

    public BiCustomEvent(String eventName, EventTag eventTag, JSONObject attributes) {
        super(eventName, eventTag);
        if (attributes == null) {
            return;
        }
        try {
            for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                properties.put(key, attributes.get(key));
            }
        } catch (JSONException e) {
            // A failing put ends the copy there; the event keeps the attributes copied so far.
            e.printStackTrace();
        }
    }
}
