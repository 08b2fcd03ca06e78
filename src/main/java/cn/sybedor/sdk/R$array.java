package cn.sybedor.sdk;

/**
 * Android resource ID constant. Changing a value breaks lookups unless the packaged resources
 * change with it.
 */
public final class R$array
{
    public static final int array_suppotedmail = 2130968576;
}
