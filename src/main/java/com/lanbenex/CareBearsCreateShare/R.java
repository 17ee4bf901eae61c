package com.lanbenex.CareBearsCreateShare;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int page_loading_textview_textsize=0x7f040000;
    }
    public static final class string {
        public static final int IDS_SAPPS_BODY_WAITING_ING=0x7f05000a;
        public static final int IDS_SAPPS_HEADER_ITEM_PURCHASED=0x7f05000f;
        public static final int IDS_SAPPS_POP_ALREADY_PURCHASED=0x7f05000c;
        public static final int IDS_SAPPS_POP_AN_ERROR_OCCURRED_WHILE_RESETTING_SAMSUNG_IN_APP_PURCHASE=0x7f050001;
        public static final int IDS_SAPPS_POP_AN_INVALID_VALUE_HAS_BEEN_PROVIDED_FOR_SAMSUNG_IN_APP_PURCHASE=0x7f050002;
        public static final int IDS_SAPPS_POP_AN_UNEXPECTED_ERROR_HAS_OCCURRED_SAMSUNG_ACCOUNT_AUTHENTICATION_HAS_BEEN_CANCELLED=0x7f050003;
        public static final int IDS_SAPPS_POP_A_NEW_VERSION_OF_SAMSUNG_IN_APP_PURCHASE_IS_AVAILABLE_UPDATE_Q=0x7f050009;
        public static final int IDS_SAPPS_POP_NETWORK_UNAVAILABLE=0x7f05000e;
        public static final int IDS_SAPPS_POP_PAYMENT_CANCELLED=0x7f05000d;
        public static final int IDS_SAPPS_POP_PRODUCT_DOES_NOT_EXIST_IN_THIS_STORE=0x7f05000b;
        public static final int IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE=0x7f050006;
        public static final int IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE_NEEDS_TO_BE_UPDATED=0x7f050007;
        public static final int IDS_SAPPS_POP_TO_PURCHASE_ITEMS_YOU_NEED_TO_INSTALL_SAMSUNG_IN_APP_PURCHASE_INSTALL_Q=0x7f050008;
        public static final int IDS_SAPPS_POP_UNKNOWN_ERROR_OCCURRED=0x7f050005;
        public static final int IDS_SAPPS_POP_YOUR_PURCHASE_VIA_SAMSUNG_IN_APP_PURCHASE_IS_INVALID_A_FAKE_APPLICATION_HAS_BEEN_DETECTED_CHECK_THE_APP_MSG=0x7f050004;
        public static final int app_name=0x7f05001b;
        public static final int dlg_msg_payment_success=0x7f050000;
        public static final int text_button_cancel=0x7f050019;
        public static final int text_button_cancel_verify=0x7f05001a;
        public static final int text_button_pause=0x7f050017;
        public static final int text_button_resume=0x7f050018;
        public static final int text_button_resume_cellular=0x7f050012;
        public static final int text_button_wifi_settings=0x7f050013;
        public static final int text_paused_cellular=0x7f050010;
        public static final int text_paused_cellular_2=0x7f050011;
        public static final int text_validation_complete=0x7f050015;
        public static final int text_validation_failed=0x7f050016;
        public static final int text_verifying_download=0x7f050014;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int IapProgressBar=0x7f060002;
        public static final int Theme_Empty=0x7f060003;
        public static final int NotificationText=0x7f060004;
        public static final int NotificationTextShadow=0x7f060005;
        public static final int NotificationTitle=0x7f060006;
        public static final int NotificationTextSecondary=0x7f060008;
        public static final int ButtonBackground=0x7f060007;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int progress_dialog=0x7f030001;
        public static final int status_bar_ongoing_event_progress_bar=0x7f030002;
        public static final int webview_image_button_selector=0x7f030003;
        public static final int webviewtheme=0x7f030004;
    }
    public static final class id {
        public static final int splashImage=0x7f070000;
        public static final int statusText=0x7f070001;
        public static final int downloaderDashboard=0x7f070002;
        public static final int progressAsFraction=0x7f070003;
        public static final int progressAsPercentage=0x7f070004;
        public static final int progressBar=0x7f070005;
        public static final int progressAverageSpeed=0x7f070006;
        public static final int progressTimeRemaining=0x7f070007;
        public static final int pauseButton=0x7f070008;
        public static final int cancelButton=0x7f070009;
        public static final int approveCellular=0x7f07000a;
        public static final int textPausedParagraph1=0x7f07000b;
        public static final int textPausedParagraph2=0x7f07000c;
        public static final int buttonRow=0x7f07000d;
        public static final int resumeOverCellular=0x7f07000e;
        public static final int wifiSettingsButton=0x7f07000f;
        public static final int body=0x7f070010;
        public static final int message=0x7f070011;
        public static final int notificationLayout=0x7f070012;
        public static final int appIcon=0x7f070013;
        public static final int progress_text=0x7f070014;
        public static final int title=0x7f070015;
        public static final int time_remaining=0x7f070016;
        public static final int progress_bar_frame=0x7f070017;
        public static final int progress_bar=0x7f070018;
        public static final int description=0x7f070019;
        public static final int webview=0x7f07001a;
        public static final int webview_btnClose=0x7f07001b;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int dialog_full_holo_light=0x7f020001;
        public static final int notify_panel_notification_icon_bg=0x7f020002;
        public static final int progressbar_middle=0x7f020003;
        public static final int tw_widget_progressbar_effect_holo_light=0x7f020004;
        public static final int tw_widget_progressbar_holo_light=0x7f020005;
        public static final int webview_close_button=0x7f020006;
        public static final int webview_close_button_press=0x7f020007;
    }
}
