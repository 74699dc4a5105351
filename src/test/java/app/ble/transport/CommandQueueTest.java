package app.ble.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import app.ble.connection.CommandRequest;
import app.command.BatteryCommand;

public class CommandQueueTest {

    static CommandRequest request(boolean silent) {
        return new CommandRequest(new BatteryCommand(), null, 0, 0, null, silent);
    }

    @Test
    public void sendsOldestFirstAndCleaningDropsOnlySilentRequests() throws Exception {
        CommandQueue queue = new CommandQueue("name", "address", null);
        CommandRequest first = request(false);
        CommandRequest silent = request(true);
        CommandRequest last = request(false);
        queue.send(first);
        queue.send(silent);
        queue.send(last);

        queue.cleanQueue(false);
        assertEquals(2, queue.getQueue().size());
        assertSame(first, queue.getQueue().removeLast());
        assertSame(last, queue.getQueue().removeLast());

        queue.getQueueLock().acquire();
        queue.getQueueLock().release();
        queue.getQueueLock().release();
        assertEquals(1, queue.getQueueLock().availablePermits());
    }
}
