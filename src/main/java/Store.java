/*
 * String settings stored in a RecordStore, one record per key, each record holding the key and
 * then the value as two writeUTF strings. The constructor reads every record into values and keeps
 * each record id in ids. put overwrites a known key's record in place, or adds a record and
 * remembers its id. get reads only the cached table, and delete drops the cache entry and the
 * record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * String settings kept in one record store, one record per key. All values are read once when
 * the store opens.
 */
public class Store {
    private RecordStore records;
    private Hashtable values = new Hashtable();
    /**
     * Maps each key to its record id, so that put replaces a record instead of adding a second one
     * for the same key.
     */
    private Hashtable ids = new Hashtable();

    public Store(String name) {
        try {
            records = RecordStore.openRecordStore(name, true);
            RecordEnumeration e = records.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                int id = e.nextRecordId();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.getRecord(id)));
                String key = in.readUTF();
                // If two records hold the same key, the one enumerated later wins in both tables.
                values.put(key, in.readUTF());
                ids.put(key, new Integer(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Null when the key was never stored. */
    public String get(String key) {
        return (String) values.get(key);
    }

    public synchronized boolean put(String key, String value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(key);
            out.writeUTF(value);
            byte[] data = bytes.toByteArray();
            Integer id = (Integer) ids.get(key);
            if (id == null) {
                ids.put(key, new Integer(records.addRecord(data, 0, data.length)));
            } else {
                records.setRecord(id.intValue(), data, 0, data.length);
            }
            // The cache is updated only after the record write succeeds, so a failed put leaves
            // the cache matching storage.
            values.put(key, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized void delete(String key) {
        Integer id = (Integer) ids.get(key);
        // The cached value is dropped even when the key has no record, and a failed deleteRecord
        // is ignored.
        values.remove(key);
        if (id != null) {
            ids.remove(key);
            try {
                records.deleteRecord(id.intValue());
            } catch (Exception e) {
            }
        }
    }
}
