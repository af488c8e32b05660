/* Stand-in for TSL's ASCII protocol library, which no registry serves: only what solroza.plugin.TSL_Ascii calls. */
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.enumerations.ErrorCode;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySelect;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QueryTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.ITransponderReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;

import java.util.ArrayList;
import java.util.List;

import rfid.standin.RfidReader;

/**
 * Reads the transponders in the reader's field at the output power given, handing each to the
 * delegate. The query and select settings are kept as given; the stand-in reader answers every
 * transponder in its field.
 */
public class ReadTransponderCommand extends AsciiCommand {
    private TriState resetParameters = TriState.NO;
    private TriState inventoryOnly = TriState.YES;
    private QuerySelect querySelect;
    private QuerySession querySession;
    private QueryTarget queryTarget;
    private String selectData;
    private int selectOffset = -1;
    private int selectLength = -1;
    private SelectAction selectAction = SelectAction.NOT_SPECIFIED;
    private SelectTarget selectTarget = SelectTarget.NOT_SPECIFIED;
    private int outputPower;
    private ITransponderReceivedDelegate delegate;

    public static ReadTransponderCommand synchronousCommand() { return new ReadTransponderCommand(); }

    public void setResetParameters(TriState value) { resetParameters = value; }

    public void setInventoryOnly(TriState value) { inventoryOnly = value; }

    public void setQuerySelect(QuerySelect value) { querySelect = value; }

    public void setQuerySession(QuerySession value) { querySession = value; }

    public void setQueryTarget(QueryTarget value) { queryTarget = value; }

    public String getSelectData() { return selectData; }

    public void setSelectData(String value) { selectData = value; }

    public void setSelectOffset(int value) { selectOffset = value; }

    public void setSelectLength(int value) { selectLength = value; }

    public void setSelectAction(SelectAction value) { selectAction = value; }

    public void setSelectTarget(SelectTarget value) { selectTarget = value; }

    public void setOutputPower(int value) { outputPower = value; }

    public void setTransponderReceivedDelegate(ITransponderReceivedDelegate value) { delegate = value; }

    /** An inventory gives EPCs alone; a read gives each transponder's data too, or an access error without any. */
    @Override public void execute(RfidReader reader) {
        reader.lastReadPower = outputPower;
        List<String> epcs = new ArrayList<>(reader.transponders.keySet());
        for (int i = 0; i < epcs.size(); i++) {
            byte[] data = inventoryOnly == TriState.NO ? reader.transponders.get(epcs.get(i)) : null;
            ErrorCode error = inventoryOnly == TriState.NO && data == null ? ErrorCode.MEMORY_OVERRUN : null;
            delegate.transponderReceived(new TransponderData(epcs.get(i), data, error), i < epcs.size() - 1);
        }
    }
}
