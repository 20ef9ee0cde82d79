/*
 * Shows the names from a symptoms response as cards and toggles each item's selected flag on tap,
 * recolouring the card to match. The flag is written onto the model items inside the response
 * passed in, so whoever holds that same response object can read the selection afterwards.
 */
package com.draveria.rdhmemberapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Fragment.MedicalNeedFragment;
import com.draveria.rdhmemberapp.Models.GetSymptomsRespons;
import com.draveria.rdhmemberapp.R;

public class SymptomsGridViewAdapter extends RecyclerView.Adapter<SymptomsGridViewAdapter.RecyclerViewHolder>{
    public Context context;
    public MedicalNeedFragment medicalNeedFragment;
    public GetSymptomsRespons symptomsRespons;

    public SymptomsGridViewAdapter(MainActivity mAct, MedicalNeedFragment medicalNeedFragment, GetSymptomsRespons symptomsRespons) {
        this.context = mAct;
        this.medicalNeedFragment = medicalNeedFragment;
        this.symptomsRespons = symptomsRespons;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_row_symptoms, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // Both the name and the selected flag are read from getData() by position, so that list
        // must be non-null and match getItemCount.
        holder.txtName.setText(symptomsRespons.getData().get(position).getName());
        // An item that is already selected shows so when its card is bound.
        if (symptomsRespons.getData().get(position).getSelected()) {
            holder.symptomsCard.setCardBackgroundColor(context.getColor(R.color.select_not_felling_well));
        }

        // The tap flips the model flag first and then paints the card, keeping the colour and the
        // stored state in step; the position is the one captured at bind time.
        holder.symptomsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (symptomsRespons.getData().get(position).getSelected()) {
                    symptomsRespons.getData().get(position).setSelected(false);
                    holder.symptomsCard.setCardBackgroundColor(context.getColor(R.color.deselect_not_felling_well));
                }else {
                    symptomsRespons.getData().get(position).setSelected(true);
                    holder.symptomsCard.setCardBackgroundColor(context.getColor(R.color.select_not_felling_well));
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every card its own holder type, so holders
        // are not shared between positions.
        return position;
    }

    @Override
    public int getItemCount() {
        // An empty data list shows no cards.
        return symptomsRespons.getData().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;
        public CardView symptomsCard;

        public RecyclerViewHolder(@NonNull View convertView) {
            super(convertView);
            txtName = convertView.findViewById(R.id.txtSymptomsName);
            symptomsCard = convertView.findViewById(R.id.symptomsCard);
        }
    }

}
