/*
 * Holds the method-name strings for the app's REST requests as public static final String
 * constants, so callers can name each request by a constant instead of repeating the literal. The
 * class keeps no state and has no methods. Every value is a compile-time constant, which Java
 * inlines into the classes that use it, so changing a value means recompiling those classes as
 * well.
 */
package com.draveria.rdhmemberapp.Rest;

/**
 * RDH Member App
 * Rest Request methodName Constants class
 */
public class ReqestMethodName {

    /**
     * Each value is a literal chosen apart from its constant name; this one is all lowercase,
     * while the values below are PascalCase.
     */
    public static final String GET_APP_INFO = "getappinfo";
    public static final String REGISTER = "RegisterUser";
    public static final String LOGIN = "LoginUser";
    public static final String LOGIN_USER_WITH_BIO_ACCESS_TOKEN = "LoginUserWithBioAccessToken";
    public static final String FORGOT_PASSWORD = "ForgotPassword";
    public static final String VALIDATE_USERNAME = "ValidateUserNameAndSendVerificationCode";
    public static final String SEND_OPEN_VERIFICATION_CODE = "SendOpenVerificationCode";
    public static final String SEND_VERIFICATION_CODE = "SendVerificationCode";
    public static final String GET_STATE = "GetStates";
    public static final String SEND_MAIL_FOR_REGISTRATION_HELP = "SendMailForRegistrationHelp";
    public static final String SEND_MEMBERSHIP_CARD = "SendMemberShipCard";
    /**
     * Constant names and values need not agree: this GET_ constant holds "FillLanguagePreference",
     * and GET_FAMILY_MEMBER holds "GetRelatedContacts".
     */
    public static final String GET_PREFER_LANGUAGE = "FillLanguagePreference";
    public static final String GET_FAMILY_MEMBER = "GetRelatedContacts";
    public static final String GET_HEALTH_CONCERNS = "GetHealthConcerns";
    public static final String EXTRA_HELP_SUBMISSION = "ExtraHelpSubmissions";
    /**
     * GET_CONTACT_DETAIL_BY_CONTACT_ID holds this same string, so the two constants are
     * interchangeable. Code that compares a value against them cannot tell which of the two names
     * produced it.
     */
    public static final String GET_MEMBER_DETAILS = "GetContactDetailsByContactId";
    public static final String GET_USER_PROFILE = "GetProfileById";
    public static final String UPDATE_PROFILE_PIC = "UpdateProfileImage";
    public static final String CLAIM_TYPE = "FillClaimTypes";
    public static final String PROVIDER_TYPE = "FillProviderTypes";
    public static final String UPLOAD_CLAIM = "UploadClaim";
    public static final String GET_TIME_SLOT = "GetCaseScheduleTimeSlots";
    public static final String CREATE_CALLBACK_REQUEST = "CreateScheduleACallbackRequest";
    public static final String GET_BIO_ACCESS_TOKEN = "GetBioAccessToken";
    public static final String GET_CONTACT_DETAIL_BY_CONTACT_ID = "GetContactDetailsByContactId";
    public static final String GET_CONTACT_DETAIL_BY_RID = "GetContactDetailByRecordKey";
    public static final String GET_CONTACT_DETAIL_BY_FIRSTNAME_LASTNAME = "GetContactDetailByFirstNameLastNameBirthDate";
    public static final String GET_E_PAYMENT_CARD = "GetEPaymentCardByContactId";
    public static final String GET_MEMBER_CARD = "GetMembershipCard";
    public static final String CHANGE_PASSWORD = "ChangePassword";
    public static final String UPDATE_CONTACT = "UpdateContact";
    public static final String GET_BENEFITS_SUMMARY_LINK = "GetBenefitSummaryLink";
    public static final String EMAIL_MY_BENEFITS = "SendBenefitSummaryLinkEmailText";

}
