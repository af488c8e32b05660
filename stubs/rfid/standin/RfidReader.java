/* Stand-in for the RFID reader itself, a Bluetooth device that these machines lack. */
package rfid.standin;

import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** A reader is switched on, and reachable at its address, from its creation until switchOff(). */
public class RfidReader {
    private static final Map<String, RfidReader> SWITCHED_ON = new HashMap<>();

    private final String address;
    private final int maximumCarrierPower;
    /** The transponders in its field: EPC in hex, and the data each holds (null for none). */
    public final Map<String, byte[]> transponders = new LinkedHashMap<>();
    public SwitchState switchState = SwitchState.OFF;
    public SwitchAction singlePressAction;
    public SwitchAction doublePressAction;
    /** The output power of the last read, as the reader received it. */
    public int lastReadPower = -1;
    /** Told by the commander connected to it, so that it loses the connection. */
    public Runnable onSwitchOff;

    public RfidReader(String address, int maximumCarrierPower) {
        this.address = address;
        this.maximumCarrierPower = maximumCarrierPower;
        SWITCHED_ON.put(address, this);
    }

    public static RfidReader at(String address) { return SWITCHED_ON.get(address); }

    public int getMaximumCarrierPower() { return maximumCarrierPower; }

    public void switchOff() {
        SWITCHED_ON.remove(address);
        if (onSwitchOff != null)
            onSwitchOff.run();
    }
}
