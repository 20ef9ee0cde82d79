/*
 * Shows the first step of a medical-need request: a spinner for picking a family member, a
 * two-column grid of health concerns loaded from the server, fourteen symptom cards and a
 * free-text Other field. The member choice and the symptoms are kept in static fields on Utils and
 * in the schedule-callback data saved through Utils.setScheduleCallBackSubmitData. The Next button
 * completes that data with a request reason and asks MainActivity to open the second screen. The
 * concerns call runs asynchronously. On success it stores the response that Next later scans for
 * selected items, and it rebuilds the spinner. Back, Next and the cards all share one click
 * handler.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Adapter.SymptomsGridViewAdapter;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetSymptomsRespons;
import com.draveria.rdhmemberapp.Models.SubmitScheduleCallRequestResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MedicalNeedFragment extends Fragment implements  View.OnClickListener {

    LinearLayout llViewBack,llViewNext;
    public RecyclerView gridRecycleView;
    ArrayList<String> symptomsList;
    FrameLayout llviewNotFeelingWell;
    /**
     * Set only by a successful concerns call. Next reads the selected flags from this same object
     * and treats null as no grid picks.
     */
    GetSymptomsRespons getSymptomsRespons;
    /**
     * Obtained only when hosted by MainActivity. The Next handler uses it for a short buzz when no
     * member is chosen.
     */
    private Vibrator myVib;
    Spinner familySpinner;
    ArrayAdapter familyAdapter;
    EditText edtOthers;
    CardView cardAbdominalPain,cardNeckBackPain,cardArmLegPain,cardPinkEye,cardCoughCold,cardSoreThroat,
            cardDiarrhea,cardSexuallyTransmitted,cardEarnPain,cardUpperRespiratory,cardHeadache,
            cardUrinaryTract,cardNauseaVomiting,cardVaginalDischarge;


    /**
     * Inflated once and kept across onCreateView calls, so a fragment coming back from the back
     * stack reuses the same view tree and whatever the user typed or picked.
     */
    View rootview;
    public static MedicalNeedFragment newInstance() {
        return new MedicalNeedFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_not_feeling_well, container, false);
        }
        // Runs on every onCreateView, even when the cached view is reused, so listeners and the
        // spinner adapter are bound again each time.
        initializeView();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return rootview;
    }

    private void initializeView() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity)getActivity();
          if (rootview != null) {
            familySpinner = rootview.findViewById(R.id.spinnerSelectMember);
            llViewBack = rootview.findViewById(R.id.llViewBack);
            llViewNext = rootview.findViewById(R.id.llViewNext);

            cardAbdominalPain = rootview.findViewById(R.id.cardAbdominalPain);
            cardNeckBackPain = rootview.findViewById(R.id.cardNeckBackPain);
            cardArmLegPain = rootview.findViewById(R.id.cardArmLegPain);
            cardPinkEye = rootview.findViewById(R.id.cardPinkEye);
            cardCoughCold = rootview.findViewById(R.id.cardCoughCold);
            cardSoreThroat = rootview.findViewById(R.id.cardSoreThroat);
            cardDiarrhea = rootview.findViewById(R.id.cardDiarrhea);
            cardSexuallyTransmitted = rootview.findViewById(R.id.cardSexuallyTransmitted);
            cardEarnPain = rootview.findViewById(R.id.cardEarnPain);
            cardUpperRespiratory = rootview.findViewById(R.id.cardUpperRespiratory);
            cardHeadache = rootview.findViewById(R.id.cardHeadache);
            cardUrinaryTract = rootview.findViewById(R.id.cardUrinaryTract);
            cardNauseaVomiting = rootview.findViewById(R.id.cardNauseaVomiting);
            cardVaginalDischarge = rootview.findViewById(R.id.cardVaginalDischarge);

            edtOthers = rootview.findViewById(R.id.edtOthers);

            llviewNotFeelingWell = rootview.findViewById(R.id.llviewNotFeelingWell);
            gridRecycleView = rootview.findViewById(R.id.gridRecycleView);

            //Card Click Event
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


            //Setup OnClickListeners
            llViewNext.setOnClickListener(this);
            llViewBack.setOnClickListener(this);

            // Fires for the initial selection as well as for user picks, so the Utils member
            // fields are refreshed whenever the adapter or selection is set.
            familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                    // Stores the raw spinner position, which the drop-down rows below compare
                    // against to highlight the current pick.
                    Utils.selected_member_not_feeling_well = position;
                    if (Utils.myFamilyResponses != null) {
                        if (Utils.myFamilyResponses.size() > 0) {
                            for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                                // Matches by display name, so if two members share a name, the
                                // last one in the list supplies the id.
                                if (Utils.myFamilyResponses.get(i).getName().equals(parent.getSelectedItem())) {
                                    Utils.selected_member_id_medical_need = Utils.myFamilyResponses.get(i).getId();

                                }
                            }
                        }
                    }

                    // A fresh object holding only the chosen name is handed to Utils, so the Next
                    // handler later reads back a record that has at least the first name.
                    SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse = new SubmitScheduleCallRequestResponse();
                    submitScheduleCallRequestResponse.setFirstName(familySpinner.getSelectedItem().toString());
                    Utils.setScheduleCallBackSubmitData(mAct,submitScheduleCallRequestResponse);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


              /* *********************get family member list********************** */
            setFamilyMember();

            //get symptons list(health concern)
            if (Utils.shouldMemberAPICall) {
                // Without a connection the call is skipped, the grid stays empty and
                // getSymptomsRespons stays null.
                if (Utils.isNetworkConnected(getActivity())) {
                    callGetSymptomsAPI();
                } else {
                    Utils.showNetworkDialog(getActivity());
                }
                Utils.shouldMemberAPICall = true;
             }
          }
        }

    }

    private void setFamilyMember() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity)getActivity();
            // Backed by Utils.familyMember, whose spinner position i+1 lines up with entry i of
            // Utils.myFamilyResponses in the default selection below. Position 0 is the entry that
            // the Next check rejects.
            familyAdapter = new ArrayAdapter(mAct,R.layout.spinner_layout,Utils.familyMember){
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {

                    // Passing null instead of convertView inflates each row fresh, so a
                    // highlighted background set below cannot carry over into a recycled row.
                    View v = super.getDropDownView(position, null, parent);

                    // If this is the selected item position
                    if (position == Utils.selected_member_not_feeling_well) {
                        v.setBackgroundColor(getResources().getColor(R.color.member_selection_color));
                    } else {
                        // for other views
                        v.setBackgroundColor(getResources().getColor(R.color.white));

                    }

                    return v;

                }
            };
            familyAdapter.setDropDownViewResource(R.layout.spinner_layout);
            familySpinner.setAdapter(familyAdapter);
            // Restores the last stored position first. The matching loop below may then move it to
            // the logged-in member.
            familySpinner.setSelection(Utils.selected_member_not_feeling_well);

              /* *********************select default  family member ********************** */
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
                if (loginResponse != null) {
                    if (Utils.myFamilyResponses != null) {
                        if (Utils.myFamilyResponses.size() > 0) {
                            for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                                // Both ids are compared as strings, because the login contact id
                                // goes through toString and the family id is concatenated with an
                                // empty string.
                                if (loginResponse.getData().getContactID().toString().equals( Utils.myFamilyResponses.get(i).getId()+"")) {
                                    Utils.selected_member_id_medical_need = Utils.myFamilyResponses.get(i).getId();
                                    // The offset of one skips the no-member entry at spinner
                                    // position 0. For example, the logged-in member at index 2 of
                                    // myFamilyResponses is selected at spinner position 3.
                                    familySpinner.setSelection(i + 1);
                                    SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse = new SubmitScheduleCallRequestResponse();
                                    submitScheduleCallRequestResponse.setFirstName(familySpinner.getSelectedItem().toString());
                                    Utils.setScheduleCallBackSubmitData(getActivity(),submitScheduleCallRequestResponse);
                                    // Stops at the first member whose id matches the logged-in
                                    // contact, so only one default is applied.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity)getActivity();
            // Logs an analytics page-view event and sets the header each time the fragment starts,
            // including on return from the next screen.
            mAct.amplitude.track(getString(R.string.disease_selection_page_viewed));
            mAct.setHeaderText(getResources().getString(R.string.i_have_medical_need));}
    }

    public void setGridViewAdapter(GetSymptomsRespons getSymptomsRespons) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity)getActivity();
            // The adapter receives this fragment and the same response object, so selections made
            // in the grid are visible to the Next handler through getSymptomsRespons.
            SymptomsGridViewAdapter symptomsGridViewAdapter = new SymptomsGridViewAdapter(mAct, this,getSymptomsRespons);
          GridLayoutManager mLayoutManager =  new GridLayoutManager(mAct,2);
            gridRecycleView.setLayoutManager(mLayoutManager);
          gridRecycleView.setAdapter(symptomsGridViewAdapter);}

    }


    @Override
    public void onClick(View view) {
        Utils.hideKeyboardFrom(getActivity(), getView());
        // Only Back and Next have cases here. Clicks on the symptom cards fall through to default
        // after the keyboard is hidden.
        switch (view.getId()) {
            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity)getActivity();
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    mAct.onBackPressed();
                }
                break;
            case R.id.llViewNext:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity)getActivity();
                    SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse = new SubmitScheduleCallRequestResponse();
                    // Reads back the record that the spinner listener or setFamilyMember stored,
                    // which the reason is added to below.
                    submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());

                    // Position 0 (or -1, no list) means no member chosen. That case vibrates for
                    // 50 ms and shows a snackbar instead of continuing.
                    if (familySpinner.getSelectedItemPosition() > 0) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            String strSelectSymptoms = null;
                            // the symptoms list is missing when loading it failed
                            if (getSymptomsRespons != null && getSymptomsRespons.getData() != null) {
                                // Joins the names of the selected items with ", ". For example,
                                // picking Headache and then Cough gives "Headache, Cough".
                                for (int i = 0; i < getSymptomsRespons.getData().size(); i++) {
                                    if (getSymptomsRespons.getData().get(i).getSelected()) {
                                        if (TextUtils.isEmpty(strSelectSymptoms)) {
                                            strSelectSymptoms = (getSymptomsRespons.getData().get(i).getName());
                                        } else {
                                            strSelectSymptoms = strSelectSymptoms + ", " + getSymptomsRespons.getData().get(i).getName();
                                        }
                                    }
                                }
                            }

                            // Captured before the Other text is appended, so this holds only the
                            // grid picks, or null if none were chosen.
                            Utils.SelectedSymptoms = strSelectSymptoms;

                            String strEditSymptons = null;
                            // There are two results. The request reason marks the typed text with
                            // "Other=> ", while the title joins it plainly. For Headache plus the
                            // typed text "fever", the reason is "Headache, Other=> fever" and the
                            // title is "Headache, fever".
                            if (!TextUtils.isEmpty(edtOthers.getText().toString())) {
                                if (TextUtils.isEmpty(strSelectSymptoms)) {
                                    strSelectSymptoms = "Other=> "+edtOthers.getText().toString();
                                    strEditSymptons = edtOthers.getText().toString();
                                } else {
                                    strEditSymptons = strSelectSymptoms + ", " + edtOthers.getText().toString();
                                    strSelectSymptoms = strSelectSymptoms + ", Other=> " +edtOthers.getText().toString();
                                }
                            } else {
                                strEditSymptons = strSelectSymptoms;
                            }

                            // Passes when there is at least one grid pick or some Other text. With
                            // neither, the snackbar below asks for one.
                            if (!TextUtils.isEmpty(strSelectSymptoms) || !TextUtils.isEmpty(edtOthers.getText().toString())) {
                                Utils.callBackTitle = strEditSymptons;
                                Utils.SelectedSymptomsOthers = edtOthers.getText().toString();

                                // With only "fever" typed, the final reason is "Symptoms: Other=>
                                // fever".
                                strSelectSymptoms = "Symptoms: " + strSelectSymptoms;
                                Utils.medicalNeedFirstScreenString = strSelectSymptoms;
                                // The saved schedule data must already exist at this point. A null
                                // record stops here with an AssertionError instead of continuing.
                                if (submitScheduleCallRequestResponse == null) {
                                    throw new AssertionError();
                                }
                                submitScheduleCallRequestResponse.setRequestReason(strSelectSymptoms);
                                Utils.setScheduleCallBackSubmitData(getActivity(),submitScheduleCallRequestResponse);
                                mAct.amplitude.track(getString(R.string.next_button_clicked));
                                // Navigates only after the updated record has been saved, so the
                                // second screen reads the reason set here.
                                attachFragment("MedicalNeedSecondFragment");
                            } else {
                                Utils.showSnackBar(llviewNotFeelingWell," Please pick from health concerns or if none of these apply, specify using the \u201dOther\u201d section below.");
                            }
                        }
                    } else {
                        // Reached when the spinner position is 0 or less, meaning no member is
                        // chosen.
                        myVib.vibrate(50);
                        Utils.showSnackBar(llviewNotFeelingWell,getString(R.string.please_select_a_member));
                    }


                }
                    break;

                default:
                    break;

    }


    }

    public void callGetSymptomsAPI() {
        // Blocks back navigation while the request is in flight. Every response branch and
        // onFailure set the flag back to true once the activity is still attached.
        Utils.shouldAllowBack = false;

        // A new list on each call, so repeated calls do not accumulate names.
        symptomsList = new ArrayList<>();
        Call<GetSymptomsRespons> call = null;

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity)getActivity();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            mAct.showProgressBar();

            // A stored login model is required for the access token, and its absence ends the call
            // with an AssertionError.
            if (loginResponse == null) {
                throw new AssertionError();
            }
            call = ApiClient.getClient(mAct).get_health_concerns(loginResponse.getData().getAccessToken());

        }

        // The call is built only when hosted by MainActivity, so any other host ends here.
        if (call == null) {
            throw new AssertionError();
        }

        call.enqueue(new Callback<GetSymptomsRespons>() {
            @Override
            public void onResponse(Call<GetSymptomsRespons> call, Response<GetSymptomsRespons> response) {
                Log.v("Response:", "--" + response.body());

                if (response.isSuccessful()) {
                    // The callback can arrive after the fragment has left its activity, so every
                    // branch first checks getActivity before touching views or the activity.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity)getActivity();
                        getSymptomsRespons = response.body();

                        // Copies only the names into symptomsList. The grid and the Next handler
                        // work from getSymptomsRespons itself.
                        for (int i = 0; i < getSymptomsRespons.getData().size(); i++) {
                            symptomsList.add(getSymptomsRespons.getData().get(i).getName());
                        }
                        setGridViewAdapter(getSymptomsRespons);
                        // Rebuilds the spinner after loading, which re-applies the logged-in
                        // member as the default selection.
                        setFamilyMember();

                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }


                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {

                    // Taken for the unauthorized and internal-server-error codes held in Utils.
                    // The user is sent to the login screen and the stored preferences are cleared.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity)getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);

                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }

                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    //checkUnderMaintenance

                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        // For the maintenance code, the server's error text is shown from the
                        // error body, and then the same logout steps as above run.
                        Utils.isUnderMaintenance=true;

                            try {
                                Utils.showSnackBar(llviewNotFeelingWell, Utils.getError(response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        MainActivity  mAct = (MainActivity)getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);

                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }

                } else {
                    // other error response
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        // Any other error code shows the parsed error body. A failure while
                        // reading or parsing is only printed, and the progress bar is still
                        // hidden.
                        try {
                            Utils.showSnackBar(llviewNotFeelingWell, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        MainActivity mAct = (MainActivity)getActivity();
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }


            }

            @Override
            public void onFailure(Call<GetSymptomsRespons> call, Throwable t) {
                // Network or conversion failures land here. Only a null activity is checked before
                // the cast to MainActivity.
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewNotFeelingWell, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity)getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }


            }
        });
    }

    /**
     * The argument is a fragment tag. With no fragment under that tag, MainActivity builds the
     * second screen. Otherwise the existing one is shown in a new transaction.
     */
    public void attachFragment(String fragment) {

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity)getActivity();
            FragmentManager fm = mAct.getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();

            if (fm.findFragmentByTag(fragment) == null) {
                mAct.setMedicalNeedSecondFragment();
            } else {
                ft.show(fm.findFragmentByTag(fragment)).commit();
            }
        }

    }
}
