package app.devicemap;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.zalrilix.btstracker.R;

import app.location.model.CellInfo2;
import app.location.model.LocationSample;
import app.dialog.CellTowerInfoDialog;
import app.ui.logs.ErrorKey;
import app.ui.logs.LogFileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows survey points and cell towers as markers. A tap on a marker opens a dialog for the
 * matching survey point or tower.
 */
public class CellsMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    /**
     * Static, so every instance shares it, and the last onMapReady() call overwrites it. It stays null
     * until onMapReady() runs.
     */
    public static GoogleMap map;

    public BitmapDescriptor surveyIcon;

    public BitmapDescriptor towerIcon;

    public MarkerIconFactory iconFactory;

    public List<Marker> mapMarkers;

    public List<LogFileEntry> surveyMarkers;

    public List<ErrorKey> towerMarkers;

    public LatLngBounds.Builder boundsBuilder;


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before the null check, so a null argument also clears the shared reference.
        CellsMapFragment.map = googleMap;

        if (googleMap != null){
            googleMap.clear();

            CellsMapFragment.map.animateCamera(CameraUpdateFactory.zoomTo(1.0F));
            CellsMapFragment.map.getUiSettings().setMyLocationButtonEnabled(true);
            CellsMapFragment.map.getUiSettings().setZoomGesturesEnabled(true);
            CellsMapFragment.map.getUiSettings().setZoomControlsEnabled(true);
            CellsMapFragment.map.getUiSettings().setMapToolbarEnabled(true);
            CellsMapFragment.map.getUiSettings().setCompassEnabled(true);

            // Registers this fragment with the map; onInfoWindowClick() below receives the tapped marker.
            CellsMapFragment.map.setOnInfoWindowClickListener(this);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.scans_map_fragment, container, false);

        // Reuses the child fragment already in map_container, so re-creating the view does not add
        // a second one.
        SupportMapFragment mapFragment =
                (SupportMapFragment) this.getChildFragmentManager().findFragmentById (R.id.map_container);

        if (mapFragment == null) {
            //It's not present so it must be added.
            FragmentManager fm = this.getChildFragmentManager();
            mapFragment = new SupportMapFragment();

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.map_container, mapFragment, deviceMapFragmentName);
            ft.commit();
            fm.executePendingTransactions();
        }

        //Costruisco le icone della mappa
        iconFactory = new MarkerIconFactory();
        surveyIcon = iconFactory.createBlueCircleIcon();
        // The result is discarded; only surveyIcon and towerIcon are kept.
        iconFactory.createDrawableIcon(getActivity().getDrawable(R.drawable.ic_edit_location_black_24dp));

        towerIcon = iconFactory.createDrawableIcon(getActivity().getDrawable(R.drawable.ic_diffusion));

        mapFragment.getMapAsync(this);

        final CharSequence[] mapTypes= { getString(R.string.mapNormalView), getString(R.string.mapSatelliteView) };

        // Btn per cambiare la tipologia di mappa
        rootView.findViewById(R.id.mapTypeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                alertDialogBuilder.setTitle(getString(R.string.SelectMapType));

                // The dialog list is zero-based and the map type values start at 1. For example,
                // map type 2 preselects index 1, and picking index 0 sets type 1. map must already
                // be set when the button is pressed.
                alertDialogBuilder.setSingleChoiceItems(mapTypes, map.getMapType() - 1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        map.setMapType(item + 1);
                        dialog.dismiss();
                    }
                });

                Dialog dialog = alertDialogBuilder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });


        return rootView;
    }

    public static List<Marker> getMapMarkers(CellsMapFragment cellsMapFragment) {
        return cellsMapFragment.mapMarkers;
    }

    public static List<Marker> setMapMarkers(CellsMapFragment cellsMapFragment, List<Marker> mapMarkers) {
        // Returns the list it has just assigned.
        return cellsMapFragment.mapMarkers = mapMarkers;
    }

    /**
     * Does nothing unless the bounds, the map and the activity all exist. The camera move waits
     * for the callback passed to setOnMapLoadedCallback().
     */
    public void moveCameraToBounds() {

        if (boundsBuilder != null && map != null && getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    map.setOnMapLoadedCallback (new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {

                            try {
                                //Muove la mappa in modo da rendere visibili tutti i marker.
                                //Il secondo parametro di newLatLngBounds viene utilizzato per aggiungere un margine vuoto tutto intorno alla mappa espresso in pixel
                                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),  60 / 2);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        map.animateCamera(cu);
                                    }
                                });
                            }
                            catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

        }

    }

    /**
     * Elimina i marker precedentemente aggiunti
     */
    public void removeMapMarkers() {

        // Posts one UI-thread removal per marker. The list itself is kept.
        if (mapMarkers != null && mapMarkers.size() > 0) {

            for (final Marker marker : mapMarkers)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        marker.remove();
                    }
                });
        }
    }

    /**
     * Mostra a mappa le torri celle
     *
     * @param cellInfos Torri cella da mostrare in mappa
     */
    public void showTowerMarkers (List<app.network.api.CellInfo2> cellInfos) {


        // A null or empty list does nothing and leaves the previous towerMarkers in place.
        // boundsBuilder must already exist; showSurveyMarkers() creates it.
        if (cellInfos != null && cellInfos.size() != 0) {

            towerMarkers = new ArrayList<>();
            mapMarkers = new ArrayList<>();

            for (app.network.api.CellInfo2 cellInfo : cellInfos) {

                LatLng loc = new LatLng(cellInfo.getLatitude(), cellInfo.getLongitude());

                //Aggiorna il costruttore che mantiene le coordinate dei punti in mappa che devono essere visibili simultaneamente
                //La camera verrà poi posizionata in modo da mostrare tutti i marker
                boundsBuilder.include(loc);

                final MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(loc);
                markerOptions.icon(towerIcon);
                markerOptions.snippet(cellInfo.getCode());

                // Pairs each marker's options with its tower so onInfoWindowClick() can find the tower for a
                // tapped marker.
                towerMarkers.add(new ErrorKey(markerOptions, cellInfo));

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            mapMarkers.add(map.addMarker(markerOptions));

                            //Imposta la vista mostrata nella finestra informativa dei marker
                            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                                @Override
                                public View getInfoContents(Marker marker) {
                                    return null;
                                }

                                @Override
                                public View getInfoWindow(Marker marker) {

                                    // The info view is a single black TextView showing marker.getSnippet().
                                    LinearLayout info = new LinearLayout(getContext());
                                    info.setOrientation(LinearLayout.VERTICAL);

                                    TextView codes = new TextView(getContext());
                                    codes.setTextColor(Color.BLACK);
                                    codes.setText(marker.getSnippet());
                                    info.addView(codes);

                                    return info;
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            //Dopo aver aggiunto tutti i marker sposto la camera in modo da renderli tutti visibili
            moveCameraToBounds();
        }

    }

    /**
     * Aggiunge in mappa i marker dei punti rilevati
     *
     * @param samples Lista dei punti da mostrare in mappa
     */
    public void showSurveyMarkers(final List<LocationSample> samples, List<Integer> visibleCells) {

        // Clearing is posted to the UI thread, so it runs after any work already queued there.
        if (map != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    map.clear(); //Pulizia mappa
                }
            });
        }

        // A null list still clears the map, but surveyMarkers and boundsBuilder keep their old
        // values.
        if (samples == null)
            return;

        //Lista LogFileEntry da utilizzare per il click listener dei marker in mappa
        surveyMarkers = new ArrayList<>();
        List<LatLng> lastMarkers = new ArrayList ();
        // A fresh builder, so the camera fits only this batch and any towers added afterwards.
        boundsBuilder = new LatLngBounds.Builder();

        //Contatore utilizzato per spostare leggermente i marker con le stesse coordinate
        int cellsCounter = 1;

        for (LocationSample sample : samples) {

            //Salto il marker se la sua posizione non è disponibile
            if (sample.toLatLng() == null) {
                continue;
            }

            LatLng loc = sample.toLatLng();

            //Modifico di pochissimo le coordinate dei marker per mostrarli in mappa anche se appartenenti allo stesso punto
            if (lastMarkers.contains(loc))
                while (lastMarkers.contains(loc)) {

                    if (cellsCounter % 2 == 0) //Sposta alternativamente la latitudine o la longitudine del marker
                        loc = new LatLng(loc.latitude + (float) cellsCounter * 0.000001f , loc.longitude);
                    else
                        loc = new LatLng(loc.latitude , loc.longitude + (float) cellsCounter * 0.000001f);

                    cellsCounter ++;
                }

            StringBuilder descriptionBuilder = new StringBuilder();

            boolean noCell = true;

            int listSize = 0;

            List<CellInfo2> cells = sample.getCellInfos();
            if (cells != null && cells.size() > 0)
                for (CellInfo2 cell : cells) {

                    // At most 10 keys are listed. A point with 12 cells shows 10 lines followed by
                    // "...". With exactly 10 cells there is no "...".
                    if (listSize >= 10) {
                        descriptionBuilder.append("...");
                        break;
                    }

                    descriptionBuilder.append(cell.getKey());
                    descriptionBuilder.append("\n");

                    listSize++;
                    noCell = false;
                }


            // Stores the shifted position, so later points at the same spot also clash with it and
            // move further.
            lastMarkers.add(loc);
            //Aggiorna il costruttore che mantiene le coordinate dei punti in mappa che devono essere visibili simultaneamente
            //La camera verrà poi posizionata in modo da mostrare tutti i marker
            boundsBuilder.include(loc);

            // True when the cell list is null or empty.
            if (noCell)
                descriptionBuilder.append(getContext().getString(R.string.no_cells_codes));

            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(loc);
            markerOptions.icon(surveyIcon);
            markerOptions.snippet(descriptionBuilder.toString());

            // Kept so onInfoWindowClick() can match a tapped marker back to its survey point.
            surveyMarkers.add(new LogFileEntry(markerOptions, sample));

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        map.addMarker(markerOptions);

                        //Imposta la vista mostrata nella finestra informativa dei marker
                        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                            @Override
                            public View getInfoContents(Marker marker) {
                                return null;
                            }

                            @Override
                            public View getInfoWindow(Marker marker) {

                                LinearLayout info = new LinearLayout(getContext());
                                info.setOrientation(LinearLayout.VERTICAL);

                                TextView codes = new TextView(getContext());
                                codes.setTextColor(Color.BLACK);
                                codes.setText(marker.getSnippet());
                                info.addView(codes);

                                return info;
                            }
                        });
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Survey markers are checked before towers. The first match opens its dialog and returns. With
     * no match, nothing happens. surveyMarkers must be set before any tap, and towerMarkers before a
     * tap that reaches the second loop.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

        for (LogFileEntry entry : surveyMarkers) {
            if (entry.getMarkerOptions().getPosition().equals(marker.getPosition())) {

                CellsDialogFragment cellsDialogFragment = CellsDialogFragment.newInstance(entry.getSource());
                cellsDialogFragment.show(getParentFragmentManager(), "CELLS_CODES_DIALOG");

                return;
            }
        }

        for (ErrorKey data : towerMarkers) {
            if (data.getMarkerOptions().getPosition().equals(marker.getPosition())) {

                CellTowerInfoDialog cellTowerInfoDialog = CellTowerInfoDialog.newInstance(data.getCellRef());
                cellTowerInfoDialog.show(getParentFragmentManager(), "cell_tower_info_dialog");

                return;
            }
        }
    }


    /**
     * Tag used when the child map fragment is added.
     */
    private final static String deviceMapFragmentName = "deviceMap";

}
