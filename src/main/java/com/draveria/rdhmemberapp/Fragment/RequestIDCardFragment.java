/*
 * Runs the screen where a member asks for an ID card by leaving a mobile number for a callback. A
 * text watcher turns ten typed digits into the form "(555) 123-4567" and keeps the raw digits for
 * the backspace handler. Submit accepts only that 14-character form, checks the network, then
 * posts a callback request built from the stored login and schedule data. Each Retrofit callback
 * hides MainActivity's progress bar and, for the submit call, restores the shared
 * Utils.shouldAllowBack flag. On 401/500 or maintenance codes it sends the user to login and
 * clears saved preferences.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetTimeSlotResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.Models.SubmitScheduleCallRequestResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestIDCardFragment extends Fragment implements View.OnClickListener{
    /**
     * Loaded from Utils in onActivityCreated; only its RequestReason is read, when the submit body
     * is built.
     */
    SubmitScheduleCallRequestResponse submitScheduleCallRequestResponse;
    LinearLayout llViewSubmit;
    FrameLayout llviewRequestIDCard;
    Spinner spinnerTimeSlot;
    EditText edtMobileNumber;
    /**
     * Last exact 10-digit entry, saved just before it is reformatted; stays null until the user
     * first types ten digits.
     */
    String mobileNumber;
    LoadDialog loadDialog;
    FragmentTransaction fragmentTransaction;
    LinearLayout llViewBack;
    /**
     * Rebuilt on each time-slot call with a placeholder at index 0, so server slot i appears at
     * spinner position i+1.
     */
    private ArrayList<String> myTimeSlot;
    ArrayAdapter timeSlotAdapter;
    private Vibrator myVib;
    /**
     * Builds the fragment with no arguments; all input comes from the view, Utils and the stored
     * login.
     */
    public static RequestIDCardFragment newInstance(){
        RequestIDCardFragment fragment=new RequestIDCardFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are looked up later in initializeview, once getView() can return this layout.
        return inflater.inflate(R.layout.fragment_member_ship_card,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run first: the listeners below and the submit handler use the fields that
        // initializeview fills.
        initializeview();
        submitScheduleCallRequestResponse = Utils.getScheduleCallBackSubmitData(getActivity());
        myVib = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        edtMobileNumber.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Backspace on the formatted text (more than 10 characters) replaces the whole
                // field with the first nine raw digits saved in mobileNumber, which drops the
                // brackets, space and dash in one step. With none saved (e.g. pasted text) the
                // key deletes as usual.
                if(keyCode == KeyEvent.KEYCODE_DEL)  //this is for backspace
                {
                    if(edtMobileNumber.getText().toString().length()>10 && mobileNumber != null){
                        // setText with nine characters re-enters onTextChanged, but the length is
                        // not 10, so the text is not reformatted again.
                        edtMobileNumber.setText(mobileNumber.substring(0,9));
                        // setText moves the cursor to the start, so it is put back at the end to
                        // keep typing natural.
                        edtMobileNumber.setSelection(edtMobileNumber.getText().toString().length());
                        // Returning true consumes the key, so the default delete does not also
                        // remove a character from the shortened text.
                        return true;
                    }
                    else {
                        return false;
                    }

                }

                return false;
            }
        });
        edtMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a full 10-character, digits-only text is formatted. The formatted result
                // has brackets and a space, so the nested call made by setText fails this test and
                // does not loop.
                if(s.length() == 10 && TextUtils.isDigitsOnly(s)){
                    mobileNumber = String.valueOf(s);
                    // The groups take 3, 3 and the remaining digits: "5551234567" becomes "(555)
                    // 123-4567", which is 14 characters long.
                    edtMobileNumber.setText(String.valueOf(s).replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3"));
                    edtMobileNumber.setSelection(edtMobileNumber.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    private void initializeview(){
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the layout.
        edtMobileNumber = getView().findViewById(R.id.edtMobileNumber);
        llViewSubmit = getView().findViewById(R.id.llViewSubmit);
        spinnerTimeSlot = getView().findViewById(R.id.spinnerTimeSlot);
        llviewRequestIDCard = getView().findViewById(R.id.llviewRequestIDCard);
        llViewBack = getView().findViewById(R.id.llViewBack);

        llViewSubmit.setOnClickListener(this);
        llViewBack.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llViewBack:
                // Back is handed to MainActivity, so the activity's own back handling decides what
                // screen comes next.
                if(getActivity() != null && getActivity() instanceof MainActivity){
                    MainActivity mAct = (MainActivity)getActivity();
                    mAct.onBackPressed();
                }
                break;
            case R.id.llViewSubmit:
                // 14 is the length of ten digits in the "(XXX) XXX-XXXX" form that the watcher
                // produces; unformatted or partial input fails here and shows the snackbar.
                if(!TextUtils.isEmpty(edtMobileNumber.getText().toString()) && edtMobileNumber.getText().toString().length() == 14){
                    if(Utils.isNetworkConnected(getActivity())){
                        callScheduleCallBackAPI();
                    }
                    else {
                        Utils.showNetworkDialog(getActivity());
                    }
                }
                else {
                    Utils.showSnackBar(llviewRequestIDCard,"Please enter valid mobile number!");
                }
                break;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, so the header is reset when the user returns to this
        // screen.
        if(getActivity() != null && getActivity() instanceof MainActivity){
            MainActivity mAct = (MainActivity)getActivity();
            mAct.setHeaderText(getResources().getString(R.string.request_id_card));
        }
    }

    public void callGetTimeSlotAPI(){
        myTimeSlot = new ArrayList<String>();
        myTimeSlot.add("Select Convenient Time");
        Call<GetTimeSlotResponse> call = null;
        if(getActivity() != null && getActivity() instanceof MainActivity){
            MainActivity mAct = (MainActivity)getActivity();
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            // The server call uses the case type and subtype held in Utils and the access token
            // from the saved login.
            call = ApiClient.getClient(mAct).get_time_slot(Utils.caseTypeId,Utils.caseSubTypeID,loginResponse.getData().getAccessToken());
        }
        // With no MainActivity attached, no call is built, and this throws on the caller's thread
        // before anything is queued.
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<GetTimeSlotResponse>() {
            @Override
            public void onResponse(Call<GetTimeSlotResponse> call, Response<GetTimeSlotResponse> response) {
                Log.v("Response:", "--" + String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    if(getActivity() != null && getActivity() instanceof MainActivity){
                        MainActivity mAct = (MainActivity)getActivity();

                        for (int i=0;i< response.body().getData().size();i++){
                            // Each slot comes from the server in UTC and is converted to local
                            // display text before it is added after the placeholder.
                            myTimeSlot.add(Utils.convertUTCToLocalForTimeSlot(response.body().getData().get(i).getUtcTimeSlot()));
                        }
                        timeSlotAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,myTimeSlot);
                        timeSlotAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerTimeSlot.setAdapter(timeSlotAdapter);

                        mAct.hideProgressBar();
                    }
                } else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if(getActivity() != null && getActivity() instanceof MainActivity){
                        MainActivity mAct = (MainActivity)getActivity();
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if(getActivity() != null && getActivity() instanceof MainActivity){
                        Utils.isUnderMaintenance = true;
                        try {
                            Utils.showSnackBar(llviewRequestIDCard,Utils.getError(response.errorBody().string()));
                            MainActivity mAct = (MainActivity)getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Any other code shows the error text that Utils extracts from the response
                    // body; a failure while reading it is only logged.
                    if(getActivity() != null && getActivity() instanceof MainActivity){

                        try {
                            Utils.showSnackBar(llviewRequestIDCard, Utils.getError(response.errorBody().string()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainActivity mAct = (MainActivity)getActivity();
                        mAct.hideProgressBar();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetTimeSlotResponse> call, Throwable t) {
                // Reached on transport failures such as no connection or a timeout, not on HTTP
                // error codes.
                if(getActivity() != null){
                    Utils.showSnackBar(llviewRequestIDCard,"We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity)getActivity();
                    mAct.hideProgressBar();
                }

            }
        });
    }

    public void callScheduleCallBackAPI(){
        // Cleared while the request is in flight; the response and failure handlers below set it
        // back to true when an activity is attached.
        Utils.shouldAllowBack = false;
        Call<SubmitScheduleCallRequestResponse> call = null;
        if(getActivity() != null && getActivity() instanceof MainActivity){
            MainActivity mAct = (MainActivity)getActivity();
            mAct.showProgressBar();
            GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());
            // Device-locale, 12-hour format with an AM/PM marker. The same string fills both
            // CallbackTime and CallbackTimeInLocal, so the request is for a callback now.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault());
            String currentDateandTime = sdf.format(new Date());
            JsonObject post_dict = new JsonObject();
            post_dict.addProperty("TenantID",loginResponse.getData().getTenantId());
            post_dict.addProperty("ContactId",loginResponse.getData().getContactID());
            post_dict.addProperty("CallbackTitle","Request ID CARD");
            // Throws if no schedule data was stored by Utils, because this field is read without a
            // null check.
            post_dict.addProperty("RequestReason", submitScheduleCallRequestResponse.getRequestReason());
            post_dict.addProperty("CallbackTime",currentDateandTime);
            post_dict.addProperty("CaseTypeId",Integer.valueOf(Utils.caseTypeId));
            post_dict.addProperty("CaseSubTypeId",Integer.valueOf(Utils.caseSubTypeID));
            // The phone is sent in its displayed, formatted form, not as the raw digits kept in
            // mobileNumber.
            post_dict.addProperty("CallbackPhone",edtMobileNumber.getText().toString());
            post_dict.addProperty("CallbackTimeInLocal", currentDateandTime);
            Log.v("Json String",post_dict.toString());
            // The access token is passed as its own argument, separate from the JSON body.
            call = ApiClient.getClient(mAct).create_callback_request(loginResponse.getData().getAccessToken(),post_dict);
        }
        if (call == null) {
            throw new AssertionError();
        }
        call.enqueue(new Callback<SubmitScheduleCallRequestResponse>() {
            @Override
            public void onResponse(Call<SubmitScheduleCallRequestResponse> call, Response<SubmitScheduleCallRequestResponse> response) {
                Log.v("Response:","--"+String.valueOf(response.body()));
                if (response.isSuccessful()){
                    if(getActivity() != null && getActivity() instanceof MainActivity){
                        MainActivity mAct = (MainActivity)getActivity();
                        // Stored in a shared static field just before the confirmation dialog is
                        // shown.
                        Utils.popupMobileNumber = edtMobileNumber.getText().toString();
                        // The dialog is shown only when the app is in the foreground, so no
                        // fragment transaction is committed while it is in the background.
                        if(Utils.isAppOnForeground(getActivity())){
                            loadDialog = new LoadDialog();
                            if (!loadDialog.isVisible()) {
                                Bundle bundle = new Bundle();
                                // The "from" argument tells LoadDialog which request it is
                                // confirming.
                                bundle.putString("from", "Membership Card Request");
                                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                                // Not cancelable, so back or an outside tap does not dismiss it;
                                // the user must close it from within the dialog.
                                loadDialog.setCancelable(false);
                                loadDialog.setArguments(bundle);
                                loadDialog.show(fragmentTransaction, "loadDialog");
                                myVib.vibrate(50); // 50 is time in ms

                            }
                        }

                        // Runs whether or not the dialog was shown, so the progress bar never
                        // stays up after a successful submit.
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                }else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                    if(getActivity() != null && getActivity() instanceof MainActivity){
                        MainActivity mAct = (MainActivity)getActivity();
                        // Same session-ending handling as the time-slot call, plus re-enabling
                        // back.
                        mAct.setLoginScreen();
                        Utils.clearSharedPreference(mAct);
                        mAct.hideProgressBar();
                        Utils.shouldAllowBack = true;
                    }
                } else if (response.code() == Utils.internal_server_under_maintenance) {
                    if(getActivity() != null && getActivity() instanceof MainActivity){
                        Utils.isUnderMaintenance = true;
                        try {
                            // If reading the error body throws IOException, the navigation and the
                            // flag reset after it are skipped.
                            Utils.showSnackBar(llviewRequestIDCard,Utils.getError(response.errorBody().string()));
                            MainActivity mAct = (MainActivity)getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if(getActivity() != null && getActivity() instanceof MainActivity){
                        try {
                            // Shows the server's error message and leaves the entered number in
                            // place, so the user can submit again.
                            Utils.showSnackBar(llviewRequestIDCard, Utils.getError(response.errorBody().string()));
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
            public void onFailure(Call<SubmitScheduleCallRequestResponse> call, Throwable t) {
                // Here there is no instanceof check before the cast, unlike the response branches.
                if(getActivity() != null){
                    Utils.showSnackBar(llviewRequestIDCard,"We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity)getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }
}
