/*
 * Shows family members from a list of GetMyFamilyResponse.DataBean, one row each with name, age,
 * relationship, gender icon and an active or inactive badge. A member whose relationship is
 * "Primary" is bound with zero height, so it keeps its position but is not seen. The view and edit
 * button opens a LoadDialog through MainActivity's fragment manager. addItem appends members to
 * mDataset in place and announces only the inserted range.
 */
package com.draveria.rdhmemberapp.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetMyFamilyResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyFamilyAdapter extends RecyclerView.Adapter<MyFamilyAdapter.JournalHolder> {
    /**
     * Stored by reference; addItem appends to this same list, so the caller's list grows too.
     */
    public List<GetMyFamilyResponse.DataBean> mDataset;
    private final Context mContext;
    private Vibrator myVib;
    LoadDialog loadDialog;
    FragmentTransaction fragmentTransaction;
    public MyFamilyAdapter(Context context, List<GetMyFamilyResponse.DataBean> datasset) {
        this.mDataset = datasset;
        this.mContext = context;
        // The Vibrator is fetched once here and used for the edit button's short pulse.
        this.myVib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public JournalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.myfamily_row, parent, false);
        return new JournalHolder(view);
    }

    @Override
    public void onBindViewHolder(JournalHolder holder, int position) {
        // The whole bind runs in one try. An exception from any step is printed, and the row keeps
        // only what was set before that step, including no click listeners if it came earlier.
        try {
            // The relationship test ignores case. The height is never reset for other rows, but
            // getItemViewType gives every position its own type, so this holder is not reused for
            // another member.
            if ("Primary".equalsIgnoreCase(mDataset.get(position).getRelationship())) {
                ViewGroup.LayoutParams params = holder.llviewMainRow.getLayoutParams();
                params.height = 0;
                holder.llviewMainRow.setLayoutParams(params);
            }

            holder.txtName.setText(mDataset.get(position).getName());
            // Age is shown only when a birth date is present, as the value from Utils.calculateAge
            // followed by " years, ", e.g. "34 years, ".
            if(mDataset.get(position).getBirthDate()!=null && !TextUtils.isEmpty(mDataset.get(position).getBirthDate())) {
                String calculateAge=Utils.calculateAge(mDataset.get(position).getBirthDate());
                holder.txtAge.setText(calculateAge+" years, ");
            }

           if(mDataset.get(position).getRelationship()!=null && !TextUtils.isEmpty(mDataset.get(position).getRelationship())) {
                holder.txtType.setText(mDataset.get(position).getRelationship());
           }
           if(mDataset.get(position).getGender()!=null && !TextUtils.isEmpty(mDataset.get(position).getGender())) {
               holder.txtGender.setText(mDataset.get(position).getGender());
           }
            // Only exactly "F" selects the female icon; any other value, including null or a
            // lowercase "f", shows the male icon.
            if ("F".equals(mDataset.get(position).getGender())) {
                holder.imgProfile.setImageResource(R.mipmap.ic_female);
            } else {
                holder.imgProfile.setImageResource(R.mipmap.ic_male);
            }
            // Status text and badge background follow isMemberIsActive: the blue background for
            // active, the red one for inactive.
            if (mDataset.get(position).isMemberIsActive()) {
                holder.txtStatus.setText("Active");
                holder.llViewStatus.setBackground(mContext.getResources().getDrawable(R.drawable.status_blue_curve_background));
            } else {
                holder.txtStatus.setText("Inactive");
                holder.llViewStatus.setBackground(mContext.getResources().getDrawable(R.drawable.status_red_curve_background));
            }
            // Only the last position gets 100 px of bottom padding.
            if (position == (mDataset.size() - 1)) {
                holder.llviewMainRow.setPadding(0, 0, 0, 100);
            }
            holder.btnViewEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a MainActivity context opens the dialog; with any other context the tap
                    // does nothing.
                    if (mContext instanceof MainActivity) {
                        MainActivity mAct = (MainActivity) mContext;
                        // Opens LoadDialog as non-cancelable with "from" set to "Member Detail
                        // Restrict". It also vibrates for 50 ms.
                        // A dialog this adapter still shows is not opened again.
                        if (loadDialog == null || !loadDialog.isAdded()) {
                            loadDialog = new LoadDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("from", "Member Detail Restrict");
                            fragmentTransaction = mAct.getSupportFragmentManager().beginTransaction();
                            loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                            loadDialog.setCancelable(false);
                            loadDialog.setArguments(bundle);
                            loadDialog.show(fragmentTransaction, "loadDialog");
                            myVib.vibrate(50);
                        }
                    }
                }
            });
            holder.llviewRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so holders are reused only for the same position. This
     * keeps the primary row's zero height and the last row's padding from carrying over to other
     * members.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Appends every element of dataObj to the end of mDataset. index, the position of the first
     * appended element, is used only in the insertion notice.
     */
    public void addItem(ArrayList<GetMyFamilyResponse.DataBean> dataObj, int index) {
        mDataset.addAll(dataObj);
        notifyItemRangeInserted(index, dataObj.size());
    }

    /**
     * Looks up each row's views once when the holder is created, so binds do not repeat
     * findViewById.
     */
    public static class JournalHolder extends RecyclerView.ViewHolder {
        private final TextView txtName;
        private final TextView txtAge;
        private final TextView txtType;
        private final TextView txtGender;
        private final LinearLayout llviewRow;
        private final FrameLayout llviewMainRow;
        private final ImageView imgProfile;
        private final TextView btnViewEdit;
        private final TextView txtStatus;
        private final LinearLayout llViewStatus;

        JournalHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtAge = itemView.findViewById(R.id.txtAge);
            txtType = itemView.findViewById(R.id.txtType);
            txtGender = itemView.findViewById(R.id.txtGender);
            llviewRow = itemView.findViewById(R.id.llviewRow);
            llviewMainRow = itemView.findViewById(R.id.llviewMainRow);
            imgProfile = itemView.findViewById(R.id.imgProfile);
            btnViewEdit = itemView.findViewById(R.id.btnViewEdit);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            llViewStatus = itemView.findViewById(R.id.llViewStatus);
        }
    }
}
