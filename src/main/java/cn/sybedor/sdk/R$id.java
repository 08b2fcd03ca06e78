package cn.sybedor.sdk;

/**
 * View IDs for the login layout widgets. The values follow the resource table, not name order, so
 * do not renumber them apart from the resources.
 */
public final class R$id
{
    public static final int activity_login_register_id_legal = 2131165195;
    public static final int activity_login_register_id_title = 2131165186;
    public static final int activity_select_login_layout = 2131165196;
    public static final int activity_select_login_qqlogin = 2131165197;
    public static final int button_login = 2131165194;
    public static final int edittext_password = 2131165190;
    public static final int edittext_username = 2131165188;
    public static final int kp_login_title = 2131165184;
    public static final int kp_login_title_register = 2131165185;
    public static final int relativelayout_password = 2131165189;
    public static final int relativelayout_username = 2131165187;
    public static final int relativelayout_verCode = 2131165191;
    public static final int verImg = 2131165193;
    public static final int verText = 2131165192;
}
