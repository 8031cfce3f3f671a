/*
 * Gift record passed between screens inside Intents or Bundles through Parcelable. All ten fields
 * are strings, written to the parcel and read back in one fixed order. Points, counts and dates
 * stay unparsed strings.
 */
package com.ixbevan.ivovi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A merchant gift, passed between Android components as a Parcelable.
 */
public class Gift implements Parcelable {

    private String giftID;
    private String giftName;
    private String category;
    private String description;
    private String termsNConditions;
    private String startDate;
    private String endDate;
    private String imageUrl;
    /**
     * Held as a string, so any comparison with a member's points has to parse it first.
     */
    private String pointNeeded;
    private String totalRedeemed;

    /**
     * Leaves every field null, for code that fills the gift through its setters.
     */
    public Gift() { }

    /**
     * Reads the strings in exactly the order writeToParcel writes them.
     */
    protected Gift(Parcel in) {
        // Must match writeToParcel field for field; swapping startDate and endDate on only one
        // side would hand each value to the other field.
        giftID = in.readString();
        giftName = in.readString();
        category = in.readString();
        description = in.readString();
        termsNConditions = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        imageUrl = in.readString();
        pointNeeded = in.readString();
        totalRedeemed = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so fields that were never set come back as null.
        dest.writeString(giftID);
        dest.writeString(giftName);
        dest.writeString(category);
        dest.writeString(description);
        dest.writeString(termsNConditions);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(imageUrl);
        dest.writeString(pointNeeded);
        dest.writeString(totalRedeemed);
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Android finds this public static field named CREATOR by reflection when it rebuilds a Gift
     * from a parcel.
     */
    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) { return new Gift(in); }

        @Override
        public Gift[] newArray(int size) { return new Gift[size]; }
    };

    public String getGiftID() {
        return giftID;
    }

    public void setGiftID(String giftID) {
        this.giftID = giftID;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTermsNConditions() {
        return termsNConditions;
    }

    public void setTermsNConditions(String termsNConditions) {
        this.termsNConditions = termsNConditions;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPointNeeded() {
        return pointNeeded;
    }

    public void setPointNeeded(String pointNeeded) {
        this.pointNeeded = pointNeeded;
    }

    public String getTotalRedeemed() {
        return totalRedeemed;
    }

    public void setTotalRedeemed(String totalRedeemed) {
        this.totalRedeemed = totalRedeemed;
    }
}
