/*
 * Keeps one receipt's sale, amount, point and review data as strings, so the same object can be
 * saved as a SugarRecord row and put inside an Intent. The Parcel constructor and writeToParcel
 * read and write the same fourteen fields in the same order, and CREATOR ties them together for
 * Android. Nothing is parsed here: amounts, points and dates stay exactly as given. MainScreenTest
 * lists the saved rows with Receipt.listAll.
 */
package com.ixbevan.ivovi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

/**
 * An uploaded receipt stored through SugarRecord and passed between Android components as a
 * Parcelable. reason holds backtick-separated reject reasons.
 */
public class Receipt extends SugarRecord<Receipt> implements Parcelable {

    private String memberId;
    private String salesId;
    /**
     * CommonUtil's date helpers accept only yyyy-MM-dd HH:mm:ss and return anything else
     * unchanged.
     */
    private String salesDate;
    private String totalFinalAmount;
    private String totalPoint;
    private String receiptId;
    private String merchant;
    private String receiptDate;
    private String processDate;
    /**
     * Kept as the server's code; in MainScreenTest the seeded codes A, P, R, V and L show as
     * Approved, Pending, Rejected, Review in Process and In Appeal.
     */
    private String status;
    /**
     * CommonUtil.tokenize(reason, "`") splits it, dropping empty parts between two backticks;
     * MainScreenTest seeds two reasons and expects each listed after a dash.
     */
    private String reason;
    /**
     * Up to three image URLs per receipt; a slot never set stays null, and writeString and
     * readString carry that null through the parcel.
     */
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;

    /**
     * SugarRecord needs a public no-argument constructor to build loaded rows; MainScreenTest also
     * uses it to save an empty Receipt.
     */
    public Receipt() { }

    /**
     * Reads the strings in exactly the order writeToParcel writes them.
     */
    protected Receipt(Parcel in) {
        memberId = in.readString();
        salesId = in.readString();
        salesDate = in.readString();
        totalFinalAmount = in.readString();
        totalPoint = in.readString();
        receiptId = in.readString();
        merchant = in.readString();
        receiptDate = in.readString();
        processDate = in.readString();
        status = in.readString();
        reason = in.readString();
        imageUrl1 = in.readString();
        imageUrl2 = in.readString();
        imageUrl3 = in.readString();
    }

    /**
     * The write order must match the Parcel constructor's read order field for field; a mismatch
     * shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberId);
        dest.writeString(salesId);
        dest.writeString(salesDate);
        dest.writeString(totalFinalAmount);
        dest.writeString(totalPoint);
        dest.writeString(receiptId);
        dest.writeString(merchant);
        dest.writeString(receiptDate);
        dest.writeString(processDate);
        dest.writeString(status);
        dest.writeString(reason);
        dest.writeString(imageUrl1);
        dest.writeString(imageUrl2);
        dest.writeString(imageUrl3);
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Android looks this field up by the name CREATOR to rebuild a Receipt from a parcel.
     */
    public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel in) { return new Receipt(in); }

        @Override
        public Receipt[] newArray(int size) { return new Receipt[size]; }
    };

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getSalesId() {
        return salesId;
    }

    public void setSalesId(String salesId) {
        this.salesId = salesId;
    }

    public String getSalesDate() {
        return salesDate;
    }

    public void setSalesDate(String salesDate) {
        this.salesDate = salesDate;
    }

    public String getTotalFinalAmount() {
        return totalFinalAmount;
    }

    public void setTotalFinalAmount(String totalFinalAmount) {
        this.totalFinalAmount = totalFinalAmount;
    }

    public String getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(String totalPoint) {
        this.totalPoint = totalPoint;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setReceiptDate(String receiptDate) {
        this.receiptDate = receiptDate;
    }

    public void setProcessDate(String processDate) {
        this.processDate = processDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public void setImageUrl1(String imageUrl1) {
        this.imageUrl1 = imageUrl1;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public void setImageUrl3(String imageUrl3) {
        this.imageUrl3 = imageUrl3;
    }
}
