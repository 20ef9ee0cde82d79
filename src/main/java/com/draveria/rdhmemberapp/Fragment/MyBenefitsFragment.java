/*
 * Shows a menu of four tappable rows and passes each tap to the hosting activity, which does the
 * actual screen change. The layout is inflated in onCreateView, then the rows are looked up and
 * given this fragment as their click listener once the activity is created. onStart sets the
 * activity's header title. Each call to the host is guarded, so nothing happens when the fragment
 * is detached or hosted by another activity.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyBenefitsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyBenefitsFragment
        extends Fragment
        implements View.OnClickListener {

    /**
     * Row containers filled in by initializeview; they stay null until onActivityCreated has run.
     */
    LinearLayout llViewViewPDF, llViewEmailMyBenefit, llViewIHaveAQuestion, llViewScheduleCallBack;

    public MyBenefitsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MyBenefitsFragment.
     */
    public static MyBenefitsFragment newInstance() {
        MyBenefitsFragment fragment = new MyBenefitsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_benefits, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wiring happens here rather than in onCreate because getView() only returns the layout
        // once onCreateView has returned it.
        initializeview();
    }

    private void initializeview() {
        // findViewById returns null for an id missing from the layout, which would make the
        // matching setOnClickListener call below throw.
        llViewViewPDF = getView().findViewById(R.id.llViewViewPDF);
        llViewEmailMyBenefit = getView().findViewById(R.id.llViewEmailMyBenefit);
        llViewIHaveAQuestion = getView().findViewById(R.id.llViewIHaveAQuestion);
        llViewScheduleCallBack = getView().findViewById(R.id.llViewScheduleCallBack);

        llViewViewPDF.setOnClickListener(this);
        llViewEmailMyBenefit.setOnClickListener(this);
        llViewIHaveAQuestion.setOnClickListener(this);
        llViewScheduleCallBack.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title is set again each time this screen becomes visible
        // after another one.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.my_benefits));
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves all four rows, keyed by view id; any other id matches no case and
        // does nothing.
        switch (v.getId()) {
            case R.id.llViewViewPDF:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.setViewMyBenefitsScreen();
                }
                break;
            case R.id.llViewEmailMyBenefit:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.setEmailMyBenefitsScreen();
                }
                break;
            case R.id.llViewIHaveAQuestion:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.setIHaveAQuestionScreen();
                }
                break;
            case R.id.llViewScheduleCallBack:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.setBenefitAndFAQFragment();
                }
                break;
        }
    }
}
