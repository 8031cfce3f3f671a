/*
 * Collects the app's web-service strings in one interface: request parameter keys in camelCase,
 * response field keys with a C_ prefix in PascalCase, and service action names. Interface fields
 * are implicitly public static final, so callers read them as ServiceConstant.NAME.
 * CustomFirebaseInstanceIDService shows the pattern: it puts values into a Bundle under these keys
 * and hands the Bundle to QueryService. The values are exact strings, so editing one changes the
 * text used wherever that constant is read.
 */
package com.ixbevan.ivovi.services;

public interface ServiceConstant {

    /*******************************
        Request Parameters start
     ******************************/
    String USER_NAME = "userName";
    /**
     * Request keys start lowercase and are written as camelCase strings.
     */
    String WSKEY = "wsKey";
    String TITLE = "title";
    String NAME = "name";
    String EMAIL = "email";
    String POSITION = "position";
    String DOB = "dob";
    String GENDER = "gender";
    String NATIONALITY = "nationality";
    String LOGIN_ID = "loginId";
    String MOBILE_PHONE = "mobilePhone";
    String IDENTITY_TYPE = "identityType";
    String IDENTITY_NO = "identityNo";
    String PASSWORD = "password";
    String OLD_PASSWORD = "oldPassword";
    String MERCHANT_PIN = "merchantPIN";
    String NEW_PASSWORD = "newPassword";
    String MARITAL_STATUS = "maritalStatus";
    String PROFESSION = "profession";
    String RACE = "race";
    String ADDRESS = "address";
    String CITY = "city";
    String STATE = "state";
    String POSTCODE = "postcode";
    String COUNTRY = "country";
    /**
     * MOBILE_ID through SDK_VER, together with USER_NAME and FUNCTION_NAME, are the keys
     * CustomFirebaseInstanceIDService writes into its member-platform bundle.
     */
    String MOBILE_ID = "mobileId";
    String PLATFORM = "platform";
    String PLATFORM_VER = "platformVer";
    String MANUFACTURER = "manufacturer";
    String MODEL = "model";
    String APP_VER = "appVer";
    String SDK_VER = "sdkVer";
    String EN_DATA = "enData";
    String MEMBER_ID = "memberId";

    String LOGIN_TYPE = "loginType";
    String REDEMPTION_PIN = "redemptionPIN";
    String CLIENT_CODE = "clientCode";
    String DEVICE_DATE = "deviceDate";

    String FUNCTION_NAME = "functionName";

    String MERCHANT_DEVICE_ID = "merchantDeviceId";
    /**
     * The letter case here ("merchantHQId") differs from the response key C_MERCHANT_HQ_ID
     * ("MerchantHQID") beyond the first letter, so the two keys cannot be derived from each other
     * by capitalising.
     */
    String MERCHANT_HQ_ID = "merchantHQId";
    String MERCHANT_ID = "merchantId";

    String MERCHANT = "merchant";

    String IMAGE_1 = "image1";
    String IMAGE_2 = "image2";
    String IMAGE_3 = "image3";

    String OLD_PIN = "oldPIN";
    String NEW_PIN = "newPIN";

    String AMOUNT = "amount";
    String REDEMPTION_TYPE = "redemptionType";
    /**
     * "salesID" differs in case from the response key C_SALES_ID ("SalesId").
     */
    String SALES_ID = "salesID";
    String SALES_DATE = "salesDate";
    String RECEIPT_DATE = "receiptDate";

    String GIFT_ID = "giftId";

    /*******************************
        Request Parameters end
     ******************************/

    /*******************************
        Response Parameters start
     ******************************/
    String IS_REFRESH = "IsRefresh";
    /**
     * Response keys start uppercase; the C_ prefix separates them from request keys that share a
     * word, such as C_EMAIL against EMAIL.
     */
    String PROCESS_DATE = "ProcessDate";
    String C_TOTAL_POINT = "TotalPoint";
    String C_TOTAL_REDEEMED = "TotalRedeemed";
    String C_MEMBER_BAL_POINT = "MemberBalPoint";
    String C_MEMBER_BAL_CASH = "MemberBalCash";
    String C_STATUS = "Status";
    String C_REASON = "Reason";

    String C_ID = "ID";
    String C_TERMS_N_CONDITIONS = "TermsNConditions";
    String C_REDEEM_DATE = "RedeemDate";
    String C_GIFT_ID = "GiftID";
    String C_GIFT_NAME = "GiftName";
    String C_REDEEMED_POINT = "RedeemedPoint";
    String C_REDEEMED_CASH = "RedeemedCash";
    String C_POINT_NEEDED = "PointNeeded";
    String C_MERCHANT_NAME = "MerchantName";
    String C_IMAGE_URL = "ImageUrl";
    String C_IMAGE_URL_1 = "ImageUrl1";
    String C_IMAGE_URL_2 = "ImageUrl2";
    String C_IMAGE_URL_3 = "ImageUrl3";
    String C_MERCHANT_ID = "MerchantID";
    String C_REDEMPTION_TYPE = "RedemptionType";
    String C_SERVER_DATE = "ServerDate";

    String C_TOTAL_FINAL_AMOUNT = "TotalFinalAmount";
    String C_RECEIPT_NO = "ReceiptNo";
    String C_RECEIPT_DATE = "ReceiptDate";

    /**
     * These four keys share their names with MemberPoint's balancePoint, floatingPoint,
     * expiringPoint and merchantHQId fields.
     */
    String C_BALANCE_POINT = "BalancePoint";
    String C_FLOATING_POINT = "FloatingPoint";
    String C_EXPIRING_POINT = "ExpiringPoint";
    String C_MERCHANT_HQ_ID = "MerchantHQID";

    /**
     * Note that C_MERCHANT_HQ_ID above is spelled with "ID", while C_MEMBER_ID below ("MemberId")
     * and C_REDEEM_ID ("RedeemID") each use their own casing, which must match exactly.
     */
    String C_BALANCE_CASH = "BalanceCash";
    String C_COMPANY_NAME = "CompanyName";
    String C_AVAILABLE_POINT = "AvailablePoint";

    String C_EMAIL = "Email";
    String C_TELEPHONE = "Telephone";

    String C_GENDER = "Gender";
    String C_MARITAL_STATUS = "MaritalStatus";
    String C_RACE = "Race";
    String C_PROFESSION = "Profession";
    String C_ADDRESS = "Address";
    String C_POSTCODE = "PostCode";
    String C_CITY = "City";
    String C_STATE = "State";
    String C_COUNTRY = "Country";
    String C_TITLE = "Title";
    String C_NATIONALITY = "Nationality";
    String C_MERCHANT_DEVICE_ID = "MerchantDeviceID";
    String C_MEMBER_ID = "MemberId";
    String C_INDUSTRY = "Industry";
    String C_INDUSTRY_SUB = "IndustrySub";
    String C_MEMBER_NAME = "MemberName";
    String C_MOBILE_PHONE = "MobilePhone";
    String C_IDENTITY_TYPE = "IdentityType";
    String C_IDENTITY_NO = "IdentityNo";
    String C_BIRTH_DATE = "BirthDate";
    String C_POSITION = "Position";
    String C_MERCHANT = "Merchant";

    String C_START_DATE = "StartDate";
    String C_END_DATE = "EndDate";
    String C_DESCR = "Descr";
    String C_DESCRIPTION = "Description";

    String C_CATEGORY = "Category";
    String C_PIN_EXISTS = "PINExists";
    /**
     * Shares its name with Redemption's redeemID field.
     */
    String C_REDEEM_ID = "RedeemID";
    String C_SALES_ID = "SalesId";
    String C_SALES_DATE = "SalesDate";
    /*******************************
     Response Parameters end
     ******************************/

    /*******************************
        Service Action start
     ******************************/
    String ACTION_TITLE_LIST = "TitleList";
    /**
     * Action names are PascalCase strings that name a service operation rather than a field.
     */
    String ACTION_NATIONALITY_LIST = "NationalityList";
    String ACTION_PROFESSION_INDUSTRY_LIST = "ProfessionIndustryList";
    String ACTION_RACE_LIST = "RaceList";
    String ACTION_STATE_LIST = "StateList";
    String ACTION_MEMBER_INQUIRY = "MemberInquiry";
    /**
     * ACTION_MEMBER_PLATFORM names the operation whose parameters the token service assembles.
     */
    String ACTION_MEMBER_PLATFORM = "MemberPlatform";
    String ACTION_SIGN_UP = "SignUp";
    String ACTION_UPDATE_MEMBER = "UpdateMember";
    String ACTION_UPDATE_PASSWORD = "UpdatePassword";
    String ACTION_GET_MEMBER_DETAILS = "GetMemberDetails";
    String ACTION_UPDATE_PIN = "UpdatePIN";
    String ACTION_GET_TRANSACTION_LOG = "GetTransactionLog";
    String ACTION_MEMBER_POINT = "MemberPoint";
    String ACTION_GIFT_DETAILS = "GiftDetails";

    String ACTION_LOGIN = "Login";
    String ACTION_GET_TRANSACTION_SINGLE = "GetTransactionSingle";

    String ACTION_REDEMPTION_INQUIRY = "RedemptionInquiry";
    String ACTION_DESIGNATION_LIST = "DesignationList";
    String ACTION_FORGOT_PASSWORD = "ForgotPassword";
    String ACTION_MERCHANT_LIST = "MerchantList";
    String ACTION_OUTLET_LIST = "OutletList";
    /**
     * The same word as the Redemption model class, but here it is only an action name.
     */
    String ACTION_REDEMPTION = "Redemption";
    String ACTION_MERCHANT_GIFT_LIST = "MerchantGiftList";
    String ACTION_REWARD = "Reward";
    String ACTION_GET_APPROVED_LOG = "GetApprovedLog";
    /**
     * The two log actions differ only in the word Approved or Redeem, so check which one a caller
     * needs.
     */
    String ACTION_GET_REDEEM_LOG = "GetRedeemLog";
    /*******************************
     Service Action end
     ******************************/
}
