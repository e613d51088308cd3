/*
 * Holds a social user's id, picture, name, gender, email and access token, set once in the
 * constructor with no setters, and converts them to JSON.
 */
package com.obterex.sdk.social;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialUser {
    private String accessToken;
    private String email;
    private String gender;
    private String name;
    private String pic;
    private String uid;

    /**
     * The parameter order differs from the field order: uid, pic, name, gender, email, then
     * accessToken.
     */
    public SocialUser(String uid, String pic, String name, String gender, String email, String accessToken) {
        this.uid = uid;
        this.pic = pic;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Keys are snake_case, so accessToken becomes access_token; a JSONException returns null, so
     * callers must check for it.
     */
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            jsonObject.put("pic", pic);
            jsonObject.put("name", name);
            jsonObject.put("gender", gender);
            jsonObject.put("email", email);
            jsonObject.put("access_token", accessToken);
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }
}
