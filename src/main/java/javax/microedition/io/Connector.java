/*
 * Connection factory whose open() ignores every argument and always returns null.
 */
package javax.microedition.io;

public class Connector
{
    public static Connection open(String name, int mode, boolean timeouts)
    {
        return null;
    }
}
