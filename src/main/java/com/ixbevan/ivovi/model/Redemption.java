/*
 * Models one redemption record: a gift or cash redemption, its merchant, its dates, and the point
 * and cash balances. It extends SugarRecord, so instances can be stored through Sugar ORM. It is
 * also Parcelable, so it can travel in an Android Parcel. All eleven fields are Strings. The
 * Parcel constructor and writeToParcel stream them in one shared order, so the two must always be
 * changed together.
 */
package com.ixbevan.ivovi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

public class Redemption extends SugarRecord<Redemption> implements Parcelable {

    /**
     * Points, cash amounts and dates are all held as Strings, so any code that sums or compares
     * them has to parse them first.
     */
    private String redeemID;
    private String giftName;
    private String redeemedPoint;
    private String redeemedCash;
    private String balancePoint;
    private String balanceCash;
    private String serverDate;
    private String imageUrl;
    private String merchantName;
    private String redeemDate;
    private String redemptionType;

    /**
     * Empty constructor, which Sugar ORM needs in order to build records, and which leaves every
     * field null.
     */
    public Redemption() { }

    /**
     * Reads the fields in the same order writeToParcel writes them, from redeemID to
     * redemptionType. A field added on one side only makes every later read take the wrong value.
     */
    protected Redemption(Parcel in) {
        redeemID = in.readString();
        giftName = in.readString();
        redeemedPoint = in.readString();
        redeemedCash = in.readString();
        balancePoint = in.readString();
        balanceCash = in.readString();
        serverDate = in.readString();
        imageUrl = in.readString();
        merchantName = in.readString();
        redeemDate = in.readString();
        redemptionType = in.readString();
    }

    /**
     * Writes null fields as well, so a Redemption with gaps still round-trips field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redeemID);
        dest.writeString(giftName);
        dest.writeString(redeemedPoint);
        dest.writeString(redeemedCash);
        dest.writeString(balancePoint);
        dest.writeString(balanceCash);
        dest.writeString(serverDate);
        dest.writeString(imageUrl);
        dest.writeString(merchantName);
        dest.writeString(redeemDate);
        dest.writeString(redemptionType);
    }

    /**
     * Returns 0 because the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() { return 0; }

    /**
     * Static CREATOR that Android uses to rebuild Redemption objects and typed arrays when reading
     * a Parcel.
     */
    public static final Creator<Redemption> CREATOR = new Creator<Redemption>() {
        @Override
        public Redemption createFromParcel(Parcel in) {
            return new Redemption(in);
        }

        @Override
        public Redemption[] newArray(int size) {
            return new Redemption[size];
        }
    };

    public String getRedeemID() {
        return redeemID;
    }

    public void setRedeemID(String redeemID) {
        this.redeemID = redeemID;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getRedeemedPoint() {
        return redeemedPoint;
    }

    public void setRedeemedPoint(String redeemedPoint) {
        this.redeemedPoint = redeemedPoint;
    }

    public String getRedeemedCash() {
        return redeemedCash;
    }

    public void setRedeemedCash(String redeemedCash) {
        this.redeemedCash = redeemedCash;
    }

    public String getBalancePoint() {
        return balancePoint;
    }

    public void setBalancePoint(String balancePoint) {
        this.balancePoint = balancePoint;
    }

    public String getServerDate() {
        return serverDate;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public String getBalanceCash() {
        return balanceCash;
    }

    public void setBalanceCash(String balanceCash) {
        this.balanceCash = balanceCash;
    }

    public String getImageUrl() { return imageUrl; }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getRedeemDate() {
        return redeemDate;
    }

    public void setRedeemDate(String redeemDate) {
        this.redeemDate = redeemDate;
    }

    public String getRedemptionType() {
        return redemptionType;
    }

    public void setRedemptionType(String redemptionType) {
        this.redemptionType = redemptionType;
    }
}
