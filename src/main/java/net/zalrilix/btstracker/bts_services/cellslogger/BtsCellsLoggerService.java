/*
 * Polls the phone's cell radio and location on the main thread and sends each pass out as
 * broadcasts limited to this app. onCreate registers the receiver for the start and stop logging
 * actions and posts readTask. readTask calls readCells and schedules itself again, so a pass runs
 * every AppState.mediumDelayMs until onDestroy removes it. The location listener only stores the
 * newest fix in lastLocation; readCells attaches it to every record and uses it to decide whether
 * rows are written. The static logging flag is the switch the receiver sets and readCells reads.
 */
package net.zalrilix.btstracker.bts_services.cellslogger;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import app.cellinfo.CellMode;
import app.cellinfo.CellRecord;
import app.cellinfo.LogFileWriter;
import app.devicemap.AppState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runs while the app runs. Every few seconds it broadcasts the phone's position and cells (the
 * serving cell first), and while logging it appends the cells to
 * BTSHardware/PhoneLogs/&lt;LOG_NAME&gt;.txt.
 */
public class BtsCellsLoggerService extends Service {

    /**
     * Static, so every instance shares it. onDestroy sets it back to false, so after a restart
     * logging waits for a new start action.
     */
    public static boolean logging = false;

    public Handler handler;
    public TelephonyManager telephonyManager;
    public LocationManager locationManager;
    public Location lastLocation;
    /**
     * Keeps readCells from registering location updates again once they are in place.
     */
    public boolean locationRequested = false;

    public final Runnable readTask = new Runnable() {
        @Override
        public void run() {
            readCells();
            // Rescheduled after the pass, so passes never overlap and each interval counts from
            // the end of the pass before it.
            handler.postDelayed(this, AppState.mediumDelayMs);
        }
    };

    public final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Only the newest fix is kept; the other callbacks do nothing.
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public final BroadcastReceiver logReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("bts_start_cell_service_logging".equals(intent.getAction())) {
                // The header is written before the flag is set, so it comes before every row of
                // that log.
                LogFileWriter.writeDeviceHeader(context, intent.getStringExtra("LOG_NAME"));
                logging = true;
            } else if ("bts_stop_cell_service_logging".equals(intent.getAction())) {
                logging = false;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means nothing can bind to this service; it runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("bts_start_cell_service_logging");
        filter.addAction("bts_stop_cell_service_logging");
        registerReceiver(logReceiver, filter);

        // With the main looper every pass runs on the main thread. requestLocationUpdates, given
        // no looper, then delivers fixes on that thread too.
        handler = new Handler(Looper.getMainLooper());
        handler.post(readTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // registers the receiver and starts polling again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing readTask ends the loop that reschedules itself; without this, passes would go
        // on after the service is destroyed.
        handler.removeCallbacks(readTask);
        unregisterReceiver(logReceiver);
        locationManager.removeUpdates(locationListener);
        logging = false;
        super.onDestroy();
    }

    /**
     * Location updates are asked for on each pass until the permission allows them.
     */
    public void requestLocation() {
        try {
            // GPS is tried before network, so the first lastLocation is GPS's last known fix when
            // there is one. With minimum distance 0, updates are limited only by the
            // AppState.shortDelayMs interval.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getProvider(provider) != null) {
                    locationManager.requestLocationUpdates(provider, AppState.shortDelayMs, 0, locationListener);
                    if (lastLocation == null)
                        lastLocation = locationManager.getLastKnownLocation(provider);
                }
            }
            // Reached only when no SecurityException was thrown, so without the permission the
            // next pass tries again.
            locationRequested = true;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void readCells() {
        if (!locationRequested)
            requestLocation();

        if (lastLocation != null) {
            Intent position = new Intent("bts_new_position_available");
            // setPackage limits delivery to receivers in this app.
            position.setPackage(getPackageName());
            position.putExtra("bts_new_position_bundle", lastLocation);
            sendBroadcast(position);
        }

        List<CellInfo> infos = null;
        try {
            infos = telephonyManager.getAllCellInfo();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // With no cell list the pass ends after the position broadcast; no cells are logged or
        // broadcast.
        if (infos == null)
            return;

        String operator = telephonyManager.getNetworkOperator();
        ArrayList<CellRecord> cells = new ArrayList<>();
        for (CellInfo info : infos) {
            // A null operator becomes an empty string, so toRecord can take its length.
            CellRecord record = toRecord(info, operator == null ? "" : operator);
            // Cell types toRecord does not handle are dropped.
            if (record == null)
                continue;
            record.setDate(new Date());
            record.setLocation(lastLocation);
            if (info.isRegistered()) {
                record.addMode(CellMode.SERVING);
                // Registered cells go to the front. With two registered cells, the later one ends
                // up first and is the one left in AppState.servingCell.
                cells.add(0, record);
                AppState.servingCell = record;
            } else {
                record.addMode(CellMode.NEIGHBOR);
                cells.add(record);
            }
        }

        // The CSV row needs a position, so cells seen before the first fix are not written.
        if (logging && lastLocation != null) {
            for (CellRecord record : cells) {
                LogFileWriter.appendLine(record.toCsvLine());
            }
        }

        Intent intent = new Intent("bts_new_cells_available");
        intent.setPackage(getPackageName());
        // The list is sent even when it is empty, so receivers also learn when no cells were
        // found.
        intent.putParcelableArrayListExtra("bts_new_cells_bundle", cells);
        sendBroadcast(intent);
    }

    /**
     * The network type is the NetworkType constant name. LTE and NR cells keep their TAC in lac
     * and their PCI in both pci and psc. MCC and MNC come from the cell when it reports them
     * (API 28 and later), else from the registered operator; ARFCN and BSIC also need API 28.
     */
    public static CellRecord toRecord(CellInfo info, String operator) {
        boolean atLeastP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        String mcc = null, mnc = null;
        CellRecord record = new CellRecord();

        if (info instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
            record.setNetworkType("GSM");
            record.setLac(id.getLac());
            record.setCellId(id.getCid());
            record.setSignalLevel(((CellInfoGsm) info).getCellSignalStrength().getDbm());
            if (atLeastP) {
                mcc = id.getMccString();
                mnc = id.getMncString();
                record.setArfcn(id.getArfcn());
                record.setBsic(id.getBsic());
            }
        } else if (info instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
            record.setNetworkType("WCDMA");
            record.setLac(id.getLac());
            record.setCellId(id.getCid());
            record.setPsc(id.getPsc());
            record.setSignalLevel(((CellInfoWcdma) info).getCellSignalStrength().getDbm());
            if (atLeastP) {
                mcc = id.getMccString();
                mnc = id.getMncString();
                record.setArfcn(id.getUarfcn());
            }
        } else if (info instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
            record.setNetworkType("LTE");
            record.setLac(id.getTac());
            record.setCellId(id.getCi());
            record.setPci(id.getPci());
            record.setPsc(id.getPci());
            record.setSignalLevel(((CellInfoLte) info).getCellSignalStrength().getDbm());
            // Timing advance is set only for LTE.
            record.setTa(((CellInfoLte) info).getCellSignalStrength().getTimingAdvance());
            if (atLeastP) {
                mcc = id.getMccString();
                mnc = id.getMncString();
                record.setArfcn(id.getEarfcn());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info instanceof CellInfoNr) {
            CellIdentityNr id = (CellIdentityNr) ((CellInfoNr) info).getCellIdentity();
            record.setNetworkType("FIVE_G");
            record.setLac(id.getTac());
            record.setCellId(id.getNci());
            record.setPci(id.getPci());
            record.setPsc(id.getPci());
            record.setSignalLevel(((CellInfoNr) info).getCellSignalStrength().getDbm());
            // No API 28 check here, since this branch already requires API 29.
            mcc = id.getMccString();
            mnc = id.getMncString();
            record.setArfcn(id.getNrarfcn());
        } else {
            // Other cell types, and NR below API 29, give null, and readCells skips them.
            return null;
        }

        // Example: operator "12345", with no MCC or MNC from the cell, gives MCC "123" and MNC
        // "45". An operator of three characters or fewer leaves both empty.
        record.setMcc(mcc != null ? mcc : (operator.length() > 3 ? operator.substring(0, 3) : ""));
        record.setMnc(mnc != null ? mnc : (operator.length() > 3 ? operator.substring(3) : ""));
        return record;
    }
}
