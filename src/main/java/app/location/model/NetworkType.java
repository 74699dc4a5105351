package app.location.model;

/**
 * Radio technology of a cell, written in text form to the CSV NetworkType column.
 */
public enum NetworkType {
    GSM,
    UMTS,
    WCDMA,
    LTE,
    FIVE_G,
    Unknown;

    @Override
    public String toString() {
        switch (this) {
            case GSM:
                return "GSM";
            case UMTS:
                return "UMTS";
            case WCDMA:
                return "WCDMA";
            case LTE:
                return "LTE";
            case FIVE_G:
                // Differs from name(); the CSV column holds name(), which valueOf reads back.
                return "5G";
            default:
                return "Unknown";
        }
    }
}
