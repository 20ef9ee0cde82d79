/*
 * Collects a mobile number and passes both the digits and the masked text to MainActivity's OTP
 * screen. The from argument chooses the flow. For "normal", the fragment shows a primary-number
 * checkbox and a sentence naming the registered number from the stored contact detail, and Send
 * OTP validates the field first. Any other value hides the checkbox and passes the field on
 * without those checks. Views are bound in onActivityCreated through getView(), after onCreateView
 * has inflated the layout.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetConatctDetailResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Utils.Utils;

public class MobileNumberFragment extends Fragment implements View.OnClickListener {
    Button btnSendOTP;
    EditText edit_masked_phone;
    FrameLayout llviewMobileNumber;
    String from,registerMobileNumber,mobileNumber,formatedString;
    CheckBox checkBoxPrimary;
    TextView txtMobileString;

    /**
     * from must be non-null, since onActivityCreated and onClick call equals on it. It is kept in
     * the arguments too, so a fragment recreated after a rotation gets it back in onCreate.
     */
    public static MobileNumberFragment newInstance(String from) {
        MobileNumberFragment fragment = new MobileNumberFragment();
        fragment.from = from;
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }


    GetConatctDetailResponse getConatctDetailResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only fills from when it is still null, so a value set directly by newInstance is kept
        // and the arguments serve the recreated instance.
        if (from == null && getArguments() != null) {
            from = getArguments().getString("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mobile_number, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeview();
        if(from.equals("normal")){
            checkBoxPrimary.setVisibility(View.VISIBLE);
            getConatctDetailResponse = Utils.getContactDetail(getActivity());
            // Formats ten digits as "(123) 456-7890". The first two groups take three digits each
            // and the rest goes in the last group.
            registerMobileNumber = String.valueOf(getConatctDetailResponse.getData().getMobile());
            registerMobileNumber = registerMobileNumber.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
            formatedString = getResources().getString(R.string.we_will_send_you_a_text_with_verification_code_to_your_mobile_number);
            // The number is appended after "+1 " only when the stored mobile is non-empty,
            // otherwise the sentence is shown alone.
            if (!TextUtils.isEmpty(getConatctDetailResponse.getData().getMobile())) {
                formatedString = formatedString + " " + "+1 " + registerMobileNumber;
            }
            txtMobileString.setText(formatedString);
        }else{
            checkBoxPrimary.setVisibility(View.GONE);
        }

    }

    private void initializeview() {
        // getView() is non-null here only because this runs from onActivityCreated, after
        // onCreateView returned the inflated layout.
        btnSendOTP = getView().findViewById(R.id.btnSendOTP);
        checkBoxPrimary = getView().findViewById(R.id.checkBoxPrimary);
        edit_masked_phone = getView().findViewById(R.id.edit_masked_phone);
        llviewMobileNumber = getView().findViewById(R.id.llviewMobileNumber);
        txtMobileString = getView().findViewById(R.id.txtMobile);
        btnSendOTP.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity)getActivity();
            mAct.setHeaderText(getResources().getString(R.string.r_id));}
    }

    @Override
    public void onClick(View view) {
        Utils.hideKeyboardFrom(getActivity(), getView());
        switch (view.getId()) {

            case R.id.btnSendOTP:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity)getActivity();
                    if (from.equals("normal")) {

                        if (llviewMobileNumber != null) {
                            InputMethodManager inputMethodManager = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(llviewMobileNumber.getWindowToken(), 0);
                        }

                        if (TextUtils.isEmpty(edit_masked_phone.getText().toString())) {
                            Utils.showSnackBar(llviewMobileNumber,"Mobile number is required.");
                        } else if (edit_masked_phone.getText().toString().length() != 14){
                            Utils.showSnackBar(llviewMobileNumber,"Please enter valid mobile number.");
                        } else {
                            // Stored in Utils before navigating, so the OTP screen can read
                            // whether this number should become the primary one.
                            Utils.isPrimaryMobileNumber=checkBoxPrimary.isChecked();
                            // Strips the parentheses and dash, and the next line removes the
                            // space. "(123) 456-7890" becomes "1234567890".
                            String mobileNumber = edit_masked_phone.getText().toString().replaceAll("[()\\\\s-]", "");
                            mobileNumber=mobileNumber.replace(" ","");
                            mAct.setOTPScreen(from, mobileNumber, edit_masked_phone.getText().toString());
                        }
                    }
                    else{
                        // This flow skips the empty and length checks, so whatever is in the field
                        // is stripped and sent on.
                        String mobileNumber = edit_masked_phone.getText().toString().replaceAll("[()\\\\s-]", "");
                        mobileNumber=mobileNumber.replace(" ","");
                        mAct.setOTPScreen(from, mobileNumber, edit_masked_phone.getText().toString());
                    }
                }
                break;

            default:
                break;

        }
    }
}
