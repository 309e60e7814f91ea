/*
 * Immutable pair: an enabled flag and a package registration id, both fixed at construction.
 * Neither field has a SerializedName, so a Gson serializer writes them under their field names.
 */
package com.drarenex.spikko_sdk.api.models;

public class EnableVMG {

    private boolean enabled;
    private String packageRegistrationId;

    public EnableVMG(boolean enabled, String packageRegistrationId) {
        this.enabled = enabled;
        this.packageRegistrationId = packageRegistrationId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getPackageRegistrationId() {
        return packageRegistrationId;
    }
}
