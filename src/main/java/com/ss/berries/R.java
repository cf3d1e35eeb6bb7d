package com.ss.berries;

/**
 * The ids of the app's resources under the name of the package whose files use them.
 */
public final class R {

    public static final class layout {
        public static int dialog_become_premium = com.ss.a2is.aron.R.layout.dialog_become_premium;
        public static int dialog_enter_redeem_code = com.ss.a2is.aron.R.layout.dialog_enter_redeem_code;
        public static int dialog_loading = com.ss.a2is.aron.R.layout.dialog_loading;
    }

    public static final class id {
        public static int btn_go_redeem = com.ss.a2is.aron.R.id.btn_go_redeem;
        public static int btn_ok = com.ss.a2is.aron.R.id.btn_ok;
        public static int cancel = com.ss.a2is.aron.R.id.cancel;
        public static int redeem_code_input = com.ss.a2is.aron.R.id.redeem_code_input;
    }

    public static final class string {
        public static int loading = com.ss.a2is.aron.R.string.loading;
        public static int redeem_code_not_found = com.ss.a2is.aron.R.string.redeem_code_not_found;
        public static int redeem_premium_failed = com.ss.a2is.aron.R.string.redeem_premium_failed;
        public static int redeem_premium_failed_hint = com.ss.a2is.aron.R.string.redeem_premium_failed_hint;
        public static int redeem_user_not_found = com.ss.a2is.aron.R.string.redeem_user_not_found;
        public static int redeem_user_not_matched = com.ss.a2is.aron.R.string.redeem_user_not_matched;
    }
}
