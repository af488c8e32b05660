/* Stand-in for TSL's ASCII protocol library, which no registry serves: only what solroza.plugin.TSL_Ascii calls. */
package com.uk.tsl.rfid.asciiprotocol.commands;

import rfid.standin.RfidReader;

/** A command that AsciiCommander.executeCommand runs against the connected reader. */
public abstract class AsciiCommand {
    public abstract void execute(RfidReader reader);
}
