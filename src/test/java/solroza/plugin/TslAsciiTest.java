/*
 * Exercises the TSL_Ascii plugin against an RfidReader registered at address A, with Robolectric's
 * Bluetooth adapter giving the bonded devices. Each test resets the plugin's statics by
 * reflection, then builds its Page, bonds devices and CONNECTs. Connection answers and switch
 * reports arrive later and are fetched with poll(), while reads, device lists and ISCONNECTED
 * answer at once. Callback ids follow the order of exec calls within a test.
 */
package solroza.plugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.support.v4.content.LocalBroadcastManager;

import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rfid.standin.RfidReader;
import solroza.mobile.driverUPD.Page;

@RunWith(RobolectricTestRunner.class)
public class TslAsciiTest {
    private static final String A = "00:11:22:33:44:55";
    private static final String B = "66:77:88:99:AA:BB";
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Creating the reader makes it reachable at A for a connect. Its maximum carrier power of 29
     * is what a read uses while no power has been set.
     */
    private final RfidReader reader = new RfidReader(A, 29);
    private Page page;

    /** TSL_Ascii's static commander, switch command, handler and power, and the broadcast receivers, outlive a test. */
    @Before public void startWithNoCommander() throws Exception {
        // These are cleared before the Page is built, so the new activity's plugin starts with no
        // commander, no handler and power -1.
        for (String name : new String[] {"Commander", "saCommand", "mHandler"})
            set(TSL_Ascii.class, name, null);
        set(TSL_Ascii.class, "PowerLevel", -1);
        set(LocalBroadcastManager.class, "mInstance", null);
        page = new Page();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Bonds each address under the name Reader plus its first character, so A gives Reader 0, and
     * turns the adapter on. Without this call the adapter stays off, which the Bluetooth-off test
     * relies on.
     */
    private void bond(String... addresses) {
        Set<BluetoothDevice> devices = new LinkedHashSet<>();
        for (String address : addresses) {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            shadowOf(device).setName("Reader " + address.charAt(0));
            devices.add(device);
        }
        shadowOf(adapter).setBondedDevices(devices);
        shadowOf(adapter).setEnabled(true);
    }

    private void connect() {
        bond(A);
        page.exec("TSL_Ascii", "CONNECT", "[\"" + A + "\"]");
        // CONNECT answers later, hence poll; 25 is the length of "S11 TSL_Ascii1 sconnected".
        assertEquals("25 S11 TSL_Ascii1 sconnected", page.poll());
    }

    @Test public void connectReachesTheReaderAtTheAddressUntilItIsSwitchedOff() {
        connect();
        assertEquals("25 S11 TSL_Ascii2 sconnected", page.exec("TSL_Ascii", "ISCONNECTED", "[]"));
        // switchOff runs the commander's onSwitchOff, which drops the reader and broadcasts; the
        // plugin then fails the kept CONNECT callback TSL_Ascii1.
        reader.switchOff();
        assertEquals("28 F19 TSL_Ascii1 sdisconnected", page.poll());
    }

    @Test public void connectWithoutAddressTakesTheBondedDeviceAndALiveConnectionAnswersAtOnce() {
        bond(A);
        page.exec("TSL_Ascii", "CONNECT", "[]");
        assertEquals("25 S11 TSL_Ascii1 sconnected", page.poll());
        // While connected, a second CONNECT answers at once on its own id, TSL_Ascii2.
        assertEquals("25 S11 TSL_Ascii2 sconnected", page.exec("TSL_Ascii", "CONNECT", "[]"));
    }

    @Test public void getDevicesListsEachBondedDevice() {
        // With nothing bonded the list is empty; entries take the form address;name|, and their
        // order is not checked.
        assertEquals("16 S11 TSL_Ascii1 s", page.exec("TSL_Ascii", "GETDEVICES", "[]"));
        bond(A, B);
        String devices = page.exec("TSL_Ascii", "GETDEVICES", "[]");
        assertTrue(devices, devices.contains(A + ";Reader 0|") && devices.contains(B + ";Reader 6|"));
    }

    @Test public void readGivesEachTransponderInTheFieldAtTheReadersMaximumPower() {
        reader.transponders.put("E20034120001", null);
        reader.transponders.put("E20034120002", null);
        connect();
        // Each EPC is its own message on the same kept callback, in the order the map received
        // them.
        assertEquals("28 S11 TSL_Ascii2 sE2003412000128 S11 TSL_Ascii2 sE20034120002", page.exec("TSL_Ascii", "READ", "[]"));
        // PowerLevel was reset to -1, so the read went out at the reader's maximum of 29.
        assertEquals(29, reader.lastReadPower);
    }

    @Test public void beforeConnectTheReaderIsDisconnectedAndReadAnswersAnError() {
        assertEquals("28 F19 TSL_Ascii1 sdisconnected", page.exec("TSL_Ascii", "ISCONNECTED", "[]"));
        String answer = page.exec("TSL_Ascii", "READ", "[]");
        // Unconnected, the read fails with keep flag 0 and yields no EPC. After SETREADPOWER on
        // call 3, the failing read on call 4 has keep flag 1.
        assertTrue(answer, answer.contains(" F09 TSL_Ascii2 s") && !answer.contains("E200"));
        page.exec("TSL_Ascii", "SETREADPOWER", "[18]");
        answer = page.exec("TSL_Ascii", "READ", "[]");
        assertTrue(answer, answer.contains(" F19 TSL_Ascii4 s"));
    }

    @Test public void connectWhileBluetoothIsOffAnswersDisconnected() {
        // No bond() ran, so Bluetooth is off and CONNECT fails at once instead of through poll.
        assertEquals("28 F19 TSL_Ascii1 sdisconnected", page.exec("TSL_Ascii", "CONNECT", "[\"" + A + "\"]"));
    }

    @Test public void setReadPowerSetsTheNextReadsPower() {
        connect();
        page.exec("TSL_Ascii", "SETREADPOWER", "[18]");
        page.exec("TSL_Ascii", "READ", "[]");
        assertEquals(18, reader.lastReadPower);
    }

    @Test public void startPollingReportsTheSwitchEvery300ms() {
        connect();
        page.exec("TSL_Ascii", "STARTPOLLING", "[]");
        reader.switchState = SwitchState.SINGLE;
        // Switch polling runs on the main looper; idling 300 ms lets one report fall due. SINGLE
        // comes back as single and OFF as none.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("22 S11 TSL_Ascii2 ssingle", page.poll());
        reader.switchState = SwitchState.OFF;
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("20 S11 TSL_Ascii2 snone", page.poll());
    }

    @Test public void startPollingBeforeConnectStartsOnceConnected() {
        page.exec("TSL_Ascii", "STARTPOLLING", "[]");
        bond(A);
        page.exec("TSL_Ascii", "CONNECT", "[]");
        page.exec("TSL_Ascii", "STARTPOLLING", "[]");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // The early STARTPOLLING on call 1 yields nothing. After CONNECT on call 2 and
        // STARTPOLLING on call 3, one poll returns the connection and then the first switch
        // report.
        assertEquals("25 S11 TSL_Ascii2 sconnected20 S11 TSL_Ascii3 snone", page.poll());
    }
}
