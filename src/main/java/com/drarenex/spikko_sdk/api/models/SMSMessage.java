/*
 * Holds one SMS record as Gson maps it from JSON, with every field except DID bound to a
 * capitalised key by its annotation. Numeric codes such as Supplier, Status and Visible are ints
 * that read 0 when their key is absent. Times, ids and the read flag stay strings, so callers must
 * parse them themselves.
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class SMSMessage {

    @SerializedName("AccountId")
    private String accountId;
    @SerializedName("To")
    private String to;
    @SerializedName("From")
    private String from;
    @SerializedName("Direction")
    private String direction;
    @SerializedName("Supplier")
    private int supplier;
    @SerializedName("Message")
    private String message;
    /**
     * ReceiveTime and InsertTime are raw strings with no date parsing here, so any format
     * conversion is up to the caller.
     */
    @SerializedName("ReceiveTime")
    private String receiveTime;
    @SerializedName("Status")
    private int status;
    @SerializedName("Id")
    private String id;
    /**
     * The three Reference fields are independent ints; when the JSON omits them all three are 0,
     * which cannot be told apart from a real 0.
     */
    @SerializedName("Reference_Id")
    private int reference_Id;
    @SerializedName("Reference_Total")
    private int reference_Total;
    @SerializedName("Reference_Current")
    private int reference_Current;
    @SerializedName("TransactionId")
    private String transactionId;
    @SerializedName("SupplierResult")
    private String supplierResult;
    /**
     * Visible is an int flag, so a JSON true or false here fails to parse.
     */
    @SerializedName("Visible")
    private int visible;
    /**
     * A double that reads 0.0 when TotalPrice is absent.
     */
    @SerializedName("TotalPrice")
    private double totalPrice;
    @SerializedName("InsertTime")
    private String insertTime;
    /**
     * No annotation, so under Gson's default naming the JSON key is DID, the field name exactly.
     */
    private String DID;
    /**
     * Boxed Integers: a JSON null element becomes a null entry, and a fractional number such as
     * 1.5 fails to parse as an Integer.
     */
    @SerializedName("RelatedIds")
    private List<Integer> relatedIds;
    /**
     * The read flag is a String, not a boolean, and starts as "false". That default survives only
     * when the JSON has no IsRead key, because an explicit value, null included, overwrites it. A
     * JSON boolean arrives as the text "true" or "false", so compare with
     * "true".equals(getIsRead()).
     */
    @SerializedName("IsRead")
    private String isRead = "false";

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public int getSupplier() {
        return supplier;
    }

    public void setSupplier(int supplier) {
        this.supplier = supplier;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getReference_Id() {
        return reference_Id;
    }

    public void setReference_Id(int reference_Id) {
        this.reference_Id = reference_Id;
    }

    public int getReference_Total() {
        return reference_Total;
    }

    public void setReference_Total(int reference_Total) {
        this.reference_Total = reference_Total;
    }

    public int getReference_Current() {
        return reference_Current;
    }

    public void setReference_Current(int reference_Current) {
        this.reference_Current = reference_Current;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getSupplierResult() {
        return supplierResult;
    }

    public void setSupplierResult(String supplierResult) {
        this.supplierResult = supplierResult;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getDID() {
        return DID;
    }

    public void setDID(String DID) {
        this.DID = DID;
    }

    public List<Integer> getRelatedIds() {
        return relatedIds;
    }

    public void setRelatedIds(List<Integer> relatedIds) {
        this.relatedIds = relatedIds;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}
