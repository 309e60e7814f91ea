/*
 * Holds a user name and the new password, carried in fields named username and newpassword.
 */
package com.drarenex.spikko_sdk.api.models;

/**
 * Request body of Users/UpdateUserPassword.
 */
public class UpdateUserPassword {

    private String username;
    private String newpassword;

    public UpdateUserPassword(String username, String newpassword) {
        this.username = username;
        this.newpassword = newpassword;
    }
}
