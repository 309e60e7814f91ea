/*
 * Four feature kinds; each gets its ordinal from its declared order.
 */
package com.drarenex.spikko_sdk.api;

public enum FeatureOptions {
    Recording, Extensions, IncomingSMS, VoiceMail
}
