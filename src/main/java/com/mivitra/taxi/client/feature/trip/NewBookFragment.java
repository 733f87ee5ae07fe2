/*
 * Runs the passenger booking screen. The point on the map under a fixed pin becomes the pickup: it
 * is reverse-geocoded into an address and sent on a repeating socket ping ("mu"). The ping's reply
 * lists the nearby vehicle types and drivers, which are drawn as markers, with the closest
 * driver's time fetched from the Distance Matrix API. A mode radio group (one way, from airport,
 * to airport, hourly) and a confirmation view collect pickup time, promo code, card, note and
 * flight details into one Book. That Book is serialized and sent as "rq". Socket replies come back
 * through onSocketResponse, keyed by action name. The Book, lastKnowMapCenter, mTimePickUp and
 * mPromoCodeValid are shared by all of these paths and change as the user moves between the
 * request and confirmation views.
 */
package com.mivitra.taxi.client.feature.trip;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.base.Predicate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.maps.DirectionsApi;
import com.google.maps.DirectionsApiRequest;
import com.google.maps.DistanceMatrixApi;
import com.google.maps.DistanceMatrixApiRequest;
import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.model.AddressComponent;
import com.google.maps.model.AddressComponentType;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.DistanceMatrix;
import com.google.maps.model.DistanceMatrixElement;
import com.google.maps.model.DistanceMatrixElementStatus;
import com.google.maps.model.GeocodingResult;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.map.SearchDetail;
import com.mivitra.taxi.client.core.map.SearchDetailResponse;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.model.vehicle.VehicleDriverNear;
import com.mivitra.taxi.client.core.model.vehicle.VehicleMarker;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.client.core.network.event.AddressResponseEvent;
import com.mivitra.taxi.client.core.util.DateUtil;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtil;
import com.mivitra.taxi.client.core.util.ServiceUtil;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.mivitra.taxi.client.feature.trip.event.ResetRequestEvent;
import com.mivitra.taxi.client.feature.trip.event.ToolBarNavigationEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateLocationDriverEvent;
import com.mivitra.taxi.client.feature.trip.request.MeetGreetAdapter;
import com.mivitra.taxi.client.feature.trip.request.RequestView;
import com.mivitra.taxi.library.app.QUpSupportMapFragment;
import com.mivitra.taxi.library.util.IterableUtil;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each listener interface is wired to this instance elsewhere: the location client callbacks and
 * the radio group in onCreateView, fused location updates in onConnected, and the vehicle picker
 * in updateUIVehicle.
 */
public class NewBookFragment extends PsgFragment implements
        RequestView.Listener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        RadioGroup.OnCheckedChangeListener {

    @Inject
    Picasso mPicasso;
    @Inject
    ActionBar mActionBar;
    @InjectView(R.id.containMeetGreet)
    LinearLayout containMeetGreet;
    @InjectView(R.id.edtAirline)
    EditText edtAirline;
    @InjectView(R.id.edtFlight)
    EditText edtFlight;
    @InjectView(R.id.tvNoSupArea)
    TextView tvNoSupArea;
    @InjectView(R.id.llHour)
    RelativeLayout mContainHourly;
    @InjectView(R.id.llTime)
    RelativeLayout mContainTimePickup;
    @InjectView(R.id.llFlightInfo)
    LinearLayout mContainFlight;
    @InjectView(R.id.spnHourly)
    Spinner mSpinnerHourly;
    @InjectView(R.id.spnMeetGreet)
    Spinner mSpinnerMeetGreet;
    @InjectView(R.id.btnPreBook)
    Button btnPreBook;
    @InjectView(R.id.progressETA)
    View mETAProgressView;
    @InjectView(R.id.tvAddToPickUp)
    TextView mTextViewDestination;
    @InjectView(R.id.tvPromoCode)
    TextView mTextViewPromo;
    @InjectView(R.id.headerConfirm)
    LinearLayout mHeaderConfirm;
    @InjectView(R.id.pinView)
    TextView mPinView;
    @InjectView(R.id.btnRequestCab)
    Button mButtonRequestCab;
    @InjectView(R.id.rgMode)
    RadioGroup mModeView;

    @InjectView(R.id.tvTimePickup)
    TextView mTextViewTimePickup;
    @InjectView(R.id.requestView)
    RequestView mRequestView;
    @InjectView(R.id.tvAddFromPickUp)
    TextView mTextViewPickUpLocation;

    @InjectView(R.id.edtNote)
    EditText edtNote;
    @InjectView(R.id.imClearDestination)
    ImageButton mImClearDestination;

    /**
     * REQUEST_VIEW and CONFIRM_VIEW are the two values mCurrentView takes; resetView acts only
     * when it is CONFIRM_VIEW, while most other checks ask mRequestView.isConfirmationView()
     * instead.
     */
    private static final int REQUEST_VIEW = 0;
    private static final int CONFIRM_VIEW = 1;
    private int mCurrentView;

    private QUpSupportMapFragment mapFragment;

    /**
     * Screen point at the bottom center of the pin, with y measured from the top of the fragment's
     * root view; it stays null until the pin has been laid out or the map has loaded, and map
     * requests are ignored while it is null.
     */
    private Point point;
    /**
     * Holds the fragment's root view, used only for its on-screen offset when pin coordinates are
     * converted to map coordinates.
     */
    private View mDrawerLayout;

    private GoogleMap mGoogleMap;
    private GoogleApiClient mGoogleApiClient;
    private final long UPDATE_INTERVAL = 5000; /* 5 secs */
    private final int SMALLEST_DISPLACEMENT = 5; /*5 meters*/
    private final long FASTEST_INTERVAL = 1000; /* 1 sec */

    /**
     * City key for the pickup, either "locality_country" or "adminArea_country" from geocoding, or
     * the city returned by the search screen; null when those parts are missing; sent with promo
     * checks and stored on the pickup.
     */
    private String cityRequestFrom;
    /**
     * Combined request: balanced power accuracy, an update about every 5 s but never faster than 1
     * s, and only after the device moves at least 5 m.
     */
    private final LocationRequest mLocationRequest = LocationRequest.create()
            .setFastestInterval(FASTEST_INTERVAL)
            .setInterval(UPDATE_INTERVAL)
            .setSmallestDisplacement(SMALLEST_DISPLACEMENT)
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);


    /**
     * Last successful "mu" result; null until the first reply with code 1, then replaced on each
     * ping. Vehicle selection, marker drawing, fare requests and the mode switch all read from it.
     */
    private VehicleDriverNear vehicleDriverNear;
    /**
     * Null or empty means "book now"; otherwise the formatted pickup time chosen in the dialog,
     * which makes the booking status PRE.
     */
    private String mTimePickUp;
    /**
     * Vehicle type name of the current selection; RequestClosestDriver compares its own copy
     * against this to drop an ETA computed for an earlier selection.
     */
    private String mSelectedVehicle;

    /**
     * Map location under the pin, which is the pickup point and the position the ping sends; set
     * by map requests, animate, settingMap and the pin layout listener.
     */
    private LatLng lastKnowMapCenter;

    /**
     * Markers keyed by a two-element info array of driver phone and fleet id; addMarker adds to it
     * and prunes it, and live location events move its entries.
     */
    private final ArrayList<VehicleMarker> mDriverMarkers = new ArrayList<>();
    /**
     * Handle to the repeating ping; null when no ping is scheduled.
     */
    private ScheduledFuture<?> mPingFuture;

    /**
     * Single thread on which the ping runnable runs.
     */
    private final ScheduledExecutorService mPingExecutor = Executors.newSingleThreadScheduledExecutor();

    private Book book;

    /**
     * Code most recently sent for checking. It is set before the server answers and cleared when
     * the check fails, when a booking succeeds, or when the user returns to the request view.
     */
    private String mPromoCodeValid = null;

    // disabled while the pickup address is being located
    private boolean mIsClickEnable = true;

    /**
     * Route length in meters from the directions request, or 0 in hourly mode; read when the fare
     * reply is shown.
     */
    private double distance = 0;
    /**
     * Route time in seconds from the directions request, or the hourly value from the spinner;
     * passed to the fare request and to the fare dialog.
     */
    private long duration = 0;


    /**
     * Set by onLocationClick while the location client is not yet connected, so that the next
     * fused location fix centers the map once and then clears the flag.
     */
    private boolean mIsCurrentLocation;

    /**
     * True between onStop and the next onStart. The ping is restarted only after a stop, so the
     * first start schedules nothing; on first show the ping begins from onLocating once a center
     * is known.
     */
    private boolean mIsStopped;
    /**
     * Set when the fare is tapped with no destination. The destination search then returns through
     * onActivityResult, which runs the directions request; the flag is cleared on cancel or after
     * a successful route.
     */
    private boolean mIsETAFare;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // The root view is kept for pin position math in animate, the layout listener and
        // settingMap.
        mDrawerLayout = view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Each view creation starts from an empty Book; the mode, locations, card and options are
        // filled into it as the user works through the screen.
        book = new Book();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUpMap();
            }
        });

        // A new location client is built and connected for each view. onConnected starts fused
        // updates into onLocationChanged, and onDestroyView removes them and disconnects.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        // Mode changes update book.getMode() and redraw the vehicle picker from the cached nearby
        // result.
        mModeView.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.book_fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActionbar();

        // Asks the server for the fleet's additional services; the reply arrives in
        // handSocketResponseAdditional and decides which mode buttons stay visible.
        getAdditionalService();

        // The vehicle picker stays hidden until a "mu" reply supplies vehicle types.
        mRequestView.setVisibility(View.GONE);
    }

    /**
     * Shapes the mode group from the fleet's additional services. The whole group is hidden when
     * the service is null or inactive. Otherwise, each inactive airport or hourly option has its
     * radio button hidden, and for the airport options the divider view next to it as well.
     * From-airport pickup fills the meet-and-greet spinner, and hourly fills the hours spinner
     * from the fleet's minimum and maximum.
     */
    private void initAdditionService(FleetInfo.AdditionalService additionalService){
        if (additionalService != null && additionalService.isActive()) {
            mModeView.setVisibility(View.VISIBLE);

            if (!additionalService.getFromAirport().isActive()){
                mModeView.findViewById(R.id.rbFromAirport).setVisibility(View.GONE);
                mModeView.findViewById(R.id.viewFA).setVisibility(View.GONE);
            } else{
                FleetInfo.MeetDriver meetDriver = additionalService.getFromAirport().getMeetDriver();
                if (meetDriver.isActive()) {
                    String currencyISO = FleetInfoDB.getInstance(getActivity()).getCurrencyISO();
                    //--- meet and greets
                    String onCurb = getString(R.string.no_charge);
                    // A fee of zero or less shows the no-charge label; a positive fee is formatted
                    // in the fleet currency.
                    if (meetDriver.getOnCurb() > 0){
                        onCurb = NumberUtil.roundNumber(currencyISO, meetDriver.getOnCurb());
                    }

                    String meetGreet = getString(R.string.no_charge);
                    if (meetDriver.getMeetDrv() > 0){
                        meetGreet = NumberUtil.roundNumber(currencyISO, meetDriver.getMeetDrv());
                    }

                    // Position 0 is on-curb and position 1 is meet-and-greet;
                    // callSocketRequestBook sends the selected position as the booking type.
                    ArrayList<String> spinnerArray = new ArrayList<String>();
                    spinnerArray.add(getString(R.string.on_curb, onCurb));
                    spinnerArray.add(getString(R.string.meet_greet, meetGreet));

                    ArrayAdapter<String> serviceCarAdapter = new MeetGreetAdapter(getActivity(), R.layout.item_spinner_cab, spinnerArray);
                    serviceCarAdapter.setDropDownViewResource(R.layout.item_spinner_cab);
                    mSpinnerMeetGreet.setAdapter(serviceCarAdapter);
                    serviceCarAdapter.notifyDataSetChanged();
                } else {
                    containMeetGreet.setVisibility(View.GONE);
                }
            }

            if (!additionalService.isToAirport()){
                mModeView.findViewById(R.id.rbToAirport).setVisibility(View.GONE);
                mModeView.findViewById(R.id.viewTA).setVisibility(View.GONE);
            }

            if (!additionalService.getHourly().isActive()){
                mModeView.findViewById(R.id.rbHourly).setVisibility(View.GONE);
            } else {
                int max = additionalService.getHourly().getMaximumHours();
                int min = additionalService.getHourly().getMinimumHours();

                initHourlyAdapter(max, min);
            }

        } else {
            mModeView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one spinner entry per whole hour from min to max inclusive, using the plural word
     * above 1; for example, min 2 and max 4 give "2 hours", "3 hours", "4 hours". If max is below
     * min the list is empty. The hour count is later recovered by stripping every non-digit from
     * the label.
     */
    private void initHourlyAdapter(int max, int min){
        ArrayList<String> spinnerArray = new ArrayList<>();
        for (int i = 0; i <= max - min; i++) {
            if (min + i > 1) {
                spinnerArray.add(String.format("%s %s", min + i, getString(R.string.hours)));
            } else {
                spinnerArray.add(String.format("%s %s", min + i, getString(R.string.hour)));
            }
        }

        ArrayAdapter<String> serviceCarAdapter = new MeetGreetAdapter(getActivity(), R.layout.item_spinner_cab, spinnerArray);
        serviceCarAdapter.setDropDownViewResource(R.layout.item_spinner_cab);
        mSpinnerHourly.setAdapter(serviceCarAdapter);
        serviceCarAdapter.notifyDataSetChanged();
    }

    private void getAdditionalService(){
        // Sent with mode 2, the same mode the driver ping uses.
        RequestEvent requestEvent = new RequestEvent("getAdditionalService", this);
        requestEvent.setMode(2);
        callSocket(requestEvent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the ping only when returning from onStop, since the first showing starts it
        // from onLocating.
        if (mIsStopped) {
            mIsStopped = false;
            getNearByDriverLocation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the repeating ping so no socket traffic is made while the fragment is not
        // visible.
        stopGetDriverNear();
        mIsStopped = true;
    }

    @Override
    public void onDestroyView() {
        // Location updates can only be removed while the client is connected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        // The next view builds its own client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // Clears any pending "center on my location" request so it does not act on the next view.
        mIsCurrentLocation = false;
        // Removes the listener that onMapReady added to the pin, so it does not run against a
        // destroyed view.
        mPinView.removeOnLayoutChangeListener(layOutLocationChangeListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The ping thread ends with the fragment.
        mPingExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the Book under the "booking" key; this relies on Book being Serializable.
        outState.putSerializable("booking", book);
        super.onSaveInstanceState(outState);
    }

    @OnClick(R.id.tvAddFromPickUp)
    void onSearchFromClick() {
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        intent.putExtra("searchType", SearchLocationActivity.SearchType.from);
        // Both searches use request code 1; onActivityResult tells them apart by the "searchType"
        // extra sent back with the result.
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.tvAddToPickUp)
    void onSearchToClick() {
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        intent.putExtra("searchType", SearchLocationActivity.SearchType.to);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens a date and time dialog, filled with now or with the current mTimePickUp, and ignored
     * while the pickup is still being located.
     */
    @OnClick(R.id.tvTimePickup)
    void onTimePickupClick() {

        if (mIsClickEnable) {
            AlertDialog.Builder dialogBuilder = Messages.getBuilder(getActivity());
            View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_picker, mHeaderConfirm, false);
            dialogBuilder.setView(customView);
            dialogBuilder.setCancelable(false);

            final DatePicker datePicker = (DatePicker) customView.findViewById(R.id.datePicker);
            final TimePicker timePicker = (TimePicker) customView.findViewById(R.id.timePicker);

            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            if (!TextUtils.isEmpty(mTimePickUp)) {
                Date date = DateUtil.parseDate(mTimePickUp);
                calendar.setTime(date);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            }

            dialogBuilder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            dialogBuilder.setPositiveButton(getString(R.string.set),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // DatePicker months are zero-based, like Calendar's, so they pass
                            // straight through; seconds are set to 0.
                            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);

                            // Passing true keeps the time row visible and leaves mTimePickUp
                            // alone, whereas false would clear it.
                            if (!mRequestView.isConfirmationView()) {
                                showConfirmationView(true);
                            }

                            // Only a changed time is stored, shown and used to check the promo
                            // again, because the promo check sends the pickup time.
                            if (!DateUtil.formatDatePickUpTimeN(calendar.getTime()).equals(mTimePickUp)) {
                                mTimePickUp = DateUtil.formatDatePickUpTimeN(calendar.getTime());
                                mTextViewTimePickup.setText(DateUtil.formatDateN(mTimePickUp));
                                callSocketPromo(mPromoCodeValid);
                            }
                        }
                    });

            final AlertDialog dialog = dialogBuilder.create();

            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);

            datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar chooseDate = Calendar.getInstance();
                    chooseDate.set(year, monthOfYear, dayOfMonth);
                }
            });


            // Limits the date picker to now plus the fleet's maximum days ahead, counted in
            // milliseconds with long math; for example, 7 days gives 7*24*3600*1000 = 604,800,000
            // ms. A limit of 0 leaves the picker without a maximum.
            long days = FleetInfoDB.getInstance(getActivity()).getMaximumBookAhead();

            long diff = days * 24 * 3600 * 1000;

            if (diff != 0) {
                long date = (new Date()).getTime();
                datePicker.setMaxDate(date + diff);
            }

            dialog.show();

        }
    }

    @OnClick(R.id.btnPreBook)
    void onPreBookClick() {
        if (mIsClickEnable)
            // open the time pick up
            onTimePickupClick();
    }

    /**
     * From the request view the first tap only opens confirmation, with the time row hidden and
     * mTimePickUp cleared. In confirmation, a tap checks the input and then sends the booking.
     */
    @OnClick(R.id.btnRequestCab)
    void onRequestCabClick() {
        if (mIsClickEnable) {
            if (mRequestView.isConfirmationView()) {

                if (book.getPickup() == null) {
                    Messages.showToast(getActivity(), R.string.input_pickup_location, false);
                } else if (book.getDestination() != null && (book.getPickup().getGeo()[0] == book.getDestination().getGeo()[0] && book.getPickup().getGeo()[1] == book.getDestination().getGeo()[1])) {
                    Messages.showToast(getActivity(), R.string.error_pickup_location_same_destination, true);
                } else {

                    boolean isFlight = false;
                    FleetInfo.AdditionalService additionalService = FleetInfoDB.getInstance(getActivity()).getAdditionalService();
                    if (additionalService != null && additionalService.getFromAirport().isFlightInfo()) {
                        isFlight = true;
                    }

                    // Flight details are required only when the fleet asks for flight info and the
                    // mode is from-airport; an empty airline or an empty flight number stops the
                    // request.
                    if (isFlight && book.getMode() == Book.Mode.FROM_AIRPORT && (TextUtils.isEmpty(edtAirline.getText()) || TextUtils.isEmpty(edtFlight.getText()))) {
                        Messages.showToast(getActivity(), getString(R.string.empty_flight_info), true);
                    } else {
                        callSocketRequestBook(additionalService);
                    }
                }
            } else {
                showConfirmationView(false);
            }
        }
    }

    /**
     * Fills the Book from the mode, views and stored user data, then serializes it with Book's own
     * type adapter and sends it as "rq". A progress dialog stays up until
     * handSocketResponseRequest closes it.
     */
    private void callSocketRequestBook(FleetInfo.AdditionalService additionalService){
        // Only airport and hourly modes set typeMode: 1 from airport, 2 to airport, 3 hourly. One way
        // sends 0, with no hours and no flight type left from an earlier mode.
        book.setTypeMode(0);
        book.setHourly(0);
        book.setType(-1);
        switch (book.getMode()) {
            case FROM_AIRPORT:
                // Type 0 unless meet and greet is chosen, so the flight details are always sent.
                book.setType(0);
                try {
                    if (additionalService.getFromAirport().getMeetDriver().isActive()) {
                        book.setType(mSpinnerMeetGreet.getSelectedItemPosition());
                    }
                } catch (Exception e) {
                    book.setType(0);
                }
                book.setTypeMode(1);
                break;
            case TO_AIRPORT:
                book.setTypeMode(2);
                break;
            case HOURLY:
                book.setTypeMode(3);
                // The hour count comes from the spinner label with all non-digits removed; for
                // example, "3 hours" becomes 3.
                book.setHourly(Integer.parseInt(((String) mSpinnerHourly.getSelectedItem()).replaceAll("[^0-9]", "")));
                break;
        }

        book.setBookFrom(getString(R.string.app_name));
        book.setNote(edtNote.getText().toString());
        book.setPickUpTime(mTimePickUp);
        // PRE when the user picked a time, PENDING for an immediate ride.
        book.setStatus(!TextUtils.isEmpty(mTimePickUp) ? Book.PRE : Book.PENDING);
        String fleetId = UserInfoDB.getInstance(getActivity()).getFleetId();
        book.setFleetId(fleetId);
        book.setPromo(mPromoCodeValid);
        book.setTip(UserInfoDB.getInstance(getActivity()).getPassengerInfo().getTips());
        book.setAirline(edtAirline.getText().toString());
        book.setFlightNumber(edtFlight.getText().toString());

        // The same adapter is used to parse the reply, so both directions of Book serialization
        // use one format.
        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();

        try {
            Messages.showProgress(getActivity());
            callSocket(new RequestEvent(new JSONObject(gson.toJson(book)), "rq", this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.tvCreditCard)
    void onCreditCardClick() {
        // With no saved cards the card edit screen opens; otherwise a single-choice dialog opens
        // with the default card preselected.
        final List<CreditCard> creditCards = UserInfoDB.getInstance(getActivity()).getCreditCards();

        if (creditCards != null && !creditCards.isEmpty()) {
            // One-element array so the anonymous click listeners, which can only capture final
            // variables, can record the chosen index.
            final int[] mCardIndexSelected = new int[1];
            final SelectionCardAdapter adapter = new SelectionCardAdapter(getActivity());
            int index = 0;
            CreditCard creditCard = UserInfoDB.getInstance(getActivity()).getCreditCardDefault();
            if (creditCard != null) {
                index = creditCards.indexOf(creditCard);
            }

            adapter.addAll(creditCards);
            adapter.setSelectedIndex(index);
            mCardIndexSelected[0] = index;

            AlertDialog.Builder builder = Messages.getBuilder(getActivity())
                    .setTitle(R.string.select_a_card)
                    .setSingleChoiceItems(adapter, index, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mCardIndexSelected[0] = which;
                            adapter.setSelectedIndex(which);
                        }
                    })
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // On confirm, the chosen card is applied to the Book and also
                                    // saved as the user's default.
                                    CreditCard card = creditCards.get(mCardIndexSelected[0]);
                                    setSelectedCard(card);
                                    UserInfoDB.getInstance(getActivity()).updateCreditCardDefault(card.getLocalToken());
                                }
                            })
                    .setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog mAlertDialog = builder.create();
            mAlertDialog.show();
        } else {
            startActivity(new Intent(getActivity(), CardEditActivity.class));
        }
    }

    @OnClick(R.id.tvETAFare)
    void onETAFareClick() {
        // Hourly mode needs no route: distance is 0 and the duration is the hour count times 60,
        // so "3 hours" sends 180. Other modes need a destination, either already set or chosen
        // now.
        if (book.getMode() == Book.Mode.HOURLY) {
            try {
                distance = 0;
                duration = Long.parseLong(((String) mSpinnerHourly.getSelectedItem()).replaceAll("[^0-9]", "")) * 60L;
                callSocketETA(duration, distance);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (book.getDestination() != null) {
                getDirection();
            } else {
                // The directions request waits until the destination search returns to
                // onActivityResult.
                mIsETAFare = true;
                onSearchToClick();
            }
        }
    }

    @OnClick(R.id.tvPromoCode)
    void onPromoCodeClick() {
        if (mIsClickEnable) {
            View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_promo, null, false);
            final EditText edtPromotion = (EditText) customView.findViewById(R.id.edtPromo);
            ImageView imvClearCode = (ImageView) customView.findViewById(R.id.imvClearCode);
            imvClearCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edtPromotion.setText("");
                }
            });

            Messages.showMessageConfirm(getActivity(), customView, R.string.cancel, R.string.apply, new Messages.Listener() {
                @Override
                public void onClick() {
                    // The code is trimmed, and an empty code does nothing because callSocketPromo
                    // skips it.
                    String promoCode = edtPromotion.getText().toString().trim();
                    callSocketPromo(promoCode);
                }
            });
        }
    }

    /**
     * Does nothing for a null or empty code, so callers can pass mPromoCodeValid when no code is
     * set. The pickup must already be set, because its coordinates are part of the request. The
     * code is stored as valid before the server answers and is cleared in showMessagesCode if the
     * check fails.
     */
    private void callSocketPromo(String promoCode) {
        if (!TextUtils.isEmpty(promoCode)) {
            Messages.showProgress(getActivity());
            String fleetId = UserInfoDB.getInstance(getActivity()).getFleetId();
            mPromoCodeValid = promoCode;
            String time = mTimePickUp;
            if (TextUtils.isEmpty(mTimePickUp)) {
                // "Now" stands in for an immediate ride in the promo request.
                time = "Now";
            }

            JSONObject object = ServiceUtil.getJSONPromotionCode(fleetId,
                    mPromoCodeValid,
                    time,
                    book.getPickup().getGeo(),
                    cityRequestFrom);

            callSocket(new RequestEvent(object, "checkPromotionCode", this));
        }
    }

    @OnClick(R.id.imClearDestination)
    void onClearDestinationClick() {
        mImClearDestination.setVisibility(View.GONE);
        // The fare depended on the old destination, so it is cleared along with it.
        book.setDestination(null);
        book.setFare(null);
        mTextViewDestination.setText(null);
    }

    /**
     * Routes each socket reply by its action name; actions not listed here are left to the base
     * class.
     */
    @Override
    public void onSocketResponse(String action, Object data) {
        super.onSocketResponse(action, data);
        switch (action) {
            case "rq":
                handSocketResponseRequest(data);
                break;
            case "mu":
                handSocketResponseVehicle(data);
                break;
            case "fe":
                handSocketResponseETA(data);
                break;
            case "checkPromotionCode":
                handSocketResponseCheckPromo(data);
                break;
            case "getAdditionalService":
                handSocketResponseAdditional((JSONObject) data);
                break;
        }
    }

    /**
     * Acts only on code "1" with a non-empty service string. The raw string is cached in
     * FleetInfoDB, where the confirmation view and the booking request read it later. The mode UI
     * is rebuilt on the UI thread, but only while the request view is showing.
     */
    private void handSocketResponseAdditional(JSONObject data) {
        try {
            if (data.getString("code").equals("1")) {
                final String additionalService = data.getString("additionalService");
                if (!TextUtils.isEmpty(additionalService)) {

                    final FleetInfo.AdditionalService additional = new Gson().fromJson(additionalService, FleetInfo.AdditionalService.class);
                    FleetInfoDB.getInstance(getActivity()).updateAdditionService(additionalService);
                    if (!mRequestView.isConfirmationView()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    initAdditionService(additional);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.action_location, menu);
    }

    /**
     * Home only steps back from confirmation to the request view and is reported as handled either
     * way; the location item centers the map on the device.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mRequestView.isConfirmationView()) {
                    showRequestView();
                }
                break;
            case R.id.action_location:
                onLocationClick();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Chooses the vehicle from the hourly list or the regular list, depending on the mode, and
     * reloads the hours spinner with that vehicle's limits. When the vehicle has a non-null "di"
     * array, its type name and that array, as a JSON string, go into the Book and its drivers are
     * drawn. Every other outcome, including no cached result, falls through to clear the pin text,
     * the map and the markers.
     */
    @Override
    public synchronized void onVehicleChanged(String vehicleId) {
        try {
            if (vehicleDriverNear != null) {
                VehicleNear vehicleNear = null;

                if (book.getMode() != Book.Mode.HOURLY) {
                    vehicleNear = vehicleDriverNear.getVehicleNearByType(vehicleId);
                } else {
                    vehicleNear = vehicleDriverNear.getVehicleNearByTypeHourly(vehicleId);
                }

                if (vehicleNear != null) {
                    // load max hourly and min hourly
                    initHourlyAdapter(vehicleNear.getMax(), vehicleNear.getMin());

                    mSelectedVehicle = vehicleNear.getVehicleType();
                    JsonArray vehicleRequest = vehicleNear.getDi();
                    if (vehicleRequest != null && !vehicleRequest.isJsonNull()) {
                        book.setVehicleTypeRequest(mSelectedVehicle);
                        book.setVehicleType(vehicleRequest.toString());
                        loadImageCar(vehicleRequest, vehicleNear.getIcMap());
                        return;
                    }
                }
            }
            mPinView.setText(null);
            mGoogleMap.clear();
            mDriverMarkers.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVehicleNearClicked(String vehicleId) {

    }

    /**
     * Handles only request code 1. A successful result is applied as pickup or destination
     * according to the returned search type. A cancel clears mIsETAFare so that a later
     * destination search does not trigger a route request by itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                SearchLocationActivity.SearchType searchType = (SearchLocationActivity.SearchType) data.getSerializableExtra("searchType");

                if (searchType == SearchLocationActivity.SearchType.from) {
                    updatePickUpLocation(data);
                } else if (searchType == SearchLocationActivity.SearchType.to) {
                    updateDestination(data);

                    if (mIsETAFare){
                        getDirection();
                    }
                }
            }
        } else if (requestCode == 1) {
            mIsETAFare = false;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The client is reconnected straight away after a suspension, and onConnected then
        // requests location updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix is saved as the last known location, which settingMap uses to place the map on
        // the next visit, even when the map is not being centered.
        DeviceDB.getInstance(getActivity()).addLastKnowLocation(location);

        // Only a pending "my location" request moves the map, and it does so once, because the
        // flag is cleared here.
        if (location != null && mIsCurrentLocation) {
            LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
            onLocating(current);
            Log.d(TAG, "onLocationClick :" + location.getLatitude() + "," + location.getLongitude());
            mIsCurrentLocation = false;
            animate(current);
        }
    }

    /**
     * When the address lookup returns no result, the field shows the search prompt instead; a
     * result is used as pickup without a city.
     */
    @Subscribe
    public void onAddressResponseEvent(AddressResponseEvent event) {
        SearchDetail result = event.getModelData();
        if (result != null) {
            setPickUpData(result, null);
        } else {
            mTextViewPickUpLocation.setText(R.string.search_address);
        }
    }

    /**
     * Otto dispatches by parameter type, so this Address overload and the event overload above are
     * separate subscribers. Coordinates are stored as longitude first, then latitude, as in every
     * BookingLocation here.
     */
    @Subscribe
    public void onAddressResponseEvent(Address address) {
        Log.e("RequestLocationSP", "onAddressResponseEvent");

        mTextViewPickUpLocation.setText(getStringAddress(address));
        BookingLocation pickup = new BookingLocation();
        pickup.setAddress(getStringAddress(address));
        pickup.setZipCode(address.getPostalCode());
        pickup.setGeo(new double[]{address.getLongitude(), address.getLatitude()});

        book.setPickup(pickup);
    }

    @Subscribe
    public void settingCreditCard(CreditCard creditCard) {
        // Adding a card and changing the default card both select that card; other actions are
        // ignored.
        switch (creditCard.getAction()) {
            case CreditCard.ACTION_ADD:
                setSelectedCard(creditCard);
                break;
            case CreditCard.ACTION_DEFAULT:
                setSelectedCard(creditCard);
                break;
        }
    }

    @Subscribe
    public void onResetRequest(ResetRequestEvent event) {
        Log.e(TAG, "onUpdateBook :" + event.getBookId());
        // Only a reset for the booking just made clears the screen, and resetView then acts only
        // in confirmation.
        if(event.getBookId().equals(book.getBookId())){
            resetView();
        }
    }

    @Subscribe
    public void onToolBarNavigationEvent(ToolBarNavigationEvent event) {
        switch (event.getAction()) {
            // Action 1 returns from confirmation to the request view; any other action is ignored
            // here.
            case 1:
                if (mRequestView.isConfirmationView()) {
                    showRequestView();
                }
                break;
        }
    }

    /**
     * Closes the progress dialog opened by callSocketPromo, then turns the string code into an int
     * and shows the matching result.
     */
    private void handSocketResponseCheckPromo(Object data) {
        try {
            Messages.closeMessage();
            JSONObject object = (JSONObject) data;
            showMessagesCode(Integer.parseInt(object.getString("code")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 1 keeps the code and shows the has-promo icon. Codes -1 and 0 show a connection error,
     * 2 invalid, 3 expired and 4 already used; each of these clears mPromoCodeValid and restores
     * the plain icon. Any other code changes nothing. All view changes go through runOnUiThread.
     */
    private void showMessagesCode(int code){
        switch (code) {

            case -1:
            case 0:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Messages.showToast(getActivity(), R.string.error_connection, false);
                        mPromoCodeValid = null;
                        mTextViewPromo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_promo, 0, 0);
                    }
                });
                break;

            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTextViewPromo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_has_promo, 0, 0);
                    }
                });
                break;

            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Messages.showToast(getActivity(), R.string.promo_invalid, false);
                        mPromoCodeValid = null;
                        mTextViewPromo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_promo, 0, 0);
                    }
                });
                break;

            case 3:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Messages.showToast(getActivity(), R.string.promo_expired, false);
                        mPromoCodeValid = null;
                        mTextViewPromo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_promo, 0, 0);
                    }
                });
                break;

            case 4:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Messages.showToast(getActivity(), R.string.promo_used, false);
                        mPromoCodeValid = null;
                        mTextViewPromo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_promo, 0, 0);
                    }
                });
                break;
        }
    }

    /**
     * Joins the driver lists for each type id in the "di" array, read from the drivers object of
     * the cached result; for example, ids with 2 and 1 drivers give 3 markers. With no drivers at
     * all, the map, markers and ETA text are cleared.
     */
    private void loadImageCar(JsonArray vehicleRequest, String url) {
        try {
            JsonArray drivers = new JsonArray();
            for (JsonElement jsVehicle : vehicleRequest) {
                JsonArray temp = ((JsonObject) vehicleDriverNear.getDrivers()).getAsJsonArray(jsVehicle.getAsString());
                if (temp != null) {
                    drivers.addAll(temp);
                }
            }

            if (drivers.size() > 0) {
                addMarker(drivers, url);
            } else {
                mGoogleMap.clear();
                mDriverMarkers.clear();
                mPinView.setText(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each driver object, the "cur" array holds longitude then latitude, and the phone and
     * fleet id form its identity. A driver seen for the first time gets a centered-anchor marker,
     * rotated once from "prev" to "cur"; known markers are reused. Every marker then gets the icon
     * URL and moves to the new position. Markers missing from this batch are removed, and the
     * collected positions go on to the closest-driver ETA.
     */
    private synchronized void addMarker(JsonArray drivers, String url) {
        ArrayList<String[]> userDriver = new ArrayList<>();
        JsonArray pathPoint = new JsonArray();
        // The icon path from the vehicle type is joined to the image base URL stored on the
        // device.
        url = DeviceDB.getInstance(getActivity()).getImageUrl() + url;
        for (JsonElement driver : drivers) {
            if (driver.isJsonObject()) {
                JsonObject driverObject = (JsonObject) driver;
                JsonArray curLocation = driverObject.getAsJsonArray("cur");
                pathPoint.add(curLocation);

                JsonArray prevLocation = driverObject.getAsJsonArray("prev");

                final String[] info = new String[]{driverObject.get("phone").getAsString(), driverObject.get("fleetId").getAsString()};
                userDriver.add(info);
                VehicleMarker vehicleMarker = getVehicleMarker(info);
                if (vehicleMarker == null) {

                    MarkerOptions options = new MarkerOptions();
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_driver);

                    options.position(new LatLng(curLocation.get(1).getAsDouble(), curLocation.get(0).getAsDouble()));
                    options.icon(icon);
                    Marker marker = mGoogleMap.addMarker(options);
                    marker.setAnchor(0.5f, 0.5f);

                    vehicleMarker = new VehicleMarker(info, marker);
                    mDriverMarkers.add(vehicleMarker);
                    vehicleMarker.rotation(prevLocation, curLocation);
                }

                vehicleMarker.setUrl(url, mPicasso);
                vehicleMarker.animate(curLocation);
            }
        }

        removeUnusedMarkerDriver(userDriver);

        getDriverClosest(pathPoint, mSelectedVehicle);
    }

    /**
     * Returns the first marker whose phone and fleet id both match, or null when there is none.
     */
    VehicleMarker getVehicleMarker(final String[] info) {
        return IterableUtil.tryFind(mDriverMarkers, new Predicate<VehicleMarker>() {
            @Override
            public boolean apply(@Nullable VehicleMarker input) {
                return input != null && input.getInfo() != null && input.getInfo()[0].equals(info[0]) && input.getInfo()[1].equals(info[1]);
            }
        }).orNull();
    }

    /**
     * Loops over a copy so that entries can be removed from mDriverMarkers inside the loop without
     * a ConcurrentModificationException. If removing a marker from the map fails, the error is
     * logged and the entry is still dropped from the list.
     */
    private synchronized void removeUnusedMarkerDriver(ArrayList<String[]> localList) {
        if (!mDriverMarkers.isEmpty()) {
            ArrayList<VehicleMarker> localVehicle = new ArrayList<>(mDriverMarkers);
            for (final VehicleMarker entry : localVehicle){
                boolean isUsed = IterableUtil.any(localList, new Predicate<String[]>() {
                    @Override
                    public boolean apply(String[] input) {
                        return input[0].equals(entry.getInfo()[0]) && input[1].equals(entry.getInfo()[1]);
                    }
                });

                if (!isUsed) {
                    try {
                        entry.getMarker().remove();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mDriverMarkers.remove(entry);
                }
            }
        }
    }

    /**
     * Moves markers whose phone and fleet id match the pushed driver; a driver with no marker yet
     * is not added here.
     */
    @Subscribe
    public void onUpdateDriverLocation(UpdateLocationDriverEvent event) {
        if (!mDriverMarkers.isEmpty()) {
            for (VehicleMarker entry : mDriverMarkers) {
                String[] info = event.getInfo();
                if (entry.getInfo()[0].equals(info[0]) && entry.getInfo()[1].equals(info[1])) {
                    entry.animate(event.getDriverLoc());
                }
            }
        }
    }

    /**
     * From Honeycomb on, execute() runs AsyncTasks one at a time, so the thread pool executor lets
     * this run alongside the geocoding and ETA tasks.
     */
    private void getDirection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new GetDirectionBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new GetDirectionBackground().execute();
        }
    }

    /**
     * Uses the first reverse-geocoding result as pickup. For each component type the last matching
     * component wins. The city key prefers locality and falls back to admin area level 1, joined
     * to the country with "_"; for example, "Springfield" and "United States" give
     * "Springfield_United States". It is null when the country, or both city parts, are missing.
     */
    private void setPickUpGeoCodingData(GeocodingResult geocodingResult) {
        Log.e("RequestLocationSP", "setPickUpGeoCodingData");
        String cfLocality = null, country = null, cfAdministrativeAreaLevel1 = null;
        mTextViewPickUpLocation.setText(geocodingResult.formattedAddress);
        BookingLocation pickup = new BookingLocation();
        pickup.setAddress(geocodingResult.formattedAddress);

        for (AddressComponent addressComponent : geocodingResult.addressComponents) {
            for (AddressComponentType componentType : addressComponent.types) {
                if (componentType == AddressComponentType.POSTAL_CODE) {
                    pickup.setZipCode(addressComponent.shortName);
                } else if (componentType == AddressComponentType.LOCALITY) {
                    cfLocality = addressComponent.longName;
                } else if (componentType == AddressComponentType.ADMINISTRATIVE_AREA_LEVEL_1) {
                    cfAdministrativeAreaLevel1 = addressComponent.longName;
                } else if (componentType == AddressComponentType.COUNTRY) {
                    country = addressComponent.longName;
                }
            }
        }

        if (!TextUtils.isEmpty(country) && (!TextUtils.isEmpty(cfLocality) || !TextUtils.isEmpty(cfAdministrativeAreaLevel1))) {
            cityRequestFrom = (!TextUtils.isEmpty(cfLocality) ? cfLocality : cfAdministrativeAreaLevel1) + "_" + country;
        } else {
            cityRequestFrom = null;
        }

        // Any earlier fare is cleared because it was computed for the old pickup.
        book.setFare(null);

        // The pin location is preferred over the geocoded point, so the pickup stays exactly where
        // the user placed the pin.
        if (lastKnowMapCenter != null) {
            pickup.setGeo(new double[]{lastKnowMapCenter.longitude, lastKnowMapCenter.latitude});
        } else {
            pickup.setGeo(new double[]{geocodingResult.geometry.location.lng, geocodingResult.geometry.location.lat});
        }
        pickup.setCity(cityRequestFrom);
        book.setPickup(pickup);

        // The promo is checked again for the new pickup, if a code is set.
        callSocketPromo(mPromoCodeValid);
    }

    /**
     * The parameter hides the field of the same name, so the field is left unchanged here.
     */
    private void setPickUpData(SearchDetail result, String cityRequestFrom) {
        Log.e("RequestLocationSP", "setPickUpData");
        mTextViewPickUpLocation.setText(result.getStringAddress());
        BookingLocation pickup = new BookingLocation();
        pickup.setAddress(result.getStringAddress());
        pickup.setZipCode(result.getZipCode());
        pickup.setGeo(new double[]{result.getGeometry().getAddressLocation().getLng(), result.getGeometry().getAddressLocation().getLat()});
        pickup.setCity(cityRequestFrom);

        book.setPickup(pickup);
    }

    /**
     * Joins up to the first three address lines. A purely numeric line is followed by a space and
     * any other line by ", ", so a house number joins the street. Lines past
     * getMaxAddressLineIndex are skipped, and an address with no lines gives "".
     */
    private String getStringAddress(Address address) {
        String addressStr = "";
        for (int i = 0; i < 3; i++) {
            if (i <= address.getMaxAddressLineIndex()) {
                String value = address.getAddressLine(i);
                if (!TextUtils.isEmpty(value)) {
                    if (value.matches("^[-+]?\\d+(\\.\\d+)?$")) {
                        addressStr += value + " ";
                    } else {
                        addressStr += value + ", ";
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(addressStr)) {
            // Drops the separator after the last line, ", " or, after a number, " ", so "12",
            // "Main St" and "Springfield" become "12 Main St, Springfield".
            addressStr = addressStr.substring(0, addressStr.length() - (addressStr.endsWith(", ") ? 2 : 1));
        }
        return addressStr;
    }

    private void setUpMap() {
        mapFragment = (QUpSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // When the map fragment signals a request, the pin's screen point is converted to a map
        // location, which becomes the new center and is located. Click enabling from the map
        // fragment is passed on to the request button.
        mapFragment.setListener(new QUpSupportMapFragment.Listener() {
            @Override
            public void onRequest() {
                if (point != null) {
                    Projection projection = mGoogleMap.getProjection();
                    LatLng location = projection.fromScreenLocation(point);
                    lastKnowMapCenter = location;
                    onLocating(location);
                }
            }

            @Override
            public void onEnableClick(boolean enable) {
                mButtonRequestCab.setClickable(enable);
            }
        });

        // The pin layout listener is added only once the map exists, because it reads mGoogleMap's
        // projection.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                mPinView.addOnLayoutChangeListener(layOutLocationChangeListener);
                settingMap();
            }
        });
    }

    /**
     * A new center starts a reverse geocode and restarts the ping, which sends the first request
     * after 100 ms; a null location does nothing.
     */
    private void onLocating(LatLng current) {
        if (current != null) {
            getLocationAddress(current);
            getNearByDriverLocation();
        }
    }

    private void getLocationAddress(LatLng location) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new RequestAddressFromLocation(location).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new RequestAddressFromLocation(location).execute();
        }
    }

    /**
     * Zoom gestures are turned off. With a stored last location, the map zooms to 15 there and
     * locates at once. Otherwise it waits for the map to load, computes the pin point, gives it to
     * the map fragment and then asks for the device location.
     */
    private void settingMap() {
        mapFragment.setScrollEnable(true);
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(false);
        mGoogleMap.getMyLocation();

        Location lastLocation = DeviceDB.getInstance(getActivity()).getLastKnowLocation();
        if (lastLocation != null) {
            lastKnowMapCenter = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastKnowMapCenter, 15));
            onLocating(lastKnowMapCenter);
        } else {
            mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    int[] location = new int[2];
                    int[] rootLocation = new int[2];
                    mPinView.getLocationOnScreen(location);
                    mDrawerLayout.getLocationOnScreen(rootLocation);

                    // Example: pin at screen (500, 800), 40 by 60 pixels, with the root view's top
                    // at 100, gives the point (520, 760).
                    point = new Point(location[0] + mPinView.getWidth() / 2, (location[1] + mPinView.getHeight()) - rootLocation[1]);
                    mapFragment.setFocus(point);

                    onLocationClick();
                }
            });
        }
    }

    private void initActionbar() {
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(R.string.menu_book);
    }

    /**
     * Runs on the UI thread. Code 1 parses "result" with the VehicleNear adapter, picks the hourly
     * or regular list by mode, and shows the no-service label when that list is empty. Any other
     * code leaves confirmation, hides the picker, shows the label and clears the map and markers.
     */
    private void handSocketResponseVehicle(final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = (JSONObject) data;
                    int code = object.getInt("code");
                    if (code == 1) {
                        Gson gson = new GsonBuilder().registerTypeAdapter(VehicleNear.class, new VehicleNear.VehicleNearAdapter()).create();
                        vehicleDriverNear = gson.fromJson(object.getJSONObject("result").toString(), VehicleDriverNear.class);

                        List<VehicleNear> vehicleNearList;
                        if (book.getMode() == Book.Mode.HOURLY) {
                            vehicleNearList = vehicleDriverNear.getVehicleTypeHourly();
                        } else {
                            vehicleNearList = vehicleDriverNear.getVehicleType();
                        }

                        updateUIVehicle(vehicleNearList);

                        if (vehicleNearList == null || vehicleNearList.isEmpty()) {
                            mPinView.setText(null);
                            tvNoSupArea.setVisibility(View.VISIBLE);
                            mGoogleMap.clear();
                            mDriverMarkers.clear();
                        } else {
                            tvNoSupArea.setVisibility(View.GONE);
                        }
                    } else {
                        if (mRequestView.isConfirmationView()) {
                            showRequestView();
                        }
                        mPinView.setText(null);
                        mRequestView.setVisibility(View.GONE);
                        tvNoSupArea.setVisibility(View.VISIBLE);
                        mGoogleMap.clear();
                        mDriverMarkers.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The listener is set again each time, before the vehicles are handed to the picker, which
     * hides when the list is null or empty.
     */
    private synchronized void updateUIVehicle(List<VehicleNear> vehicleNearList) {
        try {
            if ((vehicleNearList == null || vehicleNearList.isEmpty())) {
                mPinView.setText(null);
                mGoogleMap.clear();
                mDriverMarkers.clear();
                mRequestView.setVisibility(View.GONE);
            } else {
                mRequestView.setListener(this);
                mRequestView.setVehicleNears(vehicleNearList);
                mRequestView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getDriverClosest(JsonArray pathPoint, String selectedVehicle) {
        // The only destination is the current camera target, written as "lat,lng".
        String[] latLngs = new String[]{mGoogleMap.getCameraPosition().target.latitude + "," + mGoogleMap.getCameraPosition().target.longitude};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new RequestClosestDriver(pathPoint, latLngs, selectedVehicle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new RequestClosestDriver(pathPoint, latLngs, selectedVehicle).execute();
        }
    }

    private void stopGetDriverNear() {
        if (mPingFuture != null) {
            // cancel(true) also interrupts a ping that is already running.
            mPingFuture.cancel(true);
            mPingFuture = null;
        }
    }

    private void getNearByDriverLocation() {
        stopGetDriverNear();
        // First ping after 100 ms, then one every 30 s. The runnable catches every exception
        // because scheduleAtFixedRate stops all later runs once a run throws.
        mPingFuture = mPingExecutor.scheduleAtFixedRate(mPingRunnable, 100, 30000, TimeUnit.MILLISECONDS);
    }

    /**
     * Does nothing until a center exists, then sends longitude and latitude, in that order, as
     * "mu" with mode 2.
     */
    private Runnable mPingRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (lastKnowMapCenter != null) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(lastKnowMapCenter.longitude); // long
                    jsonArray.put(lastKnowMapCenter.latitude); // lat

                    RequestEvent requestEvent = new RequestEvent(jsonArray, "mu", NewBookFragment.this);
                    requestEvent.setMode(2);
                    callSocket(requestEvent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Closes the progress dialog, then parses the "info" object if present, or else the whole
     * reply, as a Book. On failure, the first failing check decides the message, in this order: no
     * card, unsupported zone, pickup time, pre-authorization, inactive account, and finally the
     * promo code, read from the promo field. On success, the server's booking id and pickup time
     * go onto the local Book, which is saved, and the success message depends on whether it was a
     * reservation.
     */
    private void handSocketResponseRequest(Object data) {
        Messages.closeMessage();
        JSONObject object = (JSONObject) data;
        if (object.has("code")) {
            try {
                Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
                String info;
                if (object.has("info")) {
                    info = object.getJSONObject("info").toString();
                } else {
                    info = object.toString();
                }

                final Book mBookNew = gson.fromJson(info, Book.class);

                if (!object.getBoolean("code")) {
                    if (!mBookNew.isCredit()) {
                        Messages.showMessage(getActivity(), R.string.error_credit_card_require, new Messages.Listener() {
                            @Override
                            public void onClick() {
                                onCreditCardClick();
                            }
                        });
                    } else if (!mBookNew.isCrossZone() && !mBookNew.isSameZone()) {
                        Messages.showToast(getActivity(), R.string.error_request_un_support, false);
                    } else if (!mBookNew.isTimePickUp()) {

                        // A minimum of "-1" moves on to the maximum check; "0" reports an invalid
                        // time, and any other value reports the minimum in the message.
                        if (!mBookNew.getMinimumBookAhead().equals("-1")) {
                            if (!mBookNew.getMinimumBookAhead().equals("0")) {
                                Messages.showToast(getActivity(), getString(R.string.error_request_overtime, mBookNew.getMinimumBookAhead()), true);
                            } else {
                                Messages.showToast(getActivity(), getString(R.string.error_request_invalid_time, mBookNew.getMinimumBookAhead()), true);
                            }
                        } else if (!mBookNew.getMaximumBookAhead().equals("-1")) {
                            // Days divisible by 30 are shown as months, and other values as whole
                            // weeks by integer division; for example, 60 gives 2 months, 14 gives
                            // 2 weeks and 10 gives 1 week.
                            int day = Integer.parseInt(mBookNew.getMaximumBookAhead());
                            if (day % 30 == 0) {
                                int month = day / 30;
                                Messages.showToast(getActivity(), getString(R.string.error_request_over_month, month), true);
                            } else {
                                int week = day / 7;
                                Messages.showToast(getActivity(), getString(R.string.error_request_over_week, week), true);
                            }
                        }

                    } else if (!mBookNew.isPreAuthorized()) {
                        String preAuthorizedAmount = NumberUtil.roundNumber(mBookNew.getCurrencyISO(), mBookNew.getPreAuthorizedAmount());
                        Messages.showMessage(getActivity(), getString(R.string.error_request_pre_authorized, preAuthorizedAmount));
                    } else if (!mBookNew.isActive()) {
                        Messages.showMessage(getActivity(), R.string.error_account_inactive);
                    } else {
                        showMessagesCode(Integer.parseInt(mBookNew.getPromo()));
                    }
                } else {
                    book.setSameZone(true);
                    book.setCrossZone(true);
                    book.setBookId(mBookNew.getBookId());
                    book.setPickUpTime(mBookNew.getPickUpTime());
                    BookDB.getInstance(getActivity()).addBook(book);

                    mPromoCodeValid = null;

                    if (book.getStatus() == Book.PRE) {
                        showMessageRequestSuccess(R.string.request_reservation_success, true);
                    } else {
                        showMessageRequestSuccess(R.string.request_success, false);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the progress dialog and, on code "1", shows a fare dialog. The fare is formatted in
     * the reply's currency and stored on the Book as both raw and formatted text.
     */
    private void handSocketResponseETA(Object data) {
        try {
            Messages.closeMessage();
            JSONObject object = (JSONObject) data;
            if (object.getString("code").equals("1")) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.eta_fare, null, false);
                TextView mMi = (TextView) view.findViewById(R.id.tvMi);
                TextView mFare = (TextView) view.findViewById(R.id.tvFare);
                TextView mMin = (TextView) view.findViewById(R.id.tvMin);

                String fare = object.getString("value");
                String currencyISO = object.getString("currencyISO");

                String fareString = NumberUtil.roundNumber(currencyISO, Double.parseDouble(fare));
                mFare.setText(fareString);
                book.setFare(fare);
                book.setFareString(fareString);

                // The unit comes from the second entry of the cached info array and stays "mi"
                // when that is missing.
                String unit = "mi";
                try {
                    unit = vehicleDriverNear.getInfo().getAsJsonArray().get(1).getAsString();
                }catch (Exception e) {}

                if (book.getMode() != Book.Mode.HOURLY) {
                    String distanceStr;
                    if (unit.equals("mi")) {
                        // Meters are divided by 1609.344 for miles or by 1000 for kilometers and
                        // rounded to 2 places; for example, 16093.44 m gives "10 mi" or "16.09
                        // km".
                        distanceStr = String.format("%s mi", NumberUtil.roundNumber(distance / 1609.344, 2));
                    }else{
                        distanceStr = String.format("%s km", NumberUtil.roundNumber(distance / 1000, 2));
                    }
                    mMi.setText(distanceStr);

                    String time = DateUtil.getMin(duration, 0, getActivity());
                    mMin.setText(time);
                    book.setDistance(distanceStr);
                    book.setTime(time);

                } else {
                    // Hourly rides have no route, so distance and time are stored as "0" and shown
                    // as N/A.
                    book.setDistance("0");
                    book.setTime("0");
                    mMi.setText("N/A");
                    mMin.setText("N/A");
                }

                Messages.showMessage(getActivity(), view);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * After the user dismisses the message, a FragmentEvent posted on the bus carries whether this
     * was a reservation.
     */
    private void showMessageRequestSuccess(int message, final boolean isReservation) {
        Messages.showMessage(getActivity(), message, new Messages.Listener() {
            @Override
            public void onClick() {
                FragmentEvent fEvent = new FragmentEvent(3, isReservation);
                mBus.post(fEvent);
            }
        });
    }

    /**
     * With isShowTime false, mTimePickUp is cleared so the booking goes out as immediate. All
     * optional sections are hidden, then shown again by mode: flight and meet-and-greet for
     * from-airport, following the cached fleet settings, and hours for hourly. The default card is
     * applied, and the button shows the chosen vehicle type.
     */
    private void showConfirmationView(boolean isShowTime) {
        if (isShowTime) {
            mContainTimePickup.setVisibility(View.VISIBLE);
        } else {
            mTimePickUp = null;
            mContainTimePickup.setVisibility(View.GONE);
        }

        mContainHourly.setVisibility(View.GONE);
        containMeetGreet.setVisibility(View.GONE);
        mContainFlight.setVisibility(View.GONE);

        switch (book.getMode()) {
            case FROM_AIRPORT:
                FleetInfo.AdditionalService additionalService = FleetInfoDB.getInstance(getActivity()).getAdditionalService();
                if (additionalService != null) {
                    if (additionalService.getFromAirport().isFlightInfo()) {
                        mContainFlight.setVisibility(View.VISIBLE);
                    }

                    if (additionalService.getFromAirport().getMeetDriver().isActive()) {
                        containMeetGreet.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case HOURLY:
                mContainHourly.setVisibility(View.VISIBLE);
                break;
        }


        mModeView.setVisibility(View.GONE);
        mCurrentView = CONFIRM_VIEW;
        mRequestView.showConfirmationView();
        mHeaderConfirm.setVisibility(View.VISIBLE);
        btnPreBook.setVisibility(View.GONE);
        mActionBar.setTitle(R.string.confirmation);
        mBus.post(new ToolBarNavigationEvent(0));

        CreditCard creditCard = UserInfoDB.getInstance(getActivity()).getCreditCardDefault();
        setSelectedCard(creditCard);

        mButtonRequestCab.setText(getString(R.string.re_cab, book.getVehicleTypeRequest()));
    }

    /**
     * Drops any promo code along with its icon, shows the mode group again only if the cached
     * services are active, and hides the keyboard. The chosen time and the note are kept here;
     * resetView clears them.
     */
    private void showRequestView() {
        if (mPromoCodeValid != null) {
            mPromoCodeValid = null;
            mTextViewPromo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_promo, 0, 0);
        }

        FleetInfo.AdditionalService additionalService = FleetInfoDB.getInstance(getActivity()).getAdditionalService();
        if (additionalService != null && additionalService.isActive()){
            mModeView.setVisibility(View.VISIBLE);
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTextViewPickUpLocation.getWindowToken(), 0);

        mCurrentView = REQUEST_VIEW;
        mButtonRequestCab.setText(R.string.book_now);
        mRequestView.showRequestView();
        mHeaderConfirm.setVisibility(View.GONE);
        btnPreBook.setVisibility(View.VISIBLE);
        mActionBar.setTitle(R.string.menu_book);
    }

    /**
     * Clears the destination, note, time and promo, then returns to the request view; outside
     * confirmation it does nothing.
     */
    private void resetView() {
        Log.e(TAG, "resetView call");
        if (mCurrentView == CONFIRM_VIEW) {
            Log.e(TAG, "resetView execute");
            Messages.closeMessage();
            book.setDestination(null);
            mTextViewDestination.setText(null);
            edtNote.getText().clear();
            mImClearDestination.setVisibility(View.GONE);
            mTextViewTimePickup.setText(R.string.now);
            mTextViewPromo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_promo, 0, 0);
            mTimePickUp = null;
            mPromoCodeValid = null;
            showRequestView();
        }
    }

    /**
     * Without location permission or provider, as checked by isProviderGPS, the user is asked to
     * turn on GPS. A disconnected client is connected, and the flag stays set so the first fix
     * centers the map. A connected client uses the last location at once, and the flag is cleared
     * even when that location is null.
     */
    private void onLocationClick() {
        mIsCurrentLocation = true;
        if (isProviderGPS()) {
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            } else {
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (lastLocation != null) {
                    Log.d(TAG, "onLocationClick :" + lastLocation.getLatitude() + "," + lastLocation.getLongitude());
                    // animate camera
                    LatLng current = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    animate(current);
                    onLocating(current);
                }
                mIsCurrentLocation = false;
            }
        } else {
            Messages.showGPSRequire(getActivity());
        }
    }

    /**
     * Zooms to 15, then scrolls so the target lands under the pin's tip rather than at the map
     * center. Example: the target projects to (540, 800), the root top is 100, and the pin's
     * bottom center is at (520, 860), giving a scroll of (20, 40).
     */
    private void animate(LatLng latLng) {
        try {
            lastKnowMapCenter = latLng;
            mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            Log.d(TAG, "animate");
            Projection projection = mGoogleMap.getProjection();
            Point screenPosition = projection.toScreenLocation(latLng);
            int[] location = new int[2];
            int[] rootLocation = new int[2];
            mPinView.getLocationOnScreen(location);
            mDrawerLayout.getLocationOnScreen(rootLocation);

            mGoogleMap.moveCamera(CameraUpdateFactory.scrollBy(screenPosition.x - (location[0] + mPinView.getWidth() / 2), (screenPosition.y + rootLocation[1]) - (location[1] + mPinView.getHeight())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty "searchCity" becomes null, and the extra must be present because equals is called
     * on it. The fare is cleared, and coordinates are stored longitude first.
     */
    private void updateDestination(Intent data) {
        SearchDetailResponse result = (SearchDetailResponse) data.getSerializableExtra("searchResult");
        String cityRequestTo = data.getStringExtra("searchCity");

        cityRequestTo = cityRequestTo.equals("") ? null : cityRequestTo;

        book.setFare(null);
        mTextViewDestination.setText(result.getResult().getStringAddress());
        mImClearDestination.setVisibility(View.VISIBLE);
        BookingLocation destination = new BookingLocation();
        destination.setAddress(result.getResult().getStringAddress());
        destination.setZipCode(result.getResult().getZipCode());
        destination.setGeo(new double[]{result.getResult().getGeometry().getAddressLocation().getLng(), result.getResult().getGeometry().getAddressLocation().getLat()});
        destination.setCity(cityRequestTo);

        book.setDestination(destination);
    }

    /**
     * Updates the field's city, which later promo checks use, then centers the map under the pin.
     * Because animate sets lastKnowMapCenter, the restarted ping sends the new pickup. The promo
     * is checked again at the end.
     */
    private void updatePickUpLocation(Intent data) {
        Log.d(TAG, "updatePickUpLocation :");

        SearchDetailResponse result = (SearchDetailResponse) data.getSerializableExtra("searchResult");
        cityRequestFrom = data.getStringExtra("searchCity");

        cityRequestFrom = cityRequestFrom.equals("") ? null : cityRequestFrom;

        book.setFare(null);
        setPickUpData(result.getResult(), cityRequestFrom);

        animate(new LatLng(result.getResult().getGeometry().getAddressLocation().getLat(), result.getResult().getGeometry().getAddressLocation().getLng()));
        getNearByDriverLocation();

        callSocketPromo(mPromoCodeValid);
    }

    /**
     * Acts only in confirmation. A card sets its tokens, mask and the gateway of the first payment
     * method typed "credit", falling back to a fixed default name. A null card clears all of these
     * and shows the no-card label.
     */
    private void setSelectedCard(CreditCard selectedCard) {
        if (mRequestView.isConfirmationView()) {
            if (selectedCard != null) {
                mRequestView.setSelectedCard(selectedCard.getCardMask());
                book.setCrossToken(selectedCard.getCrossToken());
                book.setLocalToken(selectedCard.getLocalToken());
                List<PaymentMethod> payment = FleetInfoDB.getInstance(getActivity()).getListPaymentMethod();
                String gateWay = "Braintree";
                if (payment != null && !payment.isEmpty()) {
                    for (PaymentMethod pay : payment) {
                        if (pay.getType().equals("credit")) {
                            gateWay = pay.getGateway();
                            break;
                        }
                    }
                }
                book.setGateway(gateWay);
                book.setCardMask(selectedCard.getCardMask());
            } else {
                mRequestView.setSelectedCard(R.string.no_credit_card);
                book.setCrossToken(null);
                book.setLocalToken(null);
                book.setGateway(null);
                book.setCardMask(null);
            }
        }
    }

    /**
     * Runs whenever the pin is laid out again. It recomputes the pin point for the map fragment,
     * and on the first call takes the center from the camera. When the pin's top has moved, the
     * map scrolls vertically so the same location stays under the pin's tip.
     */
    private View.OnLayoutChangeListener layOutLocationChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            try {
                Projection projection = mGoogleMap.getProjection();
                if (lastKnowMapCenter == null) {
                    lastKnowMapCenter = mGoogleMap.getCameraPosition().target;
                }
                Point screenPosition = projection.toScreenLocation(lastKnowMapCenter);
                int[] location = new int[2];
                int[] rootLocation = new int[2];
                mPinView.getLocationOnScreen(location);
                mDrawerLayout.getLocationOnScreen(rootLocation);
                point = new Point(location[0] + mPinView.getWidth() / 2, (location[1] + mPinView.getHeight()) - rootLocation[1]);

                if (mapFragment != null) {
                    mapFragment.setFocus(point);
                }
                if (top != oldTop) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.scrollBy(0, ((screenPosition.y + rootLocation[1]) - (location[1] + mPinView.getHeight()))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * An unknown id leaves the mode as it was. The picker is then rebuilt from the hourly or
     * regular list of the cached result, with no new request; before the first result arrives
     * nothing is redrawn.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        try {
            switch (checkedId) {
                case R.id.rbOneWay:
                    book.setMode(Book.Mode.ONE_WAY);
                    break;
                case R.id.rbFromAirport:
                    book.setMode(Book.Mode.FROM_AIRPORT);
                    break;
                case R.id.rbToAirport:
                    book.setMode(Book.Mode.TO_AIRPORT);
                    break;
                case R.id.rbHourly:
                    book.setMode(Book.Mode.HOURLY);
                    break;
            }

            if (vehicleDriverNear!=null) {
                List<VehicleNear> vehicleNearList;
                if (book.getMode() == Book.Mode.HOURLY) {
                    vehicleNearList = vehicleDriverNear.getVehicleTypeHourly();
                } else {
                    vehicleNearList = vehicleDriverNear.getVehicleType();
                }
                updateUIVehicle(vehicleNearList);
                if (vehicleNearList == null || vehicleNearList.isEmpty()) {
                    mPinView.setText(null);
                    tvNoSupArea.setVisibility(View.VISIBLE);
                    mGoogleMap.clear();
                    mDriverMarkers.clear();
                } else {
                    tvNoSupArea.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * RequestClosestDriver
     * search for driver closest
     */
    public class RequestClosestDriver extends AsyncTask<Void, Void, Long> {
        /**
         * latLngs first holds the single camera target used as destination and is then reused for
         * the driver origins; pathPoint holds each driver's [lng, lat] position.
         */
        private String[] latLngs;
        private String mSelectedVehicle;
        private JsonArray pathPoint;

        RequestClosestDriver(JsonArray pathPoint, String[] latLngs, String selectedVehicle) {
            this.pathPoint = pathPoint;
            this.latLngs = latLngs;
            mSelectedVehicle = selectedVehicle;
        }

        /**
         * Runs on the UI thread before the lookup, clearing the old ETA and showing progress.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPinView.setText(null);
            mETAProgressView.setVisibility(View.VISIBLE);
        }

        /**
         * Returns the shortest driving time in seconds over all drivers whose element status is
         * OK, or -1 when none are OK or the request fails. Each row has exactly one element
         * because there is one destination; for example, 300 s, 120 s and one unavailable driver
         * give 120.
         */
        @Override
        protected Long doInBackground(Void... params) {
            long results = -1;
            long neverEnding = -1;
            try {
                GeoApiContext geoApiContext = new GeoApiContext().setEnterpriseCredentials(getString(R.string.clientId), getString(R.string.cryptographicSecret));
                // The destinations take the camera-target array before the field is overwritten
                // with origins on the next lines.
                DistanceMatrixApiRequest distanceMatrixApiRequest = DistanceMatrixApi.newRequest(geoApiContext).destinations(latLngs);
                latLngs = new String[pathPoint.size()];
                for (int i = 0; i < pathPoint.size(); i++) {
                    JsonArray jsonElement = (JsonArray) pathPoint.get(i);
                    latLngs[i] = jsonElement.get(1).getAsDouble() + "," + jsonElement.get(0).getAsDouble();
                }
                DistanceMatrix distanceMatrix = distanceMatrixApiRequest.origins(latLngs).await();
                for (int i = 0; i < distanceMatrix.rows.length; i++) {
                    DistanceMatrixElement element = distanceMatrix.rows[i].elements[0];
                    if (element.status == DistanceMatrixElementStatus.OK) {
                        if (results > element.duration.inSeconds || results == neverEnding) {
                            results = element.duration.inSeconds;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return results;
        }

        /**
         * After 500 ms hides progress. A result of -1 clears the text. Minutes are shown only if
         * the same vehicle type is still selected and the fragment is still attached, so a result
         * for an earlier vehicle is dropped.
         */
        @Override
        protected void onPostExecute(final Long duration) {
            super.onPostExecute(duration);
            try {
                mETAProgressView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mETAProgressView.setVisibility(View.GONE);
                        if (duration == -1) {
                            mPinView.setText(null);
                        } else {
                            if (mSelectedVehicle.equals(NewBookFragment.this.mSelectedVehicle) && getActivity() != null) {
                                mPinView.setText(DateUtil.getOnlyMin(duration, 60, getActivity()));
                            }
                        }
                    }
                }, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * GetDirectionBackground
     * requests the route between pickup and destination and asks for the fare estimate
     */
    public class GetDirectionBackground extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {

        }

        /**
         * Takes the first route from pickup to destination, sums its legs into meters and seconds,
         * and sends the fare request. For example, legs of 1200 m and 180 s plus 800 m and 120 s
         * give 2000 m and 300 s. On any failure the progress dialog is closed and mIsETAFare keeps
         * its value.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (book.getPickup() != null && book.getDestination() != null) {
                GeoApiContext geoApiContext = new GeoApiContext().setEnterpriseCredentials(getString(R.string.clientId), getString(R.string.cryptographicSecret));
                try {
                    Messages.showProgress(getActivity());
                    DirectionsApiRequest directionsApiRequest = DirectionsApi.newRequest(geoApiContext)
                            .origin(new com.google.maps.model.LatLng(book.getPickup().getGeo()[1], book.getPickup().getGeo()[0]))
                            .destination(new com.google.maps.model.LatLng(book.getDestination().getGeo()[1], book.getDestination().getGeo()[0]));

                    DirectionsRoute[] directionsRoutes = directionsApiRequest.await();

                    distance = 0;
                    duration = 0;
                    for (DirectionsLeg leg : directionsRoutes[0].legs) {
                        distance += leg.distance.inMeters;
                        duration += leg.duration.inSeconds;
                    }

                    callSocketETA(duration, distance);

                    Log.d(TAG, "DirectionsRoute " + directionsRoutes[0].summary);

                    mIsETAFare = false;
                } catch (Exception e) {
                    Messages.closeMessage();
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * RequestAddressFromLocation
     * request address.
     */
    public class RequestAddressFromLocation extends AsyncTask<Void, Void, GeocodingResult[]> {
        /**
         * Location to reverse-geocode, usually the map point under the pin.
         */
        LatLng location;

        RequestAddressFromLocation(LatLng location) {
            this.location = location;
        }

        /**
         * Clicks on time, promo and request stay disabled until the lookup ends, and the pickup
         * field shows a locating message.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "locating");
            mIsClickEnable = false;
            mTextViewPickUpLocation.setText(R.string.locating);
        }

        /**
         * Asks for English-language results and returns null if the request fails.
         */
        @Override
        protected GeocodingResult[] doInBackground(Void... params) {
            GeocodingResult[] results = null;
            try {
                GeoApiContext geoApiContext = new GeoApiContext().setEnterpriseCredentials(getString(R.string.clientId), getString(R.string.cryptographicSecret));
                results = GeocodingApi.newRequest(geoApiContext).latlng(new com.google.maps.model.LatLng(this.location.latitude, this.location.longitude)).language(Locale.ENGLISH.getLanguage()).await();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }

        /**
         * Clicks are enabled again whether or not a result came back; only the first result is
         * used, and map scrolling is turned back on.
         */
        @Override
        protected void onPostExecute(GeocodingResult[] results) {
            super.onPostExecute(results);
            mIsClickEnable = true;
            if (results != null && results.length > 0) {
                setPickUpGeoCodingData(results[0]);
            }

            if (mapFragment != null)
                mapFragment.setScrollEnable(true);
        }
    }

    /**
     * Sends as "fe" an array in a fixed order: destination zip (JSON null when none), pickup zip,
     * vehicle type, first entry of the cached info array, distance, whether a pickup time is set,
     * and duration. The pickup and the cached nearby result must both exist.
     */
    private void callSocketETA(long duration, double distance) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (book.getDestination() != null) {
            jsonArray.put(book.getDestination().getZipCode());
        } else {
            jsonArray.put(null);
        }
        jsonArray.put(book.getPickup().getZipCode());
        jsonArray.put(book.getVehicleTypeRequest());
        jsonArray.put(vehicleDriverNear.getInfo().getAsJsonArray().get(0).getAsString());
        jsonArray.put(distance);
        jsonArray.put(!TextUtils.isEmpty(mTimePickUp));
        jsonArray.put(duration);

        callSocket(new RequestEvent(jsonArray, "fe", this));
    }
}
