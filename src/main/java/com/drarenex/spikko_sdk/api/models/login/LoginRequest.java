package com.drarenex.spikko_sdk.api.models.login;

/**
 * Request body of Provisioning/Login; Gson sends the fields under the lowercase keys username and
 * password. Api also uses it to hand back the credentials it decodes from the stored Basic header.
 */
public class LoginRequest {

    private String username;
    private String password;

    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
