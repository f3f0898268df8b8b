/*
 * Connection that can hand out a DataOutputStream for writing data.
 */
package javax.microedition.io;

import java.io.DataOutputStream;

public interface OutputConnection extends Connection
{
    DataOutputStream openDataOutputStream();
}
