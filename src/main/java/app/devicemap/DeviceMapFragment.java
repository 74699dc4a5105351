/*
 * Displays a Google map in a full-screen dialog and lets the user pick which position goes into a
 * PositionQueryCommand: none, with the Bts mode, the phone's GPS fix, or a point tapped on the
 * map. Phone fixes arrive by broadcast, and device fixes arrive in onPosition from a 2000 ms
 * polling timer. Each source stores a LatLng and calls refreshMarkers, which redraws the markers
 * on the UI thread. Checking one of three switches unchecks the other two, updates the shared
 * tracking flag and, except in Custom mode, sends a command at once. The receiver and timer exist
 * only between onResume and onPause.
 */
package app.devicemap;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ble.command.PositionQueryCommand;
import app.listener.PositionListener;
import app.model.GpsPosType;
import app.storage.SettingsPrefs;
import app.scanmap.DataListener;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.app_core.commands.UrgentCmdHelper;
import net.zalrilix.btstracker.bts_services.App;

/**
 * Shows the map with up to three markers (tapped custom position, phone fix, tracked device) and
 * lets exactly one of the three position modes be chosen. getDialog() supplies the hosting Dialog.
 */
public class DeviceMapFragment extends DialogFragment implements OnMapReadyCallback, PositionListener {

    /**
     * Starts each view creation as Nothing, then is copied from AppState.positionMode; the switch
     * listeners, map clicks and sendPositionCommand all read it.
     */
    private DeviceMapFragment.PositionMode positionMode;

    /**
     * Extra fields of the last broadcast phone fix; only the User branch of sendPositionCommand
     * uses them.
     */
    private double altitude;
    private float accuracy;
    private float speed;

    /**
     * Replaced in every onResume and cancelled in onPause.
     */
    private java.util.Timer refreshTimer;

    /*
     * map icons definition area
     */
    private Marker customMarker;
    /**
     * Each marker is removed and re-added on every refresh, so at most one of each kind is on the
     * map.
     */
    private Marker phoneMarker;
    private Marker deviceMarker;

    private BitmapDescriptor gpsIcon;
    private BitmapDescriptor phoneIcon;
    private BitmapDescriptor customIcon;

    /**
     * Null until a first fix or tap arrives; a null position means refreshMarkers draws no marker
     * for it.
     */
    private LatLng phonePosition;
    private LatLng customPosition;
    private LatLng devicePosition;

    private LinearLayout rootLayout;

    private Switch btsSwitch;
    private Switch mapSwitch;
    private Switch androidSwitch;
    /**
     * Static, so the map is shared by every instance of this fragment and is reassigned whenever a
     * map becomes ready.
     */
    private static GoogleMap map;
    public DeviceMapFragment() {
        /* required empty public constructor */
    }

    /**
     * Set from the hosting activity in onCreateView; onPosition skips it while it is null.
     */
    private DataListener mapHost;

    private final BroadcastReceiver positionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored. The fix only updates stored values and markers; it does
            // not send a command by itself.
            if ("bts_new_position_available".equals(intent.getAction())) {
                Location position = intent.getParcelableExtra("bts_new_position_bundle");
                phonePosition = new LatLng(position.getLatitude(), position.getLongitude());
                altitude = position.getAltitude();
                accuracy = position.getAccuracy();
                speed = position.getSpeed();
                refreshMarkers();
            }
        }
    };

    public enum PositionMode {
        Nothing,
        Bts,
        User,
        Custom
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Taps are ignored outside Custom mode. In Custom mode each tap becomes the new custom
        // position, is sent at once and is then drawn.
        map.setOnMapClickListener(
                new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        if (positionMode != PositionMode.Custom)
                            return;
                        customPosition = new LatLng(point.latitude, point.longitude);
                        sendPositionCommand();
                        refreshMarkers();
                    }
                }
        );
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(true);
        map.getUiSettings().setCompassEnabled(true);

        // Draws any positions that arrived before the map was ready, because earlier refreshes had
        // no map to add markers to.
        refreshMarkers();

        CameraPosition cameraPosition = null;

        // Centres on the device when its position is known, otherwise on the phone, at zoom 17.
        // With neither, the camera stays where it is.
        if (devicePosition != null) {
            CameraPosition.Builder camPosBuilder = new CameraPosition.Builder();
            camPosBuilder.target(devicePosition);
            camPosBuilder.zoom(17f);
            cameraPosition = camPosBuilder.build();
        } else if (phonePosition != null) {
            CameraPosition.Builder camPosBuilder = new CameraPosition.Builder();
            camPosBuilder.target(phonePosition);
            camPosBuilder.zoom(17f);
            cameraPosition = camPosBuilder.build();
        }
        if (cameraPosition != null) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Does nothing while isAdded() is false or getActivity() is null. Callers include the broadcast receiver and
     * onPosition, so the marker work is posted to getActivity()'s UI thread.
     */
    private void refreshMarkers() {
        if (!isAdded() || getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each old marker is removed before its position is checked, so a position
                    // that became null leaves no marker behind.
                    if (customMarker != null) {
                        customMarker.remove();
                    }

                    if (customPosition != null && map != null) {
                        customMarker = map.addMarker(new MarkerOptions()
                                .position(customPosition)
                                .icon(customIcon)
                                .title(getString(R.string.customPos))
                        );
                    }

                    if (phoneMarker != null) {
                        phoneMarker.remove();
                    }

                    if (phonePosition != null && map != null) {
                        phoneMarker = map.addMarker(new MarkerOptions()
                                .position(phonePosition)
                                .title(getString(R.string.telephonePos))
                                .icon(phoneIcon)
                                .anchor(0.5f, 0.5f)
                        );
                    }

                    if (deviceMarker != null) {
                        deviceMarker.remove();
                    }

                    if (devicePosition != null && map != null) {
                        deviceMarker = map.addMarker(new MarkerOptions()
                                .position(devicePosition)
                                .title(getString(R.string.devicePos))
                                .icon(gpsIcon)
                                .anchor(0.5f, 0.5f)
                        );
                    }
                } catch (Exception e) {
                    // Any exception, such as a getString call after the fragment has detached, is
                    // printed and ends this redraw early.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void sendPositionCommand() {
        GpsPosType position = null;
        // Bts sends a zero coordinate with the flag false. User and Custom send only when their
        // coordinate exists and otherwise show an error snackbar. Nothing only warns.
        switch (positionMode) {
            case Bts:
                position = new GpsPosType(0.0, 0.0, false);
                UrgentCmdHelper.sendCommand(new PositionQueryCommand(position));
                break;
            case User:
                // Packs the latest broadcast altitude, accuracy and speed together with the phone
                // coordinates.
                if (phonePosition != null)
                    position = new GpsPosType(phonePosition.latitude, phonePosition.longitude,
                            true, altitude, accuracy, speed, false);
                else
                    AppState.showSnackbar(rootLayout, getString(R.string.CantGetDevicePos), R.color.red_error);

                if (position != null) {
                    UrgentCmdHelper.sendCommand(new PositionQueryCommand(position));
                }
                break;
            case Custom:
                if (customPosition != null)
                    position = new GpsPosType(customPosition.latitude, customPosition.longitude, true);
                else
                    AppState.showSnackbar(rootLayout, getString(R.string.NoPositionSelected), R.color.red_error);

                if (position != null) {
                    UrgentCmdHelper.sendCommand(new PositionQueryCommand(position));
                }
                break;
            case Nothing:
                AppState.showSnackbar(rootLayout, getString(R.string.MustSelectAOption), R.color.red_error);
                break;
        }

    }

    /**
     * Public entry point for device fixes; onPosition also uses it.
     */
    public void setDevicePosition(LatLng position) {
        devicePosition = position;
        refreshMarkers();
    }

    /**
     * Keeps the in-memory flag and the persisted setting in step. Only choosing User mode turns it
     * on.
     */
    private void applyTrackingEnabled(boolean enabled) {
        AppState.dynamicPosSet = enabled;
        SettingsPrefs.setDynamicPosSet(enabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   final ViewGroup container,
                   Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(
                R.layout.device_map_fragment,
                container, false);

        /* cache parent layout to use in snackbars */
        rootLayout = rootView.findViewById(R.id.parentLayoutDMap);

        // The hosting activity must implement DataListener, or this cast throws
        // ClassCastException.
        mapHost = (DataListener) getActivity();

        /* create map */
        SupportMapFragment mapFragment;
        // A child fragment manager is used, so when the view is recreated the existing map
        // fragment is found by id and reused instead of being added again.
        FragmentManager fm = this.getChildFragmentManager();
        mapFragment = (SupportMapFragment)
                fm.findFragmentById(R.id.dialog_map);

        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.dialog_map, mapFragment, "deviceMap");
            ft.commit();
            // Runs the queued add at once instead of leaving it pending.
            fm.executePendingTransactions();
        }

        btsSwitch = rootView.findViewById(R.id.bts_switch);
        mapSwitch = rootView.findViewById(R.id.map_switch);
        androidSwitch = rootView.findViewById(R.id.android_switch);

        /* default phone position mode */
        positionMode = PositionMode.Nothing;
        // Restores the saved mode before any listener is attached, so checking a switch here sends
        // no command and unchecks nothing.
        switch(AppState.positionMode) {
            case Bts:
                positionMode = PositionMode.Bts;
                btsSwitch.setChecked(true);
                break;
            case User:
                positionMode = PositionMode.User;
                androidSwitch.setChecked(true);
                break;
            case Custom:
                positionMode = PositionMode.Custom;
                mapSwitch.setChecked(true);
                break;
        }

        // Tracking stays enabled only when the restored mode is User. For example, a restored
        // Custom or Nothing mode clears the flag right away.
        if (positionMode == null || positionMode != PositionMode.User)
            applyTrackingEnabled(false);


        // All three marker icons are built once per view from drawables. Only the gps icon is
        // tinted, with a black MULTIPLY filter.
        MarkerIconFactory mMarkerIconFactory = new MarkerIconFactory();

        /* gps icon */
        Drawable gpsDrawable = getContext().getDrawable(R.drawable.ic_gps);
        gpsDrawable.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.black),
                PorterDuff.Mode.MULTIPLY);
        gpsIcon = mMarkerIconFactory.createDrawableIcon(gpsDrawable);
        /* phone icon */
        Drawable phoneDrawable = getContext().getDrawable(R.drawable.phone);
        phoneIcon = mMarkerIconFactory.createDrawableIcon(phoneDrawable);
        /* custom position icon */
        Drawable customDrawable = getContext().getDrawable(R.drawable.canvas_pushpin_custom);
        customIcon = mMarkerIconFactory.createDrawableIcon(customDrawable);

        // A tapped point does not survive view recreation, so Custom mode starts with no point
        // until the next tap.
        customPosition = null;
        // onMapReady is called back later; until then map may still hold an earlier instance's map
        // or null.
        mapFragment.getMapAsync(this);

        final CharSequence[] mapTypes = {getString(R.string.mapNormalView), getString(R.string.mapSatelliteView)};

        if (getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView.findViewById(R.id.mapTypeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.SelectMapType));

                // Google map type constants start at 1 for normal and 2 for satellite, so list
                // index 0 maps to type 1 and index 1 maps to type 2, and the current type minus
                // one preselects the item.
                builder.setSingleChoiceItems(mapTypes, map.getMapType() - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        map.setMapType(item + 1);
                        dialog.dismiss();
                    }
                });

                Dialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        });

        // Unchecking a switch from another listener fires this listener with isChecked false, so
        // the early return stops the cascade and sends no extra command.
        btsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!isChecked)
                    return;

                positionMode = PositionMode.Bts;
                mapSwitch.setChecked(false);
                androidSwitch.setChecked(false);

                applyTrackingEnabled(false);
                sendPositionCommand();
            }

        });

        // Custom mode sends nothing here; the command goes out on the next map tap, and the
        // snackbar prompts for it.
        mapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked)
                    return;

                positionMode = PositionMode.Custom;
                btsSwitch.setChecked(false);
                androidSwitch.setChecked(false);
                applyTrackingEnabled(false);
                AppState.showSnackbar(rootLayout, getString(R.string.map_pos_finalize),
                        R.color.colorPrimaryDark);
            }
        });

        androidSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }

                // When getActivity() is null, the switch stays checked but the mode does not change.
                if (getActivity() != null) {
                    LocationManager locationManager =
                            (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    // A disabled GPS provider only produces a warning; the mode still switches and
                    // a command is tried, which fails with a snackbar if no phone fix has arrived
                    // yet.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        AppState.showSnackbar(rootLayout, getString(R.string.EnableGPS),
                                R.color.red_error);
                    }
                    positionMode = PositionMode.User;
                    btsSwitch.setChecked(false);
                    mapSwitch.setChecked(false);
                    applyTrackingEnabled(true);
                    sendPositionCommand();
                }
            }

        });

        rootView.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the hosting dialog, which ends this fragment's visible lifecycle and
                // triggers onPause.
                DeviceMapFragment.this.getDialog().dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops polling and undoes the receiver registration made in onResume.
        refreshTimer.cancel();

        if (getContext() != null)
            getContext().unregisterReceiver(positionReceiver);
    }

    @Override
    public void onPosition(GpsPosType position) {
        // Null results are dropped. Otherwise the device marker moves, and the host receives the
        // coordinates, accuracy, satellite count and current mode.
        if (position != null) {
            setDevicePosition(new LatLng(position.getLatitude(), position.getLongitude()));

            if (mapHost != null)
                mapHost.updateData(position.getLatitude(),
                        position.getLongitude(),
                        position.getAccuracy(),
                        position.getSatellites()
                        , positionMode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only for the phone-position action handled by positionReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bts_new_position_available");
        if (getContext() != null)
            getContext().registerReceiver(positionReceiver, intentFilter);

        // Polls the device position every 2000 ms, starting immediately. Results arrive in
        // onPosition. A new timer each time, since onPause cancels the previous one.
        refreshTimer = new java.util.Timer();
        refreshTimer.scheduleAtFixedRate(
                new java.util.TimerTask() {
                    @Override
                    public void run() {
                        UrgentCmdHelper.requestPosition(DeviceMapFragment.this);
                    }
                },
                0L, 2000L);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on every start, so the dialog window always fills the screen in both directions.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null)
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .MATCH_PARENT);
        }
    }
}
