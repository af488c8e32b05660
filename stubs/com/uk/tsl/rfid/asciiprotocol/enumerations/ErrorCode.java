/* Stand-in for TSL's ASCII protocol library, which no registry serves: only what solroza.plugin.TSL_Ascii calls. */
package com.uk.tsl.rfid.asciiprotocol.enumerations;

public enum ErrorCode {
    MEMORY_OVERRUN("Memory overrun: the transponder holds no data there");

    private final String description;

    ErrorCode(String description) { this.description = description; }

    public String getDescription() { return description; }
}
