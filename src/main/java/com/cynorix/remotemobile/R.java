package com.cynorix.remotemobile;

public final class R {
  public static final class array {
    public static final int pref_orientation_list_titles=0x7f070000;
    public static final int pref_orientation_list_values=0x7f070001;
    public static final int pref_resolution_list_titles=0x7f070002;
    public static final int pref_resolution_list_values=0x7f070003;
    public static final int pref_theme_list_titles=0x7f070004;
    public static final int pref_theme_list_values=0x7f070005;
  }
  public static final class attr {
  }
  public static final class dimen {
    public static final int activity_horizontal_margin=0x7f050000;
    public static final int activity_vertical_margin=0x7f050001;
  }
  public static final class drawable {
    public static final int ic_action_about=0x7f020000;
    public static final int ic_action_connect=0x7f020001;
    public static final int ic_action_full_screen=0x7f020002;
    public static final int ic_action_not_secure=0x7f020003;
    public static final int ic_action_refresh=0x7f020004;
    public static final int ic_action_screen_lock=0x7f020005;
    public static final int ic_action_screen_unlock=0x7f020006;
    public static final int ic_action_search=0x7f020007;
    public static final int ic_action_settings=0x7f020008;
    public static final int ic_action_undo=0x7f020009;
    public static final int ic_launcher=0x7f02000a;
  }
  public static final class id {
    public static final int action_about=0x7f0a0011;
    public static final int action_connect=0x7f0a0012;
    public static final int action_lockscreen=0x7f0a0015;
    public static final int action_refresh=0x7f0a0016;
    public static final int action_search=0x7f0a0013;
    public static final int action_settings=0x7f0a0010;
    public static final int action_undoscreen=0x7f0a0014;
    public static final int btnCancel=0x7f0a0007;
    public static final int btnOK=0x7f0a0008;
    public static final int container=0x7f0a0000;
    public static final int editText_ipaddress=0x7f0a0009;
    public static final int editText_password=0x7f0a0006;
    public static final int editText_port=0x7f0a000a;
    public static final int hmi=0x7f0a0002;
    public static final int ip=0x7f0a0004;
    public static final int model=0x7f0a0003;
    public static final int port=0x7f0a0005;
    public static final int progressBarSearch=0x7f0a000b;
    public static final int refreshPicker=0x7f0a000e;
    public static final int refreshPickerUnit=0x7f0a000f;
    public static final int textViewBuild=0x7f0a0001;
    public static final int textViewFinding=0x7f0a000c;
    public static final int textViewNoFind=0x7f0a000d;
  }
  public static final class layout {
    public static final int activity_about=0x7f030000;
    public static final int activity_base=0x7f030001;
    public static final int activity_main=0x7f030002;
    public static final int activity_search=0x7f030003;
    public static final int fragment_about=0x7f030004;
    public static final int fragment_base=0x7f030005;
    public static final int fragment_hmi_listview=0x7f030006;
    public static final int fragment_hmi_listview_item=0x7f030007;
    public static final int fragment_input_password=0x7f030008;
    public static final int fragment_main=0x7f030009;
    public static final int fragment_progress=0x7f03000a;
    public static final int fragment_search=0x7f03000b;
    public static final int preference_category=0x7f03000c;
    public static final int preference_refresh_picker=0x7f03000d;
  }
  public static final class menu {
    public static final int about=0x7f090000;
    public static final int base=0x7f090001;
    public static final int main=0x7f090002;
    public static final int painter=0x7f090003;
    public static final int search=0x7f090004;
  }
  public static final class string {
    public static final int action_about=0x7f060002;
    public static final int action_connect=0x7f060003;
    public static final int action_fullscreen=0x7f060006;
    public static final int action_lockscreen=0x7f060007;
    public static final int action_refresh=0x7f060005;
    public static final int action_search=0x7f060004;
    public static final int action_settings=0x7f060001;
    public static final int action_undo=0x7f060009;
    public static final int action_unlockscreen=0x7f060008;
    public static final int app_name=0x7f060000;
    public static final int message_103=0x7f060024;
    public static final int message_104=0x7f060025;
    public static final int message_106=0x7f060026;
    public static final int message_108=0x7f060027;
    public static final int message_109=0x7f060028;
    public static final int message_115=0x7f060029;
    public static final int parse_err_1=0x7f06002a;
    public static final int parse_err_2=0x7f06002b;
    public static final int parse_err_4=0x7f06002c;
    public static final int parse_err_5=0x7f06002d;
    public static final int pref_header_general=0x7f06002e;
    public static final int pref_header_looks=0x7f060040;
    public static final int pref_header_system=0x7f060033;
    public static final int pref_key_orientation=0x7f060030;
    public static final int pref_key_reconnect_delaytime=0x7f06003e;
    public static final int pref_key_reconnect_times=0x7f06003b;
    public static final int pref_key_reconnect_unlimit=0x7f060038;
    public static final int pref_key_refresh=0x7f060035;
    public static final int pref_key_resolution=0x7f060032;
    public static final int pref_key_theme=0x7f060042;
    public static final int pref_summary_reconnect_delaytime=0x7f06003f;
    public static final int pref_summary_reconnect_times=0x7f06003c;
    public static final int pref_summary_reconnect_unlimit=0x7f060039;
    public static final int pref_summary_refresh_time=0x7f060036;
    public static final int pref_title_orientation=0x7f06002f;
    public static final int pref_title_reconnect_delaytime=0x7f06003d;
    public static final int pref_title_reconnect_times=0x7f06003a;
    public static final int pref_title_reconnect_unlimit=0x7f060037;
    public static final int pref_title_refresh_time=0x7f060034;
    public static final int pref_title_resolution=0x7f060031;
    public static final int pref_title_theme=0x7f060041;
    public static final int ui_build=0x7f06000a;
    public static final int ui_cancel=0x7f060018;
    public static final int ui_code=0x7f06000b;
    public static final int ui_codename=0x7f06000c;
    public static final int ui_confirm_disconnect=0x7f06001f;
    public static final int ui_connect=0x7f060011;
    public static final int ui_hmi=0x7f060019;
    public static final int ui_input_password=0x7f060022;
    public static final int ui_ip=0x7f06000e;
    public static final int ui_ipaddress=0x7f06000d;
    public static final int ui_lockscreen=0x7f06001b;
    public static final int ui_model=0x7f06001a;
    public static final int ui_ms=0x7f060023;
    public static final int ui_no=0x7f06001e;
    public static final int ui_no_find_hmi=0x7f060021;
    public static final int ui_ok=0x7f060017;
    public static final int ui_open=0x7f060014;
    public static final int ui_parse=0x7f060013;
    public static final int ui_password=0x7f060010;
    public static final int ui_port=0x7f06000f;
    public static final int ui_reconnect=0x7f060015;
    public static final int ui_search_hmi=0x7f060020;
    public static final int ui_unlockscreen=0x7f06001c;
    public static final int ui_upload=0x7f060012;
    public static final int ui_wait=0x7f060016;
    public static final int ui_yes=0x7f06001d;
  }
  public static final class style {
    public static final int AppBaseTheme=0x7f080000;
    public static final int AppTheme=0x7f080001;
    public static final int LoginFormContainer=0x7f080002;
  }
  public static final class xml {
    public static final int pref_general=0x7f040000;
    public static final int pref_headers=0x7f040001;
  }
}
