/*
 * Lists the appointments of an UpdateYourRecordsDataModel as editable rows of doctor name, next
 * date and speciality, and writes every change straight into that shared model. The constructor
 * reads an AppointmentMonthLimit setting. onBindViewHolder fills a row and wires its touch, text,
 * click, date and spinner listeners to the bound position. Two adapter-wide fields link those
 * listeners: focusPosition marks the row last touched, so only that row's typing is saved, and
 * datePickerPosition marks the row that the shared dateSetListener updates. addView appends a
 * blank appointment and removeAt flags one as deleted after a slide-out animation, so deleted
 * entries stay in the model.
 */
package com.draveria.rdhmemberapp.Adapter;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetSettingResponse;
import com.draveria.rdhmemberapp.Models.UpdateYourRecordsDataModel;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class DoctorSpecialistListAdapter extends RecyclerView.Adapter<DoctorSpecialistListAdapter.ViewHolder> {
    DatePickerDialog datePickerDialog;
    /**
     * Reused across picker opens; a date pick sets its year, month and day and then formats it.
     */
    Calendar myCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Index in the appointment list that dateSetListener writes to; each date click sets it.
     */
    public int datePickerPosition;
    /**
     * monthLimitFromServer stays 0 when the setting is absent; focusPosition is the row whose name
     * field was last touched.
     */
    public int monthLimitFromServer, focusPosition;
    private Context mContext;
    public Gson gson;
    public UpdateYourRecordsDataModel updateYourRecordsDataModel;

    public DoctorSpecialistListAdapter(Context context, UpdateYourRecordsDataModel updateYourRecordsDataModel) {
        mContext = context;
        this.updateYourRecordsDataModel = updateYourRecordsDataModel;
        gson = new Gson();

        // Every setting is scanned, so if the code appears more than once the last match wins;
        // Integer.parseInt throws NumberFormatException on a value that is not a whole number.
        List<GetSettingResponse> getSettingResponse = Utils.getSettingResponse(mContext);
        if (getSettingResponse != null) {
            for (int i = 0; i < getSettingResponse.size(); i++) {
                if (getSettingResponse.get(i).getCode().equalsIgnoreCase("AppointmentMonthLimit")) {
                    monthLimitFromServer = Integer.parseInt(getSettingResponse.get(i).getValue());
                }
            }
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View listItem = inflater.inflate(R.layout.doctor_specilist_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Deleted rows stay in the list but are collapsed to zero size
        if (updateYourRecordsDataModel.getData().getAppointmentList().get(position).getIsDeleted()) {
            holder.llViewAppointmentRow.setVisibility(View.GONE);
            // 0x0 layout params make the row take no space; the other branch puts back
            // MATCH_PARENT/WRAP_CONTENT when a recycled holder shows a live row.
            holder.llViewAppointmentRow.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
            holder.llViewAppointmentRow.setVisibility(View.VISIBLE);
            holder.llViewAppointmentRow.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        // The last position never shows Delete; for example, with 3 entries only positions 0 and 1
        // can be removed from the UI.
        if (position == updateYourRecordsDataModel.getData().getAppointmentList().size() - 1) {
            holder.txtDelete.setVisibility(View.GONE);
        } else {
            holder.txtDelete.setVisibility(View.VISIBLE);
        }

        // The watcher of an earlier bind is removed before setText, so a holder rebound to another
        // row never writes that row's name into the row it showed before.
        holder.edtDoctorSpecialistName.removeTextChangedListener(holder.nameWatcher);
        holder.edtDoctorSpecialistName.setText(updateYourRecordsDataModel.getData().getAppointmentList().get(position).getDoctorName());
        // The stored string is shown as is; a date click parses it back with the MM/dd/yyyy
        // pattern.
        holder.txtDate.setText(updateYourRecordsDataModel.getData().getAppointmentList().get(position).getNextAppointmentDate());

        holder.edtDoctorSpecialistName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Recording the touched position is what lets the watcher below accept typing for
                // this row.
                focusPosition = position;
                holder.edtDoctorSpecialistName.requestFocus();
                return false;
            }
        });

        holder.edtDoctorSpecialistName.addTextChangedListener(holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The focus and focusPosition check keeps programmatic changes from overwriting
                // a row's name; only typing in the touched, focused row reaches the model.
                if (holder.edtDoctorSpecialistName.hasFocus() && focusPosition == position) {
                    // The full field text replaces the stored doctor name on each keystroke.
                    updateYourRecordsDataModel.getData().getAppointmentList().get(position).setDoctorName(holder.edtDoctorSpecialistName.getText().toString());
                    printLogs("After Doctor Name Lost Focus");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View view) {
                // The model changes only after the animation ends; see removeAt.
                removeAt(position, holder);
            }
        });
        holder.txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dateSetListener is shared by all rows and writes to this index, so it must point at
                // the row that opened the picker.
                datePickerPosition = position;
                if (mContext != null && mContext instanceof MainActivity) {
                    // An empty date opens the picker at today; otherwise the picker opens at the
                    // stored date.
                    if (TextUtils.isEmpty(holder.txtDate.getText().toString())) {
                        myCalendar = Calendar.getInstance();
                        datePickerDialog = new DatePickerDialog(mContext, dateSetListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DATE));
                        // The minimum date sits just before the current time, so days before today
                        // cannot be picked.
                        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                        datePickerDialog.show();
                    } else {
                        if (!TextUtils.isEmpty(holder.txtDate.getText().toString())) {
                            // The pattern must match the one dateSetListener writes, or stored dates
                            // will not parse back.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                            try {
                                myCalendar.setTime(Objects.requireNonNull(simpleDateFormat.parse(holder.txtDate.getText().toString())));
                                datePickerDialog = new DatePickerDialog(mContext, dateSetListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DATE));
                                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                                datePickerDialog.show();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        });

        // Each bind replaces this shared listener, and a dialog keeps the listener current when it
        // was built; the row comes from datePickerPosition at pick time, not from this bind's
        // position.
        dateSetListener = (view, year, month, dayOfMonth) -> {
            // The picker's month is zero-based like Calendar.MONTH, so it is set directly; MM then
            // prints it one-based, so month 0 formats as 01.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DATE, dayOfMonth);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            String appointmentDate = simpleDateFormat.format(myCalendar.getTime());
            updateYourRecordsDataModel.getData().getAppointmentList().get(datePickerPosition).setNextAppointmentDate(appointmentDate);
            printLogs("After Date Selection");
            // Rebinds only that row, so txtDate shows the new string.
            notifyItemChanged(datePickerPosition);
        };


        holder.spinnerSpeciality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int positionS, long l) {
                // Index 0 is the hint, so it never changes the stored speciality; for example,
                // positionS 2 stores Utils.doctorSpeciality.get(2).
                if (positionS >= 1) {
                    updateYourRecordsDataModel.getData().getAppointmentList().get(position).setSpecializationType(Utils.doctorSpeciality.get(positionS));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The first entry is a hint and cannot be selected
        holder.specialityAdapter = new ArrayAdapter(mContext, R.layout.spinner_layout, Utils.doctorSpeciality) {
            @Override
            public View getView(int positionS, View convertView, ViewGroup parent) {
                View v = super.getView(positionS, convertView, parent);
                // In the closed spinner, index 0 is drawn grey to mark it as the hint.
                if (positionS == 0) {
                    ((TextView) v).setTextColor(mContext.getResources().getColorStateList(R.color.grey));
                }

                return v;

            }

            @Override
            public boolean isEnabled(int position) {
                // Returning false keeps the hint entry from being chosen in the dropdown.
                if (position == 0) {

                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int positionS, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(positionS, convertView, parent);
                TextView tv = (TextView) v;
                if (positionS == 0) {
                    tv.setTextColor(mContext.getResources().getColor(R.color.light_grey));

                } else {
                    // The currently selected entry is highlighted in the open dropdown; every
                    // other entry is given a white background, which also resets a view reused
                    // from the highlighted one.
                    if (positionS == holder.spinnerSpeciality.getSelectedItemPosition()) {
                        v.setBackgroundColor(mContext.getResources().getColor(R.color.member_selection_color));
                        tv.setTextColor(Color.BLACK);
                    } else {
                        v.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                        tv.setTextColor(Color.BLACK);

                    }
                }
                return v;
            }
        };

        // A non-null speciality gets the hint adapter and selects the first entry that is exactly
        // equal; the empty string from addView matches nothing unless the list holds an empty
        // entry, so the spinner stays on index 0.
        if (updateYourRecordsDataModel.getData().getAppointmentList().get(position).getSpecializationType() != null) {
            holder.specialityAdapter.setDropDownViewResource(R.layout.spinner_layout);
            holder.spinnerSpeciality.setAdapter(holder.specialityAdapter);
            if (Utils.doctorSpeciality != null) {
                for (int j = 0; j < Utils.doctorSpeciality.size(); j++) {
                    if (Utils.doctorSpeciality.get(j).equals(updateYourRecordsDataModel.getData().getAppointmentList().get(position).getSpecializationType())) {
                        holder.spinnerSpeciality.setSelection(j);
                        break;
                    }
                }
            }
        } else {
            // A null speciality gets a plain ArrayAdapter, so this row's spinner has no grey,
            // disabled hint and no selection highlight.
            if (Utils.doctorSpeciality != null) {
                holder.specialityAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_layout, Utils.doctorSpeciality);
                holder.specialityAdapter.setDropDownViewResource(R.layout.spinner_layout);
                holder.spinnerSpeciality.setAdapter(holder.specialityAdapter);
            }
        }

    }

    public void printLogs(String msg){
        // The appointments are personal health data and are not logged.
        Log.i(msg, "appointment list updated");
    }

    public void addView() {
        // New entries use empty strings rather than null, so binding takes the branch with the
        // hint adapter.
        UpdateYourRecordsDataModel.DataDTO.AppointmentListDTO appointmentListDTO = new UpdateYourRecordsDataModel.DataDTO.AppointmentListDTO();
        appointmentListDTO.setDoctorName("");
        appointmentListDTO.setNextAppointmentDate("");
        appointmentListDTO.setRelationType(0);
        appointmentListDTO.setSpecializationType("");
        appointmentListDTO.setIsDeleted(false);
        updateYourRecordsDataModel.getData().addAppointment(appointmentListDTO);
        printLogs("After Add New Record");
        // A full refresh also rebinds the former last row, so its Delete control becomes visible.
        notifyDataSetChanged();
    }

    /**
     * The row slides out over 300 ms, then its entry is flagged deleted and the list is refreshed
     * so the row collapses; the entry stays in the list, so positions and getItemCount are
     * unchanged.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void removeAt(int position, ViewHolder holder) {
        Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right);
        anim.setDuration(300);
        holder.llViewAppointmentRow.startAnimation(anim);
        // The delay equals the animation length, so the flag is set once the row has left the
        // screen; position is the value captured when the row was bound.
        new android.os.Handler().postDelayed(new Runnable() {
            @SuppressLint("NotifyDataSetChanged")
            public void run() {
                updateYourRecordsDataModel.getData().getAppointmentList().get(position).setIsDeleted(true);
                printLogs("After Remove Record");
                notifyDataSetChanged();
            }
        }, anim.getDuration());
    }

    @Override
    public int getItemCount() {
        // Deleted entries are counted too, since they stay in the list as collapsed rows.
        return updateYourRecordsDataModel.getData().getAppointmentList().size();
    }

    /**
     * Holds the row's views and the current name watcher, so the next bind can detach it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public EditText edtDoctorSpecialistName;
        public TextView txtDate, txtDelete;
        public Spinner spinnerSpeciality;
        /**
         * Replaced on every bind.
         */
        public ArrayAdapter specialityAdapter;
        public FrameLayout llViewAppointmentRow;
        public Handler handler;
        public TextWatcher nameWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            edtDoctorSpecialistName = itemView.findViewById(R.id.edtDoctorSpecialistName);
            txtDelete = itemView.findViewById(R.id.txtDelete);
            txtDate = itemView.findViewById(R.id.txtDate);
            spinnerSpeciality = itemView.findViewById(R.id.spinnerSpeciality);
            llViewAppointmentRow = itemView.findViewById(R.id.llViewAppointmentRow);
            handler = new Handler();

        }
    }
}
