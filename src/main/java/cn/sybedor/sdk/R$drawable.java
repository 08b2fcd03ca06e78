package cn.sybedor.sdk;

/**
 * Drawable resource IDs, numbered one apart from a shared base. Each value must match the packaged
 * resource table, so change them only together with the resources.
 */
public final class R$drawable
{
    public static final int kp_button_pressed = 2130837504;
    public static final int kp_divider = 2130837505;
    public static final int kp_extend = 2130837506;
    public static final int kp_first_time_bg_normal = 2130837507;
    public static final int kp_login_edittext_focused = 2130837508;
    public static final int kp_login_edittext_normal = 2130837509;
    public static final int kp_login_title = 2130837510;
    public static final int kp_qq_icon = 2130837511;
    public static final int kp_qq_login_bg_normal = 2130837512;
    public static final int kp_register_button = 2130837513;
    public static final int kp_selector_button = 2130837514;
    public static final int kp_selector_button_white = 2130837515;
    public static final int kp_selector_edittext_background = 2130837516;
}
