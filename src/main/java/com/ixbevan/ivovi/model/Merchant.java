/*
 * Holds one merchant's company, address, contact, industry and description, plus the member's
 * point and cash balance, all as plain strings. The Parcel constructor and writeToParcel are a
 * matched pair: CREATOR calls the constructor, which must read the nineteen fields in the order
 * writeToParcel wrote them, so the two lists have to change together. Getters and setters only
 * store and return the strings, with no parsing or checks. MainScreenTest reads a Merchant back
 * from a gift Intent and checks getMerchantHQID after the round trip.
 */
package com.ixbevan.ivovi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

/**
 * A merchant stored through SugarRecord and passed between Android components as a Parcelable.
 */
public class Merchant extends SugarRecord<Merchant> implements Parcelable {

    private String merchantHQID;
    private String merchantID;
    private String merchantDeviceID;
    private String companyName;
    private String startDate;
    private String endDate;
    private String address;
    private String postCode;
    private String city;
    private String state;
    private String telephone;
    private String email;
    private String industry;
    private String industrySub;
    private String imageUrl;
    private String description;
    private String redemptionType;
    /**
     * Balances stay strings; nothing here parses them, so a value that is not a number is stored
     * as given.
     */
    private String memberBalPoint;
    private String memberBalCash;

    /**
     * SugarRecord builds the rows it loads, as Merchant.listAll does in MainScreenTest, through a
     * public no-argument constructor, so loading depends on this constructor.
     */
    public Merchant() { }

    /**
     * Reads the strings in exactly the order writeToParcel writes them.
     */
    protected Merchant(Parcel in) {
        // A field written as null is read back as null, so unset fields survive the round trip
        // unchanged.
        merchantHQID = in.readString();
        merchantID = in.readString();
        merchantDeviceID = in.readString();
        companyName = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        address = in.readString();
        postCode = in.readString();
        city = in.readString();
        state = in.readString();
        telephone = in.readString();
        email = in.readString();
        industry = in.readString();
        industrySub = in.readString();
        imageUrl = in.readString();
        description = in.readString();
        redemptionType = in.readString();
        memberBalPoint = in.readString();
        memberBalCash = in.readString();
    }

    /**
     * Adding a field means adding a write here and a read at the same position in the Parcel
     * constructor; one string out of place shifts every later string into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(merchantHQID);
        dest.writeString(merchantID);
        dest.writeString(merchantDeviceID);
        dest.writeString(companyName);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(address);
        dest.writeString(postCode);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(telephone);
        dest.writeString(email);
        dest.writeString(industry);
        dest.writeString(industrySub);
        dest.writeString(imageUrl);
        dest.writeString(description);
        dest.writeString(redemptionType);
        dest.writeString(memberBalPoint);
        dest.writeString(memberBalCash);
    }

    /**
     * 0 means the parcel holds no file descriptors, which holds because only strings are written.
     */
    @Override
    public int describeContents() { return 0; }

    /**
     * Android finds this field by the name CREATOR when it rebuilds a Merchant, for example from
     * getParcelableExtra; newArray serves arrays of Merchants.
     */
    public static final Creator<Merchant> CREATOR = new Creator<Merchant>() {
        @Override
        public Merchant createFromParcel(Parcel in) { return new Merchant(in); }

        @Override
        public Merchant[] newArray(int size) { return new Merchant[size]; }
    };

    public String getMerchantHQID() {
        return merchantHQID;
    }

    public void setMerchantHQID(String merchantHQID) {
        this.merchantHQID = merchantHQID;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public String getMerchantDeviceID() {
        return merchantDeviceID;
    }

    public void setMerchantDeviceID(String merchantDeviceID) {
        this.merchantDeviceID = merchantDeviceID;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRedemptionType(String redemptionType) {
        this.redemptionType = redemptionType;
    }

    public String getMemberBalPoint() {
        return memberBalPoint;
    }

    public void setMemberBalPoint(String memberBalPoint) {
        this.memberBalPoint = memberBalPoint;
    }

    public String getMemberBalCash() {
        return memberBalCash;
    }

    public void setMemberBalCash(String memberBalCash) {
        this.memberBalCash = memberBalCash;
    }
}
