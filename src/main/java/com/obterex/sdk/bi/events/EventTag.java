package com.obterex.sdk.bi.events;

/**
 * The BI stream that an event belongs to. Each stream goes to the log server under the app tag
 * followed by its suffix.
 */
public enum EventTag {
    Core("_core"),
    Finance("_finance"),
    Custom("_custom");

    private final String tagSuffix;

    EventTag(String tagSuffix) {
        this.tagSuffix = tagSuffix;
    }

    public String getTagSuffix() {
        return tagSuffix;
    }
}
