// Stand-in for the bracelet (a BLE device that cannot be had here): a plain stand-in on
// Robolectric's Bluetooth shadows that lets BleService run. It answers the frames BtSerializeation
// builds with notification frames in the layout BleService parses, built from its own state.
package com.melrenia.wearhealth.stub.bracelet;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.service.BtSerializeation;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.melrenia.wearhealth.service.BtSerializeation.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A bracelet that BleService can find, connect to and talk to.
 * <p>
 * Use: {@code Bracelet b = Bracelet.attach(app);} (Bluetooth on, permissions granted, device
 * known under {@link #MAC}); save {@link #MAC} as the bracelet (BleDeviceTools.set_ble_mac) or let
 * the scan screen find it with {@link #advertise()}. Replies are posted to the main looper: advance
 * it with ShadowLooper.idleFor (never run it to the end: BleService re-posts a task every second).
 * <p>
 * State: {@link #steps} per hour, {@link #sleep} records, {@link #heartHalfHour}, {@link #heart5Min},
 * {@link #heartNow}, battery, type, version, {@link #features} (the six capability bytes of 0x08).
 * What the app told it: {@link #clock()}, {@link #last(int)} (payload of the last frame of a
 * BtSerializeation.CMD_ command), {@link #notifications}, {@link #findCount}, {@link #screensaver}
 * (the picture sent on the imager characteristic). The start of a firmware update (CMD_DFU_START)
 * sets {@link #version} to the new one, which its device info then reports.
 */
public class Bracelet {

    public static final String NAME = "WH-Band";
    public static final String MAC = "C8:0F:10:5A:3B:01";

    private static UUID uuid(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    private static final UUID TX = uuid(0x0003);

    public final int[] steps = new int[24];
    /** Heart rate measured every half hour, 0 = none. */
    public final int[] heartHalfHour = new int[48];
    /** Heart rate of each 5 minutes, 0 = none (sent when continuous heart rate is a feature). */
    public final int[] heart5Min = new int[288];
    /** The night's records {hour, minute, type}: 1 in bed, 2 light, 3 deep, 4 awake, 5 end. */
    public final List<int[]> sleep = new ArrayList<>();
    public int heartNow = 72;
    public int battery = 80;
    public int type = 0x3C;
    public int version = 20;
    /**
     * Capability bytes [16..21] of 0x08 (read most significant bit first): ECG 250 Hz, ECG and PPG,
     * notification texts of 200 bytes; continuous heart rate, screen settings; weather, cycle,
     * offline sport type 1, sleep period, do-not-disturb; notification kinds up to type 3.
     */
    public final byte[] features = {(byte) 0xA1, 0x41, (byte) 0xAE, 0x18, 0, 0};
    public int screenWidth = 240, screenHeight = 240, timeWidth = 120, timeHeight = 40, screenShape = 2;

    /** Notifications shown, as "type|text" (type in decimal, 1 for calls). */
    public final List<String> notifications = new ArrayList<>();
    public int findCount;
    public boolean ecgOpen;
    public boolean cameraOpen;
    /** The screensaver picture last received whole (RGB565 bytes), or null. */
    public volatile byte[] screensaver;

    private final Map<Integer, byte[]> received = new HashMap<>();
    private final Set<UUID> notifying = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private long clockOffset;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
    private int rxLength;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int imageSize;

    private Bracelet(Application context) {
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    /** Switches Bluetooth on and puts the bracelet in range. */
    public static Bracelet attach(Application context) {
        return new Bracelet(context);
    }

    /** Delivers one advertisement (the name in a complete-local-name field) to every running LE scan. */
    public void advertise() {
        byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            cb.onLeScan(device, -55, record);
        }
    }

    /** The bracelet's clock: the time it was last set to, run on since. */
    public Calendar clock() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return c;
    }

    /** Payload of the last frame of a command, as unsigned values; null if never received. */
    public int[] last(int cmd) {
        byte[] p = received.get(cmd);
        if (p == null) {
            return null;
        }
        int[] r = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            r[i] = p[i] & 0xff;
        }
        return r;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    public void pressFindPhone() {
        send(0x07);
    }

    public void pressShutter() {
        send(0x06);
    }

    public void pressRejectCall() {
        send(0x0C);
    }

    /** Sends one offline blood-pressure record (0x10) taken at the given time. */
    public void sendBloodPressure(long time, int heart, int systolic, int diastolic) {
        sendRecord(0x10, time, heart, systolic, diastolic);
    }

    /** Sends one offline sport record (0x18): start, seconds, sport and screen type, steps, kcal, distance in 10 m, heart rate. */
    public void sendSport(long start, int seconds, int sport, int screen, int steps, int kcal, int distance, int heart) {
        sendRecord(0x18, start, seconds >> 8, seconds, sport << 4 | screen, steps >> 8, steps, kcal >> 8, kcal,
                distance >> 8, distance, heart);
    }

    /** Today's date, a count of 1, then the record: its packed time and values. */
    private void sendRecord(int cmd, long time, int... values) {
        byte[] p = new byte[7 + values.length];
        System.arraycopy(date(clock(), 0), 0, p, 0, 2);
        p[2] = 1;
        System.arraycopy(packedTime(time), 0, p, 3, 4);
        System.arraycopy(bytes(values), 0, p, 7, values.length);
        send(cmd, p);
    }

    // ---- GATT side ----

    private BluetoothGattService service(int id, int... chars) {
        BluetoothGattService s = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < chars.length; i += 2) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(chars[i]), chars[i + 1], 0);
            if ((chars[i + 1] & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(BleService.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            s.addCharacteristic(c);
        }
        return s;
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        BluetoothGattService system = service(0x0001, 0x0002, write, 0x0003, notify);
        gatt = newGatt;
        app = shadowOf(gatt).getGattCallback();
        tx = system.getCharacteristic(TX);
        notifying.clear();
        rx.reset();
        shadowOf(gatt).addDiscoverableService(system);
        shadowOf(gatt).addDiscoverableService(service(0x3E01, 0x3E03, notify));
        shadowOf(gatt).addDiscoverableService(service(0x2C01, 0x2C03, notify));
        shadowOf(gatt).addDiscoverableService(service(0x3D01, 0x3D02, write));
        shadowOf(gatt).setGattCallback(new Link(app));
        main.post(newGatt::connect);
    }

    /** Passes the shadow's callbacks on to the app and takes the written bytes for the bracelet. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                ecgOpen = false;
            }
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(d.getCharacteristic().getUuid());
            }
            to.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c.getUuid().equals(uuid(0x0002))) {
                receive(c.getValue());
            } else if (c.getUuid().equals(uuid(0x3D02))) {
                receiveImage(c.getValue());
            }
            to.onCharacteristicWrite(g, c, status);
        }
    }

    /** Reassembles the 20-byte chunks into frames. */
    private void receive(byte[] chunk) {
        if (rx.size() == 0) {
            if (chunk.length < 4 || chunk[0] != (byte) 0xAB) {
                return;
            }
            rxLength = ((chunk[2] & 0xff) << 8 | (chunk[3] & 0xff)) + 8;
        }
        rx.write(chunk, 0, chunk.length);
        if (rx.size() >= rxLength) {
            byte[] f = rx.toByteArray();
            rx.reset();
            byte[] p = Arrays.copyOfRange(f, 13, rxLength);
            if (f[8] == 0x03 && f[4] == crc(p, 0, p.length)) {
                handle(f[10] & 0xff, p);
            }
        }
    }

    /** The imager characteristic: a CMD_IMAGE_HEAD frame (byte count first), then the picture; answered with 0x0F. */
    private void receiveImage(byte[] v) {
        if (v.length >= 19 && v[0] == (byte) 0xAB && (v[10] & 0xff) == CMD_IMAGE_HEAD && v[4] == crc(v, 13, v.length)) {
            imageSize = (v[13] & 0xff) << 24 | (v[14] & 0xff) << 16 | (v[15] & 0xff) << 8 | (v[16] & 0xff);
            image.reset();
            received.put(CMD_IMAGE_HEAD, Arrays.copyOfRange(v, 13, v.length));
        } else if (imageSize > 0) {
            image.write(v, 0, v.length);
            if (image.size() >= imageSize) {
                boolean whole = image.size() == imageSize;
                if (whole) {
                    screensaver = image.toByteArray();
                }
                imageSize = 0;
                send(0x0F, whole ? 1 : 0);
            }
        }
    }

    private void handle(int cmd, byte[] p) {
        switch (cmd) {
            case CMD_SYNC_TIME: {
                Calendar c = Calendar.getInstance();
                c.set(2000 + p[0], p[1] - 1, p[2], p[3], p[4], p[5]);
                c.set(Calendar.MILLISECOND, 0);
                clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
                pushDay();
                break;
            }
            case CMD_GET_DEVICE_INFO: {
                byte[] f = BtSerializeation.frame(0x08, bytes(battery, type, version, features[0], features[1],
                        features[2], features[3], features[4], features[5]));
                f[7] = (byte) (type >> 8);
                notifyTx(f);
                break;
            }
            case CMD_GET_SCREENSAVER:
                send(0x0E, screenWidth >> 8, screenWidth, screenHeight >> 8, screenHeight, timeWidth, timeHeight,
                        screenShape << 5);
                break;
            case CMD_WAKE_UP:
                if (!sleep.isEmpty() && sleep.get(sleep.size() - 1)[2] != 5) {
                    sleep.add(new int[]{clock().get(Calendar.HOUR_OF_DAY), clock().get(Calendar.MINUTE), 5});
                }
                break;
            case CMD_ECG:
                boolean wasOpen = ecgOpen;
                ecgOpen = p[0] == 1;
                if (ecgOpen && !wasOpen) {
                    main.postDelayed(this::liveHeart, 1000);
                }
                break;
            case CMD_CAMERA:
                cameraOpen = p[0] == 1;
                break;
            case CMD_FIND_DEVICE:
                findCount++;
                break;
            case CMD_DFU_START:
                version = p[0] & 0xff;
                break;
            case CMD_FACTORY_RESET:
                received.clear();
                notifications.clear();
                sleep.clear();
                Arrays.fill(steps, 0);
                Arrays.fill(heartHalfHour, 0);
                Arrays.fill(heart5Min, 0);
                break;
            case CMD_NOTIFY:
                notifications.add(p[0] + "|" + new String(p, 1, p.length - 1, StandardCharsets.UTF_8));
                break;
            case CMD_CALL_G20:
            case CMD_CALL_BYM:
                notifications.add(NOTIFY_CALL + "|" + new String(p, StandardCharsets.UTF_8));
                break;
            default:
                break;
        }
        received.put(cmd, p);
    }

    /** After a time sync: the day's steps, sleep, heart rates, then "sync done". */
    private void pushDay() {
        Calendar now = clock();
        byte[] d = date(now, 0);
        byte[] p = new byte[4 + 48];
        p[0] = d[0];
        p[1] = d[1];
        p[3] = 24;
        for (int h = 0; h < 24; h++) {
            p[4 + h * 2] = (byte) (steps[h] >> 8);
            p[5 + h * 2] = (byte) steps[h];
        }
        send(0x02, p);
        if (!sleep.isEmpty()) {
            byte[] n = date(now, -1);
            p = new byte[3 + sleep.size() * 2];
            p[0] = n[0];
            p[1] = n[1];
            p[2] = (byte) sleep.size();
            for (int i = 0; i < sleep.size(); i++) {
                int[] r = sleep.get(i);
                p[3 + i * 2] = (byte) (r[0] << 3 | r[1] >> 3);
                p[4 + i * 2] = (byte) ((r[1] & 7) << 5 | r[2]);
            }
            send(0x03, p);
        }
        send(0x05, concat(d[0], d[1], 0, 48, heartHalfHour));
        if ((features[1] & 0x40) != 0) {
            send(0x0D, concat(d[0], d[1], 0, 0, heart5Min));
        }
        send(0x04);
    }

    private void liveHeart() {
        if (ecgOpen && isConnected()) {
            send(0x0B, heartNow);
            main.postDelayed(this::liveHeart, 1000);
        }
    }

    // ---- Frames to the app ----

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    private static byte[] concat(int a, int b, int c, int d, int[] values) {
        byte[] p = new byte[4 + values.length];
        p[0] = (byte) a;
        p[1] = (byte) b;
        p[2] = (byte) c;
        p[3] = (byte) d;
        for (int i = 0; i < values.length; i++) {
            p[4 + i] = (byte) values[i];
        }
        return p;
    }

    /** A day packed as BtSerializeation.getDate reads it. */
    private static byte[] date(Calendar day, int addDays) {
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DAY_OF_MONTH, addDays);
        int v = (c.get(Calendar.YEAR) - 2000) << 9 | (c.get(Calendar.MONTH) + 1) << 5 | c.get(Calendar.DAY_OF_MONTH);
        return bytes(v >> 8, v);
    }

    /** A time packed in 32 bits as HealthyModle.geBpTime reads it. */
    private static byte[] packedTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int v = (c.get(Calendar.YEAR) - 2000) << 26 | (c.get(Calendar.MONTH) + 1) << 22
                | c.get(Calendar.DAY_OF_MONTH) << 17 | c.get(Calendar.HOUR_OF_DAY) << 12
                | c.get(Calendar.MINUTE) << 6 | c.get(Calendar.SECOND);
        return bytes(v >> 24, v >> 16, v >> 8, v);
    }

    private void send(int cmd, int... payload) {
        send(cmd, bytes(payload));
    }

    private void send(int cmd, byte[] payload) {
        notifyTx(BtSerializeation.frame(cmd, payload));
    }

    /** Notifies a frame (any bytes, e.g. a damaged one) in 20-byte pieces, in order, if the app has switched notifications on. */
    public void notifyTx(byte[] frame) {
        for (int i = 0; i < frame.length; i += 20) {
            final byte[] chunk = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
            final BluetoothGatt g = gatt;
            final BluetoothGattCharacteristic c = tx;
            main.post(() -> {
                if (g == gatt && isConnected() && notifying.contains(TX)) {
                    c.setValue(chunk);
                    app.onCharacteristicChanged(g, c);
                }
            });
        }
    }
}
