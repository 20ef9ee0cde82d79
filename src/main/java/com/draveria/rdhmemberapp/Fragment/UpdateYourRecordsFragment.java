/*
 * Loads one family member's clinical record (conditions, medications, doctor or specialist
 * appointments and a medical-need flag), shows it in three RecyclerViews and a yes/no radio pair,
 * and sends the edited record back to the server. Each fetch is deserialized twice:
 * Utils.updateYourRecordsResponse keeps the server snapshot, and updateYourRecordsDataModel is the
 * working copy the adapters edit. Before switching member or going back, empty rows are stripped
 * from both copies and their Gson JSON is compared, and a difference opens a LoadDialog instead of
 * leaving. The control path runs onCreateView, then initializeView, which starts the speciality
 * and record requests, then setData, then a delayed setFamilyMember that fills the member spinner.
 * Requests clear Utils.shouldAllowBack when they start, and most response paths set it back.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Adapter.ConditionsListAdapter;
import com.draveria.rdhmemberapp.Adapter.DoctorSpecialistListAdapter;
import com.draveria.rdhmemberapp.Adapter.MedicationListAdapter;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetSpecialtyResponse;
import com.draveria.rdhmemberapp.Models.GetSubmitYourRecordsResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.Models.UpdateYourRecordsDataModel;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateYourRecordsFragment extends Fragment implements View.OnClickListener {
    /**
     * Created lazily by setData or the addViewFor methods, and set to null by
     * reloadPojoAndAdapterClass so the next setData builds adapters bound to the newly fetched
     * model.
     */
    ConditionsListAdapter conditionsListAdapter;
    MedicationListAdapter medicationListAdapter;
    DoctorSpecialistListAdapter doctorSpecialistListAdapter;
    public RecyclerView recyclerViewConditions, recyclerViewMedication, recyclerViewDoctorSpecialist;
    RadioButton radioNo, radioYes;
    Spinner familySpinner;
    /**
     * Working copy that the adapters edit and that submit sends via getData(). It is replaced on
     * every fetch and compared with Utils.updateYourRecordsResponse to detect unsaved edits.
     */
    UpdateYourRecordsDataModel updateYourRecordsDataModel;
    int check = 0;
    ArrayAdapter familyAdapter;
    private Vibrator myVib;
    public LinearLayout llViewSubmit, llViewBack, llViewParentView;
    FrameLayout llViewUpdateYourRecords;
    TextView txtAddAnotherMedication, txtAddAnotherDoctorSpecialist;
    View rootView;
    FragmentTransaction fragmentTransaction = null;
    LoadDialog loadDialog;
    /**
     * Created in initializeView and used only to delay the spinner setup in setData.
     */
    private Handler handler;
    /**
     * Filled after a successful submit by looking up selectedUserID in Utils.myFamilyResponses,
     * then handed to the confirmation screen.
     */
    String selectedMemberMobileNumber;
    /**
     * Static, so the id outlives a single fragment instance. It is the id of the member whose
     * record was last chosen, and the spinner listener compares its old and new value to tell a
     * real member change from a reselection.
     */
    private static int selectedUserID = 0;


    /**
     * Takes no arguments. All starting state comes from Utils statics and the server.
     */
    public static UpdateYourRecordsFragment newInstance() {
        UpdateYourRecordsFragment fragment = new UpdateYourRecordsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_update_your_records, container, false);
        // Must run after rootView is assigned, because every view lookup goes through rootView and
        // the first two requests are started from there.
        initializeView();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            // The vibrator is obtained only when hosted by MainActivity, and the vibrate calls
            // later in this class read it without a check.
            myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        }
        familySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The raw position is stored so setFamilyMember can restore it later and the
                // drop-down can highlight it.
                Utils.selected_member_update_your_records = position;
                // Remembers the previous member. If the chosen name matches no family entry, or
                // matches the same member, selectedUserID is unchanged and nothing else happens.
                int tempSelectedID = selectedUserID;
                if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {
                    for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                        // Matches on display name rather than position. The loop does not break,
                        // so if two entries share a name the last one wins.
                        if (Utils.myFamilyResponses.get(i).getName().equals(parent.getSelectedItem())) {
                            selectedUserID = Utils.myFamilyResponses.get(i).getId();
                        }
                        // Written on every pass, so after the loop it holds the final
                        // selectedUserID. A non-zero value makes callGetUpdateYourRecordsAPI fetch
                        // that member instead of the logged-in contact.
                        Utils.selected_member_id_update_your_records = selectedUserID;
                    }
                }
                if (tempSelectedID != selectedUserID) {
                    // Both copies are stripped first so a blank row from "add another" does not
                    // count as an edit. For example, a new medication row with an empty name is
                    // removed and the two JSON strings still match.
                    removeEmptyNodeFromJSON();
                    removeEmptyNodeFromLocalJSON();
                    String serverJson = new Gson().toJson(Utils.updateYourRecordsResponse);
                    String editedJson = new Gson().toJson(updateYourRecordsDataModel);
                    // Equal JSON means there are no unsaved edits, so the new member's record is
                    // fetched at once.
                    if (serverJson.equals(editedJson)) {
                        callGetUpdateYourRecordsAPI();
                        Log.i("Difference", "json match");
                    } else {
                        Log.i("Difference", "json does not match");
                        // Unsaved edits: a non-cancelable dialog is shown, tagged with a "from"
                        // argument naming the member-change case, so the user has to answer it.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            loadDialog = new LoadDialog();
                            if (!loadDialog.isVisible()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("from", "UpdateYourRecordMemberChange");
                                fragmentTransaction = mAct.getSupportFragmentManager().beginTransaction();
                                loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                                loadDialog.setCancelable(false);
                                loadDialog.setArguments(bundle);
                                loadDialog.show(fragmentTransaction, "loadDialog");
                                myVib.vibrate(50);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }

    private void initializeView() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            if (rootView != null) {
                // The no-argument Handler binds to the calling thread's looper. This runs on the
                // UI thread, so the delayed runnable in setData runs there too.
                handler = new Handler();
                recyclerViewConditions = rootView.findViewById(R.id.recyclerViewConditions);
                recyclerViewMedication = rootView.findViewById(R.id.recyclerViewMedication);
                recyclerViewDoctorSpecialist = rootView.findViewById(R.id.recyclerViewDoctorSpecialist);
                familySpinner = rootView.findViewById(R.id.spinnerSelectMember);

                llViewSubmit = rootView.findViewById(R.id.llViewSubmit);
                llViewBack = rootView.findViewById(R.id.llViewBack);
                llViewUpdateYourRecords = rootView.findViewById(R.id.llViewUpdateYourRecords);
                llViewParentView = rootView.findViewById(R.id.llViewParentView);
                radioNo = rootView.findViewById(R.id.radioNo);
                radioYes = rootView.findViewById(R.id.radioYes);
                txtAddAnotherMedication = rootView.findViewById(R.id.txtAddAnotherMedication);
                txtAddAnotherDoctorSpecialist = rootView.findViewById(R.id.txtAddAnotherDoctorSpecialist);
                txtAddAnotherMedication.setOnClickListener(this);
                txtAddAnotherDoctorSpecialist.setOnClickListener(this);

                // Rows are added when the user taps "add another", so the lists are not fixed in
                // size.
                recyclerViewConditions.setHasFixedSize(false);
                recyclerViewConditions.setLayoutManager(new LinearLayoutManager(mAct, LinearLayoutManager.VERTICAL, false));

                recyclerViewMedication.setHasFixedSize(false);
                recyclerViewMedication.setLayoutManager(new LinearLayoutManager(mAct, LinearLayoutManager.VERTICAL, false));

                recyclerViewDoctorSpecialist.setHasFixedSize(false);
                recyclerViewDoctorSpecialist.setLayoutManager(new LinearLayoutManager(mAct, LinearLayoutManager.VERTICAL, false));

                llViewBack.setOnClickListener(this);
                llViewSubmit.setOnClickListener(this);
                // The two requests are enqueued back to back and each shows the progress bar. The
                // speciality request fills Utils.doctorSpeciality, and the record request ends in
                // setData.
                callGetSpecialityAPI();
                callGetUpdateYourRecordsAPI();

            }
        }
    }

    /**
     * Called 2000 ms after setData. It builds the spinner over Utils.familyMember, then selects
     * either the stored position or the logged-in contact.
     */
    private void setFamilyMember() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            if (Utils.familyMember != null && Utils.familyMember.size() > 0) {
                familyAdapter = new ArrayAdapter(mAct, R.layout.spinner_layout, Utils.familyMember) {
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        // Passing null instead of convertView makes every drop-down row a fresh
                        // view, so a background set for one position is not reused on another row.
                        View v = super.getDropDownView(position, null, parent);
                        if (position == Utils.selected_member_update_your_records) {
                            v.setBackgroundColor(getResources().getColor(R.color.member_selection_color));
                        } else {
                            v.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                        return v;
                    }
                };
                familyAdapter.setDropDownViewResource(R.layout.spinner_layout);
                familySpinner.setAdapter(familyAdapter);
            }
            // Position 0 means no member has been chosen yet, and submit rejects it. In that case
            // the logged-in contact becomes the default.
            if (Utils.selected_member_update_your_records == 0) {
                GetLoginResponse loginResponse = Utils.getLoginModel(mAct);
                if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {
                    for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                        // The contact ID and the family id are compared as strings.
                        if (loginResponse != null && loginResponse.getData().getContactID().toString().equals(Utils.myFamilyResponses.get(i).getId() + "")) {
                            selectedUserID = Utils.myFamilyResponses.get(i).getId();
                            // Spinner positions sit one above Utils.myFamilyResponses indexes. For
                            // example, if the logged-in contact is at index 2, position 3 is
                            // selected.
                            familySpinner.setSelection(i + 1, false);
                            break;
                        }
                    }
                }
            } else {
                // Restores the member the user chose earlier.
                familySpinner.setSelection(Utils.selected_member_update_your_records, false);
            }
        }
    }

    /**
     * Removes, in place, medications with an empty name and appointments with an empty doctor name
     * from the working copy, then copies the radio state into its medical-need flag. localData
     * points to the same object as the field, so both names change the same lists.
     */
    public void removeEmptyNodeFromJSON() {
        UpdateYourRecordsDataModel localData = updateYourRecordsDataModel;
        if (localData != null) {
            if (localData.getData().getMedicationList() != null) {
                // Goes backwards so removing an item does not shift items not yet visited. For
                // example, names ["A","","B",""] lose index 3 and then index 1, leaving ["A","B"].
                for (int i = localData.getData().getMedicationList().size() - 1; i >= 0; i--) {
                    if (TextUtils.isEmpty(localData.getData().getMedicationList().get(i).getMedicationName())) {
                        updateYourRecordsDataModel.getData().getMedicationList().remove(i);
                    }
                }
                for (int i = localData.getData().getAppointmentList().size() - 1; i >= 0; i--) {
                    if (TextUtils.isEmpty(localData.getData().getAppointmentList().get(i).getDoctorName())) {
                        updateYourRecordsDataModel.getData().getAppointmentList().remove(i);
                    }
                }
            }
        }
        // If neither radio is checked, the flag keeps its fetched value.
        if (radioYes.isChecked()) {
            updateYourRecordsDataModel.getData().getMedicalNeed().setMedicalNeed(true);
        } else if (radioNo.isChecked()) {
            updateYourRecordsDataModel.getData().getMedicalNeed().setMedicalNeed(false);
        }
    }

    /**
     * Applies the same stripping to the server snapshot so both sides of the JSON comparison are
     * filtered alike. There are no null checks, so a record must already have been fetched.
     */
    public void removeEmptyNodeFromLocalJSON() {
        UpdateYourRecordsDataModel localDataModel = Utils.updateYourRecordsResponse;
        for (int i = localDataModel.getData().getMedicationList().size() - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(localDataModel.getData().getMedicationList().get(i).getMedicationName())) {
                Utils.updateYourRecordsResponse.getData().getMedicationList().remove(i);
            }
        }
        for (int i = localDataModel.getData().getAppointmentList().size() - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(localDataModel.getData().getAppointmentList().get(i).getDoctorName())) {
                Utils.updateYourRecordsResponse.getData().getAppointmentList().remove(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llViewSubmit:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // Position 0 is the entry that stands for no member.
                    if (familySpinner.getSelectedItemPosition() == 0) {
                        myVib.vibrate(50);
                        Utils.showSnackBar(llViewUpdateYourRecords, getString(R.string.please_select_a_member));
                    } else {
                        mAct.amplitude.track(getString(R.string.submit_button_clicked));
                        // The "submit" action leads to the confirmation screen after a successful
                        // response.
                        callSubmitUpdateYourRecordsAPI("submit");
                    }
                }
                break;

            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // Uses the same strip-and-compare step as the member change before deciding
                    // whether to leave.
                    removeEmptyNodeFromJSON();
                    removeEmptyNodeFromLocalJSON();
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    String serverJson = new Gson().toJson(Utils.updateYourRecordsResponse);
                    String editedJson = new Gson().toJson(updateYourRecordsDataModel);
                    if (serverJson.equals(editedJson)) {
                        Log.i("Difference", "json match");
                        // POP_BACK_STACK_INCLUSIVE pops down to and including the entry named
                        // "UpdateYourRecordsFragment". The next call
                        // then pops one more entry. Both pops are queued, not immediate.
                        mAct.getSupportFragmentManager().popBackStack("UpdateYourRecordsFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        mAct.getSupportFragmentManager().popBackStack();
                    } else {
                        Log.i("Difference", "json does not match");
                        // Unsaved edits: a non-cancelable dialog is shown, tagged as the
                        // back-pressed case, instead of popping.
                        loadDialog = new LoadDialog();
                        if (!loadDialog.isVisible()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("from", "UpdateYourRecordBackPressed");
                            fragmentTransaction = mAct.getSupportFragmentManager().beginTransaction();
                            loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                            loadDialog.setCancelable(false);
                            loadDialog.setArguments(bundle);
                            loadDialog.show(fragmentTransaction, "loadDialog");
                            myVib.vibrate(50);
                        }
                    }
                }
                break;

            case R.id.txtAddAnotherMedication:
                addViewForMedication();
                break;

            case R.id.txtAddAnotherDoctorSpecialist:
                addViewForDoctorSpecialist();
                break;
        }
    }

    /**
     * Runs on every start, including a return from the back stack. It logs a page-view event and
     * sets the header text.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.amplitude.track(getString(R.string.update_your_records_page_viewed));
            mAct.setHeaderText(getResources().getString(R.string.update_your_records));
        }
    }

    /**
     * Replaces the working model with an empty one and drops the adapters, so the next setData
     * creates adapters bound to the fetched model. invalidate only asks for a redraw, and the old
     * adapters stay attached until setData replaces them.
     */
    public void reloadPojoAndAdapterClass() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            updateYourRecordsDataModel = new UpdateYourRecordsDataModel();
            conditionsListAdapter = null;
            medicationListAdapter = null;
            doctorSpecialistListAdapter = null;
            recyclerViewMedication.invalidate();
            recyclerViewConditions.invalidate();
            recyclerViewDoctorSpecialist.invalidate();
        }
    }

    /**
     * Called after a successful fetch. It shows the content, binds the adapters to the new model,
     * sets the radios, and then schedules the spinner setup.
     */
    public void setData() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            llViewParentView.setVisibility(View.VISIBLE);
            // The conditions adapter is attached only when it is newly created. The medication and
            // doctor adapters are attached again even when they already exist.
            if (conditionsListAdapter == null) {
                conditionsListAdapter = new ConditionsListAdapter(mAct, updateYourRecordsDataModel);
                recyclerViewConditions.setAdapter(conditionsListAdapter);
            }
            if (medicationListAdapter == null) {
                medicationListAdapter = new MedicationListAdapter(mAct, updateYourRecordsDataModel);
                recyclerViewMedication.setAdapter(medicationListAdapter);
            } else {
                recyclerViewMedication.setAdapter(medicationListAdapter);
            }
            if (doctorSpecialistListAdapter == null) {
                doctorSpecialistListAdapter = new DoctorSpecialistListAdapter(mAct, updateYourRecordsDataModel);
                recyclerViewDoctorSpecialist.setAdapter(doctorSpecialistListAdapter);
            } else {
                recyclerViewDoctorSpecialist.setAdapter(doctorSpecialistListAdapter);
            }
            // The else-if tests the opposite of the first test, so one of the two radios ends up
            // checked.
            if (updateYourRecordsDataModel.getData().getMedicalNeed().getMedicalNeed()) {
                radioYes.setChecked(true);
            } else if (!updateYourRecordsDataModel.getData().getMedicalNeed().getMedicalNeed()) {
                radioNo.setChecked(true);
            }
            // The spinner is filled, the progress bar hidden and back allowed again only after
            // 2000 ms, so back stays disabled during that wait.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFamilyMember();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }, 2000);
        }
    }

    /**
     * Creates and attaches the adapter if it is missing, then asks it to add a row to the working
     * model.
     */
    public void addViewForCondition() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            if (conditionsListAdapter == null) {
                conditionsListAdapter = new ConditionsListAdapter(mAct, updateYourRecordsDataModel);
                recyclerViewConditions.setAdapter(conditionsListAdapter);
            }
            conditionsListAdapter.addView(updateYourRecordsDataModel);
        }
    }

    /**
     * When no adapter exists yet, a tap only creates and attaches one. A row is added through
     * addView(this) only once the adapter exists.
     */
    public void addViewForMedication() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            if (medicationListAdapter == null) {
                medicationListAdapter = new MedicationListAdapter(mAct, updateYourRecordsDataModel);
                recyclerViewMedication.setAdapter(medicationListAdapter);
            } else {
                medicationListAdapter.addView(this);
            }
        }
    }

    /**
     * Unlike the medication case, a row is added even on the tap that creates the adapter.
     */
    public void addViewForDoctorSpecialist() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            if (doctorSpecialistListAdapter == null) {
                doctorSpecialistListAdapter = new DoctorSpecialistListAdapter(mAct, updateYourRecordsDataModel);
                recyclerViewDoctorSpecialist.setAdapter(doctorSpecialistListAdapter);
            }
            doctorSpecialistListAdapter.addView();
        }
    }

    /**
     * Fetches the record of the logged-in contact when no member id has been stored, or of
     * selectedUserID otherwise. The model and adapters are reset before the request, so the lists
     * keep their old adapters until setData runs. It throws AssertionError when there is no login
     * model or the host is not MainActivity, because call then stays null.
     */
    public void callGetUpdateYourRecordsAPI() {
        Utils.shouldAllowBack = false;
        Call<UpdateYourRecordsDataModel> call = null;
        reloadPojoAndAdapterClass();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            if (loginResponse == null) {
                throw new AssertionError();
            }
            if (Utils.selected_member_id_update_your_records == 0) {
                call = ApiClient.getClient(mAct).get_member_clinical_data_by_contact_id(loginResponse.getData().getContactID().toString(), loginResponse.getData().getAccessToken());
            } else {
                call = ApiClient.getClient(mAct).get_member_clinical_data_by_contact_id(String.valueOf(selectedUserID), loginResponse.getData().getAccessToken());
            }
        }
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<UpdateYourRecordsDataModel>() {
            @Override
            public void onResponse(Call<UpdateYourRecordsDataModel> call, Response<UpdateYourRecordsDataModel> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity activity = (MainActivity) getActivity();
                        if (response.body() != null) {
                            // Serializing once and parsing twice gives two separate object graphs
                            // built from the same JSON. Adapter edits to the working copy
                            // therefore leave the snapshot unchanged, and the two compare equal
                            // until something is edited.
                            String responseJson = new Gson().toJson(response.body());
                            Utils.updateYourRecordsResponse = new Gson().fromJson(responseJson, UpdateYourRecordsDataModel.class);
                            updateYourRecordsDataModel = new Gson().fromJson(responseJson, UpdateYourRecordsDataModel.class);
                            setData();
                        }
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        // Sets the maintenance flag and shows the server's error text, then logs
                        // out the same way as above.
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llViewUpdateYourRecords, Utils.getError(response.errorBody().string()));
                        } catch (IOException e) {
                            // Failing to read the error body is only printed, as in the generic
                            // branch below.
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else {
                    // Any other error code shows the server's message and keeps the user on this
                    // screen.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llViewUpdateYourRecords, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateYourRecordsDataModel> call, Throwable t) {
                // Network failure: a fixed message is shown and the progress bar is released.
                if (getActivity() != null) {
                    Utils.showSnackBar(llViewUpdateYourRecords, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Reloads the speciality names into Utils.doctorSpeciality. The list is replaced with an empty
     * one before the request, so it stays empty until a response arrives.
     */
    public void callGetSpecialityAPI() {
        Utils.shouldAllowBack = false;
        Utils.doctorSpeciality = new ArrayList<>();
        Call<GetSpecialtyResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            mAct.showProgressBar();
            if (loginResponse == null) {
                throw new AssertionError();
            }
            call = ApiClient.getClient(mAct).get_specialty(loginResponse.getData().getAccessToken());
        }
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetSpecialtyResponse>() {
            @Override
            public void onResponse(Call<GetSpecialtyResponse> call, Response<GetSpecialtyResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        // The prompt string goes first, followed by the names. If the server
                        // returns no entries, the list stays empty with no prompt.
                        if (response.body() != null && response.body().getData().size() > 0) {
                            Utils.doctorSpeciality.add(mAct.getResources().getString(R.string.speciality));
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                Utils.doctorSpeciality.add(response.body().getData().get(i).getName());
                            }
                        }
                        // This success path does not hide the progress bar. setData, after the
                        // record request, hides it.
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llViewUpdateYourRecords, Utils.getError(response.errorBody().string()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llViewUpdateYourRecords, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<GetSpecialtyResponse> call, Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llViewUpdateYourRecords, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Strips empty rows from the working copy so blank rows are not sent, then posts only its data
     * part. The action, compared case-insensitively, decides what happens after success: "submit",
     * "back" or "member change". Any other value just releases the progress bar. Within this class
     * only "submit" is passed.
     */
    public void callSubmitUpdateYourRecordsAPI(String action) {
        removeEmptyNodeFromJSON();
        Utils.shouldAllowBack = false;
        Call<GetSubmitYourRecordsResponse> call = null;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            if (loginResponse == null) {
                throw new AssertionError();
            }
            call = ApiClient.getClient(mAct).insert_update_member_clinical_data(loginResponse.getData().getAccessToken(), updateYourRecordsDataModel.getData());
        }
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetSubmitYourRecordsResponse>() {
            @Override
            public void onResponse(Call<GetSubmitYourRecordsResponse> call, Response<GetSubmitYourRecordsResponse> response) {
                Log.v("Response:", "--" + response.body());
                if (response.isSuccessful()) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        if (response.body() != null) {
                            mAct.amplitude.track(getString(R.string.update_your_records_successfully_submitted));
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                            // Finds the mobile number of the member just saved. If there is no
                            // match, the field keeps its previous value, which is null at first.
                            if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {
                                for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                                    if (selectedUserID == Utils.myFamilyResponses.get(i).getId()) {
                                        selectedMemberMobileNumber = Utils.myFamilyResponses.get(i).getMobile();
                                        break;
                                    }
                                }
                            }
                            if (action.equalsIgnoreCase("submit")) {
                                mAct.setUpdateYourRecordsConfirmationScreen(selectedMemberMobileNumber);
                            } else if (action.equalsIgnoreCase("back")) {
                                // Pops in the same two steps as the back button does when there
                                // are no edits.
                                mAct.getSupportFragmentManager().popBackStack("UpdateYourRecordsFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                mAct.getSupportFragmentManager().popBackStack();
                            } else if (action.equalsIgnoreCase("member change")) {
                                // Loads the record of the member now selected, after the previous
                                // member's edits are saved.
                                callGetUpdateYourRecordsAPI();
                            }
                        }
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    // Either of these codes sends the user to the login screen and clears the
                    // stored preferences.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        // Sets the maintenance flag, shows the server's error text, then logs out
                        // as above.
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llViewUpdateYourRecords, Utils.getError(response.errorBody().string()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else {
                    // Any other error code shows the server's message and keeps the edits on
                    // screen.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        try {
                            Utils.showSnackBar(llViewUpdateYourRecords, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity) getActivity();
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<GetSubmitYourRecordsResponse> call, Throwable t) {
                // Network failure: a fixed message is shown and the progress bar is released, and
                // the edits stay in the working model.
                if (getActivity() != null) {
                    Utils.showSnackBar(llViewUpdateYourRecords, "We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
}
