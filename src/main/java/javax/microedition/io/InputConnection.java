/*
 * Connection that can hand out a DataInputStream for reading data.
 */
package javax.microedition.io;

import java.io.DataInputStream;

public interface InputConnection extends Connection
{
    DataInputStream openDataInputStream();
}
