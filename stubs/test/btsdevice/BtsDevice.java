// Stand-in of the BTS tracker device (a Bluetooth LE device that can't be had here), for tests and
// StartApp only. It plugs into Robolectric's Bluetooth shadows: it advertises its name and
// manufacturer data, accepts the GATT connection, exposes the serial service DeviceConnection uses
// and answers each command text with a 264-byte reply built from its state, which it reads from a
// plain key=value file (device.txt). Set commands change that state.
package btsdevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.location.LocationUtils;
import app.parse.CipherUtil;
import bluetooth.connection.DeviceConnection;

public class BtsDevice {
    public static final String DEFAULT_STATE = "stubs/test/btsdevice/device.txt";
    public static final int REPLY_SIZE = 264;
    public static final int PACKET_SIZE = 256;
    public static final Pattern COMMAND = Pattern.compile("\\[(\\w+)(?:\\((.*)\\))?\\]");

    public final Properties state = new Properties();
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public final BluetoothDevice device;
    /**
     * The device's radio: replies come from this thread, shortly after the write.
     */
    public final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
    public final Handler air = new Handler(Looper.getMainLooper());
    /**
     * Bytes per notification (25..244).
     */
    public int notifySize = 244;
    /**
     * False: a connect attempt fails.
     */
    public boolean connectable = true;
    public final StringBuilder received = new StringBuilder();

    /**
     * Loads the state file and starts advertising to the LE scans of the default adapter.
     */
    public BtsDevice(String stateFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(stateFile), StandardCharsets.UTF_8)) {
            state.load(in);
        }
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(state.getProperty("address"));
        shadowOf(device).setName(state.getProperty("name"));
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        advertise.run();
    }

    public final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            byte[] name = state.getProperty("name").getBytes(StandardCharsets.UTF_8);
            ByteBuffer record = ByteBuffer.allocate(name.length + 11);
            record.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
            // manufacturer data: 8F 00 09 B0, a spare byte, bond mode 16, no connection requested
            record.put((byte) 8).put((byte) 0xFF).put(new byte[]{(byte) 0x8F, 0, 9, (byte) 0xB0, 0, 16, 0});
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                scan.onLeScan(device, -60, record.array());
            }
            air.postDelayed(this, 1000);
        }
    };

    /**
     * A new GATT client: the serial service is offered and the link comes up once connectGatt has
     * returned.
     */
    public void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(DeviceConnection.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(DeviceConnection.TX_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(DeviceConnection.CCC_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(new BluetoothGattCharacteristic(DeviceConnection.RX_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(tx);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                String piece = new String(characteristic.getValue(), StandardCharsets.ISO_8859_1);
                synchronized (received) {
                    received.append(piece);
                    if (piece.endsWith("]")) {
                        String command = received.toString();
                        received.setLength(0);
                        radio.schedule(() -> send(app, g, tx, answer(command)), 20, TimeUnit.MILLISECONDS);
                    }
                }
                app.onCharacteristicWrite(g, characteristic, status);
            }
        });
        air.post(() -> {
            if (connectable) {
                shadow.notifyConnection(device.getAddress());
            } else {
                app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    /**
     * Sends the reply, padded with '0' to 264 bytes, in notifications of notifySize bytes.
     */
    public void send(BluetoothGattCallback app, BluetoothGatt gatt, BluetoothGattCharacteristic tx, byte[] body) {
        byte[] reply = new byte[REPLY_SIZE];
        Arrays.fill(reply, (byte) '0');
        System.arraycopy(body, 0, reply, 0, body.length);
        for (int i = 0; i < REPLY_SIZE; i += notifySize) {
            tx.setValue(Arrays.copyOfRange(reply, i, Math.min(REPLY_SIZE, i + notifySize)));
            app.onCharacteristicChanged(gatt, tx);
        }
    }

    /**
     * The reply to one command text, e.g. "[gbatt]" or "[gpkt(dir/a.log, 0)]", from the state.
     */
    public synchronized byte[] answer(String command) {
        Matcher m = COMMAND.matcher(command);
        if (!m.matches()) {
            return text("[false]");
        }
        String arg = m.group(2);
        switch (m.group(1)) {
            case "gser":
                return value("serial");
            case "gfw":
                return value("firmware");
            case "gbatt":
                return text("[{" + get("battery") + "}]");
            case "gsim":
                return value("sim");
            case "gimsi":
                return value("imsi");
            case "ghw":
                return text("[{" + get("temperature") + "," + get("battery_mv") + "," + get("sd_size") + "," + get("sd_used") + "}]");
            case "gste":
                return value("scan_state");
            case "gpos":
                return value("position");
            case "gerr":
                return text("[" + (get("errors").isEmpty() ? "0" : get("errors").split(",")[0]) + "]");
            case "gcnt":
                return value("scan_count");
            case "glpn":
                return text("[" + records().size() + "]");
            case "glastn":
                return join("[", encrypt(records().get(Integer.parseInt(arg) - 1).getBytes(StandardCharsets.UTF_8)), "]");
            case "gffp":
                return text("[" + files().size() + "]");
            case "gffl":
                return text("[" + get("file." + files().get(Integer.parseInt(arg))) + "]");
            case "gpkn":
                return text("[" + (stored(arg).length + PACKET_SIZE - 1) / PACKET_SIZE + "]");
            case "gpkt": {
                String[] args = arg.split(", ");
                byte[] file = stored(args[0]);
                int start = Integer.parseInt(args[1]) * PACKET_SIZE;
                byte[] packet = Arrays.copyOfRange(file, start, Math.min(file.length, start + PACKET_SIZE));
                String checksum = LocationUtils.checksum(new String(packet, StandardCharsets.ISO_8859_1));
                return join("[", packet, "," + checksum + "]");
            }
            case "sst":
                state.setProperty("scan_state", arg.equals("start") ? "lg" : "nlg");
                return text("[true]");
            case "smode":
                state.setProperty("mode", arg);
                return text("[true]");
            case "spos":
            case "sspos":
                // AND,{lat,lon,alt,acc,speed} or MAP,{lat,lon,,,}; INT keeps the device's own fix
                if (!arg.startsWith("INT")) {
                    state.setProperty("position", arg.substring(arg.indexOf('{') + 1, arg.lastIndexOf('}')));
                }
                return text("[true]");
            case "serr":
                state.setProperty("errors", arg.equals("0") ? "" : arg);
                return text("[true]");
            case "sdlg":
                for (String n : files()) {
                    if (get("file." + n).equals(arg)) {
                        state.remove("file." + n);
                        state.remove("text." + n);
                        return text("[true]");
                    }
                }
                return text("[false]");
            default:
                return text("[false]");
        }
    }

    public String get(String key) {
        return state.getProperty(key, "");
    }

    public byte[] value(String key) {
        return text("[" + get(key) + "]");
    }

    public static byte[] text(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static byte[] join(String head, byte[] data, String tail) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(text(head));
        out.writeBytes(data);
        out.writeBytes(text(tail));
        return out.toByteArray();
    }

    /**
     * Numbers N of the stored files (file.N), in order.
     */
    public List<String> files() {
        List<String> numbers = new ArrayList<>();
        for (int n = 0; n < 100; n++) {
            if (state.containsKey("file." + n)) {
                numbers.add(String.valueOf(n));
            }
        }
        return numbers;
    }

    /**
     * Every record of the stored files, oldest first; the live log numbers them from 1.
     */
    public List<String> records() {
        List<String> records = new ArrayList<>();
        for (String n : files()) {
            for (String record : get("text." + n).split("(?=====begin====)")) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * A stored file as kept on the device: an 8-byte header (the text length) and the records,
     * encrypted.
     */
    public byte[] stored(String name) {
        for (String n : files()) {
            if (get("file." + n).equals(name)) {
                byte[] body = get("text." + n).getBytes(StandardCharsets.UTF_8);
                return encrypt(ByteBuffer.allocate(8 + body.length).putLong(body.length).put(body).array());
            }
        }
        return new byte[0];
    }

    /**
     * DES/ECB with the key CipherUtil decrypts with, after zero padding to a multiple of 8.
     */
    public static byte[] encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CipherUtil.key, "DES"));
            return cipher.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stops advertising and the radio.
     */
    public void detach() {
        air.removeCallbacks(advertise);
        radio.shutdownNow();
    }
}
