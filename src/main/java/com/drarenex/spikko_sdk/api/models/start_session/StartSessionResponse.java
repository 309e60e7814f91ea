/*
 * Holds a session key and the number of minutes it stays valid, with plain setters and getters;
 * the int validity stays 0 until it is set.
 */
package com.drarenex.spikko_sdk.api.models.start_session;

public class StartSessionResponse {
    private String SessionKey;
    private int SessionValidityInMinutes;

    public String getSessionKey() {
        return SessionKey;
    }

    public void setSessionKey(String sessionKey) {
        SessionKey = sessionKey;
    }

    public int getSessionValidityInMinutes() {
        return SessionValidityInMinutes;
    }

    public void setSessionValidityInMinutes(int sessionValidityInMinutes) {
        SessionValidityInMinutes = sessionValidityInMinutes;
    }
}
