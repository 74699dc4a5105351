/*
 * Draws two tracks of stored positions on a Google map, the scan samples and the phone samples,
 * each as a chain of point markers joined by a polyline, plus two sets of cell markers and one
 * live phone marker. addScanPosition and addPhonePosition append a sample unless it is exactly 0,0
 * or within 2 meters of the previous one, and then redrawMarkers removes and rebuilds every point
 * marker and both polylines from the lists. Cell markers from addCellMarkers and addOtherMarkers
 * are recorded in their lists and drawn once, so a redraw leaves them alone and only map.clear in
 * clearPositions removes them. The map arrives later in onMapReady and is held in a static field
 * shared by all instances. onInfoWindowClick finds the list entry for a tapped marker by its exact
 * position.
 */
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.Polyline;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.devicemap.CellsDialogFragment;
import app.devicemap.MarkerIconFactory;
import app.dialog.CellTowerInfoDialog;
import app.location.LocationUtils;
import app.location.model.CellInfo2;
import app.location.model.LocationSample;
import app.ui.logs.ErrorKey;
import app.ui.logs.LogFileEntry;

import net.zalrilix.btstracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the scan path and the phone path from stored positions, plus cell markers, on the map kept
 * in the static field. onMapReady receives the map and onInfoWindowClick handles marker taps.
 */
public class LastScanPathFragment extends Fragment implements com.google.android.gms.maps.OnMapReadyCallback, com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener {

    //Device map
    public static com.google.android.gms.maps.GoogleMap map;

    // color of polyline on the map.
    private static final String BTS_COLOR = "#05b1fb"; //azzurro
    /**
     * An eight-digit value is read by Color.parseColor as alpha then RGB, while the six-digit
     * BTS_COLOR is opaque RGB; both are parsed on every redraw.
     */
    private static final String TELEPHONE_COLOR = "#FFFFEB3B"; //giallo

    /**
     * Set to true on the broadcast that first builds phoneIcon and back to false on the next
     * broadcast that finds the icon already built.
     */
    private boolean phoneMarkerUpdating = false;
    /**
     * Moves the single phone marker on each position broadcast. It is registered in onResume and
     * unregistered in onPause.
     */
    private final BroadcastReceiver positionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Only this action is handled; any other intent that reaches the receiver is ignored.
            if ("bts_new_position_available".equals(action)) {
                // A broadcast without this extra leaves l null, and the exception thrown on
                // l.getLatitude() is caught and printed below.
                Location l = intent.getParcelableExtra("bts_new_position_bundle");

                try {
                    // Broadcasts that arrive before onMapReady has assigned the map are dropped rather than
                    // queued.
                    if (map == null) return;

                    // Keeps a single live phone marker. A fix closer than 2 meters to the current
                    // marker keeps it and returns, so 1.5 m away changes nothing while 3 m away
                    // removes it and draws a new one.
                    if (phoneMarker != null) {
                        if (LocationUtils.distanceMeters(
                                l.getLatitude(), l.getLongitude(),
                                phoneMarker.getPosition().latitude, phoneMarker.getPosition().longitude) < 2)
                            return;
                        else {
                            phoneMarker.remove();
                        }
                    }

                    // Created on first use here or in redrawMarkers or ensureDiffusionIcon,
                    // whichever runs first, and then shared by all three.
                    if (iconFactory == null) {
                        iconFactory = new MarkerIconFactory();
                    }

                    // The phone drawable is turned into a bitmap descriptor once and reused by
                    // every later phone marker.
                    if (phoneIcon == null) {
                        phoneMarkerUpdating = true;
                        phoneIcon = iconFactory.createDrawableIcon(getContext().getDrawable(R.drawable.phone));
                    } else if (phoneMarkerUpdating) {
                        phoneMarkerUpdating = false;
                    }

                    // This marker is not added to phoneMarkers, so redrawMarkers never removes it;
                    // only a later broadcast or map.clear does.
                    LatLng ll = new LatLng(l.getLatitude(), l.getLongitude());

                    com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
                    options.position(ll);
                    options.snippet(getString(R.string.telephonePos));
                    options.icon(phoneIcon);
                    // Centering the anchor puts the middle of the icon, not its bottom edge, on
                    // the position.
                    options.anchor(0.5f, 0.5f); //anchor icona
                    // Kept so the next broadcast can measure the distance from it and remove it.
                    phoneMarker = map.addMarker(options);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Each LogFileEntry pairs a LocationSample with the map marker drawn for it, which
     * redrawMarkers sets and later removes. Entries are kept in arrival order, so the last one is
     * the newest point.
     */
    private List<LogFileEntry> scanMarkers = new ArrayList<>();
    private List<LogFileEntry> phoneMarkers = new ArrayList<>();
    /**
     * Each ErrorKey pairs the MarkerOptions used to draw a cell with the cell itself; its position
     * serves both fitMapBounds and onInfoWindowClick.
     */
    private List<ErrorKey> cellMarkers = new ArrayList<>();
    private List<ErrorKey> otherMarkers = new ArrayList<>();

    /**
     * Both polylines are removed and added again on every redraw, so these fields always point at
     * the latest pair.
     */
    private Polyline scanPathLine;
    /**
     * Read by redrawMarkers so a rebuilt scan path keeps the visibility the user chose.
     */
    private CheckBox cbxPath;
    private Polyline phonePathLine;

    private com.google.android.gms.maps.model.Marker phoneMarker;
    /**
     * Built by the receiver the first time it draws the phone marker.
     */
    com.google.android.gms.maps.model.BitmapDescriptor phoneIcon;
    /**
     * One icon serves both cell marker lists.
     */
    private com.google.android.gms.maps.model.BitmapDescriptor diffusionIcon;

    MarkerIconFactory iconFactory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_last_scan_path, container, false);

        //Map
        com.google.android.gms.maps.SupportMapFragment mapFragment = (com.google.android.gms.maps.SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        // The child fragment manager can still hold the map fragment when the view is created
        // again, in which case it is reused instead of added twice.
        if (mapFragment == null) {
            FragmentManager manager = getChildFragmentManager();
            mapFragment = new com.google.android.gms.maps.SupportMapFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.map_container, mapFragment, "deviceMap");
            transaction.commit();
            // Runs the commit at once so the new map fragment is in place before getMapAsync is
            // called on it.
            manager.executePendingTransactions();
        }
        // onMapReady runs later with the map; until then the static map field may be null or still
        // hold an earlier map.
        mapFragment.getMapAsync(this);

        // The order matters: index 0 and 1 line up with the map type constants NORMAL (1) and
        // SATELLITE (2) through the offset of one used below.
        CharSequence[] mapTypeNames = new CharSequence[2];
        mapTypeNames[0] = getString(R.string.mapNormalView);
        mapTypeNames[1] = getString(R.string.mapSatelliteView);

        v.findViewById(R.id.mapTypeBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View viewParam) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.SelectMapType));
                // Turns the current type into a list index, for example satellite (2) becomes item
                // 1.
                int checkedItem = map.getMapType() - 1;

                builder.setSingleChoiceItems(mapTypeNames, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Turns the chosen index back into a map type, so item 0 sets NORMAL (1).
                        map.setMapType(which + 1);
                        dialog.dismiss();
                    }
                });

                Dialog dialog = builder.create();
                // Touching outside the dialog closes it without changing the map type.
                dialog.setCanceledOnTouchOutside(true);

                dialog.show();
            }
        });

        cbxPath = v.findViewById(R.id.cbxShowPath);
        cbxPath.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the scan path follows the checkbox; the phone path always stays visible.
                scanPathLine.setVisible(isChecked);
            }
        });

        //clear map positions
        v.findViewById(R.id.mapClearBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One listener serves both buttons; only the positive button clears, and either
                // one closes the dialog.
                DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            clearPositions();
                        }

                        dialog.dismiss();
                    }
                };

                androidx.appcompat.app.AlertDialog.Builder dlg = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                dlg.setMessage(getString(R.string.ConfirmClearMapPositions));
                dlg.setPositiveButton(getString(R.string.Yes), cl);
                dlg.setNegativeButton(getString(R.string.No), cl);
                dlg.show();
            }
        });

        return v;
    }

    @Override
    public void onMapReady(final com.google.android.gms.maps.GoogleMap googleMap) {//METODO DI SISTEMA ESEGUITO CON getMapAsync
        // Stored in the static field so the receiver, the redraw and the bounds fitting all draw
        // on this map.
        map = googleMap;

        if (googleMap != null) {
            // Zoom level 1 shows almost the whole world until fitMapBounds moves the camera to the
            // stored points.
            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(1));
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setZoomGesturesEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(true);
            map.getUiSettings().setMapToolbarEnabled(true);
            map.getUiSettings().setCompassEnabled(true);

            // Info window taps go to onInfoWindowClick, which opens the matching dialog.
            map.setOnInfoWindowClickListener(this);

            // Draws the samples that were appended before the map was ready.
            redrawMarkers();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Pairs with the registration in onResume, so each appearance registers the receiver once and
        // each onPause removes it.
        if (getContext() != null)
            getContext().unregisterReceiver(positionReceiver);
    }

    @Override
    public void onResume() {//METODO DI SISTEMA ESEGUITO ogni volta che il fragment appare
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("bts_new_position_available");

        // Registered on every appearance; onPause undoes it, keeping registrations balanced.
        if (getContext() != null)
            getContext().registerReceiver(positionReceiver, filter);

        // Frames every stored point each time the fragment appears; with no points the bounds
        // builder throws and the camera stays where it was.
        fitMapBounds();
    }

    /**
     * Appends a phone sample to the phone track and redraws. A point at exactly 0,0 is dropped,
     * and so is one within 2 meters of the last stored phone sample; for example a sample 1 m from
     * the previous one adds nothing.
     */
    public void addPhonePosition(LocationSample l) {
        LatLng ll = l.toLatLng();

        try {
            double lat = ll.latitude;
            double lon = ll.longitude;

            Log.d("MAP_DBG", "addPhoneScanPosition");

            if (lat == 0 && lon == 0) {
                return;
            }

            // Compares only with the newest entry, so slow drift in steps under 2 meters is never
            // recorded.
            if (phoneMarkers.size() > 0) {
                LogFileEntry lastEntry = phoneMarkers.get(phoneMarkers.size() - 1);
                double d = LocationUtils.distanceMeters(lat, lon, lastEntry.getSource().getLatitude(), lastEntry.getSource().getLongitude());

                if (d < 2) return; //non c'è stato movimento
            }

            // The marker starts as null; redrawMarkers sets it when it draws this entry.
            phoneMarkers.add(new LogFileEntry(null, l));
            // Rebuilds every marker and both paths, so the work grows with the number of stored
            // samples.
            redrawMarkers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same rules as addPhonePosition, applied to the scan track: an exact 0,0 point or one within
     * 2 meters of the last scan sample is dropped.
     */
    public void addScanPosition(LocationSample l) {
        LatLng ll = l.toLatLng();

        try {
        double lat = ll.latitude;
        double lon = ll.longitude;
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
     * empty paths. The next position broadcast draws a new phone marker.
     */
    public void clearPositions() {
        // map.clear also removes the cell markers and the live phone marker, which have no other
        // removal path.
        if (map != null)
            map.clear();
        // With no phone marker left, the next broadcast skips the distance check and draws a fresh
        // marker.
        phoneMarker = null;
        if (scanPathLine != null)
            scanPathLine.remove();

        if (phonePathLine != null)
            phonePathLine.remove();

        // Emptying the cell lists also lets addCellMarkers and addOtherMarkers draw the same cells
        // again, since their duplicate checks look only at these lists.
        this.scanMarkers.clear();
        this.phoneMarkers.clear();
        this.cellMarkers.clear();
        this.otherMarkers.clear();

        Log.d("MAP_DBG", "Clear positions");
    }

    /**
     * Rebuilds both point sets from the lists. The old marker held by each entry is handled before
     * setMarker replaces it, which is why the two loops over the lists come first.
     */
    private void redrawMarkers() {//ricreo i markers
        // Markers and polylines are removed first so that each redraw leaves exactly one marker
        // per entry and one line per track.
        Log.d("MAP_DBG", "drawMap");

        for (LogFileEntry me : phoneMarkers) {
            if (me.getMarker() != null)
                me.getMarker().remove();

        }

        for (LogFileEntry me : scanMarkers) {
            if (me.getMarker() != null)
                me.getMarker().remove();
        }

        if (scanPathLine != null)
            scanPathLine.remove();

        if (phonePathLine != null)
            phonePathLine.remove();

        List<LatLng> positions;
        List<LatLng> phonePositions;
        LocationSample data;
        LatLng position;
        com.google.android.gms.maps.model.BitmapDescriptor icon;

        positions = new ArrayList<>();
        // The last index gets a different icon so the newest point stands out; with three entries,
        // index 2 gets lastScanPointIcon and indexes 0 and 1 get scanPointIcon.
        for (int i = 0; i < scanMarkers.size(); i++) {
            data = scanMarkers.get(i).getSource();
            position = data.toLatLng();
            com.google.android.gms.maps.model.Marker scanMarker;

            try {
                if (iconFactory == null) iconFactory = new MarkerIconFactory();

                if (i == scanMarkers.size() - 1)
                    icon = iconFactory.lastScanPointIcon();
                else
                    icon = iconFactory.scanPointIcon();

                //create snippet
                StringBuilder snippet = new StringBuilder();
                // Lists at most ten cell keys, one per line. With twelve cells the snippet has ten
                // lines followed by "...", while with exactly ten the loop ends without adding
                // "...".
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
                com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
                options.position(position);
                options.icon(icon);
                options.snippet(snippet.toString());
                options.anchor(0.5f, 0.5f); //anchor icona

                scanMarker = map.addMarker(options);
                // Stores the new marker in its entry so the next redraw can remove it.
                scanMarkers.get(i).setMarker(scanMarker);
            } catch (Exception ex) {
                // A failure here only skips this point's marker; the position below is still added
                // to the path.
                ex.printStackTrace();
            }

            // Added outside the try so the path includes every stored position, even those whose
            // marker could not be drawn.
            positions.add(position);
        }

        //<editor-fold desc="DISEGNA TELEPHONE MARKERS">

        //disegna i track markers
        phonePositions = new ArrayList<>();
        // Same steps as the scan loop, with phone icons; the last phone entry gets
        // lastPhonePointIcon.
        for (int i = 0; i < phoneMarkers.size(); i++) {
            data = phoneMarkers.get(i).getSource();
            position = data.toLatLng();
            com.google.android.gms.maps.model.Marker phonePointMarker;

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
                // The same ten-key limit as the scan snippet.
                for (CellInfo2 ce : data.getCellInfos()) {
                    if (entryCount >= 10) {
                        snippet.append("...");
                        break;
                    }

                    snippet.append(ce.getKey()).append("\n");
                    entryCount++;
                }

                //crea il marcatore
                com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
                options.position(position);
                options.icon(icon);
                options.snippet(snippet.toString());
                options.anchor(0.5f, 0.5f); //anchor icona

                phonePointMarker = map.addMarker(options);
                // Stores the new marker in its entry so the next redraw can remove it.
                phoneMarkers.get(i).setMarker(phonePointMarker);
                Log.d("MAP_DBG", "Marker added");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // As in the scan loop, the position joins the path even when drawing the marker
            // failed.
            phonePositions.add(position);
        }
        //</editor-fold>

        //<editor-fold desc="DISEGNA PERCORSO SCAN BLUETOOO">
        //crea il path di tutti i valori
        com.google.android.gms.maps.model.PolylineOptions pathOptions = new com.google.android.gms.maps.model.PolylineOptions();
        // An empty list still yields a polyline with no points, which draws nothing but keeps
        // scanPathLine non-null for the checkbox.
        pathOptions.addAll(positions);
        // The scan path is 8 pixels wide and the phone path 6, so the scan line is the thicker of
        // the two.
        pathOptions.width(8);
        pathOptions.color(Color.parseColor(LastScanPathFragment.BTS_COLOR));
        pathOptions.clickable(true); //clickable = true
        scanPathLine = map.addPolyline(pathOptions);

        //</editor-fold>

        //<editor-fold desc="DISEGNA PERCORSO TELEFONO">
        //crea il path di tutti i valori
        com.google.android.gms.maps.model.PolylineOptions pathPhoneOptions = new com.google.android.gms.maps.model.PolylineOptions();
        pathPhoneOptions.addAll(phonePositions);
        pathPhoneOptions.width(6);
        pathPhoneOptions.color(Color.parseColor(LastScanPathFragment.TELEPHONE_COLOR));
        pathPhoneOptions.clickable(true); //clickable = true
        phonePathLine = map.addPolyline(pathPhoneOptions);

        //</editor-fold>
        // The new scan path follows the "show path" checkbox, like the one it replaces.
        scanPathLine.setVisible(cbxPath.isChecked());
    }

    /**
     * Builds the entire info window as a vertical layout with one black line of text; the adapters
     * below return it from getInfoWindow, so it replaces the default frame.
     */
    private View createInfoView(String title) {//SETTA IL TITOLO sul NUOVO LAYOUT del MARKER che mi sono disegnato
        LinearLayout infoWindowLay = new LinearLayout(getContext());
        infoWindowLay.setOrientation(LinearLayout.VERTICAL);

        TextView infoWindowText = new TextView(getContext());
        infoWindowText.setTextColor(Color.BLACK);
        infoWindowText.setText(title);

        infoWindowLay.addView(infoWindowText);
        return infoWindowLay;
    }

    /**
     * The tapped marker is matched by exact position against the lists in this order: scan, phone,
     * cell and other. The first match wins, so a scan and phone point at the same coordinates open
     * the scan sample. A marker that matches none, such as the live phone marker, opens nothing.
     */
    @Override
    public void onInfoWindowClick(final com.google.android.gms.maps.model.Marker marker) {//COSA FARE CLICCANDO SU UN MARKER
        //uno dei marker delle posizioni telefono/ble
        LocationSample dataSource;
        for (LogFileEntry ms : scanMarkers) {
            dataSource = ms.getSource();
            // LatLng equality compares latitude and longitude exactly, which works because markers
            // are placed at the positions taken from these same samples.
            if (dataSource.toLatLng().equals(marker.getPosition())) {
                androidx.fragment.app.DialogFragment dlg = CellsDialogFragment.newInstance(dataSource);
                dlg.show(getParentFragmentManager(), "CELLS_CODES_DIALOG");
                return;
            }
        }

        for (LogFileEntry ms : phoneMarkers) {
            dataSource = ms.getSource();
            if (dataSource.toLatLng().equals(marker.getPosition())) {
                androidx.fragment.app.DialogFragment dlg = CellsDialogFragment.newInstance(dataSource);
                dlg.show(getParentFragmentManager(), "CELLS_CODES_DIALOG");
                return;
            }
        }


        // Cell entries are matched through the position stored in their MarkerOptions and open the
        // tower dialog for that cell.
        for (ErrorKey ed : cellMarkers) {
            if (ed.getMarkerOptions().getPosition().equals(marker.getPosition())) {
                androidx.fragment.app.DialogFragment d = CellTowerInfoDialog.newInstance(ed.getCellRef());
                d.show(getParentFragmentManager(), "cell_tower_info_dialog");
                return;
            }
        }

        for (ErrorKey ed : otherMarkers) {
            if (ed.getMarkerOptions().getPosition().equals(marker.getPosition())) {
                androidx.fragment.app.DialogFragment d = CellTowerInfoDialog.newInstance(ed.getCellRef());
                d.show(getParentFragmentManager(), "cell_tower_info_dialog");
                return;
            }
        }
    }

    //<editor-fold desc="DIFFUSIONI">


    private void ensureDiffusionIcon() {
        // Lazily builds the shared factory and the diffusion icon; both cell marker methods call
        // this before they use diffusionIcon.
        if (iconFactory == null) {
            iconFactory = new MarkerIconFactory();
        }

        if (this.diffusionIcon == null) {
            this.diffusionIcon = iconFactory.createDrawableIcon(getContext().getDrawable(R.drawable.ic_diffusion));
        }
    }

    /**
     * A null or empty list is ignored. Each entry is recorded at once while its marker is drawn
     * later on the UI thread, which needs getActivity() to be non-null.
     */
    public void addCellMarkers(List<app.network.api.CellInfo2> diffusions) {
        // Duplicates are checked only against cellMarkers, so a cell also passed to
        // addOtherMarkers is drawn in both lists.
        if (diffusions == null || diffusions.size() == 0) return;

        ensureDiffusionIcon();

        for (final app.network.api.CellInfo2 cell : diffusions) {
            // The check builds a key with null options and asks the list whether it holds an equal
            // one, so whether a cell counts as a duplicate rests on how ErrorKey compares.
            if (cellMarkers.contains(new ErrorKey(null, cell)))
                continue;

            final com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();

            markerOptions.position(new LatLng(cell.getLatitude(), cell.getLongitude()));

            markerOptions.icon(diffusionIcon);
            markerOptions.snippet(cell.getCode());

            ErrorKey ed = new ErrorKey(markerOptions, cell);

            // Recorded before posting, so fitMapBounds and onInfoWindowClick already see the cell before its
            // marker appears.
            cellMarkers.add(ed);
            // runOnUiThread runs the block at once on the UI thread and posts it from any other
            // thread, so the marker may appear after this method returns.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The returned marker is not stored, so redrawMarkers never removes it; it
                        // stays on the map until map.clear.
                        map.addMarker(markerOptions);
                        // The adapter is map-wide and is set again for each cell, with the same
                        // behavior each time; once set, every marker's info window, scan and phone
                        // points included, shows its snippet through createInfoView.
                        map.setInfoWindowAdapter(new com.google.android.gms.maps.GoogleMap.InfoWindowAdapter() {

                            @Override
                            public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
                                return null;
                            }

                            @Override
                            public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                                return LastScanPathFragment.this.createInfoView(marker.getSnippet());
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
     * Works like addCellMarkers but records into otherMarkers, which has its own duplicate check;
     * those entries open the same tower dialog when tapped.
     */
    public void addOtherMarkers(List<app.network.api.CellInfo2> cells) {
        if (cells == null || cells.size() == 0) return;

        ensureDiffusionIcon();

        for (final app.network.api.CellInfo2 cell : cells) {
            // Built the same way as in addCellMarkers, so the match again rests on ErrorKey
            // equality.
            if (otherMarkers.contains(new ErrorKey(null, cell))) continue;

            final com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();

            markerOptions.position(new LatLng(cell.getLatitude(), cell.getLongitude()));

            markerOptions.icon(diffusionIcon);
            markerOptions.snippet(cell.getCode());

            ErrorKey ed = new ErrorKey(markerOptions, cell);

            // Recorded before the marker is posted, so fitMapBounds and onInfoWindowClick already
            // see this cell.
            otherMarkers.add(ed);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Not stored, so only map.clear removes this marker.
                        map.addMarker(markerOptions);
                        // Replaces the adapter set by any earlier call with an identical one that
                        // applies to every marker on the map.
                        map.setInfoWindowAdapter(new com.google.android.gms.maps.GoogleMap.InfoWindowAdapter() {

                            @Override
                            public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
                                return null;
                            }

                            @Override
                            public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                                return LastScanPathFragment.this.createInfoView(marker.getSnippet());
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

            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            if(scanMarkers != null){
                for (LogFileEntry me : scanMarkers) {
                    boundsBuilder.include(me.getSource().toLatLng());
                }
            }

            if(phoneMarkers != null){
                for (LogFileEntry me : phoneMarkers) {
                    boundsBuilder.include(me.getSource().toLatLng());
                }
            }

            if(this.cellMarkers != null){
                for (ErrorKey me : this.cellMarkers) {
                    // Cell entries contribute the position saved in their MarkerOptions, the same
                    // one their marker was drawn at.
                    boundsBuilder.include(me.getMarkerOptions().getPosition());
                }
            }

            if(this.otherMarkers != null){
                for (ErrorKey me : this.otherMarkers) {
                    boundsBuilder.include(me.getMarkerOptions().getPosition());
                }
            }

            com.google.android.gms.maps.CameraUpdate cu = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50);
            map.animateCamera(cu);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
