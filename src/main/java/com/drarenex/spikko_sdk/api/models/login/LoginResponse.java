/*
 * Gson target for a login reply holding the Verified and PasswordExpired flags and the
 * HashedPassword string.
 */
package com.drarenex.spikko_sdk.api.models.login;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {


    /**
     * Primitive booleans default to false, so a reply missing either flag reads as not verified or
     * not expired rather than unknown.
     */
    @SerializedName("Verified")
    private boolean verified;

    @SerializedName("HashedPassword")
    private String hashedPassword;

    @SerializedName("PasswordExpired")
    private boolean passwordExpired;


    public void setVerified(boolean verified){
        this.verified = verified;
    }

    public boolean isVerified(){
        return this.verified;
    }

    public void setHashedPassword(String hashedPassword){
        this.hashedPassword = hashedPassword;
    }

    public String getHashedPassword(){
        return this.hashedPassword;
    }

    public boolean isPasswordExpired() {
        return passwordExpired;
    }

    public void setPasswordExpired(boolean passwordExpired) {
        this.passwordExpired = passwordExpired;
    }
}
