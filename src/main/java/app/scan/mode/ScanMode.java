/*
 * Lists the scan modes; each carries a numeric code and a display name read from Android string
 * resources when the enum is first initialized.
 */
package app.scan.mode;

import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.bts_services.App;

public enum ScanMode {
	TOTAL(1,1, R.string.scan_modes_total_name, R.string.scan_modes_total_desc, R.string.scan_modes_total_long_desc),
	GSM(2, -1, R.string.scan_modes_gsm_name,R.string.scan_modes_gsm_desc,R.string.scan_modes_gsm_long_desc),
	UMTS(3, -1, R.string.scan_modes_umts_name, R.string.scan_modes_umts_desc, R.string.scan_modes_umts_long_desc),
    ACTIVESET(4, 3, R.string.scan_modes_activeset_name, R.string.scan_modes_activeset_desc, R.string.scan_modes_activeset_long_desc),
	/**
	 * All resource ids are -1, so this mode's name is null and callers of getName must allow for
	 * that.
	 */
	UMTSCON(5, -1,-1,-1,-1),
    LTECON(6, 2, R.string.scan_modes_lte_name, R.string.scan_modes_lte_desc, R.string.scan_modes_lte_long_desc),
    TOTALWITHLTE(7, 0, R.string.scan_modes_totalwithlte_name,R.string.scan_modes_totalwithlte_desc,R.string.scan_modes_totalwithlte_long_desc);


    public int code;
    public String name;

    /**
     * Runs once for each constant when the enum loads, so App.getAppContext() must already return
     * a context or initializing ScanMode fails.
     */
    private ScanMode(int code,int num, int nameId, int shortDescId, int descId) {
        this.code = code;
        this.name= (nameId!=-1?App.getAppContext().getString(nameId):null);
        if (shortDescId!=-1) {
            App.getAppContext().getString(shortDescId);
        }
        if (descId!=-1) {
            App.getAppContext().getString(descId);
        }
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }


}
