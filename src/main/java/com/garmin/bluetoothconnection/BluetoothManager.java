/*
 * Wraps the platform Bluetooth API with separate paths for sending and receiving over RFCOMM.
 * Initialize fills the adapter field that bluetoothPairedDevices and connectToDevice_Send read, so
 * it must run before them. Sending opens a client socket to a bonded device found by name and
 * keeps its output stream for sendBluetoothMessage. Receiving opens a listening server socket in
 * connectToDevice_Receive, receiveMessage then accepts one peer when first needed and polls it,
 * and disconnectFromDevice_Receive closes both sockets.
 */
package com.garmin.bluetoothconnection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothManager {
    private static Activity unityActivity;
    /**
     * The activity is kept in a static field, so every instance shares it and each call replaces
     * the previous one.
     */
    public static void receiveUnityActivity(Activity act) {
        unityActivity = act;
    }
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice connectedDevice;
    private BluetoothSocket outputSocket;
    private BluetoothSocket inputSocket;
    private OutputStream outputStream;
    private BluetoothServerSocket mmServerSocket;

    /* Initialize bluetooth adapter */
    public void Initialize(){
        // The adapter stays null until this runs, and the paired-device list and the send path
        // both dereference it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /* Get bluetooth paired devices */
    @SuppressLint("MissingPermission")
    public List<String> bluetoothPairedDevices() {
        List<String> pairedDevices = new ArrayList<>();
        // Names are copied straight from the bonded set, so the list can hold null for a device
        // without a name or repeat a name two devices share, and its order is the set's order.
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            pairedDevices.add(device.getName());
        }
        return pairedDevices;
    }

    /* Connect to one of the paired devices -- send mode  */
    @SuppressLint("MissingPermission")
    public boolean connectToDevice_Send(String deviceName) {
        // Closing the previous client socket first keeps at most one outgoing link open per
        // instance.
        if (outputSocket != null) {
            try {
                outputSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        connectedDevice = null;
        // Devices with no name are skipped and the first exact match wins; connectedDevice was
        // reset above so that a failed lookup returns false instead of reusing the old device.
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            if (device.getName() != null && device.getName().equals(deviceName)) {
                connectedDevice = device;
                break;
            }
        }
        if (connectedDevice != null) {
            try {
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); // UUID for SPP
                outputSocket = connectedDevice.createRfcommSocketToServiceRecord(uuid);
                // connect blocks until the link is up or fails, and a failure surfaces as
                // IOException and a false result.
                outputSocket.connect();
                outputStream = outputSocket.getOutputStream();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /* Receive mode: open a listening RFCOMM server socket,
    * call disconnectFromDevice_Receive afterwards to close it */
    @SuppressLint("MissingPermission")
    public boolean connectToDevice_Receive(String deviceName) {
        BluetoothAdapter adapter;
        String RFCOMM_SERVICE_NAME = "MyBluetoothService";
        UUID PAIRING_SERVICE_UUID = UUID.fromString("00001102-0000-1000-8000-00805F9B34FB");
        // The adapter is fetched here rather than read from the field, so this path does not
        // depend on Initialize.
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Any earlier listening socket is closed first, so it stops listening.
        if (mmServerSocket != null) {
            try {
                mmServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // The service record uses the fixed name and UUID, and a remote device must connect
            // with that same UUID to be accepted in receiveMessage.
            mmServerSocket = adapter.listenUsingRfcommWithServiceRecord(RFCOMM_SERVICE_NAME, PAIRING_SERVICE_UUID);
        } catch (IOException e) {
            return false;
        }
        if(mmServerSocket != null){
            return true;
        }else
        {
            return false;
        }
    }

    /* Disconnect from one of the paired devices -- receive mode */
    public boolean disconnectFromDevice_Receive(){
        try {
            // The accepted socket is closed, so the peer sees the link end, and cleared, so the
            // next receiveMessage accepts a new connection.
            if (inputSocket != null)
                inputSocket.close();
            inputSocket = null;
            // connectToDevice_Receive must have run first, since mmServerSocket is used here
            // directly; once it is closed, the accept in receiveMessage throws and returns
            // "error".
            mmServerSocket.close();
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /* Send bluetooth message */
    public boolean sendBluetoothMessage(String message) {
        if (outputStream != null) {
            try {
                // The text is encoded with the platform default charset and flushed at once; false
                // means no send link is open or the write failed.
                outputStream.write(message.getBytes());
                outputStream.flush();
                return  true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /* Receive bluetooth message */
    public String receiveMessage() {
        try {
            // accept blocks until a peer connects and runs only while no socket is held, so one
            // accepted peer serves every later call until disconnectFromDevice_Receive clears it.
            if(inputSocket==null)
                inputSocket = mmServerSocket.accept();
        }catch (IOException e)
        {
            Log.d("Unity", "Accept input socket failed.");
            // Every failure path returns the literal text "error", so a caller can tell failure
            // from data only by that string.
            return "error";
        }

        if(inputSocket != null)
        {
            try {
                InputStream inputStream = inputSocket.getInputStream();
                byte[] _buffer = new byte[2048]; // buffer store for the stream
                int _bytes; // bytes returned from read()
                // Read once if data is available
                while ((inputStream.available() > 0) && !((_bytes = inputStream.read(_buffer)) == -1)) {
                    return new String(_buffer, 0, _bytes, "UTF-8");
                }

                Log.d("Unity", "Receive empty data.");
                return "error";
            }catch (IOException e)
            {
                Log.d("Unity", "Get input stream failed.");
                return "error";
            }
        }
        else
        {
            Log.d("Unity", "Receive message error.");
            return "error";
        }
    }
}
