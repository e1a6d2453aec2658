package com.evlalin.steden.util;

public enum ContactType {
    EMAIL,
    PHONE,
    WEB,
    PUBLIC_TRANSIT,
    SHARE;

    /**
     * Hyphens become underscores before a case-insensitive match, so "public-transit" maps to
     * PUBLIC_TRANSIT. Unknown names give null; a null name throws NullPointerException.
     */
    public static ContactType parseContactType(String name) {
        ContactType parsed = null;

        name = name.replace("-", "_");

        for(ContactType type : ContactType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                parsed = type;
                break;
            }
        }

        return parsed;
    }
}
