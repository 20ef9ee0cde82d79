/*
 * Shows one editable text field bound to the health-condition notes of an
 * UpdateYourRecordsDataModel and writes each keystroke straight back into that model.
 * onCreateViewHolder inflates the row, and onBindViewHolder loads the stored notes, attaches a
 * TextWatcher kept on the holder, and lets the field scroll inside a scrolling parent. The model
 * passed to the constructor is held by reference, so the caller sees the edits without any
 * callback.
 */
package com.draveria.rdhmemberapp.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draveria.rdhmemberapp.Models.UpdateYourRecordsDataModel;
import com.draveria.rdhmemberapp.R;

public class ConditionsListAdapter extends RecyclerView.Adapter<ConditionsListAdapter.ViewHolder> {
    private Context mContext;
    public Gson gson;
    /**
     * Held by reference; the adapter changes its health-condition notes in place.
     */
    public UpdateYourRecordsDataModel updateYourRecordsDataModel;

    public ConditionsListAdapter(Context context, UpdateYourRecordsDataModel updateYourRecordsDataModel) {
        mContext = context;
        this.updateYourRecordsDataModel = updateYourRecordsDataModel;
        gson = new Gson();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View listItem = inflater.inflate(R.layout.conditions_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The watcher of an earlier bind is removed first, so a rebound row keeps only one.
        holder.edtCondition.removeTextChangedListener(holder.conditionWatcher);
        // The stored notes are set while no watcher is attached, so loading them does not write
        // them back or log.
        holder.edtCondition.setText(updateYourRecordsDataModel.getData().getHealthCondition().getNotes());
        holder.edtCondition.addTextChangedListener(holder.conditionWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The whole field text replaces the stored notes on every change, not just the
                // changed characters.
                updateYourRecordsDataModel.getData().getHealthCondition().setNotes(holder.edtCondition.getText().toString());
                printLogs("After Health Condition Change");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Let the text field scroll by itself while it is being touched
        holder.edtCondition.setOnTouchListener((v, event) -> {
            if (v.getId() ==R.id.edtConditions) {
                // While the finger is down, the parent cannot take the gesture for its own
                // scrolling; ACTION_UP hands it back.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
            // Returning false leaves the event to the EditText, so cursor placement and typing
            // still work.
            return false;
        });

    }

    public void printLogs(String msg){
        // The message is used as the log tag; the notes themselves are personal and not logged.
        Log.i(msg, "health condition updated");
    }

    public void addView(UpdateYourRecordsDataModel updateYourRecordsDataModel) {
    }

    public void removeAt(int position) {
    }

    @Override
    public int getItemCount() {
        // Always a single row, since the model holds one notes field.
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public EditText edtCondition;
        public TextWatcher conditionWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            edtCondition = itemView.findViewById(R.id.edtConditions);
        }
    }
}
