/*
 * Builds a request body for Gson from an Extension, copying its values into string fields under
 * the lowercase keys given in the annotations. The class has no setters, so the values are fixed
 * once the object is constructed.
 */
package com.drarenex.spikko_sdk.api.models.user;

import com.google.gson.annotations.SerializedName;

public class UpdateExtensionRequest {

    @SerializedName("packageregistrationid")
    private String packRegId;

    @SerializedName("extnumber")
    private String number;

    private String divert;

    @SerializedName("desc")
    private String description;

    @SerializedName("directtovm")
    private String directToVM;

    private String active;

    @SerializedName("didpoolid")
    private String didPoolId;

    @SerializedName("currentextnumber")
    private String currentExtNumber;

    public UpdateExtensionRequest(Extension extension) {
        packRegId = extension.getPackRegId();
        // String.valueOf turns the number into text; if the getter returns a null object, the
        // field becomes the text "null" rather than null.
        number = String.valueOf(extension.getNumber());
        divert = extension.getDivert();
        description = extension.getDescription();
        directToVM = String.valueOf(extension.getDirectToVM());
        active = String.valueOf(extension.getActive());
        didPoolId = extension.getDidPoolId();
        // Filled from the same getNumber call as number, so both keys carry the same value when
        // the request is built.
        currentExtNumber = String.valueOf(extension.getNumber());
    }
}
