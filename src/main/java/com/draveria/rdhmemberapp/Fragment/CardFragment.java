/*
 * Renders one side of the card into a single ImageView. A bitmap given to the constructor is shown
 * directly; otherwise Glide loads the image URL. The side label becomes the image's content
 * description.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.draveria.rdhmemberapp.R;

/**
 * One side of the membership card, from a cached bitmap (offline) or from its image URL.
 */
public class CardFragment extends Fragment {

    private Bitmap bitmap;
    private String imageUrl;
    /**
     * "front" or "back".
     */
    private String side;

    /**
     * The empty constructor leaves the bitmap, the URL and the side all null, so the view shows
     * neither an image nor a description.
     */
    public CardFragment() {
    }

    public CardFragment(Bitmap bitmap, String side) {
        this.bitmap = bitmap;
        this.side = side;
    }

    public CardFragment(String imageUrl, String side) {
        this.imageUrl = imageUrl;
        this.side = side;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        ImageView imgCard = view.findViewById(R.id.imgCard);
        imgCard.setContentDescription(side);
        // The two constructors each set only one source. With neither set, the ImageView keeps
        // whatever its layout gives it.
        if (bitmap != null) {
            imgCard.setImageBitmap(bitmap);
        } else if (imageUrl != null) {
            Glide.with(this).load(imageUrl).into(imgCard);
        }
        return view;
    }
}
