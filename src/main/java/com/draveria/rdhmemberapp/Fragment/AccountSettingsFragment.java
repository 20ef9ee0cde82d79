/*
 * Shows the account settings screen with four rows and sends each tap to MainActivity. Logout
 * opens a LoadDialog with the argument "from" set to "logout"; reset password, delete account and
 * privacy policy each call a MainActivity screen method. The vibrator is fetched in onCreateView
 * before any tap can use it, and the header text is set in onStart. Every action is skipped when
 * the host activity is not a MainActivity.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.R;

public class AccountSettingsFragment extends Fragment implements View.OnClickListener {
    private Vibrator myVib;
    FragmentTransaction fragmentTransaction = null;
    LoadDialog loadDialog;
    LinearLayout llViewLogout, llViewResetPassword, llViewDeleteAccount, llViewPrivacyPolicy;
    View rootView;
    /**
     * No arguments are set, so the fragment needs no setup beyond creation.
     */
    public static AccountSettingsFragment newInstance() {
        AccountSettingsFragment fragment = new AccountSettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_setting, container, false);
        // The vibrator is kept for the logout tap; getActivity is attached by the time
        // onCreateView runs.
        myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        initializeview(rootView);
        return rootView;
    }

    private void initializeview(View rootView) {
        llViewResetPassword = rootView.findViewById(R.id.llViewResetPassword);
        llViewLogout = rootView.findViewById(R.id.llViewLogout);
        llViewDeleteAccount = rootView.findViewById(R.id.llViewDeleteAccount);
        llViewPrivacyPolicy = rootView.findViewById(R.id.llViewPrivacyPolicy);
        // The fragment itself handles all four rows, and onClick tells them apart by view id.
        llViewResetPassword.setOnClickListener(this);
        llViewLogout.setOnClickListener(this);
        llViewDeleteAccount.setOnClickListener(this);
        llViewPrivacyPolicy.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running in onStart sets the header each time the screen becomes visible again, including
        // on return from another screen.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.account_settings));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llViewLogout:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // A new dialog is built on every tap, and the field keeps only the latest one.
                    loadDialog = new LoadDialog();
                    if (!loadDialog.isVisible()) {
                        Bundle bundle = new Bundle();
                        // The dialog receives "from"="logout" in its arguments bundle.
                        bundle.putString("from", "logout");
                        fragmentTransaction = mAct.getSupportFragmentManager().beginTransaction();
                        loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                        // A non-cancelable dialog is not dismissed by the back button or an
                        // outside touch.
                        loadDialog.setCancelable(false);
                        loadDialog.setArguments(bundle);
                        // show(FragmentTransaction, tag) adds the dialog to the transaction and
                        // commits it, so no separate commit is needed.
                        loadDialog.show(fragmentTransaction, "loadDialog");
                        // A 50 millisecond vibration confirms the tap once the dialog is shown.
                        myVib.vibrate(50);
                    }
                }
                break;
            case R.id.llViewResetPassword:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    // Navigation to each screen is left to MainActivity.
                    mAct.setChangePasswordScreen();
                }
                break;
            case R.id.llViewDeleteAccount:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.setInfoScreenDeleteAccount();
                }
                break;
            case R.id.llViewPrivacyPolicy:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.setPrivacyPolicyScreen();
                }
                break;
        }
    }
}
