/*
 * Binds the editable medication rows of an UpdateYourRecordsDataModel and writes each edit
 * straight back into the model's medication list. Each row has name and dose fields, a refill date
 * picked from a dialog, and a delete action. Deletion only sets the entry's isDeleted flag after a
 * slide-out animation, so the list keeps its size and positions stay stable while deleted rows
 * collapse to nothing. Touch listeners record focusPosition, and the text watchers write only for
 * the touched, focused row. addView appends a blank entry, and the constructor reads a month limit
 * from the stored settings.
 */
package com.draveria.rdhmemberapp.Adapter;

import android.app.DatePickerDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Fragment.UpdateYourRecordsFragment;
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

public class MedicationListAdapter extends RecyclerView.Adapter<MedicationListAdapter.ViewHolder> {
    private Context mContext;
    public UpdateYourRecordsDataModel updateYourRecordsDataModel;
    /**
     * Shared by every row's date dialog. It holds the date a dialog opens on, and each selection
     * overwrites it before formatting.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Position of the row whose text field was last touched; the text watchers compare against it
     * before writing to the model.
     */
    public int focusPosition;
    DatePickerDialog.OnDateSetListener dateSetListener;
    DatePickerDialog datePickerDialog;
    /**
     * Read from the "AppointmentMonthLimit" setting in the constructor; stays 0 when no settings
     * are stored or none has that code.
     */
    public int monthLimitFromServer;
    /**
     * Row whose date dialog was opened last, read by dateSetListener when a date is chosen.
     */
    public int datePickerPosition;
    public Gson gson;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public EditText edtMedication;
        public EditText edtDosage;
        public TextView txtDelete;
        public TextView txtDate;
        public FrameLayout llViewMedicationRow;
        public TextWatcher medicationWatcher, dosageWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            edtMedication = itemView.findViewById(R.id.edtMedication);
            edtDosage = itemView.findViewById(R.id.edtDosage);
            txtDelete = itemView.findViewById(R.id.txtDelete);
            txtDate = itemView.findViewById(R.id.txtDate);
            llViewMedicationRow = itemView.findViewById(R.id.llViewMedicationRow);
        }
    }

    public MedicationListAdapter(Context context, UpdateYourRecordsDataModel updateYourRecordsDataModel) {
        mContext = context;
        this.updateYourRecordsDataModel = updateYourRecordsDataModel;
        gson = new Gson();
        // Scans every stored setting, comparing codes case-insensitively; if several match, the
        // last one wins. Integer.parseInt turns "6" into 6, but a non-numeric value throws
        // NumberFormatException out of the constructor.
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
    public MedicationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View listItem = inflater.inflate(R.layout.medication_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MedicationListAdapter.ViewHolder holder, int position) {
        // Deleted entries still hold a position. They are hidden and given 0 x 0 layout params so
        // they take no space. A visible row must restore full width and wrapped height because a
        // reused holder may have been collapsed.
        if (updateYourRecordsDataModel.getData().getMedicationList().get(position).getIsDeleted()) {
            holder.llViewMedicationRow.setVisibility(View.GONE);
            holder.llViewMedicationRow.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
            holder.llViewMedicationRow.setVisibility(View.VISIBLE);
            holder.llViewMedicationRow.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        // The last position never shows a delete button, so the last entry, such as the blank one
        // addView appends, cannot be removed from its row.
        if (position == updateYourRecordsDataModel.getData().getMedicationList().size() - 1) {
            holder.txtDelete.setVisibility(View.GONE);
        } else {
            holder.txtDelete.setVisibility(View.VISIBLE);
        }
        // The watchers of an earlier bind are removed before setText, so a holder rebound to
        // another row never writes to the row it showed before.
        holder.edtMedication.removeTextChangedListener(holder.medicationWatcher);
        holder.edtDosage.removeTextChangedListener(holder.dosageWatcher);
        holder.edtMedication.setText(updateYourRecordsDataModel.getData().getMedicationList().get(position).getMedicationName());
        holder.edtDosage.setText(updateYourRecordsDataModel.getData().getMedicationList().get(position).getDose());
        holder.txtDate.setText(updateYourRecordsDataModel.getData().getMedicationList().get(position).getNextRefillDate());
        // Touching the field records this row as focusPosition before the text changes. Returning
        // false leaves the touch unconsumed, so the EditText still places the cursor and takes
        // focus as usual.
        holder.edtMedication.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusPosition = position;
                holder.edtMedication.requestFocus();
                return false;
            }
        });

        holder.edtDosage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusPosition = position;
                holder.edtDosage.requestFocus();
                return false;
            }
        });
        // Each bind adds one watcher per field, for the bound position; the previous ones were
        // removed above.
        holder.edtMedication.addTextChangedListener(holder.medicationWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Writing back only when the field has focus and the touched row matches stops
                // programmatic changes from overwriting other entries.
                if (holder.edtMedication.hasFocus() && (focusPosition == position)) {
                    updateYourRecordsDataModel.getData().getMedicationList().get(position).setMedicationName(holder.edtMedication.getText().toString());
                    printLogs("After Medication Name Lost Focus");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        holder.edtDosage.addTextChangedListener(holder.dosageWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same focus and position check as the name watcher, but writing the dose.
                if (holder.edtDosage.hasFocus() && (focusPosition == position)) {
                    updateYourRecordsDataModel.getData().getMedicationList().get(position).setDose(holder.edtDosage.getText().toString());
                    printLogs("After Dosage Lost Focus");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Delete animates the row out and then flags the entry through removeAt.
        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAt(position, holder);
            }
        });
        holder.txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dateSetListener is shared by every row, so the chosen row is kept in a field for it
                // to read.
                datePickerPosition = position;
                if (mContext != null && mContext instanceof MainActivity) {
                    // With no date shown, the dialog opens on today. Otherwise the shown text is
                    // parsed as MM/dd/yyyy so the dialog opens on the stored date.
                    if (TextUtils.isEmpty(holder.txtDate.getText().toString())) {
                        myCalendar = Calendar.getInstance();
                        datePickerDialog = new DatePickerDialog(mContext, dateSetListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH));
                        // A minimum of now minus one second keeps today selectable and blocks
                        // every earlier day.
                        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                        datePickerDialog.show();
                    } else if (!(TextUtils.isEmpty(holder.txtDate.getText().toString()))) {
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                        try {
                            // If the text does not parse, ParseException is caught, no dialog
                            // opens, and myCalendar keeps its earlier value.
                            myCalendar.setTime(Objects.requireNonNull(sdf.parse(holder.txtDate.getText().toString())));
                            datePickerDialog = new DatePickerDialog(mContext, dateSetListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                    myCalendar.get(Calendar.DAY_OF_MONTH));
                            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                            datePickerDialog.show();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Assigned on every bind after the click listeners; a click reads whichever lambda the
        // field holds, and all of them behave the same. The picker's month is zero-based and
        // Calendar.MONTH takes it unchanged, so month 0 formats as "01" in MM/dd/yyyy.
        dateSetListener = (view, year, month, day) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);
            String myFormat = "MM/dd/yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
            String formattedDate = sdf.format(myCalendar.getTime());
            updateYourRecordsDataModel.getData().getMedicationList().get(datePickerPosition).setNextRefillDate(formattedDate);
            printLogs("After Date Selection");
            // Only the chosen row is rebound, which shows the new date in its txtDate.
            notifyItemChanged(datePickerPosition);
        };

    }

    /**
     * Logs that the list changed, using From as the tag. The entries are personal health data and
     * are not logged.
     */
    public void printLogs(String From) {
        Log.i(From, "medication list updated");
    }

    /**
     * Appends an entry with empty name, dose and date and isDeleted false. It then invalidates the
     * fragment's RecyclerView and rebinds every row. The new entry becomes the last position, so
     * it shows no delete button.
     */
    public void addView(UpdateYourRecordsFragment updateYourRecordsFragment) {
        UpdateYourRecordsDataModel.DataDTO.MedicationListDTO medicationDataObject = new UpdateYourRecordsDataModel.DataDTO.MedicationListDTO();
        medicationDataObject.setMedicationName("");
        medicationDataObject.setDose("");
        medicationDataObject.setNextRefillDate("");
        medicationDataObject.setIsDeleted(false);
        updateYourRecordsDataModel.getData().addMedications(medicationDataObject);
        printLogs("After Add New Record");
        updateYourRecordsFragment.recyclerViewMedication.invalidate();
        notifyDataSetChanged();
    }

    /**
     * The row slides out over 300 ms, and the entry is flagged deleted only after the same delay,
     * so the animation finishes before the full rebind collapses the row. The entry is never
     * removed from the list, so getItemCount and later positions stay unchanged.
     */
    public void removeAt(int position, ViewHolder holder) {
        Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right);
        anim.setDuration(300);
        holder.llViewMedicationRow.startAnimation(anim);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateYourRecordsDataModel.getData().getMedicationList().get(position).setIsDeleted(true);
                printLogs("After Remove Record");
                notifyDataSetChanged();
            }
        }, anim.getDuration());

    }

    /**
     * Counts deleted entries too, since removal only flags them; each call also logs the size.
     */
    @Override
    public int getItemCount() {
        Log.i("Recycler Size", ""+updateYourRecordsDataModel.getData().getMedicationList().size());
        return updateYourRecordsDataModel.getData().getMedicationList().size();
    }
}
