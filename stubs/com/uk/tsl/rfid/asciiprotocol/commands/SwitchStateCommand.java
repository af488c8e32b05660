/* Stand-in for TSL's ASCII protocol library, which no registry serves: only what solroza.plugin.TSL_Ascii calls. */
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;

import rfid.standin.RfidReader;

/** Asks the reader how its switch is pressed. */
public class SwitchStateCommand extends AsciiCommand {
    private SwitchState state;

    public static SwitchStateCommand synchronousCommand() { return new SwitchStateCommand(); }

    public SwitchState getState() { return state; }

    @Override public void execute(RfidReader reader) { state = reader.switchState; }
}
