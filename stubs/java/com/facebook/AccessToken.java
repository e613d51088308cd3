// Stand-in for the Facebook SDK, a sign-in service that is not part of this project: a plain
// replacement with the members that the social helper calls.
// The current token is the one that the last login result gave, with the user's profile from that
// result.
package com.facebook;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final long expiresAt;
    private final JSONObject profile;

    public AccessToken(String token, String userId, Set<String> permissions, long expiresAt, JSONObject profile) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new TreeSet<>(permissions));
        this.expiresAt = expiresAt;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    // The profile that came with the login: id, name and email.
    JSONObject getProfile() {
        return profile;
    }
}
