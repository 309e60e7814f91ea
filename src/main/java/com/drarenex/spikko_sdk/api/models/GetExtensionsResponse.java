/*
 * Holds one extension record as Gson maps it to and from JSON: flat fields for the number, divert
 * target, two int flags and two double values, plus five nested feature objects that each carry
 * their own enabled flag and feature name. Gson fills each field from the JSON key in its
 * annotation, or from the field's own name where there is none. The getters and setters play no
 * part in that mapping.
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class GetExtensionsResponse {

    @SerializedName("DidPoolId")
    private String didPoolId;
    @SerializedName("Number")
    private String number;
    @SerializedName("Divert")
    private String divert;
    /**
     * Kept as an int rather than a boolean, so the JSON value must be a number: a JSON true or
     * false here fails to parse, and a missing key leaves 0.
     */
    @SerializedName("DirectToVM")
    private int directToVM;
    /**
     * Same int encoding as DirectToVM; it reads 0 when the key is missing.
     */
    @SerializedName("Active")
    private int active;
    @SerializedName("Description")
    private String description;
    /**
     * Read as a double; a missing key leaves 0.0, which cannot be told apart from a real zero.
     */
    @SerializedName("InternalPMP")
    private double internalPMP;
    @SerializedName("ExternalPMP")
    private double externalPMP;
    /**
     * Each nested feature stays null when its key is missing, so callers must null-check it before
     * reading its flag.
     */
    @SerializedName("TimedForwardingFeature")
    private TimedForwardingFeature timedForwardingFeature;
    @SerializedName("GroupCallingFeature")
    private GroupCallingFeature groupCallingFeature;
    @SerializedName("SequentialRingingFeature")
    private SequentialRingingFeature sequentialRingingFeature;
    @SerializedName("ConfirmCallsFeature")
    private ConfirmCallsFeature confirmCallsFeature;
    private SIPFeature SIPFeature;

    public String getDidPoolId() {
        return didPoolId;
    }

    public void setDidPoolId(String didPoolId) {
        this.didPoolId = didPoolId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDivert() {
        return divert;
    }

    public void setDivert(String divert) {
        this.divert = divert;
    }

    public int getDirectToVM() {
        return directToVM;
    }

    public void setDirectToVM(int directToVM) {
        this.directToVM = directToVM;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getInternalPMP() {
        return internalPMP;
    }

    public void setInternalPMP(double internalPMP) {
        this.internalPMP = internalPMP;
    }

    public double getExternalPMP() {
        return externalPMP;
    }

    public void setExternalPMP(double externalPMP) {
        this.externalPMP = externalPMP;
    }

    public TimedForwardingFeature getTimedForwardingFeature() {
        return timedForwardingFeature;
    }

    public void setTimedForwardingFeature(TimedForwardingFeature timedForwardingFeature) {
        this.timedForwardingFeature = timedForwardingFeature;
    }

    public GroupCallingFeature getGroupCallingFeature() {
        return groupCallingFeature;
    }

    public void setGroupCallingFeature(GroupCallingFeature groupCallingFeature) {
        this.groupCallingFeature = groupCallingFeature;
    }

    public SequentialRingingFeature getSequentialRingingFeature() {
        return sequentialRingingFeature;
    }

    public void setSequentialRingingFeature(SequentialRingingFeature sequentialRingingFeature) {
        this.sequentialRingingFeature = sequentialRingingFeature;
    }

    public ConfirmCallsFeature getConfirmCallsFeature() {
        return confirmCallsFeature;
    }

    public void setConfirmCallsFeature(ConfirmCallsFeature confirmCallsFeature) {
        this.confirmCallsFeature = confirmCallsFeature;
    }

    public SIPFeature getSIPFeature() {
        return SIPFeature;
    }

    public void setSIPFeature(SIPFeature SIPFeature) {
        this.SIPFeature = SIPFeature;
    }

    /**
     * The nested classes are static so Gson can build them without an enclosing
     * GetExtensionsResponse instance.
     */
    public static class TimedForwardingFeature {

        @SerializedName("Options")
        private int options;
        @SerializedName("UserTimeZoneId")
        private int userTimeZoneId;
        @SerializedName("IsEnabled")
        private boolean isEnabled;
        @SerializedName("FeatureName")
        private String featureName;
        /**
         * The element type is a wildcard, so Gson fills the list with its generic forms (maps for
         * objects, Doubles for numbers, strings for text), and callers must check and cast each
         * item.
         */
        @SerializedName("Times")
        private List<?> times;

        public int getOptions() {
            return options;
        }

        public void setOptions(int options) {
            this.options = options;
        }

        public int getUserTimeZoneId() {
            return userTimeZoneId;
        }

        public void setUserTimeZoneId(int userTimeZoneId) {
            this.userTimeZoneId = userTimeZoneId;
        }

        /**
         * Named isIsEnabled because the field is isEnabled; Gson reads the field, not this method,
         * so the method name has no effect on the JSON.
         */
        public boolean isIsEnabled() {
            return isEnabled;
        }

        public void setIsEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        public String getFeatureName() {
            return featureName;
        }

        public void setFeatureName(String featureName) {
            this.featureName = featureName;
        }

        public List<?> getTimes() {
            return times;
        }

        public void setTimes(List<?> times) {
            this.times = times;
        }

    }

    public static class GroupCallingFeature {

        @SerializedName("IsEnabled")
        private boolean isEnabled;
        @SerializedName("FeatureName")
        private String featureName;
        /**
         * Gson fills Diverts and DivertPrices independently, so the length of each list follows
         * the JSON alone.
         */
        @SerializedName("Diverts")
        private List<String> diverts;
        /**
         * Boxed Doubles: a JSON null element becomes a null entry, which throws a
         * NullPointerException if it is unboxed.
         */
        @SerializedName("DivertPrices")
        private List<Double> divertPrices;

        public boolean isIsEnabled() {
            return isEnabled;
        }

        public void setIsEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        public String getFeatureName() {
            return featureName;
        }

        public void setFeatureName(String featureName) {
            this.featureName = featureName;
        }

        public List<String> getDiverts() {
            return diverts;
        }

        public void setDiverts(List<String> diverts) {
            this.diverts = diverts;
        }

        public List<Double> getDivertPrices() {
            return divertPrices;
        }

        public void setDivertPrices(List<Double> divertPrices) {
            this.divertPrices = divertPrices;
        }

    }

    public static class SequentialRingingFeature {

        @SerializedName("IsEnabled")
        private boolean isEnabled;
        @SerializedName("FeatureName")
        private String featureName;
        /**
         * Wildcard element type, so the items come back as Gson's generic forms, unlike the
         * List<String> diverts in GroupCallingFeature.
         */
        @SerializedName("Diverts")
        private List<?> diverts;

        public boolean isIsEnabled() {
            return isEnabled;
        }

        public void setIsEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        public String getFeatureName() {
            return featureName;
        }

        public void setFeatureName(String featureName) {
            this.featureName = featureName;
        }

        public List<?> getDiverts() {
            return diverts;
        }

        public void setDiverts(List<?> diverts) {
            this.diverts = diverts;
        }

    }

    public static class ConfirmCallsFeature {

        @SerializedName("IsEnabled")
        private boolean isEnabled;
        /**
         * Declared as Object, so Gson gives a String for a JSON string, a Double for a number, a
         * map for an object, and null when the value is null or missing; check the type before
         * casting.
         */
        @SerializedName("ConfirmCallsText")
        private Object confirmCallsText;
        @SerializedName("ConfirmCallsFile")
        private Object confirmCallsFile;
        @SerializedName("FeatureName")
        private String featureName;

        public Object getConfirmCallsText() {
            return confirmCallsText;
        }

        public void setConfirmCallsText(Object confirmCallsText) {
            this.confirmCallsText = confirmCallsText;
        }

        public Object getConfirmCallsFile() {
            return confirmCallsFile;
        }

        public void setConfirmCallsFile(Object confirmCallsFile) {
            this.confirmCallsFile = confirmCallsFile;
        }

        public boolean isIsEnabled() {
            return isEnabled;
        }

        public void setIsEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        public String getFeatureName() {
            return featureName;
        }

        public void setFeatureName(String featureName) {
            this.featureName = featureName;
        }

    }

    public static class SIPFeature {

        @SerializedName("IsEnabled")
        private boolean isEnabled;
        @SerializedName("FeatureName")
        private String featureName;
        /**
         * Wildcard list again: each user name arrives in whatever generic form Gson picks for its
         * JSON value.
         */
        @SerializedName("UserNames")
        private List<?> userNames;

        public boolean isIsEnabled() {
            return isEnabled;
        }

        public void setIsEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        public String getFeatureName() {
            return featureName;
        }

        public void setFeatureName(String featureName) {
            this.featureName = featureName;
        }

        public List<?> getUserNames() {
            return userNames;
        }

        public void setUserNames(List<?> userNames) {
            this.userNames = userNames;
        }

    }
}
