package com.evlalin.steden.util;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.ApiDataParser;
import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.api.dto.schema.LinkedInPersonDto;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Vacature;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Applies for a vacancy with the user's LinkedIn profile. startOAuth shows LinkedIn's sign-in
 * page in the WebView; the code LinkedIn redirects back with is exchanged for an access token,
 * which is kept in the preferences until it expires. With a token, the profile is fetched and
 * sent to the vacancy's LinkedIn apply URL. The system property linkedin.server (for example
 * http://127.0.0.1:8766) sends every LinkedIn request to that server instead.
 */
public class LinkedInLogin {

    /**
     * Each redirect or apply attempt ends in one of these calls, made on the main thread.
     */
    public interface LoginListener {
        /** The user turned down the sign-in. */
        void onLoginCancelled();

        void onApplySuccess();

        /** Signing in, fetching the profile or sending the application failed. */
        void onApplyError();

        /** LinkedIn no longer accepts the stored token. */
        void onSessionInvalid();
    }

    private static final String AUTHORIZE_URL = "https://www.linkedin.com/oauth/v2/authorization";
    private static final String TOKEN_URL = "https://www.linkedin.com/oauth/v2/accessToken";
    private static final String PROFILE_URL = "https://api.linkedin.com/v1/people/~?format=json";
    private static final String CLIENT_ID = "evlalin-steden";
    private static final String CLIENT_SECRET = "li-5d08e3b7-secret";
    /** Never loaded: the WebView stops at it and hands its query to this class. */
    private static final String REDIRECT_URI = "http://content.evlalin.net/linkedin/oauth";
    private static final String SCOPE = "r_basicprofile r_emailaddress";

    /**
     * Written together by requestToken and removed together by clearTokens; isLoggedIn needs both.
     */
    private static final String TokenProperty = "linkedin.accessToken";
    private static final String TokenExpiryProperty = "linkedin.tokenExpiry";

    /**
     * What ApplyTask hands from its background thread to onPostExecute.
     */
    private static final int RESULT_APPLIED = 0;
    private static final int RESULT_FAILED = 1;
    private static final int RESULT_SESSION_INVALID = 2;

    private final WebView webView;
    private final LoginListener listener;
    private final SharedPreferences preferences;

    /**
     * Set by setVacature before an apply starts; sendApplication reads both.
     */
    private Vacature vacature;
    private AppView appView;
    /**
     * Set by startOAuth and cleared once a matching redirect is taken, so the same redirect cannot
     * start a second application.
     */
    private String state;

    public LinkedInLogin(FragmentActivity activity, WebView webView, LoginListener listener, SharedPreferences preferences) {
        this.webView = webView;
        this.listener = listener;
        this.preferences = preferences;
    }

    public Vacature getVacature() {
        return vacature;
    }

    public void setVacature(Vacature vacature, AppView appView) {
        this.vacature = vacature;
        this.appView = appView;
    }

    public boolean isLoggedIn() {
        // The default expiry of 0 is always in the past, so a token without an expiry does not
        // count.
        return preferences.getString(TokenProperty, null) != null
                && preferences.getLong(TokenExpiryProperty, 0L) > System.currentTimeMillis();
    }

    public void clearTokens() {
        preferences.edit().remove(TokenProperty).remove(TokenExpiryProperty).apply();
    }

    /**
     * Applies with the stored token; without a usable one the session counts as invalid.
     */
    public void restoreSession() {
        if (isLoggedIn()) {
            // A null code skips the token exchange and uses the stored token.
            new ApplyTask(null).execute();
        } else {
            listener.onSessionInvalid();
        }
    }

    /**
     * Opens LinkedIn's sign-in page. A fresh random state is sent along and must come back with
     * the code, so a redirect that this request did not start is refused.
     */
    public void startOAuth() {
        state = UUID.randomUUID().toString();
        String url = Uri.parse(serverUrl(AUTHORIZE_URL)).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("state", state)
                .appendQueryParameter("scope", SCOPE)
                .build().toString();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matched by prefix because the code and state, or an error, come appended as a
                // query. Returning true keeps the WebView from loading it.
                if (url.startsWith(REDIRECT_URI)) {
                    onRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(url);
    }

    private void onRedirect(Uri uri) {
        String code = uri.getQueryParameter("code");
        // Before startOAuth, or after a match, state is null, so no redirect passes this test.
        if (code != null && state != null && state.equals(uri.getQueryParameter("state"))) {
            state = null;
            new ApplyTask(code).execute();
        } else if ("user_cancelled_login".equals(uri.getQueryParameter("error"))
                || "user_cancelled_authorize".equals(uri.getQueryParameter("error"))) {
            listener.onLoginCancelled();
        } else {
            listener.onApplyError();
        }
    }

    /**
     * Points a LinkedIn URL at the server named by the linkedin.server property, keeping its path
     * and query; without the property the URL stays as it is.
     */
    private static String serverUrl(String url) {
        String server = System.getProperty("linkedin.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        return server.replaceAll("/+$", "") + uri.getEncodedPath()
                + (uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "");
    }

    /**
     * Exchanges the code for a token when there is one, then fetches the profile and sends the
     * application, all off the main thread; the outcome goes to the listener on the main thread.
     */
    private class ApplyTask extends AsyncTask<Void, Void, Integer> {
        private final String code;

        ApplyTask(String code) {
            this.code = code;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Only a fresh sign-in carries a code; when the exchange fails, no profile is
                // requested.
                if (code != null && !requestToken(code)) {
                    return RESULT_FAILED;
                }

                Request profileRequest = new Request.Builder()
                        .url(serverUrl(PROFILE_URL))
                        .header("Authorization", "Bearer " + preferences.getString(TokenProperty, ""))
                        .build();
                Response response = ContentApi.getClient().newCall(profileRequest).execute();
                // Tested before isSuccessful, so a refused token is reported as an invalid
                // session, not as a plain failure.
                if (response.code() == 401) {
                    response.close();
                    return RESULT_SESSION_INVALID;
                }
                if (!response.isSuccessful()) {
                    response.close();
                    return RESULT_FAILED;
                }
                // string() reads the whole body and closes it.
                LinkedInPersonDto person = ContentApi.getGson().fromJson(response.body().string(), LinkedInPersonDto.class);

                return sendApplication(person) ? RESULT_APPLIED : RESULT_FAILED;
            } catch (Exception e) {
                e.printStackTrace();
                return RESULT_FAILED;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The Integer result is unboxed for the comparison.
            if (result == RESULT_APPLIED) {
                listener.onApplySuccess();
            } else if (result == RESULT_SESSION_INVALID) {
                listener.onSessionInvalid();
            } else {
                listener.onApplyError();
            }
        }
    }

    private boolean requestToken(String code) throws Exception {
        Request request = new Request.Builder()
                .url(serverUrl(TOKEN_URL))
                .post(new FormBody.Builder()
                        .add("grant_type", "authorization_code")
                        .add("code", code)
                        .add("redirect_uri", REDIRECT_URI)
                        .add("client_id", CLIENT_ID)
                        .add("client_secret", CLIENT_SECRET)
                        .build())
                .build();
        Response response = ContentApi.getClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            return false;
        }
        // A missing access_token or expires_in field throws here, which ApplyTask reports as a
        // failure.
        JsonObject token = new JsonParser().parse(response.body().string()).getAsJsonObject();
        preferences.edit()
                .putString(TokenProperty, token.get("access_token").getAsString())
                .putLong(TokenExpiryProperty, System.currentTimeMillis() + token.get("expires_in").getAsLong() * 1000L)
                .apply();
        return true;
    }

    /**
     * Uploads the profile as JSON, the same way the manual form uploads a CV: a file part named
     * "linkedin" to the vacancy's LinkedIn apply URL, with the vacancy id as item.
     */
    private boolean sendApplication(LinkedInPersonDto person) {
        // Gson writes the profile out again, so only the fields LinkedInPersonDto maps are sent.
        byte[] profile = ContentApi.getGson().toJson(person).getBytes(Charset.forName("UTF-8"));
        return ApiDataParser.requestViewData(appView, new ByteArrayInputStream(profile),
                vacature.getApplyLinkedinUrl(), 0, new ContentApi.ApiCredentials() {
                    public String getApiKey() {
                        return "linkedin";
                    }

                    public String getApiSecret() {
                        return ".json";
                    }

                    // No extra key or secret parameters: the map passes through unchanged.
                    public Map<String, String> addKeyParams(Map<String, String> map) {
                        return map;
                    }

                    public Map<String, String> addSecretParams(Map<String, String> map) {
                        return map;
                    }
                }, CityApp.getConfig(), vacature.getId());
    }
}
