/*
 * Holds one observed cell, keyed by mcc, mnc, lac and cid joined with hyphens, with its network
 * type, radio readings and a running signal sum. addSignal adds readings so getAverageSignal can
 * divide signalSum by sampleCount. Equality and hashing combine network type, key and
 * cellModeFlag, so one cell seen under another type or mode counts as distinct.
 */
package app.location.model;

import java.util.Objects;

public class CellInfo2 {

    public String mnc;
    public String mcc;
    public String lac;
    public String cid;
    public NetworkType networkType;
    public int signalSum;
    public int c1;
    public int c2;
    public int ta;
    public int arfcn;
    public boolean cellModeFlag;
    public boolean genuine;
    /**
     * Starts at 1 so the signalSum given to a constructor counts as the first sample.
     */
    public int sampleCount = 1;

    public CellInfo2() {
    }

    public CellInfo2(String cellKey, NetworkType networkType, int signalSum, int c1, int c2, int ta, int arfcn, boolean cellModeFlag, boolean genuine) {
        // The key must have four hyphen-separated parts, as in "262-01-1234-5678"; fewer throws
        // ArrayIndexOutOfBoundsException.
        String[] cellKeySplit = cellKey.split("-");
        this.mcc = cellKeySplit[0];
        this.mnc = cellKeySplit[1];
        this.lac = cellKeySplit[2];
        this.cid = cellKeySplit[3];

        this.networkType = networkType;
        this.signalSum = signalSum;
        this.c1 = c1;
        this.c2 = c2;
        this.ta = ta;
        this.arfcn = arfcn;
        this.cellModeFlag = cellModeFlag;
        this.genuine = genuine;
    }

    public CellInfo2(String mcc, String mnc, String lac, String cid, NetworkType networkType, int signalSum, int c1, int c2, int ta, int arfcn, boolean cellModeFlag, boolean genuine) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
        this.networkType = networkType;
        this.signalSum = signalSum;
        this.c1 = c1;
        this.c2 = c2;
        this.ta = ta;
        this.arfcn = arfcn;
        this.cellModeFlag = cellModeFlag;
        this.genuine = genuine;
    }

    /**
     * c1, c2, ta and arfcn stay 0 and cellModeFlag false.
     */
    public CellInfo2(String mcc, String mnc, String lac, String cid, NetworkType networkType, int signalSum, boolean genuine) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
        this.networkType = networkType;
        this.signalSum = signalSum;
        this.genuine = genuine;
    }

    public int getArfcn() {
        return arfcn;
    }

    public int getAverageSignal() {
        // Integer division truncates toward zero: a sum of -185 over 2 samples gives -92.
        return signalSum / sampleCount;
    }

    public int getC1() {
        return c1;
    }

    public int getC2() {
        return c2;
    }

    public String getKey() {
        // A null part appears as "null"; keys compare as text, so "01" and "1" differ.
        return mcc + "-"
                + mnc + "-"
                + lac + "-"
                + cid;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellInfo2)) {
            return false;
        }

        CellInfo2 cellInfo2 = (CellInfo2) o;

        return networkType == cellInfo2.getNetworkType() && getKey().equals(cellInfo2.getKey()) && isCellModeFlag() == cellInfo2.isCellModeFlag();
    }

    @Override
    public int hashCode() {
        return Objects.hash(networkType, getKey(), cellModeFlag);
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getSignalSum() {
        return signalSum;
    }

    public int getTa() {
        return ta;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public void addSignal(int signal) {
        signalSum += signal;
        sampleCount++;
    }

    public boolean isGenuine() {
        return genuine;
    }

    public boolean isCellModeFlag() {
        return cellModeFlag;
    }
}
