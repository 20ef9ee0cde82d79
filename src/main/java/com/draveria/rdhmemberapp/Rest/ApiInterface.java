/*
 * Declares the member portal's HTTP endpoints as Retrofit methods; ApiClient turns this interface
 * into a proxy whose methods each return an unstarted Call. Paths are relative, so they resolve
 * against the base address of whichever client built the proxy. JsonObject and model bodies go
 * through the Gson converter, while RequestBody bodies are sent as given. Endpoints that need a
 * signed-in member take the Authorization value as a parameter, because nothing adds it
 * automatically.
 */
package com.draveria.rdhmemberapp.Rest;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Models.GetActivePlanDetailResponse;
import com.draveria.rdhmemberapp.Models.GetAppInfoRespons;
import com.draveria.rdhmemberapp.Models.GetBenefitsSummaryLinksResponse;
import com.draveria.rdhmemberapp.Models.GetBioAccessTokenResponse;
import com.draveria.rdhmemberapp.Models.GetChangePasswordResponse;
import com.draveria.rdhmemberapp.Models.GetClaimTypeResponse;
import com.draveria.rdhmemberapp.Models.GetCommonResponse;
import com.draveria.rdhmemberapp.Models.GetConatctDetailResponse;
import com.draveria.rdhmemberapp.Models.GetContactDetailByContactIDResponse;
import com.draveria.rdhmemberapp.Models.GetExtraHelpRequestResponse;
import com.draveria.rdhmemberapp.Models.GetExtraHelpTypeResponse;
import com.draveria.rdhmemberapp.Models.GetGroupDetailsByContactIDResponse;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetMemberShipCardResponse;
import com.draveria.rdhmemberapp.Models.GetMyEveryday1to1PlanResponse;
import com.draveria.rdhmemberapp.Models.GetMyFamilyResponse;
import com.draveria.rdhmemberapp.Models.GetOutOfPocketSummaryResponse;
import com.draveria.rdhmemberapp.Models.GetPlanYearByContactIDResponse;
import com.draveria.rdhmemberapp.Models.GetPreferLanguageResponse;
import com.draveria.rdhmemberapp.Models.GetPrivacyPolicyResponse;
import com.draveria.rdhmemberapp.Models.GetProviderTypeResponse;
import com.draveria.rdhmemberapp.Models.GetRegisterResponse;
import com.draveria.rdhmemberapp.Models.GetScanClaimReceiptResponse;
import com.draveria.rdhmemberapp.Models.GetSendMailResponse;
import com.draveria.rdhmemberapp.Models.GetSettingResponse;
import com.draveria.rdhmemberapp.Models.GetSpecialtyResponse;
import com.draveria.rdhmemberapp.Models.GetStateResponse;
import com.draveria.rdhmemberapp.Models.GetSubmitYourRecordsResponse;
import com.draveria.rdhmemberapp.Models.GetSymptomsRespons;
import com.draveria.rdhmemberapp.Models.GetTimeSlotResponse;
import com.draveria.rdhmemberapp.Models.GetUpdateProfilePicResponse;
import com.draveria.rdhmemberapp.Models.GetUserProfileResponse;
import com.draveria.rdhmemberapp.Models.GetValidateUserNameResponse;
import com.draveria.rdhmemberapp.Models.GetVerificationCodeResponse;
import com.draveria.rdhmemberapp.Models.GetWiTTLoginResponse;
import com.draveria.rdhmemberapp.Models.SubmitScheduleCallRequestResponse;
import com.draveria.rdhmemberapp.Models.UpdateMemberDetailResponse;
import com.draveria.rdhmemberapp.Models.UpdateYourRecordsDataModel;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * Takes no auth_key, so no Authorization header is sent; the same holds for every method here
     * without that parameter.
     */
    @Headers("Accept: application/json")
    @POST("RegisterUser")
    Call<GetRegisterResponse> register(@Body JsonObject param);

    /**
     * The auth_key string is sent verbatim as the Authorization header, so any scheme prefix the
     * server expects must already be part of it.
     */
    @Headers("Accept: application/json")
    @POST("CreateOutOfPocketRequests")
    Call<GetOutOfPocketSummaryResponse> create_out_of_pocket_request(@Header("Authorization") String auth_key, @Body JsonObject param);

    @Headers("Accept: application/json")
    @POST("ExtraHelpDeleteAccountRequest")
    Call<GetCommonResponse> extra_help_delete_account_request(@Header("Authorization") String auth_key, @Body JsonObject param);

    /**
     * Gson serialises the typed body from its field names, so renaming a DataDTO field changes the
     * JSON key the server receives. The matching read, get_member_clinical_data_by_contact_id,
     * returns the enclosing UpdateYourRecordsDataModel.
     */
    @Headers("Accept: application/json")
    @POST("InsertUpdateMemberClinicalData")
    Call<GetSubmitYourRecordsResponse> insert_update_member_clinical_data(@Header("Authorization") String auth_key, @Body UpdateYourRecordsDataModel.DataDTO param);

    /**
     * The reply decodes into SubmitScheduleCallRequestResponse, whose fields Gson fills only from
     * keys spelled exactly like its field names.
     */
    @Headers("Accept: application/json")
    @POST("CreateScheduleACallbackRequest")
    Call<SubmitScheduleCallRequestResponse> create_callback_request(@Header("Authorization") String auth_key, @Body JsonObject param);

    /**
     * A RequestBody bypasses the Gson converter, so the caller builds both the bytes and the
     * content type. Unlike most methods here, this one and upload_claim set no Accept header.
     */
    @POST("ExtraHelpRequest")
    Call<GetExtraHelpRequestResponse> extra_help_request(@Header("Authorization") String auth_key, @Body RequestBody param);

    @POST("UploadClaim")
    Call<GetScanClaimReceiptResponse> upload_claim(@Header("Authorization") String auth_key, @Body RequestBody param);

    /**
     * Also takes a raw RequestBody, but unlike the two above it still asks for JSON through the
     * Accept header.
     */
    @Headers("Accept: application/json")
    @POST("UpdateProfileImage")
    Call<GetUpdateProfilePicResponse> update_profile_pic(@Header("Authorization") String auth_key, @Body RequestBody param);

    @Headers("Accept: application/json")
    @POST("ExtraHelpSubmissions")
    Call<GetCommonResponse> extra_help_submission(@Header("Authorization") String auth_key, @Body JsonObject param);

    @Headers("Accept: application/json")
    @POST("SendBenefitSummaryLinkEmailText")
    Call<GetCommonResponse> email_my_benefits(@Header("Authorization") String auth_key, @Body JsonObject param);

    /**
     * Reuses GetRegisterResponse as its reply, so changing that model affects both register and
     * this call.
     */
    @Headers("Accept: application/json")
    @POST("ForgotPassword")
    Call<GetRegisterResponse> forgot_password(@Body JsonObject param);

    @Headers("Accept: application/json")
    @POST("LoginUser")
    Call<GetLoginResponse> login(@Body JsonObject param);

    /**
     * These three lookups share GetConatctDetailResponse; they differ only in the path and in the
     * keys the caller puts into the JsonObject.
     */
    @Headers("Accept: application/json")
    @POST("GetContactDetailByFirstNameLastNameBirthDate")
    Call<GetConatctDetailResponse> get_contact_detail_by_firstname_lastname(@Body JsonObject param);

    @Headers("Accept: application/json")
    @POST("GetContactDetailBySSNDOB")
    Call<GetConatctDetailResponse> get_contact_detail_by_ssn_dob(@Body JsonObject param);

    @Headers("Accept: application/json")
    @POST("GetContactDetailByRecordKey")
    Call<GetConatctDetailResponse> get_contact_detail_by_rid(@Body JsonObject param);

    /**
     * GET parameters go in the query string, and their keys are sent exactly as written. The keys
     * differ from the next method's (Mobile here, mobileNo there). The int ids are primitives, so
     * they can never be left out.
     */
    @GET("SendVerificationCode")
    @Headers("Accept: application/json")
    Call<GetVerificationCodeResponse> send_verification_code(@Query("tenantId") int tenantId, @Query("contactID") int contactID, @Query("Mobile") String mobileNo);

    /**
     * The Boolean parameter is boxed, and Retrofit omits a query parameter whose value is null, so
     * passing null drops IsPrimaryPhone from the request.
     */
    @GET("SendOpenVerificationCode")
    @Headers("Accept: application/json")
    Call<GetVerificationCodeResponse> send_open_verification_code(@Query("tenantId") int tenantId, @Query("contactID") int contactID, @Query("mobileNo") String mobileNo, @Query("IsPrimaryPhone") Boolean isPrimaryPhone);

    /**
     * Parameter order is not uniform: here contactID comes before auth_key, while the next method
     * takes auth_key first. Both are Strings, so a swapped call still compiles and sends the token
     * as the contact id.
     */
    @GET("GetMembershipCard")
    @Headers("Accept: application/json")
    Call<GetMemberShipCardResponse> get_member_card(@Query("contactID") String contactID, @Header("Authorization") String auth_key);

    @GET("GetGroupDetailByContactId")
    @Headers("Accept: application/json")
    Call<GetGroupDetailsByContactIDResponse> get_group_details_by_contact_id(@Header("Authorization") String auth_key, @Query("contactID") String contactID);

    /**
     * Decodes into GetPrivacyPolicyResponse, the same model as get_privacy_policy, so the two
     * replies must share that shape.
     */
    @GET("GetEPaymentCardByContactId")
    @Headers("Accept: application/json")
    Call<GetPrivacyPolicyResponse> get_epayment_card(@Query("contactID") String contactID, @Header("Authorization") String auth_key);

    @GET("GetContactDetailsByContactId")
    @Headers("Accept: application/json")
    Call<GetContactDetailByContactIDResponse> get_contact_detail_by_contact_id(@Query("contactID") String contactID, @Header("Authorization") String auth_key);

    @GET("GetMemberPlanYearByContactId")
    @Headers("Accept: application/json")
    Call<GetPlanYearByContactIDResponse> get_member_plan_year_by_contact_id(@Header("Authorization") String auth_key, @Query("contactID") String contactID);

    @Headers("Accept: application/json")
    @POST("SendMailForRegistrationHelp")
    Call<GetCommonResponse> send_mail_for_registration_help(@Body JsonObject param);

    /**
     * Gson serialises the whole UpdateMemberDetailResponse as the body, and by default it skips
     * null fields, so only the fields that are set reach the server.
     */
    @Headers("Accept: application/json")
    @POST("UpdateContact")
    Call<GetCommonResponse> update_contact(@Header("Authorization") String auth_key, @Body UpdateMemberDetailResponse param);

    /**
     * Only the Authorization header identifies the member; unlike the contact-scoped GETs around
     * it, no contact id is passed.
     */
    @GET("GetActivePlanDetails")
    @Headers("Accept: application/json")
    Call<GetActivePlanDetailResponse> get_active_plan_detail(@Header("Authorization") String auth_key);

    @GET("GetBenefitSummaryLink")
    @Headers("Accept: application/json")
    Call<GetBenefitsSummaryLinksResponse> get_benefits_summary_link(@Query("contactID") String contactID, @Header("Authorization") String auth_key);

    @GET("GetStates")
    @Headers("Accept: application/json")
    Call<GetStateResponse> get_state(@Header("Authorization") String auth_key);

    @GET("FillLanguagePreference")
    @Headers("Accept: application/json")
    Call<GetPreferLanguageResponse> get_prefer_language(@Header("Authorization") String auth_key);

    @GET("GetMyProfile")
    @Headers("Accept: application/json")
    Call<GetUserProfileResponse> get_my_profile(@Header("Authorization") String auth_key);

    /**
     * The tenant id is a primitive int, so the caller must always supply one and it always appears
     * in the query.
     */
    @GET("ValidateUserNameAndSendVerificationCode")
    @Headers("Accept: application/json")
    Call<GetValidateUserNameResponse> validate_username(@Query("tenantId") int tenantId, @Query("userName") String userName);

    @GET("GetMemberClinicalDataByContactId")
    @Headers("Accept: application/json")
    Call<UpdateYourRecordsDataModel> get_member_clinical_data_by_contact_id(@Query("contactID") String contactID, @Header("Authorization") String auth_key);

    /**
     * Both case ids are primitive ints sent in the query string; the result decodes into
     * GetTimeSlotResponse.
     */
    @GET("GetCaseScheduleTimeSlots")
    @Headers("Accept: application/json")
    Call<GetTimeSlotResponse> get_time_slot(@Query("caseTypeID") int caseTypeID, @Query("caseSubTypeID") int caseSubTypeID, @Header("Authorization") String auth_key);

    @GET("FillClaimTypes")
    @Headers("Accept: application/json")
    Call<GetClaimTypeResponse> get_claim_type(@Header("Authorization") String auth_key);

    @GET("GetExtraHelpTypeList")
    @Headers("Accept: application/json")
    Call<GetExtraHelpTypeResponse> extra_help_type(@Header("Authorization") String auth_key);

    @GET("GetHealthConcerns")
    @Headers("Accept: application/json")
    Call<GetSymptomsRespons> get_health_concerns(@Header("Authorization") String auth_key);

    /**
     * The only method whose reply is a JSON array. Gson decodes it into a List of
     * GetSettingResponse, so an object reply fails to parse and is delivered to the callback's
     * onFailure.
     */
    @GET("GetTenantSettingValueByGroupName")
    @Headers("Accept: application/json")
    Call<List<GetSettingResponse>> get_tenant_setting_value_by_group_name(@Header("Authorization") String auth_key, @Query("groupName") String groupName);

    @GET("FillProviderTypes")
    @Headers("Accept: application/json")
    Call<GetProviderTypeResponse> get_provider_type(@Header("Authorization") String auth_key);

    @GET("GetSpecialty")
    @Headers("Accept: application/json")
    Call<GetSpecialtyResponse> get_specialty(@Header("Authorization") String auth_key);

    @GET("GetRelatedContacts")
    @Headers("Accept: application/json")
    Call<GetMyFamilyResponse> get_family_members(@Query("contactID") String contactID, @Header("Authorization") String auth_key);

    @GET("GetMobileAppPrivacyPolicy")
    @Headers("Accept: application/json")
    Call<GetPrivacyPolicyResponse> get_privacy_policy(@Query("contactID") String contactID, @Header("Authorization") String auth_key);

    /**
     * Looks a profile up by userId but decodes into the same GetUserProfileResponse as
     * get_my_profile, which relies only on the token.
     */
    @GET("GetProfileById")
    @Headers("Accept: application/json")
    Call<GetUserProfileResponse> get_user_profile(@Header("Authorization") String auth_key, @Query("userId") String userId);

    @GET("MyEveryday1to1Plan")
    @Headers("Accept: application/json")
    Call<GetMyEveryday1to1PlanResponse> get_my_everyday_1_to_1_plan(@Header("Authorization") String auth_key);

    @Headers("Accept: application/json")
    @POST("ChangeMyPassword")
    Call<GetChangePasswordResponse> change_password(@Header("Authorization") String auth_key, @Body JsonObject param);

    @Headers("Accept: application/json")
    @POST("SendMemberShipCard")
    Call<GetSendMailResponse> send_membership_card(@Header("Authorization") String auth_key, @Body JsonObject param);

    @Headers("Accept: application/json")
    @POST("SendMailandText")
    Call<GetSendMailResponse> send_mail_and_text(@Header("Authorization") String auth_key, @Body JsonObject param);

    /**
     * Takes no auth_key, and its path is relative, so it resolves against whichever client built
     * the proxy, such as getBaseClient's BASE_APP_INFO address.
     */
    @Headers("Accept: application/json")
    @POST("getappinfo")
    Call<GetAppInfoRespons> get_app_info(@Body JsonObject param);

    @Headers("Accept: application/json")
    @POST("GetWittLoginUrl")
    Call<GetWiTTLoginResponse> witt_login(@Header("Authorization") String auth_key);

    /**
     * Requires an existing Authorization value, whereas loginUserWithBioAccessToken below signs in
     * without one, using whatever the caller puts in its JsonObject.
     */
    @GET("GetBioAccessToken")
    @Headers("Accept: application/json")
    Call<GetBioAccessTokenResponse> get_bio_access_token(@Header("Authorization") String auth_key);

    @Headers("Accept: application/json")
    @POST("LoginUserWithBioAccessToken")
    Call<GetLoginResponse> loginUserWithBioAccessToken(@Body JsonObject param);
}
