/*
 * Each record-store helper opens the named store, does one operation, closes it and swallows any
 * exception, so a failure shows only as a missing write or, from readRecord, a null. bytesToInt
 * and intToBytes convert between an int and its four big-endian bytes and undo each other.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * Static helpers for the jar's resources, the phone's record stores and big-endian ints.
 */
public class TextRenderer {

    // a DataInputStream over a resource of the jar, or null when there is none
    public static DataInputStream openStream(String path) {
        InputStream stream = TextRenderer.class.getResourceAsStream(path);
        return stream == null ? null : new DataInputStream(stream);
    }

    public static boolean hasStore(String name) {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores gives null when the MIDlet suite has no stores yet, which the loop
        // treats as not found.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static void createStore(String name) {
        try {
            // Opening with create set to true makes the store; closing it at once leaves no handle
            // open.
            RecordStore.openRecordStore(name, true).closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void addRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // Record ids are given in order of adding, so the first two adds to a new store become
            // records 1 and 2.
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // record ids start at 1; null when the store or record is missing
    public static byte[] readRecord(String name, int id) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(id);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void setRecord(String name, int id, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        // Masking with 0xff stops sign extension: bytes 0, 0, 1, (byte) 0xF4 give 500, where the
        // unmasked last byte would set every high bit.
        return (b0 & 0xff) << 24 | (b1 & 0xff) << 16 | (b2 & 0xff) << 8 | (b3 & 0xff);
    }

    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
