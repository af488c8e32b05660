/* Stand-in for TSL's ASCII protocol library, which no registry serves: only what solroza.plugin.TSL_Ascii calls. */
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchAction;

import rfid.standin.RfidReader;

/** Sets what the reader does by itself on a single and a double press of its switch. */
public class SwitchActionCommand extends AsciiCommand {
    private SwitchAction singlePressAction;
    private SwitchAction doublePressAction;

    public static SwitchActionCommand synchronousCommand() { return new SwitchActionCommand(); }

    public void setSinglePressAction(SwitchAction action) { singlePressAction = action; }

    public void setDoublePressAction(SwitchAction action) { doublePressAction = action; }

    @Override public void execute(RfidReader reader) {
        reader.singlePressAction = singlePressAction;
        reader.doublePressAction = doublePressAction;
    }
}
