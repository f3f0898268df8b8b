package javax.microedition.a;

public abstract interface f extends c, d
{
}
