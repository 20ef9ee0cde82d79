/*
 * Shows instructions before a bill or receipt is uploaded and picks one of two instruction panels
 * from the stored everyday 1-to-1 plan response. Next opens the scan-and-claim screen through
 * attachFragment, and Back clears the fragment back stack and then goes back. Page views and taps
 * are tracked through the activity.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetMyEveryday1to1PlanResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Utils.Utils;

public class InfoSubmitBillsFragment extends Fragment implements View.OnClickListener {
    View rootView;
    LinearLayout llViewBack, llViewNext, llViewInfoSubmitBillsOneOnOne, llViewInfoSubmitBills;
    TextView txtInfo;

    public InfoSubmitBillsFragment() {
        // Required empty public constructor
    }

    public static InfoSubmitBillsFragment newInstance() {
        InfoSubmitBillsFragment fragment = new InfoSubmitBillsFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is inflated again on every view creation, so initializeView must run each time
        // to rebind the fields and listeners.
        rootView = inflater.inflate(R.layout.fragment_info_submit_bills, container, false);
        initializeView();
        return rootView;
    }

    private void initializeView() {
        // Nothing is bound unless the host is MainActivity, which also supplies the stored plan
        // response.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            if (rootView != null) {

                llViewBack = rootView.findViewById(R.id.llViewBack);
                llViewNext = rootView.findViewById(R.id.llViewNext);
                txtInfo = rootView.findViewById(R.id.txtInfo);
                llViewInfoSubmitBillsOneOnOne = rootView.findViewById(R.id.llViewInfoSubmitBillsOneOnOne);
                llViewInfoSubmitBills = rootView.findViewById(R.id.llViewInfoSubmitBills);

                String infoSubmitBills = getResources().getString(R.string.info_submit_bills);
                // The string resource holds HTML markup, which fromHtml turns into styled text.
                txtInfo.setText(Html.fromHtml(infoSubmitBills));

                llViewBack.setOnClickListener(this);
                llViewNext.setOnClickListener(this);

                GetMyEveryday1to1PlanResponse getMyEveryday1to1PlanResponse = Utils.getMyEveryday1to1PlanResponse(mAct);

                // A true result from getData shows the 1-to-1 panel and false shows the standard
                // one; with no stored response both panels keep the visibility set in the layout.
                if (getMyEveryday1to1PlanResponse != null) {
                    if (getMyEveryday1to1PlanResponse.getData()) {
                        llViewInfoSubmitBillsOneOnOne.setVisibility(View.VISIBLE);
                        llViewInfoSubmitBills.setVisibility(View.GONE);
                    } else {
                        llViewInfoSubmitBillsOneOnOne.setVisibility(View.GONE);
                        llViewInfoSubmitBills.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            mAct.amplitude.track(getString(R.string.upload_bill_receipt_information_page_viewed));
            mAct.setHeaderText(getResources().getString(R.string.submit_bill_or_receipt));
        }

    }

    /**
     * Opens the scan-and-claim screen. When no fragment has the tag the activity creates it;
     * otherwise that fragment is shown and the transaction is committed.
     */
    public void attachFragment(String TAG) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            FragmentManager fm = mAct.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            if (fm.findFragmentByTag(TAG) == null) {
                mAct.setScanAndClaimReceipt();
            } else {
                ft.show(fm.findFragmentByTag(TAG)).commit();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llViewBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    final MainActivity mAct = (MainActivity) getActivity();
                    // A null name with the inclusive flag pops every back stack entry before the
                    // activity's back handling runs.
                    mAct.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    mAct.onBackPressed();
                }
                break;

            case R.id.llViewNext:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    final MainActivity mAct = (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.next_button_clicked));
                    attachFragment("ScanAndClaimReceiptFragment");
                }
                break;
        }
    }
}
