package com.draveria.rdhmemberapp.Models;

import com.google.gson.annotations.SerializedName;

public class AppMessageModel {

    /**
     * These keys contain dots, which a Java identifier cannot hold, so the annotation is the only
     * way to bind them. Matching is exact and case-sensitive: "contact.invalidtenantid" would not
     * fill this field.
     */
    @SerializedName("Contact.InvalidTenantId")
    private String contactInvalidTenantId;

    @SerializedName("Contact.InvalidContactId")
    private String contactInvalidContactId;

    @SerializedName("Contact.InvalidCredentials")
    private String contactInvalidCredentials;

    /**
     * If the response omits a key, its field stays null rather than becoming an empty string.
     * Every getter below returns that null unchanged, so callers need their own fallback text.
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
     * The key text is copied from the payload exactly as it appears. Changing any character,
     * including the trailing "s", stops Gson from finding the key, and the field stays null.
     */
    @SerializedName("Contact.MobileDoesNotExists")
    private String contactMobileDoesNotExists;

    /**
     * This field is declared among the Contact keys, but its accessors sit much further down.
     * Declaration order has no effect on Gson, so fields and accessors can be moved freely.
     */
    @SerializedName("Contact.MemberDoesNotExist")
    private String contactMemberDoesNotExist;
    
    /**
     * Keys take two forms: "Entity.Condition" for a specific validation failure, and
     * "Operation.UnknownError" as the catch-all for one call. No two fields may carry the same
     * annotation value; Gson rejects such a class with an IllegalArgumentException when it builds
     * the adapter.
     */
    @SerializedName("SendVerificationCode.UnknownError")
    private String sendVerificationCodeUnknownError;

    @SerializedName("User.UsernameRequired")
    private String userUsernameRequired;

    @SerializedName("User.PasswordRequired")
    private String userPasswordRequired;

    @SerializedName("User.RegisterUser")
    private String userRegisterUser;

    /**
     * "User.RegisterUser" above and "RegisterUser.UnknownError" here are separate keys bound to
     * separate fields. The shared word does not link them.
     */
    @SerializedName("RegisterUser.UnknownError")
    private String registerUserUnknownError;

    @SerializedName("User.UsernameDoesNotExists")
    private String userUsernameDoesNotExists;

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

    /**
     * Gson ignores any key in the payload that has no field here. New messages can therefore
     * appear without breaking parsing, but they stay unread until a matching field is added.
     */
    @SerializedName("State.UnknownError")
    private String stateUnknownError;


    /**
     * Accessors only read or write the backing field, with no defaulting, trimming or formatting.
     * The numeric suffix is part of the name callers use, so renaming an accessor means updating
     * every call site.
     */
    public String get_$ContactInvalidTenantId281() {
        return contactInvalidTenantId;
    }

    /**
     * Setters let code replace a message after parsing. Passing null is accepted and leaves the
     * field indistinguishable from one whose key the response omitted.
     */
    public void set_$ContactInvalidTenantId281(String contactInvalidTenantId) {
        this.contactInvalidTenantId = contactInvalidTenantId;
    }

    public String get_$ContactInvalidContactId61() {
        return contactInvalidContactId;
    }

    public void set_$ContactInvalidContactId61(String contactInvalidContactId) {
        this.contactInvalidContactId = contactInvalidContactId;
    }

    public String get_$ContactInvalidCredentials7() {
        return contactInvalidCredentials;
    }

    public void set_$ContactInvalidCredentials7(String contactInvalidCredentials) {
        this.contactInvalidCredentials = contactInvalidCredentials;
    }

    public String get_$ContactUnknownError291() {
        return contactUnknownError;
    }

    public void set_$ContactUnknownError291(String contactUnknownError) {
        this.contactUnknownError = contactUnknownError;
    }

    public String get_$ContactFirstnameRequired48() {
        return contactFirstnameRequired;
    }

    public void set_$ContactFirstnameRequired48(String contactFirstnameRequired) {
        this.contactFirstnameRequired = contactFirstnameRequired;
    }

    public String get_$ContactLastnameRequired25() {
        return contactLastnameRequired;
    }

    public void set_$ContactLastnameRequired25(String contactLastnameRequired) {
        this.contactLastnameRequired = contactLastnameRequired;
    }

    public String get_$ContactBirthDateRequired288() {
        return contactBirthDateRequired;
    }

    public void set_$ContactBirthDateRequired288(String contactBirthDateRequired) {
        this.contactBirthDateRequired = contactBirthDateRequired;
    }

    public String get_$ContactInvalidRedirectId250() {
        return contactInvalidRedirectId;
    }

    public void set_$ContactInvalidRedirectId250(String contactInvalidRedirectId) {
        this.contactInvalidRedirectId = contactInvalidRedirectId;
    }

    public String get_$ContactContactDetailNotFound25() {
        return contactContactDetailNotFound;
    }

    public void set_$ContactContactDetailNotFound25(String contactContactDetailNotFound) {
        this.contactContactDetailNotFound = contactContactDetailNotFound;
    }

    public String get_$ContactMobileRequired163() {
        return contactMobileRequired;
    }

    public void set_$ContactMobileRequired163(String contactMobileRequired) {
        this.contactMobileRequired = contactMobileRequired;
    }

    public String get_$ContactEmailRequired48() {
        return contactEmailRequired;
    }

    public void set_$ContactEmailRequired48(String contactEmailRequired) {
        this.contactEmailRequired = contactEmailRequired;
    }

    public String get_$ContactMobileDoesNotExists308() {
        return contactMobileDoesNotExists;
    }

    public void set_$ContactMobileDoesNotExists308(String contactMobileDoesNotExists) {
        this.contactMobileDoesNotExists = contactMobileDoesNotExists;
    }

    public String get_$SendVerificationCodeUnknownError264() {
        return sendVerificationCodeUnknownError;
    }

    public void set_$SendVerificationCodeUnknownError264(String sendVerificationCodeUnknownError) {
        this.sendVerificationCodeUnknownError = sendVerificationCodeUnknownError;
    }

    public String get_$UserUsernameRequired22() {
        return userUsernameRequired;
    }

    public void set_$UserUsernameRequired22(String userUsernameRequired) {
        this.userUsernameRequired = userUsernameRequired;
    }

    public String get_$UserPasswordRequired280() {
        return userPasswordRequired;
    }

    public void set_$UserPasswordRequired280(String userPasswordRequired) {
        this.userPasswordRequired = userPasswordRequired;
    }

    public String get_$UserRegisterUser248() {
        return userRegisterUser;
    }

    public void set_$UserRegisterUser248(String userRegisterUser) {
        this.userRegisterUser = userRegisterUser;
    }

    public String get_$RegisterUserUnknownError90() {
        return registerUserUnknownError;
    }

    public void set_$RegisterUserUnknownError90(String registerUserUnknownError) {
        this.registerUserUnknownError = registerUserUnknownError;
    }

    public String get_$UserUsernameDoesNotExists315() {
        return userUsernameDoesNotExists;
    }

    public void set_$UserUsernameDoesNotExists315(String userUsernameDoesNotExists) {
        this.userUsernameDoesNotExists = userUsernameDoesNotExists;
    }

    public String get_$GetUserDetailByUsernameUnknownError122() {
        return getUserDetailByUsernameUnknownError;
    }

    public void set_$GetUserDetailByUsernameUnknownError122(String getUserDetailByUsernameUnknownError) {
        this.getUserDetailByUsernameUnknownError = getUserDetailByUsernameUnknownError;
    }

    public String get_$ValidateUsernameUnknownError28() {
        return validateUsernameUnknownError;
    }

    public void set_$ValidateUsernameUnknownError28(String validateUsernameUnknownError) {
        this.validateUsernameUnknownError = validateUsernameUnknownError;
    }

    public String get_$LoginUnknownError231() {
        return loginUnknownError;
    }

    public void set_$LoginUnknownError231(String loginUnknownError) {
        this.loginUnknownError = loginUnknownError;
    }

    public String get_$UserInvalidUserId227() {
        return userInvalidUserId;
    }

    public void set_$UserInvalidUserId227(String userInvalidUserId) {
        this.userInvalidUserId = userInvalidUserId;
    }

    public String get_$UserOldPasswordRequired196() {
        return userOldPasswordRequired;
    }

    public void set_$UserOldPasswordRequired196(String userOldPasswordRequired) {
        this.userOldPasswordRequired = userOldPasswordRequired;
    }

    public String get_$UserNewPasswordRequired56() {
        return userNewPasswordRequired;
    }

    public void set_$UserNewPasswordRequired56(String userNewPasswordRequired) {
        this.userNewPasswordRequired = userNewPasswordRequired;
    }

    public String get_$UserConfirmPasswordRequired169() {
        return userConfirmPasswordRequired;
    }

    public void set_$UserConfirmPasswordRequired169(String userConfirmPasswordRequired) {
        this.userConfirmPasswordRequired = userConfirmPasswordRequired;
    }

    public String get_$ChangePasswordUnknownError305() {
        return changePasswordUnknownError;
    }

    public void set_$ChangePasswordUnknownError305(String changePasswordUnknownError) {
        this.changePasswordUnknownError = changePasswordUnknownError;
    }

    public String get_$ForgotPasswordUnknownError243() {
        return forgotPasswordUnknownError;
    }

    public void set_$ForgotPasswordUnknownError243(String forgotPasswordUnknownError) {
        this.forgotPasswordUnknownError = forgotPasswordUnknownError;
    }

    public String get_$UserInvalidAccessToken147() {
        return userInvalidAccessToken;
    }

    public void set_$UserInvalidAccessToken147(String userInvalidAccessToken) {
        this.userInvalidAccessToken = userInvalidAccessToken;
    }

    public String get_$UserInvalidUserHash107() {
        return userInvalidUserHash;
    }

    public void set_$UserInvalidUserHash107(String userInvalidUserHash) {
        this.userInvalidUserHash = userInvalidUserHash;
    }

    public String get_$ValidateUserAccessTokenUnknownError34() {
        return validateUserAccessTokenUnknownError;
    }

    public void set_$ValidateUserAccessTokenUnknownError34(String validateUserAccessTokenUnknownError) {
        this.validateUserAccessTokenUnknownError = validateUserAccessTokenUnknownError;
    }

    public String get_$GetContactFamilyDetailUnknownError197() {
        return getContactFamilyDetailUnknownError;
    }

    public void set_$GetContactFamilyDetailUnknownError197(String getContactFamilyDetailUnknownError) {
        this.getContactFamilyDetailUnknownError = getContactFamilyDetailUnknownError;
    }

    /**
     * These accessors for contactMemberDoesNotExist sit out of field order, which has no effect on
     * parsing.
     */
    public String get_$ContactMemberDoesNotExist325() {
        return contactMemberDoesNotExist;
    }

    public void set_$ContactMemberDoesNotExist325(String contactMemberDoesNotExist) {
        this.contactMemberDoesNotExist = contactMemberDoesNotExist;
    }

    public String get_$GetMembershipCardUnknownError257() {
        return getMembershipCardUnknownError;
    }

    public void set_$GetMembershipCardUnknownError257(String getMembershipCardUnknownError) {
        this.getMembershipCardUnknownError = getMembershipCardUnknownError;
    }

    public String get_$FileUploadUnknownError149() {
        return fileUploadUnknownError;
    }

    public void set_$FileUploadUnknownError149(String fileUploadUnknownError) {
        this.fileUploadUnknownError = fileUploadUnknownError;
    }

    public String get_$FileUrlDoesNotExists124() {
        return fileUrlDoesNotExists;
    }

    public void set_$FileUrlDoesNotExists124(String fileUrlDoesNotExists) {
        this.fileUrlDoesNotExists = fileUrlDoesNotExists;
    }

    public String get_$CaseInvalidCaseTypeId253() {
        return caseInvalidCaseTypeId;
    }

    public void set_$CaseInvalidCaseTypeId253(String caseInvalidCaseTypeId) {
        this.caseInvalidCaseTypeId = caseInvalidCaseTypeId;
    }

    public String get_$CaseInvalidCaseSubTypeId23() {
        return caseInvalidCaseSubTypeId;
    }

    public void set_$CaseInvalidCaseSubTypeId23(String caseInvalidCaseSubTypeId) {
        this.caseInvalidCaseSubTypeId = caseInvalidCaseSubTypeId;
    }

    public String get_$CaseScheduleTimeSlotsUnknownError53() {
        return caseScheduleTimeSlotsUnknownError;
    }

    public void set_$CaseScheduleTimeSlotsUnknownError53(String caseScheduleTimeSlotsUnknownError) {
        this.caseScheduleTimeSlotsUnknownError = caseScheduleTimeSlotsUnknownError;
    }

    public String get_$CreateScheduleCallbackRequestUnknownError41() {
        return createScheduleCallbackRequestUnknownError;
    }

    public void set_$CreateScheduleCallbackRequestUnknownError41(String createScheduleCallbackRequestUnknownError) {
        this.createScheduleCallbackRequestUnknownError = createScheduleCallbackRequestUnknownError;
    }

    public String get_$ContactInvalidBillingAddressId109() {
        return contactInvalidBillingAddressId;
    }

    public void set_$ContactInvalidBillingAddressId109(String contactInvalidBillingAddressId) {
        this.contactInvalidBillingAddressId = contactInvalidBillingAddressId;
    }

    public String get_$ContactAddressDoesNotExists138() {
        return contactAddressDoesNotExists;
    }

    public void set_$ContactAddressDoesNotExists138(String contactAddressDoesNotExists) {
        this.contactAddressDoesNotExists = contactAddressDoesNotExists;
    }

    public String get_$UserUserNotFound89() {
        return userUserNotFound;
    }

    public void set_$UserUserNotFound89(String userUserNotFound) {
        this.userUserNotFound = userUserNotFound;
    }

    public String get_$ContactUpdateUser77() {
        return contactUpdateUser;
    }

    public void set_$ContactUpdateUser77(String contactUpdateUser) {
        this.contactUpdateUser = contactUpdateUser;
    }

    public String get_$UpdateContactUnknownError180() {
        return updateContactUnknownError;
    }

    public void set_$UpdateContactUnknownError180(String updateContactUnknownError) {
        this.updateContactUnknownError = updateContactUnknownError;
    }

    public String get_$StateUnknownError174() {
        return stateUnknownError;
    }

    public void set_$StateUnknownError174(String stateUnknownError) {
        this.stateUnknownError = stateUnknownError;
    }
}
