package javax.microedition.a;

public abstract interface e extends f
{
}
