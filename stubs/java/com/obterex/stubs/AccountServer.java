// Stand-in for the account (passport) server, a sign-in service: accounts live in memory only.
// It checks the HMAC signature that RequestHelper makes and answers each method that the account
// code sends with {"status":1,"data":{...}} or {"status":0,"error":<code of ObterexError>}.
package com.obterex.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountServer {

    private static final long SESSION_SECONDS = 30L * 24 * 3600;
    private static final int MIN_PASSWORD_LENGTH = 6;

    // The codes of ObterexError that this server answers with.
    private static final int WRONG_SIGNATURE = 1101;
    private static final int WRONG_EMAIL = 1104;
    private static final int WRONG_PASSWORD = 1105;
    private static final int WRONG_GUID = 1106;
    private static final int EMAIL_EXISTED = 1107;
    private static final int EMAIL_NOT_FOUND = 1110;
    private static final int PASSWORD_LENGTH = 1112;
    private static final int PASSWORD_NOT_CHANGED = 1116;
    private static final int ACCOUNT_NOT_FOUND = 1118;
    private static final int WRONG_PLATFORM_ID = 1123;
    private static final int SESSION_NOT_FOUND = 1128;

    private static class User {
        String fpid;
        String email;
        String password;
    }

    private final JSONObject games;
    private final Map<String, User> usersByFpid = new HashMap<>();
    private final Map<String, User> usersByGuid = new HashMap<>();
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> usersByPlatformId = new HashMap<>();
    private final Map<String, User> usersBySession = new HashMap<>();
    private long lastFpid = 100000;

    AccountServer(JSONObject games) {
        this.games = games;
    }

    synchronized String answer(HttpExchange exchange) throws Exception {
        // The parameters in the order they came, which is the order that the signature joins them.
        Map<String, String> params = new LinkedHashMap<>();
        StringBuilder signed = new StringBuilder();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            params.put(key, value);
            signed.append(signed.length() > 0 ? "&" : "").append(key).append('=').append(value);
        }
        JSONObject game = games.getJSONObject(params.get("game_id"));
        String expected = "FP " + params.get("game_id") + ":" + hmacSha256(signed.toString(), game.getString("key"));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return error(WRONG_SIGNATURE);
        }
        switch (params.get("method")) {
            case "express_signin":
                return expressSignin(params);
            case "signin":
                return signin(params);
            case "signup":
                return signup(params);
            case "login_with_sns":
                return loginWithSns(params);
            case "check_session":
                return checkSession(params);
            case "retrieve_signin_methods":
                return success(new JSONObject().put("signin_methods",
                        game.optJSONArray("signin_methods") == null ? new JSONArray() : game.getJSONArray("signin_methods")));
            case "change_password":
                return changePassword(params);
            case "reset_password":
                User user = usersByEmail.get(params.get("email"));
                return user == null ? error(EMAIL_NOT_FOUND) : success(new JSONObject().put("fpid", user.fpid));
            case "unbind":
                return unbind(params);
            default:
                return error(ACCOUNT_NOT_FOUND);
        }
    }

    private String expressSignin(Map<String, String> params) throws Exception {
        String guid = params.get("guid");
        if (guid == null || guid.isEmpty()) {
            return error(WRONG_GUID);
        }
        User user = usersByGuid.get(guid);
        if (user == null) {
            user = newUser();
            usersByGuid.put(guid, user);
        }
        return login(user);
    }

    private String signin(Map<String, String> params) throws Exception {
        User user = usersByEmail.get(params.get("email"));
        if (user == null) {
            return error(EMAIL_NOT_FOUND);
        }
        return user.password.equals(params.get("password")) ? login(user) : error(WRONG_PASSWORD);
    }

    // A new email account, or with "fpid" the email bound to that user. An email of another user
    // answers that user.
    private String signup(Map<String, String> params) throws Exception {
        String email = params.get("email");
        String password = params.get("password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(WRONG_EMAIL);
        }
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            return error(PASSWORD_LENGTH);
        }
        User owner = usersByEmail.get(email);
        String fpid = params.get("fpid");
        if (fpid == null) {
            if (owner != null) {
                return error(EMAIL_EXISTED);
            }
            owner = newUser();
        } else if (owner == null) {
            owner = usersByFpid.get(fpid);
            if (owner == null) {
                return error(ACCOUNT_NOT_FOUND);
            }
        }
        if (owner.email == null) {
            owner.email = email;
            owner.password = password;
            usersByEmail.put(email, owner);
        }
        return login(owner);
    }

    // Logs in the user of the platform id, or with "fpid" binds it to that user. A platform id of
    // another user answers that user.
    private String loginWithSns(Map<String, String> params) throws Exception {
        String platformId = params.get("platform_id");
        if (platformId == null || platformId.isEmpty() || params.get("access_token") == null) {
            return error(WRONG_PLATFORM_ID);
        }
        User owner = usersByPlatformId.get(platformId);
        if (owner == null) {
            String fpid = params.get("fpid");
            owner = fpid == null ? newUser() : usersByFpid.get(fpid);
            if (owner == null) {
                return error(ACCOUNT_NOT_FOUND);
            }
            usersByPlatformId.put(platformId, owner);
        }
        return login(owner);
    }

    private String checkSession(Map<String, String> params) throws Exception {
        User user = usersBySession.get(params.get("session_key"));
        return user == null ? error(SESSION_NOT_FOUND)
                : success(new JSONObject().put("fpid", user.fpid).put("expire_in", SESSION_SECONDS));
    }

    private String changePassword(Map<String, String> params) throws Exception {
        User user = usersByFpid.get(params.get("fpid"));
        if (user == null || user.password == null) {
            return error(ACCOUNT_NOT_FOUND);
        }
        String newPassword = params.get("new_password");
        if (!user.password.equals(params.get("old_password"))) {
            return error(WRONG_PASSWORD);
        }
        if (newPassword == null || newPassword.length() < MIN_PASSWORD_LENGTH) {
            return error(PASSWORD_LENGTH);
        }
        if (newPassword.equals(user.password)) {
            return error(PASSWORD_NOT_CHANGED);
        }
        user.password = newPassword;
        return success(new JSONObject().put("fpid", user.fpid));
    }

    private String unbind(Map<String, String> params) throws Exception {
        User user = usersBySession.get(params.get("session_key"));
        if (user == null) {
            return error(SESSION_NOT_FOUND);
        }
        if (params.containsKey("platform_id")) {
            if (usersByPlatformId.get(params.get("platform_id")) != user) {
                return error(WRONG_PLATFORM_ID);
            }
            usersByPlatformId.remove(params.get("platform_id"));
        } else {
            if (user.email == null || !user.email.equals(params.get("email"))) {
                return error(EMAIL_NOT_FOUND);
            }
            usersByEmail.remove(user.email);
            user.email = null;
            user.password = null;
        }
        return login(user);
    }

    private User newUser() {
        User user = new User();
        user.fpid = String.valueOf(++lastFpid);
        usersByFpid.put(user.fpid, user);
        return user;
    }

    private String login(User user) throws Exception {
        String sessionKey = UUID.randomUUID().toString().replace("-", "");
        usersBySession.put(sessionKey, user);
        JSONObject data = new JSONObject().put("fpid", user.fpid).put("session_key", sessionKey)
                .put("session_expire_in", SESSION_SECONDS);
        if (user.email != null) {
            data.put("email", user.email);
        }
        return success(data);
    }

    private static String success(JSONObject data) throws Exception {
        return new JSONObject().put("status", 1).put("data", data).toString();
    }

    private static String error(int code) throws Exception {
        return new JSONObject().put("status", 0).put("error", code).toString();
    }

    private static String hmacSha256(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return StubServer.hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
