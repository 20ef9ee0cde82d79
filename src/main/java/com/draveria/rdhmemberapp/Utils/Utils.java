/*
 * Keeps the app's session and shared screen state, and supplies common helpers. Each stored model
 * goes into the private "RDHPref" preferences as Gson JSON under a fixed key through put and get,
 * and comes back as null when nothing is stored. The biometric record is kept in a separate file,
 * and the base URL is rescued across clearSharedPreference, so logout wipes everything except
 * those two. Public static fields carry selections and flags from one screen to the next for the
 * life of the process. The rest turns server error bodies and dates into display text, checks
 * network and foreground state, shows toasts and dialogs, and logs the device's public address
 * from a background task.
 */
package com.draveria.rdhmemberapp.Utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.draveria.rdhmemberapp.Models.BioMetricsModelData;
import com.draveria.rdhmemberapp.Models.GetConatctDetailResponse;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetMyEveryday1to1PlanResponse;
import com.draveria.rdhmemberapp.Models.GetMyFamilyResponse;
import com.draveria.rdhmemberapp.Models.GetSettingResponse;
import com.draveria.rdhmemberapp.Models.GetUserProfileResponse;
import com.draveria.rdhmemberapp.Models.GetValidateUserNameResponse;
import com.draveria.rdhmemberapp.Models.GetWiTTLoginResponse;
import com.draveria.rdhmemberapp.Models.PrescriptionRefillData;
import com.draveria.rdhmemberapp.Models.SubmitScheduleCallRequestResponse;
import com.draveria.rdhmemberapp.Models.UpdateYourRecordsDataModel;
import com.draveria.rdhmemberapp.Rest.ApiClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared state and helpers of the app: the stored session (SharedPreferences, as Gson JSON), the
 * HTTP status codes, the screens' selections, and date, error and UI helpers.
 */
public class Utils {

    // HTTP status codes the callbacks compare response.code() with
    public static final int success = 200;
    public static final int unauthorized = 401;
    public static final int not_found = 404;
    public static final int internal_server_error = 500;
    public static final int internal_server_under_maintenance = 503;

    /** Suffix of the app version sent to getappinfo. */
    public static String base = "";
    /** Key of the remembered username in the "MyPref" preferences. */
    public static final String usernam = "username";
    public static String popupServerCallBackNumber = "800-555-0199";

    /**
     * Holds every session model, the card images and the base URL; clearSharedPreference empties
     * this file but puts the base URL back.
     */
    private static final String PREF = "RDHPref";
    /** The biometric record lives apart, so that logout does not wipe it. */
    private static final String BIO_PREF = "RDHBioPref";
    /**
     * The only key in PREF that survives clearSharedPreference; getBaseURL falls back to
     * ApiClient.BASE_APP_INFO while it is absent.
     */
    private static final String KEY_BASE_URL = "base_url";

    public static String base_url = "";
    public static String serverMaintenanceMessage = "";
    public static String callBackTitle = "";
    public static String selectedAffordability = "";
    public static boolean shouldAllowBack = true;
    public static boolean isUnderMaintenance, isMembershipCardCallOngoing, isFromLogin, isUserDeleted,
            isSelectedRightAaway, shouldMemberAPICall;
    public static boolean isPrimaryMobileNumber;
    public static Boolean Everyday1to1PlanUser = false;

    public static List<GetMyFamilyResponse.DataBean> myFamilyResponses = new ArrayList<>();
    public static ArrayList<String> familyMember = new ArrayList<>();
    public static ArrayList<String> doctorSpeciality = new ArrayList<>();
    public static UpdateYourRecordsDataModel updateYourRecordsResponse;
    /**
     * getError looks server message keys up in englishAppMessage; a key with no entry leaves the
     * message as the server sent it.
     */
    public static HashMap englishAppMessage = new HashMap(), spanishAppMessage = new HashMap();
    public static File UserProfileFile;

    public static String selectedImagePath, selectedExtraHelpImagePath, selectedClaimFileName, selectedExtraHelpClaimFileName,
            claimContactNumber, forgetUserID, loginUserPassword, lastURLWiTT, witt_dashboard_url, medicalNeedMobile,
            prescriptionMobile, medicalNeedFirstScreenString, selectedAppointmentType, popupMobileNumber, popupCurrentTime,
            popupAdditionalTime, popupDate;
    /**
     * These answers start as "" rather than null, so they can be concatenated or compared without
     * a null check.
     */
    public static String SelectedSymptoms = "", SelectedSymptomsOthers = "", WhenDidThisStart = "", Severity = "",
            WhatCausedThis = "", HaveYouHadThisProblem = "", HaveYouHadThisProblemText = "", WhatMakesFeelBetter = "",
            WhatMakesFeelBetterText = "", WhatMakesFeelWorst = "", WhatMakesFeelWorstText = "", AnythingElse = "";

    /**
     * Like every static int, these start at 0 until a screen assigns them.
     */
    public static int caseTypeId, caseSubTypeID, countFirstTime, positionFamily, positionFamily_prescription,
            positionFamily_camera, selectedid, selected_specialty, selectedItem_faq, selectedItem_needSomethingelse,
            selectedItem_notFeelingWel, selected_member_contact_us, selected_member_id_contact_us,
            selected_member_extra_help, selected_member_id_extra_help, selected_member_id_medical_need,
            selected_member_please_tell_us_more, selected_member_id_please_tell_us_more,
            selected_member_scan_and_claim_bill, selected_member_id_scan_and_claim_bill,
            selected_member_update_your_records, selected_member_id_update_your_records,
            selected_member_not_feeling_well, selected_member_out_of_pocket_summary, selected_member_something_else,
            selected_plan_year_out_of_pocket_summary;
    public static final int selected_member_id_prescription = 0, selectedid_prescription = 0;

    /**
     * A single Gson instance serves every read and write below; Gson keeps no per-call state, so
     * sharing it across threads is fine.
     */
    private static final Gson gson = new Gson();

    // ---- stored session -------------------------------------------------------------------

    private static SharedPreferences prefs(Context context) {
        // The application context ties the preferences to the app rather than to an activity, so
        // any screen's context reaches the same file.
        return context.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, Object value) {
        // A null value is passed to putString as null, which removes the key, so the next get
        // returns null. apply() updates memory at once and writes to disk later.
        prefs(context).edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }

    private static <T> T get(Context context, String key, Type type) {
        String json = prefs(context).getString(key, null);
        // A missing key gives null without invoking Gson; the Type parameter lets callers pass
        // generic types such as the settings list.
        return json == null ? null : gson.fromJson(json, type);
    }

    public static GetLoginResponse getLoginModel(Context context) {
        // Null before the first setLoginModel and after clearSharedPreference.
        return get(context, "login", GetLoginResponse.class);
    }

    public static void setLoginModel(Context context, GetLoginResponse loginResponse) {
        put(context, "login", loginResponse);
    }

    /** Wipes the session. The base URL and the biometric record stay. */
    public static void clearSharedPreference(Context context) {
        // Read before clearing because clear() would drop it.
        String baseURL = prefs(context).getString(KEY_BASE_URL, null);
        // The editor performs clear() before any puts, whatever their order in the chain, so the
        // saved URL is written back; when none was stored, putString(null) leaves the key absent.
        prefs(context).edit().clear().putString(KEY_BASE_URL, baseURL).apply();
    }

    /** The base URL from getappinfo, ending with '/'; BASE_APP_INFO until the first answer. */
    public static String getBaseURL(Context context) {
        return prefs(context).getString(KEY_BASE_URL, ApiClient.BASE_APP_INFO);
    }

    public static void storeBaseURL(Context context, String baseURL) {
        prefs(context).edit().putString(KEY_BASE_URL, baseURL).apply();
    }

    public static BioMetricsModelData getBiometricModelData(Context context) {
        // Kept under "bio" in BIO_PREF, so clearSharedPreference never touches it.
        String json = context.getApplicationContext().getSharedPreferences(BIO_PREF, Context.MODE_PRIVATE).getString("bio", null);
        return json == null ? null : gson.fromJson(json, BioMetricsModelData.class);
    }

    public static void setBiometricModelData(Context context, BioMetricsModelData bioMetricsModelData) {
        // A null record is written as the JSON text "null", which getBiometricModelData reads back
        // as null.
        context.getApplicationContext().getSharedPreferences(BIO_PREF, Context.MODE_PRIVATE).edit()
                .putString("bio", gson.toJson(bioMetricsModelData)).apply();
    }

    public static void clearBioAccessToken(Context context) {
        // Empties the whole BIO_PREF file, which holds only the biometric record.
        context.getApplicationContext().getSharedPreferences(BIO_PREF, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static void deleteAppCache(Context context) {
        // Only the contents of the cache directory are removed; the directory itself stays.
        deleteDir(context.getCacheDir());
    }

    private static void deleteDir(File dir) {
        // listFiles returns null for a non-directory or on an I/O error, so that case and a null
        // dir both stop here.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Children go first because File.delete fails on a directory that is not empty;
            // failures are ignored.
            if (file.isDirectory()) deleteDir(file);
            file.delete();
        }
    }

    public static void setContactDetails(Context context, GetConatctDetailResponse response) {
        put(context, "contact", response);
    }

    public static GetConatctDetailResponse getContactDetail(Context context) {
        return get(context, "contact", GetConatctDetailResponse.class);
    }

    public static void setForgetModel(Context context, GetValidateUserNameResponse response) {
        put(context, "forget", response);
    }

    public static GetValidateUserNameResponse getForgetModel(Context context) {
        return get(context, "forget", GetValidateUserNameResponse.class);
    }

    public static void setFamilyMemberModel(Context context, GetMyFamilyResponse response) {
        put(context, "family", response);
    }

    public static GetMyFamilyResponse getFamilyMemberModel(Context context) {
        return get(context, "family", GetMyFamilyResponse.class);
    }

    public static void setSettingResponse(Context context, List<GetSettingResponse> settings) {
        put(context, "settings", settings);
    }

    public static List<GetSettingResponse> getSettingResponse(Context context) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // GetSettingResponse objects instead of plain maps.
        return get(context, "settings", new TypeToken<List<GetSettingResponse>>() {}.getType());
    }

    public static void setMyEveryday1to1PlanResponse(Context context, GetMyEveryday1to1PlanResponse response) {
        put(context, "everyday", response);
    }

    public static GetMyEveryday1to1PlanResponse getMyEveryday1to1PlanResponse(Context context) {
        return get(context, "everyday", GetMyEveryday1to1PlanResponse.class);
    }

    public static void setUserProfileData(Context context, GetUserProfileResponse response) {
        put(context, "profile", response);
    }

    public static GetUserProfileResponse getUserProfileData(Context context) {
        return get(context, "profile", GetUserProfileResponse.class);
    }

    public static void setScheduleCallBackSubmitData(Context context, SubmitScheduleCallRequestResponse data) {
        put(context, "schedule", data);
    }

    public static SubmitScheduleCallRequestResponse getScheduleCallBackSubmitData(Context context) {
        return get(context, "schedule", SubmitScheduleCallRequestResponse.class);
    }

    public static void setPrescriptionRefillModel(Context context, PrescriptionRefillData data) {
        put(context, "prescription", data);
    }

    public static PrescriptionRefillData getPrescriptionRefillModel(Context context) {
        return get(context, "prescription", PrescriptionRefillData.class);
    }

    public static void setWiTTLoginModel(Context context, GetWiTTLoginResponse response) {
        put(context, "witt", response);
    }

    /** Caches a side ("front" or "back") of the membership card as Base64 PNG. */
    public static void storeMembershipCard(Context context, String side, String base64Png) {
        // The string is stored raw, not through put, so it is not JSON-quoted; the keys become
        // "card_front" and "card_back", and logout clears them with the rest of PREF.
        prefs(context).edit().putString("card_" + side, base64Png).apply();
    }

    /** The cached side, or "" when none is stored (callers decode the result). */
    public static String getMemberShipCard(Context context, String side) {
        return prefs(context).getString("card_" + side, "");
    }

    // ---- errors and UI ---------------------------------------------------------------------

    /**
     * Turns an error body into text: the body's "message", mapped through the app messages when
     * it is one of their keys. A body that isn't JSON is returned as it is.
     */
    public static String getError(String errorBody) {
        // The raw body is the fallback for every path that finds no message field.
        String message = errorBody;
        try {
            // Any parse failure, including a getAsString on a non-primitive field, is caught below
            // and leaves message as the raw body.
            JsonElement element = JsonParser.parseString(errorBody);
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                // When both spellings are present, the lowercase "message" wins.
                if (object.has("message")) message = object.get("message").getAsString();
                else if (object.has("Message")) message = object.get("Message").getAsString();
            }
        } catch (Exception e) {
            // not JSON: shown as it is
        }
        // For example, {"message":"K"} gives the mapped text when englishAppMessage has key "K",
        // and "K" itself otherwise.
        Object text = englishAppMessage == null || message == null ? null : englishAppMessage.get(message);
        return text != null ? text.toString() : message;
    }

    public static void showSnackBar(View view, String message) {
        if (view == null || message == null) return;
        // Shows a long Toast rather than a Snackbar; the view is used only to get a context.
        Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void showNetworkDialog(Context context) {
        if (context == null) return;
        // The OK button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle("No internet connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network gives null and so false; an active network that is still connecting
        // also counts as false.
        return info != null && info.isConnected();
    }

    public static boolean isAppOnForeground(Context context) {
        if (context == null) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns null when the system has no process list to give, which is handled below.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static void hideKeyboardFrom(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard belongs to the view's window, so the token must come from a view that
        // is attached.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ---- dates -----------------------------------------------------------------------------

    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy"};

    /**
     * The formats are tried in order and the first strict match wins. "2024-03-05" fails the first
     * format because it lacks the 'T' and matches the second. parse reads only a leading match, so
     * "2024-03-05T10:00:00.123" still matches the first.
     */
    private static Date parseDate(String date) {
        for (String format : DATE_FORMATS) {
            try {
                // A fresh formatter is made for each attempt because SimpleDateFormat is not safe
                // to share between threads.
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                // Strict parsing rejects dates such as 13/40/2024 instead of rolling them over.
                sdf.setLenient(false);
                return sdf.parse(date);
            } catch (ParseException e) {
                // try the next format
            }
        }
        // Null means no format matched; both callers turn this into their own fallback.
        return null;
    }

    /** Whole years from a birth date to today, as text; "" when the date can't be read. */
    public static String calculateAge(String birthDate) {
        Date date = birthDate == null ? null : parseDate(birthDate);
        if (date == null) return "";
        Calendar dob = Calendar.getInstance();
        dob.setTime(date);
        Calendar today = Calendar.getInstance();
        // Example: born 1990-06-15, today 2025-03-01, gives 2025 - 1990 = 35.
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // Day 60 of the year is before day 166, so the birthday has not come yet and the age drops
        // to 34.
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) age--;
        return String.valueOf(age);
    }

    /** A server date as MM/dd/yyyy; the input as it is when it can't be read. */
    public static String changeOnlyFormate(String date) {
        Date parsed = date == null ? null : parseDate(date);
        // For example, "2024-03-05T10:00:00" becomes "03/05/2024"; unreadable input, including
        // null, is returned unchanged.
        return parsed == null ? date : new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(parsed);
    }

    /** A real MM/dd/yyyy date. */
    public static boolean isValidateDate(String date) {
        // The regex requires two-digit month and day, so "3/5/2024" fails before parsing; strict
        // parsing then rejects "02/30/2024".
        if (date == null || !date.matches("\\d{2}/\\d{2}/\\d{4}")) return false;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        sdf.setLenient(false);
        try {
            sdf.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** An MM/dd/yyyy date that is not in the future. */
    public static boolean isPastBirthdate(String date) {
        if (!isValidateDate(date)) return false;
        try {
            // "Not after now" accepts today, because today's date at midnight is already in the
            // past.
            return !new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(date).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean validWebURLorNot(String url) {
        // Null and "" are rejected before the pattern is applied.
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    private static Date parseUTC(String utc) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // The server's slot times carry no zone and are read as UTC; the formatters below use the
        // device's zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.parse(utc);
    }

    /** A UTC slot as the local label shown in the time-slot spinners, e.g. "Mon 12/21 02:30 PM". */
    public static String convertUTCToLocalForTimeSlot(String utc) {
        try {
            // For example, "2024-12-21T19:30:00" on a device at UTC-5 becomes "Sat 12/21 02:30
            // PM".
            return new SimpleDateFormat("EEE MM/dd hh:mm a", Locale.US).format(parseUTC(utc));
        } catch (Exception e) {
            // Any failure, including null input, gives back the original string.
            return utc;
        }
    }

    /** A UTC slot as local time, the value of "CallbackTimeInLocal". */
    public static String getDateForCallBackTimeInLocal(String utc) {
        try {
            // Same instant in the device zone with no zone suffix: 19:30 UTC at UTC-5 becomes
            // "2024-12-21T14:30:00".
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(parseUTC(utc));
        } catch (Exception e) {
            return utc;
        }
    }

    // ---- misc ------------------------------------------------------------------------------

    public static String getDeviceName() {
        // For example, manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String inputStreamToString(InputStream inputStream) throws IOException {
        StringBuilder builder = new StringBuilder();
        // Read as UTF-8; readLine strips line endings, and each line gets '\n' back, so non-empty
        // output always ends with a newline.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) builder.append(line).append('\n');
        // Closing the reader also closes the passed stream.
        reader.close();
        return builder.toString();
    }

    /**
     * Asks the app-info host (a setting, see ApiClient.BASE_APP_INFO) which address this device
     * comes from, and logs it.
     */
    public static class GetPublicIP extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The request goes to BASE_APP_INFO + "ip"; the 10-second limit applies to
                // connecting only.
                HttpURLConnection connection = (HttpURLConnection) new URL(ApiClient.BASE_APP_INFO + "ip").openConnection();
                connection.setConnectTimeout(10000);
                // trim removes the trailing newline that inputStreamToString adds.
                return inputStreamToString(connection.getInputStream()).trim();
            } catch (Exception e) {
                // Any failure gives null, which onPostExecute logs as "null".
                return null;
            }
        }

        @Override
        protected void onPostExecute(String ip) {
            // Runs on the main thread after doInBackground, with its return value.
            Log.i("Public IP", "" + ip);
        }
    }
}
