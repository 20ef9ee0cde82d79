/*
 * Shows the confirmation after an Out-of-Pocket Summary request. It lists the member names, the
 * chosen date and email, and a delivery period in days taken from the stored settings. newInstance
 * joins the names into one newline-separated string and saves it with the date and email in the
 * arguments, and onCreate restores them when the fragment is rebuilt. A tappable span in the help
 * sentence opens MainActivity's extra-help screen.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Models.GetOutOfPocketSummaryResponse;
import com.draveria.rdhmemberapp.Models.GetSettingResponse;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.util.List;

public class OutOfPocketSummaryConfirmationFragment extends Fragment {

    public TextView txtMembers, txtExtraHelp;
    public String members, selectedEmail, selectedDate;
    View rootView;
    public TextView txtmsgPart1, txtmsgPart2Date, txtmsgPart3, txtmsgPart4email, txtmsgPart5;

    public OutOfPocketSummaryConfirmationFragment() {

    }

    /**
     * Names are joined in response order with "\n" between them, so ["Ann", "Bo"] becomes
     * "Ann\nBo"; an empty list leaves members null.
     */
    public static OutOfPocketSummaryConfirmationFragment newInstance(GetOutOfPocketSummaryResponse successResponse, String selectedEmail, String selectedDate) {
        OutOfPocketSummaryConfirmationFragment fragment = new OutOfPocketSummaryConfirmationFragment();
        for (int i = 0; i < successResponse.getData().size(); i++) {
            if (fragment.members == null) {
                fragment.members = successResponse.getData().get(i).getName();
            } else {
                fragment.members = fragment.members + "\n" + successResponse.getData().get(i).getName();
            }
        }
        fragment.selectedEmail = selectedEmail;
        fragment.selectedDate = selectedDate;
        // Kept in the arguments too, so a recreated fragment shows the same confirmation.
        Bundle args = new Bundle();
        args.putString("members", fragment.members);
        args.putString("selectedEmail", selectedEmail);
        args.putString("selectedDate", selectedDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // selectedEmail null with arguments present means the system recreated the fragment, so
        // all three values are restored together.
        if (selectedEmail == null && getArguments() != null) {
            members = getArguments().getString("members");
            selectedEmail = getArguments().getString("selectedEmail");
            selectedDate = getArguments().getString("selectedDate");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_out_of_pocket_summary_confirmation, container, false);
        initializeView();
        return rootView;
    }

    private void initializeView() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            txtMembers = rootView.findViewById(R.id.txtMembers);
            txtmsgPart1 = rootView.findViewById(R.id.txtmsgPart1);
            txtmsgPart2Date = rootView.findViewById(R.id.txtmsgPart2Date);
            txtmsgPart3 = rootView.findViewById(R.id.txtmsgPart3);
            txtmsgPart4email = rootView.findViewById(R.id.txtmsgPart4email);
            txtmsgPart5 = rootView.findViewById(R.id.txtmsgPart5);
            txtExtraHelp = rootView.findViewById(R.id.txtExtraHelp);

            List<GetSettingResponse> getSettingResponse = Utils.getSettingResponse(mAct);
            if (getSettingResponse != null) {
                for (int i = 0; i < getSettingResponse.size(); i++) {
                    // Every setting whose code matches, ignoring case, writes the message; if none
                    // matches, these texts keep their layout values. A value of 5 gives "within 5
                    // days and will cover the following Members:".
                    if (getSettingResponse.get(i).getCode().equalsIgnoreCase("OutOfPocketResponseDays")) {
                        txtmsgPart1.setText("Your Out-of-Pocket Summary for");
                        txtmsgPart2Date.setText(selectedDate);
                        txtmsgPart3.setText("will be sent to");
                        txtmsgPart4email.setText(selectedEmail);
                        txtmsgPart5.setText("within " + getSettingResponse.get(i).getValue() + " days and will cover the following Members:");
                    }
                }
            }

            // A null members string, from an empty list, leaves the member list blank.
            txtMembers.setText(members);

            SpannableString ss = new SpannableString(getResources().getString(R.string.if_you_require_the_report_sooner_please_use_extrahelptm_in_this_app));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    mAct.setExtraHelpScreen("OutOfPocketSummary");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The underline is removed, and the span keeps the rest of the default link
                    // styling.
                    ds.setUnderlineText(false);
                }
            };
            // Characters 45 up to but not including 55 of the string resource become tappable,
            // which is ten characters; these fixed offsets must be updated whenever that resource
            // text changes, or the link covers the wrong words.
            ss.setSpan(clickableSpan, 45, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtExtraHelp.setText(ss);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            txtExtraHelp.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.setHeaderText(getResources().getString(R.string.out_of_pocket_confirmation));
        }
    }
}
