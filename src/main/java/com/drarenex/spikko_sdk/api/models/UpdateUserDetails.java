package com.drarenex.spikko_sdk.api.models;

/**
 * Request body of Provisioning/UpdateUserDetails. Fields left null are not changed: Gson leaves
 * them out of the JSON, and Api keeps the stored credentials for them.
 */
public class UpdateUserDetails {

    private String username;
    private String emailaddress;
    private String firstname;
    private String lastname;
    private String password;

    public void setUserName(String userName) {
        this.username = userName;
    }

    public String getEmailAddress() {
        return emailaddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailaddress = emailAddress;
    }

    public void setFirstName(String firstName) {
        this.firstname = firstName;
    }

    public void setLastName(String lastName) {
        this.lastname = lastName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
