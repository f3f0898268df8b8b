package javax.microedition.a;

import java.io.DataOutputStream;

public abstract interface d extends a
{
    public abstract DataOutputStream a_();
}
