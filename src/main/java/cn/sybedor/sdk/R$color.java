package cn.sybedor.sdk;

public final class R$color
{
    /**
     * Resource ID of the background color. It must match the packaged color resource.
     */
    public static final int color_background = 2131034112;
}
