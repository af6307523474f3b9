/*
 * Lets the user type a place query and search Google Places autocomplete, limited to geocode
 * results in the country code passed in the launching intent. Each search fills the list that
 * SearchAdapter draws. Tapping a row fetches that place's coordinates and returns the row as the
 * activity result. The `targetEntities` list is one object shared by the activity and the adapter,
 * so results are swapped in place and then the adapter is notified. onCreate must run
 * initTitleSearch before initComponent, because the title bar inflation is what assigns the edit
 * box, the delete icon and the search/cancel button.
 */
package app.raldelin.io.googlemap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.googlemap.adapter.SearchAdapter;
import app.raldelin.io.googlemap.entity.TargetEntity;

import com.app.base.utils.KeyboardUtils;
import com.app.base.utils.MyTextWatcher;
import com.aries.ui.view.title.TitleBarView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Also listens for taps on the suggestion list; a row's position indexes `targetEntities`
 * directly.
 */
public class GoogleSearchLocationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private String TAG = "搜索结果";
    private TitleBarView titleBarView;
    private EditText mContentEdit;
    private FindAutocompletePredictionsRequest request;
    /**
     * Same list instance is handed to SearchAdapter, so it must only be cleared and refilled,
     * never reassigned, or the adapter would keep drawing the old list.
     */
    private List<TargetEntity> targetEntities;
    private ListView mSugListView;
    private SearchAdapter adapter;
    private TextView mClearBtn;
    private ImageView img_del;
    /**
     * A new token is made for every search; the place fetch in onItemClick does not pass it.
     */
    private AutocompleteSessionToken token;
    /**
     * Created at the end of onCreate; only used from user-triggered callbacks, which cannot fire
     * before onCreate returns.
     */
    private PlacesClient placesClient;
    private String mCityName, mCountryName, mCountryCode;
    /**
     * Passed to setResult on a successful pick; it is 100 rather than RESULT_OK (-1), so the
     * caller must compare against 100.
     */
    private final int RESULT_CODE = 100;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        // Any of these extras is null if the launcher did not supply it; only mCountryCode feeds
        // the request, as its country filter.
        mCityName = getIntent().getStringExtra("cityName");
        mCountryName = getIntent().getStringExtra("countryName");
        mCountryCode = getIntent().getStringExtra("countryCode");
        Log.e(TAG, "onCreate: mCityName" + mCityName + "-mCountryCode=" + mCountryCode);

        // Order matters: initComponent dereferences mClearBtn, img_del and mContentEdit, which are
        // only assigned inside initTitleSearch.
        initTitleSearch();
        initComponent();
        // Initialize the SDK
        Places.initialize(this, getString(R.string.google_maps_key));
        // Create a new Places client instance
        placesClient = Places.createClient(this);
    }

    private void initComponent() {
        targetEntities = new ArrayList<>();
        mSugListView = findViewById(R.id.sug_listview);
        adapter = new SearchAdapter(this, targetEntities);
        mSugListView.setOnItemClickListener(this);
        mSugListView.setAdapter(adapter);
        // One button serves as both search and cancel; its label follows the text watcher, but the
        // choice here uses trimmed text, so input of only spaces shows the search label yet a tap
        // closes the screen.
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContentEdit.getText().toString().trim().length() > 0) {
                    searchPlace();
                } else {
                    toggleSoftInput(mContentEdit, false);
                    finish();
                }
            }

        });


        // Opens the keyboard as soon as the screen is built so the user can type at once.
        toggleSoftInput(mContentEdit, true);
        img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing the text fires afterTextChanged, which hides this icon again and
                // switches the button back to the cancel label.
                mContentEdit.setText("");
            }
        });
        mContentEdit.addTextChangedListener(new MyTextWatcher() {

            @Override
            public void afterTextChanged(Editable mEditable) {
                if (ResearchCommon.getNetWorkState()) {
                    TextUtils.isEmpty(mCityName);
                }

                // Delete icon shows only while there is at least one character, spaces included.
                if (mEditable.length() > 0) {
                    img_del.setVisibility(View.VISIBLE);
                } else {
                    img_del.setVisibility(View.GONE);
                }
                if (mEditable == null || mEditable.toString() == null || mEditable.toString().equals("")) {
                    mClearBtn.setText(mContext.getResources().getString(R.string.cancel));
                } else {
                    mClearBtn.setText(mContext.getResources().getString(R.string.search));
                }
            }

        });


    }

    /**
     * Hides the keyboard, rejects blank input with a toast, otherwise sends an asynchronous
     * autocomplete request; the list changes only when that request succeeds.
     */
    private void searchPlace() {
        KeyboardUtils.hideSoftInput(this);
        // Blank means empty after trim, so "   " is rejected here while the raw text is still what
        // gets sent for any non-blank query.
        if (mContentEdit.getText().toString() == null || mContentEdit.getText().toString().trim().equals("")) {
            Toast.makeText(this, getString(R.string.content_mustnot_no), Toast.LENGTH_SHORT).show();
        } else {
            Log.e(TAG, "开始搜索: ");
            // Use the builder to create a FindAutocompletePredictionsRequest.
            token = AutocompleteSessionToken.newInstance();
            // The query is the untrimmed text, so surrounding spaces reach the service.
            request = FindAutocompletePredictionsRequest.builder()
                    .setCountry(mCountryCode)
                    .setTypeFilter(TypeFilter.GEOCODE)
                    .setSessionToken(token)
                    .setQuery(mContentEdit.getText().toString())
                    .build();
            placesClient.findAutocompletePredictions(request)
                    .addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                        @Override
                        public void onSuccess(FindAutocompletePredictionsResponse response) {
                            List<AutocompletePrediction> autocompletePredictions = response.getAutocompletePredictions();
                            // Clearing happens only on success with a non-null list, so a failed
                            // or empty-handed response leaves the previous suggestions on screen.
                            if (autocompletePredictions != null) {
                                targetEntities.clear();
                                for (int i = 0; i < autocompletePredictions.size(); i++) {
                                    AutocompletePrediction autocompletePrediction = autocompletePredictions.get(i);
                                    Log.e(TAG, "getPrimaryText: " + autocompletePrediction.getPrimaryText(null).toString());
                                    Log.e(TAG, "getPlaceId: " + autocompletePrediction.getPlaceId());
                                    Log.e(TAG, "getFullText: " + autocompletePrediction.getFullText(null).toString());
                                    Log.e(TAG, "getPlaceTypes: " + autocompletePrediction.getPlaceTypes());
                                    // Each row keeps the place id for the later coordinate fetch,
                                    // the full text as its address and the primary text as its
                                    // title.
                                    TargetEntity targetEntity = new TargetEntity(autocompletePrediction.getPlaceId()
                                            , autocompletePrediction.getFullText(null).toString()
                                            , autocompletePrediction.getPrimaryText(null).toString());
                                    targetEntities.add(targetEntity);
                                }
                                // The query is stored in the adapter, which only logs it.
                                adapter.setPriTag(mContentEdit.getText().toString());
                                // Needed because the list was changed in place; without it the
                                // ListView would keep its old row count and views.
                                adapter.notifyDataSetChanged();

                            } else {
                                Log.e(TAG, "autocompletePredictions==null");
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Service errors show the exception message; any other failure shows the
                    // generic search_failed string.
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        Log.e(TAG, "Place not found: " + apiException.getStatusCode() + "====" + apiException.getMessage());

                        Toast.makeText(GoogleSearchLocationActivity.this, apiException.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e(TAG, ": onFailure==null");
                        Toast.makeText(GoogleSearchLocationActivity.this, getString(R.string.search_failed), Toast.LENGTH_SHORT).show();

                    }
                }
            });

        }


    }


    /**
     * Inflates the search bar into the centre of the title bar and assigns the edit box, delete
     * icon and search/cancel button from that inflated layout.
     */
    private void initTitleSearch() {
        titleBarView = findViewById(R.id.title_bar);
        ViewGroup linearLayout = titleBarView.getLinearLayout(Gravity.CENTER);
        LayoutInflater.from(this).inflate(R.layout.layout_search_with_text_cancel, linearLayout, true);
        if (getThemeInfo() != null && getThemeInfo().equals("MyTheme_Night")) {
            linearLayout.findViewById(R.id.layout_search_bar);
        }

        mClearBtn = linearLayout.findViewById(R.id.ic_return);

        img_del = linearLayout.findViewById(R.id.img_del);

        mContentEdit = linearLayout.findViewById(R.id.searchcontent);
        // Single line plus the search IME action makes the keyboard show a search key, which
        // MyOnEditorActionListener turns into a search.
        mContentEdit.setSingleLine(true);
        mContentEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mContentEdit.setOnEditorActionListener(new MyOnEditorActionListener());

    }




    /**
     * 打开输入软键盘
     *
     * @param mEditText 输入框
     * @param show      true为打开 false为关闭
     */
    private void toggleSoftInput(EditText mEditText, boolean show) {
        // Showing goes through toggleSoftInput with SHOW_FORCED; hiding uses the edit box's window
        // token, so mEditText must be attached to a window for the hide to apply.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(mEditText.getApplicationWindowToken(), 0);
        }
    }

    private class MyOnEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is consumed (true); any other action returns false so the
            // default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                searchPlace();
                toggleSoftInput(mContentEdit, false);
                return true;
            }
            return false;
        }

    }


    @Override
    public void notifyByThemeChanged() {

    }

    /**
     * Fetches only the LAT_LNG field for the tapped suggestion, writes latitude and longitude into
     * that same list entry, returns it under the "add" extra with RESULT_CODE and closes the
     * screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (targetEntities != null) {
            TargetEntity targetEntity = targetEntities.get(position);
            if (targetEntity != null) {
                // Define a Place ID.
                String placeId = targetEntity.getPlaceId();
                // Specify the fields to return.
                List<Place.Field> placeFields = Arrays.asList(Place.Field.LAT_LNG);
                // Construct a request object, passing the place ID and fields array.
                FetchPlaceRequest request = FetchPlaceRequest.newInstance(placeId, placeFields);
                // The response arrives asynchronously; the screen stays open until it succeeds.
                placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
                    Place place = response.getPlace();
                    Log.e(TAG, "Place found: " + place.getLatLng().toString());
                    targetEntity.setLat(place.getLatLng().latitude);
                    targetEntity.setLng(place.getLatLng().longitude);
                    Log.e(TAG, "onItemClick: " + targetEntity.toString());
                    Intent intent = new Intent();
                    intent.putExtra("add", targetEntity);
                    setResult(RESULT_CODE, intent);
                    finish();
                }).addOnFailureListener((exception) -> {
                    // On failure the error is only logged, so the user stays on the list and can
                    // tap again.
                    if (exception instanceof ApiException) {
                        ((ApiException) exception).getStatusCode();
                        Log.e(TAG, "Place not found: " + exception.getMessage());
                    }
                });
            }
        }
    }

}
