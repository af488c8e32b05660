/* Stand-in for TSL's ASCII protocol library, which no registry serves: only what solroza.plugin.TSL_Ascii calls. */
package com.uk.tsl.rfid.asciiprotocol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.uk.tsl.rfid.asciiprotocol.commands.AsciiCommand;

import rfid.standin.RfidReader;

/**
 * Talks to the reader at a Bluetooth address and broadcasts each change of its connection state
 * through LocalBroadcastManager.
 */
public class AsciiCommander {
    private static final String STATE_CHANGED_NOTIFICATION = "TSLAsciiCommanderStateChangedNotification";

    private final Context context;
    private RfidReader reader;
    private boolean synchronousResponder;

    public AsciiCommander(Context context) { this.context = context; }

    public void connect(BluetoothDevice device) {
        reader = RfidReader.at(device.getAddress());
        if (reader != null)
            reader.onSwitchOff = () -> {
                reader = null;
                broadcast();
            };
        broadcast();
    }

    public boolean isConnected() { return reader != null; }

    /** Synchronous commands get their answers only once this responder is added. */
    public void addSynchronousResponder() { synchronousResponder = true; }

    /** The connected reader, whose properties (its maximum carrier power) it reports; null when none. */
    public RfidReader getDeviceProperties() { return reader; }

    public void executeCommand(AsciiCommand command) {
        if (!isConnected())
            throw new IllegalStateException("No reader is connected");
        if (!synchronousResponder)
            throw new IllegalStateException("No synchronous responder to answer the command");
        command.execute(reader);
    }

    private void broadcast() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(STATE_CHANGED_NOTIFICATION));
    }
}
