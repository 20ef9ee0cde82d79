/*
 * Each exchange goes from serve, by its path, to analytics, the caller's address, generated files
 * and pages, or api, which checks the test switches and then runs the Route named by the rest of
 * the path. A Route marked auth, or any call sent with an Authorization header, needs the token of
 * a session that loginAnswer made less than TOKEN_LIFE_MS before, else it answers 401; that
 * session's member becomes Req.me, and family limits contact ids to that member's family. Handlers
 * edit the seeded member objects in place, so changes last while the server runs; an ApiError
 * becomes its status and message, and any other exception a 500.
 */
package com.draveria.rdhmemberapp.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * A stand-in for the app's REST server (Rest/ApiInterface), for running and testing the app on
 * this machine. It listens on 127.0.0.1 only, holds its data in memory, seeded at start from
 * stubs/seed.json (or the file named by the system property rdh.seed), where "{base}" becomes
 * http://127.0.0.1:PORT. Paths: /app/getappinfo, /api/NAME (the ApiInterface paths),
 * /analytics (the Amplitude server URL), /files/... (card images, profile photos, the benefit
 * summary) and /pages/... (the web pages that the seed links to).
 *
 * Members for tests: requests (endpoint, number, fields, files [field, name, contentType, size,
 * bytes], contactId), mails (endpoint, kind "mail"/"text", to, fields), events (analytics events
 * as sent), codes (the last verification code per "contact:ID" or "user:USERNAME"),
 * member(username) (the live record: password, clinical, email...), maintenance (true: every
 * /app and /api call answers 503), failing (NAME -> the error status that call answers) and
 * delays (NAME -> milliseconds that call waits before it answers). Errors answer {"message": "..."}.
 */
public class ApiServer {

    public final List<Map<String, Object>> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, Object>> mails = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public volatile boolean maintenance;
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();
    public final Map<String, Long> delays = new ConcurrentHashMap<>();

    static final long TOKEN_LIFE_MS = 12 * 60 * 60 * 1000L;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final HttpServer server;
    private final JsonObject seed;
    private final JsonArray members;
    private final Map<String, Object[]> sessions = new ConcurrentHashMap<>(); // token -> {contact, expiry}
    private final Map<String, JsonObject> bioTokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> resetHashes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> clinicalReads = new ConcurrentHashMap<>(); // token -> contact last read
    private final Map<String, Object[]> profileImages = new ConcurrentHashMap<>(); // contact id -> {type, bytes}
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextNumber = 100001;
    private int nextUserId = 900;

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    static class Req {
        String name;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        List<Map<String, Object>> files = new ArrayList<>();
        String token;
        JsonObject me; // the logged-in member, for calls with Authorization

        String q(String key) {
            return query.get(key);
        }

        String s(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        }
    }

    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("rdh.seed", "stubs/seed.json"))), StandardCharsets.UTF_8);
        seed = JsonParser.parseString(text.replace("{base}", "http://127.0.0.1:" + port())).getAsJsonObject();
        members = seed.getAsJsonArray("members");
        for (JsonElement m : members) {
            if (m.getAsJsonObject().has("userId")) {
                nextUserId = Math.max(nextUserId, m.getAsJsonObject().get("userId").getAsInt() + 1);
            }
        }
        server.createContext("/", this::serve);
        addRoutes();
    }

    public ApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String appInfoUrl() {
        return "http://127.0.0.1:" + port() + "/app/";
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api";
    }

    /** The stored member record for a username, or null. */
    public JsonObject member(String username) {
        for (JsonElement e : members) {
            JsonObject m = e.getAsJsonObject();
            if (m.has("username") && m.get("username").getAsString().equalsIgnoreCase(username)) {
                return m;
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("API stand-in running. App info URL: " + s.appInfoUrl());
        System.out.println("Base URL: " + s.baseUrl() + "  Analytics: http://127.0.0.1:" + s.port() + "/analytics");
    }

    // ---- the endpoints ----

    private void addRoutes() {
        // Before login
        route("getappinfo", false, r -> obj("baseUrl", baseUrl()));
        route("LoginUser", false, r -> {
            JsonObject m = member(r.s("username"));
            if (m == null || !m.get("password").getAsString().equals(r.body.has("password") ? r.body.get("password").getAsString() : "")) {
                throw new ApiError(400, "The username or password is incorrect.");
            }
            return loginAnswer(m);
        });
        route("LoginUserWithBioAccessToken", false, r -> {
            JsonObject m = bioTokens.get(r.s("bioAccessToken"));
            if (m == null) {
                throw new ApiError(400, "Fingerprint login is no longer valid. Please log in with your password.");
            }
            return loginAnswer(m);
        });
        route("GetContactDetailByFirstNameLastNameBirthDate", false, r -> findContact(m ->
                str(m, "firstName").equalsIgnoreCase(r.s("FirstName")) && str(m, "lastName").equalsIgnoreCase(r.s("LastName"))
                        && day(str(m, "birthDate")).equals(day(r.s("BirthDate")))));
        route("GetContactDetailBySSNDOB", false, r -> findContact(m -> r.s("SSN").replaceAll("\\D", "").length() >= 4
                && str(m, "ssn").replaceAll("\\D", "").endsWith(r.s("SSN").replaceAll("\\D", ""))
                && day(str(m, "birthDate")).equals(day(r.s("BirthDate")))));
        route("GetContactDetailByRecordKey", false, r -> findContact(m -> !r.s("RedirectID").isEmpty()
                && str(m, "recordKey").equalsIgnoreCase(r.s("RedirectID"))));
        route("SendOpenVerificationCode", false, r -> {
            JsonObject m = contactById(r.q("contactID"));
            if ("true".equalsIgnoreCase(r.q("IsPrimaryPhone"))) m.addProperty("mobile", r.q("mobileNo"));
            String code = newCode("contact:" + m.get("id").getAsInt(), "SendOpenVerificationCode", r.q("mobileNo"));
            return data(obj("verificationCode", code));
        });
        route("ValidateUserNameAndSendVerificationCode", false, r -> {
            JsonObject m = member(r.q("userName") == null ? "" : r.q("userName").trim());
            if (m == null) {
                throw new ApiError(404, "We could not find an account with that username.");
            }
            String hash = UUID.randomUUID().toString().replace("-", "");
            resetHashes.put(hash, m);
            String code = newCode("user:" + m.get("username").getAsString(), "ValidateUserNameAndSendVerificationCode", str(m, "mobile"));
            return data(obj("mobileNo", str(m, "mobile"), "verificationCode", code, "passwordResetHash", hash));
        });
        route("RegisterUser", false, r -> {
            JsonObject m = contactById(r.s("ContactId"));
            if (r.s("username").isEmpty() || r.s("Password").isEmpty()) {
                throw new ApiError(400, "Please enter a username and a password.");
            }
            if (member(r.s("username")) != null) {
                throw new ApiError(400, "The username " + r.s("username") + " is already taken.");
            }
            if (m.has("username")) {
                throw new ApiError(400, "This member already has an account.");
            }
            m.addProperty("username", r.s("username"));
            m.addProperty("password", r.body.get("Password").getAsString());
            m.addProperty("userId", nextUserId++);
            return obj("message", "You have been successfully registered.", "userId", m.get("userId").getAsInt());
        });
        route("ForgotPassword", false, r -> {
            JsonObject m = resetHashes.get(r.s("passwordResetHash"));
            if (m == null) {
                throw new ApiError(400, "The password reset request has expired. Please start again.");
            }
            setPassword(m, r);
            resetHashes.remove(r.s("passwordResetHash"));
            return obj("message", "Your password has been changed.");
        });
        route("SendMailForRegistrationHelp", false, r -> obj("message", "Our team will contact you to help you register.",
                "requestNumber", store(r, null)));

        // After login: the logged-in member and the lists
        route("GetBioAccessToken", true, r -> {
            String bio = UUID.randomUUID().toString();
            bioTokens.put(bio, r.me);
            return data(bio);
        });
        route("ChangeMyPassword", true, r -> {
            if (!r.me.get("password").getAsString().equals(r.body.has("OldPassword") ? r.body.get("OldPassword").getAsString() : "")) {
                throw new ApiError(400, "The current password is incorrect.");
            }
            setPassword(r.me, r);
            return obj("message", "Your password has been changed.");
        });
        route("GetMyProfile", true, r -> {
            Object[] img = profileImages.get(str(r.me, "id"));
            return data(obj("firstName", str(r.me, "firstName"), "lastName", str(r.me, "lastName"), "phoneMobile", str(r.me, "mobile"),
                    "email", str(r.me, "email"), "imageFullPath", img == null ? null : root() + "/files/profile/" + str(r.me, "id") + "?v=" + img[2]));
        });
        route("UpdateProfileImage", true, r -> {
            String id = str(r.me, "id");
            int n = store(r, r.me);
            if (r.files.isEmpty()) {
                profileImages.remove(id);
            } else {
                profileImages.put(id, new Object[]{r.files.get(0).get("contentType"), r.files.get(0).get("bytes"), n});
            }
            return obj("message", r.files.isEmpty() ? "Your photo has been removed." : "Your photo has been updated.",
                    "imageFullPath", r.files.isEmpty() ? null : root() + "/files/profile/" + id + "?v=" + n);
        });
        route("GetTenantSettingValueByGroupName", true, r -> {
            JsonObject groups = seed.getAsJsonObject("settings");
            return groups.has(r.q("groupName")) ? groups.get(r.q("groupName")) : new JsonArray();
        });
        route("GetStates", true, r -> data(seed.get("states")));
        route("FillLanguagePreference", true, r -> data(seed.get("languages")));
        route("GetSpecialty", true, r -> data(seed.get("specialties")));
        route("FillClaimTypes", true, r -> data(seed.get("claimTypes")));
        route("FillProviderTypes", true, r -> data(seed.get("providerTypes")));
        route("GetExtraHelpTypeList", true, r -> data(seed.get("extraHelpTypes")));
        route("GetHealthConcerns", true, r -> data(seed.get("healthConcerns")));
        route("GetMobileAppPrivacyPolicy", true, r -> data(seed.getAsJsonObject("tenant").get("privacyPolicy")));
        route("GetWittLoginUrl", true, r -> data(obj("loginUrl", seed.get("wittLoginUrl").getAsString() + "?member=" + str(r.me, "id"))));
        route("MyEveryday1to1Plan", true, r -> data(plan(r.me, "everyday1to1Plan")));
        route("GetActivePlanDetails", true, r -> data(obj("text1", plan(r.me, "activePlanText1").getAsString())));
        route("GetCaseScheduleTimeSlots", true, r -> timeSlots());

        // After login: a member of the family, by contactID
        route("GetRelatedContacts", true, r -> {
            family(r.me, r.q("contactID"));
            JsonArray list = new JsonArray();
            for (JsonObject m : familyOf(r.me)) {
                list.add(familyEntry(m));
            }
            return data(list);
        });
        route("GetContactDetailsByContactId", true, r -> data(familyEntry(family(r.me, r.q("contactID")))));
        route("GetMembershipCard", true, r -> {
            JsonObject m = family(r.me, r.q("contactID"));
            String id = str(m, "id");
            JsonArray images = new JsonArray();
            images.add(root() + "/files/card/" + id + "/front.png");
            if (!m.has("cardFrontOnly")) { // a test's member whose card has no back image
                images.add(root() + "/files/card/" + id + "/back.png");
            }
            return data(obj("images", images));
        });
        route("GetGroupDetailByContactId", true, r -> {
            JsonObject m = family(r.me, r.q("contactID"));
            return data(obj("name", name(m), "groupName", plan(m, "groupName").getAsString(), "groupID", plan(m, "groupID").getAsString(),
                    "membershipID", str(m, "recordKey"), "email", str(m, "email"),
                    "mobile", str(m, "mobile").replaceFirst("^(\\d{3})(\\d{3})(\\d{4})$", "($1) $2-$3"))); // as the delete-account form takes it
        });
        route("GetMemberPlanYearByContactId", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement y : plan(family(r.me, r.q("contactID")), "planYears").getAsJsonArray()) {
                list.add(obj("planYear", y.getAsString()));
            }
            return data(list);
        });
        route("GetBenefitSummaryLink", true, r -> data(obj("benefitSummaryLink", plan(family(r.me, r.q("contactID")), "benefitSummaryLink").getAsString())));
        route("GetEPaymentCardByContactId", true, r -> data(plan(family(r.me, r.q("contactID")), "ePaymentCard")));
        route("GetMemberClinicalDataByContactId", true, r -> {
            JsonObject m = family(r.me, r.q("contactID"));
            clinicalReads.put(r.token, m);
            return data(clinical(m).deepCopy());
        });
        route("InsertUpdateMemberClinicalData", true, r -> {
            JsonObject m = clinicalReads.getOrDefault(r.token, r.me); // the body names no member: the one last read
            JsonObject c = clinical(m);
            for (String list : new String[]{"medicationList", "appointmentList"}) {
                JsonArray kept = new JsonArray();
                if (r.body.has(list) && r.body.get(list).isJsonArray()) {
                    for (JsonElement e : r.body.getAsJsonArray(list)) {
                        JsonObject o = e.getAsJsonObject();
                        if (!(o.has("isDeleted") && o.get("isDeleted").getAsBoolean())) {
                            kept.add(o);
                        }
                    }
                }
                c.add(list, kept);
            }
            for (String key : new String[]{"healthCondition", "medicalNeed"}) {
                if (r.body.has(key) && !r.body.get(key).isJsonNull()) {
                    c.add(key, r.body.get(key));
                }
            }
            return obj("message", "Your records have been updated.");
        });
        route("UpdateContact", true, r -> {
            JsonObject m = family(r.me, r.s("id"));
            for (String key : new String[]{"email", "gender", "firstName", "middleName", "lastName", "birthDate", "memberIsActive"}) {
                if (r.body.has(key) && !r.body.get(key).isJsonNull()) {
                    m.add(key, r.body.get(key));
                }
            }
            if (r.body.has("mobileNo")) {
                m.addProperty("mobile", r.s("mobileNo"));
            }
            if (r.body.has("address") && r.body.get("address").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : r.body.getAsJsonObject("address").entrySet()) {
                    m.add(e.getKey(), e.getValue());
                }
            }
            return obj("message", "The member's details have been updated.");
        });

        // After login: requests that are stored and numbered
        route("CreateScheduleACallbackRequest", true, r -> {
            JsonObject m = family(r.me, r.s("ContactId"));
            if (r.s("CallbackPhone").isEmpty()) {
                throw new ApiError(400, "Please enter a phone number for the callback.");
            }
            int n = store(r, m);
            JsonObject answer = obj("TenantID", 1, "ContactId", m.get("id").getAsInt(),
                    "CallbackTitle", r.s("CallbackTitle").isEmpty() ? r.s("callBackTitle") : r.s("CallbackTitle"),
                    "RequestReason", r.s("RequestReason"), "CallbackTime", r.s("CallbackTime"),
                    "CaseTypeId", r.body.has("CaseTypeId") ? r.body.get("CaseTypeId").getAsInt() : null,
                    "CaseSubTypeId", r.body.has("CaseSubTypeId") ? r.body.get("CaseSubTypeId").getAsInt() : null,
                    "CallbackPhone", r.s("CallbackPhone"), "FirstName", str(m, "firstName"), "CallbackTimeInLocal", r.s("CallbackTimeInLocal"));
            answer.add("data", obj("isCreatedCase", true, "isSentTextToContact", false, "isSentTextToSPRUCE", false,
                    "isAddUpdatedCustomFields", r.body.has("AdditionalDataJson") || r.body.has("AppointmentData"), "referralAuthNumber", n));
            return answer;
        });
        route("CreateOutOfPocketRequests", true, r -> {
            JsonObject m = family(r.me, r.s("ContactId"));
            if (!plan(m, "planYears").getAsJsonArray().contains(new JsonPrimitive(r.s("planYear")))) {
                throw new ApiError(400, "Please select a plan year.");
            }
            if (!r.s("Email").contains("@")) {
                throw new ApiError(400, "Please enter a valid email address.");
            }
            int n = store(r, m);
            JsonArray names = new JsonArray();
            for (JsonObject f : familyOf(m)) {
                names.add(obj("name", name(f)));
            }
            JsonObject answer = data(names);
            answer.addProperty("requestNumber", n);
            return answer;
        });
        route("ExtraHelpSubmissions", true, r -> {
            JsonObject m = family(r.me, r.s("contactId"));
            if (r.s("description").isEmpty()) {
                throw new ApiError(400, "Please enter your question.");
            }
            if (r.body.has("isUpdateAsMemberEmail") && r.body.get("isUpdateAsMemberEmail").getAsBoolean() && !r.s("emailAddress").isEmpty()) {
                m.addProperty("email", r.s("emailAddress"));
            }
            return obj("message", "Your question has been sent.", "requestNumber", store(r, m));
        });
        route("ExtraHelpDeleteAccountRequest", true, r -> obj("message", "Your request to delete your account has been sent.",
                "requestNumber", store(r, family(r.me, r.s("ContactId")))));
        route("UploadClaim", true, r -> {
            JsonObject m = family(r.me, r.s("EntityId"));
            if (r.files.isEmpty()) {
                throw new ApiError(400, "Please add a bill or receipt.");
            }
            return obj("message", "Your bill has been submitted.", "requestNumber", store(r, m));
        });
        route("ExtraHelpRequest", true, r -> {
            JsonObject m = family(r.me, r.s("contactId"));
            boolean known = false;
            for (JsonElement t : seed.getAsJsonArray("extraHelpTypes")) {
                known |= t.getAsJsonObject().get("id").getAsString().equals(r.s("extraHelpTypeId"));
            }
            if (!known) {
                throw new ApiError(400, "Please select the kind of help you need.");
            }
            return obj("message", "Your request has been sent.", "requestNumber", store(r, m));
        });

        // After login: mails and texts
        route("SendMemberShipCard", true, r -> {
            JsonObject m = family(r.me, r.s("ContactId"));
            String card = root() + "/files/card/" + str(m, "id") + "/front.png";
            return obj("message", "The membership card has been sent.", "sent", send(r, "Membership card of " + name(m) + ": " + card));
        });
        route("SendMailandText", true, r -> {
            JsonObject m = family(r.me, r.s("ContactId"));
            return obj("message", "The payment information has been sent.",
                    "sent", send(r, "Payment information for " + name(m) + ": " + plan(m, "paymentInfo").getAsString()));
        });
        route("SendBenefitSummaryLinkEmailText", true, r -> {
            JsonObject m = family(r.me, r.s("contactId"));
            if (!r.s("emailAddress").contains("@")) {
                throw new ApiError(400, "Please enter a valid email address.");
            }
            mail(r.name, "mail", r.s("emailAddress"), r.body, "Benefit summary: " + plan(m, "benefitSummaryLink").getAsString());
            return obj("message", "The benefit summary has been sent.");
        });
    }

    private void route(String name, boolean auth, Handler handler) {
        routes.put(name, new Route(auth, handler));
    }

    // ---- the work behind the endpoints ----

    private JsonObject loginAnswer(JsonObject m) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Object[]{m, System.currentTimeMillis() + TOKEN_LIFE_MS});
        return data(obj("accessToken", token, "contactID", m.get("id").getAsInt(), "tenantId", 1, "userId", m.get("userId").getAsInt(),
                "name", name(m), "firstName", str(m, "firstName"), "email", str(m, "email"), "mobileNo", str(m, "mobile")));
    }

    private void setPassword(JsonObject m, Req r) throws ApiError {
        String p = r.body.has("NewPassword") ? r.body.get("NewPassword").getAsString() : "";
        if (p.isEmpty() || !p.equals(r.body.has("ConfirmPassword") ? r.body.get("ConfirmPassword").getAsString() : "")) {
            throw new ApiError(400, "The new password and its confirmation do not match.");
        }
        m.addProperty("password", p);
    }

    private JsonObject findContact(java.util.function.Predicate<JsonObject> test) throws ApiError {
        for (JsonElement e : members) {
            JsonObject m = e.getAsJsonObject();
            if (test.test(m)) {
                JsonObject d = obj("contactId", m.get("id").getAsInt(), "mobile", str(m, "mobile"));
                d.add("userId", m.has("userId") ? m.get("userId") : JsonNull.INSTANCE);
                return data(d);
            }
        }
        throw new ApiError(404, "We could not find a member with these details.");
    }

    private JsonObject contactById(String id) throws ApiError {
        for (JsonElement e : members) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(404, "We could not find this member.");
    }

    /** The primary member and everyone on the same plan. */
    private List<JsonObject> familyOf(JsonObject m) {
        String head = m.has("familyOf") ? m.get("familyOf").getAsString() : str(m, "id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : members) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "id").equals(head) || (o.has("familyOf") && o.get("familyOf").getAsString().equals(head))) {
                list.add(o);
            }
        }
        return list;
    }

    /** A member of the logged-in member's family, by contact id; 404 for anyone else. */
    private JsonObject family(JsonObject me, String id) throws ApiError {
        for (JsonObject o : familyOf(me)) {
            if (str(o, "id").equals(id == null ? "" : id.trim())) {
                return o;
            }
        }
        throw new ApiError(404, "This member is not on your plan.");
    }

    /** A plan value of the member, else of the primary member of the family. */
    private JsonElement plan(JsonObject m, String key) {
        if (m.has(key)) {
            return m.get(key);
        }
        return familyOf(m).get(0).has(key) ? familyOf(m).get(0).get(key) : new JsonPrimitive("");
    }

    private JsonObject clinical(JsonObject m) {
        if (!m.has("clinical")) {
            m.add("clinical", obj("medicationList", new JsonArray(), "appointmentList", new JsonArray(),
                    "healthCondition", obj("notes", ""), "medicalNeed", obj("medicalNeed", false)));
        }
        return m.getAsJsonObject("clinical");
    }

    private JsonObject familyEntry(JsonObject m) {
        JsonObject o = obj("id", m.get("id").getAsInt(), "name", name(m), "birthDate", day(str(m, "birthDate")) + "T00:00:00",
                "isPrimary", !m.has("familyOf"), "accountID", plan(m, "accountID").getAsString(), "groupID", plan(m, "groupID").getAsString(),
                "employer", plan(m, "employer").getAsString());
        for (String key : new String[]{"firstName", "middleName", "lastName", "email", "mobile", "address1", "address2", "city",
                "state", "stateCode", "country", "postalCode", "gender", "relationship", "memberIsActive"}) {
            o.add(key, m.has(key) ? m.get(key) : JsonNull.INSTANCE);
        }
        return o;
    }

    private JsonObject timeSlots() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        long half = 30 * 60 * 1000L;
        JsonArray list = new JsonArray();
        list.add(obj("isRightAwaySlot", true, "utcTimeSlot", f.format(new Date(now))));
        for (long t = (now / half + 1) * half; list.size() < 17; t += half) {
            list.add(obj("isRightAwaySlot", false, "utcTimeSlot", f.format(new Date(t))));
        }
        return data(list);
    }

    private String newCode(String key, String endpoint, String to) {
        String code = String.format("%05d", random.nextInt(100000)); // OTPFragment takes 5 digits
        codes.put(key, code);
        mail(endpoint, "text", to, null, "Your verification code is " + code);
        System.out.println("Verification code for " + key + " (" + to + "): " + code);
        return code;
    }

    /** Sends the text to the request's Email and MobileNo; answers how many went out. */
    private int send(Req r, String text) throws ApiError {
        int sent = 0;
        if (!r.s("Email").isEmpty()) {
            mail(r.name, "mail", r.s("Email"), r.body, text);
            sent++;
        }
        if (!r.s("MobileNo").isEmpty()) {
            mail(r.name, "text", r.s("MobileNo"), r.body, text);
            sent++;
        }
        if (sent == 0) {
            throw new ApiError(400, "Please enter an email address or a mobile number.");
        }
        return sent;
    }

    private void mail(String endpoint, String kind, String to, JsonObject fields, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("endpoint", endpoint);
        m.put("kind", kind);
        m.put("to", to);
        m.put("fields", fields == null ? new LinkedHashMap<>() : map(fields));
        m.put("text", text);
        mails.add(m);
    }

    private synchronized int store(Req r, JsonObject contact) {
        int n = nextNumber++;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("endpoint", r.name);
        m.put("number", n);
        m.put("fields", map(r.body));
        m.put("files", r.files);
        m.put("contactId", contact == null ? null : contact.get("id").getAsInt());
        requests.add(m);
        return n;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/analytics")) {
                analytics(ex);
            } else if (path.equals("/app/ip")) {
                // the address the request came from, as a public-IP service answers it
                reply(ex, 200, ex.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.startsWith("/files/") || path.startsWith("/pages/")) {
                file(ex, path);
            } else if (path.startsWith("/app/") || path.startsWith("/api/")) {
                api(ex, path.substring(5));
            } else {
                reply(ex, 404, obj("message", "Not found."));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, obj("message", "Something went wrong. Please try again later."));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name) throws Exception {
        if (maintenance) {
            reply(ex, 503, obj("message", "We are doing some maintenance. Please try again later."));
            return;
        }
        if (delays.containsKey(name)) {
            Thread.sleep(delays.get(name));
        }
        if (failing.containsKey(name)) {
            reply(ex, failing.get(name), obj("message", "The service " + name + " failed."));
            return;
        }
        Route route = routes.get(name);
        if (route == null) {
            reply(ex, 404, obj("message", "Unknown service " + name + "."));
            return;
        }
        Req r = new Req();
        r.name = name;
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                r.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (route.auth || auth != null) {
            r.token = auth == null ? "" : auth.replaceFirst("^Bearer ", "").trim();
            Object[] session = sessions.get(r.token);
            if (session == null || (Long) session[1] < System.currentTimeMillis()) {
                sessions.remove(r.token);
                reply(ex, 401, obj("message", "Your session has expired. Please log in again."));
                return;
            }
            r.me = (JsonObject) session[0];
        }
        byte[] bytes = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(bytes, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else if (bytes.length > 0) {
            JsonElement body = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            if (body.isJsonObject()) {
                r.body = body.getAsJsonObject();
            }
        }
        try {
            reply(ex, 200, route.handler.handle(r));
        } catch (ApiError e) {
            reply(ex, e.code, obj("message", e.getMessage()));
        }
    }

    /** Fields go into r.body as strings; files into r.files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String field = head.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("field", field);
                f.put("name", head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                f.put("contentType", head.matches("(?is).*content-type:.*") ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : "application/octet-stream");
                f.put("size", content.length);
                f.put("bytes", content);
                r.files.add(f);
            } else {
                r.body.addProperty(field, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private void analytics(HttpExchange ex) throws IOException {
        byte[] bytes = readAll(ex.getRequestBody());
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            bytes = readAll(new GZIPInputStream(new ByteArrayInputStream(bytes)));
        }
        JsonObject body = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray list = body.has("events") ? body.getAsJsonArray("events") : new JsonArray();
        for (JsonElement e : list) {
            events.add(map(e));
        }
        reply(ex, 200, obj("code", 200, "events_ingested", list.size(), "payload_size_bytes", bytes.length,
                "server_upload_time", System.currentTimeMillis()));
    }

    /** Card images (a plain colour each side), profile photos, the benefit summary and pages. */
    private void file(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/");
        byte[] bytes;
        String type;
        if (path.matches("/files/card/\\d+/(front|back)\\.png")) {
            BufferedImage img = new BufferedImage(340, 214, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(p[4].startsWith("front") ? new Color(0x1E5AA8) : new Color(0x2E8B57));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
            type = "image/png";
        } else if (path.startsWith("/files/profile/") && profileImages.containsKey(p[3])) {
            Object[] img = profileImages.get(p[3]);
            bytes = (byte[]) img[1];
            type = (String) img[0];
        } else if (path.endsWith(".pdf")) {
            bytes = ("%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj 2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj "
                    + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 100]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);
            type = "application/pdf";
        } else if (path.startsWith("/pages/")) {
            String title = p[p.length - 1].replace('-', ' ');
            bytes = ("<html><body><h1>" + title + "</h1><p>Page served by the API stand-in.</p></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            reply(ex, 404, obj("message", "Not found."));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private void reply(HttpExchange ex, int code, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }

    // ---- small helpers ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> map(JsonElement e) {
        return gson.fromJson(e, Map.class);
    }

    private String root() {
        return "http://127.0.0.1:" + port();
    }

    private static JsonObject data(Object value) {
        return obj("data", value);
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) {
                o.add(k, JsonNull.INSTANCE);
            } else if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String name(JsonObject m) {
        return (str(m, "firstName") + " " + str(m, "lastName")).trim();
    }

    /** A date as yyyy-MM-dd, from MM/dd/yyyy or yyyy-MM-dd[THH:mm:ss]. */
    private static String day(String date) {
        String d = date.trim();
        if (d.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
            String[] p = d.split("/");
            return String.format("%s-%02d-%02d", p[2], Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        }
        return d.length() >= 10 ? d.substring(0, 10) : d;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
