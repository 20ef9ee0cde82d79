/*
 * Shows a symptom picker for a chosen family member and hands the result to the next screen of the
 * host MainActivity. onCreateView inflates the layout once. onActivityCreated wires the views and
 * starts a network fetch of family members, whose response fills the spinner and preselects the
 * logged-in member. Tapping symptom cards toggles a flag and a colour per card. Next checks that a
 * member is chosen and that some symptom or "Other" text is given, joins them into one
 * comma-separated string, and stores it in static Utils fields and the schedule call-back data
 * before navigating on.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;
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
 * Acts as the single click listener for all fourteen symptom cards and both buttons, dispatching
 * on view id in onClick.
 */
public class NotFeelingWellFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls so the fragment reuses one inflated hierarchy, with the
     * cards, spinner and text left as the user last saw them.
     */
    View rootview;
    CardView cardAbdominalPain, cardNeckBackPain, cardArmLegPain, cardPinkEye, cardCoughCold, cardSoreThroat, cardDiarrhea,
            cardSexuallyTransmitted, cardEarnPain, cardUpperRespiratory, cardHeadache, cardUrinaryTract, cardNauseaVomiting,
            cardVaginalDischarge;
    /**
     * One flag per card, flipped together with that card's colour in onClick; btnNext reads only
     * these flags, never the colours, to decide what was picked.
     */
    boolean isAbdominalSelect, isNeckBackPainSelect, isArmLegPainSelect, isPinkEyeSelect, isCoughColdSelect, isSoreThroatSelect,
            isDiarrheaSelect, isSexuallySelect, isEarnPainSelect, isUpperRespiratorySelect, isHeadacheSelect, isUrinarySelect, isNauseaSelect, isVaginalSelect;
    Button btnNext, btnBack;
    EditText edtOthers;
    Spinner familySpinner;
    /**
     * Built in the family-members response from Utils.familyMember, so the spinner shows a
     * placeholder at position 0 followed by member names.
     */
    ArrayAdapter familyAdapter;
    /**
     * Combined symptoms string, card labels plus any "Other" text, passed to MainActivity when
     * moving to the questions screen.
     */
    String callBackTitle;
    FrameLayout llviewNotFeelingWell;
    /**
     * Id of the family member whose name matches the spinner selection; set by the spinner
     * listener and by the logged-in-member match after the fetch.
     */
    private int selectedUserID;
    private Bundle savedState = null;
    /**
     * Obtained in onActivityCreated and used only for the short buzz when Next is pressed without
     * a member selected.
     */
    private Vibrator myVib;

    /**
     * Plain factory with no arguments; the fragment reads no bundle, taking its shared data from
     * Utils instead.
     */
    public static NotFeelingWellFragment newInstance() {
        return new NotFeelingWellFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the cached view, so the flags and
        // the highlighted cards stay in step.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_not_feeling_well, container, false);
        }
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because initializeview looks everything up through getView(), which returns
        // the view from onCreateView only after that method has returned.
        initializeview();
        // Fetched after initializeview, so the vibrator is ready well before the user can press
        // Next.
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void initializeview() {
        familySpinner = getView().findViewById(R.id.spinnerSelectMember);
        btnBack = getView().findViewById(R.id.btnBack);
        btnNext = getView().findViewById(R.id.btnNext);
        cardAbdominalPain = getView().findViewById(R.id.cardAbdominalPain);
        cardNeckBackPain = getView().findViewById(R.id.cardNeckBackPain);
        cardArmLegPain = getView().findViewById(R.id.cardArmLegPain);
        cardPinkEye = getView().findViewById(R.id.cardPinkEye);
        cardCoughCold = getView().findViewById(R.id.cardCoughCold);
        cardSoreThroat = getView().findViewById(R.id.cardSoreThroat);
        cardDiarrhea = getView().findViewById(R.id.cardDiarrhea);
        cardSexuallyTransmitted = getView().findViewById(R.id.cardSexuallyTransmitted);
        cardEarnPain = getView().findViewById(R.id.cardEarnPain);
        cardUpperRespiratory = getView().findViewById(R.id.cardUpperRespiratory);
        cardHeadache = getView().findViewById(R.id.cardHeadache);
        cardUrinaryTract = getView().findViewById(R.id.cardUrinaryTract);
        cardNauseaVomiting = getView().findViewById(R.id.cardNauseaVomiting);
        cardVaginalDischarge = getView().findViewById(R.id.cardVaginalDischarge);
        edtOthers = getView().findViewById(R.id.edtOthers);
        llviewNotFeelingWell = getView().findViewById(R.id.llviewNotFeelingWell);
        // Every card and both buttons register this fragment, so each tap lands in onClick and is
        // routed by the view's id.
        cardAbdominalPain.setOnClickListener(this);
        cardNeckBackPain.setOnClickListener(this);
        cardArmLegPain.setOnClickListener(this);
        cardPinkEye.setOnClickListener(this);
        cardCoughCold.setOnClickListener(this);
        cardSoreThroat.setOnClickListener(this);
        cardDiarrhea.setOnClickListener(this);
        cardSexuallyTransmitted.setOnClickListener(this);
        cardEarnPain.setOnClickListener(this);
        cardUpperRespiratory.setOnClickListener(this);
        cardHeadache.setOnClickListener(this);
        cardUrinaryTract.setOnClickListener(this);
        cardNauseaVomiting.setOnClickListener(this);
        cardVaginalDischarge.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        // Fires on user picks and also when the adapter is set or setSelection is called after the
        // fetch, so those programmatic selections run this code too.
        familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int positionFamily, long l) {
                // Matches by display name against the shared member list. The loop never breaks,
                // so with duplicate names the last match wins. Utils.selectedid is rewritten on
                // every pass, ending with the last match, or with the earlier selectedUserID when
                // no name matches, as for the placeholder. On an empty list it is left untouched.
                for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                    if (Utils.myFamilyResponses.get(i).getName().equals(adapterView.getSelectedItem())) {
                        selectedUserID = Utils.myFamilyResponses.get(i).getId();
                    }
                    Utils.selectedid = selectedUserID;
                }
                // Builds a fresh request object carrying only the selected spinner text as first
                // name, which can be the placeholder, and hands it to
                // Utils.setScheduleCallBackSubmitData.
                SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse = new SubmitScheduleCallRequestResponse();
                submitScheduleCallRequestResponse.setFirstName(familySpinner.getSelectedItem().toString());
                Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);
                // Stored globally so that when the list is rebuilt in callGetFamilyMemberAPI,
                // setSelection(Utils.positionFamily) can restore it before the logged-in-member
                // match may override it.
                Utils.positionFamily = positionFamily;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Without a connection only the dialog is shown and nothing retries here; the spinner then
        // stays empty and Next reports that no member is selected.
        if (Utils.isNetworkConnected(getActivity())) {
            callGetFamilyMemberAPI();
        } else {
            Utils.showNetworkDialog(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start, so returning to this screen from a later one restores its header
        // title.
        if (getActivity() != null && (getActivity() instanceof MainActivity)) {
            ((MainActivity) getActivity()).setHeaderText(getResources().getString(R.string.i_have_medical_need));
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard on every click before dispatch, so tapping a card also dismisses
        // typing in the "Other" field.
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (v.getId()) {

            // Each card case follows the same toggle: an unset flag gets the select colour and is
            // set, a set flag gets the deselect colour and is cleared. For example, two taps on
            // this card leave isAbdominalSelect false and the card in the deselect colour.
            case R.id.cardAbdominalPain:
                if (!isAbdominalSelect) {
                    cardAbdominalPain.setCardBackgroundColor(getResources().getColor(R.color.select_not_felling_well));
                    isAbdominalSelect = true;
                } else {
                    cardAbdominalPain.setCardBackgroundColor(getResources().getColor(R.color.deselect_not_felling_well));
                    isAbdominalSelect = false;
                }

                break;

            case R.id.cardNeckBackPain:
                if (!isNeckBackPainSelect) {
                    cardNeckBackPain.setCardBackgroundColor(getResources().getColor(R.color.select_not_felling_well));
                    isNeckBackPainSelect = true;
                } else {
                    cardNeckBackPain.setCardBackgroundColor(getResources().getColor(R.color.deselect_not_felling_well));
                    isNeckBackPainSelect = false;
                }
                break;

            case R.id.cardArmLegPain:
                if (!isArmLegPainSelect) {
                    cardArmLegPain.setCardBackgroundColor(getResources().getColor(R.color.select_not_felling_well));
                    isArmLegPainSelect = true;
                } else {
                    cardArmLegPain.setCardBackgroundColor(getResources().getColor(R.color.deselect_not_felling_well));
                    isArmLegPainSelect = false;
                }
                break;

            case R.id.cardPinkEye:
                if (!isPinkEyeSelect) {
                    cardPinkEye.setCardBackgroundColor(getResources().getColor(R.color.select_not_felling_well));
                    isPinkEyeSelect = true;
                } else {
                    cardPinkEye.setCardBackgroundColor(getResources().getColor(R.color.deselect_not_felling_well));
                    isPinkEyeSelect = false;
                }
                break;
            case R.id.cardCoughCold:
                if (!isCoughColdSelect) {
                    cardCoughCold.setCardBackgroundColor(getResources().getColor(R.color.select_not_felling_well));
                    isCoughColdSelect = true;
                } else {
                    cardCoughCold.setCardBackgroundColor(getResources().getColor(R.color.deselect_not_felling_well));
                    isCoughColdSelect = false;
                }
                break;

            case R.id.cardSoreThroat:
                if (!isSoreThroatSelect) {
                    cardSoreThroat.setCardBackgroundColor(getResources().getColor(R.color.select_not_felling_well));
                    isSoreThroatSelect = true;
                } else {
                    cardSoreThroat.setCardBackgroundColor(getResources().getColor(R.color.deselect_not_felling_well));
                    isSoreThroatSelect = false;
                }
                break;

            case R.id.cardDiarrhea:
                if (!isDiarrheaSelect) {
                    cardDiarrhea.setCardBackgroundColor(getResources().getColor(R.color.select_not_felling_well));
                    isDiarrheaSelect = true;
                } else {
                    cardDiarrhea.setCardBackgroundColor(getResources().getColor(R.color.deselect_not_felling_well));
                    isDiarrheaSelect = false;
                }
                break;

            case R.id.cardSexuallyTransmitted:
                if (!isSexuallySelect) {
                    cardSexuallyTransmitted.setCardBackgroundColor(getResources().getColor(R.color.select_not_felling_well));
                    isSexuallySelect = true;
                } else {
                    cardSexuallyTransmitted.setCardBackgroundColor(getResources().getColor(R.color.deselect_not_felling_well));
                    isSexuallySelect = false;
                }
                break;

            case R.id.cardEarnPain:
                if (!isEarnPainSelect) {
                    cardEarnPain.setCardBackgroundColor(getResources().getColor(R.color.select_not_felling_well));
                    isEarnPainSelect = true;
                } else {
                    cardEarnPain.setCardBackgroundColor(getResources().getColor(R.color.deselect_not_felling_well));
                    isEarnPainSelect = false;
                }
                break;

            case R.id.cardUpperRespiratory:
                if (!isUpperRespiratorySelect) {
                    cardUpperRespiratory.setCardBackgroundColor(getResources().getColor(R.color.select_not_felling_well));
                    isUpperRespiratorySelect = true;
                } else {
                    cardUpperRespiratory.setCardBackgroundColor(getResources().getColor(R.color.deselect_not_felling_well));
                    isUpperRespiratorySelect = false;
                }
                break;

            case R.id.cardHeadache:
                if (!isHeadacheSelect) {
                    cardHeadache.setCardBackgroundColor(getResources().getColor(R.color.select_not_felling_well));
                    isHeadacheSelect = true;
                } else {
                    cardHeadache.setCardBackgroundColor(getResources().getColor(R.color.deselect_not_felling_well));
                    isHeadacheSelect = false;
                }
                break;

            case R.id.cardUrinaryTract:
                if (!isUrinarySelect) {
                    cardUrinaryTract.setCardBackgroundColor(getResources().getColor(R.color.select_not_felling_well));
                    isUrinarySelect = true;
                } else {
                    cardUrinaryTract.setCardBackgroundColor(getResources().getColor(R.color.deselect_not_felling_well));
                    isUrinarySelect = false;
                }
                break;

            case R.id.cardNauseaVomiting:
                if (!isNauseaSelect) {
                    cardNauseaVomiting.setCardBackgroundColor(getResources().getColor(R.color.select_not_felling_well));
                    isNauseaSelect = true;
                } else {
                    cardNauseaVomiting.setCardBackgroundColor(getResources().getColor(R.color.deselect_not_felling_well));
                    isNauseaSelect = false;
                }
                break;

            case R.id.cardVaginalDischarge:
                if (!isVaginalSelect) {
                    cardVaginalDischarge.setCardBackgroundColor(getResources().getColor(R.color.select_not_felling_well));
                    isVaginalSelect = true;
                } else {
                    cardVaginalDischarge.setCardBackgroundColor(getResources().getColor(R.color.deselect_not_felling_well));
                    isVaginalSelect = false;
                }
                break;

            // Does nothing unless hosted by MainActivity. It validates in order: a member must be
            // chosen first, then at least one symptom card or some "Other" text.
            case R.id.btnNext:
                if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse = new SubmitScheduleCallRequestResponse();
                    String Symptoms = null;
                    // Position 0 is the "Select a Member" placeholder that callGetFamilyMemberAPI
                    // puts first in the list; -1 means the list never loaded.
                    if (familySpinner.getSelectedItemPosition() > 0) {
                        // Counts as empty only when all fourteen flags are false and the "Other"
                        // text has length zero; whitespace-only text passes because
                        // TextUtils.isEmpty checks length, not content.
                        if (!isAbdominalSelect && !isNeckBackPainSelect && !isArmLegPainSelect && !isPinkEyeSelect && !isCoughColdSelect && !isSoreThroatSelect && !isDiarrheaSelect && !isSexuallySelect && !isEarnPainSelect && !isUpperRespiratorySelect && !isHeadacheSelect && !isUrinarySelect && !isNauseaSelect && !isVaginalSelect && TextUtils.isEmpty(edtOthers.getText().toString())) {
                            Utils.showSnackBar(llviewNotFeelingWell, " Please pick from health concerns or if none of these apply, specify using the ”Other” section below.");
                        } else {
                            // Appends labels in the fixed card order below, not in tap order. The
                            // first label is assigned directly and later ones are prefixed by a
                            // comma. For example, tapping headache and then sore throat yields the
                            // sore_throat string, a comma, then the headache string. Symptoms
                            // stays null when only "Other" is filled.
                            if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                                if (isAbdominalSelect) {
                                    if (TextUtils.isEmpty(Symptoms)) {
                                        Symptoms = getResources().getString(R.string.abdobinal_pain);
                                    } else {
                                        Symptoms = Symptoms + "," + getResources().getString(R.string.abdobinal_pain);
                                    }
                                }

                                if (isNeckBackPainSelect) {
                                    if (TextUtils.isEmpty(Symptoms)) {
                                        Symptoms = getResources().getString(R.string.neck_back_pain);
                                    } else {
                                        Symptoms = Symptoms + "," + getResources().getString(R.string.neck_back_pain);
                                    }
                                }

                                if (isArmLegPainSelect) {
                                    if (TextUtils.isEmpty(Symptoms)) {
                                        Symptoms = getResources().getString(R.string.arm_or_leg_pain);
                                    } else {
                                        Symptoms = Symptoms + "," + getResources().getString(R.string.arm_or_leg_pain);
                                    }
                                }

                                if (isPinkEyeSelect) {
                                    if (TextUtils.isEmpty(Symptoms)) {
                                        Symptoms = getResources().getString(R.string.pink_eye);
                                    } else {
                                        Symptoms = Symptoms + "," + getResources().getString(R.string.pink_eye);
                                    }
                                }

                                if (isCoughColdSelect) {
                                    if (TextUtils.isEmpty(Symptoms)) {
                                        Symptoms = getResources().getString(R.string.cough_cold_flu);
                                    } else {
                                        Symptoms = Symptoms + "," + getResources().getString(R.string.cough_cold_flu);
                                    }
                                }
                                if (isSoreThroatSelect) {
                                    if (TextUtils.isEmpty(Symptoms)) {
                                        Symptoms = getResources().getString(R.string.sore_throat);
                                    } else {
                                        Symptoms = Symptoms + "," + getResources().getString(R.string.sore_throat);
                                    }
                                }

                                if (isDiarrheaSelect) {
                                    if (TextUtils.isEmpty(Symptoms)) {
                                        Symptoms = getResources().getString(R.string.diarrhea_or_constipation);
                                    } else {
                                        Symptoms = Symptoms + "," + getResources().getString(R.string.diarrhea_or_constipation);
                                    }
                                }

                                if (isSexuallySelect) {
                                    if (TextUtils.isEmpty(Symptoms)) {
                                        Symptoms = getResources().getString(R.string.sexually_transmitted_disease_concerns);
                                    } else {
                                        Symptoms = Symptoms + "," + getResources().getString(R.string.sexually_transmitted_disease_concerns);
                                    }
                                }

                                if (isEarnPainSelect) {
                                    if (TextUtils.isEmpty(Symptoms)) {
                                        Symptoms = getResources().getString(R.string.ear_pain);
                                    } else {
                                        Symptoms = Symptoms + "," + getResources().getString(R.string.ear_pain);
                                    }
                                }

                                if (isUpperRespiratorySelect) {
                                    if (TextUtils.isEmpty(Symptoms)) {
                                        Symptoms = getResources().getString(R.string.upper_respiratory_infection);
                                    } else {
                                        Symptoms = Symptoms + "," + getResources().getString(R.string.upper_respiratory_infection);
                                    }
                                }
                                if (isHeadacheSelect) {
                                    if (TextUtils.isEmpty(Symptoms)) {
                                        Symptoms = getResources().getString(R.string.headache);
                                    } else {
                                        Symptoms = Symptoms + "," + getResources().getString(R.string.headache);
                                    }
                                }

                                if (isUrinarySelect) {
                                    if (TextUtils.isEmpty(Symptoms)) {
                                        Symptoms = getResources().getString(R.string.urinary_tract_infection);
                                    } else {
                                        Symptoms = Symptoms + "," + getResources().getString(R.string.urinary_tract_infection);
                                    }
                                }

                                if (isNauseaSelect) {
                                    if (TextUtils.isEmpty(Symptoms)) {
                                        Symptoms = getResources().getString(R.string.nausea_vomiting);
                                    } else {
                                        Symptoms = Symptoms + "," + getResources().getString(R.string.nausea_vomiting);
                                    }
                                }

                                if (isVaginalSelect) {
                                    if (TextUtils.isEmpty(Symptoms)) {
                                        Symptoms = getResources().getString(R.string.vaginal_discharge);
                                    } else {
                                        Symptoms = Symptoms + "," + getResources().getString(R.string.vaginal_discharge);
                                    }
                                }

                                // Selected symptoms plus the free-text "Other" entry
                                String SymptomsWithOthers;
                                // Puts "Other" text last. For example, with no cards and "fever"
                                // typed the result is "fever"; with Symptoms "A" it is "A,fever";
                                // with no text it is Symptoms unchanged.
                                if (!TextUtils.isEmpty(edtOthers.getText().toString())) {
                                    if (TextUtils.isEmpty(Symptoms)) {
                                        SymptomsWithOthers = edtOthers.getText().toString();
                                    } else {
                                        SymptomsWithOthers = Symptoms + "," + edtOthers.getText().toString();
                                    }
                                } else {
                                    SymptomsWithOthers = Symptoms;
                                }

                                // Keeps the parts apart in Utils: SelectedSymptoms holds only card
                                // labels and may be null, SelectedSymptomsOthers holds the raw
                                // text and may be empty, while callBackTitle joins both.
                                Utils.SelectedSymptoms = Symptoms;
                                callBackTitle = SymptomsWithOthers;
                                Utils.SelectedSymptomsOthers = edtOthers.getText().toString();
                                // Prefixes "Symptoms:" with no space, giving for example
                                // "Symptoms:fever". It then stores a new request object carrying
                                // only this reason through the same Utils setter the spinner
                                // listener uses.
                                submitScheduleCallRequestResponse.setRequestReason("Symptoms:" + callBackTitle);
                                Utils.setScheduleCallBackSubmitData(getActivity(), submitScheduleCallRequestResponse);
                                // Navigation happens only after the shared fields and call-back
                                // data are stored, so the next screen can read them.
                                mainActivity.setNotFeelingWeelQuestionsFragment(callBackTitle);
                            }
                        }
                    } else {

                        // Buzzes for 50 ms and shows a snackbar; flags and text are kept so the
                        // user can pick a member and press Next again.
                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewNotFeelingWell, "Please select a member.");
                    }
                }
                break;

            // Leaves by delegating to the activity's back handling rather than removing this
            // fragment directly.
            case R.id.btnBack:
                if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.onBackPressed();
                }
                break;
        }

    }

    /**
     * Fetches the logged-in user's family members and rebuilds the spinner from them. The stored
     * login model supplies the contact id and access token, and the progress bar shown here is
     * hidden on each path of the callback. The member list and spinner labels go into static Utils
     * fields that the spinner listener reads.
     */
    public void callGetFamilyMemberAPI() {
        GetLoginResponse loginResponse = null;
        if (getActivity() != null && (getActivity() instanceof MainActivity)) {
            MainActivity mainActivity = (MainActivity) getActivity();
            loginResponse = Utils.getLoginModel(getActivity());
            mainActivity.showProgressBar();
        }

        // Sends the login model's contact id as a string together with its access token; enqueue
        // runs the request off the main thread and delivers the callback later.
        Call<GetMyFamilyResponse> myFamilyResponseCall = ApiClient.getClient((MainActivity) getActivity()).get_family_members(loginResponse.getData().getContactID().toString(), loginResponse.getData().getAccessToken());
        myFamilyResponseCall.enqueue(new Callback<GetMyFamilyResponse>() {
            @Override
            public void onResponse(Call<GetMyFamilyResponse> call, Response<GetMyFamilyResponse> response) {
                Log.v("Response:", "--" + response.body());
                // On success it first checks whether the fragment still has an activity, since the
                // reply can arrive after the screen was left.
                if (response.isSuccessful()) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    // the screen was left before the answer came
                    if (mainActivity == null) {
                        return;
                    }
                    // Replaces the shared member list with the response data and rebuilds the
                    // label list with the placeholder at index 0. Names follow in response order,
                    // so spinner position equals list index plus one.
                    Utils.myFamilyResponses = new ArrayList<>();
                    Utils.myFamilyResponses = response.body().getData();
                    Utils.familyMember = new ArrayList<>();
                    Utils.familyMember.add("Select a Member");
                    if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                        // With null or empty data only the placeholder is added, leaving Next
                        // blocked at the member check.
                        if (null != Utils.myFamilyResponses && Utils.myFamilyResponses.size() > 0) {
                            for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                                Utils.familyMember.add(Utils.myFamilyResponses.get(i).getName());
                            }
                        }
                    }

                    familyAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_layout, Utils.familyMember);
                    familyAdapter.setDropDownViewResource(R.layout.spinner_layout);
                    familySpinner.setAdapter(familyAdapter);
                    // Restores the last remembered position first; the loop below overrides it
                    // when the logged-in contact is in the list.
                    familySpinner.setSelection(Utils.positionFamily);
                    if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                        GetLoginResponse getLoginResponse = Utils.getLoginModel(getActivity());
                        // Compares the contact id as text with each member id turned to text by
                        // concatenation. For example, if the third entry (i = 2) is the logged-in
                        // contact, selection moves to position 3.
                        for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                            if (getLoginResponse.getData().getContactID().toString().equals("" + Utils.myFamilyResponses.get(i).getId())) {
                                selectedUserID = Utils.myFamilyResponses.get(i).getId();
                                // Spinner position is offset by the "Select a Member" entry
                                familySpinner.setSelection(i + 1);
                                break;
                            }
                        }
                    }

                    // On success the progress bar is hidden only after the spinner is filled and
                    // preselected.
                    mainActivity.hideProgressBar();

                } else {
                    // The two status codes held in Utils send the user to the login screen and
                    // clear the shared preferences before the progress bar is hidden.
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.setLoginScreen();
                            Utils.clearSharedPreference(mainActivity);
                            mainActivity.hideProgressBar();
                        }
                    } else {
                        // Any other failing status shows the server's error text, parsed by
                        // Utils.getError, in a snackbar. A failure reading the body is only
                        // printed, and the progress bar is hidden either way.
                        if (getActivity() != null && (getActivity() instanceof MainActivity)) {
                            try {
                                Utils.showSnackBar(llviewNotFeelingWell, Utils.getError(response.errorBody().string()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((MainActivity) getActivity()).hideProgressBar();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetMyFamilyResponse> call, Throwable t) {
                // Transport failures show a fixed retry-later message and hide the progress bar,
                // but only while the fragment is still attached.
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewNotFeelingWell, "We are unable to connect server. Please try after sometime.");
                    ((MainActivity) getActivity()).hideProgressBar();
                }
            }
        });
    }

}
