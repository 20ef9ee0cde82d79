/*
 * Shows a screen of care-type cards, highlights the one the user taps, and stores that card's
 * label text in the shared Utils.selectedAffordability as the current choice. When the host
 * activity is created, it binds the views, sets the price column from the cached plan response,
 * and calls the active-plan-detail endpoint, which fills in the specialist amount and the
 * member-responsibility text. A tap on a card keeps or replaces the two data models and the shared
 * question state, depending on whether the chosen label changed. Next then routes by the stored
 * label: virtual-first opens the medical-need screen, prescription refill passes the refill model,
 * and every other label passes the appointment model. Utils.shouldAllowBack is false while the
 * plan request is pending, and is set back to true once an outcome is handled with the activity
 * still attached.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.AppointmentDataModel;
import com.draveria.rdhmemberapp.Models.GetActivePlanDetailResponse;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetMyEveryday1to1PlanResponse;
import com.draveria.rdhmemberapp.Models.PrescriptionRefillDataModel;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.IOException;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick handles every card and both navigation buttons by switching on the view id, so any
 * new clickable view needs both a listener in initializeview and a case there.
 */
public class ChooseAffordabilityFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across view recreation: onCreateView inflates only while this is null, so a returning
     * fragment gets back the same view tree and the same bound field references.
     */
    public View rootView;
    /**
     * Card containers; every one except cardSpecialistMemberResponsible gets this fragment as
     * click listener, and that one is only shown or hidden with the on-your-own column.
     */
    public LinearLayout llViewBack, llViewNext,cardVirtualFirst, cardPrescriptionRefill, cardAnnualPhysical, cardPrimaryCareVisit, cardChiropracticVisit,
            cardLabsOrXray, cardSpecialist, cardOtherAppointment,cardSpecialistMemberResponsible,cardUrgentCareVisit;
    /**
     * The label texts double as selection keys: they are compared case-insensitively with
     * Utils.selectedAffordability, so changing a label's text changes which branch of onClick and
     * Next matches it.
     */
    public TextView txtVirtualFirst, txtPrescriptionRefill, txtAnnualPhysical, txtPrimaryCareVisit, txtChiropracticVisit,
            txtLabsOrXray, txtSpecialist, txtOtherAppointment, txtStartHere, txtDollar, txtTwentyFour,
            txtPrescriptionRefillAmount, txtAnnualPhysicalAmount, txtChiropracticVisitAmount,
            txtLabXrayAmount, txtSpecialistAmount,txtRightPrice,txtSpecialistAmount100,txtFiftyPrescriptionRefill,txtFiftyAnnualPhysical,
            txtFiftyPrimaryCareVisit,txtFiftyChiropracticVisit,txtFiftyLabsXray,txtPrimaryCareVisitAmount;

    public FrameLayout llViewChooseAffordability;
    public TextView txtOnYourOwn,txtFiftyUrgentCareVisit,txtUrgentCareVisit,txtUrgentCareVisitAmount,txtTooMuch,txtMemberResponsible,txtSpecialistText;

    /**
     * Handed in by newInstance, replaced by card clicks, and passed on by Next; only one of the
     * two is passed, depending on the selected label.
     */
    AppointmentDataModel appointmentDataModel;
    PrescriptionRefillDataModel prescriptionRefillDataModel;

    /**
     * Sets the models straight on the instance rather than through an arguments Bundle, so they
     * exist only as long as this fragment object does.
     */
    public static ChooseAffordabilityFragment newInstance(PrescriptionRefillDataModel prescriptionRefillDataModel,AppointmentDataModel appointmentDataModel) {
        ChooseAffordabilityFragment fragment = new ChooseAffordabilityFragment();
        fragment.prescriptionRefillDataModel = prescriptionRefillDataModel;
        fragment.appointmentDataModel = appointmentDataModel;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returning the cached rootView keeps the highlighted card and texts from the last visit when
     * the fragment comes back from the back stack.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_choose_affordability, container, false);
        }
        return rootView;
    }

    /**
     * Runs after onCreateView, so rootView is already set when initializeview binds views from it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initializeview();
    }

    /**
     * Does nothing unless hosted by MainActivity with a view present; otherwise the view fields
     * stay null and the later methods that use them would fail.
     */
    private void initializeview() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();

            if (rootView != null) {

                llViewChooseAffordability = rootView.findViewById(R.id.llViewChooseAffordability);
                cardVirtualFirst = rootView.findViewById(R.id.cardVirtualFirst);
                cardPrescriptionRefill = rootView.findViewById(R.id.cardPrescriptionRefill);
                cardAnnualPhysical = rootView.findViewById(R.id.cardAnnualPhysical);
                cardPrimaryCareVisit = rootView.findViewById(R.id.cardPrimaryCareVisit);
                cardChiropracticVisit = rootView.findViewById(R.id.cardChiropracticVisit);
                cardLabsOrXray = rootView.findViewById(R.id.cardLabsOrXray);
                cardSpecialist = rootView.findViewById(R.id.cardSpecialist);
                cardOtherAppointment = rootView.findViewById(R.id.cardOtherAppointment);
                cardSpecialistMemberResponsible = rootView.findViewById(R.id.cardSpecialistMemberResponsible);
                cardUrgentCareVisit = rootView.findViewById(R.id.cardUrgentCareVisit);

                txtVirtualFirst =  rootView.findViewById(R.id.txtVirtualFirst);
                txtPrescriptionRefill = rootView.findViewById(R.id.txtPrescriptionRefill);
                txtAnnualPhysical = rootView.findViewById(R.id.txtAnnualPhysical);
                txtPrimaryCareVisit = rootView.findViewById(R.id.txtPrimaryCareVisit);
                txtChiropracticVisit = rootView.findViewById(R.id.txtChiropracticVisit);
                txtLabsOrXray = rootView.findViewById(R.id.txtLabsOrXray);
                txtSpecialist = rootView.findViewById(R.id.txtSpecialist);
                txtOtherAppointment = rootView.findViewById(R.id.txtOtherAppointment);
                txtUrgentCareVisit = rootView.findViewById(R.id.txtUrgentCareVisit);
                txtStartHere = rootView.findViewById(R.id.txtStartHere);
                txtDollar = rootView.findViewById(R.id.txtDoller);
                txtTwentyFour = rootView.findViewById(R.id.txtTwentyFour);
                txtPrescriptionRefillAmount = rootView.findViewById(R.id.txtPrescriptionRefillAmount);
                txtAnnualPhysicalAmount = rootView.findViewById(R.id.txtAnnualPhysicalAmount);
                txtPrimaryCareVisitAmount = rootView.findViewById(R.id.txtPrimaryCareVisitAmount);
                txtChiropracticVisitAmount = rootView.findViewById(R.id.txtChiropracticVisitAmount);
                txtUrgentCareVisitAmount = rootView.findViewById(R.id.txtUrgentCareVisitAmount);
                txtLabXrayAmount = rootView.findViewById(R.id.txtLabXrayAmount);
                txtSpecialistAmount = rootView.findViewById(R.id.txtSpecialistAmount);
                txtRightPrice = rootView.findViewById(R.id.txtRightChoice);
                txtSpecialistText = rootView.findViewById(R.id.txtSpecialistText);
                txtSpecialistAmount100 = rootView.findViewById(R.id.txtSpecialistAmount100);

                txtMemberResponsible = rootView.findViewById(R.id.txtMemberResponsible);

                txtOnYourOwn = rootView.findViewById(R.id.txtOnYourOwn);
                txtFiftyPrescriptionRefill = rootView.findViewById(R.id.txtFiftyPrescriptionRefill);
                txtFiftyAnnualPhysical = rootView.findViewById(R.id.txtFiftyAnnualPhysical);
                txtFiftyPrimaryCareVisit = rootView.findViewById(R.id.txtFiftyPrimaryCareVisit);
                txtFiftyChiropracticVisit = rootView.findViewById(R.id.txtFiftyChiropracticVisit);
                txtFiftyLabsXray = rootView.findViewById(R.id.txtFiftyLabsXray);
                txtFiftyUrgentCareVisit = rootView.findViewById(R.id.txtFiftyUrgentCareVisit);
                txtTooMuch = rootView.findViewById(R.id.txtTooMuch);
                llViewBack = rootView.findViewById(R.id.llViewBack);
                llViewNext = rootView.findViewById(R.id.llViewNext);

                // cardSpecialistMemberResponsible and the text views get no listener, so onClick
                // never sees their ids.
                cardVirtualFirst.setOnClickListener(this);
                cardPrescriptionRefill.setOnClickListener(this);
                cardAnnualPhysical.setOnClickListener(this);
                cardPrimaryCareVisit.setOnClickListener(this);
                cardChiropracticVisit.setOnClickListener(this);
                cardLabsOrXray.setOnClickListener(this);
                cardSpecialist.setOnClickListener(this);
                cardOtherAppointment.setOnClickListener(this);
                cardUrgentCareVisit.setOnClickListener(this);
                llViewNext.setOnClickListener(this);
                llViewBack.setOnClickListener(this);

                // Hiding first makes the right-price-only layout the default; it stays that way
                // when no plan response is cached, because the block below is then skipped.
                hideOnYourOwnColumn();

                GetMyEveryday1to1PlanResponse getMyEveryday1to1PlanResponse = Utils.getMyEveryday1to1PlanResponse(mAct);

                if(getMyEveryday1to1PlanResponse != null){
                    // A true getData() keeps the column hidden and a false one shows it with the
                    // plan amounts; both calls rewrite every amount text, so the last call decides
                    // what is shown.
                    if (getMyEveryday1to1PlanResponse.getData()){
                        hideOnYourOwnColumn();
                    }
                    else{
                        visibleOnYourOwnColumn();
                    }
                }

                // Fires on every initializeview, so the request repeats each time the host
                // activity is created with this fragment attached.
                callGetActivePlanDetailAPI();

            }

        }

    }

    /**
     * Restores the prescription-refill selection by simulating a tap, so onClick runs in full: the
     * appointment model is replaced and, since the label already matches, the question index is
     * left as is.
     */
    private void showRetainData() {
        if (!TextUtils.isEmpty(Utils.selectedAffordability) &&
                Utils.selectedAffordability.equalsIgnoreCase(txtPrescriptionRefill.getText().toString())) {
            cardPrescriptionRefill.performClick();
        }
    }

    /**
     * Runs on each start, not just first creation, so the page-view event is sent and the header
     * is reset every time the fragment becomes visible again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            mAct.amplitude.track(getString(R.string.choose_your_affordability_page_viewed));
            mAct.setHeaderText(getResources().getString(R.string.choose_affordability));
        }
    }

    /**
     * Turns every clickable card back to the grey-bordered drawable and every highlighted text
     * back to black; each card case in onClick calls this first, so at most one card looks
     * selected at a time.
     */
    public void removeCardSelection(){

        cardVirtualFirst.setBackgroundResource(R.drawable.card_white_background_with_grey_border);
        cardPrescriptionRefill.setBackgroundResource(R.drawable.card_white_background_with_grey_border);
        cardUrgentCareVisit.setBackgroundResource(R.drawable.card_white_background_with_grey_border);
        cardAnnualPhysical.setBackgroundResource(R.drawable.card_white_background_with_grey_border);
        cardPrimaryCareVisit.setBackgroundResource(R.drawable.card_white_background_with_grey_border);
        cardChiropracticVisit.setBackgroundResource(R.drawable.card_white_background_with_grey_border);
        cardLabsOrXray.setBackgroundResource(R.drawable.card_white_background_with_grey_border);
        cardSpecialist.setBackgroundResource(R.drawable.card_white_background_with_grey_border);
        cardOtherAppointment.setBackgroundResource(R.drawable.card_white_background_with_grey_border);

        txtStartHere.setTextColor(getResources().getColor(R.color.black));
        txtDollar.setTextColor(getResources().getColor(R.color.black));

        txtUrgentCareVisitAmount.setTextColor(getResources().getColor(R.color.black));
        txtTwentyFour.setTextColor(getResources().getColor(R.color.black));
        txtPrescriptionRefillAmount.setTextColor(getResources().getColor(R.color.black));
        txtAnnualPhysicalAmount.setTextColor(getResources().getColor(R.color.black));
        txtPrimaryCareVisitAmount.setTextColor(getResources().getColor(R.color.black));
        txtChiropracticVisitAmount.setTextColor(getResources().getColor(R.color.black));
        txtLabXrayAmount.setTextColor(getResources().getColor(R.color.black));
        txtSpecialistAmount.setTextColor(getResources().getColor(R.color.black));
        txtRightPrice.setTextColor(getResources().getColor(R.color.black));

    }
    /**
     * Hides every on-your-own cell and the member-responsible card, then puts the right_price
     * string into all eight amount texts.
     */
    public void hideOnYourOwnColumn(){

        // OnYourOwn - Hide
        txtOnYourOwn.setVisibility(View.GONE);
        txtFiftyPrescriptionRefill.setVisibility(View.GONE);
        txtFiftyAnnualPhysical.setVisibility(View.GONE);
        txtFiftyUrgentCareVisit.setVisibility(View.GONE);
        txtFiftyPrimaryCareVisit.setVisibility(View.GONE);
        txtFiftyChiropracticVisit.setVisibility(View.GONE);
        txtFiftyLabsXray.setVisibility(View.GONE);
        cardSpecialistMemberResponsible.setVisibility(View.GONE);
        txtTooMuch.setVisibility(View.GONE);
        txtSpecialistText.setVisibility(View.GONE);

        // Set only right price.
        txtPrescriptionRefillAmount.setText(getResources().getString(R.string.right_price));
        txtUrgentCareVisitAmount.setText(getResources().getString(R.string.right_price));
        txtAnnualPhysicalAmount.setText(getResources().getString(R.string.right_price));
        txtPrimaryCareVisitAmount.setText(getResources().getString(R.string.right_price));
        txtChiropracticVisitAmount.setText(getResources().getString(R.string.right_price));
        txtLabXrayAmount.setText(getResources().getString(R.string.right_price));
        txtSpecialistAmount.setText(getResources().getString(R.string.right_price));
        txtRightPrice.setText(getResources().getString(R.string.right_price));

    }

    /**
     * Shows the on-your-own cells and the member-responsible card, then fills the plan column: the
     * _0 string for six services, _50 for the specialist, and right_price for the
     * other-appointment row.
     */
    public void visibleOnYourOwnColumn(){

        // OnYourOwn - Show
        txtOnYourOwn.setVisibility(View.VISIBLE);
        txtFiftyPrescriptionRefill.setVisibility(View.VISIBLE);
        txtFiftyUrgentCareVisit.setVisibility(View.VISIBLE);
        txtFiftyAnnualPhysical.setVisibility(View.VISIBLE);
        txtFiftyPrimaryCareVisit.setVisibility(View.VISIBLE);
        txtFiftyChiropracticVisit.setVisibility(View.VISIBLE);
        txtFiftyLabsXray.setVisibility(View.VISIBLE);
        cardSpecialistMemberResponsible.setVisibility(View.VISIBLE);
        txtTooMuch.setVisibility(View.VISIBLE);
        txtSpecialistText.setVisibility(View.VISIBLE);

        // Set the plan amounts.
        txtPrescriptionRefillAmount.setText(getResources().getString(R.string._0));
        txtUrgentCareVisitAmount.setText(getResources().getString(R.string._0));
        txtAnnualPhysicalAmount.setText(getResources().getString(R.string._0));
        txtPrimaryCareVisitAmount.setText(getResources().getString(R.string._0));
        txtChiropracticVisitAmount.setText(getResources().getString(R.string._0));
        txtLabXrayAmount.setText(getResources().getString(R.string._0));
        txtSpecialistAmount.setText(getResources().getString(R.string._50));
        txtRightPrice.setText(getResources().getString(R.string.right_price));


    }

    /**
     * Each card case follows the same steps: clear the highlights, replace the model for the path
     * not taken, and, if the tapped label differs from the stored one, start a fresh model for
     * this path and set selected_member_please_tell_us_more to 0. Then it stores the label and
     * highlights the card. For example, tapping Specialist twice keeps the appointment model and
     * the index on the second tap, but the refill model is replaced both times.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.cardAnnualPhysical:{

                removeCardSelection();

                prescriptionRefillDataModel = new PrescriptionRefillDataModel();

                // Compares the old stored label before overwriting it two lines down; that order
                // is what lets a repeated tap keep the answers already entered.
                if(!Utils.selectedAffordability.equalsIgnoreCase(txtAnnualPhysical.getText().toString())){

                    appointmentDataModel = new AppointmentDataModel();
                    Utils.selected_member_please_tell_us_more = 0;
                }

                Utils.selectedAffordability = txtAnnualPhysical.getText().toString();

                cardAnnualPhysical.setBackgroundResource(R.drawable.card_green_background);

                txtAnnualPhysicalAmount.setTextColor(getResources().getColor(R.color.white));

                break;
            }
            case R.id.cardChiropracticVisit: {

                removeCardSelection();

                prescriptionRefillDataModel = new PrescriptionRefillDataModel();

                if(!Utils.selectedAffordability.equalsIgnoreCase(txtChiropracticVisit.getText().toString())) {

                    appointmentDataModel = new AppointmentDataModel();
                    Utils.selected_member_please_tell_us_more = 0;
                }

                Utils.selectedAffordability = txtChiropracticVisit.getText().toString();

                cardChiropracticVisit.setBackgroundResource(R.drawable.card_green_background);
                txtChiropracticVisitAmount.setTextColor(getResources().getColor(R.color.white));
                break;
            }
            case R.id.cardLabsOrXray: {
                removeCardSelection();

                prescriptionRefillDataModel = new PrescriptionRefillDataModel();

                if(!Utils.selectedAffordability.equalsIgnoreCase(txtLabsOrXray.getText().toString())){

                    appointmentDataModel = new AppointmentDataModel();
                    Utils.selected_member_please_tell_us_more = 0;
                }

                Utils.selectedAffordability = txtLabsOrXray.getText().toString();

                cardLabsOrXray.setBackgroundResource(R.drawable.card_green_background);
                txtLabXrayAmount.setTextColor(getResources().getColor(R.color.white));
                break;
            }
            case R.id.cardOtherAppointment: {
                removeCardSelection();

                prescriptionRefillDataModel = new PrescriptionRefillDataModel();

                if(!Utils.selectedAffordability.equalsIgnoreCase(txtOtherAppointment.getText().toString())){

                    appointmentDataModel = new AppointmentDataModel();

                    Utils.selected_member_please_tell_us_more = 0;
                }

                Utils.selectedAffordability = txtOtherAppointment.getText().toString();
                cardOtherAppointment.setBackgroundResource(R.drawable.card_green_background);
                txtRightPrice.setTextColor(getResources().getColor(R.color.white));

                break;
            }
            // Unlike the appointment cards, this case always replaces the appointment model and
            // keeps the refill model even when the label changes; only the question index is
            // reset.
            case R.id.cardPrescriptionRefill: {
                removeCardSelection();

                appointmentDataModel = new AppointmentDataModel();

                if(!Utils.selectedAffordability.equalsIgnoreCase(txtPrescriptionRefill.getText().toString())){

                    Utils.selected_member_please_tell_us_more = 0;
                }

                Utils.selectedAffordability = txtPrescriptionRefill.getText().toString();
                cardPrescriptionRefill.setBackgroundResource(R.drawable.card_green_background);
                txtPrescriptionRefillAmount.setTextColor(getResources().getColor(R.color.white));

                break;
            }
            case R.id.cardPrimaryCareVisit: {

                removeCardSelection();

                prescriptionRefillDataModel = new PrescriptionRefillDataModel();

                if(!Utils.selectedAffordability.equalsIgnoreCase(txtPrimaryCareVisit.getText().toString())) {

                    appointmentDataModel = new AppointmentDataModel();
                    Utils.selected_member_please_tell_us_more = 0;
                }

                Utils.selectedAffordability = txtPrimaryCareVisit.getText().toString();
                cardPrimaryCareVisit.setBackgroundResource(R.drawable.card_green_background);
                txtPrimaryCareVisitAmount.setTextColor(getResources().getColor(R.color.white));

                break;
            }
            case R.id.cardSpecialist: {

                removeCardSelection();

                prescriptionRefillDataModel = new PrescriptionRefillDataModel();

                if(!Utils.selectedAffordability.equalsIgnoreCase(txtSpecialist.getText().toString())){

                    appointmentDataModel = new AppointmentDataModel();

                    Utils.selected_member_please_tell_us_more = 0;
                }

                Utils.selectedAffordability = txtSpecialist.getText().toString();
                cardSpecialist.setBackgroundResource(R.drawable.card_green_background);
                txtSpecialistAmount.setTextColor(getResources().getColor(R.color.white));

                break;
            }
            // Urgent care is routed through the appointment branch of Next, and its appointment
            // model is replaced on every tap here, so Next passes the model made by the latest
            // tap.
            case R.id.cardUrgentCareVisit: {

                removeCardSelection();

                appointmentDataModel = new AppointmentDataModel();

                if(!Utils.selectedAffordability.equalsIgnoreCase(txtUrgentCareVisit.getText().toString())){

                    Utils.selected_member_please_tell_us_more = 0;
                }

                Utils.selectedAffordability = txtUrgentCareVisit.getText().toString();
                cardUrgentCareVisit.setBackgroundResource(R.drawable.card_green_background);
                txtUrgentCareVisitAmount.setTextColor(getResources().getColor(R.color.white));

                break;
            }
            // Both models are always replaced. A change of label clears the shared symptom
            // questionnaire strings instead of the question index, since this choice leads to the
            // medical-need flow rather than the tell-us-more screen.
            case R.id.cardVirtualFirst: {
                removeCardSelection();

                prescriptionRefillDataModel = new PrescriptionRefillDataModel();
                appointmentDataModel = new AppointmentDataModel();

                if(!Utils.selectedAffordability.equalsIgnoreCase(txtVirtualFirst.getText().toString())){

                    Utils.SelectedSymptoms = "";
                    Utils.SelectedSymptomsOthers = "";
                    Utils.WhenDidThisStart = "";
                    Utils.Severity = "";
                    Utils.WhatCausedThis = "";
                    Utils.HaveYouHadThisProblem = "";
                    Utils.HaveYouHadThisProblemText = "";
                    Utils.WhatMakesFeelBetter = "";
                    Utils.WhatMakesFeelBetterText = "";
                    Utils.WhatMakesFeelWorst = "";
                    Utils.WhatMakesFeelWorstText = "";
                    Utils.AnythingElse = "";
                }

                Utils.selectedAffordability = txtVirtualFirst.getText().toString();

                // Virtual-first uses its own red-bordered green drawable and whitens three texts,
                // which removeCardSelection turns back to black on the next tap.
                cardVirtualFirst.setBackgroundResource(R.drawable.card_red_border_with_green_background);

                Utils.selectedAffordability =  txtVirtualFirst.getText().toString();

                txtStartHere.setTextColor(getResources().getColor(R.color.white));
                txtDollar.setTextColor(getResources().getColor(R.color.white));
                txtTwentyFour.setTextColor(getResources().getColor(R.color.white));

                break;
            }
            // Pops every back-stack entry, since a null name with the inclusive flag means all
            // entries, then logs the event and lets the activity handle back itself.
            case R.id.llViewBack: {

                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    final MainActivity mAct = (MainActivity) getActivity();

                    mAct.getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mAct.amplitude.track(getString(R.string.back_button_clicked));

                    mAct.onBackPressed();
                }

                break;
            }
            // The first chain only logs a start event for the stored label and the second one
            // routes; checks run in order, so the first label that matches wins. A label that
            // matches none logs nothing and still falls through to the appointment route.
            case R.id.llViewNext: {

                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    final MainActivity mAct = (MainActivity) getActivity();
                    if (Utils.selectedAffordability.equalsIgnoreCase(txtVirtualFirst.getText().toString())) {
                        mAct.amplitude.track(getString(R.string.virtual_first_appointment_started));
                    }else if (Utils.selectedAffordability.equalsIgnoreCase(txtPrescriptionRefill.getText().toString())) {
                        mAct.amplitude.track(getString(R.string.prescription_refill_appointment_started));
                    }else if (Utils.selectedAffordability.equalsIgnoreCase(txtUrgentCareVisit.getText().toString())) {
                        mAct.amplitude.track(getString(R.string.urgent_care_visit_appointment_started));
                    }else if (Utils.selectedAffordability.equalsIgnoreCase(txtPrimaryCareVisit.getText().toString())) {
                        mAct.amplitude.track(getString(R.string.primary_care_visit_appointment_started));
                    }else if (Utils.selectedAffordability.equalsIgnoreCase(txtChiropracticVisit.getText().toString())) {
                        mAct.amplitude.track(getString(R.string.chiropractic_visit_appointment_started));
                    }else if (Utils.selectedAffordability.equalsIgnoreCase(txtAnnualPhysical.getText().toString())) {
                        mAct.amplitude.track(getString(R.string.annual_physical_appointment_started));
                    }else if (Utils.selectedAffordability.equalsIgnoreCase(txtLabsOrXray.getText().toString())) {
                        mAct.amplitude.track(getString(R.string.lab_or_xray_appointment_started));
                    }else if (Utils.selectedAffordability.equalsIgnoreCase(txtSpecialist.getText().toString())) {
                        mAct.amplitude.track(getString(R.string.specialist_appointment_started));
                    }else if (Utils.selectedAffordability.equalsIgnoreCase(txtOtherAppointment.getText().toString())) {
                        mAct.amplitude.track(getString(R.string.other_appointment_started));
                    }

                    // Virtual-first goes through attachFragment, refill passes only the refill
                    // model, and every other label passes only the appointment model, with null
                    // for the other argument.
                    if (Utils.selectedAffordability.equalsIgnoreCase(txtVirtualFirst.getText().toString())) {
                        attachFragment("MedicalNeedFragment");
                    } else if (Utils.selectedAffordability.equalsIgnoreCase(txtPrescriptionRefill.getText().toString())) {
                        mAct.setPleaseTellUsMoreFragmentScreen(this.prescriptionRefillDataModel,null);
                    } else {
                        mAct.setPleaseTellUsMoreFragmentScreen(null,this.appointmentDataModel);
                    }
                }

                break;
            }
        }

    }


    /**
     * Acts only when virtual-first is the stored label. If no fragment with this tag exists, the
     * activity creates the medical-need screen; otherwise the existing one is shown. The
     * transaction is committed only in the show branch.
     */
    public void attachFragment(final String tag){
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();

            FragmentManager manager = mAct.getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();

            if (Utils.selectedAffordability.equalsIgnoreCase(txtVirtualFirst.getText().toString())) {

                if (manager.findFragmentByTag(tag) == null) {
                    mAct.setMedicalNeedFragment();
                } else {
                    ft.show(Objects.requireNonNull(manager.findFragmentByTag(tag))).commit();
                }

            }

        }
    }

    /**
     * Loads the active plan's detail to fill the specialist amount and member-responsibility text.
     * Back stays blocked and the progress bar shows until an outcome is handled.
     */
    public void callGetActivePlanDetailAPI() {

        // Set before the request so a back press during loading is refused. Every handled outcome
        // below restores it to true.
        Utils.shouldAllowBack = false;

        Call<GetActivePlanDetailResponse> call = null;

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            final GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());

            mAct.showProgressBar();
            // A missing stored login throws at once, after the progress bar is already shown. A
            // host that is not MainActivity leaves call null and throws at the next check.
            if (loginResponse == null) {
                throw new AssertionError();
            }
            // The stored login's access token is the only request input; the endpoint returns plan
            // detail for that session.
            call = ApiClient.getClient(mAct).get_active_plan_detail(loginResponse.getData().getAccessToken());

        }
        if (call == null) {
            throw new AssertionError();
        }

        // Runs asynchronously, and Retrofit on Android delivers callbacks on the main thread. Each
        // branch re-checks getActivity because the fragment may have been detached while the
        // request was in flight.
        call.enqueue(new Callback<GetActivePlanDetailResponse>() {
            @Override
            public void onResponse(Call<GetActivePlanDetailResponse> call, Response<GetActivePlanDetailResponse> response) {

                Log.v("Response:", "--" + response.body());

                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    final MainActivity mAct = (MainActivity) getActivity();
                    if (response.isSuccessful()) {

                        // A successful status with no body throws instead of falling back to the
                        // default amount.
                        if (response.body() == null) {
                            throw new AssertionError();
                        }

                        // cdr: calculated dollar responsible.
                        if (response.body().getData() != null &&
                                response.body().getData().getText1() != null) {
                            // The limit of 2 splits only at the first space, so any later spaces
                            // stay in the second part: "A B C" gives cr "A" and cdr "B C".
                            // A Text1 with no space gives an empty cdr.
                            String[] breaker = response.body().getData().getText1().split(" ", 2);
                            final String cr = breaker[0];
                            final String cdr = breaker.length > 1 ? breaker[1] : "";

                            txtSpecialistAmount100.setText(cr);
                            txtMemberResponsible.setText(cdr);
                            txtMemberResponsible.setVisibility(View.VISIBLE);

                            System.out.println(String.format("cr: %s, cdr: %s", cr, cdr));
                        }else{
                            // With no data or no Text1, the specialist cell shows the _100 string
                            // and the member-responsibility line is hidden.
                            txtSpecialistAmount100.setText(R.string._100);
                            txtMemberResponsible.setVisibility(View.GONE);
                        }

                        // Only this success path and the handled error paths below unblock back,
                        // and each does so only with the fragment still attached.
                        mAct.hideProgressBar();

                        Utils.shouldAllowBack = true;
                    }
                    else if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        // Unauthorized and internal-server-error codes are both treated as a lost
                        // session: the login screen is shown, then stored preferences are cleared.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();

                            Utils.shouldAllowBack = true;
                        }
                    }
                    else if(response.code() == Utils.internal_server_under_maintenance) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            // Maintenance sets the global flag and shows the server's error text
                            // before the same logout as above. A failure to read the error body is
                            // only printed.
                            Utils.isUnderMaintenance = true;
                            try {
                                Utils.showSnackBar(llViewChooseAffordability, Utils.getError(response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();

                            Utils.shouldAllowBack = true;
                        }
                    }
                    else {
                        // Any other error code keeps the session and shows the server's error
                        // text. Here every exception is caught, not just IOException, so a missing
                        // error body is only printed.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            try {
                                Utils.showSnackBar(llViewChooseAffordability, Utils.getError(response.errorBody().string()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mAct.hideProgressBar();

                            Utils.shouldAllowBack = true;
                        }
                    }
                }
            }

            // Covers transport or conversion failures with a fixed message. Back is unblocked only
            // when the fragment is still attached.
            @Override
            public void onFailure(Call<GetActivePlanDetailResponse> call, Throwable t) {

                if (getActivity() != null) {
                    Utils.showSnackBar(llViewChooseAffordability, "We are unable to connect to the server. Please try again later.");
                    final MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();

                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

}
