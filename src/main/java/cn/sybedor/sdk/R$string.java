package cn.sybedor.sdk;

/**
 * String resource IDs for the login and register screens. The values follow the resource table, so
 * change them only together with the packaged strings.
 */
public final class R$string
{
    public static final int i_am_sybedor_user = 2131099649;
    public static final int login = 2131099655;
    public static final int press_register_agree_legal = 2131099657;
    public static final int register = 2131099656;
    public static final int register_only_email = 2131099651;
    public static final int textview_password = 2131099653;
    public static final int textview_qqlogin = 2131099650;
    public static final int textview_username = 2131099652;
    public static final int textview_verCode = 2131099654;
    public static final int title_login = 2131099659;
    public static final int title_register = 2131099660;
    public static final int title_select_login = 2131099658;
    public static final int use_sybedor_first_time = 2131099648;
}
