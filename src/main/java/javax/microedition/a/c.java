package javax.microedition.a;

import java.io.DataInputStream;

public abstract interface c extends a
{
    public abstract DataInputStream b();
}
