/*
 * Plain holder for one outlet's name, address, contact and industry strings; unlike Merchant it is
 * neither a SugarRecord nor a Parcelable, so it is not saved and is not sent inside an Intent.
 * Setters store and getters return the strings without checks or parsing.
 */
package com.ixbevan.ivovi.model;

/**
 * One outlet of a merchant.
 */
public class Outlet {

    private String merchantId;
    private String companyName;
    private String address;
    private String postCode;
    private String city;
    private String state;
    private String telephone;
    private String email;
    private String industry;
    private String industrySub;
    private String imageUrl;
    /**
     * Dates stay strings; CommonUtil's date helpers accept only yyyy-MM-dd HH:mm:ss and return any
     * other text unchanged.
     */
    private String startDate;
    private String endDate;

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setIndustrySub(String industrySub) {
        this.industrySub = industrySub;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
