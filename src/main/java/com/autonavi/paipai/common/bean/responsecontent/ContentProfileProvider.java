/*
 * Three strings, provider, auth_id and auth_username, bound from JSON keys of the same names and
 * exposed through getters and setters that keep the underscores.
 */
package com.autonavi.paipai.common.bean.responsecontent;

import com.google.gson.annotations.SerializedName;

public class ContentProfileProvider {
    @SerializedName("provider")
    String provider;
    /**
     * The underscored names must match the JSON keys given in the annotations. Renaming a field is
     * only safe if its annotation is kept.
     */
    @SerializedName("auth_id")
    String auth_id;
    @SerializedName("auth_username")
    String auth_username;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getAuth_id() {
        return auth_id;
    }

    public void setAuth_id(String auth_id) {
        this.auth_id = auth_id;
    }

    public String getAuth_username() {
        return auth_username;
    }

    public void setAuth_username(String auth_username) {
        this.auth_username = auth_username;
    }
}
