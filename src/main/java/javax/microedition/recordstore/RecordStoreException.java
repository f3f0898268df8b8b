/*
 * Checked exception with a message, the base of the record-store not-found error.
 */
package javax.microedition.recordstore;

public class RecordStoreException extends Exception {
    public RecordStoreException(String message) {
        super(message);
    }
}
