/*
 * Sends signed POST requests to the content server for a city configuration and returns each
 * outcome through a Callback, together with the id that the starting method returned. Most request
 * methods work the same way. They take the next id from a shared counter and build a path that
 * contains the app identifier. They pass the parameters through signParams, which adds device
 * fields, the key, a timestamp and a SHA-256 hash. Then they tag the call "CI_TAG" and enqueue it
 * on the shared, lazily built client. The response handlers import or parse the body, post the
 * result to the main thread and close the response. cancelByTag can stop tagged calls, and
 * getPicasso loads images through a copy of the same client.
 */
package com.evlalin.steden.api;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;

import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.evlalin.steden.AppFlags;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.CityConfig;
import com.evlalin.steden.HttpSetup;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.result.AlertResult;
import com.evlalin.steden.api.dto.result.PushConfigResult;
import com.evlalin.steden.api.dto.result.PushResult;
import com.evlalin.steden.api.dto.result.RequiredApiDto;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.util.AppPrefs;
import com.evlalin.steden.util.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Every member is static, so the clients, the image loader and the id counter are shared by all
 * callers in the process.
 */
public class ContentApi {
    /**
     * Created on the first getClient call and reused afterwards, so cancelByTag sees every call
     * that the methods here start through it.
     */
    private static OkHttpClient client;
    /**
     * Copy of the client configuration, built on the first getPicasso call and used only as
     * Picasso's downloader.
     */
    private static OkHttpClient pollClient;
    /**
     * Built on the first getPicasso call and returned unchanged on later calls.
     */
    private static Picasso picasso;
    /**
     * getAndIncrement hands out 0, 1, 2 and so on across all methods, so a caller can match an
     * onResult to the call that returned the same id.
     */
    private static final AtomicLong requestCounter = new AtomicLong(0);

    /*
    ==================================================================================================================
    Fetch app info
    ==================================================================================================================
     */
    public static long fetchAppInfo(final Callback<Void> callback, final CityConfig cityConfig) {
        // The id is taken before anything is sent, so it can be returned at once and compared
        // later when onResult delivers it.
        final long requestId = requestCounter.getAndIncrement();
        // The same path string goes into the URL and into the signature input, so both must change
        // together.
        String cleanPath = "/api/app/" + cityConfig.getAppIdentifier() + "/";
        Request.Builder requestBuilder = new Request.Builder()
                .url("https://content.evlalin.net" + cleanPath);
        // noCache makes the request go to the server rather than being answered from any HTTP
        // cache the client may hold.
        requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());

        // This endpoint sends no fields of its own; signParams fills the map with device fields
        // and returns a new map that adds the key, timestamp, hash and version.
        Map<String, String> params = new HashMap<>();

        Map<String, String> signedParams = signParams(params, cleanPath, cityConfig);

        // Makes the request a POST whose URL-encoded body holds every signed field.
        addFormFields(requestBuilder, signedParams);
        // The tag lets cancelByTag("CI_TAG") find this call while it is queued or running.
        requestBuilder.tag("CI_TAG");
        final Request request = requestBuilder.build();

        // enqueue returns at once, and the handlers below run on the client's dispatcher threads;
        // that is why results are posted back with runOnMainThread.
        getClient()
                .newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onResponse(final Call call, final Response response) throws IOException {
                        // The body is imported only when the identifier is "cityapp" or equals the
                        // identifier of the config CityApp returns for true or for false; any
                        // other identifier is reported as a failure without reading the body.
                        if (cityConfig.getAppIdentifier().equals("cityapp") || cityConfig.getAppIdentifier().equals(CityApp.getCityConfig(true).getAppIdentifier()) || cityConfig.getAppIdentifier().equals(CityApp.getCityConfig(false).getAppIdentifier())) {
                            // The whole body is read on the network thread, and the boolean from
                            // importConfig becomes the reported success.
                            final boolean success = ApiDataParser.importConfig(response.body().string());

                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The canceled flag is false here, because a delivered
                                        // response is not reported as canceled.
                                        callback.onResult(new ValueState<Void>(success, false), requestId);
                                    }
                                });
                            }
                            // The response can be closed right after posting, because the posted
                            // Runnable holds only the boolean and not the response.
                            closeResponse(response);
                        } else {
                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(new ValueState<Void>(false, false), requestId);
                                    }
                                });
                            }
                            closeResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException exception) {
                        if (callback != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // call.isCanceled() lets the receiver tell a failure that
                                    // followed a cancel, such as one from cancelByTag, apart from
                                    // a network error.
                                    callback.onResult(new ValueState<Void>(false, call.isCanceled()), requestId);
                                }
                            });
                        }
                    }
                });
        return requestId;
    }

    /*
    ==================================================================================================================
    Fetch help
    ==================================================================================================================
     */
    public static long fetchHelp(final Callback<Void> callback, final CityConfig cityConfig, final String language) {
        // Ids come from the same counter as the other methods, so an id is never shared between
        // two endpoints.
        final long requestId = requestCounter.getAndIncrement();

        String cleanPath = "/api/help/" + cityConfig.getAppIdentifier() + "/";
        Request.Builder requestBuilder = new Request.Builder()
                .url("https://content.evlalin.net" + cleanPath);
        requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());

        Map<String, String> params = new HashMap<>();
        // signParams returns a new map, and this line rebinds params to it; the original map was
        // also filled with device fields along the way.
        params = signParams(params, cleanPath, cityConfig);
        // language is put into the map after signing, so it is sent in the form but is not part of
        // the hash input.
        params.put("language", language);
        addFormFields(requestBuilder, params);
        requestBuilder.tag("CI_TAG");

        final Request request = requestBuilder.build();

        getClient()
                .newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onResponse(final Call call, final Response response) throws IOException {
                        // The same identifier check as in fetchAppInfo, so only matching apps
                        // import help content.
                        if (cityConfig.getAppIdentifier().equals("cityapp") || cityConfig.getAppIdentifier().equals(CityApp.getCityConfig(true).getAppIdentifier()) || cityConfig.getAppIdentifier().equals(CityApp.getCityConfig(false).getAppIdentifier())) {
                            // importHelp receives the full body text, and its boolean becomes the
                            // success flag posted below.
                            final boolean success = ApiDataParser.importHelp(response.body().string());

                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(new ValueState<Void>(success, false), requestId);
                                    }
                                });
                            }
                            closeResponse(response);
                        } else {
                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(new ValueState<Void>(false, false), requestId);
                                    }
                                });
                            }
                            closeResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException exception) {
                        if (callback != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(new ValueState<Void>(false, call.isCanceled()), requestId);
                                }
                            });
                        }
                    }
                });
        return requestId;
    }

    /*
    ==================================================================================================================
    Fetch from API
     */
    public static long fetchPage(final Callback<Result> callback, final AppView view, final int page, final CityConfig cityConfig) {
        final long requestId = requestCounter.getAndIncrement();

        // The signed path is built from the app and view identifiers and does not depend on
        // view.getUrl(), which is where the request is actually sent.
        String cleanPath = "/api/get/" + cityConfig.getAppIdentifier() + "/" + view.getIdentifier() + "/";
        Request.Builder requestBuilder = new Request.Builder()
                .url(view.getUrl());
        requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());

        Map<String, String> params = new HashMap<>();
        // The view identifier is sent as a form field and is also covered by the hash.
        params.put("view", view.getIdentifier());

        Map<String, String> signedParams = signParams(params, cleanPath, cityConfig);

        // page is added after signing, so different page numbers change the form but not the hash.
        signedParams.put("page", String.valueOf(page));

        addFormFields(requestBuilder, signedParams);
        requestBuilder.tag("CI_TAG");
        final Request request = requestBuilder.build();

        getClient()
                .newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onResponse(final Call call, final Response response) throws IOException {
                        try {
                            // view.refresh() runs before the body is read. If it throws, the
                            // caller gets a failure and the response is closed without parsing.
                            view.refresh();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(new ValueState<Result>(false, false), requestId);
                                    }
                                });
                            }
                            closeResponse(response);
                            return;
                        }

                        // The body is read into a string before the transaction starts, so the
                        // database transaction does not include the network read.
                        final String body = response.body().string();

                        // runInTx wraps parsing in one database transaction, so the writes for
                        // this page are committed together or rolled back together if parseView
                        // throws.
                        CityApp.getDaoSession().runInTx(new Runnable() {
                            @Override
                            public void run() {
                                final Result result = ApiDataParser.parseView(view, page, body, null);

                                if (callback != null) {
                                    runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Success is reported as true whenever parseView
                                            // returns, even if it returns null, so receivers must
                                            // check the value itself.
                                            callback.onResult(new ValueState<>(result, true, false), requestId);
                                        }
                                    });
                                }
                            }
                        });
                        // Closed after runInTx returns; by then the body has already been consumed
                        // as a string.
                        closeResponse(response);
                    }

                    @Override
                    public void onFailure(Call call, IOException exception) {
                        if (callback != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(new ValueState<Result>(false, call.isCanceled()), requestId);
                                }
                            });
                        }
                    }
                });
        return requestId;
    }

    /**
     * Downloads an arbitrary URL with a GET request and streams it into
     * ApiDataParser.requestViewData. Unlike the other methods it sends no signed fields and sets
     * no noCache, and it blocks an executor thread instead of using enqueue.
     */
    public static long downloadFile(final Callback<Void> callback, final AppView view, final String url, final String identifier, final int page, final CityConfig cityConfig, Long locationId) {
        final long requestId = requestCounter.getAndIncrement();

        // execute() below blocks, so the whole download and parse runs on the app executor, and
        // the caller gets the id back immediately.
        CityApp.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Request.Builder requestBuilder = new Request.Builder()
                            .url(url);
                    // Tagged like the other requests, so cancelByTag also reaches this call while
                    // execute() is running.
                    requestBuilder.tag("CI_TAG");
                    // Adds a fixed browser-style User-Agent header to this request only.
                    Request request = requestBuilder
                            .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36")
                            .build();
                    final Response response = getClient()
                            .newCall(request)
                            .execute();
                    // Only 2xx responses are parsed. Any other status reports failure with the
                    // canceled flag false, and the body is not read.
                    if (response.isSuccessful()) {
                        final InputStream inputStream = response.body().byteStream();
                        // The parser reads straight from the network stream on this executor
                        // thread and receives the view, identifier, page, config and location id;
                        // its boolean becomes the reported success.
                        final boolean parsed = ApiDataParser.requestViewData(view, inputStream, identifier, page, null, cityConfig, locationId);
                        // The stream is closed before posting, and closeResponse then closes the
                        // body as well.
                        inputStream.close();
                        if (callback != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(new ValueState<Void>(parsed, false), requestId);
                                }
                            });
                        }
                        closeResponse(response);
                    } else {
                        if (callback != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(new ValueState<Void>(false, false), requestId);
                                }
                            });
                        }
                        closeResponse(response);
                    }
                } catch (Exception e) {
                    // Any exception from execute, the parser or the stream ends up here and is
                    // reported with the canceled flag false, even when cancelByTag triggered it.
                    e.printStackTrace();
                    if (callback != null) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(new ValueState<Void>(false, false), requestId);
                            }
                        });
                    }
                }
            }
        });
        return requestId;
    }

    /*
     * ==================================================================================================================
     * Register push
     * ==================================================================================================================
     */
    public static long registerPush(final Callback<Result> callback, String token, final CityConfig cityConfig) {
        final long requestId = requestCounter.getAndIncrement();

        String cleanPath = "/api/push/" + cityConfig.getAppIdentifier() + "/";
        Request.Builder requestBuilder = new Request.Builder()
                .url("https://content.evlalin.net" + cleanPath);
        requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());

        Map<String, String> params = new HashMap<>();
        // The push token is signed together with the device fields, so changing it changes the
        // hash.
        params.put("push_id", token);

        Map<String, String> signedParams = signParams(params, cleanPath, cityConfig);
        addFormFields(requestBuilder, signedParams);
        requestBuilder.tag("CI_TAG");

        final Request request = requestBuilder.build();

        getClient()
                .newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // Read errors and malformed JSON are both caught below, so this
                            // handler delivers a callback in either case.
                            String json = response.body().string();
                            // getGson builds a new Gson for each parse, with the date and boolean
                            // adapters.
                            final PushResult pushResult = getGson().fromJson(json, PushResult.class);

                            // Logs the device id, or null when parsing gave no object, together
                            // with the raw response body and the app identifier.
                            CityApp.log("Registered push for device ID " + (pushResult != null ? pushResult.getDeviceId() : null) + " with result " + json + " and city " + cityConfig.getAppIdentifier());

                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success needs a parsed result whose isRegisteredPush()
                                        // is true, but the result object is passed on even when
                                        // that check fails.
                                        callback.onResult(new ValueState<Result>(pushResult, pushResult != null && pushResult.isRegisteredPush(), false), requestId);
                                    }
                                });
                            }
                            closeResponse(response);
                        } catch (IOException | JsonSyntaxException e) {
                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // call.isCanceled() separates a body read that was cut
                                        // short by a cancel from a syntax error.
                                        callback.onResult(new ValueState<Result>(false, call.isCanceled()), requestId);
                                    }
                                });
                            }
                            closeResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException exception) {
                        if (callback != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(new ValueState<Result>(false, call.isCanceled()), requestId);
                                }
                            });
                        }
                    }
                });
        return requestId;
    }

    /**
     * Builds one Picasso on first use; it downloads through the poll client, so images get the
     * same interceptor, timeouts and HttpSetup settings as API calls. Logging is turned on.
     */
    public static Picasso getPicasso() {
        if (picasso == null) {
            Picasso.Builder builder = new Picasso.Builder(CityApp.getInstance())
                    .downloader(new OkHttp3Downloader(getPollClient()))
                    .loggingEnabled(true);
            picasso = builder.build();
        }

        return picasso;
    }

    /*
    ==================================================================================================================
    API Helper Functions
    ==================================================================================================================
     */
    private static String sha256Hex(String text) {
        try {
            // Returns the SHA-256 digest of the UTF-8 bytes as 64 lowercase hex characters, two
            // for each of the 32 digest bytes.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < digest.length; i++) {
                // & 0xFF turns the signed byte into a value from 0 to 255 before the hex
                // conversion; for example, byte -1 becomes 255, written as "ff".
                String hex = Integer.toHexString((digest[i] & 0xFF));
                // Pads one-digit values so every byte takes two characters: byte 10 gives "a",
                // which is stored as "0a".
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (Exception e) {
            // SHA-256 and UTF-8 are required on every Java platform, so the checked exceptions are
            // only rethrown as unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Overload without a location id, so no "item" field is added.
     */
    protected static Map<String, String> signParams(Map<String, String> params, String path, CityConfig cityConfig) {
        return signParams(params, path, cityConfig, null);
    }

    /**
     * Builds the form that gets sent. It writes the device fields into the caller's params, adds
     * api_key and a timestamp, hashes the path, the secret and all fields sorted by key, and then
     * appends hash and version. The params argument is changed in place.
     */
    protected static Map<String, String> signParams(Map<String, String> params, String path, CityConfig cityConfig, Long locationId) {
        Map<String, String> finalMap = new HashMap<>();

        int density = CityApp.getInstance().getResources().getDisplayMetrics().densityDpi;
        String densityLabel;
        // Only the six standard densities map to their own label; any other value, such as 420 or
        // 560 dpi, falls to default and is sent as "mdpi".
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                densityLabel = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityLabel = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityLabel = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityLabel = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityLabel = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityLabel = "xxxhdpi";
                break;
            default:
                densityLabel = "mdpi";
                break;
        }

        // item is added only when a location id is given, and like every field added here it is
        // included in the hash.
        if (locationId != null) {
            params.put("item", Long.toString(locationId));
        }
        // These puts write into the caller's map, not into finalMap, so a map that is passed in
        // twice keeps the device fields from the first call.
        params.put("dpi", densityLabel);
        params.put("os", "android_fcm");
        params.put("device", DeviceUtils.isTablet(CityApp.getInstance()) ? "tablet" : "phone");
        // SDK_INT is the numeric platform API level, sent as a decimal string.
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        params.put("screen_width", String.valueOf(AppPrefs.getScreenWidth(CityApp.getInstance())));
        params.put("screen_height", String.valueOf(AppPrefs.getScreenHeight(CityApp.getInstance())));
        // uid is the platform's ANDROID_ID string, which identifies the app install on this
        // device.
        params.put("uid", Settings.Secure.getString(CityApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));

        // api_key and timestamp go in first, so the putAll below overwrites them if params holds
        // the same keys.
        finalMap.put("api_key", cityConfig.getCredentials().getApiKey());
        // Whole seconds since the epoch: a clock reading of 1234567 ms is sent as "1234".
        finalMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000l));

        finalMap.putAll(params);

        // Signature input: the path's http url as the server signs it (the request goes over https), api secret and every parameter in sorted key order
        String baseContent = "http://content.evlalin.net" + path;

        // The secret is part of the hashed string but is never put into finalMap, so it is not
        // sent with the request.
        baseContent += "_api_secret:" + cityConfig.getCredentials().getApiSecret();

        // TreeSet sorts the keys in String order, so the hash input does not depend on HashMap
        // iteration; for example, api_key, device, dpi, os and os_version come out in that order.
        Set<String> set = new TreeSet<>(finalMap.keySet());

        for (String key : set) {
            // Each field appends "_key:value"; a field with key dpi and value hdpi adds
            // "_dpi:hdpi" after the secret part.
            baseContent += "_" + key + ":" + finalMap.get(key);
        }

        String hash = sha256Hex(baseContent);
        // hash and version are added after hashing, so neither one is part of the signed string.
        finalMap.put("hash", hash);
        finalMap.put("version", "6");

        return finalMap;
    }

    /**
     * Closes the body and only logs a failure, so every handler path can call it without having to
     * catch anything.
     */
    public static void closeResponse(Response response) {
        try {
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multipart form: each field becomes a form-data part, added in the map's iteration order.
     */
    protected static void addFormFields(MultipartBody.Builder requestBuilder, Map<String, String> fields) {
        for (String key : fields.keySet()) {
            requestBuilder.addFormDataPart(key, fields.get(key));
        }
    }

    /**
     * URL-encoded form, set as the POST body. Field order does not matter to the signature,
     * because the hash uses sorted keys.
     */
    protected static void addFormFields(Request.Builder requestBuilder, Map<String, String> fields) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (String key : fields.keySet()) {
            formBuilder.add(key, fields.get(key));
        }
        requestBuilder.post(formBuilder.build());
    }

    /**
     * Cancels every queued and running call on the shared client's dispatcher whose request tag
     * equals the given tag. The tag must not be null, because equals is called on it. Enqueued
     * calls that are canceled this way reach onFailure, where isCanceled() is true.
     */
    public static void cancelByTag(Object tag) {
        for (Call call : getClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

        // Running calls are checked as well, so a response that is still being read can also be
        // aborted.
        for (Call call : getClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Fetches the required-API descriptor. Unlike the import methods it has no identifier check,
     * and it parses the body into a RequiredApiDto for any app identifier.
     */
    public static long fetchRequiredApi(final Callback<RequiredApiDto> callback, final CityConfig cityConfig) {
        final long requestId = requestCounter.getAndIncrement();
        String cleanPath = "/api/required/" + cityConfig.getAppIdentifier() + "/";
        Request.Builder requestBuilder = new Request.Builder()
                .url("https://content.evlalin.net" + cleanPath);
        requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());

        Map<String, String> params = new HashMap<>();

        Map<String, String> signedParams = signParams(params, cleanPath, cityConfig);

        addFormFields(requestBuilder, signedParams);
        requestBuilder.tag("CI_TAG");
        final Request request = requestBuilder.build();

        getClient()
                .newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read before the try, so the catch below handles only JSON
                        // syntax errors.
                        String json = response.body().string();
                        try {
                            final RequiredApiDto requiredApiDto = getGson().fromJson(json, RequiredApiDto.class);
                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success means Gson returned an object; an empty body
                                        // makes fromJson return null, which is reported as
                                        // failure.
                                        callback.onResult(new ValueState<RequiredApiDto>(requiredApiDto, requiredApiDto != null, false), requestId);
                                    }
                                });
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();

                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(new ValueState<RequiredApiDto>(false, false), requestId);
                                    }
                                });
                            }
                        }
                        closeResponse(response);
                    }

                    @Override
                    public void onFailure(Call call, IOException exception) {
                        if (callback != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(new ValueState<RequiredApiDto>(false, call.isCanceled()), requestId);
                                }
                            });
                        }
                    }
                });
        return requestId;
    }

    public static long fetchCities(final Callback<Void> callback, final CityConfig cityConfig, String language) {
        final long requestId = requestCounter.getAndIncrement();

        String cleanPath = "/api/cities/" + cityConfig.getAppIdentifier() + "/";
        Request.Builder requestBuilder = new Request.Builder()
                .url("https://content.evlalin.net" + cleanPath);
        requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());

        Map<String, String> params = new HashMap<>();
        // As in fetchHelp, language is added after signing, so it is sent but not hashed.
        params = signParams(params, cleanPath, cityConfig);
        params.put("language", language);
        addFormFields(requestBuilder, params);
        requestBuilder.tag("CI_TAG");

        final Request request = requestBuilder.build();

        getClient()
                .newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onResponse(final Call call, final Response response) throws IOException {
                        // The same identifier check as in fetchAppInfo; only matching apps pass
                        // the body to importCities.
                        if (cityConfig.getAppIdentifier().equals("cityapp") || cityConfig.getAppIdentifier().equals(CityApp.getCityConfig(true).getAppIdentifier()) || cityConfig.getAppIdentifier().equals(CityApp.getCityConfig(false).getAppIdentifier())) {
                            final boolean success = ApiDataParser.importCities(response.body().string());

                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(new ValueState<Void>(success, false), requestId);
                                    }
                                });
                            }
                            closeResponse(response);
                        } else {
                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(new ValueState<Void>(false, false), requestId);
                                    }
                                });
                            }
                            closeResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException exception) {
                        if (callback != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(new ValueState<Void>(false, call.isCanceled()), requestId);
                                }
                            });
                        }
                    }
                });
        return requestId;
    }

    /**
     * synchronized, so two threads starting requests at the same moment cannot build two clients.
     * HttpSetup.configure runs first, and the timeouts and interceptor are then set on the same
     * builder.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            HttpSetup.configure(builder);
            // The timeouts are 20 s to connect, 20 s to write and 40 s to read. The interceptor is
            // given the label "CityApp-MASTER" or "CityApp-CITY", chosen by AppFlags.IS_MASTER.
            builder.connectTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS)
                    .addInterceptor(new UserAgentInterceptor(CityApp.getInstance(), "CityApp-" + (AppFlags.IS_MASTER ? "MASTER" : "CITY")));
            client = builder.build();
        }

        return client;
    }

    /**
     * newBuilder starts from the configured client, so the poll client keeps its interceptors,
     * timeouts, connection pool and dispatcher.
     */
    private static OkHttpClient getPollClient() {
        if (pollClient == null) {
            pollClient = getClient().newBuilder().build();
        }
        return pollClient;
    }

    /**
     * Each call posts to the main looper, so callbacks run on the UI thread after the network
     * handler has moved on, in the order they were posted.
     */
    private static void runOnMainThread(Runnable runnable) {
        (new Handler(Looper.getMainLooper())).post(runnable);
    }

    /**
     * Fetches the language list and passes the body to ApiDataParser.importLanguages, behind the
     * same identifier check as fetchAppInfo.
     */
    public static long fetchLanguages(final Callback<Void> callback, final CityConfig cityConfig) {
        final long requestId = requestCounter.getAndIncrement();
        String cleanPath = "/api/languages/" + cityConfig.getAppIdentifier() + "/";
        Request.Builder requestBuilder = new Request.Builder()
                .url("https://content.evlalin.net" + cleanPath);
        requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());

        Map<String, String> params = new HashMap<>();
        Map<String, String> signedParams = signParams(params, cleanPath, cityConfig);

        addFormFields(requestBuilder, signedParams);
        requestBuilder.tag("CI_TAG");
        final Request request = requestBuilder.build();

        getClient()
                .newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onResponse(final Call call, final Response response) throws IOException {
                        if (cityConfig.getAppIdentifier().equals("cityapp") || cityConfig.getAppIdentifier().equals(CityApp.getCityConfig(true).getAppIdentifier()) || cityConfig.getAppIdentifier().equals(CityApp.getCityConfig(false).getAppIdentifier())) {
                            final boolean success = ApiDataParser.importLanguages(response.body().string());

                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(new ValueState<Void>(success, false), requestId);
                                    }
                                });
                            }
                            closeResponse(response);
                        } else {
                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(new ValueState<Void>(false, false), requestId);
                                    }
                                });
                            }
                            closeResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException exception) {
                        if (callback != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(new ValueState<Void>(false, call.isCanceled()), requestId);
                                }
                            });
                        }
                    }
                });
        return requestId;
    }


    /**
     * Returns a new Gson on every call, with one adapter for Date and a shared adapter type for
     * both boolean and Boolean fields.
     */
    public static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new IsoDateAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .create();
    }

    /**
     * Loads the alert for a city config. For the identifier "cityapp" nothing is sent: the
     * callback runs at once on the calling thread with success false and the canceled flag true,
     * before the id is returned.
     */
    public static long fetchAlert(final Callback<AlertResult> callback, final CityConfig cityConfig) {
        final long requestId = requestCounter.getAndIncrement();
        if (cityConfig.getAppIdentifier().equals("cityapp")) {
            if (callback != null) {
                callback.onResult(new ValueState<AlertResult>(false, true), requestId);
            }
            CityApp.log("Failed getting alert, appIdentifier is for cityapp");
        } else {
            String cleanPath = "/api/alert/" + cityConfig.getAppIdentifier() + "/";
            CityApp.log("Getting alert for " + cleanPath);
            Request.Builder requestBuilder = new Request.Builder()
                    .url("https://content.evlalin.net" + cleanPath);
            requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());

            Map<String, String> params = new HashMap<>();
            Map<String, String> signedParams = signParams(params, cleanPath, cityConfig);

            addFormFields(requestBuilder, signedParams);
            requestBuilder.tag("CI_TAG");
            final Request request = requestBuilder.build();

            getClient()
                    .newCall(request)
                    .enqueue(new okhttp3.Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            // Accepted only when the identifier equals
                            // CityApp.getCityConfig(true); that value is read when the response
                            // arrives, not when the request was made.
                            if (!cityConfig.getAppIdentifier().equals(CityApp.getCityConfig(true).getAppIdentifier())) {
                                CityApp.log("Alert failed for identifier mismatch for " + cleanPath);
                                if (callback != null) {
                                    runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onResult(new ValueState<AlertResult>(false, false), requestId);
                                        }
                                    });
                                }
                                closeResponse(response);
                                return;
                            }

                            try {
                                final AlertResult result = getGson().fromJson(response.body().string(), AlertResult.class);
                                CityApp.log("Alert success for " + cleanPath);
                                if (callback != null) {
                                    runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Success is true whenever Gson returned an object,
                                            // whatever the HTTP status was.
                                            callback.onResult(new ValueState<AlertResult>(result, result != null, false), requestId);
                                        }
                                    });
                                }
                            } catch (JsonSyntaxException | IOException e) {
                                if (callback != null) {
                                    runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onResult(new ValueState<AlertResult>(false, call.isCanceled()), requestId);
                                        }
                                    });
                                }
                            }
                            // Closed after either parse outcome; the mismatch branch above closes
                            // its own response before returning.
                            closeResponse(response);
                        }

                        @Override
                        public void onFailure(Call call, IOException exception) {
                            CityApp.log("Alert failed for " + cleanPath);
                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(new ValueState<AlertResult>(false, call.isCanceled()), requestId);
                                    }
                                });
                            }
                        }
                    });
        }
        return requestId;
    }

    public static long fetchPushConfig(final Callback<Result> callback, final CityConfig cityConfig) {
        final long requestId = requestCounter.getAndIncrement();

        String cleanPath = "/api/push_config/" + cityConfig.getAppIdentifier() + "/";
        Request.Builder requestBuilder = new Request.Builder()
                .url("https://content.evlalin.net" + cleanPath);
        requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());

        Map<String, String> params = new HashMap<>();
        // This database query runs on the calling thread before the request is built, and only
        // views with push enabled are included.
        List<AppView> pushViews = CityApp.getDaoSession().getAppViewDao().queryBuilder()
                .where(AppViewDao.Properties.PushEnabled.eq(true)).list();
        // Joins the identifiers with commas: views "news" and "events" give "news,events"; with no
        // matching views the field is sent as an empty string.
        String identifiers = "";
        for (AppView appView : pushViews) {
            if (identifiers.length() > 0) {
                identifiers += ",";
            }
            identifiers += appView.getIdentifier();
        }
        params.put("identifiers", identifiers);
        // identifiers is put into params before signing, so the list of views is covered by the
        // hash.
        Map<String, String> signedParams = signParams(params, cleanPath, cityConfig);

        addFormFields(requestBuilder, signedParams);
        requestBuilder.tag("CI_TAG");
        final Request request = requestBuilder.build();

        getClient()
                .newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            String json = response.body().string();
                            final PushConfigResult pushConfigResult = getGson().fromJson(json, PushConfigResult.class);
                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success is true whenever Gson returned an object; a null
                                        // from an empty body is reported as failure.
                                        callback.onResult(new ValueState<Result>(pushConfigResult, pushConfigResult != null, false), requestId);
                                    }
                                });
                            }
                        } catch (IOException | JsonSyntaxException e) {
                            if (callback != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(new ValueState<Result>(false, call.isCanceled()), requestId);
                                    }
                                });
                            }
                        }
                        closeResponse(response);
                    }

                    @Override
                    public void onFailure(Call call, IOException exception) {
                        if (callback != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(new ValueState<Result>(false, call.isCanceled()), requestId);
                                }
                            });
                        }
                    }
                });
        return requestId;
    }

    /**
     * Receives the outcome and the id that the starting method returned. Most paths call it on the
     * main thread, but fetchAlert's "cityapp" branch calls it directly on the caller's thread.
     */
    public interface Callback<T> {
        void onResult(ValueState<T> result, long requestId);
    }

    /**
     * Supplies a key and a secret; signParams sends the key as api_key and uses the secret only
     * inside the hash input.
     */
    public interface ApiCredentials {
        String getApiKey();

        String getApiSecret();

        Map<String, String> addKeyParams(Map<String, String> params);

        Map<String, String> addSecretParams(Map<String, String> params);
    }
}
