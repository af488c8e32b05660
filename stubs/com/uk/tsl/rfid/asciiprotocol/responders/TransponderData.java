/* Stand-in for TSL's ASCII protocol library, which no registry serves: only what solroza.plugin.TSL_Ascii calls. */
package com.uk.tsl.rfid.asciiprotocol.responders;

import com.uk.tsl.rfid.asciiprotocol.enumerations.ErrorCode;

/** One transponder as a read reports it; the stand-in reader's radio link never fails, so no backscatter error. */
public class TransponderData {
    private final String epc;
    private final byte[] readData;
    private final ErrorCode accessErrorCode;

    public TransponderData(String epc, byte[] readData, ErrorCode accessErrorCode) {
        this.epc = epc;
        this.readData = readData;
        this.accessErrorCode = accessErrorCode;
    }

    public String getEpc() { return epc; }

    public byte[] getReadData() { return readData; }

    public ErrorCode getAccessErrorCode() { return accessErrorCode; }

    public ErrorCode getBackscatterErrorCode() { return null; }
}
