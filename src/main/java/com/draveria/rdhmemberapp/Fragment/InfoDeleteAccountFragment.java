/*
 * Shows an information page before account deletion: Cancel returns to the previous screen and
 * Accept moves on to the deletion screen. The view is inflated once and wired in
 * onActivityCreated, and each page view and button tap is sent to the activity's analytics
 * tracker.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Utils.Utils;

public class InfoDeleteAccountFragment extends Fragment implements View.OnClickListener {
    View rootview;
    LinearLayout llViewCancel, llViewAccept;

    public InfoDeleteAccountFragment() {
        // Required empty public constructor
    }

    public static InfoDeleteAccountFragment newInstance() {
        InfoDeleteAccountFragment fragment = new InfoDeleteAccountFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned again if the fragment's view is recreated, so it
        // is built only once per instance.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_info_delete_account, container, false);
        }
        return rootview;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through getView, which returns a view only after onCreateView has
        // returned one.
        initializeview();
    }

    private void initializeview() {
        llViewCancel = getView().findViewById(R.id.llViewCancel);
        llViewAccept = getView().findViewById(R.id.llViewAccept);
        llViewCancel.setOnClickListener(this);
        llViewAccept.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            mAct.amplitude.track(getString(R.string.delete_account_information_page_viewed));
            mAct.setHeaderText(getResources().getString(R.string.info_delete_account_screen));
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llViewCancel:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    final MainActivity mAct = (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.cancel_button_clicked));
                    // The shared back flag is set before the activity's back handling runs.
                    Utils.shouldAllowBack = true;
                    mAct.onBackPressed();
                }
                break;
            case R.id.llViewAccept:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    final MainActivity mAct = (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.continue_button_clicked));
                    attachFragment("DeleteAccountFragment");
                }
                break;
        }
    }


    /**
     * Opens the deletion screen. If no fragment has the given tag the activity builds it;
     * otherwise the existing one is shown. The transaction is committed only in that second case.
     */
    public void attachFragment(String TAG) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            FragmentManager fm = mAct.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            if (fm.findFragmentByTag(TAG) == null) {
                mAct.setDeleteAccountScreen();
            } else {
                ft.show(fm.findFragmentByTag(TAG)).commit();
            }
        }
    }


}
