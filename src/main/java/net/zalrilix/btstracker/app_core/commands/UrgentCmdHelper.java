/*
 * Turns screen requests into device commands queued on AppState.connection, and turns the replies
 * back into listener calls. Each request names a private static handler. send looks the handler up
 * by that name and hands the command, handler and listener to a CommandRequest; the connection
 * later calls the handler with the reply and the same listener. Some handlers send the next
 * command themselves, so one request can become a chain: the packet number and then the packet, or
 * the file count and then one request per file. A request with many replies shares one small
 * listener object that keeps the count between replies.
 */
package net.zalrilix.btstracker.app_core.commands;

import androidx.annotation.Keep;

import app.devicemap.AppState;
import app.listener.BatteryListener;
import app.listener.ConnectedListener;
import app.listener.EnabledListener;
import app.listener.Listener;
import app.listener.PackageListener;
import app.listener.PositionListener;
import app.listener.ResultListener;
import app.listener.RunningListener;
import app.listener.SampleListener;
import app.listener.SelectedListener;
import app.listener.StatusListener;
import app.listener.StringListener;
import app.location.LocationUtils;
import app.location.model.LocationSample;
import app.model.FileNameType;
import app.model.IntValue;
import app.model.ModeValue;
import app.scan.mode.ScanMode;
import app.model.StartStop;
import app.model.EnumValue;
import app.model.StringValue;
import app.parse.NetscanParser;
import app.info.DeviceInfo;
import device.reply.BinaryReply;
import device.reply.BoolReply;
import device.reply.CommandReply;
import device.reply.CountReply;
import device.reply.HexDataReply;
import device.reply.IntReply;
import device.reply.IntTypeReply;
import device.reply.ListTextReply;
import device.reply.LongReply;
import device.reply.NumberReply;
import device.reply.PlainTextReply;
import device.reply.QuadReply;
import device.reply.StringReply;
import device.reply.TextReply;
import app.command.CounterCommand;
import app.command.FirmwareCommand;
import app.command.FlashLevelCommand;
import app.command.FlashPosCommand;
import app.command.HardwareCommand;
import app.command.ImsiCommand;
import app.command.LastNumberCommand;
import app.command.LastPhoneNumberCommand;
import app.command.PackageNameCommand;
import app.command.PackageTransferCommand;
import app.command.SerialCommand;
import app.ble.command.DialogCommand;
import app.ble.command.ErrorCommand;
import app.ble.command.ModeCommand;
import app.ble.command.StopCommand;
import app.ble.connection.CommandRequest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the commands the screens ask for over AppState.connection. Those AsyncCmdHelper already
 * sends are passed to it; the others are sent in the same way: each reply goes to a static handler
 * here found by name through reflection. These requests are not silent, so cleanQueue(false) keeps
 * them. A set command is accepted when the device answers "[true]".
 */
public class UrgentCmdHelper {

    /**
     * Listener of one delete batch: counts the answers and tells the EnabledListener once.
     */
    private static class DeleteBatch implements Listener {
        public EnabledListener target;
        /**
         * Replies still expected. It starts at the number of names and drops by one with each
         * reply.
         */
        public int left;
        /**
         * Once set, later replies only count down.
         */
        public boolean failed;

        public DeleteBatch(EnabledListener target, int left) {
            this.target = target;
            this.left = left;
        }
    }

    /**
     * Listener of one file listing: collects the entries until all have answered.
     */
    private static class FileListing implements Listener {
        public PackageListener target;
        /**
         * Zero until the count reply arrives; after that, the number of entries whose names are
         * still awaited.
         */
        public int left;
        /**
         * Only names that parsed are added.
         */
        public List<FileNameType> names = new ArrayList<>();

        public FileListing(PackageListener target) {
            this.target = target;
        }
    }

    /**
     * True when the device answered a set command with "[true]".
     */
    private static boolean isAccepted(CommandReply response) {
        // The reply must be a PlainTextReply, or the cast throws. Its text goes to BoolReply's
        // parser, and the resulting flag is returned.
        return ((BoolReply) new BoolReply().parse(((PlainTextReply) response).getText(), null)).getFlag();
    }

    @Keep
    private static void handleNone(CommandReply response, Listener listener) {
    }

    @Keep
    private static void handleImsi(CommandReply response, Listener listener) {
        ((StringListener) listener).onString(((TextReply) response).getText());
    }

    @Keep
    private static void handleHardware(CommandReply response, Listener listener) {
        ((SampleListener) listener).onSample(((QuadReply) response).getData());
    }

    @Keep
    private static void handleStartStop(CommandReply response, Listener listener) {
        ((ConnectedListener) listener).onConnected(isAccepted(response));
    }

    /**
     * An accepted mode becomes AppState.scanMode; a null mode went out as TOTALWITHLTE.
     */
    @Keep
    private static void handleScanMode(CommandReply response, Listener listener) {
        // The listener hears the outcome either way; AppState.scanMode changes only when the mode
        // is accepted.
        boolean accepted = isAccepted(response);
        if (accepted) {
            // The mode is read back from the ModeCommand carried on the reply (the first of its
            // values), not from the device's text.
            ScanMode mode = ((ModeValue) ((ModeCommand) response.getResult()).commands.get(0)).getMode();
            AppState.scanMode = new ModeValue(mode != null ? mode : ScanMode.TOTALWITHLTE);
        }
        ((RunningListener) listener).onRunning(accepted);
    }

    /**
     * The scan count, with the refresh flag the request was sent with.
     */
    @Keep
    private static void handleScanCount(CommandReply response, Listener listener) {
        IntTypeReply reply = (IntTypeReply) response;
        // A reply without data calls no listener. The refresh flag is read from the CounterCommand
        // that produced the reply, so it matches what requestScanCount was given.
        if (reply.getData() != null) {
            ((StatusListener) listener).onStatus(reply.getData().getValue(), ((CounterCommand) reply.getResult()).isRefresh());
        }
    }

    /**
     * The last packet number: that packet is asked for next.
     */
    @Keep
    private static void handleLastPacketNumber(CommandReply response, Listener listener) {
        // The number from this reply becomes the argument of LastNumberCommand. The same listener
        // is passed on, so handleLastPacket reports to the first caller.
        send(new LastNumberCommand(new IntValue(((IntReply) response).getNumber())), "handleLastPacket", listener);
    }

    /**
     * Each sample of the packet goes to onFix; a packet without samples gives onFix(null).
     */
    @Keep
    private static void handleLastPacket(CommandReply response, Listener listener) {
        BinaryReply reply = (BinaryReply) response;
        List<LocationSample> samples = NetscanParser.decodeRecords(LocationUtils.toByteList(reply.getBytes()), reply.getText());
        if (samples.size() == 0) {
            ((StatusListener) listener).onFix(null);
        }
        for (LocationSample sample : samples) {
            ((StatusListener) listener).onFix(sample);
        }
    }

    @Keep
    private static void handleDelete(CommandReply response, Listener listener) {
        DeleteBatch batch = (DeleteBatch) listener;
        // Each reply counts down first. Example with three names, the second one refused: left
        // goes from 3 to 2 and nothing is called; from 2 to 1, failed is set and onEnabled(false)
        // is called; from 1 to 0, nothing is called because failed is set. If all three are
        // accepted, the third reply reaches 0 and calls onEnabled(true).
        batch.left--;
        if (!batch.failed && !isAccepted(response)) {
            batch.failed = true;
            batch.target.onEnabled(false);
        } else if (!batch.failed && batch.left == 0) {
            batch.target.onEnabled(true);
        }
    }

    /**
     * The number of entries: each entry is asked for, from 0.
     */
    @Keep
    private static void handleFileCount(CommandReply response, Listener listener) {
        FileListing listing = (FileListing) listener;
        // The count sets how many name replies to wait for. Zero or a negative count reports the
        // empty tree at once, and the loop below sends nothing.
        listing.left = ((CountReply) response).getCount();
        if (listing.left <= 0) {
            listing.target.onEntries(LocationUtils.toDirectoryTree(listing.names));
        }
        for (int i = 0; i < listing.left; i++) {
            // All requests are queued here, for indexes 0 to count minus 1, and share one listing;
            // each reply comes to handleFileName.
            send(new FlashLevelCommand(i), "handleFileName", listing);
        }
    }

    /**
     * One entry, "dir/name.log" or "dir/name.txt"; other names are skipped.
     */
    @Keep
    private static void handleFileName(CommandReply response, Listener listener) {
        FileListing listing = (FileListing) listener;
        // A name that FileNameType refuses throws IllegalArgumentException, which is printed and
        // skipped. The entry still counts down below, so the listing finishes. Example: a count of
        // 3 with one bad name gives a tree of two entries after the third reply.
        try {
            listing.names.add((FileNameType) new FileNameType().parseFileName(((StringReply) response).getText()));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        listing.left--;
        if (listing.left == 0) {
            listing.target.onEntries(LocationUtils.toDirectoryTree(listing.names));
        }
    }

    @Keep
    private static void handlePackageName(CommandReply response, Listener listener) {
        ((PackageListener) listener).onPackageName((NumberReply) response);
    }

    @Keep
    private static void handlePackageTransfer(CommandReply response, Listener listener) {
        ((PackageListener) listener).onPackageTransfer((HexDataReply) response);
    }

    @Keep
    private static void handleSerial(CommandReply response, Listener listener) {
        // The number is stored as its decimal string. The listener is unused, since sendSerial
        // passes null.
        AppState.serialNumber = String.valueOf(((LongReply) response).getNumber());
    }

    @Keep
    private static void handleFirmware(CommandReply response, Listener listener) {
        AppState.firmwareVersion = ((ListTextReply) response).getText();
    }

    /**
     * Queues the command with its handler. Does nothing without a connection.
     */
    private static void send(DeviceInfo command, String handler, Listener listener) {
        // Without a link the request is dropped, and its listener is never called.
        if (AppState.connection == null) {
            return;
        }
        try {
            // The handler must be declared in this class with exactly the parameters
            // (CommandReply, Listener). A wrong name throws NoSuchMethodException, which is
            // printed, and nothing is sent.
            Method respMethod = UrgentCmdHelper.class.getDeclaredMethod(handler, CommandReply.class, Listener.class);
            // Needed because the handlers are private.
            respMethod.setAccessible(true);
            // Timeout and retry delay are read from AppState at each send, so later changes there
            // apply to later commands.
            CommandRequest request = new CommandRequest(command,
                    respMethod,
                    AppState.timeoutMs, AppState.retryDelayMs, UrgentCmdHelper.class, false, listener
            );
            AppState.connection.send(request);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static void sendBattery(BatteryListener listener) {
        AsyncCmdHelper.requestBattery(listener);
    }

    public static void sendSim(SelectedListener listener) {
        AsyncCmdHelper.requestSim(listener);
    }

    public static void sendIMSI(StringListener listener) {
        send(new ImsiCommand(), "handleImsi", listener);
    }

    public static void sendHardwareInfo(SampleListener listener) {
        send(new HardwareCommand(), "handleHardware", listener);
    }

    /**
     * Sends [serr(code)]; 0 clears the device's errors.
     */
    public static void sendResetErrors(int code) {
        // The reply is ignored, so the caller gets no word on whether the device took the code.
        send(new ErrorCommand(new IntValue(code)), "handleNone", null);
    }

    public static void sendErrorSet(int code) {
        // Sends the same error command as sendResetErrors, with the given code.
        sendResetErrors(code);
    }

    public static void sendStartStop(StartStop startStop, ConnectedListener listener) {
        send(new StopCommand(new EnumValue(startStop)), "handleStartStop", listener);
    }

    public static void sendScanMode(ScanMode mode, RunningListener listener) {
        send(new ModeCommand(new ModeValue(mode)), "handleScanMode", listener);
    }

    public static void sendStatus(ResultListener listener) {
        AsyncCmdHelper.requestStatus(listener);
    }

    /**
     * Sends a command whose answer nobody waits for.
     */
    public static void sendCommand(DeviceInfo command) {
        // Any DeviceInfo can be sent this way; the reply is received and handleNone discards it.
        send(command, "handleNone", null);
    }

    public static void requestPosition(PositionListener listener) {
        AsyncCmdHelper.requestGps(listener);
    }

    /**
     * Asks for the scan count; onStatus gets it with the given refresh flag.
     */
    public static void requestScanCount(StatusListener listener, boolean refresh) {
        send(new CounterCommand(refresh), "handleScanCount", listener);
    }

    /**
     * Asks for the last packet number, then for that packet, whose samples go to onFix.
     */
    public static void requestLastPacket(StatusListener listener) {
        send(new LastPhoneNumberCommand(), "handleLastPacketNumber", listener);
    }

    /**
     * Deletes each named file on the device; onEnabled(true) once all are deleted, onEnabled(false)
     * on the first refusal.
     */
    public static void deleteFiles(List<String> names, EnabledListener listener) {
        // One batch is shared by all the deletes queued in this loop, and it gathers their
        // answers.
        DeleteBatch batch = new DeleteBatch(listener, names.size());
        for (String name : names) {
            send(new DialogCommand(new StringValue(name)), "handleDelete", batch);
        }
    }

    /**
     * Reads the device's file list; onEntries gets it as a directory tree.
     */
    public static void requestFileList(PackageListener listener) {
        // A new FileListing for each call keeps the count and names of separate listings apart.
        send(new FlashPosCommand(), "handleFileCount", new FileListing(listener));
    }

    public static void sendPackageName(String name, PackageListener listener) {
        send(new PackageNameCommand(name), "handlePackageName", listener);
    }

    public static void sendPackageTransfer(String name, int packet, PackageListener listener) {
        send(new PackageTransferCommand(name, packet), "handlePackageTransfer", listener);
    }

    /**
     * The serial number becomes AppState.serialNumber.
     */
    public static void sendSerial() {
        send(new SerialCommand(), "handleSerial", null);
    }

    /**
     * The firmware version becomes AppState.firmwareVersion.
     */
    public static void sendFirmware() {
        send(new FirmwareCommand(), "handleFirmware", null);
    }
}
