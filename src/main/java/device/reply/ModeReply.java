/*
 * Maps a numeric mode reply onto a ScanMode wrapped in a ModeValue: codes 1 to 7 pick a mode in
 * switch order, and any other number falls back to TOTALWITHLTE.
 */
package device.reply;

import app.model.ModeValue;
import app.scan.mode.ScanMode;

public class ModeReply extends CommandReply {

    public ModeValue data;

    public ModeReply(){};

    public ModeReply(ModeValue data) {
        this.data = data;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply) {
        // Every '0' digit is removed, not just padding, so "[7]00" gives 7 but "[10]" also becomes
        // 1; text left empty or non-numeric makes parseInt throw before the switch.
        int modeIndex =  Integer.parseInt(source.replaceAll("\\[", "")
                                                .replaceAll("\\]","")
                                                .replaceAll("\r","")
                                                .replaceAll("0",""));
        switch (modeIndex)
        {
            case 1:
                return new ModeReply(new ModeValue(ScanMode.TOTAL) );
            case 2:
                return new ModeReply(new ModeValue(ScanMode.GSM) );
            case 3:
                return new ModeReply(new ModeValue(ScanMode.UMTS) );
            case 4:
                return new ModeReply(new ModeValue(ScanMode.ACTIVESET) );
            case 5:
                return new ModeReply(new ModeValue(ScanMode.UMTSCON) );
            case 6:
                return new ModeReply(new ModeValue(ScanMode.LTECON) );
            case 7:
                return new ModeReply(new ModeValue(ScanMode.TOTALWITHLTE) );

            // Reached for 8 and 9 and for multi-digit results such as 12.
            default:
                return new ModeReply(new ModeValue(ScanMode.TOTALWITHLTE) );

        }
    }

    public ModeValue getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GmodeCommandReply{" +
                "data=" + data +
                '}';
    }
}
