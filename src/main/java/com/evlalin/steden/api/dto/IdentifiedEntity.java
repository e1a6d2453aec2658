package com.evlalin.steden.api.dto;

/**
 * A DTO that carries the server id of its row.
 */
public interface IdentifiedEntity {
    /**
     * Boxed, so an implementation may return null.
     */
    Long getId();
}
