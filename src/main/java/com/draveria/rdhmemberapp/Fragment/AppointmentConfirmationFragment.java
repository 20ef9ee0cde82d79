/*
 * Shows the confirmation after an appointment request. newInstance stores the referral number, the
 * phone and the origin in public fields; onCreateView formats them into string resources; and
 * onStart sets the title bar through MainActivity.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.R;

/**
 * Confirms a sent appointment request: its referral number and the phone that will be called.
 * "from" is "NeedAppointment" or "HaveAppointment".
 */
public class AppointmentConfirmationFragment extends Fragment {

    /**
     * These are kept in plain fields, not fragment arguments, so a fragment recreated through its
     * empty constructor has them all null.
     */
    public String cellPhone, referralAuthNumber, from;

    public static AppointmentConfirmationFragment newInstance(String cellPhone, String referralAuthNumber, String from) {
        AppointmentConfirmationFragment fragment = new AppointmentConfirmationFragment();
        fragment.cellPhone = cellPhone;
        fragment.referralAuthNumber = referralAuthNumber;
        fragment.from = from;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_appointment_confirmation, container, false);
        TextView txtReferralNumber = rootView.findViewById(R.id.txtReferralNumber);
        TextView txtMessage = rootView.findViewById(R.id.txtMessage);
        txtReferralNumber.setText(getString(R.string.referral_number, referralAuthNumber));
        // Only the exact string "NeedAppointment" picks the need-appointment text. Any other
        // value, null included, gets the have-appointment text, with cellPhone as its format
        // argument.
        txtMessage.setText(getString("NeedAppointment".equals(from) ? R.string.need_appointment_confirmation
                : R.string.have_appointment_confirmation, cellPhone));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setting the title in onStart restores it whenever this screen shows again, for example
        // after Back pops a screen above it. Hosts other than MainActivity are skipped.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.appointment_confirmation));
        }
    }
}
