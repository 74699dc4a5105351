/*
 * Maps one-byte device error codes to localized descriptions read from Android resources when the
 * enum initializes, so the app context must exist before any constant is first touched. fromCode
 * finds a constant by linear search, getHexCode formats its code in lowercase hex, and
 * getDescription adds a SIM-dependent suffix to the sky-timeout text from shared AppState.
 */
package app.model;

import app.devicemap.AppState;
import app.scan.mode.ScanMode;
import net.zalrilix.btstracker.R;
import net.zalrilix.btstracker.bts_services.App;

public enum ErrorCode
{
    /**
     * Each description is fetched once, at class initialization, so a later locale change does not
     * update these strings.
     */
    ERR_OUT_OF_BUFF_SKY1(0x01, App.getAppContext().getString(R.string.ERR_OUT_OF_BUFF_SKY1_DESC)),
    ERR_OUT_OF_BUFF_SKY2(0x02, App.getAppContext().getString(R.string.ERR_OUT_OF_BUFF_SKY2_DESC)),
    ERR_OUT_OF_BUFF_GPS(0x03, App.getAppContext().getString(R.string.ERR_OUT_OF_BUFF_GPS_DESC)),
    ERR_OUT_OF_BUFF_BT(0x04, App.getAppContext().getString(R.string.ERR_OUT_OF_BUFF_BT_DESC)),

    ERR_STORE_QUEUE_OVERFLOW(0x05, App.getAppContext().getString(R.string.ERR_STORE_QUEUE_OVERFLOW_DESC)),
    ERR_CANT_OPEN_SD(0x11, App.getAppContext().getString(R.string.ERR_CANT_OPEN_SD_DESC)),
    ERR_CANT_OPEN_FILE(0x12, App.getAppContext().getString(R.string.ERR_CANT_OPEN_FILE_DESC)),
    ERR_CANT_WRITE_FILE(0x13, App.getAppContext().getString(R.string.ERR_CANT_WRITE_FILE_DESC)),
    ERR_CANT_READ_FILE(0x14, App.getAppContext().getString(R.string.ERR_CANT_READ_FILE_DESC)),

    ERR_CANT_CLOSE_FILE(0x17, App.getAppContext().getString(R.string.ERR_CANT_CLOSE_FILE_DESC)),

    ERR_COMMAND_NOT_RECOGNIZED(0x21, App.getAppContext().getString(R.string.ERR_COMMAND_NOT_RECOGNIZED_DESC)),
    ERR_BT_TRANSMIT(0x22, App.getAppContext().getString(R.string.ERR_BT_TRANSMIT_DESC)),
    ERR_CANNOT_PARSE_DATE_TIME(0x23, App.getAppContext().getString(R.string.ERR_CANNOT_PARSE_DATE_TIME_DESC)),
    ERR_CANNOT_PARSE_POS(0x24, App.getAppContext().getString(R.string.ERR_CANNOT_PARSE_POS_DESC)),

    ERR_SKY_RECEIVE_ASYNC(0x31, App.getAppContext().getString(R.string.ERR_SKY_RECEIVE_ASYNC_DESC)),
    ERR_BT_RECEIVE_ASYNC(0x32, App.getAppContext().getString(R.string.ERR_BT_RECEIVE_ASYNC_DESC)),
    ERR_GPS_RECEIVE_ASYNC(0x33, App.getAppContext().getString(R.string.ERR_GPS_RECEIVE_ASYNC_DESC)),

    ERR_BAT_LOW(0x41, App.getAppContext().getString(R.string.ERR_BAT_LOW_DESC)),
    ERR_CORE_TEMP_HIGH(0x42, App.getAppContext().getString(R.string.ERR_CORE_TEMP_HIGH_DESC)),
    ERR_CORE_TEMP_LOW(0x43, App.getAppContext().getString(R.string.ERR_CORE_TEMP_LOW_DESC)),
    ERR_BACKUP_BAT_LOW(0x44, App.getAppContext().getString(R.string.ERR_BACKUP_BAT_LOW_DESC)),

    ERR_GPS_TIMEOUT(0x51, App.getAppContext().getString(R.string.ERR_GPS_TIMEOUT_DESC)),
    ERR_SKY_TIMEOUT(0x52, App.getAppContext().getString(R.string.ERR_SKY_TIMEOUT_DESC)),

    ERR_HARD_FAULT(0x61, App.getAppContext().getString(R.string.ERR_HARD_FAULT_DESC)),
    ERR_USAGEFAULT(0x62, App.getAppContext().getString(R.string.ERR_USAGEFAULT_DESC)),
    ERR_BUSFAULT(0x63, App.getAppContext().getString(R.string.ERR_BUSFAULT_DESC)),
    ERR_MEMMANAGE(0x64, App.getAppContext().getString(R.string.ERR_MEMMANAGE_DESC)),

    ERR_SKY_NOT_RESPONDING(0x71, App.getAppContext().getString(R.string.ERR_SKY_NOT_RESPONDING_DESC)),
    ERR_SKY_RESTARTING(0x72, App.getAppContext().getString(R.string.ERR_SKY_RESTARTING_DESC)),
    ERR_SKY_NETWORK(0x75, App.getAppContext().getString(R.string.ERR_SKY_NETWORK_DESC)),

    ERR_SIM_NOT_DETECTED(0x81, App.getAppContext().getString(R.string.ERR_SIM_NOT_DETECTED_DESC)),
    ERR_SIM_BLOCKED(0x82, App.getAppContext().getString(R.string.ERR_SIM_BLOCKED_DESC)),


    /**
     * Declaration order is not numeric: ERR_GPS with 0x91 comes after 0xFF, which affects values()
     * order but not which constant fromCode returns.
     */
    ERR_GENERIC_HAL_ERROR(0xFF, App.getAppContext().getString(R.string.ERR_GENERIC_HAL_ERROR_DESC)),

    //ERROR LOCATION CODE
    ERR_GPS(0x91, App.getAppContext().getString(R.string.ERR_GPS_DESC));

    /**
     * Public and not final, so a caller can reassign a constant's code or description, and
     * fromCode and getDescription would then see it.
     */
    public int code;
    public String description;

    /**
     * Enum constructors are implicitly private; each constant passes its code and an already
     * resolved description.
     */
    private ErrorCode(int code, String description)
    {
        this.code = code;
        this.description = description;
    }

    /**
     * Scans values() in declaration order and returns the first match, or null for codes such as
     * 0x06 or 0x90 that no constant uses; values() copies the array on each call.
     */
    public static ErrorCode fromCode(int code)
    {
        for (ErrorCode err : ErrorCode.values())
        {
            if (err.getCode() == code)
                return err;
        }
        return null;
    }

    public String getHexCode()
    {
        // Radix 16 with no padding and lowercase digits: 0x05 gives "0x5" and 0xFF gives "0xff".
        return "0x" + Integer.toString(this.code, 16);
    }

    public String getDescription()
    {
        // ERR_SKY_TIMEOUT gets a suffix only with a SIM in TOTAL mode, or without one in LTECON mode;
        // the null check comes before getMode so a missing scan mode short-circuits.
        if ((this == ERR_SKY_TIMEOUT) && AppState.simPresent && AppState.scanMode != null && AppState.scanMode.getMode() == ScanMode.TOTAL)
        {
            // With a SIM in TOTAL mode: the description, a space, then the with-SIM resource text,
            // which is read at call time, unlike the base description.
            return this.description + " " + App.getAppContext().getString(R.string.skyTimeoutErrorWithSim);
        }
        if ((this == ERR_SKY_TIMEOUT) && !AppState.simPresent && AppState.scanMode != null && AppState.scanMode.getMode() ==ScanMode.LTECON)
        {
            return this.description + " " + App.getAppContext().getString(R.string.skyTimeoutErrorWithoutSim);
        }
        // Every other code, or any other SIM/mode combination, returns the plain description.
        return this.description;
    }

    public int getCode()
    {
        return this.code;
    }
}
