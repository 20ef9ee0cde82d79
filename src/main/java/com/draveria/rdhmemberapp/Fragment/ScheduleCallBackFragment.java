/*
 * Shows a screen where the member picks a family member and a callback topic, then opens the
 * matching request screen in MainActivity. Once the activity exists, initializeview binds the
 * views and listeners and, when a network is present, calls callGetFamilyMemberAPI. Its callback
 * fills the shared Utils.myFamilyResponses and Utils.familyMember lists and preselects the
 * logged-in member. Each topic click writes Utils.caseTypeId and Utils.caseSubTypeID and stores a
 * request object through Utils before checking that a member is chosen. Utils.shouldAllowBack is
 * false while the family request is in flight.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetMyFamilyResponse;
import com.draveria.rdhmemberapp.Models.SubmitScheduleCallRequestResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the member pick a family member and a callback topic, then hands off to the matching
 * request screen in MainActivity. The spinner's position 0 is always the "Select Member"
 * placeholder, so every topic button treats position 0 (or -1, no list) as "no member chosen".
 */
public class ScheduleCallBackFragment extends Fragment implements View.OnClickListener {

    /**
     * Used only for a 50 ms buzz when a topic is tapped without a member chosen.
     */
    private Vibrator myVib;

    LinearLayout btnBenefitSummary, btnExtraHelp, btnMedicationRefill, btnMemberShipCard, btnNotFeelingWell;
    Button btnBack;
    FrameLayout llviewScheduleCallBack;
    ArrayAdapter familyAdapter;
    Spinner familySpinner;
    /**
     * Id of the member matched by the spinner listener or by the login preselection.
     */
    private int selectedUserID;

    public  ScheduleCallBackFragment()
    {
    }

    public static ScheduleCallBackFragment newInstance() {
        return new ScheduleCallBackFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_schedule_call_back, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, not in onCreateView, because initializeview reads them through
        // getView(), which is set only after onCreateView returns.
        initializeview();
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

    }

    /**
     * Binds views, sets one shared click handler for all topic buttons and Back, and starts the
     * family fetch or shows the network dialog instead.
     */
    private void initializeview() {

        familySpinner = getView().findViewById(R.id.spinnerSelectMember);
        btnBenefitSummary = getView().findViewById(R.id.btnBenefitSummary);
        btnExtraHelp = getView().findViewById(R.id.btnExtraHelp);
        btnMedicationRefill = getView().findViewById(R.id.btnMedicationRefill);
        btnMemberShipCard = getView().findViewById(R.id.btnMemberShipCard);
        btnNotFeelingWell = getView().findViewById(R.id.btnNotFeelingWell);
        btnBack = getView().findViewById(R.id.btnBack);
        llviewScheduleCallBack = getView().findViewById(R.id.llviewScheduleCallBack);

        btnBenefitSummary.setOnClickListener(this);
        btnExtraHelp.setOnClickListener(this);
        btnMedicationRefill.setOnClickListener(this);
        btnMemberShipCard.setOnClickListener(this);
        btnNotFeelingWell.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Matches the selected label against member names without breaking, so if two
                // members share a name the last one's id wins. The placeholder matches no member,
                // so picking it keeps the previous selectedUserID. Example: labels [Select Member,
                // Ann, Bob]; choosing Bob matches myFamilyResponses index 1.
                for (int j = 0; Utils.myFamilyResponses != null && j < Utils.myFamilyResponses.size(); j++) {
                    if (Utils.myFamilyResponses.get(j).getName().equals(adapterView.getSelectedItem())) {
                        selectedUserID = Utils.myFamilyResponses.get(j).getId();
                    }
                }
                // Stores a request object carrying only the selected label as first name,
                // including the placeholder text when position 0 is chosen.
                SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse = new SubmitScheduleCallRequestResponse();
                submitScheduleCallRequestResponse.setFirstName(familySpinner.getSelectedItem().toString());
                Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        if (Utils.isNetworkConnected(getActivity())) {
            callGetFamilyMemberAPI();
        } else {
            Utils.showNetworkDialog(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The header is set on every start, so returning to this fragment restores its title.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setHeaderText(getResources().getString(R.string.schedule_callback_));
        }
    }


    @Override
    public void onClick(View v) {
        // Created empty and stored by each topic case below, so that write replaces the object the
        // spinner listener saved with the first name.
        SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse = new SubmitScheduleCallRequestResponse();
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (v.getId()) {
            case R.id.btnNotFeelingWell:
                // Case ids are written before the member check, so they change even when the tap
                // is rejected and no screen opens.
                Utils.caseSubTypeID = 1;
                Utils.caseTypeId = 1;
                Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);
                // Position 0 is the placeholder row, and -1 means the list never loaded. Any other
                // position is a real member at myFamilyResponses index position - 1.
                if (!(familySpinner.getSelectedItemPosition() <= 0)) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = ((MainActivity) getActivity());
                        mainActivity.setMedicalNeedFragment();
                    }
                } else {
                    myVib.vibrate(50);
                    // The selected row view may be absent, for example before the adapter has been
                    // set, so the inline error is only set when it exists; the snackbar shows
                    // either way.
                    if (familySpinner.getSelectedView() != null)
                        ((TextView) familySpinner.getSelectedView()).setError("Please Select Member");
                    Utils.showSnackBar(llviewScheduleCallBack, "Please select member!");
                }
                break;
            case R.id.btnMemberShipCard:
                // Membership card tap uses type 3 with subtype 3 and opens the ID card request
                // screen.
                Utils.caseTypeId = 3;
                Utils.caseSubTypeID = 3;
                Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);
                if (!(familySpinner.getSelectedItemPosition() <= 0)) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = ((MainActivity) getActivity());
                        mainActivity.setRequestIDCardFragment();
                    }
                } else {
                    myVib.vibrate(50);
                    if (familySpinner.getSelectedView() != null)
                        ((TextView) familySpinner.getSelectedView()).setError("Please Select Member");
                    Utils.showSnackBar(llviewScheduleCallBack, "Please select member!");
                }
                break;
            case R.id.btnExtraHelp:
                // Extra help uses type 4 with subtype 5 and opens the general request screen.
                Utils.caseSubTypeID = 5;
                Utils.caseTypeId = 4;
                Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);
                if (!(familySpinner.getSelectedItemPosition() <= 0)) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = ((MainActivity) getActivity());
                        mainActivity.setSomethingElseFragment();
                    }
                } else {
                    myVib.vibrate(50);
                    if (familySpinner.getSelectedView() != null)
                        ((TextView) familySpinner.getSelectedView()).setError("Please Select Member");
                    Utils.showSnackBar(llviewScheduleCallBack, "Please select member!");
                }
                break;

            case R.id.btnMedicationRefill:
                // Medication refill shares type 1 with "not feeling well" and differs only by
                // subtype 2.
                Utils.caseSubTypeID = 2;
                Utils.caseTypeId = 1;
                Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);
                if (!(familySpinner.getSelectedItemPosition() <= 0)) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = ((MainActivity) getActivity());
                        mainActivity.setPrescriptionRefillFragment();
                    }
                } else {
                    myVib.vibrate(50);
                    if (familySpinner.getSelectedView() != null)
                        ((TextView) familySpinner.getSelectedView()).setError("Please Select Member");
                    Utils.showSnackBar(llviewScheduleCallBack, "Please select member!");
                }
                break;

            case R.id.btnBenefitSummary:
                // Benefit summary uses type 3 with subtype 4, the same type as the membership
                // card.
                Utils.caseSubTypeID = 4;
                Utils.caseTypeId = 3;
                Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);
                if (!(familySpinner.getSelectedItemPosition() <= 0)) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = ((MainActivity) getActivity());
                        mainActivity.setBenefitAndFAQFragment();
                    }
                } else {
                    myVib.vibrate(50);
                    if (familySpinner.getSelectedView() != null)
                        ((TextView) familySpinner.getSelectedView()).setError("Please Select Member");
                    Utils.showSnackBar(llviewScheduleCallBack, "Please select member!");
                }
                break;

            // Back needs no member selection and skips the case id writes and the stored request
            // object.
            case R.id.btnBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = ((MainActivity) getActivity());
                    mainActivity.onBackPressed();
                }
                break;
        }
    }

    /**
     * Fetches the logged-in contact's family members with the saved access token and fills the
     * spinner. The progress bar and the back lock stay on until a response or failure arrives.
     */
    public void callGetFamilyMemberAPI() {
        final Call<GetMyFamilyResponse> get_family_member;
        // Back is locked before the request starts. Each branch below that finds the activity
        // unlocks it again together with hiding the progress bar.
        Utils.shouldAllowBack = false;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mainActivity = ((MainActivity) getActivity());
            GetLoginResponse getLoginResponse = Utils.getLoginModel(getActivity());
            mainActivity.showProgressBar();
            get_family_member = ApiClient.getClient(mainActivity).get_family_members(getLoginResponse.getData().getContactID().toString(), getLoginResponse.getData().getAccessToken());
        } else {
            get_family_member = null;
        }

        get_family_member.enqueue(new Callback<GetMyFamilyResponse>() {
            @Override
            public void onResponse(Call<GetMyFamilyResponse> call, Response<GetMyFamilyResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {

                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = ((MainActivity) getActivity());
                        Utils.myFamilyResponses = new ArrayList<>();
                        // The body's data replaces the shared list and may be null, which is why
                        // later reads of myFamilyResponses check for null.
                        Utils.myFamilyResponses = response.body().getData();

                        Utils.familyMember = new ArrayList<>();
                        // The placeholder is always label 0, so member i of myFamilyResponses
                        // appears at spinner position i + 1, even when the data is empty.
                        Utils.familyMember.add("Select Member");
                        if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {
                            for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                                Utils.familyMember.add(Utils.myFamilyResponses.get(i).getName());
                            }
                        }
                        familyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, Utils.familyMember);
                        familyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Setting the adapter makes the spinner fire onItemSelected for its first
                        // row, which runs the name match and stores the placeholder label.
                        familySpinner.setAdapter(familyAdapter);
                        // Preselect the logged-in member (offset by the "Select Member" placeholder)
                        if (getActivity() != null && getActivity() instanceof MainActivity && Utils.myFamilyResponses != null) {
                            GetLoginResponse getLoginResponse = Utils.getLoginModel(getActivity());
                            for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                                // Compares the login contact id as text with each member id turned
                                // to text. Example: contact id 42 and member index 2 with id 42
                                // select spinner position 3.
                                if (getLoginResponse.getData().getContactID().toString().equals(Utils.myFamilyResponses.get(i).getId() + "")) {
                                    selectedUserID = Utils.myFamilyResponses.get(i).getId();
                                    // setSelection fires onItemSelected, which looks the member up
                                    // again by name and overwrites the stored request with that
                                    // member's name.
                                    familySpinner.setSelection(i + 1);
                                    break;
                                }
                            }
                        }
                        mainActivity.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = ((MainActivity) getActivity());
                        mainActivity.setLoginScreen();
                        Utils.clearSharedPreference(mainActivity);
                        mainActivity.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            // Reading or parsing the error body can throw. The exception is only
                            // printed, and the progress bar is still hidden and back unlocked
                            // afterwards.
                            Utils.showSnackBar(llviewScheduleCallBack, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((MainActivity) getActivity()).hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<GetMyFamilyResponse> call, Throwable t) {
                // Runs on transport failure such as no connection or timeout. It is skipped when
                // the fragment is no longer attached, so the snackbar and progress handling need
                // an activity.
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewScheduleCallBack, "We are unable to connect server. Please try after sometime.");
                    ((MainActivity) getActivity()).hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
}
