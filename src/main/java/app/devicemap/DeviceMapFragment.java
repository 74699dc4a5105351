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

import app.ble.command.PositionQueryCommand;
import app.listener.PositionListener;
import app.model.GpsPosType;
import app.storage.SettingsPrefs;
import app.scanmap.DataListener;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.app_core.commands.UrgentCmdHelper;
import net.zalrilix.btstracker.bts_services.App;

/**
 * Shows the map with up to three markers (tapped custom position, phone fix, tracked device) and
 * lets exactly one of the three position modes be chosen. X1() supplies the hosting Dialog.
 */
public class DeviceMapFragment extends b.k.a.c_2 implements c.b.a.a.g.e_2, PositionListener {

    private DeviceMapFragment.PositionMode positionMode;

    private double altitude;
    private float accuracy;
    private float speed;

    private java.util.Timer refreshTimer;

    /*
     * map icons definition area
     */
    private c.b.a.a.g.j.e_2 customMarker;
    private c.b.a.a.g.j.e_2 phoneMarker;
    private c.b.a.a.g.j.e_2 deviceMarker;

    private c.b.a.a.g.j.a_2 gpsIcon;
    private c.b.a.a.g.j.a_2 phoneIcon;
    private c.b.a.a.g.j.a_2 customIcon;

    private LatLng phonePosition;
    private LatLng customPosition;
    private LatLng devicePosition;

    private LinearLayout rootLayout;

    private Switch btsSwitch;
    private Switch mapSwitch;
    private Switch androidSwitch;
    /**
     * Static, so the map is shared by every instance of this fragment and outlives any one of
     * them.
     */
    private static c.b.a.a.g.c_2 map;
    public DeviceMapFragment() {
        /* required empty public constructor */
    }

    private DataListener mapHost;

    /**
     * Stores the phone fix and its altitude, accuracy and speed. These are what User mode sends in
     * sendPositionCommand.
     */
    private final BroadcastReceiver positionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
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
    public void E(c.b.a.a.g.c_2 googleMap) {
        map = googleMap;
        map.j(
                new c.b.a.a.g.c_2.c_3() {
                    @Override
                    public void q(LatLng point) {
                        // Taps only set a position in Custom mode; in every other mode they are
                        // ignored.
                        if (positionMode != PositionMode.Custom)
                            return;
                        customPosition = new LatLng(point.b, point.c_4);
                        // A tap sends the command at once, so each new tap in Custom mode resends
                        // the position.
                        sendPositionCommand();
                        refreshMarkers();
                    }
                }
        );
        map.f().c(true);
        map.f().e(true);
        map.f().d(true);
        map.f().b(true);
        map.f().a(true);

        // Draws markers for positions that arrived before the map was ready.
        refreshMarkers();

        CameraPosition cameraPosition = null;

        // Centres the camera at zoom 17 on the device position, else on the phone position. If
        // neither is known, the camera is left where it is.
        if (devicePosition != null) {
            CameraPosition.a_2 camPosBuilder = new CameraPosition.a_2();
            camPosBuilder.c(devicePosition);
            camPosBuilder.e(17f);
            cameraPosition = camPosBuilder.b();
        } else if (phonePosition != null) {
            CameraPosition.a_2 camPosBuilder = new CameraPosition.a_2();
            camPosBuilder.c(phonePosition);
            camPosBuilder.e(17f);
            cameraPosition = camPosBuilder.b();
        }
        if (cameraPosition != null) {
            map.c(c.b.a.a.g.b_2.a(cameraPosition));
        }
    }

    /**
     * Does nothing while u0() is false or N() is null. Callers include the broadcast receiver and
     * onPosition, so the marker work is posted to N()'s UI thread.
     */
    private void refreshMarkers() {
        if (!u0() || N() == null)
            return;

        N().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each marker is removed before it is re-added, so at most one of each kind is
                // shown. A null position leaves that kind off the map.
                try {
                    if (customMarker != null) {
                        customMarker.c();
                    }

                    if (customPosition != null && map != null) {
                        customMarker = map.a(new c.b.a.a.g.j.f()
                                .v(customPosition)
                                .r(customIcon)
                                .x(n0(R.string.customPos))
                        );
                    }

                    if (phoneMarker != null) {
                        phoneMarker.c();
                    }

                    if (phonePosition != null && map != null) {
                        phoneMarker = map.a(new c.b.a.a.g.j.f()
                                .v(phonePosition)
                                .x(n0(R.string.telephonePos))
                                .r(phoneIcon)
                                .c(0.5f, 0.5f)
                        );
                    }

                    if (deviceMarker != null) {
                        deviceMarker.c();
                    }

                    if (devicePosition != null && map != null) {
                        deviceMarker = map.a(new c.b.a.a.g.j.f()
                                .v(devicePosition)
                                .x(n0(R.string.devicePos))
                                .r(gpsIcon)
                                .c(0.5f, 0.5f)
                        );
                    }
                } catch (Exception e) {
                    // A failure here is only printed. Markers already redrawn earlier in the same
                    // pass stay.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void G0(Bundle savedInstanceState) {
        super.G0(savedInstanceState);
        // scheduleAtFixedRate in K0 needs this timer uncancelled. A java.util.Timer throws
        // IllegalStateException once cancel() has run in W0.
        refreshTimer = new java.util.Timer();
    }

    /**
     * User and Custom modes send nothing without a known position and show an error instead.
     * Nothing mode only shows an error.
     */
    private void sendPositionCommand() {
        GpsPosType position = null;
        switch (positionMode) {
            case Bts:
                // Bts mode sends fixed 0.0/0.0 coordinates with the flag false, where the other
                // modes pass real coordinates and true.
                position = new GpsPosType(0.0, 0.0, false);
                UrgentCmdHelper.sendCommand(new PositionQueryCommand(position));
                break;
            case User:
                if (phonePosition != null)
                    position = new GpsPosType(phonePosition.b, phonePosition.c_4,
                            true, altitude, accuracy, speed, false);
                else
                    AppState.showSnackbar(rootLayout, n0(R.string.CantGetDevicePos), R.color.red_error);

                if (position != null) {
                    UrgentCmdHelper.sendCommand(new PositionQueryCommand(position));
                }
                break;
            case Custom:
                if (customPosition != null)
                    position = new GpsPosType(customPosition.b, customPosition.c_4, true);
                else
                    AppState.showSnackbar(rootLayout, n0(R.string.NoPositionSelected), R.color.red_error);

                if (position != null) {
                    UrgentCmdHelper.sendCommand(new PositionQueryCommand(position));
                }
                break;
            case Nothing:
                AppState.showSnackbar(rootLayout, n0(R.string.MustSelectAOption), R.color.red_error);
                break;
        }

    }

    /**
     * Passing null removes the device marker on the next refresh.
     */
    public void setDevicePosition(LatLng position) {
        devicePosition = position;
        refreshMarkers();
    }

    /**
     * Writes both the in-memory flag and the stored setting. Only User mode passes true.
     */
    private void applyTrackingEnabled(boolean enabled) {
        AppState.debugMode = enabled;
        SettingsPrefs.setDynamicPosSet(enabled);
    }

    @Override
    public View K0(LayoutInflater inflater,
                   final ViewGroup container,
                   Bundle savedInstanceState) {
        super.K0(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(
                R.layout.device_map_fragment,
                container, false);

        /* cache parent layout to use in snackbars */
        rootLayout = rootView.findViewById(R.id.parentLayoutDMap);

        // The host activity must implement DataListener, or this cast throws ClassCastException.
        mapHost = (DataListener) N();

        /* create map */
        c.b.a.a.g.g mapFragment;
        b.k.a.i fm = this.T();
        mapFragment = (c.b.a.a.g.g)
                fm.d(R.id.dialog_map);

        // A map fragment is created only when none is attached under R.id.dialog_map, so
        // rebuilding the view does not stack a second map.
        if (mapFragment == null) {
            mapFragment = new c.b.a.a.g.g();
            b.k.a.n ft = fm.a();
            ft.b(R.id.dialog_map, mapFragment, "deviceMap");
            ft.e();
            fm.c();
        }

        btsSwitch = (Switch) rootView.findViewById(R.id.bts_switch);
        mapSwitch = (Switch) rootView.findViewById(R.id.map_switch);
        androidSwitch = (Switch) rootView.findViewById(R.id.android_switch);

        /* default phone position mode */
        positionMode = PositionMode.Nothing;
        // These setChecked calls run before the listeners below are attached, so the starting mode
        // sends no command.
        switch(AppState.userLevel) {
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

        // Tracking is switched off unless the dialog starts in User mode. Starting in User mode
        // leaves the stored setting as it was.
        if (positionMode == null || positionMode != PositionMode.User)
            applyTrackingEnabled(false);


        MarkerIconFactory mMarkerIconFactory = new MarkerIconFactory();

        /* gps icon */
        Drawable gpsDrawable = U().getDrawable(R.drawable.ic_gps);
        gpsDrawable.setColorFilter(b.h.e.a_2.b(App.getAppContext(), R.color.black),
                PorterDuff.Mode.MULTIPLY);
        gpsIcon = mMarkerIconFactory.createDrawableIcon(gpsDrawable);
        /* phone icon */
        Drawable phoneDrawable = U().getDrawable(R.drawable.phone);
        phoneIcon = mMarkerIconFactory.createDrawableIcon(phoneDrawable);
        /* custom position icon */
        Drawable customDrawable = U().getDrawable(R.drawable.canvas_pushpin_custom);
        customIcon = mMarkerIconFactory.createDrawableIcon(customDrawable);

        // Cleared on every view creation, so no custom marker shows until the next tap.
        customPosition = null;
        mapFragment.V1(this);

        final CharSequence[] mapTypes = {n0(R.string.mapNormalView), n0(R.string.mapSatelliteView)};

        // requestFeature must run before the window gets content, or Android throws.
        if (X1().getWindow() != null)
            X1().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView.findViewById(R.id.mapTypeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.b.k.b_2.a_2 builder = new b.b.k.b_2.a_2(U());
                builder.l(n0(R.string.SelectMapType));

                // Map types are offset by one from list indexes. With type 2 current, item 1 is
                // preselected, and picking item 0 sets type 1.
                builder.k(mapTypes, map.e() - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        map.h(item + 1);
                        dialog.dismiss();
                    }
                });

                Dialog alert = builder.a();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        });

        btsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The three switches act as one choice. Unchecking the others fires their
                // listeners with false, and those return here.
                if (!isChecked)
                    return;

                positionMode = PositionMode.Bts;
                mapSwitch.setChecked(false);
                androidSwitch.setChecked(false);

                applyTrackingEnabled(false);
                sendPositionCommand();
            }

        });

        mapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked)
                    return;

                // No command is sent yet. The first map tap in this mode sends it.
                positionMode = PositionMode.Custom;
                btsSwitch.setChecked(false);
                androidSwitch.setChecked(false);
                applyTrackingEnabled(false);
                AppState.showSnackbar(rootLayout, n0(R.string.map_pos_finalize),
                        R.color.colorPrimaryDark);
            }
        });

        androidSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }

                // When N() is null, the switch stays checked but the mode does not change.
                if (N() != null) {
                    LocationManager locationManager =
                            (LocationManager) N().getSystemService(Context.LOCATION_SERVICE);
                    // A disabled GPS provider only warns. The mode still switches and the command
                    // is still attempted.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        AppState.showSnackbar(rootLayout, n0(R.string.EnableGPS),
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
                DeviceMapFragment.this.X1().dismiss();
            }
        });

        // Polls the device position every 2000 ms, starting immediately. Results arrive in
        // onPosition.
        refreshTimer.scheduleAtFixedRate(
                new java.util.TimerTask() {
                    @Override
                    public void run() {
                        UrgentCmdHelper.requestPosition(DeviceMapFragment.this);
                    }
                },
                0L, 2000L);

        return rootView;
    }

    @Override
    public void W0() {
        super.W0();

        // Stops polling and undoes the receiver registration made in b1.
        refreshTimer.cancel();

        if (U() != null)
            U().unregisterReceiver(positionReceiver);
    }

    @Override
    public void onPosition(GpsPosType position) {
        // A null position is ignored. Otherwise the host also gets the current mode with the data.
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
    public void b1() {
        super.b1();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bts_new_position_available");
        if (U() != null)
            U().registerReceiver(positionReceiver, intentFilter);
    }

    @Override
    public void d1() {
        super.d1();
        Dialog dialog = X1();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Stretches the dialog window to the full screen in both directions.
            if (window != null)
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                        .MATCH_PARENT);
        }
    }
}
