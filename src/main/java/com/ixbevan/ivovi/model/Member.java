/*
 * Member record with 26 string fields and plain getters and setters that do no checking or
 * conversion. Gson stores it in preferences and reads it back, matching each JSON key to the field
 * name. Renaming a field therefore changes its stored key, and JSON saved earlier would no longer
 * fill that field. With no constructor declared, Gson creates instances through the implicit
 * no-arg constructor, and any field missing from the JSON stays null.
 */
package com.ixbevan.ivovi.model;

/**
 * Member record, kept in preferences as Gson JSON, so every field is serialized. Points and cash
 * are formatted strings.
 */
public class Member {

    /**
     * Any field absent from the server reply or the stored JSON is null, and its getter returns
     * null.
     */
    private String memberId;
    private String memberName;
    private String availablePoint;
    private String floatingPoint;
    /**
     * Kept exactly as the server sends it; nothing in this class interprets it.
     */
    private String pinExists;
    private String identityType;
    private String identityNo;
    private String dob;
    private String gender;
    private String race;
    /**
     * The value that MenuFragment puts into its points format string.
     */
    private String balancePoint;
    /**
     * A formatted string like the point fields, so no arithmetic is done on it here.
     */
    private String balanceCash;
    private String expiringPoint;
    /**
     * Held as the server's text, with no date parsing.
     */
    private String serverDate;
    private String title;
    private String address;
    private String postcode;
    private String city;
    private String state;
    private String country;
    private String nationality;
    private String mobilePhone;
    private String email;
    private String position;
    private String profession;
    private String maritalStatus;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * MenuFragment shows this in the menu tab; a null value there shows as blank text.
     */
    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setAvailablePoint(String availablePoint) {
        this.availablePoint = availablePoint;
    }

    public void setFloatingPoint(String floatingPoint) {
        this.floatingPoint = floatingPoint;
    }

    public String getPinExists() {
        return pinExists;
    }

    public void setPinExists(String pinExists) {
        this.pinExists = pinExists;
    }

    public String getIdentityType() {
        return identityType;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    /**
     * Returned as the stored string, with no number formatting or parsing.
     */
    public String getBalancePoint() {
        return balancePoint;
    }

    public void setBalancePoint(String balancePoint) {
        this.balancePoint = balancePoint;
    }

    public void setBalanceCash(String balanceCash) {
        this.balanceCash = balanceCash;
    }

    public void setExpiringPoint(String expiringPoint) {
        this.expiringPoint = expiringPoint;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /**
     * Separate from the email kept under pref_email in preferences, which the requests use as the
     * user name.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }
}
