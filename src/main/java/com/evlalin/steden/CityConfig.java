package com.evlalin.steden;

import com.evlalin.steden.api.ContentApi;

import java.util.Map;

/**
 * One city app as the content server knows it, with this build's API credentials. The build's own
 * app (res/values/config.xml) is the default; a chosen city or language variant gets a copy with
 * its own identifier.
 */
public class CityConfig implements ContentApi.ApiCredentials {

    private final String identifier;
    /**
     * Copied unchanged by forApp, so this build's own app stays known after switching to another
     * app.
     */
    private final String defaultIdentifier;
    private final String apiKey;
    private final String apiSecret;
    private final String preferencesName;

    public CityConfig(String identifier, String apiKey, String apiSecret, String preferencesName) {
        // This build's own app is its own default.
        this(identifier, identifier, apiKey, apiSecret, preferencesName);
    }

    private CityConfig(String identifier, String defaultIdentifier, String apiKey, String apiSecret, String preferencesName) {
        this.identifier = identifier;
        this.defaultIdentifier = defaultIdentifier;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.preferencesName = preferencesName;
    }

    /**
     * The same settings for another app of the content server.
     */
    public CityConfig forApp(String appIdentifier) {
        // Only the identifier changes; key, secret and preferences name are shared. Chained copies
        // keep the original default.
        return new CityConfig(appIdentifier, defaultIdentifier, apiKey, apiSecret, preferencesName);
    }

    /**
     * The identifier in the content server's paths; the app's identifier.
     */
    public String getAppIdentifier() {
        return identifier;
    }

    /**
     * This build's own app.
     */
    public String getDefaultIdentifier() {
        return defaultIdentifier;
    }

    public ContentApi.ApiCredentials getCredentials() {
        // The config itself is the credentials object.
        return this;
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public String getApiSecret() {
        return apiSecret;
    }

    /**
     * The key goes out as api_key with every signed request, so nothing is added here.
     */
    @Override
    public Map<String, String> addKeyParams(Map<String, String> params) {
        // Returns the same map it was given, unchanged.
        return params;
    }

    /**
     * The secret only enters the hash and is never sent.
     */
    @Override
    public Map<String, String> addSecretParams(Map<String, String> params) {
        return params;
    }

    /**
     * Name of the preference file of the LinkedIn login.
     */
    public String getPreferencesName() {
        return preferencesName;
    }
}
