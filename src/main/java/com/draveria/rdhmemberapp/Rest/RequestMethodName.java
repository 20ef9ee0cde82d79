/*
 * Holds the operation names of remote requests as public string constants, so other code can refer
 * to each operation by field name instead of repeating the literal. The class has no methods and
 * no mutable state: every field is public, static and final, and is set once to a fixed literal.
 */
package com.draveria.rdhmemberapp.Rest;

/**
 * Each field is a compile-time constant, so Java copies its value into every class that reads it;
 * after changing a value, those classes must be recompiled as well or they keep the old string.
 */
public class RequestMethodName {

    public static final String LOGIN = "LoginUser";
    public static final String FORGOT_PASSWORD = "ForgotPassword";
    public static final String VALIDATE_USERNAME = "ValidateUserNameAndSendVerificationCode";
    public static final String SEND_VERIFICATION_CODE = "SendVerificationCode";
    public static final String SEND_OPEN_VERIFICATION_CODE = "SendOpenVerificationCode";
    public static final String REGISTER = "RegisterUser";
    /**
     * Unlike the other values, this one is all lowercase; keep its casing exactly when editing,
     * because String.equals treats strings that differ only in case as unequal.
     */
    public static final String GET_APP_INFO = "getappinfo";

    public static final String GET_CONTACT_DETAIL_BY_RID = "GetContactDetailByRecordKey";
    public static final String GET_CONTACT_DETAIL_BY_FIRSTNAME_LASTNAME = "GetContactDetailByFirstNameLastNameBirthDate";
    /**
     * Holds the same value as GET_MEMBER_DETAILS, so both names select one operation; editing
     * either field changes only that field and leaves the other as it is.
     */
    public static final String GET_CONTACT_DETAIL_BY_CONTACT_ID = "GetContactDetailsByContactId";
    public static final String GET_CONTACT_DETAIL_BY_SSN_DOB = "GetContactDetailBySSNDOB";
    public static final String GET_MY_PROFILE = "GetMyProfile";
    public static final String GET_FAMILY_MEMBER = "GetRelatedContacts";
    /**
     * Shares its value with GET_CONTACT_DETAIL_BY_CONTACT_ID.
     */
    public static final String GET_MEMBER_DETAILS = "GetContactDetailsByContactId";
    public static final String GET_HEALTH_CONCERNS = "GetHealthConcerns";
    public static final String GET_BIO_ACCESS_TOKEN = "GetBioAccessToken";
    public static final String LOGIN_USER_WITH_BIO_ACCESS_TOKEN = "LoginUserWithBioAccessToken";


    public static final String GET_MEMBER_CLINICAL_DATA_BY_CONTACT_ID = "GetMemberClinicalDataByContactId";
    public static final String UPDATE_PROFILE_PIC = "UpdateProfileImage";

    public static final String GET_USER_PROFILE = "GetProfileById";
    public static final String UPDATE_CONTACT = "UpdateContact";
    public static final String CHANGE_PASSWORD = "ChangeMyPassword";

    public static final String GET_MEMBER_PLAN_YEAR_BY_CONTACT_ID = "GetMemberPlanYearByContactId";
    public static final String GET_MY_EVERYDAY_1_TO_1_PLAN = "MyEveryday1to1Plan";
    public static final String GET_ACTIVE_PLAN_DETAIL = "GetActivePlanDetails";
    public static final String UPLOAD_CLAIM = "UploadClaim";

    public static final String CREATE_OUT_OF_POCKET_REQUEST = "CreateOutOfPocketRequests";

    public static final String CLAIM_TYPE="FillClaimTypes";
    public static final String PROVIDER_TYPE="FillProviderTypes";
    public static final String GET_STATE ="GetStates";
    public static final String GET_SPECIALTY ="GetSpecialty";
    public static final String GET_TIME_SLOT ="GetCaseScheduleTimeSlots";
    public static final String INSERT_UPDATE_MEMBER_CLINICAL_DATA ="InsertUpdateMemberClinicalData";
    public static final String GET_MEMBER_CARD ="GetMembershipCard";
    public static final String SEND_MEMBERSHIP_CARD="SendMemberShipCard";
    public static final String CREATE_CALLBACK_REQUEST="CreateScheduleACallbackRequest";
    public static final String EMAIL_MY_BENEFITS="SendBenefitSummaryLinkEmailText";
    public static final String SEND_MAIL_FOR_REGISTRATION_HELP="SendMailForRegistrationHelp";
    public static final String GET_TENANT_SETTING_VALUE_BY_GROUP_NAME="GetTenantSettingValueByGroupName";

    public static final String SEND_MAIL_TEXT="SendMailandText";
    public static final String GET_GROUP_DETAILS_BY_CONTACT_ID="GetGroupDetailByContactId";


    public static final String GET_PRIVACY_POLICY="GetMobileAppPrivacyPolicy";
    public static final String GET_BENEFITS_SUMMARY_LINK="GetBenefitSummaryLink";
    public static final String GET_PREFER_LANGUAGE="FillLanguagePreference";
    public static final String EXTRA_HELP_TYPE="GetExtraHelpTypeList";

    /**
     * EXTRA_HELP_REQUEST, EXTRA_HELP_SUBMISSION and EXTRA_HELP_DELETE_ACCOUNT_REQUEST each hold a
     * different value, so none of them can stand in for another.
     */
    public static final String EXTRA_HELP_REQUEST="ExtraHelpRequest";

    public static final String EXTRA_HELP_SUBMISSION="ExtraHelpSubmissions";


    public static final String GET_E_PAYMENT_CARD="GetEPaymentCardByContactId";

    /**
     * The field name keeps its mixed-case spelling; renaming it means updating every reference,
     * while the value it holds stays the same.
     */
    public static final String WiTT_LOGIN="GetWittLoginUrl";

    public static final String EXTRA_HELP_DELETE_ACCOUNT_REQUEST="ExtraHelpDeleteAccountRequest";

}
