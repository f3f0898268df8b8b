package javax.microedition.a;

import java.io.IOException;

public abstract interface a
{
    public abstract void a() throws IOException;
}
