/*
 * Sends device queries over the shared AppState.connection and routes each reply to a typed
 * listener. Each request method builds a CommandRequest that pairs a command object with a reply
 * handler of this class, found by name through reflection. The request also carries the caller's
 * listener and the timeout and retry delay from AppState. The handlers cast the generic
 * CommandReply to that command's reply type and the Listener to the matching callback interface,
 * so a caller must pass a listener of the type its handler expects. Requests are dropped without
 * notice while no connection exists.
 */
package net.zalrilix.btstracker.app_core.commands;

import androidx.annotation.Keep;

import app.devicemap.AppState;
import app.devicemap.FragmentRegistry;
import app.listener.BatteryListener;
import app.listener.DateTimeListener;
import app.listener.SelectedListener;
import app.listener.IntListener;
import app.listener.ActiveListener;
import app.listener.Listener;
import app.listener.ModeListener;
import app.listener.PositionListener;
import app.listener.ResultListener;
import app.listener.VisibleListener;
import device.reply.BoolFlagReply;
import device.reply.BoolReply;
import device.reply.ByteReply;
import device.reply.CommandReply;
import device.reply.DateReply;
import device.reply.FlagReply;
import device.reply.GbattReply;
import device.reply.IntTypeReply;
import device.reply.ModeReply;
import device.reply.PositionReply;
import device.reply.StateReply;
import app.command.BatteryCommand;
import app.command.DateCommand;
import app.command.ErrorCommand;
import app.command.ModeCommand;
import app.command.PositionCommand;
import app.command.SdCardCommand;
import app.command.SimCommand;
import app.command.StateCommand;
import app.ble.connection.CommandRequest;

import java.lang.reflect.Method;

public class AsyncCmdHelper {

    /**
     * Pushes the scan count to the FragmentRegistry, using -1 when the reply or its data is null,
     * so the registry receives a value even for an empty reply. Unlike the other handlers, it
     * takes no listener.
     */
    @Keep
    public static void handleScanCount(CommandReply response) {
        IntTypeReply intTypeReply = (IntTypeReply) response;
        int count = -1;
        if (intTypeReply != null && intTypeReply.getData() != null) {
            count = intTypeReply.getData().getValue();
        }
        FragmentRegistry.getInstance().updateScanCount(count);
    }

    /**
     * Forwards battery data only when both the reply and its data are present; the listener must
     * be a BatteryListener, or the cast throws ClassCastException.
     */
    @Keep
    public static void handleBattery(CommandReply response, Listener listener) {
        GbattReply reply = (GbattReply) response;
        if(reply != null && reply.getData() != null) {
            ((BatteryListener) listener).onBattery(reply.getData());
        }
    }

    @Keep
    private static void handleBuzzer(CommandReply response, Listener listener) {

    }

    /**
     * Passes getData() to a DateTimeListener without checking it, so the listener may receive null
     * data.
     */
    @Keep
    private static void handleDate(CommandReply response, Listener listener) {
        DateReply reply = (DateReply) response;
        if(reply != null) {
            ((DateTimeListener) listener).onDateTime(reply.getData());
        }
    }
    /**
     * Unwraps the byte value into an int for an IntListener; the reply must carry data for
     * getValue() to be reached.
     */
    @Keep
    private static void handleErrors(CommandReply response, Listener listener) {
        ByteReply reply = (ByteReply) response;
        if(reply != null) {
            ((IntListener) listener).onInt(reply.getData().getValue());
        }
    }

    @Keep
    private static void handleGps(CommandReply response, Listener listener) {
        PositionReply reply = (PositionReply) response;
        if (reply != null) {
            // Altitude falls back in order: primary if positive, else secondary if positive, else
            // 0. For example, primary 0 and secondary 120.5 gives 120.5, and both at or below zero
            // gives 0.
            double altitude = 0;
            if (reply.getData().getPrimaryAltitude() > 0) {
                altitude = reply.getData().getPrimaryAltitude();
            } else if (reply.getData().getSecondaryAltitude() > 0) {
                altitude = reply.getData().getSecondaryAltitude();
            }
            // The chosen altitude is written into the reply's own data object, so the listener
            // reads it from the same object it receives.
            reply.getData().setAltitude( altitude);
            ((PositionListener) listener).onPosition(reply.getData());
        }
    }

    /**
     * Hands the FlagReply value to an ActiveListener.
     */
    @Keep
    private static void handleLed(CommandReply response, Listener listener) {
        FlagReply reply = (FlagReply) response;
        if(reply != null) {
            ((ActiveListener) listener).onActive(reply.getData().getValue());
        }
    }

    /**
     * Reports the BoolReply flag to a VisibleListener.
     */
    @Keep
    private static void handleSD(CommandReply response, Listener listener) {
        BoolReply reply = (BoolReply) response;
        if(reply != null) {
            ((VisibleListener) listener).onVisible(reply.getFlag());
        }
    }

    /**
     * Passes the mode data to a ModeListener.
     */
    @Keep
    private static void handleScanMode(CommandReply response, Listener listener) {
        ModeReply reply = (ModeReply) response;
        if(reply != null) {
            ((ModeListener) listener).onMode(reply.getData());
        }
    }

    /**
     * AppState.simPresent is updated even when there is no listener. This is the only handler that
     * accepts a null listener.
     */
    @Keep
    private static void handleSim(CommandReply response, Listener listener) {
        BoolFlagReply reply = (BoolFlagReply) response;
        if(reply != null) {
            AppState.simPresent = reply.getFlag();
            if (listener != null)
                ((SelectedListener) listener).onSelected(reply.getFlag());
        }
    }

    /**
     * Only the state field of the reply data reaches the ResultListener.
     */
    @Keep
    private static void handleStatus(CommandReply response, Listener listener) {
        StateReply reply = (StateReply) response;
        if(reply != null) {
            ((ResultListener) listener).onResult(reply.getData().getState());
        }
    }

    /**
     * Queues a BatteryCommand whose reply goes to handleBattery with the given listener. It
     * returns before any reflection when there is no connection, so the listener is never called.
     */
    public static void requestBattery(Listener listener) {
        if (AppState.connection == null) {
            return;
        }
        try {
            // the reply handler is looked up by name, so it must survive shrinking (@Keep)
            Method respMethod = AsyncCmdHelper.class.getDeclaredMethod("handleBattery", CommandReply.class, Listener.class);
            // The handlers are looked up with getDeclaredMethod and most are private, so access
            // must be opened before they can be invoked from outside this class.
            respMethod.setAccessible(true);
            CommandRequest aux = new CommandRequest(new BatteryCommand(),
                 respMethod,AppState.timeoutMs, AppState.retryDelayMs, AsyncCmdHelper.class, true, listener
            );
            AppState.connection.send(aux);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as requestBattery, pairing DateCommand with handleDate; the listener must be a
     * DateTimeListener.
     */
    public static void requestDate(Listener listener) {
        if (AppState.connection == null) {
            return;
        }
        try {
            Method respMethod = AsyncCmdHelper.class.getDeclaredMethod("handleDate", CommandReply.class, Listener.class);
            respMethod.setAccessible(true);
            CommandRequest aux = new CommandRequest(new DateCommand(),
                            respMethod,
                            AppState.timeoutMs, AppState.retryDelayMs, AsyncCmdHelper.class, true,  listener
            );
            AppState.connection.send(aux);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs ErrorCommand with handleErrors; the listener must be an IntListener.
     */
    public static void requestErrors(Listener listener) {
        if (AppState.connection == null) {
            return;
        }
        try {
            Method respMethod = AsyncCmdHelper.class.getDeclaredMethod("handleErrors", CommandReply.class, Listener.class);
            respMethod.setAccessible(true);
            CommandRequest aux = new CommandRequest(new ErrorCommand(),
                    respMethod,
                            AppState.timeoutMs, AppState.retryDelayMs, AsyncCmdHelper.class, true,  listener
            );
            AppState.connection.send(aux);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs PositionCommand with handleGps; the listener must be a PositionListener.
     */
    public static void requestGps(Listener listener) {
        if (AppState.connection == null) {
            return;
        }
        try {
            Method respMethod = AsyncCmdHelper.class.getDeclaredMethod("handleGps", CommandReply.class, Listener.class);
            respMethod.setAccessible(true);
            CommandRequest aux = new CommandRequest(new PositionCommand(),
                    respMethod,
                            AppState.timeoutMs, AppState.retryDelayMs, AsyncCmdHelper.class, true,  listener
            );
            AppState.connection.send(aux);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }


    /**
     * Pairs SdCardCommand with handleSD; the looked-up name must match that exact casing, and the
     * listener must be a VisibleListener.
     */
    public static void requestSd(Listener listener) {
        if (AppState.connection == null) {
            return;
        }
        try {
            Method respMethod = AsyncCmdHelper.class.getDeclaredMethod("handleSD", CommandReply.class, Listener.class);
            respMethod.setAccessible(true);
            CommandRequest aux = new CommandRequest(new SdCardCommand(),
                    respMethod,
                            AppState.timeoutMs, AppState.retryDelayMs, AsyncCmdHelper.class, true,  listener
            );
            AppState.connection.send(aux);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs ModeCommand with handleScanMode; the listener must be a ModeListener.
     */
    public static void requestScanMode(Listener listener) {
        if (AppState.connection == null) {
            return;
        }
        try {
            Method respMethod = AsyncCmdHelper.class.getDeclaredMethod("handleScanMode", CommandReply.class, Listener.class);
            respMethod.setAccessible(true);
            CommandRequest aux = new CommandRequest(new ModeCommand(),
                    respMethod,
                            AppState.timeoutMs, AppState.retryDelayMs, AsyncCmdHelper.class, true,  listener
            );
            AppState.connection.send(aux);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs SimCommand with handleSim; this is the one request where a null listener still has an
     * effect, through AppState.simPresent.
     */
    public static void requestSim(Listener listener) {
        if (AppState.connection == null) {
            return;
        }
        try {
            Method respMethod = AsyncCmdHelper.class.getDeclaredMethod("handleSim", CommandReply.class, Listener.class);
            respMethod.setAccessible(true);
            CommandRequest aux = new CommandRequest(new SimCommand(),
                    respMethod,
                            AppState.timeoutMs, AppState.retryDelayMs, AsyncCmdHelper.class, true,  listener
            );
            AppState.connection.send(aux);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs StateCommand with handleStatus; the listener must be a ResultListener.
     */
    public static void requestStatus(Listener listener) {
        if (AppState.connection == null) {
            return;
        }
        try {
            Method respMethod = AsyncCmdHelper.class.getDeclaredMethod("handleStatus", CommandReply.class, Listener.class);
            respMethod.setAccessible(true);
            CommandRequest aux = new CommandRequest(new StateCommand(),
                    respMethod,
                            AppState.timeoutMs, AppState.retryDelayMs, AsyncCmdHelper.class, true,  listener
            );
            AppState.connection.send(aux);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
}
