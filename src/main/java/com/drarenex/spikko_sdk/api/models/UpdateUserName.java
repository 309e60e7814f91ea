/*
 * Holds a user name together with the first and last names, carried in fields named username,
 * firstname and lastname.
 */
package com.drarenex.spikko_sdk.api.models;

/**
 * Request body of Users/UpdateUserName.
 */
public class UpdateUserName {

    private String username;
    private String firstname;
    private String lastname;

    public UpdateUserName(String username, String firstname, String lastname) {
        this.username = username;
        this.firstname = firstname;
        this.lastname = lastname;
    }
}
