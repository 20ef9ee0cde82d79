/*
 * Runs a schedule-a-callback form: the user picks a family member and a time slot, enters a phone
 * number and a request text, and the form posts a callback request. After the view exists,
 * initializeview binds the widgets and, if online, calls callGetFamilyMemberAPI. That call's
 * success fills the member spinner, preselects the logged-in contact and then chains into
 * callGetTimeSlotAPI, which fills the time spinner and the UTC list kept beside it. Submit
 * validates in onClick, stores the request reason through Utils, and calls
 * callScheduleCallBackAPI, whose success copies the chosen slot into static Utils popup fields
 * before showing LoadDialog. State is shared through static Utils fields and the
 * SubmitScheduleCallRequestResponse kept by Utils.getScheduleCallBackSubmitData and
 * setScheduleCallBackSubmitData.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetMyFamilyResponse;
import com.draveria.rdhmemberapp.Models.GetTimeSlotResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.Models.SubmitScheduleCallRequestResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BenefitAndFAQFragment extends Fragment implements View.OnClickListener
{
    /**
     * Both adapters are built inside network callbacks, so they stay null until the matching
     * response arrives; until then the spinners have no items.
     */
    ArrayAdapter familyAdapter, timeSlotAdapter;
    Spinner familySpinner;
    EditText edtWhatCanWeHelpYou, edit_masked_phone, edtMedicalNeed, edtPrescriptionNeed;
    Button btnSubmit, btnBack;
    RadioButton radioNoMedical, radioYesMedical;
    RadioButton radioNoPrescription, radioYesPrescription;
    FrameLayout llviewBenifitAndFAQ;
    Spinner spinnerTimeSlot;
    /**
     * Raw UTC slot strings from the server, with the "Select Convenient Time" placeholder at index
     * 0. Submit indexes this list by the time spinner's position. For server data [right-away R,
     * A, B], the spinner shows [placeholder, right-away label, local A, local B] and this list
     * holds [placeholder, R, A, B], so position 2 maps to A.
     */
    private ArrayList<String> serverTimeSlot;
    /**
     * Labels shown in the time spinner: the placeholder, then the right-away label when the first
     * returned slot is flagged, then every non-right-away slot converted to local time.
     */
    private ArrayList<String> myTimeSlot;
    /**
     * Contact id sent as ContactId; set by the member spinner listener and by the preselection in
     * callGetFamilyMemberAPI.
     */
    private int selectedUserID;
    private Vibrator myVib;
    /**
     * Local copy of the persisted request data; it is re-read from Utils before each use because
     * the member listener replaces the stored object.
     */
    SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse;
    /**
     * mobileNumber holds the digits-only phone that is sent; callBackTitle is the raw help text,
     * set in onClick just before callScheduleCallBackAPI reads it.
     */
    String mobileNumber, callBackTitle;
    FragmentTransaction fragmentTransaction;
    LoadDialog loadDialog;
    boolean isMedicalSatisfied;
    boolean isPrescriptionSatisfied = false;

    public static BenefitAndFAQFragment newInstance()
    {
        return new BenefitAndFAQFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_benifit_and_f_a_q, container, false);
    }

    /**
     * Views are bound in initializeview before the listeners below are attached, because those
     * listeners use the fields it assigns. onActivityCreated runs after onCreateView, so getView()
     * already returns the inflated layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initializeview();
        // myVib is used for the short haptic pulse on every validation error and on successful
        // submission.
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Each radio listener acts only when its button becomes checked: "no" hides the matching
        // detail field and "yes" shows it. Unchecking triggers nothing, because the partner
        // button's check handles the visibility change.
        radioNoMedical.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    edtMedicalNeed.setVisibility(View.GONE);
                }
            }
        });

        radioYesMedical.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    edtMedicalNeed.setVisibility(View.VISIBLE);
                }
            }
        });
        radioNoPrescription.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    edtPrescriptionNeed.setVisibility(View.GONE);
                }
            }
        });

        radioYesPrescription.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    edtPrescriptionNeed.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Binds widgets from the inflated layout, attaches click and selection listeners, loads the
     * stored request data and starts the member fetch. It must run after onCreateView, since every
     * lookup goes through getView().
     */
    private void initializeview()
    {
        familySpinner = getView().findViewById(R.id.spinnerSelectMember);
        edtWhatCanWeHelpYou = getView().findViewById(R.id.edtWhatCanWeHelpYou);
        edit_masked_phone = getView().findViewById(R.id.edit_masked_phone);
        btnSubmit = getView().findViewById(R.id.btnSubmit);
        radioNoMedical = getView().findViewById(R.id.radioNoMedical);
        radioYesMedical = getView().findViewById(R.id.radioYesMedical);
        edtMedicalNeed = getView().findViewById(R.id.edtMedicalNeed);
        llviewBenifitAndFAQ = getView().findViewById(R.id.llviewBenifitAndFAQ);
        spinnerTimeSlot = getView().findViewById(R.id.spinnerTimeSlot);
        // Records the chosen time position in Utils.selectedItem_faq, which the time adapter's
        // getDropDownView reads to highlight that row.
        spinnerTimeSlot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Utils.selectedItem_faq = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        radioNoPrescription = getView().findViewById(R.id.radioNoPrescription);
        radioYesPrescription = getView().findViewById(R.id.radioYesPrescription);
        edtPrescriptionNeed = getView().findViewById(R.id.edtPrescriptionNeed);
        btnBack = getView().findViewById(R.id.btnBack);
        btnSubmit.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());
        // Maps the selected member name to its id by scanning Utils.myFamilyResponses. The loop
        // does not break, so with duplicate names the last match wins. For the "Select a Member"
        // placeholder no name normally matches, and selectedUserID keeps its earlier value.
        familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                for (int i = 0; Utils.myFamilyResponses != null && i < Utils.myFamilyResponses.size(); i++)
                {

                    if (Utils.myFamilyResponses.get(i).getName().equals(parent.getSelectedItem())) {

                        selectedUserID = Utils.myFamilyResponses.get(i).getId();
                    }
                }
                // Stores a fresh object holding only the first name. Any request reason stored
                // earlier is dropped, which is why onClick re-reads the stored data before adding
                // the reason.
                SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse = new SubmitScheduleCallRequestResponse();
                submitScheduleCallRequestResponse.setFirstName(familySpinner.getSelectedItem().toString());
                Utils.setScheduleCallBackSubmitData(getActivity(),submitScheduleCallRequestResponse);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // When offline, only the network dialog appears and neither spinner gets an adapter, so
        // submit stops at the member check.
        if (Utils.isNetworkConnected(getActivity()))
        {
            callGetFamilyMemberAPI();
        } else {
            Utils.showNetworkDialog(getActivity());
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v)
    {
        // The keyboard is hidden for every click, before the button is identified.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (v.getId())
        {
            case R.id.btnSubmit:
                // Position 0 is the "Select a Member" placeholder, so only positions above 0 are
                // real members.
                if (familySpinner.getSelectedItemPosition() > 0) {
                    // The selected item is null while the time spinner has no adapter, for example
                    // when the server returned no slots. The placeholder text must match the
                    // string added in callGetTimeSlotAPI exactly.
                    if (spinnerTimeSlot.getSelectedItem() != null && !spinnerTimeSlot.getSelectedItem().equals("Select Convenient Time")) {
                        if (TextUtils.isEmpty(edit_masked_phone.getText().toString())) {
                            myVib.vibrate(50);
                            Utils.showSnackBar(llviewBenifitAndFAQ, "Callback Phone is required.");
                        } else {
                            // Only an entry of exactly 14 characters is accepted. For example,
                            // "(555) 123-4567" has 14 characters and is later stripped to
                            // "5551234567" in callScheduleCallBackAPI.
                            if (edit_masked_phone.getText().toString().length() == 14) {
                                if (!TextUtils.isEmpty(edit_masked_phone.getText().toString()) && edit_masked_phone.getText().toString().length() == 14) {
                                    String whatCanWeHelpYou = edtWhatCanWeHelpYou.getText().toString();
                                    // The reason sent to the server carries the question as a
                                    // prefix. callBackTitle keeps the bare text, which is later
                                    // trimmed to a title.
                                    String requestReason = "What can we help you with?:" + whatCanWeHelpYou;
                                    this.callBackTitle = edtWhatCanWeHelpYou.getText().toString();
                                    // Re-read: the member spinner listener stored a fresh object.
                                    submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());
                                    submitScheduleCallRequestResponse.setRequestReason(requestReason);
                                    Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);
                                } else {
                                    myVib.vibrate(50);
                                    Utils.showSnackBar(llviewBenifitAndFAQ, "Callback Phone is required.");
                                }
                                // The request is sent only after the reason has been stored,
                                // because callScheduleCallBackAPI reads it back from Utils.
                                if (Utils.isNetworkConnected(getActivity())) {
                                    callScheduleCallBackAPI();
                                } else {
                                    Utils.showNetworkDialog(getActivity());
                                }
                            } else {
                                myVib.vibrate(50);
                                Utils.showSnackBar(llviewBenifitAndFAQ, "Please enter valid mobile number.");
                            }
                        }
                    } else {
                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewBenifitAndFAQ, "Please select a convenient time.");

                    }
                } else {
                    myVib.vibrate(50);
                    Utils.showSnackBar(llviewBenifitAndFAQ, "Please select a member.");
                }
                break;
            case R.id.btnBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onBackPressed();
                }
                break;
        }
    }

    /**
     * The header text is reset each time the fragment starts, so returning to this screen restores
     * its title.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setHeaderText(getResources().getString(R.string.schedule_a_callback));

        }
    }

    /**
     * Both lists restart with the same placeholder, so index 0 lines up between what is shown and
     * what is sent. No progress bar is shown here. The bar shown by callGetFamilyMemberAPI stays
     * up until this call's callback hides it.
     */
    public void callGetTimeSlotAPI() {

        myTimeSlot = new ArrayList<String>();
        myTimeSlot.add("Select Convenient Time");
        serverTimeSlot = new ArrayList<String>();
        serverTimeSlot.add("Select Convenient Time");
        GetLoginResponse getLoginResponse = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {

            getLoginResponse = Utils.getLoginModel(getActivity());
        }
        // The slot query uses the case type and subtype ids held in static Utils fields, along
        // with the stored login's access token.
        Call<GetTimeSlotResponse> getTimeSlotResponseCall = ApiClient.getClient((MainActivity) getActivity()).get_time_slot(Utils.caseTypeId, Utils.caseSubTypeID, getLoginResponse.getData().getAccessToken());
        getTimeSlotResponseCall.enqueue(new Callback<GetTimeSlotResponse>() {
            @Override
            public void onResponse(Call<GetTimeSlotResponse> call, Response<GetTimeSlotResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful())
                {
                    MainActivity mainActivity = (MainActivity) getActivity();

                    if (getActivity() != null && getActivity() instanceof MainActivity) {

                        // With a null body or an empty slot list, no adapter is set and the time
                        // spinner stays empty.
                        if (response.body() != null) {
                            if (response.body().getData().size() > 0) {
                                List<GetTimeSlotResponse.DataBean> dataBeanList = response.body().getData();

                                // Only the first returned slot is checked for the right-away flag
                                // when deciding whether to add the right-away label. The loop then
                                // adds every non-right-away slot as a local time, and every slot's
                                // UTC string to serverTimeSlot.
                                if (dataBeanList.get(0).getIsRightAwaySlot())
                                {

                                    myTimeSlot.add(getActivity().getResources().getString(R.string.rightAway) + "");

                                }
                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    if (!response.body().getData().get(i).getIsRightAwaySlot()) {
                                        myTimeSlot.add(Utils.convertUTCToLocalForTimeSlot(response.body().getData().get(i).getUtcTimeSlot()));
                                    }
                                    serverTimeSlot.add(response.body().getData().get(i).getUtcTimeSlot());
                                }
                                // getDropDownView passes null instead of convertView, so each row
                                // is freshly inflated and gets its own background. The row at
                                // Utils.selectedItem_faq is light gray and all others are white.
                                timeSlotAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_layout, myTimeSlot) {
                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        View mView = super.getDropDownView(position, null, parent);

                                        if (position == Utils.selectedItem_faq) {
                                            mView.setBackgroundColor(Color.LTGRAY);
                                        } else {
                                            mView.setBackgroundColor(Color.WHITE);
                                        }
                                        return mView;
                                    }
                                };
                                timeSlotAdapter.setDropDownViewResource(R.layout.spinner_layout);
                                spinnerTimeSlot.setAdapter(timeSlotAdapter);
                            }
                        }

                        // This hides the progress bar that callGetFamilyMemberAPI showed, since
                        // the family success path leaves it visible.
                        mainActivity.hideProgressBar();
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.setLoginScreen();
                        Utils.clearSharedPreference(mainActivity);
                        mainActivity.hideProgressBar();
                    }

                } else {
                    // Other failures show the server's message extracted by Utils.getError; if
                    // reading or parsing the error body throws, the exception is only printed.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llviewBenifitAndFAQ, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ((MainActivity) getActivity()).hideProgressBar();
                    }
                }
            }

            // Transport failures, such as no connection or a timeout, end up here with a generic
            // message.
            @Override
            public void onFailure(Call<GetTimeSlotResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewBenifitAndFAQ, "We are unable to connect server. Please try after sometime.");
                    ((MainActivity) getActivity()).hideProgressBar();
                }
            }
        });
    }

    /**
     * Builds the JSON body from the form, the stored reason and the login data, then posts it. The
     * stored data is reloaded first so the reason written by onClick is included.
     */
    public void callScheduleCallBackAPI() {
        submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());
        GetLoginResponse getLoginResponse = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showProgressBar();
            getLoginResponse = Utils.getLoginModel(getActivity());
        }
        mobileNumber = edit_masked_phone.getText().toString();
        // Removes brackets, spaces and any of -+.^:, so only the digits remain; "(555) 123-4567"
        // becomes "5551234567".
        mobileNumber = mobileNumber.replace("(", "").
                replace(")", "").
                replace(" ", "").replaceAll("[-+.^:,]", "").trim();

        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("TenantID",  getLoginResponse.getData().getTenantId());
        paramObject.addProperty("ContactId", selectedUserID);

        // A title of 40 or more characters is cut to its first 40 characters plus "...", so a
        // 40-character title is sent as 43 characters. An empty title is sent as "Not Specified".
        if (callBackTitle.length()>=40) {
            paramObject.addProperty("CallbackTitle",  callBackTitle.substring(0,40)+"...");
        }
        else {
            if(!TextUtils.isEmpty(callBackTitle)) {
                paramObject.addProperty("CallbackTitle", callBackTitle);
            }
            else{
                paramObject.addProperty("CallbackTitle", "Not Specified");
            }
        }
        paramObject.addProperty("requestSpecialty", "RDH: Benefit Info");
        // Concatenating with "" turns a missing reason into the text "null" rather than omitting
        // the property.
        paramObject.addProperty("RequestReason", submitScheduleCallRequestResponse.getRequestReason()+"");

        // Choosing the right-away label sends the first returned slot, serverTimeSlot index 1,
        // with Priority 1. Any other choice sends the UTC string at the spinner's own position
        // with Priority 0.
        if (spinnerTimeSlot.getSelectedItem().equals(getActivity().getResources().getString(R.string.rightAway) + "")) {
            paramObject.addProperty("CallbackTime", serverTimeSlot.get(1));
            paramObject.addProperty("CallbackTimeInLocal", Utils.getDateForCallBackTimeInLocal(serverTimeSlot.get(1)));
            paramObject.addProperty("Priority", 1);
        }
        else
        {
            paramObject.addProperty("CallbackTime", serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()) + "");
            paramObject.addProperty("CallbackTimeInLocal", Utils.getDateForCallBackTimeInLocal(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition())));
            paramObject.addProperty("Priority",0);
        }

        paramObject.addProperty("CaseTypeId", Utils.caseTypeId);
        paramObject.addProperty("CaseSubTypeId", Utils.caseSubTypeID);
        paramObject.addProperty("CallbackPhone", mobileNumber);
        // FirstName comes from the logged-in user, not from the member chosen in the spinner; the
        // chosen member goes only as ContactId.
        paramObject.addProperty("FirstName", getLoginResponse.getData().getFirstName());

        Log.v("Json String", paramObject.toString());

        Call<SubmitScheduleCallRequestResponse> submitScheduleCallRequestResponseCall = ApiClient.getClient((MainActivity) getActivity()).create_callback_request(getLoginResponse.getData().getAccessToken(), paramObject );

        submitScheduleCallRequestResponseCall.enqueue(new Callback<SubmitScheduleCallRequestResponse>() {
            @Override
            public void onResponse(Call<SubmitScheduleCallRequestResponse> call, Response<SubmitScheduleCallRequestResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    MainActivity mainActivity = (MainActivity) getActivity();

                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        // Slot strings are parsed as UTC without a zone suffix and formatted in
                        // the device zone. For example, "...T14:00:00" on a device at UTC+1 gives
                        // popupCurrentTime "03:00 PM" and popupAdditionalTime "03:30 PM".
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat simpleDateFormat2ForEndTime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                        simpleDateFormat2.setTimeZone(TimeZone.getDefault());
                        simpleDateFormat2ForEndTime.setTimeZone(TimeZone.getDefault());
                        simpleDateFormat3.setTimeZone(TimeZone.getDefault());
                        try {
                            Date date = null;
                            if (spinnerTimeSlot.getSelectedItem().equals(getActivity().getResources().getString(R.string.rightAway) + "")) {
                                // isSelectedRightAaway records whether the right-away option was
                                // submitted, alongside the popup time fields.
                                Utils.isSelectedRightAaway = true;
                                date = simpleDateFormat.parse(serverTimeSlot.get(1));
                            }
                            else
                            {
                                Utils.isSelectedRightAaway = false;
                                date = simpleDateFormat.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }
                            Utils.popupCurrentTime = simpleDateFormat2.format(date);

                            Date date2 = null;
                            if (spinnerTimeSlot.getSelectedItem().equals(getActivity().getResources().getString(R.string.rightAway) + "")) {
                                Utils.isSelectedRightAaway = true;
                                date2 = simpleDateFormat.parse(serverTimeSlot.get(1));
                            }
                            else
                            {
                                Utils.isSelectedRightAaway = false;
                                date2 = simpleDateFormat.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition()));
                            }
                            // The end of the window is the slot start plus 30 minutes. The
                            // format-then-parse round trip in UTC yields the same instant before
                            // it is formatted in local time.
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date2);
                            cal.add(Calendar.MINUTE, 30);
                            Utils.popupAdditionalTime = simpleDateFormat2.format( simpleDateFormat.parse( simpleDateFormat.format(cal.getTime() ) ) );

                            // popupMobileNumber keeps the masked text as typed, unlike the
                            // digits-only number sent to the server.
                            Utils.popupMobileNumber = edit_masked_phone.getText().toString();
                            if (spinnerTimeSlot.getSelectedItem().equals(getActivity().getResources().getString(R.string.rightAway) + "")) {
                                Utils.popupDate = simpleDateFormat3.format(simpleDateFormat.parse(serverTimeSlot.get(1)));
                            } else {
                                Utils.popupDate = simpleDateFormat3.format(simpleDateFormat.parse(serverTimeSlot.get(spinnerTimeSlot.getSelectedItemPosition())));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // A new dialog is created for each success. It receives the
                        // membership-benefits string as its "from" argument and cannot be
                        // dismissed by tapping outside or pressing back.
                        loadDialog = new LoadDialog();
                        if (!loadDialog.isVisible()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("from", getResources().getString(R.string.membership_benefits));
                            fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                            loadDialog.setCancelable(false);
                            loadDialog.setArguments(bundle);
                            loadDialog.show(fragmentTransaction, "loadDialog");
                            myVib.vibrate(50);
                        }
                        // The progress bar shown at the start of callScheduleCallBackAPI is hidden
                        // only once the dialog has been shown.
                        mainActivity.hideProgressBar();
                    }

                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.setLoginScreen();
                        Utils.clearSharedPreference(mainActivity);
                        mainActivity.hideProgressBar();
                    }

                } else {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llviewBenifitAndFAQ, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ((MainActivity) getActivity()).hideProgressBar();
                    }
                }
            }

            @Override
            public void onFailure(Call<SubmitScheduleCallRequestResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewBenifitAndFAQ, "We are unable to connect server. Please try after sometime.");
                    ((MainActivity) getActivity()).hideProgressBar();
                }
            }
        });
    }

    /**
     * Fetches the family of the logged-in contact and shows the progress bar first. Its success
     * path chains into callGetTimeSlotAPI, which is the call that hides that bar.
     */
    public void callGetFamilyMemberAPI()
    {
        GetLoginResponse getLoginResponse = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            getLoginResponse = Utils.getLoginModel(getActivity());
            mainActivity.showProgressBar();
        }
        Call<GetMyFamilyResponse> getFamilyMemberCall = ApiClient.getClient((MainActivity) getActivity()).get_family_members(getLoginResponse.getData().getContactID().toString(), getLoginResponse.getData().getAccessToken());
        getFamilyMemberCall.enqueue(new Callback<GetMyFamilyResponse>() {
            @Override
            public void onResponse(Call<GetMyFamilyResponse> call, Response<GetMyFamilyResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    // The server list replaces the shared Utils.myFamilyResponses. The name list
                    // starts with "Select a Member", so spinner position p corresponds to member
                    // index p - 1.
                    Utils.myFamilyResponses = new ArrayList<>();
                    Utils.myFamilyResponses = response.body().getData();
                    Utils.familyMember = new ArrayList<>();
                    Utils.familyMember.add("Select a Member");
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {
                            for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                                Utils.familyMember.add(Utils.myFamilyResponses.get(i).getName());
                            }
                        }
                    }
                    // The screen was left before the list arrived: nothing to fill.
                    if (!(getActivity() instanceof MainActivity)) {
                        return;
                    }
                    // The adapter wraps the shared static Utils.familyMember list directly.
                    familyAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, Utils.familyMember);
                    familyAdapter.setDropDownViewResource(R.layout.spinner_layout);
                    familySpinner.setAdapter(familyAdapter);
                    // Preselects the logged-in user's own entry by comparing the stored contact id
                    // with each member id as text. A match at member index 2 selects spinner
                    // position 3. The selection fires the member listener, which also stores a
                    // fresh request object.
                    if (getActivity() != null && getActivity() instanceof MainActivity && Utils.myFamilyResponses != null) {
                        GetLoginResponse getLoginResponse = Utils.getLoginModel(getActivity());
                        for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                            if (getLoginResponse.getData().getContactID().toString().equals(Utils.myFamilyResponses.get(i).getId() + "")) {
                                selectedUserID = Utils.myFamilyResponses.get(i).getId();
                                familySpinner.setSelection(i + 1);
                                break;
                            }
                        }
                    }

                    // Time slots are fetched only after the members are in place, so both spinners
                    // fill in that order.
                    if (Utils.isNetworkConnected(getActivity())) {
                        callGetTimeSlotAPI();
                    } else {
                        Utils.showNetworkDialog(getActivity());
                    }

                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    // For the codes Utils names unauthorized or internal server error, the session
                    // ends: the activity switches to login and the shared preferences are cleared.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.setLoginScreen();
                        Utils.clearSharedPreference(mainActivity);
                        mainActivity.hideProgressBar();
                    }

                } else {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llviewBenifitAndFAQ, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ((MainActivity) getActivity()).hideProgressBar();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetMyFamilyResponse> call, Throwable t) {
                // On a transport failure the member spinner gets no adapter, and time slots are
                // never requested.
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewBenifitAndFAQ, "We are unable to connect server. Please try after sometime.");
                    ((MainActivity) getActivity()).hideProgressBar();
                }
            }
        });

    }
}
