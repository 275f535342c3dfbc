package com.garmin.bluetoothconnection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

/**
 * Plays the Unity app's part: it calls BluetoothManager as the app's C# does, while Robolectric's
 * Bluetooth shadows play the devices. Input comes as system properties (devices, to, message,
 * reply); each call is printed with its result. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        String to = System.getProperty("to", "Watch");
        String message = System.getProperty("message", "hello");
        String reply = System.getProperty("reply", "hr=72");
        List<BluetoothDevice> devices = new ArrayList<>();
        for (String name : System.getProperty("devices", "Watch,Phone").split(",")) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(
                    String.format("00:11:22:33:44:%02X", devices.size()));
            shadowOf(device).setName(name.trim());
            devices.add(device);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(devices));

        BluetoothManager.receiveUnityActivity(Robolectric.buildActivity(Activity.class).setup().get());
        BluetoothManager manager = new BluetoothManager();
        manager.Initialize();
        System.out.println("bluetoothPairedDevices() = " + manager.bluetoothPairedDevices());

        System.out.println("connectToDevice_Send(" + to + ") = " + manager.connectToDevice_Send(to));
        boolean sent = manager.sendBluetoothMessage(message);
        System.out.println("sendBluetoothMessage(" + message + ") = " + sent);
        if (sent) {
            UUID spp = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            // The shadow hands every device the one socket that the connect opened.
            InputStream sink = shadowOf(devices.get(0).createRfcommSocketToServiceRecord(spp))
                    .getOutputStreamSink();
            byte[] received = new byte[sink.available()]; // a read of an empty sink would block
            sink.read(received);
            System.out.println("device received: " + new String(received));
        }

        System.out.println("connectToDevice_Receive(" + to + ") = " + manager.connectToDevice_Receive(to));
        Field listener = BluetoothManager.class.getDeclaredField("mmServerSocket");
        listener.setAccessible(true);
        BluetoothSocket peer = shadowOf((BluetoothServerSocket) listener.get(manager))
                .deviceConnected(devices.get(0));
        if (!reply.isEmpty()) {
            shadowOf(peer).getInputStreamFeeder().write(reply.getBytes());
        }
        System.out.println("receiveMessage() = " + manager.receiveMessage());
        System.out.println("disconnectFromDevice_Receive() = " + manager.disconnectFromDevice_Receive());
    }
}
