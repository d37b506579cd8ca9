package tordalix.app.libs;

public final class R {
    public static final class drawable {
        public static final int handa_auth_certification_03_btn = 2130837632;
        public static final int handa_auth_certification_03_btn_on = 2130837633;
        public static final int handa_auth_certification_03_btn_selector = 2130837634;
        public static final int handa_auth_certification_04_btn = 2130837635;
        public static final int handa_auth_certification_04_btn_on = 2130837636;
        public static final int handa_auth_certification_04_btn_selector = 2130837637;
        public static final int handa_auth_certification_confirm_btn = 2130837638;
        public static final int handa_auth_certification_confirm_btn_on = 2130837639;
        public static final int handa_auth_certification_confirm_selector = 2130837640;
        public static final int handa_auth_certification_receive_btn = 2130837641;
        public static final int handa_auth_certification_receive_btn_on = 2130837642;
        public static final int handa_auth_certification_receive_selector = 2130837643;
        public static final int handa_auth_rest_02_btn = 2130837644;
        public static final int handa_auth_rest_02_btn_on = 2130837645;
        public static final int handa_auth_rest_02_btn_selector = 2130837646;
        public static final int handa_auth_rest_03_btn = 2130837647;
        public static final int handa_auth_rest_03_btn_on = 2130837648;
        public static final int handa_auth_rest_03_btn_selector = 2130837649;
        public static final int handa_auth_rest_btn = 2130837650;
        public static final int handa_auth_rest_btn_on = 2130837651;
        public static final int handa_auth_rest_btn_selector = 2130837652;
        public static final int handa_auth_rest_password_bg = 2130837653;
        public static final int handa_auth_rest_password_bg_02 = 2130837654;
        public static final int handa_auth_rest_password_btn = 2130837655;
        public static final int handa_auth_rest_password_btn_on = 2130837656;
        public static final int handa_auth_rest_password_btn_selector = 2130837657;
        public static final int handa_auth_text_bg = 2130837658;
        public static final int handa_auth_title_bar_shadow = 2130837659;
        public static final int handa_auth_titlebar_bg = 2130837660;
        public static final int handa_dialog_alert = 2130837661;
        public static final int handa_dialog_alert_bg = 2130837662;
        public static final int handa_dialog_alert_cancel = 2130837663;
        public static final int handa_dialog_alert_cancel_on = 2130837664;
        public static final int handa_dialog_alert_cancel_selector = 2130837665;
        public static final int handa_dialog_alert_chk = 2130837666;
        public static final int handa_dialog_alert_chk_on = 2130837667;
        public static final int handa_dialog_alert_chk_selector = 2130837668;
        public static final int handa_dialog_alert_ok = 2130837669;
        public static final int handa_dialog_alert_ok_on = 2130837670;
        public static final int handa_dialog_alert_ok_selector = 2130837671;
        public static final int handa_dialog_alert_on = 2130837672;
        public static final int handa_dialog_alert_selector = 2130837673;
        public static final int handa_dialog_loading_bg = 2130837674;
    }
    public static final class id {
        public static final int auth_confirm = 2131427559;
        public static final int auth_confirm1 = 2131427569;
        public static final int auth_receive = 2131427558;
        public static final int auth_receive1 = 2131427567;
        public static final int button1 = 2131427554;
        public static final int button2 = 2131427562;
        public static final int cancel = 2131427572;
        public static final int chk = 2131427571;
        public static final int emailInputEt = 2131427566;
        public static final int group = 2131427563;
        public static final int group_01 = 2131427564;
        public static final int group_02 = 2131427565;
        public static final int input_authNum = 2131427557;
        public static final int input_authNum1 = 2131427568;
        public static final int msgTv1 = 2131427560;
        public static final int ok = 2131427347;
        public static final int password01 = 2131427551;
        public static final int password02 = 2131427553;
        public static final int phoneNum1 = 2131427555;
        public static final int phoneNum2 = 2131427552;
        public static final int phoneNum3 = 2131427556;
        public static final int short_cutBtn = 2131427561;
        public static final int titleTv = 2131427549;
        public static final int txt = 2131427570;
        public static final int visibleTxtTv01 = 2131427550;
        public static final int webview = 2131427530;
    }
    public static final class layout {
        public static final int handa_activity_auth_changepassword = 2130903087;
        public static final int handa_activity_auth_phone = 2130903088;
        public static final int handa_activity_auth_phone_email = 2130903089;
        public static final int handa_activity_common_payment = 2130903090;
        public static final int handa_dialog_alert = 2130903091;
        public static final int handa_dialog_loading = 2130903092;
    }
    public static final class string {
        public static final int crash_report_dialog_ok_toast = 2131099736;
        public static final int crash_report_dialog_text = 2131099737;
        public static final int crash_report_dialog_title = 2131099738;
        public static final int crash_report_toast_text = 2131099739;
        public static final int dialog_cancel = 2131099740;
        public static final int dialog_ok = 2131099741;
        public static final int handa_auth_msg1 = 2131099746;
        public static final int handa_auth_msg10 = 2131099747;
        public static final int handa_auth_msg11 = 2131099748;
        public static final int handa_auth_msg2 = 2131099749;
        public static final int handa_auth_msg3 = 2131099750;
        public static final int handa_auth_msg4 = 2131099751;
        public static final int handa_auth_msg5 = 2131099752;
        public static final int handa_auth_msg6 = 2131099753;
        public static final int handa_auth_msg7 = 2131099754;
        public static final int handa_auth_msg8 = 2131099755;
        public static final int network_retry = 2131099756;
    }
}
