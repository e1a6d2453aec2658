// Stand-in for LinkedIn's OAuth 2 sign-in and profile service (www.linkedin.com, api.linkedin.com), which can't be had here.
package com.evlalin.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for LinkedIn's OAuth 2 sign-in and profile service (www.linkedin.com/oauth/v2,
 * api.linkedin.com/v1/people/~) that util/LinkedInLogin talks to; the real one can't be had.
 * Runs on loopback; the app reaches it through the system property linkedin.server.
 * - GET /oauth/v2/authorization: the user signs in at once; redirects to redirect_uri with a fresh
 *   code and the state sent (or error=user_cancelled_login after {@link #setCancelSignIn}).
 * - POST /oauth/v2/accessToken (form: grant_type, code, redirect_uri, client_id, client_secret):
 *   a code given out once becomes {"access_token", "expires_in"}; any other code gets 400.
 * - GET /v1/people/~ with "Authorization: Bearer token": the signed-in person as LinkedInPersonDto
 *   reads it; 401 for a token this server did not give out (or revoked with {@link #revokeTokens}).
 */
public class LinkedInServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer server;
    private final Map<String, Boolean> codes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> tokens = new ConcurrentHashMap<>();
    private volatile boolean cancelSignIn;

    private LinkedInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static LinkedInServer start(int port) throws IOException {
        LinkedInServer linkedInServer = new LinkedInServer(port);
        linkedInServer.server.start();
        return linkedInServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** From now on the authorize step answers as if the user turned the sign-in down. */
    public void setCancelSignIn(boolean cancel) {
        cancelSignIn = cancel;
    }

    /** Every token given out so far stops being accepted. */
    public void revokeTokens() {
        tokens.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        if ("/oauth/v2/authorization".equals(path)) {
            // client_id, response_type and scope are ignored here, and any redirect_uri is
            // followed; LinkedIn rejects an unknown client or an unregistered redirect_uri.
            String redirect = params.get("redirect_uri");
            if (redirect == null) {
                send(exchange, 400, error("missing redirect_uri"));
                return;
            }
            String query;
            if (cancelSignIn) {
                query = "error=user_cancelled_login";
            } else {
                String code = UUID.randomUUID().toString();
                codes.put(code, Boolean.TRUE);
                query = "code=" + code;
            }
            if (params.get("state") != null) {
                query += "&state=" + URLEncoder.encode(params.get("state"), "UTF-8");
            }
            exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + query);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        } else if ("/oauth/v2/accessToken".equals(path) && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> fields = form(new String(readAll(exchange.getRequestBody()), UTF8));
            String code = fields.get("code");
            // Only grant_type and code are checked here; LinkedIn also rejects a client_id,
            // client_secret or redirect_uri that doesn't match.
            if (!"authorization_code".equals(fields.get("grant_type")) || code == null || codes.remove(code) == null) {
                send(exchange, 400, error("invalid_grant"));
                return;
            }
            String token = UUID.randomUUID().toString();
            // This token stays valid until revokeTokens, whatever expires_in says; LinkedIn's
            // lapses after expires_in seconds.
            tokens.put(token, Boolean.TRUE);
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", token);
            answer.addProperty("expires_in", 5184000);
            send(exchange, 200, answer);
        } else if ("/v1/people/~".equals(path)) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")
                    || !tokens.containsKey(authorization.substring("Bearer ".length()))) {
                send(exchange, 401, error("invalid access token"));
                return;
            }
            JsonObject person = new JsonObject();
            person.addProperty("first_name", "Sanne");
            person.addProperty("last_name", "Visser");
            person.addProperty("linkedin_profile_id", "sanne-visser-1");
            person.addProperty("profile_url", "https://www.linkedin.com/in/sanne-visser-1");
            send(exchange, 200, person);
        } else {
            send(exchange, 404, error("unknown path " + path));
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
