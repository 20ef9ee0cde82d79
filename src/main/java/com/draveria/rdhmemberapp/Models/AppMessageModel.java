/*
 * Holds a flat set of string values that Gson fills from a JSON object. Each field is bound by
 * @SerializedName to one literal key shaped like "Area.Condition", for example
 * "Contact.InvalidTenantId" or "Login.UnknownError". No logic runs here: deserialization writes
 * the fields by reflection, and callers then read each value through its getter or replace it
 * through its setter. A key absent from the JSON leaves its field null, and JSON members with no
 * matching annotation are skipped, so the object accepts partial or larger payloads.
 */
package com.draveria.rdhmemberapp.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson creates the instance through the implicit no-argument constructor and then fills the
 * fields. The class keeps no other state, caching or synchronization, so a setter call on an
 * instance shared between threads gives no visibility guarantee to other threads.
 */
public class AppMessageModel {

    /**
     * The dot is part of the key name itself. Gson matches a top-level JSON member called exactly
     * "Contact.InvalidTenantId", not a nested Contact object, so a payload shaped
     * {"Contact":{"InvalidTenantId":"..."}} would leave this field null.
     */
    @SerializedName("Contact.InvalidTenantId")
    private String contactInvalidTenantId;

    /**
     * The Java field can be renamed freely because Gson matches on the annotation value. Changing
     * the annotated string, even only its case, stops the match and the field stays null.
     */
    @SerializedName("Contact.InvalidContactId")
    private String contactInvalidContactId;

    @SerializedName("Contact.InvalidCredentials")
    private String contactInvalidCredentials;

    /**
     * Gson's string handling takes a JSON string as is, and it also accepts a JSON number or
     * boolean and stores its text. A JSON null or a missing key leaves the field null.
     */
    @SerializedName("Contact.UnknownError")
    private String contactUnknownError;

    @SerializedName("Contact.FirstnameRequired")
    private String contactFirstnameRequired;

    @SerializedName("Contact.LastnameRequired")
    private String contactLastnameRequired;

    @SerializedName("Contact.BirthDateRequired")
    private String contactBirthDateRequired;

    @SerializedName("Contact.InvalidRedirectId")
    private String contactInvalidRedirectId;

    @SerializedName("Contact.ContactDetailNotFound")
    private String contactContactDetailNotFound;

    @SerializedName("Contact.MobileRequired")
    private String contactMobileRequired;

    @SerializedName("Contact.EmailRequired")
    private String contactEmailRequired;

    /**
     * Keys are matched character for character. The "Exists" in this key and the "Exist" in
     * Contact.MemberDoesNotExist must each stay exactly as written for their fields to fill.
     */
    @SerializedName("Contact.MobileDoesNotExists")
    private String contactMobileDoesNotExists;

    @SerializedName("Contact.MemberDoesNotExist")
    private String contactMemberDoesNotExist;
    
    /**
     * From here the keys move from the Contact prefix to others such as SendVerificationCode,
     * User, Login, Case, File and State. Gson handles them all the same way, because the prefix is
     * only part of the key text and forms no group in the mapping.
     */
    @SerializedName("SendVerificationCode.UnknownError")
    private String sendVerificationCodeUnknownError;

    @SerializedName("User.UsernameRequired")
    private String userUsernameRequired;

    @SerializedName("User.PasswordRequired")
    private String userPasswordRequired;

    @SerializedName("User.RegisterUser")
    private String userRegisterUser;

    @SerializedName("RegisterUser.UnknownError")
    private String registerUserUnknownError;

    @SerializedName("User.UsernameDoesNotExists")
    private String userUsernameDoesNotExists;

    /**
     * Each serialized name must be unique within the class. If two fields carried the same
     * annotation value, Gson would throw an IllegalArgumentException while building the adapter
     * for this type, and every parse into it would fail.
     */
    @SerializedName("GetUserDetailByUsername.UnknownError")
    private String getUserDetailByUsernameUnknownError;

    @SerializedName("ValidateUsername.UnknownError")
    private String validateUsernameUnknownError;

    @SerializedName("Login.UnknownError")
    private String loginUnknownError;
    
    @SerializedName("User.InvalidUserId")
    private String userInvalidUserId;

    @SerializedName("User.OldPasswordRequired")
    private String userOldPasswordRequired;

    @SerializedName("User.NewPasswordRequired")
    private String userNewPasswordRequired;

    @SerializedName("User.ConfirmPasswordRequired")
    private String userConfirmPasswordRequired;

    @SerializedName("ChangePassword.UnknownError")
    private String changePasswordUnknownError;

    @SerializedName("ForgotPassword.UnknownError")
    private String forgotPasswordUnknownError;

    @SerializedName("User.InvalidAccessToken")
    private String userInvalidAccessToken;

    @SerializedName("User.InvalidUserHash")
    private String userInvalidUserHash;

    /**
     * With a default Gson, serializing an instance writes these same dotted keys back and leaves
     * out any field that is still null. A round trip therefore keeps only the keys that were
     * present or set.
     */
    @SerializedName("ValidateUserAccessToken.UnknownError")
    private String validateUserAccessTokenUnknownError;

    @SerializedName("GetContactFamilyDetail.UnknownError")
    private String getContactFamilyDetailUnknownError;

    @SerializedName("GetMembershipCard.UnknownError")
    private String getMembershipCardUnknownError;

    @SerializedName("FileUpload.UnknownError")
    private String fileUploadUnknownError;

    @SerializedName("File.UrlDoesNotExists")
    private String fileUrlDoesNotExists;

    @SerializedName("Case.InvalidCaseTypeId")
    private String caseInvalidCaseTypeId;

    @SerializedName("Case.InvalidCaseSubTypeId")
    private String caseInvalidCaseSubTypeId;

    @SerializedName("CaseScheduleTimeSlots.UnknownError")
    private String caseScheduleTimeSlotsUnknownError;

    /**
     * Lookup is by exact key only, with no fallback. If a response carries some other error key
     * but not this one, this field stays null rather than taking another field's value.
     */
    @SerializedName("CreateScheduleCallbackRequest.UnknownError")
    private String createScheduleCallbackRequestUnknownError;

    @SerializedName("Contact.InvalidBillingAddressId")
    private String contactInvalidBillingAddressId;

    @SerializedName("Contact.AddressDoesNotExists")
    private String contactAddressDoesNotExists;

    @SerializedName("User.UserNotFound")
    private String userUserNotFound;

    @SerializedName("Contact.UpdateUser")
    private String contactUpdateUser;

    @SerializedName("UpdateContact.UnknownError")
    private String updateContactUnknownError;

    @SerializedName("State.UnknownError")
    private String stateUnknownError;


    /**
     * Accessors only read or write the backing field, with no defaulting, trimming or formatting.
     */
    public String getContactInvalidTenantId() {
        return contactInvalidTenantId;
    }

    public void setContactInvalidTenantId(String contactInvalidTenantId) {
        this.contactInvalidTenantId = contactInvalidTenantId;
    }

    public String getContactInvalidContactId() {
        return contactInvalidContactId;
    }

    public void setContactInvalidContactId(String contactInvalidContactId) {
        this.contactInvalidContactId = contactInvalidContactId;
    }

    public String getContactInvalidCredentials() {
        return contactInvalidCredentials;
    }

    public void setContactInvalidCredentials(String contactInvalidCredentials) {
        this.contactInvalidCredentials = contactInvalidCredentials;
    }

    public String getContactUnknownError() {
        return contactUnknownError;
    }

    public void setContactUnknownError(String contactUnknownError) {
        this.contactUnknownError = contactUnknownError;
    }

    public String getContactFirstnameRequired() {
        return contactFirstnameRequired;
    }

    public void setContactFirstnameRequired(String contactFirstnameRequired) {
        this.contactFirstnameRequired = contactFirstnameRequired;
    }

    public String getContactLastnameRequired() {
        return contactLastnameRequired;
    }

    public void setContactLastnameRequired(String contactLastnameRequired) {
        this.contactLastnameRequired = contactLastnameRequired;
    }

    public String getContactBirthDateRequired() {
        return contactBirthDateRequired;
    }

    public void setContactBirthDateRequired(String contactBirthDateRequired) {
        this.contactBirthDateRequired = contactBirthDateRequired;
    }

    public String getContactInvalidRedirectId() {
        return contactInvalidRedirectId;
    }

    public void setContactInvalidRedirectId(String contactInvalidRedirectId) {
        this.contactInvalidRedirectId = contactInvalidRedirectId;
    }

    public String getContactContactDetailNotFound() {
        return contactContactDetailNotFound;
    }

    public void setContactContactDetailNotFound(String contactContactDetailNotFound) {
        this.contactContactDetailNotFound = contactContactDetailNotFound;
    }

    public String getContactMobileRequired() {
        return contactMobileRequired;
    }

    public void setContactMobileRequired(String contactMobileRequired) {
        this.contactMobileRequired = contactMobileRequired;
    }

    public String getContactEmailRequired() {
        return contactEmailRequired;
    }

    public void setContactEmailRequired(String contactEmailRequired) {
        this.contactEmailRequired = contactEmailRequired;
    }

    public String getContactMobileDoesNotExists() {
        return contactMobileDoesNotExists;
    }

    public void setContactMobileDoesNotExists(String contactMobileDoesNotExists) {
        this.contactMobileDoesNotExists = contactMobileDoesNotExists;
    }

    /**
     * Getters are plain field reads with no side effects, so calling one repeatedly or before any
     * parse is harmless. Before Gson fills the object, every getter returns null.
     */
    public String getSendVerificationCodeUnknownError() {
        return sendVerificationCodeUnknownError;
    }

    public void setSendVerificationCodeUnknownError(String sendVerificationCodeUnknownError) {
        this.sendVerificationCodeUnknownError = sendVerificationCodeUnknownError;
    }

    public String getUserUsernameRequired() {
        return userUsernameRequired;
    }

    public void setUserUsernameRequired(String userUsernameRequired) {
        this.userUsernameRequired = userUsernameRequired;
    }

    public String getUserPasswordRequired() {
        return userPasswordRequired;
    }

    public void setUserPasswordRequired(String userPasswordRequired) {
        this.userPasswordRequired = userPasswordRequired;
    }

    public String getUserRegisterUser() {
        return userRegisterUser;
    }

    public void setUserRegisterUser(String userRegisterUser) {
        this.userRegisterUser = userRegisterUser;
    }

    public String getRegisterUserUnknownError() {
        return registerUserUnknownError;
    }

    public void setRegisterUserUnknownError(String registerUserUnknownError) {
        this.registerUserUnknownError = registerUserUnknownError;
    }

    public String getUserUsernameDoesNotExists() {
        return userUsernameDoesNotExists;
    }

    public void setUserUsernameDoesNotExists(String userUsernameDoesNotExists) {
        this.userUsernameDoesNotExists = userUsernameDoesNotExists;
    }

    /**
     * The accessor prefix "get" joined to a field name that already starts with "get" produces the
     * doubled name. Gson reads fields directly, not accessors, so this naming has no effect on
     * parsing.
     */
    public String getGetUserDetailByUsernameUnknownError() {
        return getUserDetailByUsernameUnknownError;
    }

    public void setGetUserDetailByUsernameUnknownError(String getUserDetailByUsernameUnknownError) {
        this.getUserDetailByUsernameUnknownError = getUserDetailByUsernameUnknownError;
    }

    public String getValidateUsernameUnknownError() {
        return validateUsernameUnknownError;
    }

    public void setValidateUsernameUnknownError(String validateUsernameUnknownError) {
        this.validateUsernameUnknownError = validateUsernameUnknownError;
    }

    public String getLoginUnknownError() {
        return loginUnknownError;
    }

    public void setLoginUnknownError(String loginUnknownError) {
        this.loginUnknownError = loginUnknownError;
    }

    public String getUserInvalidUserId() {
        return userInvalidUserId;
    }

    public void setUserInvalidUserId(String userInvalidUserId) {
        this.userInvalidUserId = userInvalidUserId;
    }

    public String getUserOldPasswordRequired() {
        return userOldPasswordRequired;
    }

    public void setUserOldPasswordRequired(String userOldPasswordRequired) {
        this.userOldPasswordRequired = userOldPasswordRequired;
    }

    public String getUserNewPasswordRequired() {
        return userNewPasswordRequired;
    }

    public void setUserNewPasswordRequired(String userNewPasswordRequired) {
        this.userNewPasswordRequired = userNewPasswordRequired;
    }

    public String getUserConfirmPasswordRequired() {
        return userConfirmPasswordRequired;
    }

    public void setUserConfirmPasswordRequired(String userConfirmPasswordRequired) {
        this.userConfirmPasswordRequired = userConfirmPasswordRequired;
    }

    public String getChangePasswordUnknownError() {
        return changePasswordUnknownError;
    }

    public void setChangePasswordUnknownError(String changePasswordUnknownError) {
        this.changePasswordUnknownError = changePasswordUnknownError;
    }

    public String getForgotPasswordUnknownError() {
        return forgotPasswordUnknownError;
    }

    public void setForgotPasswordUnknownError(String forgotPasswordUnknownError) {
        this.forgotPasswordUnknownError = forgotPasswordUnknownError;
    }

    public String getUserInvalidAccessToken() {
        return userInvalidAccessToken;
    }

    public void setUserInvalidAccessToken(String userInvalidAccessToken) {
        this.userInvalidAccessToken = userInvalidAccessToken;
    }

    public String getUserInvalidUserHash() {
        return userInvalidUserHash;
    }

    public void setUserInvalidUserHash(String userInvalidUserHash) {
        this.userInvalidUserHash = userInvalidUserHash;
    }

    public String getValidateUserAccessTokenUnknownError() {
        return validateUserAccessTokenUnknownError;
    }

    public void setValidateUserAccessTokenUnknownError(String validateUserAccessTokenUnknownError) {
        this.validateUserAccessTokenUnknownError = validateUserAccessTokenUnknownError;
    }

    public String getGetContactFamilyDetailUnknownError() {
        return getContactFamilyDetailUnknownError;
    }

    public void setGetContactFamilyDetailUnknownError(String getContactFamilyDetailUnknownError) {
        this.getContactFamilyDetailUnknownError = getContactFamilyDetailUnknownError;
    }

    /**
     * This pair serves the Contact.MemberDoesNotExist field declared among the Contact fields near
     * the top. Its placement apart from the other Contact accessors has no effect on the mapping.
     */
    public String getContactMemberDoesNotExist() {
        return contactMemberDoesNotExist;
    }

    public void setContactMemberDoesNotExist(String contactMemberDoesNotExist) {
        this.contactMemberDoesNotExist = contactMemberDoesNotExist;
    }

    public String getGetMembershipCardUnknownError() {
        return getMembershipCardUnknownError;
    }

    public void setGetMembershipCardUnknownError(String getMembershipCardUnknownError) {
        this.getMembershipCardUnknownError = getMembershipCardUnknownError;
    }

    /**
     * Setters store whatever they receive, including null or an empty string. Nothing records
     * whether a value came from JSON or from a setter call.
     */
    public String getFileUploadUnknownError() {
        return fileUploadUnknownError;
    }

    public void setFileUploadUnknownError(String fileUploadUnknownError) {
        this.fileUploadUnknownError = fileUploadUnknownError;
    }

    public String getFileUrlDoesNotExists() {
        return fileUrlDoesNotExists;
    }

    public void setFileUrlDoesNotExists(String fileUrlDoesNotExists) {
        this.fileUrlDoesNotExists = fileUrlDoesNotExists;
    }

    public String getCaseInvalidCaseTypeId() {
        return caseInvalidCaseTypeId;
    }

    public void setCaseInvalidCaseTypeId(String caseInvalidCaseTypeId) {
        this.caseInvalidCaseTypeId = caseInvalidCaseTypeId;
    }

    public String getCaseInvalidCaseSubTypeId() {
        return caseInvalidCaseSubTypeId;
    }

    public void setCaseInvalidCaseSubTypeId(String caseInvalidCaseSubTypeId) {
        this.caseInvalidCaseSubTypeId = caseInvalidCaseSubTypeId;
    }

    public String getCaseScheduleTimeSlotsUnknownError() {
        return caseScheduleTimeSlotsUnknownError;
    }

    public void setCaseScheduleTimeSlotsUnknownError(String caseScheduleTimeSlotsUnknownError) {
        this.caseScheduleTimeSlotsUnknownError = caseScheduleTimeSlotsUnknownError;
    }

    public String getCreateScheduleCallbackRequestUnknownError() {
        return createScheduleCallbackRequestUnknownError;
    }

    public void setCreateScheduleCallbackRequestUnknownError(String createScheduleCallbackRequestUnknownError) {
        this.createScheduleCallbackRequestUnknownError = createScheduleCallbackRequestUnknownError;
    }

    public String getContactInvalidBillingAddressId() {
        return contactInvalidBillingAddressId;
    }

    public void setContactInvalidBillingAddressId(String contactInvalidBillingAddressId) {
        this.contactInvalidBillingAddressId = contactInvalidBillingAddressId;
    }

    public String getContactAddressDoesNotExists() {
        return contactAddressDoesNotExists;
    }

    public void setContactAddressDoesNotExists(String contactAddressDoesNotExists) {
        this.contactAddressDoesNotExists = contactAddressDoesNotExists;
    }

    /**
     * User.UserNotFound and User.UsernameDoesNotExists are separate keys with separate fields. A
     * payload may fill one, both or neither, and each getter reflects only its own key.
     */
    public String getUserUserNotFound() {
        return userUserNotFound;
    }

    public void setUserUserNotFound(String userUserNotFound) {
        this.userUserNotFound = userUserNotFound;
    }

    public String getContactUpdateUser() {
        return contactUpdateUser;
    }

    public void setContactUpdateUser(String contactUpdateUser) {
        this.contactUpdateUser = contactUpdateUser;
    }

    public String getUpdateContactUnknownError() {
        return updateContactUnknownError;
    }

    public void setUpdateContactUnknownError(String updateContactUnknownError) {
        this.updateContactUnknownError = updateContactUnknownError;
    }

    /**
     * A caller that displays this value must handle null itself, because a payload lacking the
     * State.UnknownError key leaves this field unset.
     */
    public String getStateUnknownError() {
        return stateUnknownError;
    }

    public void setStateUnknownError(String stateUnknownError) {
        this.stateUnknownError = stateUnknownError;
    }
}
