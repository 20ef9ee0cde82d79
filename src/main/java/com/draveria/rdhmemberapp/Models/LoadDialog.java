/*
 * Shows one of many popups chosen by the "from" string in the fragment's arguments, and runs that
 * popup's button actions. onCreateView reads that key and inflates the matching layout with a
 * half-second scale-and-fade-in. onActivityCreated then looks up only the views that layout
 * contains, fills message text from static fields on Utils, and registers this fragment as their
 * click listener. onClick dispatches on the clicked view's id and, for ids shared by several
 * layouts, branches again on "from" to pop the back stack, call into MainActivity or call a
 * fragment found by tag. The same "from" value must therefore be matched consistently in all three
 * methods, and onCreateView must run before onActivityCreated so getView() returns the inflated
 * root.
 */
package com.draveria.rdhmemberapp.Models;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Fragment.HomeFragment;
import com.draveria.rdhmemberapp.Fragment.INeedAnAppointmentFragment;
import com.draveria.rdhmemberapp.Fragment.UpdateYourRecordsFragment;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Utils.Utils;

/**
 * Implements OnClickListener itself so that the buttons and text links of every variant layout
 * route to the single onClick switch below.
 */
public class LoadDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Root view inflated for the current variant; stays null when "from" is absent or matches no
     * branch, and is returned from onCreateView as it is.
     */
    View rootview;
    /**
     * Variant key from the "from" argument; it is compared both with string resources and with
     * literal strings, some checks using equals and others equalsIgnoreCase.
     */
    String from;
    String timeZone;
    /**
     * View fields are looked up only for the variant being shown, so fields that belong to other
     * variants keep their null default.
     */
    TextView txtTimeMessage, txtMobileMessage, txtScanMessage, txtBioMetricMessage;
    TextView txtOpenInRDHApp, txtOpenInHealowApp;
    Button btnOk, btnCancel,btnLogout;
    Button btnYes, btnNo ;
    Button btnUpdate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "from" key is optional; without it, from stays null and none of the branches below
        // inflates a layout.
        if (getArguments() != null && getArguments().containsKey("from")) {
            from = getArguments().getString("from");
        }

        if (from != null) {
            // Comparisons with R.string values use the device's current resources, so callers must
            // pass the resource string itself for these variants to match.
            if (from.equals(this.getResources().getString(R.string.i_have_medical_need))) {
                rootview = inflater.inflate(R.layout.load_submit_call_request_dialog, container, false);
            } else if (from.equals(this.getResources().getString(R.string.prescription_refill))) {
                rootview = inflater.inflate(R.layout.load_submit_medication_refill_request_dialog, container, false);
            } else if (from.equals("Membership Card Request")) {
                rootview = inflater.inflate(R.layout.load_membership_card_request_dialog, container, false);
            } else if (from.equals(this.getResources().getString(R.string.something_else))) {
                rootview = inflater.inflate(R.layout.load_extra_help_request_dialog, container, false);
            } else if (from.equals("logout")) {
                rootview = inflater.inflate(R.layout.load_logout_dialog, container, false);
            } else if (from.equals(this.getResources().getString(R.string.membership_benefits))) {
                // The something_else and membership_benefits variants share one layout; they
                // differ only in what btnOk does in onClick.
                rootview = inflater.inflate(R.layout.load_extra_help_request_dialog, container, false);
            } else if (from.equals(this.getResources().getString(R.string.submit_bill_or_receipt))) {
                rootview = inflater.inflate(R.layout.load_scan_report_dialog, container, false);
            } else if (from.equals("Change Password")) {
                rootview = inflater.inflate(R.layout.load_change_password_dialog, container, false);
            } else if (from.equals("Forgot Password")) {
                // Change Password and Forgot Password share a layout; onActivityCreated wires only
                // btnOk for both, and onClick tells them apart by from.
                rootview = inflater.inflate(R.layout.load_change_password_dialog, container, false);
            }else if (from.equals("update")) {
                rootview = inflater.inflate(R.layout.load_force_update_dialog, container, false);
            }else if (from.equals("bio-metric")) {
                rootview = inflater.inflate(R.layout.load_bio_metric_dialog, container, false);
            }
            else if (from.equals("bio-metric success")) {
                rootview = inflater.inflate(R.layout.load_bio_metric_success_dialog, container, false);
            }
            else if (from.equals("Send Card Success")) {
                rootview = inflater.inflate(R.layout.load_send_card_success_dialog, container, false);
            }
            else if (from.equals("delete user profile")) {
                rootview = inflater.inflate(R.layout.load_delete_user_profile_dialog, container, false);
            }else if (from.equals("Healow App")) {
                rootview = inflater.inflate(R.layout.load_healow_app_dialog, container, false);
            }else if (from.equals(this.getResources().getString(R.string.i_have_a_question))) {
                rootview = inflater.inflate(R.layout.load_i_have_question_dialog, container, false);
            }else if (from.equals(this.getResources().getString(R.string.email_my_benefits))) {
                rootview = inflater.inflate(R.layout.load_email_my_benefit_dialog, container, false);
            }else if (from.equals("ImagePdf Selection Error")) {
                rootview = inflater.inflate(R.layout.load_file_submit_alert_dialog, container, false);
            }else if (from.equals("Payment Information")) {
                rootview = inflater.inflate(R.layout.load_payment_information_dialog, container, false);
            }else if (from.equals("UpdateYourRecordBackPressed")||from.equals("UpdateYourRecordMemberChange")) {
                rootview = inflater.inflate(R.layout.load_update_your_records, container, false);
            }else if (from.equals("Need Appointment")){
                rootview = inflater.inflate(R.layout.load_need_appointment_dialog, container, false);
            }else if (from.equals("Member Detail Restrict")){
                rootview = inflater.inflate(R.layout.load_member_details_dialog, container, false);
            }
        }
        // Apply the animations
        ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(rootview, PropertyValuesHolder.ofFloat("scaleX", 0.0F, 1.0F), PropertyValuesHolder.ofFloat("scaleY", 0.0F, 1.0f), PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
        // Animates scaleX, scaleY and alpha together from 0 to 1 over 500 ms, so the popup grows
        // from its centre while fading in.
        scaleUp.setDuration(500L);
        scaleUp.start();
        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are wired here, after onCreateView, once getView() returns the inflated root; each
        // branch must look up only ids present in that variant's layout.
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            // These three variants need only btnOk, so they skip the chain below and fall through
            // to the final else branch.
            if (!from.equals("Change Password") && !from.equals("Forgot Password") && !from.equals("Member Detail Restrict")) {
                if (from.equals(this.getResources().getString(R.string.submit_bill_or_receipt))) {
                    btnOk = getView().findViewById(R.id.btnOk);
                    txtScanMessage = getView().findViewById(R.id.txtMessage);
                    btnOk.setOnClickListener(this);
                    // The message is built from a static field on Utils that is read at wiring
                    // time, so the calling screen must already have stored the number to show.
                    txtScanMessage.setText("Thank you for using Acme Care. Your confirmation text has been sent to " + Utils.claimContactNumber);
                } else if (from.equalsIgnoreCase("Membership Card Request")) {
                    btnOk = getView().findViewById(R.id.btnOk);
                    txtMobileMessage = getView().findViewById(R.id.txtMobileMessage);
                    btnOk.setOnClickListener(this);
                    // Uses Utils.popupMobileNumber, the same field the callback-request variants
                    // below show as the number to be called.
                    txtMobileMessage.setText("We'll text you the membership card on " + Utils.popupMobileNumber);
                } else if (from.equalsIgnoreCase("logout")) {
                    btnLogout = getView().findViewById(R.id.btnLogout);
                    btnCancel = getView().findViewById(R.id.btnCancel);

                    btnLogout.setOnClickListener(this);
                    btnCancel.setOnClickListener(this);
                } else if (from.equalsIgnoreCase(this.getResources().getString(R.string.i_have_medical_need)) || from.equalsIgnoreCase(this.getResources().getString(R.string.prescription_refill)) || from.equalsIgnoreCase(this.getResources().getString(R.string.membership_benefits)) || from.equalsIgnoreCase(this.getResources().getString(R.string.something_else))) {
                    txtTimeMessage = getView().findViewById(R.id.txtTimeMessage);
                    txtMobileMessage = getView().findViewById(R.id.txtMobileMessage);
                    btnOk = getView().findViewById(R.id.btnOk);
                    btnOk.setOnClickListener(this);
                    txtMobileMessage.setText("Expect a callback on\n " + Utils.popupMobileNumber + " \nfrom " + Utils.popupServerCallBackNumber);
                    if (Utils.isSelectedRightAaway) {
                        txtTimeMessage.setText("We'll get back to you right away... Shouldn't be more than 30 minutes.");
                    } else {
                        // Example: popupCurrentTime "10:00 AM", popupAdditionalTime "11:00 AM" and
                        // popupDate D give "We'll get back to you between 10:00 am to 11:00 am on
                        // D".
                        txtTimeMessage.setText("We'll get back to you between " + Utils.popupCurrentTime.toLowerCase() + " to " + Utils.popupAdditionalTime.toLowerCase() + " on " + Utils.popupDate);
                    }
                }else if (from.equalsIgnoreCase("update")) {
                    btnCancel = getView().findViewById(R.id.btnCancel);
                    btnUpdate = getView().findViewById(R.id.btnUpdate);
                    btnUpdate.setOnClickListener(this);
                    btnCancel.setOnClickListener(this);
                }else if (from.equalsIgnoreCase("bio-metric")) {
                    btnYes = getView().findViewById(R.id.btnYes);
                    btnNo = getView().findViewById(R.id.btnNo);
                    txtBioMetricMessage = getView().findViewById(R.id.txtBioMetricMessage);
                    // The user's name is filled in only when hosted by MainActivity and a stored
                    // login model exists; otherwise the layout's own text stays.
                    if(getActivity()!=null && getActivity() instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) getActivity();
                        GetLoginResponse getLoginResponse=Utils.getLoginModel(mAct);
                        if (getLoginResponse!=null){
                            txtBioMetricMessage.setText("Would you like to enable Fingerprint on this device for this user: "+getLoginResponse.getData().getName());
                        }
                    }
                    btnYes.setOnClickListener(this);
                    btnNo.setOnClickListener(this);
                }else if (from.equalsIgnoreCase("bio-metric success")) {
                    btnOk = getView().findViewById(R.id.btnOk);
                    btnOk.setOnClickListener(this);
                }else if (from.equalsIgnoreCase("Send Card Success")) {
                    btnOk = getView().findViewById(R.id.btnOk);
                    btnOk.setOnClickListener(this);
                }else if (from.equalsIgnoreCase("Payment Information")) {
                    btnOk = getView().findViewById(R.id.btnOk);
                    btnOk.setOnClickListener(this);
                }else if (from.equals("delete user profile")){
                    btnYes = getView().findViewById(R.id.btnYes);
                    btnNo = getView().findViewById(R.id.btnNo);
                    btnYes.setOnClickListener(this);
                    btnNo.setOnClickListener(this);
                }else if (from.equals("Healow App")){
                    // This variant uses two clickable text views instead of buttons, each with its
                    // own case in onClick.
                    txtOpenInRDHApp = getView().findViewById(R.id.txtOpenInRDHApp);
                    txtOpenInHealowApp=getView().findViewById(R.id.txtOpenInHealowApp);
                    txtOpenInRDHApp.setOnClickListener(this);
                    txtOpenInHealowApp.setOnClickListener(this);
                }else if (from.equals(this.getResources().getString(R.string.i_have_a_question))){
                    btnOk = getView().findViewById(R.id.btnOk);
                    btnOk.setOnClickListener(this);
                }else if (from.equals(this.getResources().getString(R.string.email_my_benefits))){
                    btnOk = getView().findViewById(R.id.btnOk);
                    btnOk.setOnClickListener(this);
                }else if (from.equals("ImagePdf Selection Error")){
                    btnOk = getView().findViewById(R.id.btnOk);
                    btnOk.setOnClickListener(this);
                }else if (from.equalsIgnoreCase("UpdateYourRecordBackPressed")|| from.equalsIgnoreCase("UpdateYourRecordMemberChange")){
                    btnYes = getView().findViewById(R.id.btnYes);
                    btnNo = getView().findViewById(R.id.btnNo);
                    btnYes.setOnClickListener(this);
                    btnNo.setOnClickListener(this);
                }else if(from.equalsIgnoreCase("Need Appointment")){
                    btnCancel=getView().findViewById(R.id.btnCancel);
                    btnOk=getView().findViewById(R.id.btnOk);
                    btnCancel.setOnClickListener(this);
                    btnOk.setOnClickListener(this);
                }
            } else {
                // Change Password, Forgot Password and Member Detail Restrict each wire just
                // btnOk; onClick distinguishes them by from.
                btnOk = getView().findViewById(R.id.btnOk);
                btnOk.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        // Ids shared across layouts (btnOk, btnYes, btnNo, btnCancel) branch on from inside their
        // case, and the if-blocks within a case are independent checks rather than an else chain.
        switch (v.getId()) {

            case R.id.btnOk:
                // Dismissed before any navigation, so the dialog closes even when the host is not
                // MainActivity or when from matches none of the checks below.
                dismiss();
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    if (from.equalsIgnoreCase(this.getResources().getString(R.string.i_have_medical_need)) || from.equalsIgnoreCase(this.getResources().getString(R.string.prescription_refill)) || from.equalsIgnoreCase("Membership Card Request")) {
                        // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every
                        // back-stack entry, returning to the activity's base screen.
                        mAct.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        mAct.getSupportFragmentManager().popBackStack();
                    }
                    if (from.equalsIgnoreCase(this.getResources().getString(R.string.something_else))) {
                        mAct.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        mAct.getSupportFragmentManager().popBackStack();
                    }
                    if (from.equals(this.getResources().getString(R.string.submit_bill_or_receipt))) {
                        mAct.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        mAct.getSupportFragmentManager().popBackStack();
                    }
                    if (from.equalsIgnoreCase(this.getResources().getString(R.string.membership_benefits))) {
                        // These variants step back a single screen through the activity's back
                        // handling instead of clearing the whole stack.
                        mAct.onBackPressed();
                    }
                    if (from.equals("Forgot Password")) {
                        // Forgot Password goes back to login and wipes the stored password and
                        // login model, so the user has to sign in again.
                        mAct.setLoginScreen();
                        Utils.loginUserPassword=null;
                        Utils.setLoginModel(mAct,null);
                    }

                    if (from.equalsIgnoreCase("Change Password")) {
                        // Change Password uses the same full back-stack clear as the request
                        // confirmations above.
                        mAct.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        mAct.getSupportFragmentManager().popBackStack();
                    }


                    if (from.equalsIgnoreCase("Send Card Success")) {
                        mAct.onBackPressed();
                    }
                    if (from.equalsIgnoreCase("Payment Information")) {
                        mAct.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        mAct.getSupportFragmentManager().popBackStack();
                    }
                    if(from.equalsIgnoreCase(this.getResources().getString(R.string.i_have_a_question))){
                        mAct.onBackPressed();
                    }
                    if(from.equalsIgnoreCase(this.getResources().getString(R.string.email_my_benefits))){
                        mAct.onBackPressed();
                    }
                    if(from.equalsIgnoreCase("Need Appointment")){
                        // Need Appointment confirms by calling back into the appointment fragment
                        // found by its tag; if no fragment has that tag, no request is made.
                        INeedAnAppointmentFragment iNeedAnAppointmentFragment=(INeedAnAppointmentFragment) mAct.getSupportFragmentManager().findFragmentByTag("INeedAnAppointmentFragment");
                        if (iNeedAnAppointmentFragment!=null){
                            iNeedAnAppointmentFragment.callScheduleCallBackAPI();
                        }
                    }

                    if (from.equalsIgnoreCase("Member Detail Restrict")){
                        // Member Detail Restrict opens the extra-help screen with the
                        // "MemberDetail" argument.
                        mAct.setExtraHelpScreen("MemberDetail");
                    }
                }
                break;


            case R.id.btnUpdate:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    final String appPackageName = mAct.getPackageName();
                    try {
                        mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
                break;

            case R.id.btnLogout:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // Logout clears the stored login model, contact details, schedule-callback
                    // data and all shared preferences before resetting navigation.
                    dismiss();
                    Utils.setLoginModel(mAct,null);

                    Utils.setContactDetails(mAct,null);
                    Utils.setScheduleCallBackSubmitData(mAct,null);
                    Utils.clearSharedPreference(mAct);
                    FragmentManager fragmentManager = mAct.getSupportFragmentManager();
                    // This clears the whole back stack before the login screen is set.
                    fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mAct.setLoginScreen();
                }
                break;
            case R.id.btnCancel:
                // Cancel only closes the dialog; it is wired by the logout, update and Need
                // Appointment variants.
                dismiss();
                break;

            case R.id.btnYes:
                // Yes is handled only when hosted by MainActivity; under any other host the dialog
                // stays open.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    dismiss();
                    if (from.equalsIgnoreCase("bio-metric")) {
                        // Yes on the biometric prompt hands over to the activity's biometric
                        // popup.
                        mAct.openBioMetricPopup();
                    }
                    if (from.equalsIgnoreCase("delete user profile")) {
                        // Clears the stored profile file first, then asks the activity to update
                        // the profile picture.
                        Utils.UserProfileFile=null;
                        mAct.callUpdateProfilePic();
                    }
                    if(from.equalsIgnoreCase("UpdateYourRecordBackPressed")){
                        // Both update-records variants find the form fragment by tag and submit
                        // it, passing a different reason string for each variant.
                        UpdateYourRecordsFragment updateYourRecordsFragment=(UpdateYourRecordsFragment) mAct.getSupportFragmentManager().findFragmentByTag("UpdateYourRecordsFragment");
                        dismiss();
                        if (updateYourRecordsFragment!=null){
                            updateYourRecordsFragment.callSubmitUpdateYourRecordsAPI("back");
                        }
                    }
                    if(from.equalsIgnoreCase("UpdateYourRecordMemberChange")){
                        UpdateYourRecordsFragment updateYourRecordsFragment=(UpdateYourRecordsFragment) mAct.getSupportFragmentManager().findFragmentByTag("UpdateYourRecordsFragment");
                        dismiss();
                        if (updateYourRecordsFragment!=null){
                            updateYourRecordsFragment.callSubmitUpdateYourRecordsAPI("member change");
                        }
                    }
                }
                break;
            case R.id.btnNo:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    dismiss();
                    if (from.equalsIgnoreCase("bio-metric")) {
                        // No on the biometric prompt asks the home fragment, found by tag, to show
                        // its biometric view.
                        HomeFragment homeFragment = (HomeFragment) mAct.getSupportFragmentManager().findFragmentByTag("HomeFragment");
                        if (homeFragment != null) {
                            homeFragment.visibleBioMetricView();
                        }
                    }
                    if(from.equalsIgnoreCase("UpdateYourRecordBackPressed")){
                        UpdateYourRecordsFragment updateYourRecordsFragment=(UpdateYourRecordsFragment) mAct.getSupportFragmentManager().findFragmentByTag("UpdateYourRecordsFragment");
                        dismiss();
                        if (updateYourRecordsFragment!=null){
                            // Discarding on back pops the UpdateYourRecordsFragment entry and
                            // everything above it, then requests one further pop.
                            mAct.getSupportFragmentManager().popBackStack("UpdateYourRecordsFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            mAct.getSupportFragmentManager().popBackStack();
                        }
                    }
                    if(from.equalsIgnoreCase("UpdateYourRecordMemberChange")){
                        UpdateYourRecordsFragment updateYourRecordsFragment=(UpdateYourRecordsFragment) mAct.getSupportFragmentManager().findFragmentByTag("UpdateYourRecordsFragment");
                        dismiss();
                        if (updateYourRecordsFragment!=null){
                            // Discarding on member change reloads the records through
                            // callGetUpdateYourRecordsAPI instead of saving the form.
                            updateYourRecordsFragment.callGetUpdateYourRecordsAPI();
                        }
                    }
                }
                break;

            case R.id.txtOpenInRDHApp:
                dismiss();
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // Opens the health record inside this app through the activity's web-view
                    // screen.
                    mAct.setAccessHealthRecordWebViewScreen();
                }
                break;

            case R.id.txtOpenInHealowApp:
                dismiss();
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    boolean isAppInstalled = mAct.appInstalledOrNot("com.ecw.healow");
                    if (isAppInstalled) {
                        Intent LaunchIntent = mAct.getPackageManager().getLaunchIntentForPackage("com.ecw.healow");
                        startActivity(LaunchIntent);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.ecw.healow")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.ecw.healow")));
                        }
                    }
                }
                break;
        }
    }
}
