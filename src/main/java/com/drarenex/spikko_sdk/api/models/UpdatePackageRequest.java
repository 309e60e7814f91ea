/*
 * Builds the body for a package update. Each constructor fills only the fields its case needs and
 * leaves the rest null, and Gson's default settings leave null fields out of the JSON.
 */
package com.drarenex.spikko_sdk.api.models;

import com.google.gson.annotations.SerializedName;

//为服务帐户的产品或包更新或设置线路名称
public class UpdatePackageRequest {

    //新线路的名字
    @SerializedName("linename")
    private String lineName;
    //电话号码
    @SerializedName("phonenumber")
    private String phoneNumber;
    //注册产品的标识
    @SerializedName("productregistrationid")
    private String productRegistrationId;
    //注册包的标识
    @SerializedName("packageregistrationid")
    private String packageRegistrationId;

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getProductRegistrationId() {
        return productRegistrationId;
    }

    public void setProductRegistrationId(String productRegistrationId) {
        this.productRegistrationId = productRegistrationId;
    }

    public String getPackageRegistrationId() {
        return packageRegistrationId;
    }

    public void setPackageRegistrationId(String packageRegistrationId) {
        this.packageRegistrationId = packageRegistrationId;
    }

    //构造函数,用于更新线路名称
    public UpdatePackageRequest(String packageRegistrationId, String lineName) {
        // The parameters come package id first, then line name, the reverse of the field order;
        // new UpdatePackageRequest("p1", "Home") serializes to the linename "Home" and the
        // packageregistrationid "p1" only.
        this.lineName = lineName;
        this.packageRegistrationId = packageRegistrationId;
    }

    //构造函数,用于设置号码、产品和包
    public UpdatePackageRequest(String phoneNumber, String productRegistrationId, String packageRegistrationId) {
        // lineName stays null here, so this request carries no line name.
        this.phoneNumber = phoneNumber;
        this.productRegistrationId = productRegistrationId;
        this.packageRegistrationId = packageRegistrationId;
    }

}
