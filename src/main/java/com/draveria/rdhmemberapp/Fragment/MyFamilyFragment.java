/*
 * Shows the signed-in member's household and their membership card, and keeps a copy of the card
 * images for offline use. On activity creation the fragment binds its views and sets up a two-page
 * ViewPager2 with dot indicators and a flip page transformer. When online it requests the family
 * list, which fills the primary-member header and the RecyclerView from the shared list
 * Utils.myFamilyResponses, and then chains into the card request. When offline it builds the card
 * pages from Base64 images saved earlier. The card request shows the card from URLs and downloads
 * both images on background threads, re-encoding them to Base64 for that offline path.
 */
package com.draveria.rdhmemberapp.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.draveria.rdhmemberapp.Activity.MainActivity;
import com.draveria.rdhmemberapp.Adapter.MyCardPagerAdapter;
import com.draveria.rdhmemberapp.Adapter.MyFamilyAdapter;
import com.draveria.rdhmemberapp.Models.GetLoginResponse;
import com.draveria.rdhmemberapp.Models.GetMemberShipCardResponse;
import com.draveria.rdhmemberapp.Models.GetMyFamilyResponse;
import com.draveria.rdhmemberapp.Models.LoadDialog;
import com.draveria.rdhmemberapp.Models.VerticalFlipTransformation;
import com.draveria.rdhmemberapp.R;
import com.draveria.rdhmemberapp.Rest.ApiClient;
import com.draveria.rdhmemberapp.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * Retrieves, stores and shows the family members (if any) and the membership card
 * */
public class MyFamilyFragment extends Fragment implements View.OnClickListener {

    private RecyclerView my_recycler_view_family;
    private RecyclerView.LayoutManager mLayoutManager;
    private MyFamilyAdapter myFamilyAdapter;
    FragmentTransaction fragmentTransaction;
    private TextView txtName, txtMobile, txtAge, txtGender, txtType, txtStatus,
            btnViewEdit, btnEmailCard;
    private LinearLayout llviewMainPerson, llViewStatus, llviewCardDots;
    private ImageView imgMainProfile;
    /**
     * Holds the primary member's record once the family response names one; until then it is the
     * empty bean created in onActivityCreated.
     */
    private GetMyFamilyResponse.DataBean getMyFamilyResponse;
    FrameLayout llviewFamilyMember;
    /**
     * Kept between clicks so the edit-details button can tell whether a dialog is already attached
     * and avoid stacking a second one.
     */
    LoadDialog loadDialog;
    View llviewMainViewDevider;
    private Vibrator myVib;
    LinearLayout llViewBack;

    ViewPager2 viewPager;
    /**
     * Pages are added front first, then back, so position 0 is the front and position 1 is the
     * back, matching dots1 and dots2.
     */
    MyCardPagerAdapter pagerAdapter;
    private ImageView imgCard;
    /**
     * Page indicators for positions 0 and 1; the page-change callback swaps their selected and
     * deselected backgrounds.
     */
    View dots1, dots2;


    /**
     * Takes no arguments; all data comes from stored login state and the network.
     */
    public static MyFamilyFragment newInstance() {
        MyFamilyFragment fragment = new MyFamilyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_family, container, false);
    }

    /**
     * initializeView reads views through getView(), so it must run after onCreateView has returned
     * the inflated layout, which holds by this callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initializeView();

        // Runs after initializeView may already have enqueued the family request, but Retrofit
        // delivers its callback later on the main thread, so a primary member found there replaces
        // this empty bean.
        getMyFamilyResponse = new GetMyFamilyResponse.DataBean();
    }




    //initialize all view
    private void initializeView() {
        // All binding, listeners and network work happen only under MainActivity; under any other
        // host the fields stay null and nothing is shown.
        if (getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            myVib = (Vibrator) mAct.getSystemService(Context.VIBRATOR_SERVICE);
            // The progress bar is shown before the connectivity check, so the offline branch
            // leaves it as it is while the online branch shows it again inside
            // callGetFamilyMemberAPI.
            mAct.showProgressBar();

            my_recycler_view_family = getView().findViewById(R.id.my_recycler_view_family);
            llviewFamilyMember = getView().findViewById(R.id.llviewFamilyMember);
            txtName = getView().findViewById(R.id.txtName);
            txtAge = getView().findViewById(R.id.txtAge);
            txtMobile = getView().findViewById(R.id.txtMobile);
            txtGender = getView().findViewById(R.id.txtGender);
            txtType = getView().findViewById(R.id.txtType);
            imgMainProfile = getView().findViewById(R.id.imgMainProfile);
            llviewMainPerson = getView().findViewById(R.id.llviewMainPerson);
            llViewBack = getView().findViewById(R.id.llViewBack);
            btnViewEdit = getView().findViewById(R.id.btnViewEdit);
            llviewMainViewDevider = getView().findViewById(R.id.llviewMainViewDevider);
            llviewCardDots = getView().findViewById(R.id.llviewCardDots);
            btnEmailCard = getView().findViewById(R.id.btnEmailCard);
            txtStatus = getView().findViewById(R.id.txtStatus);
            llViewStatus = getView().findViewById(R.id.llViewStatus);

            llviewMainPerson.setOnClickListener(this);
            llViewBack.setOnClickListener(this);
            btnViewEdit.setOnClickListener(this);
            btnEmailCard.setOnClickListener(this);

            /*---Start Membership card view setting---*/

            pagerAdapter = new MyCardPagerAdapter(this);
            viewPager = getView().findViewById(R.id.viewPager);
            dots1 = getView().findViewById(R.id.dots1);
            dots2 = getView().findViewById(R.id.dots2);

            // Only positions 0 and 1 change the dots, which matches the two card pages; any other
            // position leaves the indicators as they were.
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    if(position == 0) {
                        dots1.setBackground(getResources().getDrawable(R.drawable.selected_circle_background));
                        dots2.setBackground(getResources().getDrawable(R.drawable.deselected_circle_background));
                    }else if(position == 1){
                        dots1.setBackground(getResources().getDrawable(R.drawable.deselected_circle_background));
                        dots2.setBackground(getResources().getDrawable(R.drawable.selected_circle_background));
                    }
                }
            });



            // The transformer is applied to every page as the user swipes, giving the
            // front-to-back card flip.
            VerticalFlipTransformation verticalFlipTransformation = new VerticalFlipTransformation();
            viewPager.setPageTransformer(verticalFlipTransformation);

            /*---End Membership card view setting---*/

            //set connectivity validation for API call
            if (Utils.isNetworkConnected(getActivity())) {
                // Online path: the family request runs first and its success handler starts the
                // card request, so the card is fetched only after the family data has arrived.
                callGetFamilyMemberAPI();
            } else {
                // Offline path: only the card is shown, built from images cached by earlier
                // downloads; the family header and list stay as laid out in XML.
                setMembershipCard();
                Utils.showNetworkDialog(getActivity());
            }
        }
    }

    /**
     * Reads the stored Base64 strings saved under the keys "front" and "back" and decodes each to
     * a Bitmap; BitmapFactory.decodeByteArray returns null when the bytes are not a valid image.
     */
    private void setMembershipCard(){
        if (getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            llviewCardDots.setVisibility(View.VISIBLE);
            String front_image = Utils.getMemberShipCard(mAct, "front");
            String back_image = Utils.getMemberShipCard(mAct, "back");
            byte[] front = Base64.decode(front_image, Base64.DEFAULT);
            Bitmap front_decodedByte = BitmapFactory.decodeByteArray(front, 0, front.length);
            byte[] back = Base64.decode(back_image, Base64.DEFAULT);
            Bitmap back_decodedByte = BitmapFactory.decodeByteArray(back, 0, back.length);
            // Front is added before back so that page 0 is the front face, which the dot callback
            // highlights through dots1.
            pagerAdapter.addFragment(new CardFragment(front_decodedByte, "front"));
            pagerAdapter.addFragment(new CardFragment(back_decodedByte, "back"));
            viewPager.setAdapter(pagerAdapter);
            // A limit of 1 keeps the neighbouring card page built, so with only two pages both
            // faces stay in memory during the flip.
            viewPager.setOffscreenPageLimit(1);
        }
    }

    //set Family member list into recycle view
    private void setFamilyAdapter() {
        // The adapter is given the shared static Utils.myFamilyResponses, which still includes the
        // primary member, rather than a copy of it.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            //Create an adapter and supply the data to be displayed.
            myFamilyAdapter = new MyFamilyAdapter(getActivity(),
                    Utils.myFamilyResponses);
            my_recycler_view_family.setVisibility(View.VISIBLE);

            // Tells the RecyclerView that item changes will not change its own size, so it can
            // skip re-measuring itself.
            my_recycler_view_family.setHasFixedSize(true);

            // Associate the LinearLayoutManager with the RecyclerView
            mLayoutManager = new LinearLayoutManager(getActivity());
            my_recycler_view_family.setLayoutManager(mLayoutManager);

            // Each call adds another divider decoration to the same RecyclerView.
            my_recycler_view_family.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

            // Connect the adapter with the RecyclerView.
            my_recycler_view_family.setAdapter(myFamilyAdapter);
            // The adapter is attached just above, so this only triggers a full bind of the current
            // list.
            myFamilyAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Runs on every start, including a return from a screen stacked over it, so the analytics
     * event and the header title are sent each time.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof MainActivity) {
            MainActivity mAct = (MainActivity) getActivity();
            mAct.amplitude.track(getString(R.string.member_listing_and_card_page_viewed));
            mAct.setHeaderText(getResources().getString(R.string.my_membership_card));
        }
    }

    /**
     * Public so the family callback can chain into it; it needs a stored login model holding the
     * contact id and access token.
     */
    public void callGetMemberShipCardAPI() {

        Call<GetMemberShipCardResponse> call = null;

        if (getActivity() instanceof MainActivity) {
            Utils.hideKeyboardFrom(getActivity(), getView());
            // Back navigation is blocked while the request is in flight; the response and failure
            // handlers set it back to true while the fragment is still attached.
            Utils.shouldAllowBack = false;
            final MainActivity mAct = (MainActivity) getActivity();
            //get the member id from shared preference
            final GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());

            call = ApiClient
                    .getClient(mAct)
                    .get_member_card(loginResponse.getData().getContactID().toString(),
                            loginResponse.getData().getAccessToken());
        }

        assert call != null;
        call.enqueue(new Callback<GetMemberShipCardResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetMemberShipCardResponse> call,
                                   @NonNull final Response<GetMemberShipCardResponse> response) {
                Log.v("Response:", "--" + response.body());

                if (response.isSuccessful()) {
                    if (getActivity() instanceof MainActivity) {
                        final MainActivity mAct = (MainActivity) getActivity();

                        // Index 0 is used as the front image and index 1 as the back, so both
                        // must be there.
                        if(response.body()!=null && response.body().getData()!= null && response.body().getData().getImages().size() > 1){
                            llviewCardDots.setVisibility(View.VISIBLE);
                            // Online, CardFragment receives the image URL strings, whereas
                            // setMembershipCard passes decoded Bitmaps.
                            pagerAdapter.addFragment(new CardFragment(response.body().getData().getImages().get(0), "front"));
                            pagerAdapter.addFragment(new CardFragment(response.body().getData().getImages().get(1), "back"));
                            // Starts two separate background downloads that save each face under
                            // the same "front" and "back" keys that setMembershipCard reads.
                            getBitmapFromURL(response.body().getData().getImages().get(0),"front");
                            getBitmapFromURL(response.body().getData().getImages().get(1),"back");
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setOffscreenPageLimit(1);
                            // Hides the progress bar that was shown in initializeView and again by
                            // the family request.
                            mAct.hideProgressBar();

                        } else {
                            // INVISIBLE keeps the dots' layout space, so the page does not shift
                            // when no card is found.
                            llviewCardDots.setVisibility(View.INVISIBLE);
                            Utils.showSnackBar(llviewFamilyMember,"We couldn't find your Membership Card");
                            mAct.hideProgressBar();
                        }

                        Utils.shouldAllowBack = true;
                    }

                } else {
                    // A 401 or 500 from the card endpoint is handled as a lost session: the login
                    // screen is opened and the shared preferences are cleared.
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else {
                        if (getActivity() instanceof MainActivity) {
                            try {
                                // Reading or parsing the error body can throw; the catch only
                                // logs, so the progress bar is still hidden and back navigation is
                                // restored afterwards.
                                Utils.showSnackBar(llviewFamilyMember, Utils.getError(response.errorBody().string()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetMemberShipCardResponse> call, @NonNull Throwable t) {
                // Covers transport errors such as no connection or a timeout, where no HTTP status
                // exists.
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewFamilyMember,"We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }

    /**
     * Fetches the member's household; on success it fills the primary header and the list, then
     * starts the card request if still online.
     */
    public void callGetFamilyMemberAPI() {
        Call<GetMyFamilyResponse> call = null;
        // Set before the host check, so back stays blocked for the whole request.
        Utils.shouldAllowBack = false;
        if (getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();
            //get the member id from shared preference
            final GetLoginResponse loginResponse = Utils.getLoginModel(getActivity());

            mAct.showProgressBar();
            assert loginResponse != null;
            call = ApiClient
                    .getClient(mAct)
                    .get_family_members(loginResponse.getData().getContactID().toString(),
                            loginResponse.getData().getAccessToken());
        }

        assert call != null;
        call.enqueue(new Callback<GetMyFamilyResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetMyFamilyResponse> call,
                                   @NonNull final Response<GetMyFamilyResponse> response) {
                Log.v("Response:", "--" + response.body());

                if (response.isSuccessful()) {
                    if (getActivity() instanceof MainActivity) {
                        MainActivity activity = (MainActivity) getActivity();
                        // Replaced on the next line by the response data, which may be null; this
                        // static list is what setFamilyAdapter hands to MyFamilyAdapter.
                        Utils.myFamilyResponses = new ArrayList<>();
                        Utils.myFamilyResponses = response.body().getData();

                        // The first entry with isPrimary set fills the header and stops the loop;
                        // each non-primary entry before it hides the header, divider and list. For
                        // example, with [child, primary], i=0 hides them and i=1 shows them and
                        // breaks; with no primary, all three stay hidden.
                        if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 0) {
                            for (int i = 0; i < Utils.myFamilyResponses.size(); i++) {
                                //get main person profile (select)
                                if (Utils.myFamilyResponses.get(i).getIsPrimary()) {
                                    llviewMainPerson.setVisibility(View.VISIBLE);
                                    llviewMainViewDevider.setVisibility(View.VISIBLE);
                                    my_recycler_view_family.setVisibility(View.VISIBLE);
                                    txtName.setText(Utils.myFamilyResponses.get(i).getName());
                                    // The age text ends with a comma and a space, for example "42
                                    // years, ", so it reads on into the gender text beside it.
                                    txtAge.setText(Utils.calculateAge(Utils.myFamilyResponses.get(i).getBirthDate())
                                            + " years, ");
                                    txtGender.setText(Utils.myFamilyResponses.get(i).getGender());

                                    // A missing relationship is shown as "Primary", since only the
                                    // primary entry reaches this branch.
                                    if (Utils.myFamilyResponses.get(i).getRelationship() != null) {
                                        txtType.setText(Utils.myFamilyResponses.get(i).getRelationship());
                                    } else {
                                        txtType.setText("Primary");
                                    }
                                    // Only the exact value "F" selects the female icon; null or
                                    // any other value falls back to the male icon.
                                    if (Utils.myFamilyResponses.get(i).getGender() != null &&
                                            Utils.myFamilyResponses.get(i).getGender().equals("F")) {
                                        imgMainProfile.setImageResource(R.mipmap.female);
                                    } else {
                                        imgMainProfile.setImageResource(R.mipmap.male);
                                    }
                                    // The first run of three, three, then at least one digit is
                                    // reformatted: 5551234567 becomes "(555) 123-4567", and
                                    // 15551234567 becomes "(155) 512-34567" because the last group
                                    // is greedy. Fewer than seven digits leave the text unchanged.
                                    txtMobile.setText(String.valueOf(Utils.myFamilyResponses
                                            .get(i).getMobile()).replaceFirst("(\\d{3})(\\d{3})(\\d+)",
                                            "($1) $2-$3"));

                                    // Active members get the blue status pill; every other value
                                    // gets the red pill marked "Inactive".
                                    if (Utils.myFamilyResponses.get(i).isMemberIsActive() == true) {
                                        txtStatus.setText("Active");
                                        llViewStatus.setBackgroundResource(R.drawable.status_blue_curve_background);
                                    } else {
                                        txtStatus.setText("Inactive");
                                        llViewStatus.setBackgroundResource(R.drawable.status_red_curve_background);
                                    }
                                    getMyFamilyResponse = Utils.myFamilyResponses.get(i);
                                    break;
                                } else {
                                    llviewMainPerson.setVisibility(View.GONE);
                                    llviewMainViewDevider.setVisibility(View.GONE);
                                    my_recycler_view_family.setVisibility(View.GONE);
                                }
                            }
                        }

                        // The list is shown only when there are at least two members; with only
                        // the primary, the header alone is shown.
                        if (Utils.myFamilyResponses != null && Utils.myFamilyResponses.size() > 1) {
                            llviewMainViewDevider.setVisibility(View.VISIBLE);
                            //show recycle view family member adapter
                            setFamilyAdapter();
                        }

                        // Restored here, but callGetMemberShipCardAPI sets it to false again right
                        // away when it runs.
                        Utils.shouldAllowBack = true;

                        // The progress bar is hidden only by the card request's handlers, so this
                        // chain is what clears the bar on the online success path.
                        if (Utils.isNetworkConnected(getActivity())) {
                            callGetMemberShipCardAPI();
                        }

                    }
                } else {
                    // Same rule as the card request: a 401 or 500 ends the session, clears stored
                    // preferences and returns to login.
                    if (response.code() == Utils.unauthorized || response.code() == Utils.internal_server_error) {
                        if (getActivity() instanceof MainActivity) {
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.setLoginScreen();
                            Utils.clearSharedPreference(mAct);
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    } else {
                        if (getActivity() instanceof MainActivity) {
                            try {
                                Utils.showSnackBar(llviewFamilyMember, Utils.getError(response.errorBody().string()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            MainActivity mAct = (MainActivity) getActivity();
                            mAct.hideProgressBar();
                            Utils.shouldAllowBack = true;
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetMyFamilyResponse> call, @NonNull Throwable t) {
                if (getActivity() != null) {
                    Utils.showSnackBar(llviewFamilyMember,"We are unable to connect to the server. Please try again later.");
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.hideProgressBar();
                    Utils.shouldAllowBack = true;
                }
            }
        });
    }


    /**
     * Handles the three clickable views wired in initializeView; the llviewMainPerson listener
     * matches no case here, so those taps do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llViewBack:
                //call the back button event for redirect to home screen
                if (getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.back_button_clicked));
                    // Goes back through the activity's own back handling, so any rules it applies
                    // there still hold.
                    mAct.onBackPressed();
                }
                break;
            case R.id.btnEmailCard:
                if (getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    mAct.amplitude.track(getString(R.string.text_email_membership_card_button_clicked));
                    // The email screen is opened by the activity; this fragment passes it no card
                    // data.
                    mAct.setSendMailScreen();

                }
                break;
            case R.id.btnViewEdit:
                //navigate member detail page for edit family member details
                if (getActivity() instanceof MainActivity) {
                    MainActivity mAct = (MainActivity) getActivity();
                    //Amplitude track event while click the update member page
                    mAct.amplitude.track(getString(R.string.update_member_button_clicked));
                    // Repeated taps while the dialog is attached are ignored, so only one instance
                    // is shown.
                    if (loadDialog == null || !loadDialog.isAdded()) {
                        loadDialog = new LoadDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "Member Detail Restrict");
                        fragmentTransaction = mAct.getSupportFragmentManager().beginTransaction();
                        loadDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
                        // The dialog cannot be dismissed by back or by a touch outside it, so it
                        // must close itself.
                        loadDialog.setCancelable(false);
                        loadDialog.setArguments(bundle);
                        loadDialog.show(fragmentTransaction, "loadDialog");
                        // Gives 50 ms of haptic feedback; myVib is obtained in initializeView
                        // under the same MainActivity check.
                        myVib.vibrate(50);
                    }
                }
                break;
        }
    }
    /**
     * The download runs on its own thread because network access on the main thread throws
     * NetworkOnMainThreadException. Each call starts a new thread, so the front and back downloads
     * run at the same time. The activity is captured up front, so storing does not depend on the
     * fragment still being attached. An undecodable image yields a null bitmap and nothing is
     * stored, and an IOException is only logged.
     */
    public void getBitmapFromURL(String src, final String type) {
        if (getActivity() instanceof MainActivity) {
            final MainActivity mAct = (MainActivity) getActivity();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(src);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        Bitmap myBitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        connection.disconnect();
                        if (myBitmap != null) {
                            Utils.storeMembershipCard(mAct, type, getStringImage(myBitmap));
                        }
                        Log.d("print", "pint");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();}
    }
    /**
     * PNG is lossless, so Android ignores the quality value of 90 here. Base64.DEFAULT inserts
     * line breaks, which the Base64.DEFAULT decode in setMembershipCard accepts when the stored
     * string is read back.
     */
    public String getStringImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 90, baos);
        byte[] imageByte = baos.toByteArray();
        return Base64.encodeToString(imageByte, Base64.DEFAULT);
    }

}
