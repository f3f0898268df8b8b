/*
 * Stores numbered byte records as private app files: a main file whose first byte holds the record
 * count, and one file per record, named the base name plus "_" plus the id, holding an id byte, a
 * 4-byte big-endian length and then the data. open builds a store and, when the main file is
 * missing, either creates it with count 0 or raises RecordStoreNotFoundException, depending on
 * mode. addRecord writes the record as id count+1 and then rewrites the count; setRecord
 * overwrites the file for a given id; getRecord copies a record into a caller's array. Each method
 * opens and closes its own files, so close has nothing to do.
 */
package javax.microedition.recordstore;

import com.quabetra.forwardlock.ResourceLoader;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordStore {
    /**
     * Id of the record last added, or the id byte read by the last getRecord.
     */
    private int lastRecordId;
    /**
     * Length of the record last written or read; getRecord resets it to 0 on failure.
     */
    private int lastRecordSize;
    private String name = null;
    /**
     * Cached copy of the count byte; readCount reloads it before each add, set and count query.
     */
    private int recordCount = 0;

    /**
     * Opens the fixed file "game2.sav", creating it with count 0 when it cannot be opened.
     */
    private RecordStore() {
        this.lastRecordId = 0;
        this.lastRecordSize = 0;
        this.name = "game2.sav";
        try {
            FileInputStream file = ResourceLoader.getContext().openFileInput(this.name);
            // The count is kept in the first byte of the main file.
            this.recordCount = (byte) file.read();
            file.close();
        } catch (Exception e) {
            try {
                FileOutputStream file2 = ResourceLoader.getContext().openFileOutput(this.name, Context.MODE_PRIVATE);
                file2.write(0);
                this.recordCount = 0;
                file2.close();
            } catch (Exception e2) {
                Log.e("RECORDSTORE ERROR:", "openRecordStore FAILED");
            }
            Log.d("Recordstore: ", "File doesnt exist. creating one.");
        }
    }

    private RecordStore(String nameFile, boolean mode) throws RecordStoreNotFoundException {
        boolean notFound = false;
        this.lastRecordId = 0;
        this.lastRecordSize = 0;
        Log.e("RECORD NAME", "OLD: " + nameFile);
        // Android file names may not contain a path separator, so "a/b" is stored as "aSb".
        String holder = nameFile.replace('/', 'S');
        Log.e("RECORD NAME", "NEW: " + holder);
        this.name = holder;
        try {
            FileInputStream file = ResourceLoader.getContext().openFileInput(this.name);
            this.recordCount = (byte) file.read();
            file.close();
        } catch (Exception e) {
            try {
                // With mode true a missing store is created empty; with mode false the failure is
                // only recorded here.
                if (mode) {
                    FileOutputStream file2 = ResourceLoader.getContext().openFileOutput(this.name, Context.MODE_PRIVATE);
                    file2.write(0);
                    this.recordCount = 0;
                    file2.close();
                } else {
                    Log.e("Wrapper RECORDSTORE: ", "RMS doesnt exist and will not be created. try openRecordstore(name,   true   ) to force creation");
                    notFound = true;
                }
            } catch (Exception e2) {
                Log.e("RECORDSTORE ERROR:", "openRecordStore FAILED");
            }
            Log.d("Recordstore: ", "File doesnt exist. creating one.");
        }
        // Thrown after the catch blocks, so the catch for e2 cannot swallow it.
        if (notFound) {
            throw new RecordStoreNotFoundException();
        }
    }

    /**
     * Rebuilds the big-endian length written by writeRecord; masking with 255 undoes sign
     * extension, so the bytes 00 00 01 2C give 300. A byte past the end of the stream reads as
     * 255.
     */
    private int readInt(FileInputStream in) throws IOException {
        byte[] bt = new byte[4];
        for (int i = 0; i < bt.length; i++) {
            bt[i] = (byte) in.read();
        }
        return ((bt[0] & 255) << 24) | ((bt[1] & 255) << 16) | ((bt[2] & 255) << 8) | (bt[3] & 255);
    }

    public static RecordStore open(String nameFile, boolean mode) {
        try {
            return new RecordStore(nameFile, mode);
        } catch (RecordStoreNotFoundException e) {
            Log.e("RMS WRAPPER", "RecordStoreNotFoundException Thrown");
            Log.e("RMS WRAPPER", "RecordStoreNotFoundException Thrown to GAME");
            // rethrow lets the exception reach the game even though open declares no checked
            // exception.
            throw rethrow(e);
        }
    }

    /**
     * Overwrites the record file. The id is stored as one byte, so only its low 8 bits remain: id
     * 300 is stored as 44. Failures are passed on to the caller.
     */
    private void writeRecord(int recordId, byte[] data, int offset, int numBytes) throws IOException {
        FileOutputStream file = null;
        try {
            // Each record gets its own file, so overwriting one record leaves the others alone.
            file = ResourceLoader.getContext().openFileOutput(this.name + "_" + recordId, Context.MODE_PRIVATE);
            file.write(recordId);
            byte[] sz = new byte[4];
            this.lastRecordSize = numBytes;
            // Big-endian order, matching readInt: a length of 300 is written as 0, 0, 1, 44.
            sz[0] = (byte) (this.lastRecordSize >> 24);
            sz[1] = (byte) (this.lastRecordSize >> 16);
            sz[2] = (byte) (this.lastRecordSize >> 8);
            sz[3] = (byte) this.lastRecordSize;
            file.write(sz);
            file.write(data, offset, numBytes);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reloads the count from the main file; an empty file, where read returns -1, counts as 0. A
     * missing file throws, and each caller maps that to its own error result.
     */
    private void readCount() throws IOException {
        FileInputStream file = ResourceLoader.getContext().openFileInput(this.name);
        this.recordCount = file.read();
        if (this.recordCount < 0) {
            this.recordCount = 0;
        }
        file.close();
    }

    /**
     * Returns the stored length, or 0 on failure. data must hold offset plus that length.
     */
    public int getRecord(int recordId, byte[] data, int offset) {
        FileInputStream file = null;
        try {
            file = ResourceLoader.getContext().openFileInput(this.name + "_" + recordId);
            // Only the low byte of the stored id is kept, as a signed value.
            this.lastRecordId = (byte) file.read();
            this.lastRecordSize = readInt(file);
            byte[] buL = new byte[this.lastRecordSize];
            file.read(buL, 0, this.lastRecordSize);
            file.close();
            // If data is too short for offset plus the length, the copy throws and the catch below
            // returns 0.
            System.arraycopy(buL, 0, data, offset, this.lastRecordSize);
        } catch (Exception e) {
            Log.e("RECORDSTORE ERROR:", "getRecord FAILED");
            this.lastRecordSize = 0;
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e2) {
            }
        }
        return this.lastRecordSize;
    }

    public int addRecord(byte[] data, int offset, int numBytes) {
        try {
            readCount();
            FileOutputStream file = null;
            try {
                // The record is written first, so that a failure leaves the count as it was.
                // Opening for output truncates the count byte; it is written again right after.
                this.lastRecordId = this.recordCount + 1;
                writeRecord(this.lastRecordId, data, offset, numBytes);
                file = ResourceLoader.getContext().openFileOutput(this.name, Context.MODE_PRIVATE);
                file.write(this.recordCount + 1);
            } catch (Exception e) {
                Log.e("RECORDSTORE ERROR:", "addRecord FAILED");
                return 0;
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e5) {
            Log.e("RecordStore ERROR", "the game is trying to do a addRecord on a non existing file!!");
            return 0;
        }
        // The cached count changes only after both files have been written.
        this.recordCount = this.lastRecordId;
        return this.lastRecordId;
    }

    public void close() {
    }

    public void setRecord(int recordId, byte[] data, int offset, int numBytes) {
        try {
            readCount();
            // A store with no records yet must get its first one through addRecord.
            if (this.recordCount <= 0) {
                Log.e("RecordStore ERROR", "There are no records on the file. please use AddRecord to add the first record.");
                return;
            }
            FileOutputStream file = null;
            try {
                // Opening the main file for output truncates it, so the unchanged count is written
                // back before the record file is replaced.
                file = ResourceLoader.getContext().openFileOutput(this.name, Context.MODE_PRIVATE);
                file.write(this.recordCount);
                writeRecord(recordId, data, offset, numBytes);
            } catch (Exception e) {
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e5) {
            Log.e("RecordStore ERROR", "the game is trying to do a setRecord on a non existing file!!");
        }
    }

    /**
     * Rereads the count from the file instead of trusting the cache, and wraps any failure with
     * the text of its cause.
     */
    public int getNumRecords() throws RecordStoreException {
        try {
            readCount();
            return this.recordCount;
        } catch (Exception e) {
            throw new RecordStoreException(e.toString());
        }
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time; the RuntimeException return
        // type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
