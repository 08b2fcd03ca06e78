package cn.sybedor.sdk;

/**
 * Layout resource IDs. They must match the packaged layout files.
 */
public final class R$layout
{
    public static final int kp_activity_login = 2130903040;
    public static final int kp_dropdown_item_1line = 2130903041;
}
