/*
 * Shows the message that a member's records were saved, with the phone passed to newInstance
 * embedded in it. When started inside MainActivity, it also sets the title bar.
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
 * Confirms that the member's records were saved; memberMobile is the selected member's phone.
 */
public class UpdateYourRecordsConfirmationFragment extends Fragment {

    public String memberMobile;

    public static UpdateYourRecordsConfirmationFragment newInstance(String memberMobile) {
        UpdateYourRecordsConfirmationFragment fragment = new UpdateYourRecordsConfirmationFragment();
        // The phone is held in a plain field rather than in arguments, so it is null in an
        // instance created through the empty constructor.
        fragment.memberMobile = memberMobile;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_update_your_records_confirmation, container, false);
        TextView txtMessage = rootView.findViewById(R.id.txtMessage);
        // A null phone is formatted as an empty string, so the message never contains the word
        // null.
        txtMessage.setText(getString(R.string.update_your_records_confirmation, memberMobile == null ? "" : memberMobile));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setting the title in onStart restores it each time this screen returns to the top.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.update_your_records));
        }
    }
}
