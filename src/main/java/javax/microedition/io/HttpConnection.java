/*
 * Marker interface that adds nothing to StreamConnection's streams and close().
 */
package javax.microedition.io;

public interface HttpConnection extends StreamConnection
{
}
