/*
 * Record store error that always carries the same fixed not-found message.
 */
package javax.microedition.recordstore;

public class RecordStoreNotFoundException extends RecordStoreException {
    public RecordStoreNotFoundException() {
        super("record store not found");
    }
}
