/*
 * Holds a user name and the new email address, carried in fields named username and email.
 */
package com.drarenex.spikko_sdk.api.models;

/**
 * Request body of Users/UpdateUserEmail.
 */
public class UpdateUserEmail {

    private String username;
    private String email;

    public UpdateUserEmail(String username, String email) {
        this.username = username;
        this.email = email;
    }
}
