/*
 * Holds one device's pending command requests together with its identity, and serves as a base
 * that subclasses extend through three empty hooks. send pushes a request and fires
 * onQueueChanged, while whatever takes requests off the deque and the two single-permit semaphores
 * are reached from outside through the public fields and getters. Identity for equals and hashCode
 * is the address alone, and only the name, address and label go through a Parcel.
 */
package app.ble.transport;

import android.os.Parcel;
import android.os.Parcelable;

import bluetooth.connection.BleDevice;

import app.ble.connection.CommandRequest;
import device.reply.CommandReply;

import java.util.Deque;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;

/**
 * Class CommandQueue
 * Queue of the requests waiting to be sent to one device, identified by its name and address
 */
public class CommandQueue implements Parcelable {

    public String name;
    public String address;
    public String label;
    public BleDevice device;
    /**
     * send adds at the front and the sender takes from the back, so the oldest request goes first
     */
    public final Deque<CommandRequest> queue = new LinkedBlockingDeque<>();
    public final Semaphore queueLock = new SinglePermit();
    public final Semaphore removeLock = new SinglePermit();

    /**
     * A lock that never holds more than one permit, however often it is released
     */
    public static class SinglePermit extends Semaphore {

        public SinglePermit() {
            super(1);
        }

        @Override
        public synchronized void release() {
            // Release is synchronized and adds a permit only when none is free, so extra releases
            // cannot raise the count above one: acquire leaves 0, a first release gives 1, and a
            // second release still leaves 1.
            if (availablePermits() < 1) {
                super.release();
            }
        }
    }

    public CommandQueue() {
    }

    public CommandQueue(String name, String address, BleDevice device) {
        this.name = name;
        this.address = address;
        this.device = device;
    }

    /**
     * Writes name, address and label, in that order
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the three strings go into the Parcel, each possibly null; the device, the pending
        // requests and the locks are left out.
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public BleDevice getDevice() {
        return device;
    }

    public Deque<CommandRequest> getQueue() {
        return queue;
    }

    public Semaphore getQueueLock() {
        return queueLock;
    }

    public Semaphore getRemoveLock() {
        return removeLock;
    }

    /**
     * The device id written with each device sample: the device name
     */
    public String getDeviceId() {
        return name;
    }

    /**
     * Queues the request and reports the change
     */
    public void send(CommandRequest request) {
        // onQueueChanged runs on the caller's thread right after the push, so an override already
        // sees the new request in the deque.
        queue.addFirst(request);
        onQueueChanged();
    }

    /**
     * @param all true empties the queue; false drops only the silent (polling) requests
     */
    public void cleanQueue(boolean all) {
        if (all) {
            // Unlike send, neither branch calls onQueueChanged.
            queue.clear();
        } else {
            // The deque's iterator is weakly consistent, so removing during the loop does not
            // throw ConcurrentModificationException, and the requests that are not silent keep
            // their order.
            for (CommandRequest request : queue) {
                if (request.isSilent()) {
                    queue.remove(request);
                }
            }
        }
    }

    /**
     * Called after each change of the queue; the base does nothing
     */
    public void onQueueChanged() {
    }

    /**
     * Called for each packet received for a request; the base does nothing
     */
    public void onCommandResult(CommandRequest request, CommandReply reply) {
    }

    /**
     * Called when a request that waits for no reply is done; the base does nothing
     */
    public void finishRequest() {
    }

    /**
     * Two queues are the same device when their addresses match
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CommandQueue)) {
            return false;
        }
        // Name, label and device play no part: two queues with the same address, or both with a
        // null address, are equal, and hashCode hashes the same field to match.
        return Objects.equals(address, ((CommandQueue) other).address);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(address);
    }
}
