/*
 * Connects JavaScript to a TSL RFID reader over Bluetooth through AsciiCommander. execute saves
 * the callback for each action and then runs a helper. Results use keepCallback, so one callback
 * can receive many results, such as one per tag or one per poll. The commander, connection flag,
 * switch command and handler are static, so every instance of the plugin shares them. CONNECT must
 * succeed before READ or STARTPOLLING, because both call Commander directly. Connection changes
 * arrive later through a local broadcast and are reported on the CONNECT callback, and polling
 * runs every 300 ms on a Handler.
 */
package solroza.plugin;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.commands.ReadTransponderCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.SwitchActionCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.SwitchStateCommand;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySelect;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QueryTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.ITransponderReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;
import com.uk.tsl.utils.HexEncoding;

import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class TSL_Ascii extends CordovaPlugin {

	/**
	 * Stays null until the first CONNECT. A new commander replaces it each time CONNECT runs while
	 * it is not connected.
	 */
	private static AsciiCommander Commander;
	private CallbackContext callbackContextConnect;
	private CallbackContext callbackContextGetDevices;
	private CallbackContext callbackContextRead;
	private CallbackContext callbackContextPoll;
	private CallbackContext callbackContextSetPower;
	private CallbackContext callbackContextIsConnected;
	private final int POLL_INTERVAL_IN_MS = 300;
	/**
	 * The connection state last reported to the CONNECT callback. The receiver compares against it
	 * so that only changes are sent.
	 */
	private static boolean wasActive;
	/**
	 * Works as a flag that polling has started. StartPolling does nothing while it is non-null.
	 */
	private static SwitchActionCommand saCommand;
	private static Handler mHandler;
	/**
	 * -1 means no level has been set, so Read uses the reader's maximum carrier power.
	 */
	private static int PowerLevel = -1;

	/**
	 * keepCallback keeps the JavaScript callback registered, so the same callback can be called
	 * again later.
	 */
	private void SendPluginResult(CallbackContext callbackcontext, PluginResult.Status status, String result ) {
		PluginResult r = new PluginResult(status, result);
		r.setKeepCallback(true);
		callbackcontext.sendPluginResult(r);
	}

	@Override
	public boolean execute(String action, JSONArray rawArgs, CallbackContext callbackContext) throws JSONException {

		// Each branch first saves the callback for its action, so a later call of the same action
		// redirects all later results, such as further tags or polls, to the new callback. Unknown
		// actions get no result.
		if (action.equals("CONNECT")) {
			callbackContextConnect = callbackContext;
			// With no argument, an empty address is passed, and ConnectToDevice then picks the
			// first bonded device.
			if (rawArgs.length() > 0)
				ConnectToDevice(rawArgs.getString(0));
			else
				ConnectToDevice("");
		}
		else if (action.equals("READ")) {
			callbackContextRead = callbackContext;
			Read();
		}else if (action.equals("STARTPOLLING")) {
			callbackContextPoll = callbackContext;
			StartPolling();
		}else if (action.equals("SETREADPOWER")) {
			callbackContextSetPower = callbackContext;
			SetReaderPower(rawArgs.getInt(0));
		}else if (action.equals("GETDEVICES")) {
			callbackContextGetDevices = callbackContext;
			getBtDevices();
		}else if (action.equals("ISCONNECTED")) {
			callbackContextIsConnected = callbackContext;
			isConnected();
		}
		return true;
	}

	private void isConnected() {
		// Any exception, including one raised because CONNECT has never run and Commander is null,
		// is reported as "disconnected".
		try {
			if(Commander.isConnected())
				SendPluginResult(callbackContextIsConnected, PluginResult.Status.OK, "connected");
			else
				SendPluginResult(callbackContextIsConnected, PluginResult.Status.ERROR, "disconnected");
		}catch (Exception e){
			SendPluginResult(callbackContextIsConnected, PluginResult.Status.ERROR, "disconnected");
		}
	}

	/**
	 * Only stores the level, and the next Read applies it. No result is sent to the SETREADPOWER
	 * callback.
	 */
	private void SetReaderPower(int level){
		PowerLevel = level;
	}

	private void ConnectToDevice(String macAddr) {
		// Reset so that the next connected broadcast is reported as a change.
		wasActive = false;
		if (Commander == null || !Commander.isConnected()) {
			Commander = new AsciiCommander(cordova.getActivity().getApplicationContext());

			Activity activity = cordova.getActivity();
			// Unregistering first keeps the receiver from being registered twice when CONNECT is
			// called again.
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(mCommanderMessageReceiver);
			LocalBroadcastManager.getInstance(activity).registerReceiver(mCommanderMessageReceiver, new IntentFilter("TSLAsciiCommanderStateChangedNotification"));

			if (macAddr.equals("")) {
				macAddr = getFirstBondedAddress();
			}

            //Connect Sync
            BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBTAdapter.isEnabled()) {
                BluetoothDevice device = mBTAdapter.getRemoteDevice(macAddr);
                if (device != null) {
                    // Success is not reported here. The receiver sends "connected" once the
                    // commander broadcasts its state change.
                    Commander.connect(device);

                    Commander.addSynchronousResponder();
                }
            } else {
                SendPluginResult(callbackContextConnect, PluginResult.Status.ERROR, "disconnected");
            }
        } else {
            // Set to true so that a later broadcast with the same connected state does not send a
            // second "connected".
            wasActive = true;

            SendPluginResult(callbackContextConnect, PluginResult.Status.OK, "connected");
        }
	}

	private void getBtDevices() {
		final BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();

		String value= "";
		for (BluetoothDevice pairedDevice : mBTAdapter.getBondedDevices()) {
			// Each device adds "address;name|", so two devices give "addr1;name1|addr2;name2|"
			// with a trailing bar. With no bonded devices the result is an empty string.
			value+= pairedDevice.getAddress() + ";" + pairedDevice.getName() + "|";
		}
		SendPluginResult(callbackContextGetDevices, PluginResult.Status.OK, value);
	}

	private String getFirstBondedAddress() {
		final BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();

		Set<BluetoothDevice> pairedDevices = mBTAdapter.getBondedDevices();
		// Returns the first device in the set's iteration order, or an empty string when none are
		// bonded.
		for(BluetoothDevice dev: pairedDevices) {
			return dev.getAddress();
		}
		return "";
	}

	private void Read() {
		// A synchronous command, so executeCommand below returns only after the reader has
		// answered and the delegate has been called for each tag.
		final ReadTransponderCommand readTransponderCommand = ReadTransponderCommand.synchronousCommand();
		readTransponderCommand.setResetParameters(TriState.YES);

		String filter_mask = readTransponderCommand.getSelectData();
		if (filter_mask == null || filter_mask.length() == 0) {
			// With no mask, the command does an inventory of all tags in session 0, target A, and
			// the select fields are cleared with -1 and NOT_SPECIFIED.
			readTransponderCommand.setInventoryOnly(TriState.YES);

			readTransponderCommand.setQuerySelect(QuerySelect.ALL);
			readTransponderCommand.setQuerySession(QuerySession.SESSION_0);
			readTransponderCommand.setQueryTarget(QueryTarget.TARGET_A);

			// Ensure no selection filters are set
			readTransponderCommand.setSelectData(null);
			readTransponderCommand.setSelectOffset(-1);
			readTransponderCommand.setSelectLength(-1);
			readTransponderCommand.setSelectAction(SelectAction.NOT_SPECIFIED);
			readTransponderCommand.setSelectTarget(SelectTarget.NOT_SPECIFIED);
		}
		else {
			readTransponderCommand.setInventoryOnly(TriState.NO);

			// The select starts 32 bits into the tag memory.
			readTransponderCommand.setSelectOffset(32);
			// The mask length is specified in bits so find the length in bits
			int maskLengthInBits = filter_mask.length() * 4;
			// Each hex digit of the mask is 4 bits, so a 4-digit mask gives a 16-bit select
			// length.
			readTransponderCommand.setSelectLength(maskLengthInBits);
			readTransponderCommand.setSelectAction(SelectAction.DEASSERT_SET_B_NOT_ASSERT_SET_A);
			// Matching tags are moved in session 2 and then queried as target B, so only tags that
			// pass the mask select answer.
			readTransponderCommand.setSelectTarget(SelectTarget.SESSION_2);

			readTransponderCommand.setQuerySelect(QuerySelect.ALL);
			readTransponderCommand.setQuerySession(QuerySession.SESSION_2);
			readTransponderCommand.setQueryTarget(QueryTarget.TARGET_B);
		}

		if(PowerLevel == -1)
			readTransponderCommand.setOutputPower(Commander.getDeviceProperties().getMaximumCarrierPower());
		else
			readTransponderCommand.setOutputPower(PowerLevel);

		// Respond to individual tags found
		readTransponderCommand.setTransponderReceivedDelegate(new ITransponderReceivedDelegate() {
			@Override
			public void transponderReceived(TransponderData transponder, boolean moreAvailable) {
				byte[] readData = transponder.getReadData();
				String strReadData = "";
				if (readData != null)
					strReadData = "\n" + HexEncoding.bytesToString(readData);

				String errorString = "";
				if (transponder.getAccessErrorCode() != null) {
					errorString += "\n" + transponder.getAccessErrorCode().getDescription() + " (EA)";
				}
				if (transponder.getBackscatterErrorCode() != null) {
					errorString += "\n" + transponder.getBackscatterErrorCode().getDescription() + " (EB)";
				}

				// Each tag found sends its EPC as its own OK result on the READ callback.
				SendPluginResult(callbackContextRead, PluginResult.Status.OK, transponder.getEpc());
			}
		});

		// A failure is sent to the read callback as an error.
		try {
            Commander.executeCommand(readTransponderCommand);
        } catch (Exception e) {
			SendPluginResult(callbackContextRead, PluginResult.Status.ERROR, e.getMessage());
		}
	}

	/**
	 * Reports the polled switch state to the polling callback
	 *
	 * @param polledState the state read from the reader's switch
	 */
	private void sendPolledState(SwitchState polledState) {
		// Any state other than these three sends nothing.
		if (polledState == SwitchState.OFF) {
			SendPluginResult(callbackContextPoll, PluginResult.Status.OK, "none");
		}
		else if (polledState == SwitchState.SINGLE) {
			SendPluginResult(callbackContextPoll, PluginResult.Status.OK, "single");
		}
		else if (polledState == SwitchState.DOUBLE) {
			SendPluginResult(callbackContextPoll, PluginResult.Status.OK, "double");
		}
	}

	/**
	 * Listens for the commander's state-change broadcast and reports only changes. Connected after
	 * not connected sends "connected", and disconnected after connected sends "disconnected", both
	 * on the CONNECT callback.
	 */
	private BroadcastReceiver mCommanderMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (Commander.isConnected()) {
				if (!wasActive) {
					wasActive = true;

					SendPluginResult(callbackContextConnect, PluginResult.Status.OK, "connected");
				}
			}
			else {
				if (wasActive) {

					wasActive = false;
					SendPluginResult(callbackContextConnect, PluginResult.Status.ERROR, "disconnected");
				}
			}
		}
	};

	/**
	 * Repeated updated call
	 */
	private final Runnable mPollingUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			// Any failure is ignored and the poll is rescheduled anyway, so polling keeps running
			// until its callbacks are removed. An idle switch sends "none" about three times per
			// second.
			try {
				SwitchStateCommand cmd = SwitchStateCommand.synchronousCommand();
				Commander.executeCommand(cmd);
				sendPolledState(cmd.getState());
			} catch (Exception e) {

			}
			mHandler.postDelayed(this, POLL_INTERVAL_IN_MS);
		}
	};

	private void StartPolling() {
		// Create the SwitchAction Command to switch off switch action
		if (saCommand == null) {
			// Sets the reader's own single and double press actions to OFF, so switch presses are
			// reported only through polling.
			saCommand = SwitchActionCommand.synchronousCommand();
			saCommand.setSinglePressAction(SwitchAction.OFF);
			saCommand.setDoublePressAction(SwitchAction.OFF);

			// Begin updating
			mHandler = new Handler();
			// Polling is scheduled before the switch command runs, which is why the failure path
			// below has to remove it.
			mHandler.postDelayed(mPollingUpdateRunnable, POLL_INTERVAL_IN_MS);

			// Execute the SwitchAction command
			try {
				Commander.executeCommand(saCommand);
			} catch (Exception e) {
				// If the switch command fails, the poll that was already scheduled is cancelled,
				// and the next call starts again.
				mHandler.removeCallbacks(mPollingUpdateRunnable);
				saCommand = null;
			}
		}
	}
}
