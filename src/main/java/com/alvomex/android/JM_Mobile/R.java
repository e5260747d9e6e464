package com.alvomex.android.JM_Mobile;

public final class R {
    public static final class anim {
        public static final int layout_bottom_to_top_slide=0x7f040000;
        public static final int slide_left=0x7f040001;
        public static final int slide_right=0x7f040002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int add_favorite=0x7f020000;
        public static final int alert_dialog_icon=0x7f020001;
        public static final int backgound_states=0x7f020002;
        public static final int del_favorite=0x7f020003;
        public static final int expander_ic_minimized=0x7f020004;
        public static final int favorites2_add=0x7f020005;
        public static final int favorites_delete=0x7f020006;
        public static final int format_number=0x7f020007;
        public static final int ic_dictionary=0x7f020008;
        public static final int ic_menu_back=0x7f020009;
        public static final int ic_menu_close_clear_cancel=0x7f02000a;
        public static final int ic_menu_play_clip=0x7f02000b;
        public static final int ic_menu_refresh=0x7f02000c;
        public static final int ic_menu_search=0x7f02000d;
        public static final int ic_menu_star=0x7f02000e;
        public static final int ic_menu_view_all=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int jmmobileicon=0x7f020011;
        public static final int jmmobileicon53x64=0x7f020012;
        public static final int jmmobilelogo_319x105=0x7f020013;
        public static final int jmmobilicon=0x7f020014;
        public static final int sort_by_number=0x7f020015;
        public static final int text_states=0x7f020016;
    }
    public static final class id {
        public static final int about_tlbar_item=0x7f0a0030;
        public static final int about_tlbar_item_todo=0x7f0a001c;
        public static final int back_tlbar_item=0x7f0a0029;
        public static final int cancel_tlbar_item=0x7f0a000b;
        public static final int contentListView=0x7f0a0026;
        public static final int content_pro_cat_cl=0x7f0a001d;
        public static final int content_pro_dl_date=0x7f0a0000;
        public static final int content_pro_keywords_cl=0x7f0a001f;
        public static final int content_pro_lng_cl=0x7f0a001e;
        public static final int content_pro_note=0x7f0a0020;
        public static final int content_pro_title=0x7f0a0012;
        public static final int content_pro_upd_date=0x7f0a0001;
        public static final int content_pro_url=0x7f0a0015;
        public static final int content_title=0x7f0a0004;
        public static final int content_url=0x7f0a0007;
        public static final int creation_date=0x7f0a0006;
        public static final int creation_pro_version=0x7f0a0014;
        public static final int del_cnt_checkbox=0x7f0a000d;
        public static final int del_contentListView=0x7f0a0009;
        public static final int del_tlbar_item=0x7f0a002f;
        public static final int delete_tlbar_item=0x7f0a000c;
        public static final int dl_tlbar_item=0x7f0a002b;
        public static final int hisUrlContentList=0x7f0a0002;
        public static final int home_tlbar_item=0x7f0a002a;
        public static final int jmm_cnt_pro_adddel_fav_item=0x7f0a0017;
        public static final int jmm_cnt_pro_del_item=0x7f0a0019;
        public static final int jmm_cnt_pro_play_item=0x7f0a001b;
        public static final int jmm_cnt_pro_refresh_item=0x7f0a0018;
        public static final int jmm_content_container=0x7f0a000f;
        public static final int jmm_content_icon=0x7f0a0003;
        public static final int jmm_content_pro_icon=0x7f0a0011;
        public static final int jmm_content_toolbar_id=0x7f0a0016;
        public static final int jmm_content_waiting=0x01010001;
        public static final int jmm_dl_new_content_container=0x7f0a000e;
        public static final int jmm_dl_new_content_waiting=0x01010000;
        public static final int jmm_item_expender_icon=0x7f0a0008;
        public static final int mgr_tlbar_item=0x7f0a002d;
        public static final int productor_name=0x7f0a0005;
        public static final int productor_pro_name=0x7f0a0013;
        public static final int root_exe_canvas=0x7f0a0010;
        public static final int search_tlbar_item=0x7f0a002e;
        public static final int search_tlbar_item_todo=0x7f0a001a;
        public static final int sort_tlbar_item=0x7f0a002c;
        public static final int splashscreen=0x7f0a0027;
        public static final int splashscreenTxt=0x7f0a0028;
        public static final int txtinputcmdbarCancelId=0x7f0a0025;
        public static final int txtinputcmdbarResetId=0x7f0a0024;
        public static final int txtinputcmdbarValidateId=0x7f0a0023;
        public static final int txtinputcmdbar_id=0x7f0a0022;
        public static final int txtinputviewplayerId=0x7f0a0021;
        public static final int userText=0x7f0a000a;
    }
    public static final class layout {
        public static final int about_jmm_player_activity=0x7f030000;
        public static final int add_new_content_screen=0x7f030001;
        public static final int content_raw=0x7f030002;
        public static final int del_content_activity=0x7f030003;
        public static final int del_content_raw=0x7f030004;
        public static final int dl_new_content_screen=0x7f030005;
        public static final int jmm_content_activity=0x7f030006;
        public static final int jmm_content_propreties_activity=0x7f030007;
        public static final int jmm_text_input_activity=0x7f030008;
        public static final int main=0x7f030009;
        public static final int splashscreen=0x7f03000a;
    }
    public static final class menu {
        public static final int jmm_content_menu=0x7f090000;
        public static final int options_menu=0x7f090001;
    }
    public static final class raw {
        public static final int jmm_appflash=0x7f060000;
        public static final int jmm_appicon=0x7f060001;
        public static final int jmm_apploading=0x7f060002;
        public static final int jmm_appstring=0x7f060003;
    }
    public static final class string {
        public static final int about_menu_item_lb=0x7f070020;
        public static final int alert_dialog_add_cnt_to_fav_title=0x7f07002e;
        public static final int alert_dialog_cancel=0x7f070022;
        public static final int alert_dialog_del_cnt_from_fav_title=0x7f07002d;
        public static final int alert_dialog_del_cnt_list_null_title=0x7f070024;
        public static final int alert_dialog_del_cnt_list_title=0x7f070023;
        public static final int alert_dialog_del_cnt_title=0x7f070030;
        public static final int alert_dialog_ok=0x7f070021;
        public static final int alert_dialog_play_cnt_title=0x7f070031;
        public static final int alert_dialog_update_cnt_title=0x7f07002f;
        public static final int all_view_menu_item_lb=0x7f07001d;
        public static final int app_name=0x7f070000;
        public static final int delete_menu_item_lb=0x7f07001f;
        public static final int dl_menu_item_lb=0x7f070019;
        public static final int favorite_view_menu_item_lb=0x7f07001c;
        public static final int jmm_content_category_lb=0x7f07002a;
        public static final int jmm_content_classification_lb=0x7f070026;
        public static final int jmm_content_date_lb=0x7f070025;
        public static final int jmm_content_download_lb=0x7f070028;
        public static final int jmm_content_downloading_msg=0x7f070032;
        public static final int jmm_content_keywords_lb=0x7f07002c;
        public static final int jmm_content_language_lb=0x7f07002b;
        public static final int jmm_content_note_lb=0x7f070027;
        public static final int jmm_content_update_lb=0x7f070029;
        public static final int jmm_player_date_lb=0x7f070003;
        public static final int jmm_player_date_str=0x7f070004;
        public static final int jmm_player_version_lb=0x7f070001;
        public static final int jmm_player_version_str=0x7f070002;
        public static final int label_onsearchrequested=0x7f070008;
        public static final int label_search_appdata=0x7f07000f;
        public static final int label_search_deliveredby=0x7f070010;
        public static final int label_search_query=0x7f07000e;
        public static final int label_search_query_appdata=0x7f07000b;
        public static final int label_search_query_prefill=0x7f07000a;
        public static final int menu_search=0x7f070016;
        public static final int msg_search=0x7f070006;
        public static final int msg_search_results=0x7f07000d;
        public static final int new_url_search_hint=0x7f070014;
        public static final int new_url_settings_description=0x7f070015;
        public static final int reset_title=0x7f070018;
        public static final int search_hint=0x7f070012;
        public static final int search_invoke=0x7f070005;
        public static final int search_label=0x7f070011;
        public static final int search_menu_item_lb=0x7f07001e;
        public static final int search_query_results=0x7f07000c;
        public static final int search_sect_invocation=0x7f070007;
        public static final int search_sect_options=0x7f070009;
        public static final int settings_description=0x7f070013;
        public static final int sort_by_date_menu_item_lb=0x7f07001b;
        public static final int sort_by_name_menu_item_lb=0x7f07001a;
        public static final int validate_title=0x7f070017;
    }
    public static final class style {
        public static final int SplashScreen=0x7f080000;
    }
    public static final class xml {
        public static final int new_content_url_searchable=0x7f050000;
        public static final int searchable=0x7f050001;
    }
}
