/*
 * Keeps game data in the record store named "000" as three records. Record 1 is a flat list of
 * ints, record 2 is a count followed by pairs, and record 3 is a count followed by rows of six
 * ints. open must run before any save or load, since each of them uses the store field. Every
 * failure is printed and swallowed, so a load falls back to a default or partly filled array.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveData {
    private RecordStore store;

    /**
     * Opening without create fails when the store is absent, which leads to the second attempt
     * with create. If that also fails, store keeps its previous value.
     */
    public final void open() {
        try {
            //有则打开
            this.store = RecordStore.openRecordStore("000", false);

        } catch (Exception ex2) {
            try {
                //无则创建
                this.store = RecordStore.openRecordStore("000", true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void close() {
        try {
            this.store.closeRecordStore();
            // store is cleared only after a successful close.
            this.store = null;
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex2) {
            ex2.printStackTrace();
        }
    }

    public final void saveInts(final int[] array) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < array.length; ++i) {
                dataOutputStream.writeInt(array[i]);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            // Record IDs are assigned from 1 in order, so the first record added to an empty store
            // becomes record 1; every later call overwrites it.
            if (this.store.getNumRecords() == 0) {
                this.store.addRecord(byteArray, 0, byteArray.length);
            } else {
                this.store.setRecord(1, byteArray, 0, byteArray.length);
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void savePairs(final int[][] value) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(value.length);
            for (int i = 0; i < value.length; ++i) {
                dataOutputStream.writeInt(value[i][0]);
                dataOutputStream.writeInt(value[i][1]);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            // A next ID of 2 means only record 1 has been added, so the add creates record 2.
            // Otherwise record 2 is overwritten. On a new store the next ID is 1, so setRecord on
            // the missing record 2 throws and the error is only printed. saveInts must therefore
            // run first.
            if (this.store.getNextRecordID() == 2) {
                this.store.addRecord(byteArray, 0, byteArray.length);
            } else {
                this.store.setRecord(2, byteArray, 0, byteArray.length);
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void saveStats(final int[][] value) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(value.length);
            for (int i = 0; i < value.length; ++i) {
                dataOutputStream.writeInt(value[i][0]);
                dataOutputStream.writeInt(value[i][1]);
                dataOutputStream.writeInt(value[i][2]);
                dataOutputStream.writeInt(value[i][3]);
                dataOutputStream.writeInt(value[i][4]);
                dataOutputStream.writeInt(value[i][5]);
            }
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // Same scheme as savePairs, applied to record 3, which needs records 1 and 2 to exist
            // first.
            if (this.store.getNextRecordID() == 3) {
                this.store.addRecord(byteArray, 0, byteArray.length);
            } else {
                this.store.setRecord(3, byteArray, 0, byteArray.length);
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always reads seven ints, whatever count saveInts wrote. If the record is missing or shorter,
     * the unread slots stay 0; a five-int record, for example, leaves slots 5 and 6 at 0.
     */
    public final int[] loadInts() {
        final int[] array = new int[7];
        try {
            final byte[] record = this.store.getRecord(1);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
            for (int i = 0; i < 7; ++i) {
                array[i] = dataInputStream.readInt();
            }
            dataInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return array;
    }

    public final int[][] loadPairs() {
        int[][] array = {{0, 0}, {0, 0}};
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(this.store.getRecord(2)));
            // The two-pair default survives only if getRecord fails. If the record is found but
            // its count can't be read, null is returned. A failure partway through the pairs
            // returns the new array with the remaining pairs at 0.
            array = null;
            array = new int[dataInputStream.readInt()][2];
            for (int i = 0; i < array.length; ++i) {
                array[i][0] = dataInputStream.readInt();
                array[i][1] = dataInputStream.readInt();
            }
            dataInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return array;
    }

    public final int[][] loadStats() {
        int[][] array = {{0, 0}, {0, 0}};
        try {
            final byte[] record = this.store.getRecord(3);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
            array = null;
            // Rows are six ints wide, matching saveStats, and the same null and partial-fill
            // outcomes as in loadPairs apply.
            array = new int[dataInputStream.readInt()][6];
            for (int i = 0; i < array.length; ++i) {
                array[i][0] = dataInputStream.readInt();
                array[i][1] = dataInputStream.readInt();
                array[i][2] = dataInputStream.readInt();
                array[i][3] = dataInputStream.readInt();
                array[i][4] = dataInputStream.readInt();
                array[i][5] = dataInputStream.readInt();
            }
            dataInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return array;
    }

    /**
     * listRecordStores returns null when the suite has no stores. Otherwise the loop scans the
     * names from the last one down and stops at the first exact match.
     */
    public static boolean exists(final String name) {
        final String[] listRecordStores = RecordStore.listRecordStores();
        if (listRecordStores == null) {
            return false;
        }
        boolean b;
        int length;
        for (b = false, length = listRecordStores.length; --length >= 0 && !(b = listRecordStores[length].equals(name)); ) {
        }
        return b;
    }
}
