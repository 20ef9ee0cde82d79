/*
 * Shows the pay-my-doctor information page: an HTML-formatted resource string and one of two
 * layout sections, chosen from the stored everyday 1-to-1 plan response. It also has a button that
 * hands off to MainActivity.setPayMyDoctorScreen and a back control. All lookups and listeners are
 * set in initilizeView, which does anything only when the host is MainActivity and rootView
 * exists, so clicks arrive only in that case.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetMyEveryday1to1PlanResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Utils.Utils;

public class PayMyDoctorInfoFragment extends Fragment implements View.OnClickListener {

    View rootView;
    Button btnTextEmail;
    LinearLayout llViewBack;

    /**
     * Alternative sections for the two plan states; when a stored plan response exists, exactly
     * one of them is visible.
     */
    LinearLayout llViewPayMyDoctorOneOnOne,llViewPayMyDoctor;
    TextView txtInfo;
    public PayMyDoctorInfoFragment() {
        // Required empty public constructor
    }

    public static PayMyDoctorInfoFragment newInstance() {
        PayMyDoctorInfoFragment fragment = new PayMyDoctorInfoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Tracks the page view and resets the header text on every start, including each return from a
     * later screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity finalMAct = (MainActivity) getActivity();
            finalMAct.amplitude.track(getString(R.string.pay_my_doctor_page_viewed));
            finalMAct.setHeaderText(getResources().getString(R.string.pay_my_doctor_info));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is assigned before initilizeView runs, which is what its non-null check relies
        // on.
        rootView = inflater.inflate(R.layout.fragment_pay_my_doctor_info, container, false);
        initilizeView();
        return rootView;
    }

    private void initilizeView() {

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity finalMAct = (MainActivity) getActivity();

            if (rootView!=null){
                txtInfo = rootView.findViewById(R.id.txtInfo);
                llViewBack = rootView.findViewById(R.id.llViewBack);
                btnTextEmail = rootView.findViewById(R.id.btnTextEmail);
                llViewPayMyDoctorOneOnOne = rootView.findViewById(R.id.llViewPayMyDoctorOneOnOne);
                llViewPayMyDoctor = rootView.findViewById(R.id.llViewPayMyDoctor);
                String infoPayMyDoctor = getResources().getString(R.string.info_pay_my_doctor);
                // Html.fromHtml turns the markup in the resource string into styled text for the
                // TextView.
                txtInfo.setText(Html.fromHtml(infoPayMyDoctor));
                llViewBack.setOnClickListener(this);
                btnTextEmail.setOnClickListener(this);

                // The stored boolean picks the section: true shows the 1-to-1 section and hides
                // the standard one, false does the opposite. A null response changes neither, so
                // both keep their layout-defined visibility.
                GetMyEveryday1to1PlanResponse getMyEveryday1to1PlanResponse = Utils.getMyEveryday1to1PlanResponse(finalMAct);
                if (getMyEveryday1to1PlanResponse!=null){
                    if (getMyEveryday1to1PlanResponse.getData()){
                        llViewPayMyDoctorOneOnOne.setVisibility(View.VISIBLE);
                        llViewPayMyDoctor.setVisibility(View.GONE);
                    }else {
                        llViewPayMyDoctorOneOnOne.setVisibility(View.GONE);
                        llViewPayMyDoctor.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btnTextEmail:

                 // Tracks the button event, then lets MainActivity decide which screen to open
                 // next.
                 if (getActivity()!=null && getActivity() instanceof MainActivity) {
                     MainActivity mAct= (MainActivity) getActivity();
                     mAct.amplitude.track(getString(R.string.text_email_payment_information_button_clicked));
                     mAct.setPayMyDoctorScreen();
                }
                break;

            case R.id.llViewBack:
                if (getActivity()!=null && getActivity() instanceof MainActivity){
                    MainActivity mAct= (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    // Back handling is delegated to the activity after the event is tracked.
                    mAct.onBackPressed();
                }
                break;
        }
    }
}
