/*
 * Stand-in for the phone game that writes the saves FE3Killer edits: the game itself can't be had.
 * Started by class name in MicroEmulator, like the editor, so both use the same record store. When
 * "fe3-2" is empty it writes records 1-2 as the game's other data and records 3-6 as the saves of
 * slots 2-5, in the layout FE3Killer reads; a store that holds records is left alone. Then it ends.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameStandIn extends MIDlet {

    protected void startApp() {
        try {
            RecordStore rs = RecordStore.openRecordStore("fe3-2", true);
            if (rs.getNumRecords() == 0) {
                for (int record = 1; record <= 6; record++) {
                    byte[] data = record < 3 ? new byte[64] : save(record - 1);
                    rs.addRecord(data, 0, data.length);
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * The save of a slot: as many roles as the slot's number, with IDs from 3 * slot + 3 on (slot 2:
     * IDs 9 and 10, only the first of them named), role r with r goods pairs, so the first has none.
     */
    static byte[] save(int slot) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The 37-byte fixed header ends in the count of the byte pairs that follow it.
        for (int i = 0; i < 36; i++) {
            out.writeByte(slot + i);
        }
        out.writeByte(slot);
        for (int i = 0; i < 2 * slot; i++) {
            out.writeByte(100 + i);
        }
        out.writeByte(slot);
        for (int r = 0; r < slot; r++) {
            out.writeByte(3 * slot + 3 + r);
            for (int i = 1; i < 23; i++) {
                // Some are above 127: the editor shows those bytes as negative numbers.
                out.writeByte(50 * slot + 40 * r + i);
            }
            out.writeShort(1000 * slot + r);
            out.writeByte(r);
            for (int i = 0; i < r; i++) {
                out.writeByte(60 + i);
                out.writeByte(i + 1);
            }
        }
        out.writeByte(slot * 7);
        return bytes.toByteArray();
    }
}
