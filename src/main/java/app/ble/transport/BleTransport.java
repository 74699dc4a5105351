package app.ble.transport;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import bluetooth.connection.BleDevice;
import bluetooth.connection.Connection;
import bluetooth.connection.ConnectionListener;

import app.devicemap.AppState;
import app.ble.connection.CommandRequest;
import app.ble.connection.DiscoveryManager;
import app.storage.SettingsPrefs;
import app.listener.Listener;
import device.reply.CommandReply;
import device.reply.DummyReply;
import device.reply.HexDataReply;
import device.reply.PlainTextReply;
import app.command.PackageTransferCommand;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * Class BleTransport
 * Implements a bluetooth device specific command queue
 *
 * @see CommandQueue
 */
public class BleTransport extends CommandQueue implements ConnectionListener {

    /**
     * Released when the connection reports a read; a no-wait command waits for it before completing
     */
    public Semaphore replySemaphore;
    /**
     * Number of data packets received since the counters were cleared
     */
    public int packetCount;
    /**
     * Number of times the current command has been sent again without a reply
     */
    public int retries;
    /**
     * Receives the connection result
     */
    public DiscoveryManager.ResultCallback callback;
    /**
     * Reply data received from the device
     */
    public byte[] buffer = new byte[AppState.getRecordSize()];
    /**
     * Number of reply bytes received
     */
    public int bufferPos = 0;
    /**
     * Request waiting for its reply
     */
    public CommandRequest currentRequest;
    /**
     * Open connection to the device
     */
    public Connection connection;
    /**
     * Timer ticks counted towards the next resend of the current command
     */
    public int ticks;
    /**
     * Timer that resends the current command while no reply arrives
     */
    public static Timer timer;

    public static final Parcelable.Creator<BleTransport> CREATOR
            = new Parcelable.Creator<BleTransport>() {
        @Override
        public BleTransport createFromParcel(Parcel in) {
            return new BleTransport(in);
        }

        @Override
        public BleTransport[] newArray(int size) {
            return new BleTransport[size];
        }
    };

    /**
     * The Parcel constructor reads name, address and label, so the superclass must write
     * exactly those three strings in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);


    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * Restores the name, address and label written to the parcel
     * @param in the source parcel
     */
    public BleTransport(Parcel in) {
        // The name, address and label are restored, but replySemaphore and connection stay null.
        // onQueueChanged creates a semaphore before each send.
        super();
        setName(in.readString());
        setAddress(in.readString());
        setLabel(in.readString());

    }

    public BleTransport(String name, String address, BleDevice device) {
        super(name, address, device);
        clearCounters();
        // timer is static and shared by every instance. This clears the shared reference.
        timer = null;
        // With zero permits, processNoWaitCommand blocks until onBytesRead releases one.
        replySemaphore = new Semaphore(0);
    }

    /**
     * Parses the buffered reply once it is complete and passes it to the current request
     * @param request the request the data was received for
     * @param reply the placeholder reply
     */
    @Override
    public void onCommandResult(CommandRequest request, CommandReply reply) {
        super.onCommandResult(request, reply);

        Log.d("BLE_COMMUNICATION" ,"buffer size = " + bufferPos);
        // A reply is complete only at exactly 264 bytes, the buffer size. Fewer bytes wait for the
        // next packet, and more bytes fall through to the resend below.
        if(bufferPos == AppState.getRecordSize()) {

            // Zeroing ticks and retries keeps the running timer from counting the answered command
            // towards a resend or a connection problem.
            clearCounters();

            // A reply with no request waiting for it is dropped; the locks stay as they are.
            if(currentRequest == null) {
                bufferPos = 0;
                return;
            }

            CommandReply parsedReplyValue = null;
            String cleanString = null;
            CommandRequest callData = null;

            try {
                // The request is taken and cleared first, so the timer's resend, which checks
                // currentRequest, stops and onQueueChanged can send the next command.
                callData = currentRequest;
                currentRequest = null;
                bufferPos = 0;

                cleanString = new String(buffer);

                // note, this also removes trailing '0' characters that belong to a value
                cleanString = cleanString.replaceAll("0+$", "");

                // A fresh reply object of the command's getType class is created for every
                // response. It gets both the trimmed text and the raw 264 bytes.
                parsedReplyValue = ((CommandReply) callData.getCommand().getType().newInstance()).parse(cleanString, buffer);

                // A package transfer reply that could not be parsed is parsed again as hex data

                if(parsedReplyValue == null && callData.getCommand() instanceof PackageTransferCommand) {
                    parsedReplyValue = (HexDataReply)callData.getCommand().getType().newInstance();
                    parsedReplyValue = parsedReplyValue.parse(cleanString, buffer);
                }

                // A null parse result throws here. The catch logs it, so the target method is not
                // invoked, but finally still releases the locks.
                parsedReplyValue.setResult(callData.getCommand());

                Listener listener = callData.getCallback();

                Log.d("BLE_COMMUNICATION" ,"--------RECEIVED: " + parsedReplyValue.toString());
                Log.d("BLE_COMMUNICATION" , "String: " + cleanString);

                // The handler's parameter count decides the reflective call: the reply alone, or
                // reply plus listener (which may be null).
                if(callData.getMethod().getParameterTypes().length == 1) {
                    callData.getMethod().invoke(callData.getTarget(), parsedReplyValue);
                } else {
                    callData.getMethod().invoke(callData.getTarget(), parsedReplyValue, listener);
                }

            } catch (final Exception ex) {
                Log.d("BLE_COMMUNICATION" , callData.getMethod().getName() + " " + callData.getCommand() + " " + parsedReplyValue);
                ex.printStackTrace();
                Log.d("BLE_COMMUNICATION", "ERROR RECEIVING: " + callData.getCommand().getName() + cleanString + " DUE TO " + ex.getLocalizedMessage());
                Log.d("BLE_COMMUNICATION" , "String: " + cleanString);
            } finally {
                // Release semaphore after reply processing
                getRemoveLock().release();
                // Releasing both locks lets the next queue pass acquire them. The next send is
                // triggered from here only when commands are waiting.
                getQueueLock().release();
                Log.d("BLE_TRANS", "NORMAL SEMAPHORES RELEASE");
                Log.d("BLE_TRANS","Command Queue Size = " + getQueue().size());

                if (getQueue().size() > 0) {
                    onQueueChanged();
                }
            }
        } else if(bufferPos > AppState.getRecordSize()) {

            // Too much data: start over and send the current command again
            try {
                // The overflow keeps currentRequest and the locks held. The request stays in
                // progress and the timer's retry count continues.
                bufferPos = 0;
                CommandRequest callData = currentRequest;

                if(callData != null) {
                    // This uses the same encoding as every other write of the command text.
                    connection.write(callData.getCommand().getName().getBytes("windows-1252"));
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Closes the device connection, if open
     */
    public void disconnect() {

        // connection is null afterwards, so a second call does nothing. Exceptions from closing
        // are only logged.
        if(this.connection != null) {

            try {
                getDevice().getConnection().cancel();
                getDevice().getConnection().disconnect();
                connection.disconnect();
                connection.cancel();
                connection = null;
                System.gc();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the device connection; the result is reported to the given callback
     * @param discoveryResultCallback the connection result callback
     */
    public void connect(DiscoveryManager.ResultCallback discoveryResultCallback) {
        try {
            // The callback is stored before connecting because onReady and onConnectFailed report
            // through it. A failed connect reports null.
            callback = discoveryResultCallback;
            connection = getDevice().connect(this);
        } catch(Exception ex) {
            callback.onResult(null);
            ex.printStackTrace();
        }
    }

    /**
     * Resets the transport state and closes the device connection
     */
    public void abort() {
        try {
            // resetState runs first, so the queue, counters, timer and locks are cleared even if
            // closing the connection throws.
            resetState();
            getDevice().getConnection().cancel();
            getDevice().getConnection().disconnect();
            connection.disconnect();
            connection.cancel();

            connection = null;
            System.gc();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Completes a command that does not wait for a device reply with a plain text reply
     * @param request the sent request
     */
    public final void processNoWaitCommand(final CommandRequest request) {

        // Only commands that wait for no reply finish here. All others finish in
        // onCommandResult.
        if(!request.getCommand().waitsForReply()) {
            clearCounters();

            try {

                // Wait for reception
                replySemaphore.acquire();

                // This blocks the queue thread until onBytesRead. The reply is an empty
                // PlainTextReply and no listener is passed, so the target method must take a
                // single reply argument.
                currentRequest.getMethod().invoke(currentRequest.getTarget(), new PlainTextReply());

                Log.d("CHECK_CURRENTREQUEST" , currentRequest.getCommand().getName());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The request state is cleared and both locks are released before the next send is
                // triggered, so that send can acquire them.
                finishRequest();
                bufferPos = 0;
                currentRequest = null;
                getRemoveLock().release();
                Log.d("BLE_TRANS", "Communication semaphore RELEASE");
                getQueueLock().release();
                Log.d("BLE_TRANS_", "DISCONNECTION SEMAPHORES RELEASE");
                if(getQueue().size() > 0) {
                    onQueueChanged();
                }
            }
        }
    }

    /**
     * The timer reads these counters. Zeroing ticks and retries restarts the resend countdown for
     * the current command.
     */
    public final void clearCounters() {
        packetCount = 0;
        ticks = 0;
        retries = 0;
    }

    /**
     * Starts the timer that sends the current command again while no reply arrives
     */
    public final void scheduleTimerTask() {

        // There is one static timer for all instances. An existing timer is kept and not
        // rescheduled.
        if (timer == null) {
            timer = new Timer();

            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    // Ticks count only while a request waits for its reply. A resend happens every
                    // ticksPerResend ticks of stepMs ms (4 s with stepMs 1000 and ticksPerResend 4).
                    if(currentRequest == null) {
                        return;
                    }
                    ticks++;
                    if(ticks >= AppState.ticksPerResend) {
                        ticks = 0;
                        retries++;

                        // With retryCount 3, the first and second thresholds resend, and the third
                        // stops the timer and flags a connection problem.
                        if(retries >= AppState.retryCount) {
                            this.cancel();
                            // Clearing the static reference lets the next send in onQueueChanged
                            // start a new timer.
                            cancelTimer();
                            AppState.hardware.setConnectionProblem(true);
                        } else {
                            try {
                                // Any partial reply is discarded before the resend, so the new
                                // answer fills the buffer from its start.
                                bufferPos = 0;
                                packetCount = 0;

                                CommandRequest callData = currentRequest;

                                if(callData != null) {
                                    connection.write(callData.getCommand().getName().getBytes("windows-1252"));
                                }
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }, 1000L, AppState.stepMs);
        }

    }

    public final void cancelTimer() {

        try {
            ticks = 0;

            // Afterwards timer is null, so scheduleTimerTask creates a fresh one on the next send.
            if(timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(Connection connection, int state) {

    }

    /**
     * Clears the buffer, queue, current request and counters and releases the queue semaphores
     */
    public void resetState() {
        // A new buffer replaces the old one. Both locks are released so a later onQueueChanged can
        // acquire them after the queue is emptied.
        buffer = new byte[AppState.getRecordSize()];
        cleanQueue(true);
        currentRequest = null;
        clearCounters();
        getQueueLock().release();
        getRemoveLock().release();
        cancelTimer();
    }

    @Override
    public void onBytesWritten(Connection connection, int status, int byteCount) {

    }

    /**
     * Appends received data to the reply buffer
     * @param connection the device connection
     * @param bytes the received data
     */
    @Override
    public void onDataReceived(Connection connection, byte[] bytes) {

        // bufferPos counts every byte, even past 264. For example, 250 stored plus 20 received
        // stores 14 and sets bufferPos to 270, which takes the overflow path.
        for(byte data : bytes) {
            // bytes past the buffer end are only counted so the overflow is handled in onCommandResult
            if(bufferPos < buffer.length) {
                buffer[bufferPos] = data;
            }
            bufferPos++;
        }

        packetCount++;

        // With integer division, 6 packets totalling 120 bytes average 20, which is below 25, so a
        // connection problem is flagged.
        if(packetCount >= 6) {
            int averageSize = bufferPos / packetCount;

            if(averageSize < 25) {
                // Average packet size too small
                AppState.hardware.setConnectionProblem(true);
            }
            Log.d("BLE_COMMUNICATION" , "=================== SIZE = " + averageSize);
        }

        // Placeholder reply; the buffered data is parsed in onCommandResult
        onCommandResult(currentRequest, new DummyReply());
    }

    @Override
    public void onBytesRead(Connection connection, int status, int byteCount) {
        // This permit lets processNoWaitCommand finish. replySemaphore is replaced before each
        // send, so permits from an earlier request do not carry over.
        replySemaphore.release();
    }

    @Override
    public void onReady(Connection connection) {
        // The address is saved as the last device address before the connection result is
        // reported with this transport.
        SettingsPrefs.setLastDeviceAddress(getAddress());
        AppState.connectionStatus.onConnected();
        callback.onResult(this);
        Log.d("BLE_CONNECTION", "connected called");
        Log.d("BLE_CONNECTION", "connected called -> " + getDevice().getState());
    }

    @Override
    public void onConnectFailed(Connection connection, String error) {
        // A failed connection is reported with null.
        callback.onResult(null);
        Log.d("CONNECTION_ERROR", "ERROR " + error);
    }

    @Override
    public void onRssiRead(Connection connection, int rssi) {

    }

    @Override
    public void onError(Connection connection, String error) {
        // The partial reply is discarded. currentRequest and the queue locks are left as they are.
        buffer = new byte[AppState.getRecordSize()];
        bufferPos = 0;
        AppState.connectionStatus.onConnectionError();
    }

    /**
     * Sends the next queued command on a separate thread when no request is in progress
     */
    @Override
    public void onQueueChanged() {
        super.onQueueChanged();

        // Each queue change runs on its own thread, so the caller never blocks on the locks or on
        // processNoWaitCommand.
        Thread qt = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Only one request is in flight at a time. A change made meanwhile is picked up
                // when that request completes and calls onQueueChanged again.
                if (currentRequest == null) {
                    try {

                        // no commands in queue
                        if(getQueue().size() <= 0) {
                            // nothing to send; the locks are not held here, so none is released
                            Log.d("BLE_TRANS_FAILED","Empty queue");
                            return;
                        }

                        // queue access lock
                        getQueueLock().acquire();

                        // if current request is not being processed then proceed
                        if (!getRemoveLock().tryAcquire()) {
                            // release queue access
                            getQueueLock().release();
                            Log.d("BLE_TRANS", "Remove semaphore RELEASE");
                            return;
                        } else {

                            // Double check for empty queue after lock on the remove semaphore avoids race condition
                            if(getQueue().size() <= 0) {
                                // release semaphores if no command is waiting for processing
                                getRemoveLock().release();
                                Log.d("BLE_TRANS", "Communication semaphore RELEASE");
                                getQueueLock().release();
                                Log.d("BLE_TRANS", "Remove semaphore RELEASE");
                                return;
                            }

                            // From here removeLock stays held until the reply is handled in
                            // onCommandResult or processNoWaitCommand.
                            currentRequest = getQueue().removeLast();

                            try {
                                // New reply semaphore and empty buffer for this request
                                replySemaphore = new Semaphore(0);
                                // bufferPos is reset before the write, so reply bytes arriving
                                // right after it are stored from index 0.
                                bufferPos = 0;

                                try {
                                    Log.d("BLE_COMMUNICATION" , "--------SENDING: " + currentRequest.getCommand().getName());

                                    connection.write(currentRequest.getCommand().getName().getBytes("windows-1252"));

                                    // Schedule timer task
                                    if(timer == null) {
                                        // The timer keeps running across requests. Completed
                                        // replies reset its counters instead of stopping it.
                                        scheduleTimerTask();
                                    }
                                } finally {
                                    // release queue access after request transmission
                                    getQueueLock().release();
                                }

                                if(!currentRequest.getCommand().waitsForReply()) {
                                    Log.d("BLE_COMMUNICATION" , "--------HANDLING NO WAIT COMMAND: " + currentRequest.getCommand().getName());
                                    // This runs on this queue thread and blocks it until a read is
                                    // reported.
                                    processNoWaitCommand(currentRequest);
                                }

                            } catch (Exception e) {
                                Log.d("BLE_COMMUNICATION", "ERROR SENDING: " + currentRequest.getCommand().getName() + " DUE TO " + e.getLocalizedMessage());
                                // The queue lock was released above; the remove lock is released and
                                // the request dropped so that a failed send does not hold the queue.
                                getRemoveLock().release();
                                currentRequest = null;
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The thread gets maximum priority and starts at once.
        qt.setPriority(Thread.MAX_PRIORITY);
        qt.start();
    }
}
