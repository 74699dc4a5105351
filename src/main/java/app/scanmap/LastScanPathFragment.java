package app.scanmap;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import b.k.a.i;
import b.k.a.n;

import c.b.a.a.g.j.h;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.devicemap.CellsDialogFragment;
import app.devicemap.MarkerIconFactory;
import app.dialog.CellTowerInfoDialog;
import app.location.LocationUtils;
import app.location.model.CellInfo2;
import app.location.model.LocationSample;
import app.towers.CellTower;
import app.ui.logs.ErrorKey;
import app.ui.logs.LogFileEntry;

import net.zalrilix.btstracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the scan path and the phone path from stored positions, plus cell markers, on the map kept
 * in the static field. E receives the map and t handles marker taps.
 */
public class LastScanPathFragment extends Fragment implements c.b.a.a.g.e_2, c.b.a.a.g.c_2.b_2 {

    //Device map
    public static c.b.a.a.g.c_2 map;

    // color of polyline on the map.
    private static final String BTS_COLOR = "#05b1fb"; //azzurro
    /**
     * Color.parseColor accepts both forms: "#05b1fb" is read as opaque RGB, and "#FFFFEB3B" gives
     * its alpha explicitly as FF.
     */
    private static final String TELEPHONE_COLOR = "#FFFFEB3B"; //giallo

    private boolean phoneMarkerUpdating = false;
    /**
     * Moves the single phone marker on each position broadcast. It is registered in b1 and
     * unregistered in W0.
     */
    private final BroadcastReceiver positionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("bts_new_position_available".equals(action)) {
                // If the extra is absent, l is null and the first use of it throws. The catch
                // below then leaves the current marker as it is.
                Location l = intent.getParcelableExtra("bts_new_position_bundle");

                try {
                    // Broadcasts that arrive before E has assigned the map are dropped rather than
                    // queued.
                    if (map == null) return;

                    if (phoneMarker != null) {
                        // Moves under 2 metres return early and keep the existing marker, so GPS
                        // jitter of e.g. 1.5 m causes no redraw.
                        if (LocationUtils.distanceMeters(
                                l.getLatitude(), l.getLongitude(),
                                phoneMarker.a().b, phoneMarker.a().c_4) < 2)
                            return;
                        else {
                            phoneMarker.c();
                        }
                    }

                    if (iconFactory == null) {
                        iconFactory = new MarkerIconFactory();
                    }

                    // The phone icon is built once and reused by every later update.
                    if (phoneIcon == null) {
                        phoneMarkerUpdating = true;
                        phoneIcon = iconFactory.createDrawableIcon(U().getDrawable(R.drawable.phone));
                    } else if (phoneMarkerUpdating) {
                        phoneMarkerUpdating = false;
                    }

                    LatLng ll = new LatLng(l.getLatitude(), l.getLongitude());
                    c.b.a.a.g.c_2 map = LastScanPathFragment.map;

                    c.b.a.a.g.j.f options = new c.b.a.a.g.j.f();
                    options.v(ll);
                    options.w(n0(R.string.telephonePos));
                    options.r(phoneIcon);
                    options.c(0.5f, 0.5f); //anchor icona
                    phoneMarker = map.a(options);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    private List<LogFileEntry> scanMarkers = new ArrayList<>();
    private List<LogFileEntry> phoneMarkers = new ArrayList<>();
    private List<ErrorKey> cellMarkers = new ArrayList<>();
    private List<ErrorKey> otherMarkers = new ArrayList<>();

    private h scanPathLine;
    private h phonePathLine;

    private c.b.a.a.g.j.e_2 phoneMarker;
    c.b.a.a.g.j.a_2 phoneIcon;
    private c.b.a.a.g.j.a_2 diffusionIcon;

    MarkerIconFactory iconFactory;

    @Override
    public View K0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment returns it for the container to attach.
        View v = inflater.inflate(R.layout.fragment_last_scan_path, container, false);

        LinearLayout mapContainer = (LinearLayout) v.findViewById(R.id.map_container);

        //Map
        c.b.a.a.g.g mapFragment = (c.b.a.a.g.g) T().d(R.id.map_container);
        // Looked up by container id so a map fragment that already exists after recreation is
        // reused instead of a second one being added.
        if (mapFragment == null) {
            i manager = T();
            mapFragment = new c.b.a.a.g.g();
            n transaction = manager.a();
            transaction.j(R.id.map_container, mapFragment, "deviceMap");
            transaction.e();
            manager.c();
        }
        mapFragment.V1(this);

        CharSequence[] mapTypeNames = new CharSequence[2];
        mapTypeNames[0] = n0(R.string.mapNormalView);
        mapTypeNames[1] = n0(R.string.mapSatelliteView);

        v.findViewById(R.id.mapTypeBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View viewParam) {
                b.b.k.b_2.a_2 builder = new b.b.k.b_2.a_2(U());
                builder.l(n0(R.string.SelectMapType));
                // The dialog index is the map type minus one, and the choice is written back as
                // which + 1. So type 1 is index 0 ("normal") and type 2 is index 1 ("satellite"),
                // matching the order of mapTypeNames.
                int checkedItem = map.e() - 1;

                builder.k(mapTypeNames, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        map.h(which + 1);
                        dialog.dismiss();
                    }
                });

                Dialog dialog = builder.a();
                // Touching outside cancels without changing the type.
                dialog.setCanceledOnTouchOutside(true);

                dialog.show();
            }
        });

        CheckBox cbxPath = (CheckBox) v.findViewById(R.id.cbxShowPath);
        cbxPath.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the scan path follows this checkbox; the phone path line is not touched.
                scanPathLine.b(isChecked);
            }
        });

        //clear map positions
        v.findViewById(R.id.mapClearBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes and No share this listener. Only the positive button clears, and the
                        // dialog is dismissed either way.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            clearPositions();
                        }

                        dialog.dismiss();
                    }
                };

                b.b.k.b_2.a_2 dlg = new b.b.k.b_2.a_2(N());
                dlg.f(n0(R.string.ConfirmClearMapPositions));
                dlg.i(n0(R.string.Yes), cl);
                dlg.g(n0(R.string.No), cl);
                dlg.n();
            }
        });

        return v;
    }

    @Override
    public void E(final c.b.a.a.g.c_2 googleMap_param) {//METODO DI SISTEMA ESEGUITO CON getMapAsync
        // Stored even when null; configuration below runs only for a non-null map.
        map = googleMap_param;

        if (googleMap_param != null) {
            googleMap_param.c(c.b.a.a.g.b_2.c(1));
            map.f().c(true);
            map.f().e(true);
            map.f().d(true);
            map.f().b(true);
            map.f().a(true);

            map.i(this);

            // Positions collected before the map was ready are drawn now.
            redrawMarkers();
        }
    }

    @Override
    public void W0() {

        super.W0();

        // Pairs with the registration in b1, so each appearance registers the receiver once and
        // each W0 removes it.
        if (U() != null)
            U().unregisterReceiver(positionReceiver);
    }

    @Override
    public void b1() {//METODO DI SISTEMA ESEGUITO ogni volta che il fragment appare
        super.b1();

        IntentFilter filter = new IntentFilter();
        filter.addAction("bts_new_position_available");

        // Registered on every appearance; W0 undoes it, keeping registrations balanced.
        if (U() != null)
            U().registerReceiver(positionReceiver, filter);

        // Runs on every appearance. A failure such as the map not yet being assigned is caught
        // inside fitMapBounds.
        fitMapBounds();
    }

    /**
     * Appends a phone position unless it is exactly (0,0) or less than 2 m from the last stored
     * phone point, then rebuilds all markers and both paths.
     */
    public void addPhonePosition(LocationSample l) {
        LatLng ll = l.toLatLng();

        try {
            double lat = ll.b;
            double lon = ll.c_4;

            Log.d("MAP_DBG", "addPhoneScanPosition");

            // An exact (0,0) is treated as no fix and never stored.
            if (lat == 0 && lon == 0) {
                return;
            }

            // Distance is measured to the last stored point, not the last received one. Two 1.5 m
            // steps are dropped individually, but a third sample 3 m from the stored point is
            // kept.
            if (phoneMarkers.size() > 0) {
                LogFileEntry lastEntry = phoneMarkers.get(phoneMarkers.size() - 1);
                double d = LocationUtils.distanceMeters(lat, lon, lastEntry.getSource().getLatitude(), lastEntry.getSource().getLongitude());

                if (d < 2) return; //non c'è stato movimento
            }

            // The marker slot starts null and is filled by redrawMarkers.
            phoneMarkers.add(new LogFileEntry(null, l));
            // Every accepted point redraws the whole list, so cost grows with the number of stored
            // points.
            redrawMarkers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same rules as addPhonePosition, applied to the scan list: (0,0) skipped, moves under 2 m
     * from the last stored scan point skipped.
     */
    public void addScanPosition(LocationSample l) {
        LatLng ll = l.toLatLng();

        try {
        double lat = ll.b;
        double lon = ll.c_4;
        if (lat == 0 && lon == 0) {
            return;
        }

        if (scanMarkers.size() > 0) {
            LogFileEntry lastEntry = scanMarkers.get(scanMarkers.size() - 1);
            double d = LocationUtils.distanceMeters(lat, lon, lastEntry.getSource().getLatitude(), lastEntry.getSource().getLongitude());

            if (d < 2) return; //non c'è stato movimento
        }

        scanMarkers.add(new LogFileEntry(null, l));
        redrawMarkers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Empties all four lists after the map calls, so a later redrawMarkers draws no points and
     * empty paths.
     */
    public void clearPositions() {
        map.d();
        if (scanPathLine != null)
            scanPathLine.a();

        if (phonePathLine != null)
            phonePathLine.a();

        this.scanMarkers.clear();
        this.phoneMarkers.clear();
        this.cellMarkers.clear();
        this.otherMarkers.clear();

        Log.d("MAP_DBG", "Clear positions");
    }

    /**
     * Rebuilds both point sets from the lists. The old marker held by each entry is handled before
     * setFolder replaces it, which is why the two loops over the lists come first.
     */
    private void redrawMarkers() {//ricreo i markers
        Log.d("MAP_DBG", "drawMap");

        for (LogFileEntry me : phoneMarkers) {
            if (me.getFolder() != null)
                me.getFolder().c();

        }

        for (LogFileEntry me : scanMarkers) {
            if (me.getFolder() != null)
                me.getFolder().c();
        }

        if (scanPathLine != null)
            scanPathLine.a();

        if (phonePathLine != null)
            phonePathLine.a();

        List<LatLng> positions;
        List<LatLng> phonePositions;
        LocationSample data;
        LatLng position;
        c.b.a.a.g.j.a_2 icon;

        positions = new ArrayList<>();
        // A failure creating one marker is caught per point. The point is still added to the path
        // below.
        for (int i = 0; i < scanMarkers.size(); i++) {
            data = scanMarkers.get(i).getSource();
            position = data.toLatLng();
            c.b.a.a.g.j.e_2 scanMarker;

            try {
                if (iconFactory == null) iconFactory = new MarkerIconFactory();

                // Only the newest point gets the "last" icon. Since every marker is recreated, the
                // previous newest point falls back to the regular icon.
                if (i == scanMarkers.size() - 1)
                    icon = iconFactory.lastScanPointIcon();
                else
                    icon = iconFactory.scanPointIcon();

                //create snippet
                StringBuilder snippet = new StringBuilder();
                int entryCount = 0;
                for (CellInfo2 ce : data.getCellInfos()) {
                    // At most 10 cell keys per snippet. With 12 cells the text is 10 lines
                    // followed by "..."; with exactly 10 there is no "...".
                    if (entryCount >= 10) {
                        snippet.append("...");
                        break;
                    }

                    snippet.append(ce.getKey()).append("\n");
                    entryCount++;
                }

                //crea il marcatore
                c.b.a.a.g.c_2 map = LastScanPathFragment.map;

                c.b.a.a.g.j.f options = new c.b.a.a.g.j.f();
                options.v(position);
                options.r(icon);
                options.w(snippet.toString());
                options.c(0.5f, 0.5f); //anchor icona

                scanMarker = map.a(options);
                scanMarkers.get(i).setFolder(scanMarker);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Outside the try so the path keeps every stored point even when its marker failed.
            positions.add(position);
        }

        //<editor-fold desc="DISEGNA TELEPHONE MARKERS">

        //disegna i track markers
        phonePositions = new ArrayList<>();
        for (int i = 0; i < phoneMarkers.size(); i++) {
            data = phoneMarkers.get(i).getSource();
            position = data.toLatLng();
            c.b.a.a.g.j.e_2 scanMarker;

            try {
                if (iconFactory == null) {
                    iconFactory = new MarkerIconFactory();
                }


                if (i == phoneMarkers.size() - 1)
                    icon = iconFactory.lastPhonePointIcon();
                else
                    icon = iconFactory.phonePointIcon();

                //create snippet
                StringBuilder snippet = new StringBuilder();
                int entryCount = 0;
                for (CellInfo2 ce : data.getCellInfos()) {
                    if (entryCount >= 10) {
                        snippet.append("...");
                        break;
                    }

                    snippet.append(ce.getKey()).append("\n");
                    entryCount++;
                }

                //crea il marcatore
                c.b.a.a.g.c_2 map = LastScanPathFragment.map;

                c.b.a.a.g.j.f options = new c.b.a.a.g.j.f();
                options.v(position);
                options.r(icon);
                options.w(snippet.toString());
                options.c(0.5f, 0.5f); //anchor icona

                scanMarker = map.a(options);
                phoneMarkers.get(i).setFolder(scanMarker);
                Log.d("MAP_DBG", "Marker added");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            phonePositions.add(position);
        }
        //</editor-fold>

        //<editor-fold desc="DISEGNA PERCORSO SCAN BLUETOOO">
        //crea il path di tutti i valori
        c.b.a.a.g.j.i pathOptions = new c.b.a.a.g.j.i();
        pathOptions.c(positions);
        pathOptions.u(8);
        pathOptions.d(Color.parseColor(LastScanPathFragment.BTS_COLOR));
        pathOptions.g(true); //clickable = true
        scanPathLine = map.b(pathOptions);

        //</editor-fold>

        //<editor-fold desc="DISEGNA PERCORSO TELEFONO">
        //crea il path di tutti i valori
        c.b.a.a.g.j.i pathPhoneOptions = new c.b.a.a.g.j.i();
        pathPhoneOptions.c(phonePositions);
        pathPhoneOptions.u(6);
        pathPhoneOptions.d(Color.parseColor(LastScanPathFragment.TELEPHONE_COLOR));
        pathPhoneOptions.g(true); //clickable = true
        phonePathLine = map.b(pathPhoneOptions);

        //</editor-fold>
    }

    /**
     * One black TextView in a vertical layout, showing the marker's title.
     */
    private View createInfoView(String title) {//SETTA IL TITOLO sul NUOVO LAYOUT del MARKER che mi sono disegnato
        LinearLayout infoWindowLay = new LinearLayout(U());
        infoWindowLay.setOrientation(LinearLayout.VERTICAL);

        TextView infoWindowText = new TextView(U());
        infoWindowText.setTextColor(Color.BLACK);
        infoWindowText.setText(title);

        infoWindowLay.addView(infoWindowText);
        return infoWindowLay;
    }

    /**
     * Matches the tapped marker by exact coordinate equality, searching scan, phone, cell and
     * other lists in that order. The first match opens its dialog; no match does nothing.
     */
    @Override
    public void t(final c.b.a.a.g.j.e_2 marker) {//COSA FARE CLICCANDO SU UN MARKER
        //uno dei marker delle posizioni telefono/ble
        LocationSample dataSource;
        for (LogFileEntry ms : scanMarkers) {
            dataSource = ms.getSource();
            if (dataSource.toLatLng().equals(marker.a())) {
                b.k.a.c_2 dlg = CellsDialogFragment.newInstance(dataSource);
                dlg.d2(Z(), "CELLS_CODES_DIALOG");
                return;
            }
        }

        for (LogFileEntry ms : phoneMarkers) {
            dataSource = ms.getSource();
            if (dataSource.toLatLng().equals(marker.a())) {
                b.k.a.c_2 dlg = CellsDialogFragment.newInstance(dataSource);
                dlg.d2(Z(), "CELLS_CODES_DIALOG");
                return;
            }
        }


        for (ErrorKey ed : cellMarkers) {
            if (ed.getDataSource().l().equals(marker.a())) {
                b.k.a.c_2 d = CellTowerInfoDialog.newInstance(ed.getCellRef());
                d.d2(Z(), "cell_tower_info_dialog");
                return;
            }
        }

        for (ErrorKey ed : otherMarkers) {
            if (ed.getDataSource().l().equals(marker.a())) {
                b.k.a.c_2 d = CellTowerInfoDialog.newInstance(ed.getCellRef());
                d.d2(Z(), "cell_tower_info_dialog");
                return;
            }
        }
    }

    //<editor-fold desc="DIFFUSIONI">


    private void ensureDiffusionIcon() {
        if (iconFactory == null) {
            iconFactory = new MarkerIconFactory();
        }

        if (this.diffusionIcon == null) {
            this.diffusionIcon = iconFactory.createDrawableIcon(U().getDrawable(R.drawable.ic_diffusion));
        }
    }

    /**
     * A null or empty list is ignored. Each entry is recorded at once while its marker is drawn
     * later on the UI thread, which needs N() to be non-null.
     */
    public void addCellMarkers(List<CellTower> diffusions) {
        if (diffusions == null || diffusions.size() == 0) return;

        ensureDiffusionIcon();

        for (final CellTower cell : diffusions) {
            if (cellMarkers.contains(cell))
                continue;

            final c.b.a.a.g.j.f markerOptions = new c.b.a.a.g.j.f();

            markerOptions.v(new LatLng(cell.getLatitude(), cell.getLongitude()));

            markerOptions.r(diffusionIcon);
            markerOptions.w(cell.getCode());

            ErrorKey ed = new ErrorKey(markerOptions, cell);

            // Recorded before posting, so fitMapBounds and t already see the cell before its
            // marker appears.
            cellMarkers.add(ed);
            N().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        map.a(markerOptions);
                        // The same adapter is installed again for every posted marker; each
                        // instance builds the view from the marker title alone.
                        map.g(new c.b.a.a.g.c_2.a_2() {

                            @Override
                            public View a(c.b.a.a.g.j.e_2 marker) {
                                return null;
                            }

                            @Override
                            public View b(c.b.a.a.g.j.e_2 marker) {
                                return LastScanPathFragment.this.createInfoView(marker.b());
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same flow as addCellMarkers, kept in the separate otherMarkers list.
     */
    public void addOtherMarkers(List<CellTower> markers) {
        if (markers == null || markers.size() == 0) return;

        ensureDiffusionIcon();

        for (final CellTower cell : markers) {
            if (otherMarkers.contains(cell)) return;

            final c.b.a.a.g.j.f markerOptions = new c.b.a.a.g.j.f();

            markerOptions.v(new LatLng(cell.getLatitude(), cell.getLongitude()));

            markerOptions.r(diffusionIcon);
            markerOptions.w(cell.getCode());

            ErrorKey ed = new ErrorKey(markerOptions, cell);

            otherMarkers.add(ed);
            N().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        map.a(markerOptions);
                        map.g(new c.b.a.a.g.c_2.a_2() {

                            @Override
                            public View a(c.b.a.a.g.j.e_2 marker) {
                                return null;
                            }

                            @Override
                            public View b(c.b.a.a.g.j.e_2 marker) {
                                return LastScanPathFragment.this.createInfoView(marker.b());
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }
    //</editor-fold>

    //fit map bounds
    public void fitMapBounds() {
        try {

            // The bounds include every stored point from all four lists.
            LatLngBounds.a_2 boundsBuilder = new LatLngBounds.a_2();

            if(scanMarkers != null){
                for (LogFileEntry me : scanMarkers) {
                    boundsBuilder.b(me.getSource().toLatLng());
                }
            }

            if(phoneMarkers != null){
                for (LogFileEntry me : phoneMarkers) {
                    boundsBuilder.b(me.getSource().toLatLng());
                }
            }

            if(this.cellMarkers != null){
                for (ErrorKey me : this.cellMarkers) {
                    boundsBuilder.b(me.getDataSource().l());
                }
            }

            if(this.otherMarkers != null){
                for (ErrorKey me : this.otherMarkers) {
                    boundsBuilder.b(me.getDataSource().l());
                }
            }

            // Any failure here, such as the map not yet being assigned, is caught below so the
            // caller continues.
            c.b.a.a.g.a_2 cu = c.b.a.a.g.b_2.b(boundsBuilder.a(), 50);
            map.c(cu);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
