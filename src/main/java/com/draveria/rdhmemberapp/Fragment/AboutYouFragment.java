/*
 * Builds the "About you" screen from three vertical lists (conditions, medications, doctors or
 * specialists), each with its own adapter, all built on one shared AboutYouDataModel. onCreateView
 * inflates the layout and initializeView binds the views, creates a fresh model and adds one entry
 * to each list. Each "add another" label sends its click through onClick to the matching add
 * method. Each add method creates its adapter on the first call, attaches it to the RecyclerView
 * and then asks it for one more entry. Nothing runs unless the host activity is a MainActivity.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Adapter.ConditionsListAdapter;
import com.draveria.rdhmemberapp.Adapter.DoctorSpecialistListAdapter;
import com.draveria.rdhmemberapp.Adapter.MedicationListAdapter;
import com.draveria.rdhmemberapp.Models.AboutYouDataModel;
import com.draveria.rdhmemberapp.R;

public class AboutYouFragment extends Fragment implements View.OnClickListener
{

    View rootView;
    RecyclerView recyclerViewConditions, recyclerViewMedication, recyclerViewDoctorSpecialist;
    TextView txtAddAnotherConditions, txtAddAnotherMedication, txtAddAnotherDoctorSpecialist;
    /**
     * One model is shared by all three adapters, and initializeView replaces it each time the view
     * is built.
     */
    AboutYouDataModel aboutYouDataModel;
    ConditionsListAdapter conditionsListAdapter;
    MedicationListAdapter medicationListAdapter;
    DoctorSpecialistListAdapter doctorSpecialistListAdapter;

    /**
     * The framework rebuilds fragments through this no-argument constructor, so it has to stay
     * public and take no parameters.
     */
    public AboutYouFragment()
    {
        // Required empty public constructor
    }

    /**
     * No arguments bundle is attached, so the fragment starts with no preset data.
     */
    public static AboutYouFragment newInstance() {
        AboutYouFragment fragment = new AboutYouFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView  = inflater.inflate(R.layout.fragment_about_you, container, false);
        // This has to run after inflation, because initializeView looks up its child views inside
        // rootView.
        initializeView();

        return rootView;
    }

    /**
     * intialize views
     */
    private void initializeView()
    {
        // The instanceof check also covers a detached fragment, since getActivity() then returns
        // null and the method does nothing.
        if(getActivity()!=null && getActivity() instanceof MainActivity)
        {
            MainActivity mainActivity = (MainActivity)getActivity();
            if(rootView != null)
            {
                recyclerViewConditions = rootView.findViewById(R.id.recyclerViewConditions);
                recyclerViewMedication = rootView.findViewById(R.id.recyclerViewMedication);
                recyclerViewDoctorSpecialist = rootView.findViewById(R.id.recyclerViewDoctorSpecialist);

                txtAddAnotherConditions = rootView.findViewById(R.id.txtAddAnotherConditions);
                txtAddAnotherMedication = rootView.findViewById(R.id.txtAddAnotherMedication);
                txtAddAnotherDoctorSpecialist = rootView.findViewById(R.id.txtAddAnotherDoctorSpecialist);

                txtAddAnotherConditions.setOnClickListener(this);
                txtAddAnotherMedication.setOnClickListener(this);
                txtAddAnotherDoctorSpecialist.setOnClickListener(this);

                // The model must exist before the add calls below, because each adapter receives
                // it in its constructor.
                aboutYouDataModel = new AboutYouDataModel();
                // A view made again (back from another screen) gets new adapters on the new model.
                conditionsListAdapter = null;
                medicationListAdapter = null;
                doctorSpecialistListAdapter = null;

                // The list height changes as rows are added, so a fixed size is not declared.
                recyclerViewConditions.setHasFixedSize(false);
                recyclerViewConditions.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false));

                recyclerViewMedication.setHasFixedSize(false);
                recyclerViewMedication.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false));

                recyclerViewDoctorSpecialist.setHasFixedSize(false);
                recyclerViewDoctorSpecialist.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false));

                // add by default 1 condition view, 1 medication view and 1 doctor view
                addViewForCondition();
                addViewForMedication();
                addViewForDoctorSpecialist();

            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // The three labels share this one listener, and the view id picks which list grows.
        switch (view.getId())
        {
            case R.id.txtAddAnotherConditions:
                addViewForCondition();
                break;

            case R.id.txtAddAnotherDoctorSpecialist:
                addViewForDoctorSpecialist();
                break;

            case R.id.txtAddAnotherMedication:
                addViewForMedication();
                break;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if(getActivity()!=null && getActivity() instanceof MainActivity)
        {
            MainActivity mainActivity = (MainActivity)getActivity();
            // This runs on every start, so the header text comes back when the user returns to
            // this screen.
            mainActivity.setHeaderText(getResources().getString(R.string.about_you));
        }
    }

    public void addViewForCondition()
    {
        if(getActivity()!=null && getActivity() instanceof MainActivity)
        {
            MainActivity mainActivity = (MainActivity)getActivity();

            // The adapter is created and attached only on the first call, and later calls reuse it
            // and just add an entry.
            if (conditionsListAdapter == null) {
                conditionsListAdapter = new ConditionsListAdapter(mainActivity,aboutYouDataModel);
                recyclerViewConditions.setAdapter(conditionsListAdapter);
            }

            // The conditions adapter gets the shared model here, the medication adapter gets null
            // and the doctor adapter gets no argument.
            conditionsListAdapter.addView(aboutYouDataModel);
        }

    }

    public void addViewForMedication()
    {
        if(getActivity()!=null && getActivity() instanceof MainActivity)
        {
            MainActivity mainActivity = (MainActivity)getActivity();

            if (medicationListAdapter == null) {
                medicationListAdapter = new MedicationListAdapter(mainActivity,aboutYouDataModel);
                recyclerViewMedication.setAdapter(medicationListAdapter);
            }

            medicationListAdapter.addView(null);
        }

    }

    public void addViewForDoctorSpecialist()
    {
        if(getActivity()!=null && getActivity() instanceof MainActivity)
        {
            MainActivity mainActivity = (MainActivity)getActivity();

            if (doctorSpecialistListAdapter == null) {
                doctorSpecialistListAdapter = new DoctorSpecialistListAdapter(mainActivity,aboutYouDataModel);
                recyclerViewDoctorSpecialist.setAdapter(doctorSpecialistListAdapter);
            }
            doctorSpecialistListAdapter.addView();
        }

    }
}
