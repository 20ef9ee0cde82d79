/*
 * Shows a grid of attached files for ExtraHelpFragment from a list of GetGridViewData. Each URI is
 * either a file path or a marker entry for an "add" tile. Each bind picks one of three looks from
 * the URI text: an image preview loaded by Glide, a PDF icon, or the add tile. Deleting removes
 * the entry from MainActivity's uriList and passes that list back to the fragment through
 * setGridViewAdapter, so the fragment rebuilds the grid. Tapping the add tile calls the fragment's
 * checkPermission.
 */
package com.draveria.rdhmemberapp.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Fragment.ExtraHelpFragment;
import com.draveria.rdhmemberapp.Models.GetGridViewData;
import com.draveria.rdhmemberapp.R;

import java.io.File;
import java.util.ArrayList;

public class ExtraHelpImageAdapter extends RecyclerView.Adapter<ExtraHelpImageAdapter.RecyclerViewHolder> {
    public ExtraHelpFragment extraHelpFragment;
    public Context context;
    /**
     * Stored by reference, not copied; getItemCount and every bind read the caller's list
     * directly.
     */
    public ArrayList<GetGridViewData> arrayList;

    public ExtraHelpImageAdapter(MainActivity mAct, ExtraHelpFragment extraHelpFragment, ArrayList<GetGridViewData> mArrayUri) {
        this.context = mAct;
        this.extraHelpFragment = extraHelpFragment;
        this.arrayList = mArrayUri;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_view_image_row, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // An entry whose URI equals Uri.parse("add new") is the add tile; any other entry is
        // treated as a file.
        if (!(arrayList.get(position).getUri().equals(Uri.parse("add new")))) {
            // The file type comes from a substring test, not the real extension. A URI containing
            // ".jpg", ".jpeg", ".png" or ".webp" anywhere shows a preview; otherwise ".pdf" shows
            // the PDF icon. A URI matching neither leaves the views' visibility unchanged.
            if (arrayList.get(position).getUri().toString().contains(".jpg") || arrayList.get(position).getUri().toString().contains(".jpeg") || arrayList.get(position).getUri().toString().contains(".png") || arrayList.get(position).getUri().toString().contains(".webp")) {
                // The URI text is wrapped in a File only to take its last path segment as the
                // shown name, e.g. "/storage/x/scan.pdf" gives "scan.pdf".
                File file = new File(arrayList.get(position).getUri().toString());
                holder.txtName.setText(file.getName());
                holder.imgPDF.setVisibility(View.GONE);
                holder.imgAddNew.setVisibility(View.GONE);
                holder.galleryImage.setVisibility(View.VISIBLE);
                // Glide loads the URI string as a bitmap and keeps both the source and the decoded
                // result in its disk cache.
                Glide.with(context).asBitmap().load(arrayList.get(position).getUri().toString()).diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(holder.galleryImage));
            } else if (arrayList.get(position).getUri().toString().contains(".pdf")) {
                File file = new File(arrayList.get(position).getUri().toString());
                holder.txtName.setText(file.getName());
                holder.galleryImage.setVisibility(View.GONE);
                holder.imgAddNew.setVisibility(View.GONE);
                holder.imgPDF.setVisibility(View.VISIBLE);
            }
            // Deletion removes the entry at the bound position from MainActivity.uriList. It then
            // hands that list to the fragment's setGridViewAdapter, so the grid is rebuilt from
            // it.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context != null && context instanceof MainActivity) {
                        ((MainActivity) context).uriList.remove(position);
                    }
                    extraHelpFragment.setGridViewAdapter(((MainActivity) context).uriList);
                }
            });
        } else {
            // The add tile hides the delete button, the name and both file views, and shows only
            // imgAddNew.
            holder.imgDelete.setVisibility(View.GONE);
            holder.txtName.setVisibility(View.GONE);
            holder.galleryImage.setVisibility(View.GONE);
            holder.imgPDF.setVisibility(View.GONE);
            holder.imgAddNew.setVisibility(View.VISIBLE);
            holder.imgAddNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context != null && context instanceof MainActivity) {
                        // The permission check runs only when the adapter was given a MainActivity
                        // context.
                        extraHelpFragment.checkPermission();
                    }
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView reuses a holder
     * only for the same position and never rebinds one row's holder to another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public ImageView galleryImage;
        public ImageView imgPDF;
        public ImageView imgDelete;
        public TextView txtName;
        public ImageView imgAddNew;

        //ViewHolder class which extends RecyclerView.ViewHolder
        public RecyclerViewHolder(View convertView) {
            super(convertView);
            galleryImage = convertView.findViewById(R.id.imgImage);
            imgPDF = convertView.findViewById(R.id.imgPDF);
            imgDelete = convertView.findViewById(R.id.imgDelete);
            txtName = convertView.findViewById(R.id.txtFileName);
            imgAddNew = convertView.findViewById(R.id.imgAddNew);
        }
    }

}
