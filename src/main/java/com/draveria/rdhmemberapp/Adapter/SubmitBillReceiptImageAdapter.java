/*
 * Shows a grid of picked receipt files followed by an add tile, working from a list of entries
 * that each hold a Uri. An entry whose Uri equals the parsed "add new" marker is drawn as the add
 * tile, whose tap calls the fragment's checkPermission. Other entries are sorted by extension
 * text: image files show their name and a Glide-loaded bitmap, and PDF files show their name and a
 * PDF icon. Delete removes the entry from MainActivity's uriList and passes that list back to the
 * fragment's setGridViewAdapter, so the activity's list is the shared state both sides change.
 */
package com.draveria.rdhmemberapp.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Fragment.ScanAndClaimReceiptFragment;
import com.draveria.rdhmemberapp.Models.GetGridViewData;
import com.draveria.rdhmemberapp.R;

import java.io.File;
import java.util.ArrayList;

public class SubmitBillReceiptImageAdapter extends RecyclerView.Adapter<SubmitBillReceiptImageAdapter.RecyclerViewHolder> {
    public Context context;
    public ScanAndClaimReceiptFragment scanAndClaimReceiptFragment;
    public ArrayList<GetGridViewData> arrayList;

    public SubmitBillReceiptImageAdapter(MainActivity mAct, ScanAndClaimReceiptFragment scanAndClaimReceiptFragment, ArrayList<GetGridViewData> mArrayUri) {
        this.context = mAct;
        this.scanAndClaimReceiptFragment = scanAndClaimReceiptFragment;
        this.arrayList = mArrayUri;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_view_image_row, parent, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view);
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // Uri equality compares the string forms, so only an entry built from exactly "add new"
        // takes the add-tile branch below.
        if (!arrayList.get(position).getUri().equals(Uri.parse("add new"))) {
            // The extension is matched anywhere in the Uri string, and image types are tested
            // first, so a path containing both ".png" and ".pdf" counts as an image; an entry
            // matching neither branch gets no name or visibility changes here.
            if (arrayList.get(position).getUri().toString().contains(".jpg") || arrayList.get(position).getUri().toString().contains(".jpeg") || arrayList.get(position).getUri().toString().contains(".png") || arrayList.get(position).getUri().toString().contains(".webp")) {
                // The File is built only to take the last path segment as the label, for example
                // "/storage/x/bill.jpg" gives "bill.jpg".
                File file = new File(arrayList.get(position).getUri().toString());
                holder.txtName.setText(file.getName());
                holder.imgPDF.setVisibility(View.GONE);
                holder.imgAddNew.setVisibility(View.GONE);
                holder.galleryImage.setVisibility(View.VISIBLE);
                // Glide loads by the Uri string as a bitmap; DiskCacheStrategy.ALL keeps both the
                // source and the resized data on disk for later binds.
                Glide.with(context).asBitmap().load(arrayList.get(position).getUri().toString()).diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(holder.galleryImage));
            } else if (arrayList.get(position).getUri().toString().contains(".pdf")) {
                File file = new File(arrayList.get(position).getUri().toString());
                holder.txtName.setText(file.getName());
                holder.galleryImage.setVisibility(View.GONE);
                holder.imgAddNew.setVisibility(View.GONE);
                holder.imgPDF.setVisibility(View.VISIBLE);
            }

            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast to MainActivity is guarded, so a tap does nothing when the context
                    // is any other type.
                    if (context != null && context instanceof MainActivity) {
                        ((MainActivity) context).uriList.remove(position);
                        scanAndClaimReceiptFragment.setGridViewAdapter(((MainActivity) context).uriList);
                    }
                }
            });
        } else {
            // The add tile hides the delete icon and name, so it cannot be removed from the grid.
            holder.imgDelete.setVisibility(View.GONE);
            holder.txtName.setVisibility(View.GONE);
            holder.galleryImage.setVisibility(View.GONE);
            holder.imgPDF.setVisibility(View.GONE);
            holder.imgAddNew.setVisibility(View.VISIBLE);
            holder.imgAddNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context != null && context instanceof MainActivity) {
                        scanAndClaimReceiptFragment.checkPermission();
                    }
                }
            });
        }
    }

    /**
     * Each position gets its own view type, and RecyclerView reuses holders only within one type,
     * so a holder is never rebound to a different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Ids equal positions, so an entry's id shifts down by one when an earlier entry is deleted.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public ImageView galleryImage;
        public ImageView imgDelete, imgPDF, imgAddNew;
        public TextView txtName;

        public RecyclerViewHolder(@NonNull View convertView) {
            super(convertView);
            galleryImage = convertView.findViewById(R.id.imgImage);
            imgPDF = convertView.findViewById(R.id.imgPDF);
            imgDelete = convertView.findViewById(R.id.imgDelete);
            txtName = convertView.findViewById(R.id.txtFileName);
            imgAddNew = convertView.findViewById(R.id.imgAddNew);
        }
    }

}
