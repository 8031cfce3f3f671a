/*
 * Models one member's point balance with one company: its name, image URL, HQ id and point
 * figures. It extends SugarRecord, so instances can be stored through Sugar ORM. It also
 * implements Parcelable, so it can be passed in an Android Parcel. The Parcel constructor and
 * writeToParcel must handle the fields in the same order.
 */
package com.ixbevan.ivovi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

public class MemberPoint extends SugarRecord<MemberPoint> implements Parcelable {

    private String companyName;
    private String imageUrl;
    private String merchantHQId;

    /**
     * Balance held as text; balPoint below holds a double copy, and setting one does not update
     * the other.
     */
    private String balancePoint;

    private String floatingPoint;
    private String expiringPoint;
    private double balPoint;

    public MemberPoint() { }

    /**
     * Reads in exactly the order writeToParcel writes: three point strings, then company, image,
     * HQ id, then the double. Reordering either side shifts every value into the wrong field.
     */
    protected MemberPoint(Parcel in) {
        balancePoint = in.readString();
        floatingPoint = in.readString();
        expiringPoint = in.readString();
        companyName = in.readString();
        imageUrl = in.readString();
        merchantHQId = in.readString();
        balPoint = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(balancePoint);
        dest.writeString(floatingPoint);
        dest.writeString(expiringPoint);
        dest.writeString(companyName);
        dest.writeString(imageUrl);
        dest.writeString(merchantHQId);
        dest.writeDouble(balPoint);
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() { return 0; }

    /**
     * Android looks up this static CREATOR to rebuild MemberPoint objects and arrays from a
     * Parcel.
     */
    public static final Creator<MemberPoint> CREATOR = new Creator<MemberPoint>() {
        @Override
        public MemberPoint createFromParcel(Parcel in) { return new MemberPoint(in); }

        @Override
        public MemberPoint[] newArray(int size) { return new MemberPoint[size]; }
    };

    public double getBalPoint() {
        return balPoint;
    }

    public void setBalPoint(double balPoint) {
        this.balPoint = balPoint;
    }

    public String getBalancePoint() {
        return balancePoint;
    }

    public void setBalancePoint(String balancePoint) {
        this.balancePoint = balancePoint;
    }

    public String getFloatingPoint() {
        return floatingPoint;
    }

    public void setFloatingPoint(String floatingPoint) {
        this.floatingPoint = floatingPoint;
    }

    public String getExpiringPoint() {
        return expiringPoint;
    }

    public void setExpiringPoint(String expiringPoint) {
        this.expiringPoint = expiringPoint;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMerchantHQId() {
        return merchantHQId;
    }

    public void setMerchantHQId(String merchantHQId) {
        this.merchantHQId = merchantHQId;
    }
}
