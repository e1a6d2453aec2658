package com.evlalin.steden.api.dto.result;

import com.evlalin.steden.api.dto.Result;

/**
 * Answer to a push configuration update; the app only checks that one arrived.
 */
public class PushConfigResult extends Result {
}
