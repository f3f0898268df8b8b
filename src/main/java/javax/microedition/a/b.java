package javax.microedition.a;

public class b
{
    public static a a(String name, int mode, boolean flag)
    {
        return null;
    }
}
