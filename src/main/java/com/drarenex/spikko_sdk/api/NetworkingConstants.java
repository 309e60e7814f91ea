/*
 * Holds the service base URL in a public, non-final static field.
 */
package com.drarenex.spikko_sdk.api;

public class NetworkingConstants {

    public static String BASE_URL = "https://api.voip-service.example/";
}
