package com.evlalin.steden.api.dto;

/**
 * Common type of the response envelopes in api.dto.result; callers cast it to the envelope they
 * asked for.
 */
public class Result {
}
