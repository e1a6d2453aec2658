/*
 * Carries an event kind plus an optional untyped payload. The one-argument constructor delegates
 * with a null payload, and neither field has a setter, so both stay as constructed.
 */
package com.evlalin.steden.api;

public class AppEvent {

    public enum EventType {
        CONFIG_UPDATED,
        HELP_UPDATED,
        CITIES_UPDATED,
        WEATHER_UPDATED,
        VIEW_PARSED,
        MENU_ORDER_CHANGED,
        CITY_CHOSEN,
        CITY_GPS_MODE_CHANGED,
        LOCATION_CHANGED,
        NO_LOCATION_AVAILABLE,
        ALERT_UPDATE,
        LANGUAGE_UPDATE
    }

    private EventType type;
    /**
     * Untyped, so a receiver must know which class each event kind carries and cast it; null when
     * built without one.
     */
    private Object payload;

    public AppEvent(EventType type) {
        this(type, null);
    }

    public AppEvent(EventType type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    public EventType getType() {
        return type;
    }
}
