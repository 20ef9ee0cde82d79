package com.draveria.rdhmemberapp.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draveria.rdhmemberapp.R;

import java.util.List;

/**
 * Spinner adapter whose item 0 is the blank "nothing chosen" entry: the closed spinner shows it
 * blank, and the drop-down list leaves it out of sight.
 */
public class EmptyFirstItemSpinnerAdapter extends ArrayAdapter<String> {

    public EmptyFirstItemSpinnerAdapter(Context context, List<String> items) {
        super(context, R.layout.spinner_layout, items);
        setDropDownViewResource(R.layout.spinner_layout);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // A zero-height row; the other positions never reuse it.
            TextView hidden = new TextView(getContext());
            hidden.setHeight(0);
            hidden.setVisibility(View.GONE);
            return hidden;
        }
        if (convertView != null && convertView.getVisibility() == View.GONE) {
            convertView = null;
        }
        return super.getDropDownView(position, convertView, parent);
    }
}
