// Stand-in servers of the Obterex SDK, one HTTP server on a loopback port of its own choosing.
// The config server is a real replacement: it checks the signature that ConfigUtils makes and
// answers the game's config from stubs/data/games.json, encrypted as DeviceUtils.decryptAES
// expects. "{server}" in the data stands for this server's base URL.
// The BI and RUM log servers are real replacements: a batch whose signature (md5 of
// "tag:timestamp:key" with the app's key from the data) or line count is wrong is refused with
// HTTP 400, so the SDK keeps it; the lines of accepted batches are kept by tag.
// The Google Play billing payment server (/payment/googleiab) is a plain stand-in: it answers
// status 1 with the payment's data only for a purchase whose signed data names the product.
// The third-party payment gateway server (/payment/gateways) is a plain stand-in: it answers the
// gateways of stubs/data/gateways.json for the country code asked, or the default ones.
// The push device registry (/device/add, reached through an HTTP proxy setting) is a real
// replacement: it checks the "s" signature with the game's push salt and keeps the devices.
package com.obterex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

    public static final String DATA_FILE = "stubs/data/games.json";
    public static final String BILLING_FILE = "stubs/data/billing.json";
    public static final String GATEWAYS_FILE = "stubs/data/gateways.json";

    private final HttpServer server;
    private final JSONObject games;
    private final Map<String, Integer> requestCounts = new HashMap<>();
    private final Map<String, List<String>> logLines = new HashMap<>();
    private final List<JSONObject> devices = new ArrayList<>();

    // One server: what it answers for a request, or an exception for a request it cannot serve.
    interface Server {
        String answer(HttpExchange exchange) throws Exception;
    }

    private StubServer(JSONObject games, int port) throws IOException {
        this.games = games;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        handle("/config", this::answerConfig);
        handle("/passport", new AccountServer(games)::answer);
        server.createContext("/log", this::takeLogBatch);
        handle("/device/add", this::addDevice);
        handle("/payment/googleiab", this::answerGoogleiabPayment);
        handle("/payment/gateways", this::answerGateways);
        server.start();
    }

    // Starts the servers with the games of the data file.
    public static StubServer start() throws Exception {
        return start(0);
    }

    // Starts the servers on this loopback port, or on a free one for 0.
    public static StubServer start(int port) throws Exception {
        return new StubServer(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)),
                StandardCharsets.UTF_8)), port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    // A request that a server cannot serve gets status 0.
    private void handle(String path, Server handler) {
        server.createContext(path, exchange -> {
            synchronized (requestCounts) {
                requestCounts.merge(path, 1, Integer::sum);
            }
            String answer;
            try {
                answer = handler.answer(exchange);
            } catch (Exception e) {
                answer = "{\"status\":0}";
            }
            reply(exchange, answer);
        });
    }

    // How many requests the server at this path has had.
    public int requests(String path) {
        synchronized (requestCounts) {
            return requestCounts.getOrDefault(path, 0);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // The settings that point the SDK at these servers, as ObterexSdk.install takes them.
    public Map<String, String> settings() {
        Map<String, String> settings = new HashMap<>();
        settings.put("config_endpoint", baseUrl() + "/config");
        settings.put("passport_client_endpoint", baseUrl() + "/passport/client");
        settings.put("passport_server_endpoint", baseUrl() + "/passport/server");
        return settings;
    }

    // Answers the config of the game and environment when the signature holds, else status 0.
    private String answerConfig(HttpExchange exchange) throws Exception {
        Map<String, String> params = formParams(exchange);
        JSONObject game = games.getJSONObject(params.get("game_id"));
        String key = game.getString("key");
        JSONObject config = game.getJSONObject("config").getJSONObject(params.get("environment"));
        JSONObject answer = new JSONObject();
        if (!configSignature(params, params.get("game_id"), key)
                .equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return answer.put("status", 0).toString();
        }
        String configText = config.toString().replace("{server}", baseUrl());
        String version = params.get("version");
        answer.put("status", 1);
        answer.put("config_set", "3.0".equals(version) || "4.0".equals(version)
                ? encrypt(configText, key) : new JSONObject(configText));
        return answer.toString();
    }

    private void takeLogBatch(HttpExchange exchange) throws IOException {
        synchronized (requestCounts) {
            requestCounts.merge("/log", 1, Integer::sum);
        }
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
        String tag = query.getOrDefault("tag", "");
        String[] lines = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n");
        String key = logKey(tag);
        boolean signed = key != null
                && md5(tag + ":" + query.get("timestamp") + ":" + key).equals(query.get("signature"));
        if (!signed || !String.valueOf(lines.length).equals(query.get("num"))) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        synchronized (logLines) {
            logLines.computeIfAbsent(tag, t -> new ArrayList<>()).addAll(Arrays.asList(lines));
        }
        reply(exchange, "{\"status\":1}");
    }

    private String answerGateways(HttpExchange exchange) throws Exception {
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
        JSONObject countries = new JSONObject(new String(Files.readAllBytes(Paths.get(GATEWAYS_FILE)),
                StandardCharsets.UTF_8)).getJSONObject(query.get("appid"));
        if (query.get("uid") == null || query.get("api_version") == null) {
            return new JSONObject().put("status", 0).toString();
        }
        JSONArray channels = countries.optJSONArray(query.getOrDefault("country_code", ""));
        String answer = new JSONObject().put("status", 1).put("data", new JSONObject()
                .put("channels", channels == null ? countries.getJSONArray("default") : channels)).toString();
        return answer.replace("{server}", baseUrl());
    }

    private String answerGoogleiabPayment(HttpExchange exchange) throws Exception {
        Map<String, String> params = formParams(exchange);
        JSONObject purchase = new JSONObject(params.get("signed_data"));
        String productId = params.get("product_id");
        JSONObject answer = new JSONObject().put("status", 0);
        if (productId == null || !productId.equals(purchase.optString("productId"))) {
            return answer.toString();
        }
        JSONArray products = new JSONObject(new String(Files.readAllBytes(Paths.get(BILLING_FILE)),
                StandardCharsets.UTF_8)).getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (productId.equals(product.getString("productId"))) {
                return answer.put("status", 1).put("data", new JSONObject()
                        .put("order_id", purchase.optString("orderId"))
                        .put("through_cargo", params.get("through_cargo"))
                        .put("real_amount", params.get("amount"))
                        .put("real_currency", params.get("currency_code"))
                        .put("virtual_currency", product.getString("virtual_currency"))
                        .put("payment_type", "googleiab")).toString();
            }
        }
        return answer.toString();
    }

    // "s" is the md5 of the other values in key order, joined by '#', then '#' and the game's salt.
    private String addDevice(HttpExchange exchange) throws Exception {
        JSONObject device = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        StringBuilder signed = new StringBuilder();
        for (String key : new TreeSet<>(device.keySet())) {
            if (!key.equals("s")) {
                signed.append(device.getString(key)).append('#');
            }
        }
        String salt = games.getJSONObject(device.getString("game_id")).getString("push_salt");
        if (!md5(signed.append(salt).toString()).equals(device.optString("s"))) {
            return "{\"status\":\"0\"}";
        }
        synchronized (devices) {
            devices.add(device);
        }
        return "{\"status\":\"1\"}";
    }

    // The devices that registered for push, in the order they came.
    public List<JSONObject> devices() {
        synchronized (devices) {
            return new ArrayList<>(devices);
        }
    }

    // The key of the app whose tag this is: a RUM app tag, or a BI app tag and a stream suffix.
    private String logKey(String tag) {
        for (Iterator<String> ids = games.keys(); ids.hasNext(); ) {
            JSONObject environments = games.optJSONObject(ids.next()).optJSONObject("config");
            for (Iterator<String> names = environments.keys(); names.hasNext(); ) {
                JSONObject config = environments.optJSONObject(names.next());
                JSONObject rum = config.optJSONObject("rum");
                JSONObject bi = config.optJSONObject("bi");
                if (rum != null && tag.equals(rum.optString("rum_app_tag"))) {
                    return rum.optString("rum_app_key");
                }
                if (bi != null && tag.matches(Pattern.quote(bi.optString("bi_app_tag")) + "_(core|finance|custom)")) {
                    return bi.optString("bi_app_key");
                }
            }
        }
        return null;
    }

    // The lines that the log server accepted under this tag, in the order they came.
    public List<String> logLines(String tag) {
        synchronized (logLines) {
            return new ArrayList<>(logLines.getOrDefault(tag, new ArrayList<>()));
        }
    }

    // "FP <game id>:" and the md5 of the values in key order, each followed by '#', then the key.
    private static String configSignature(Map<String, String> params, String gameId, String key) {
        StringBuilder plainText = new StringBuilder();
        for (String value : new TreeMap<>(params).values()) {
            plainText.append(value).append('#');
        }
        return "FP " + gameId + ":" + md5(plainText.append(key).toString());
    }

    private static String encrypt(String text, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Lowercase hex of the bytes, as the SDK writes its digests.
    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static Map<String, String> formParams(HttpExchange exchange) throws IOException {
        return decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    static Map<String, String> decode(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
