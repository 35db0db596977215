package com.fw.gps.yiwenneutral;

/** Auto-generated resource file. Do not modify. */
public final class R {

	// -------------------------------------------------------------------------
	// Main

	private R() {}

	// -------------------------------------------------------------------------
	// Color Constants

	public static final class color {
		public static int transparent     = 0x7f03001b;
		public static int ad_draw_btn_back     = 0x7f030000;
		public static int bg_color     = 0x7f030001;
		public static int black_t     = 0x7f030002;
		public static int blue     = 0x7f030003;
		public static int blue_light     = 0x7f030004;
		public static int grey     = 0x7f030010;
		public static int grey_t     = 0x7f030011;
		public static int line     = 0x7f030012;
		public static int login_tab_bg_text     = 0x7f030013;
		public static int main_tab_bg_text     = 0x7f030014;
		public static int red     = 0x7f030017;
		public static int theme_color     = 0x7f03001a;
		public static int white     = 0x7f03001c;
		public static int yellow     = 0x7f03001d;

	}

	// -------------------------------------------------------------------------
	// Dimen Constants

	public static final class dimen {
		public static int btn_width_big     = 0x7f04001a;
		public static int btn_width_small     = 0x7f04001b;
		public static int dialog_width     = 0x7f040023;
		public static int et_height     = 0x7f040024;
		public static int et_width_big     = 0x7f040025;
		public static int head_bg_size     = 0x7f040026;
		public static int head_bg_small_size     = 0x7f040027;
		public static int head_size     = 0x7f040028;
		public static int head_size_small     = 0x7f040029;
		public static int historyscore_tb     = 0x7f04002a;
		public static int item_height     = 0x7f04002b;

		public static int textSize_big     = 0x7f04003b;
		public static int textSize_bigger     = 0x7f04003c;
		public static int textSize_normal     = 0x7f04003d;
		public static int textSize_small     = 0x7f04003e;
		public static int textSize_smaller     = 0x7f04003f;
		public static int textSize_smallest     = 0x7f040040;
		public static int title_height     = 0x7f040041;

	}

	// -------------------------------------------------------------------------
	// Id Constants

	public static final class id {
		public static int RelativeLayout1     = 0x7f060000;
		public static int allcitylist     = 0x7f060029;

		public static int bdMapView     = 0x7f06004a;
		public static int bmapsView     = 0x7f06004c;
		public static int bt_back     = 0x7f06004d;
		public static int bt_get_code     = 0x7f06004e;
		public static int bt_ok     = 0x7f06004f;
		public static int btn_command     = 0x7f060050;
		public static int btn_device     = 0x7f060051;
		public static int btn_dp     = 0x7f060052;
		public static int btn_end     = 0x7f060053;
		public static int btn_last_month     = 0x7f060054;
		public static int btn_left     = 0x7f060055;
		public static int btn_nav     = 0x7f060056;
		public static int btn_next_month     = 0x7f060057;
		public static int btn_panoview     = 0x7f060058;
		public static int btn_pay     = 0x7f060059;
		public static int btn_person     = 0x7f06005a;
		public static int btn_refresh     = 0x7f06005b;
		public static int btn_right     = 0x7f06005c;
		public static int btn_rigth     = 0x7f06005d;
		public static int btn_search     = 0x7f06005e;
		public static int btn_skip     = 0x7f06005f;
		public static int btn_start     = 0x7f060060;

		public static int button_60     = 0x7f060061;

		public static int button_add     = 0x7f060062;
		public static int button_ailpay     = 0x7f060063;
		public static int button_back     = 0x7f060064;
		public static int button_bank     = 0x7f060065;
		public static int button_bus     = 0x7f060066;
		public static int button_confrim     = 0x7f060067;
		public static int button_food     = 0x7f060068;
		public static int button_hospital     = 0x7f060069;
		public static int button_hotel     = 0x7f06006a;
		public static int button_increase     = 0x7f06006b;
		public static int button_list     = 0x7f06006c;
		public static int button_login     = 0x7f06006d;
		public static int button_parkinglot     = 0x7f06006e;
		public static int button_reduce     = 0x7f06006f;
		public static int button_refresh     = 0x7f060070;
		public static int button_resort     = 0x7f060071;
		public static int button_right     = 0x7f060072;
		public static int button_save     = 0x7f060073;
		public static int button_stations     = 0x7f060074;
		public static int button_supermarket     = 0x7f060075;
		public static int button_weixin     = 0x7f060076;
		public static int button_zoomin     = 0x7f060077;
		public static int button_zoomout     = 0x7f060078;

		public static int calendar     = 0x7f060079;


		public static int cb0     = 0x7f06007a;
		public static int cb1     = 0x7f06007b;
		public static int cb2     = 0x7f06007c;
		public static int cb3     = 0x7f06007d;
		public static int cb4     = 0x7f06007e;
		public static int cb5     = 0x7f06007f;
		public static int cb6     = 0x7f060080;
		public static int cb7     = 0x7f060081;

		public static int cb_device     = 0x7f060082;
		public static int cb_lbs     = 0x7f060083;
		public static int cb_person     = 0x7f060084;

		public static int cb_privacy     = 0x7f060085;
		public static int cb_wifi     = 0x7f060086;


		public static int checkBox_Remember     = 0x7f060087;
		public static int checkBox_alarmAlert     = 0x7f060088;
		public static int checkBox_alertSound     = 0x7f060089;
		public static int checkBox_alertVibration     = 0x7f06008a;
		public static int checkBox_maptype     = 0x7f06008b;
		public static int checkBox_play     = 0x7f06008c;

		public static int citylist_layout     = 0x7f06008e;


		public static int devicelist_item_textView_name     = 0x7f060090;
		public static int devicelist_item_textView_status1     = 0x7f060091;
		public static int devicelist_item_textView_status2     = 0x7f060092;
		public static int devicezone_listView     = 0x7f060093;
		public static int dialog_view     = 0x7f060095;
		public static int editText_Password     = 0x7f060096;
		public static int editText_Server     = 0x7f060097;
		public static int editText_UserName     = 0x7f060098;
		public static int editText_desc     = 0x7f060099;
		public static int editText_devicecarno     = 0x7f06009a;
		public static int editText_devicecontact     = 0x7f06009b;
		public static int editText_devicecontactphone     = 0x7f06009c;
		public static int editText_devicename     = 0x7f06009d;
		public static int editText_devicephone     = 0x7f06009e;
		public static int editText_name     = 0x7f06009f;
		public static int editText_newpassword     = 0x7f0600a0;
		public static int editText_newpassword2     = 0x7f0600a1;
		public static int editText_password     = 0x7f0600a2;


		public static int et_1     = 0x7f0600a4;
		public static int et_2     = 0x7f0600a5;
		public static int et_3     = 0x7f0600a6;
		public static int et_4     = 0x7f0600a7;
		public static int et_phone     = 0x7f0600a8;
		public static int et_phoneNumber     = 0x7f0600a9;
		public static int et_search     = 0x7f0600aa;
		public static int et_verification_code     = 0x7f0600ab;

		public static int fMapView     = 0x7f0600ac;

		public static int gdMapView     = 0x7f0600af;
		public static int ggMapView     = 0x7f0600b0;

		public static int home_tableLayout_left     = 0x7f0600b1;
		public static int home_tableLayout_right     = 0x7f0600b2;
		public static int imageView1     = 0x7f0600b7;
		public static int imageView2     = 0x7f0600b8;
		public static int imageView_download     = 0x7f0600b9;
		public static int imageView_map_item     = 0x7f0600ba;
		public static int imageView_status     = 0x7f0600bb;
		public static int img     = 0x7f0600bc;


		public static int iv     = 0x7f0600bf;
		public static int iv1     = 0x7f0600c0;
		public static int iv_ad     = 0x7f0600c1;
		public static int iv_ali     = 0x7f0600c2;
		public static int iv_call     = 0x7f0600c3;
		public static int iv_chatcontent     = 0x7f0600c4;
		public static int iv_head     = 0x7f0600c5;
		public static int iv_logo     = 0x7f0600c6;
		public static int iv_poi     = 0x7f0600c7;
		public static int iv_refresh     = 0x7f0600c8;
		public static int iv_select     = 0x7f0600c9;
		public static int iv_wx     = 0x7f0600ca;

		public static int linearLayout1     = 0x7f0600ce;
		public static int linearLayout3     = 0x7f0600cf;
		public static int linearLayout_address     = 0x7f0600d0;
		public static int linearLayout_bottom     = 0x7f0600d1;
		public static int linearLayout_distance     = 0x7f0600d2;
		public static int linearlayout_alarm     = 0x7f0600d3;
		public static int listView     = 0x7f0600d4;
		public static int list_item_textView_Command     = 0x7f0600d5;
		public static int list_item_textView_Name     = 0x7f0600d6;
		public static int list_item_textView_ReTime     = 0x7f0600d7;
		public static int list_item_textView_SendTime     = 0x7f0600d8;
		public static int list_item_textView_Status     = 0x7f0600d9;
		public static int listview     = 0x7f0600da;


		public static int ll     = 0x7f0600db;
		public static int ll_a     = 0x7f0600dc;
		public static int ll_b     = 0x7f0600dd;
		public static int ll_c     = 0x7f0600de;
		public static int ll_device_num     = 0x7f0600df;
		public static int ll_hireexpiredate     = 0x7f0600e0;
		public static int ll_privacy     = 0x7f0600e1;
		public static int ll_rights     = 0x7f0600e2;
		public static int ll_set     = 0x7f0600e3;
		public static int ll_vip1     = 0x7f0600e4;
		public static int ll_vip2     = 0x7f0600e5;
		public static int ll_vip3     = 0x7f0600e6;

		public static int loadingImageView     = 0x7f0600e7;

		public static int localmap_layout     = 0x7f0600e8;
		public static int localmaplist     = 0x7f0600e9;

		public static int login_layout_plate     = 0x7f0600ea;
		public static int login_layout_user     = 0x7f0600eb;

		public static int lv     = 0x7f0600ec;

		public static int mapView     = 0x7f0600ed;
		public static int mychildhistory_button     = 0x7f0600ee;
		public static int mychildhistory_editText_enddate     = 0x7f0600ef;
		public static int mychildhistory_editText_endtime     = 0x7f0600f0;
		public static int mychildhistory_editText_startdate     = 0x7f0600f1;
		public static int mychildhistory_editText_starttime     = 0x7f0600f2;
		public static int mylocation_button_back     = 0x7f0600f3;
		public static int myzone_list_item_textView_lat     = 0x7f0600f4;
		public static int myzone_list_item_textView_lng     = 0x7f0600f5;
		public static int myzone_list_item_textView_name     = 0x7f0600f6;
		public static int myzone_list_item_textView_radius     = 0x7f0600f7;
		public static int panorama     = 0x7f0600fd;
		public static int radioButton_customer     = 0x7f0600fe;
		public static int radioButton_today     = 0x7f0600ff;
		public static int radioButton_yesterday     = 0x7f060100;
		public static int ratio     = 0x7f060101;
		public static int rbtn_all     = 0x7f060102;
		public static int rbtn_cl     = 0x7f060103;
		public static int rbtn_down     = 0x7f060104;
		public static int rbtn_offline     = 0x7f060105;
		public static int rbtn_online     = 0x7f060106;
		public static int relativeLayout1     = 0x7f060107;
		public static int relativeLayout_bank     = 0x7f060108;
		public static int relativeLayout_bus     = 0x7f060109;
		public static int relativeLayout_food     = 0x7f06010a;
		public static int relativeLayout_hospital     = 0x7f06010b;
		public static int relativeLayout_hotel     = 0x7f06010c;
		public static int relativeLayout_i     = 0x7f06010d;
		public static int relativeLayout_map     = 0x7f06010e;
		public static int relativeLayout_parkinglot     = 0x7f06010f;
		public static int relativeLayout_resort     = 0x7f060110;
		public static int relativeLayout_stations     = 0x7f060111;
		public static int relativeLayout_supermarket     = 0x7f060112;
		public static int relativeLayout_title     = 0x7f060113;
		public static int remove     = 0x7f060114;

		public static int rg     = 0x7f060115;

		public static int rl     = 0x7f060118;
		public static int rl0     = 0x7f060119;
		public static int rl1     = 0x7f06011a;
		public static int rl2     = 0x7f06011b;
		public static int rl_a     = 0x7f06011c;
		public static int rl_ali     = 0x7f06011d;
		public static int rl_bg     = 0x7f06011e;
		public static int rl_call     = 0x7f06011f;
		public static int rl_gaPhone     = 0x7f060120;
		public static int rl_map     = 0x7f060121;
		public static int rl_mileage_count     = 0x7f060122;
		public static int rl_parking     = 0x7f060123;
		public static int rl_poi     = 0x7f060124;
		public static int rl_refresh     = 0x7f060125;
		public static int rl_title     = 0x7f060126;
		public static int rl_wx     = 0x7f060127;

		public static int scrollView1     = 0x7f060129;
		public static int seekBar_Radius     = 0x7f06012a;
		public static int seekBar_Speed     = 0x7f06012b;
		public static int seekBar_play     = 0x7f06012c;
		public static int spinner_mapType     = 0x7f06012e;
		public static int splash_container     = 0x7f06012f;
		public static int splash_container_half_size     = 0x7f060130;
		public static int splash_half_size_image     = 0x7f060131;
		public static int splash_half_size_layout     = 0x7f060132;


		public static int start     = 0x7f060134;

		public static int sv     = 0x7f060135;
		public static int tab_item_view_imageview     = 0x7f060136;
		public static int tab_item_view_textview     = 0x7f060137;

		public static int textView2     = 0x7f060143;

		public static int textView3     = 0x7f060144;
		public static int textView4     = 0x7f060145;
		public static int textView_Title     = 0x7f060146;
		public static int textView_address     = 0x7f060147;
		public static int textView_alarm     = 0x7f060148;
		public static int textView_bank     = 0x7f060149;
		public static int textView_bus     = 0x7f06014a;
		public static int textView_contact     = 0x7f06014b;
		public static int textView_contactphone     = 0x7f06014c;
		public static int textView_customername     = 0x7f06014d;
		public static int textView_desc     = 0x7f06014e;
		public static int textView_devicecarno     = 0x7f06014f;
		public static int textView_devicecontact     = 0x7f060150;
		public static int textView_devicecontactphone     = 0x7f060151;
		public static int textView_deviceexpreid     = 0x7f060152;
		public static int textView_devicemodel     = 0x7f060153;
		public static int textView_devicename     = 0x7f060154;
		public static int textView_devicephone     = 0x7f060155;
		public static int textView_devicesn     = 0x7f060156;
		public static int textView_distance     = 0x7f060157;
		public static int textView_email     = 0x7f060158;
		public static int textView_food     = 0x7f060159;
		public static int textView_hotel     = 0x7f06015a;
		public static int textView_map_item     = 0x7f06015b;
		public static int textView_name     = 0x7f06015c;
		public static int textView_process     = 0x7f06015d;
		public static int textView_radius     = 0x7f06015e;
		public static int textView_resort     = 0x7f06015f;
		public static int textView_size     = 0x7f060160;
		public static int textView_speed     = 0x7f060161;
		public static int textView_status     = 0x7f060162;
		public static int textView_supermarket     = 0x7f060163;
		public static int textView_timeout     = 0x7f060164;
		public static int textView_title     = 0x7f060165;
		public static int textView_username     = 0x7f060166;
		public static int textcache     = 0x7f060167;
		public static int textview_hospital     = 0x7f060168;
		public static int textview_parkinglot     = 0x7f060169;
		public static int textview_stations     = 0x7f06016a;



		public static int tipTextView     = 0x7f06016c;

		public static int title     = 0x7f06016d;
		public static int toast_custom_parent     = 0x7f06016e;


		public static int tv     = 0x7f060172;
		public static int tv_Version     = 0x7f060173;
		public static int tv_a     = 0x7f060174;
		public static int tv_aa     = 0x7f060175;
		public static int tv_address     = 0x7f060176;
		public static int tv_b     = 0x7f060177;
		public static int tv_bb     = 0x7f060178;
		public static int tv_c     = 0x7f060179;
		public static int tv_calendar_month     = 0x7f06017a;
		public static int tv_calendar_now     = 0x7f06017b;
		public static int tv_cc     = 0x7f06017c;
		public static int tv_d     = 0x7f06017d;
		public static int tv_dd     = 0x7f06017e;
		public static int tv_demo     = 0x7f06017f;
		public static int tv_device_num     = 0x7f060180;
		public static int tv_e     = 0x7f060181;
		public static int tv_ee     = 0x7f060182;
		public static int tv_endTime     = 0x7f060183;
		public static int tv_f     = 0x7f060184;
		public static int tv_ff     = 0x7f060185;
		public static int tv_g     = 0x7f060186;
		public static int tv_gaPhone     = 0x7f060187;
		public static int tv_gaPhone_edit     = 0x7f060188;
		public static int tv_gg     = 0x7f060189;
		public static int tv_h     = 0x7f06018a;
		public static int tv_h2     = 0x7f06018b;
		public static int tv_hh     = 0x7f06018c;
		public static int tv_hh2     = 0x7f06018d;
		public static int tv_hireexpiredate     = 0x7f06018e;
		public static int tv_i     = 0x7f06018f;
		public static int tv_ii     = 0x7f060190;
		public static int tv_length     = 0x7f060191;
		public static int tv_mileage     = 0x7f060192;
		public static int tv_mileage_count     = 0x7f060193;
		public static int tv_name     = 0x7f060194;
		public static int tv_no_panorama     = 0x7f060195;
		public static int tv_parking     = 0x7f060196;
		public static int tv_parkingTime     = 0x7f060197;
		public static int tv_privacy     = 0x7f060198;
		public static int tv_sendtime     = 0x7f060199;
		public static int tv_speed_limit_count     = 0x7f06019a;
		public static int tv_startTime     = 0x7f06019b;
		public static int tv_status     = 0x7f06019c;
		public static int tv_stop_count     = 0x7f06019d;
		public static int tv_time     = 0x7f06019e;
		public static int tv_title     = 0x7f06019f;
		public static int tv_type_desc     = 0x7f0601a0;

		public static int tv_vip_desc     = 0x7f0601a1;
		public static int tv_vip_rights_des     = 0x7f0601a2;
		public static int tv_vip_rights_value     = 0x7f0601a3;
		public static int tv_warn_count     = 0x7f0601a4;
		public static int tv_year1     = 0x7f0601a5;
		public static int tv_year2     = 0x7f0601a6;
		public static int tv_year3     = 0x7f0601a7;
		public static int txtHeadTip     = 0x7f0601a8;

		public static int update     = 0x7f0601a9;
		public static int v_mileage_count     = 0x7f0601aa;
		public static int v_parking     = 0x7f0601ab;
		public static int viewGroup     = 0x7f0601ac;
		public static int viewpager     = 0x7f0601ad;
		public static int webView     = 0x7f0601ae;

	}

	// -------------------------------------------------------------------------
	// String Constants

	public static final class string {
		public static int AlarmSetting     = 0x7f090000;
		public static int Bank     = 0x7f090001;
		public static int Bus     = 0x7f090002;
		public static int Command     = 0x7f090003;
		public static int DeviceInfo     = 0x7f090004;
		public static int DeviceList     = 0x7f090005;
		public static int DeviceMessage     = 0x7f090006;
		public static int Electronic     = 0x7f090007;
		public static int Food     = 0x7f090008;
		public static int Fri     = 0x7f090009;
		public static int GPS     = 0x7f09000a;
		public static int History     = 0x7f09000b;
		public static int Home     = 0x7f09000c;
		public static int Hospital     = 0x7f09000d;
		public static int Hotel     = 0x7f09000e;

		public static int Low_voltage_alarm_setting     = 0x7f09000f;
		public static int Message     = 0x7f090010;
		public static int Mon     = 0x7f090011;
		public static int Monitoring     = 0x7f090012;
		public static int Navigation     = 0x7f090013;
		public static int OBDDiagnosis     = 0x7f090014;
		public static int Options     = 0x7f090015;
		public static int Parkinglot     = 0x7f090016;
		public static int PhoneNumber     = 0x7f090017;
		public static int Resort     = 0x7f090018;
		public static int Sat     = 0x7f090019;
		public static int Speed_alarm_setting     = 0x7f09001a;
		public static int Stations     = 0x7f09001b;
		public static int Sun     = 0x7f09001c;
		public static int Supermarket     = 0x7f09001d;
		public static int Thr     = 0x7f09001e;
		public static int Thurs     = 0x7f09001f;
		public static int Time10_3600seconds     = 0x7f090020;
		public static int Tracking     = 0x7f090021;
		public static int Tue     = 0x7f090022;
		public static int UserInfo     = 0x7f090023;
		public static int Wed     = 0x7f090024;
		public static int Wen     = 0x7f090025;
		public static int aMap     = 0x7f090026;
		public static int action     = 0x7f090027;
		public static int addElectronic     = 0x7f090028;
		public static int address     = 0x7f090029;
		public static int ailpay     = 0x7f09002a;
		public static int alarmAlert     = 0x7f09002b;
		public static int alarmDisPower     = 0x7f09002c;
		public static int alarmDisplacement     = 0x7f09002d;
		public static int alarmExpire     = 0x7f09002e;
		public static int alarmLowPower     = 0x7f09002f;
		public static int alarmOffline     = 0x7f090030;
		public static int alarmSOS     = 0x7f090031;
		public static int alarmSpeeding     = 0x7f090032;
		public static int alarmType     = 0x7f090033;
		public static int alarmVibration     = 0x7f090034;
		public static int alarmZoneIn     = 0x7f090035;
		public static int alarmZoneOut     = 0x7f090036;
		public static int alarm_type     = 0x7f090037;
		public static int alarm_zone_in     = 0x7f090038;
		public static int alarm_zone_out     = 0x7f090039;
		public static int alertSound     = 0x7f09003a;
		public static int alertVibration     = 0x7f09003b;
		public static int all     = 0x7f09003c;
		public static int app_name     = 0x7f09003e;
		public static int arrears     = 0x7f09003f;
		public static int auto_answer_switch     = 0x7f090040;

		public static int back_superior     = 0x7f090041;
		public static int back_wake_up_set     = 0x7f090042;

		public static int baiduMap     = 0x7f090043;
		public static int battery_alter     = 0x7f090044;
		public static int bind_mobile_phone_number     = 0x7f090045;
		public static int bind_mobile_phone_number_des     = 0x7f090046;
		public static int bind_mobile_phone_number_edit     = 0x7f090047;
		public static int binding     = 0x7f090048;
		public static int binding_failed     = 0x7f090049;
		public static int binding_success     = 0x7f09004a;
		public static int boot_interval_setting     = 0x7f09004b;
		public static int boot_interval_setting_desc     = 0x7f09004c;
		public static int boot_interval_setting_hint     = 0x7f09004d;
		public static int cancel     = 0x7f09004e;
		public static int carno_exists     = 0x7f09004f;
		public static int center_number     = 0x7f090050;
		public static int center_number2     = 0x7f090051;
		public static int centernumber     = 0x7f090052;
		public static int change_password     = 0x7f090053;
		public static int change_password_fail     = 0x7f090054;
		public static int change_password_success     = 0x7f090055;
		public static int checkGPS_PS     = 0x7f090056;
		public static int clean     = 0x7f090057;
		public static int clear     = 0x7f090058;
		public static int clock_1     = 0x7f090059;
		public static int clock_2     = 0x7f09005a;
		public static int clock_3     = 0x7f09005b;
		public static int clock_4     = 0x7f09005c;
		public static int clock_mode_set     = 0x7f09005d;
		public static int clock_model     = 0x7f09005e;
		public static int close     = 0x7f09005f;
		public static int code_error     = 0x7f090060;
		public static int code_requests_frequent     = 0x7f090061;
		public static int code_sendFailed     = 0x7f090062;
		public static int code_sendSuccess     = 0x7f090063;
		public static int command_invalid     = 0x7f090064;
		public static int command_record     = 0x7f090065;
		public static int command_send_failed     = 0x7f090066;
		public static int command_sending     = 0x7f090067;
		public static int commandsave     = 0x7f090068;
		public static int commandsending     = 0x7f090069;
		public static int commandsendsuccess     = 0x7f09006a;
		public static int commandsendtimeout     = 0x7f09006b;
		public static int commandsendwaitresponse     = 0x7f09006c;
		public static int commandwaitsend     = 0x7f09006d;
		public static int confirm     = 0x7f090080;
		public static int confirm_password     = 0x7f090081;
		public static int confirm_password_error     = 0x7f090082;
		public static int contact     = 0x7f090083;
		public static int contactphone     = 0x7f090084;
		public static int course     = 0x7f090085;
		public static int course_E     = 0x7f090086;
		public static int course_EN     = 0x7f090087;
		public static int course_ES     = 0x7f090088;
		public static int course_N     = 0x7f090089;
		public static int course_S     = 0x7f09008a;
		public static int course_W     = 0x7f09008b;
		public static int course_WN     = 0x7f09008c;
		public static int course_WS     = 0x7f09008d;
		public static int createTime     = 0x7f09008e;
		public static int customer     = 0x7f09008f;
		public static int customername     = 0x7f090090;
		public static int day     = 0x7f090091;
		public static int debinding     = 0x7f090092;
		public static int deleteElectronic     = 0x7f090093;
		public static int deleteFailed     = 0x7f090094;
		public static int deleteSuccess     = 0x7f090095;
		public static int demo     = 0x7f090096;
		public static int desc     = 0x7f090097;
		public static int device_notexist     = 0x7f090098;
		public static int device_offline     = 0x7f090099;
		public static int device_reboot     = 0x7f09009a;
		public static int device_report     = 0x7f09009b;
		public static int devicecarno     = 0x7f09009c;
		public static int deviceexpreid     = 0x7f09009d;
		public static int deviceinfo     = 0x7f09009e;
		public static int devicemodel     = 0x7f09009f;
		public static int devicename     = 0x7f0900a0;
		public static int devicephone     = 0x7f0900a1;
		public static int devicerestart     = 0x7f0900a2;
		public static int devicesleep     = 0x7f0900a3;
		public static int devicesn     = 0x7f0900a4;
		public static int dialing     = 0x7f0900a5;
		public static int distance_between_you_and_car     = 0x7f0900a6;
		public static int down_load     = 0x7f0900a7;
		public static int editelEctronic     = 0x7f0900a8;
		public static int email     = 0x7f0900a9;
		public static int enable     = 0x7f0900aa;
		public static int endTime     = 0x7f0900ab;
		public static int end_time     = 0x7f0900ac;
		public static int end_time2     = 0x7f0900ad;
		public static int fall_off_alarm     = 0x7f0900ae;
		public static int family_number     = 0x7f0900af;
		public static int feedback     = 0x7f0900b0;
		public static int first_group     = 0x7f0900b1;
		public static int fourth_group     = 0x7f0900b2;
		public static int getdataerror     = 0x7f0900b3;
		public static int googleMap     = 0x7f0900b4;
		public static int gps_location_3600     = 0x7f0900b5;
		public static int gps_location_60     = 0x7f0900b6;
		public static int gps_location_600     = 0x7f0900b7;
		public static int has_been_sent     = 0x7f0900b8;
		public static int hour     = 0x7f0900b9;
		public static int input_phone_num     = 0x7f0900ba;
		public static int input_recharge_num     = 0x7f0900bb;
		public static int input_search_ps     = 0x7f0900bc;
		public static int instant_positioning     = 0x7f0900bd;
		public static int interval_of_flameout_location     = 0x7f0900be;
		public static int interval_of_flameout_upload     = 0x7f0900bf;
		public static int interval_of_ignition_location     = 0x7f0900c0;
		public static int interval_of_ignition_pload     = 0x7f0900c1;
		public static int keep_time     = 0x7f0900c2;
		public static int keep_time_ps     = 0x7f0900c3;
		public static int languageAndTimeZone     = 0x7f0900c4;
		public static int language_cn     = 0x7f0900c5;
		public static int language_en     = 0x7f0900c6;
		public static int lat     = 0x7f0900c7;
		public static int lng     = 0x7f0900c8;
		public static int load     = 0x7f0900c9;
		public static int loading     = 0x7f0900ca;
		public static int location_permission_check     = 0x7f0900cd;
		public static int location_permission_disable     = 0x7f0900ce;
		public static int login     = 0x7f0900cf;
		public static int loginbyPlate     = 0x7f0900d0;
		public static int loginbyUserName     = 0x7f0900d1;
		public static int loging     = 0x7f0900d2;
		public static int logout     = 0x7f0900d3;
		public static int long_audio     = 0x7f0900d4;
		public static int long_click_PS     = 0x7f0900d5;
		public static int loosen_load     = 0x7f0900d6;
		public static int low_power_sms_alert_switch     = 0x7f0900d7;
		public static int mileage     = 0x7f0900d8;
		public static int mileage_count     = 0x7f0900d9;
		public static int minute     = 0x7f0900da;
		public static int money_1     = 0x7f0900db;
		public static int monitor_number     = 0x7f0900dc;
		public static int monitor_off     = 0x7f0900dd;
		public static int monitor_on     = 0x7f0900de;

		public static int movement     = 0x7f0900df;
		public static int name     = 0x7f0900e0;
		public static int name_empty     = 0x7f0900e1;
		public static int new_password     = 0x7f0900e2;

		public static int new_password_cannot_be_empty     = 0x7f0900e3;
		public static int new_password_length_error     = 0x7f0900e4;
		public static int no_code     = 0x7f0900e5;
		public static int no_panorama     = 0x7f0900e6;
		public static int no_phone_number     = 0x7f0900e7;
		public static int no_result     = 0x7f0900e8;
		public static int nocarnumber     = 0x7f0900e9;
		public static int nodevice     = 0x7f0900ea;
		public static int not_binding     = 0x7f0900eb;
		public static int not_support_google_map     = 0x7f0900ec;

		public static int notenabled     = 0x7f0900ed;
		public static int notice     = 0x7f0900ee;
		public static int obd_pls_input_1     = 0x7f0900ef;
		public static int obd_pls_input_3     = 0x7f0900f0;
		public static int offline     = 0x7f0900f1;
		public static int offline_activation     = 0x7f0900f2;
		public static int offlinemap     = 0x7f0900f3;
		public static int oiloff     = 0x7f0900f4;
		public static int oilon     = 0x7f0900f5;
		public static int old_password     = 0x7f0900f6;

		public static int old_password_cannot_be_empty     = 0x7f0900f7;
		public static int once_a_day     = 0x7f0900f8;
		public static int online     = 0x7f0900f9;
		public static int only_servers     = 0x7f0900fa;
		public static int open     = 0x7f0900fb;
		public static int order_fail_setup     = 0x7f0900fc;
		public static int order_processing     = 0x7f0900fd;
		public static int panorama     = 0x7f0900fe;
		public static int parameter_error     = 0x7f0900ff;
		public static int parking     = 0x7f090100;
		public static int parking_duration     = 0x7f090102;
		public static int parkingTime     = 0x7f090101;
		public static int password     = 0x7f090103;
		public static int password_cannot_be_null     = 0x7f090104;
		public static int password_simple_ps     = 0x7f090105;
		public static int penetrate     = 0x7f090106;
		public static int phoneNumber     = 0x7f090107;
		public static int phoneNumber_less_than_11_digits     = 0x7f090108;
		public static int phone_number_and_verification_code_format_incorrect     = 0x7f090109;
		public static int phone_servers     = 0x7f09010a;
		public static int phone_sms     = 0x7f09010b;
		public static int plate     = 0x7f09010c;
		public static int plate_cannot_be_null     = 0x7f09010d;
		public static int plate_or_password_error     = 0x7f09010e;
		public static int please_enter_mobile_phone_number     = 0x7f09010f;
		public static int please_enter_the_verification_code     = 0x7f090110;
		public static int please_select_towDaysTime     = 0x7f090111;
		public static int point_empty     = 0x7f090112;
		public static int point_error     = 0x7f090113;
		public static int power_save_PS     = 0x7f090114;
		public static int power_saving     = 0x7f090115;
		public static int privacy_agree     = 0x7f090116;
		public static int privacy_content     = 0x7f090117;
		public static int privacy_content2     = 0x7f090118;
		public static int privacy_content_check     = 0x7f090119;
		public static int privacy_content_check_alert     = 0x7f09011a;
		public static int privacy_disagree     = 0x7f09011b;
		public static int privacy_title     = 0x7f09011c;
		public static int process     = 0x7f09011d;
		public static int query_set     = 0x7f09011e;
		public static int quick_positioning_mode     = 0x7f09011f;
		public static int radius     = 0x7f090120;
		public static int radius_empty     = 0x7f090121;
		public static int radius_error     = 0x7f090122;
		public static int radius_error_100     = 0x7f090123;
		public static int recharge     = 0x7f090124;
		public static int recharge_confirming     = 0x7f090125;
		public static int recharge_fail     = 0x7f090126;
		public static int recharge_money     = 0x7f090127;
		public static int recharge_success     = 0x7f090128;
		public static int recharge_tips     = 0x7f090129;
		public static int recharge_type     = 0x7f09012a;
		public static int record_alert     = 0x7f09012b;
		public static int refresh_timeout     = 0x7f09012c;
		public static int regular_boot_mode     = 0x7f09012d;
		public static int regular_boot_mode_day     = 0x7f09012e;
		public static int regular_boot_mode_day_des     = 0x7f09012f;
		public static int regular_boot_mode_error     = 0x7f090130;
		public static int regular_boot_mode_hour     = 0x7f090131;
		public static int regular_boot_mode_hour_des     = 0x7f090132;
		public static int remember     = 0x7f090133;
		public static int remote_restart     = 0x7f090134;
		public static int remove_alarm     = 0x7f090136;
		public static int removeAlert     = 0x7f090135;
		public static int remove_alarm_PS     = 0x7f090137;
		public static int removefence     = 0x7f090138;
		public static int reset_password_tips     = 0x7f090139;
		public static int responsetime     = 0x7f09013a;
		public static int return_to_wake_up     = 0x7f09013b;

		public static int risk_management     = 0x7f09013c;
		public static int save     = 0x7f09013d;
		public static int saveSucess     = 0x7f09013e;
		public static int savefailed     = 0x7f09013f;
		public static int search     = 0x7f090140;
		public static int search_device     = 0x7f090141;
		public static int second     = 0x7f090142;

		public static int second_group     = 0x7f090143;
		public static int select_clock_model_PS1     = 0x7f090144;
		public static int select_clock_model_PS2     = 0x7f090145;
		public static int select_date     = 0x7f090146;
		public static int select_right_time     = 0x7f090147;
		public static int select_timing_model_PS1     = 0x7f090148;
		public static int select_timing_model_PS2     = 0x7f090149;
		public static int select_week_model_PS1     = 0x7f09014a;
		public static int select_week_model_PS2     = 0x7f09014b;
		public static int selectpoint     = 0x7f09014c;
		public static int send_verification_code     = 0x7f09014d;
		public static int sendtime     = 0x7f09014e;
		public static int server     = 0x7f09014f;
		public static int server_cannot_be_null     = 0x7f090150;
		public static int serviceName     = 0x7f090151;
		public static int servicePhone     = 0x7f090152;
		public static int set_master_number     = 0x7f090153;
		public static int setfence     = 0x7f090154;
		public static int shock_alarm_SMS_switch     = 0x7f090155;
		public static int show_lbs     = 0x7f090156;
		public static int show_wifi     = 0x7f090157;
		public static int shutdown     = 0x7f090158;
		public static int single_job_setting     = 0x7f090159;
		public static int single_job_setting_desc     = 0x7f09015a;
		public static int single_job_setting_hint     = 0x7f09015b;
		public static int smart_model     = 0x7f09015c;
		public static int sms_servers     = 0x7f09015d;

		public static int sos_number     = 0x7f09015e;
		public static int sos_sms_alert_switch     = 0x7f09015f;
		public static int sosnumber     = 0x7f090160;
		public static int speed     = 0x7f090161;
		public static int speed_limit_count     = 0x7f090162;
		public static int startTime     = 0x7f090163;
		public static int start_time     = 0x7f090164;
		public static int start_time2     = 0x7f090165;
		public static int startup     = 0x7f090166;
		public static int stationary     = 0x7f090167;

		public static int stop_count     = 0x7f090169;
		public static int submit     = 0x7f09016a;
		public static int sure_send_command     = 0x7f09016b;

		public static int sure_to_delete     = 0x7f09016c;
		public static int sure_to_exit     = 0x7f09016d;
		public static int sure_to_logout     = 0x7f09016e;
		public static int tdtMap     = 0x7f09016f;
		public static int third_group     = 0x7f090170;
		public static int time     = 0x7f090171;
		public static int timeZone     = 0x7f090172;
		public static int time_1_86400_seconds     = 0x7f090173;
		public static int time_mode_set     = 0x7f090174;
		public static int time_mode_set_ps     = 0x7f090175;
		public static int time_select     = 0x7f090176;
		public static int timing_PS     = 0x7f090177;
		public static int timing_model     = 0x7f090178;

		public static int today     = 0x7f090179;
		public static int track_mode_set     = 0x7f09017a;
		public static int track_mode_set_ps     = 0x7f09017b;
		public static int tracking_mode     = 0x7f09017c;
		public static int turnedoff     = 0x7f09017d;

		public static int upload_interval     = 0x7f09017e;
		public static int upload_interval_GPS332     = 0x7f09017f;
		public static int upload_interval_GPS390     = 0x7f090180;
		public static int upload_interval_LBS332     = 0x7f090181;
		public static int upload_interval_LBS390     = 0x7f090182;
		public static int upload_interval_custom     = 0x7f090183;
		public static int upload_interval_heart_beats     = 0x7f090184;
		public static int upload_interval_ps     = 0x7f090185;
		public static int user_cancel     = 0x7f090186;
		public static int user_list     = 0x7f090187;
		public static int userinfo     = 0x7f090188;
		public static int username     = 0x7f090189;
		public static int username_cannot_be_null     = 0x7f09018a;
		public static int username_or_password_error     = 0x7f09018b;
		public static int usernames     = 0x7f09018c;
		public static int vip     = 0x7f09018d;
		public static int vip_des     = 0x7f09018e;
		public static int vip_pay     = 0x7f09018f;
		public static int vip_rights_des     = 0x7f090190;
		public static int vip_rights_value     = 0x7f090191;
		public static int vip_set     = 0x7f090192;
		public static int vip_set2     = 0x7f090193;
		public static int vip_set3     = 0x7f090194;
		public static int vip_set_call     = 0x7f090195;
		public static int vip_set_call_desc     = 0x7f090196;
		public static int vip_set_call_desc2     = 0x7f090197;
		public static int vip_set_poi     = 0x7f090198;
		public static int vip_set_poi_0     = 0x7f090199;
		public static int vip_set_poi_1     = 0x7f09019a;
		public static int vip_set_poi_desc     = 0x7f09019b;
		public static int vip_set_poi_desc2     = 0x7f09019c;
		public static int vip_set_refresh     = 0x7f09019d;
		public static int vip_set_refresh_10     = 0x7f09019e;
		public static int vip_set_refresh_15     = 0x7f09019f;
		public static int vip_set_refresh_5     = 0x7f0901a0;
		public static int vip_set_refresh_desc     = 0x7f0901a1;
		public static int vip_type_1     = 0x7f0901a2;
		public static int vip_type_2     = 0x7f0901a3;
		public static int vip_type_3     = 0x7f0901a4;
		public static int vip_type_3_desc     = 0x7f0901a5;
		public static int voice_monitoring     = 0x7f0901a6;
		public static int wake_time     = 0x7f0901a7;
		public static int wake_up_interval     = 0x7f0901a8;
		public static int waring     = 0x7f0901a9;
		public static int waring_internet_error     = 0x7f0901aa;
		public static int waring_start_time_is_after_end     = 0x7f0901ab;
		public static int waring_time     = 0x7f0901ac;
		public static int waring_time5     = 0x7f0901ad;
		public static int warn_count     = 0x7f0901ae;
		public static int week     = 0x7f0901af;
		public static int week_model     = 0x7f0901b0;

		public static int weixin_pay     = 0x7f0901b1;
		public static int whitelist     = 0x7f0901b2;

		public static int work_model_custom     = 0x7f0901b3;
		public static int work_pattern     = 0x7f0901b4;
		public static int work_pattern_1     = 0x7f0901b5;
		public static int work_pattern_2     = 0x7f0901b6;
		public static int work_pattern_3     = 0x7f0901b7;
		public static int work_pattern_4     = 0x7f0901b8;
		public static int work_pattern_5     = 0x7f0901b9;
		public static int work_pattern_6     = 0x7f0901ba;
		public static int yesterday     = 0x7f0901bb;

	}

	// -------------------------------------------------------------------------
	// Style Constants

	public static final class style {
		public static int AppBaseTheme     = 0x7f0a0000;
		public static int AppTheme     = 0x7f0a0001;
		public static int TransparentTheme     = 0x7f0a0007;
		public static int dialog     = 0x7f0a000c;
		public static int loading_dialog     = 0x7f0a000d;

	}



	// -------------------------------------------------------------------------
	// Drawable Constants

	public static final class drawable {
		public static int ad_skip     = 0x7f050000;
		public static int add     = 0x7f050001;
		public static int add_off     = 0x7f050002;
		public static int add_on     = 0x7f050003;
		public static int alarm     = 0x7f050004;
		public static int alarm_0     = 0x7f050005;
		public static int alarm_135     = 0x7f050006;

		public static int alarm_180     = 0x7f050007;
		public static int alarm_225     = 0x7f050008;
		public static int alarm_270     = 0x7f050009;
		public static int alarm_315     = 0x7f05000a;
		public static int alarm_45     = 0x7f05000b;
		public static int alarm_90     = 0x7f05000c;
		public static int alarm_enable     = 0x7f05000d;
		public static int alarm_normal     = 0x7f05000e;
		public static int alarm_off     = 0x7f05000f;
		public static int alarm_on     = 0x7f050010;

		public static int alarm_pressed     = 0x7f050011;
		public static int alarmdisplacement_icon     = 0x7f050012;
		public static int alarmvibration_icon     = 0x7f050013;
		public static int audio_head     = 0x7f050023;

		public static int audio_left_normal     = 0x7f050024;
		public static int audio_left_pressed     = 0x7f050025;

		public static int audio_voice_left_a     = 0x7f050026;

		public static int audio_voice_left_b     = 0x7f050027;
		public static int audio_voice_left_c     = 0x7f050028;
		public static int back     = 0x7f050029;
		public static int back_normal     = 0x7f05002a;
		public static int back_pressed     = 0x7f05002b;

		public static int bank     = 0x7f05002d;
		public static int bank_normal     = 0x7f05002e;
		public static int bank_pressed     = 0x7f05002f;

		public static int bg_audio_left     = 0x7f050030;
		public static int bg_btn_blue_r     = 0x7f050031;
		public static int bg_btn_gray_r     = 0x7f050032;
		public static int bg_btn_grey_c     = 0x7f050033;
		public static int bg_btn_grey_r     = 0x7f050034;

		public static int bg_btn_white_grey     = 0x7f050035;
		public static int bg_circle_blue_line     = 0x7f050036;
		public static int bg_et     = 0x7f050037;
		public static int bg_grey     = 0x7f050038;
		public static int bg_logo     = 0x7f050039;
		public static int bg_price_box_normal     = 0x7f05003a;
		public static int bg_price_box_pressed     = 0x7f05003b;
		public static int bg_time_grey     = 0x7f05003c;

		public static int bg_vipcard     = 0x7f05003d;
		public static int bg_yellow     = 0x7f05003e;
		public static int bg_yellowline_box     = 0x7f05003f;
		public static int boot_time_icon     = 0x7f050040;
		public static int btn_refresh_blue     = 0x7f050041;
		public static int btn_refresh_normal     = 0x7f050042;
		public static int btn_refresh_pressed     = 0x7f050043;
		public static int btn_risk     = 0x7f050044;
		public static int btn_risk_management_checked     = 0x7f050045;
		public static int btn_risk_management_normal     = 0x7f050046;

		public static int bus     = 0x7f050047;
		public static int bus_normal     = 0x7f050048;
		public static int bus_pressed     = 0x7f050049;
		public static int calendar_bg_tag     = 0x7f05004a;
		public static int calendar_date_focused     = 0x7f05004b;
		public static int calendar_day_bg     = 0x7f05004c;
		public static int callcenternumber_icon     = 0x7f05004d;
		public static int cb_more_normal     = 0x7f05004e;
		public static int cb_more_pressed     = 0x7f05004f;
		public static int cb_rem     = 0x7f050050;
		public static int cb_rem_normal     = 0x7f050051;
		public static int cb_rem_pressed     = 0x7f050052;

		public static int cb_square_normal     = 0x7f050053;
		public static int cb_square_pressed     = 0x7f050054;
		public static int center_number_icon     = 0x7f050055;
		public static int centernumber_icon     = 0x7f050056;
		public static int change_password_icon     = 0x7f050057;

		public static int checkbox_play     = 0x7f050058;
		public static int checkbox_play_play     = 0x7f050059;
		public static int checkbox_play_stop     = 0x7f05005a;
		public static int command     = 0x7f05005b;
		public static int command_normal     = 0x7f05005c;
		public static int command_pressed     = 0x7f05005d;

		public static int ctoast     = 0x7f050071;
		public static int day_select_icon     = 0x7f050072;

		public static int device     = 0x7f050073;
		public static int device_normal     = 0x7f050074;
		public static int device_pressed     = 0x7f050075;
		public static int device_vip_icon     = 0x7f050076;
		public static int deviceinfo_icon     = 0x7f050077;
		public static int do_not_disturb     = 0x7f050078;
		public static int download     = 0x7f050079;
		public static int driving_0     = 0x7f05007a;
		public static int driving_135     = 0x7f05007b;

		public static int driving_180     = 0x7f05007c;
		public static int driving_225     = 0x7f05007d;
		public static int driving_270     = 0x7f05007e;
		public static int driving_315     = 0x7f05007f;
		public static int driving_45     = 0x7f050080;
		public static int driving_90     = 0x7f050081;
		public static int edit     = 0x7f050082;
		public static int edit_off     = 0x7f050083;
		public static int edit_on     = 0x7f050084;
		public static int electronic     = 0x7f050085;
		public static int electronic_normal     = 0x7f050086;
		public static int electronic_pressed     = 0x7f050087;

		public static int fall_off_alarm_icon     = 0x7f050089;
		public static int family_number_icon     = 0x7f05008a;
		public static int food     = 0x7f05008b;
		public static int food_normal     = 0x7f05008c;
		public static int food_pressed     = 0x7f05008d;

		public static int head_empty     = 0x7f050090;
		public static int history     = 0x7f050091;
		public static int history_normal     = 0x7f050092;
		public static int history_pressed     = 0x7f050093;
		public static int hospital     = 0x7f050094;
		public static int hospital_normal     = 0x7f050095;
		public static int hospital_pressed     = 0x7f050096;
		public static int hotel     = 0x7f050097;
		public static int hotel_normal     = 0x7f050098;
		public static int hotel_pressed     = 0x7f050099;
		public static int ic_address     = 0x7f05009a;
		public static int ic_call_alarm     = 0x7f05009b;
		public static int ic_device_vip     = 0x7f05009c;
		public static int ic_drop     = 0x7f05009d;

		public static int ic_pwd     = 0x7f05009f;
		public static int ic_refresh     = 0x7f0500a0;
		public static int ic_rise     = 0x7f0500a1;
		public static int ic_server     = 0x7f0500a2;
		public static int ic_touchuan     = 0x7f0500a3;
		public static int ic_user     = 0x7f0500a4;
		public static int ic_wechat     = 0x7f0500a5;
		public static int ic_zfb     = 0x7f0500a6;
		public static int icon     = 0x7f0500a7;
		public static int increase     = 0x7f0500a8;

		public static int languageandtimezone_icon     = 0x7f0500aa;
		public static int lat_car     = 0x7f0500ab;
		public static int lat_car_normal     = 0x7f0500ac;
		public static int lat_car_pressed     = 0x7f0500ad;
		public static int lat_dp     = 0x7f0500ae;
		public static int lat_dp_normal     = 0x7f0500af;
		public static int lat_dp_pressed     = 0x7f0500b0;
		public static int lat_person     = 0x7f0500b1;
		public static int lat_person_normal     = 0x7f0500b2;
		public static int lat_person_pressed     = 0x7f0500b3;
		public static int link     = 0x7f0500b4;
		public static int list     = 0x7f0500b5;
		public static int list_normal     = 0x7f0500b6;
		public static int list_pressed     = 0x7f0500b7;
		public static int list_tab     = 0x7f0500b8;
		public static int list_tab2     = 0x7f0500b9;
		public static int loading     = 0x7f0500ba;
		public static int location_carandperson     = 0x7f0500bb;
		public static int logo_en     = 0x7f0500bc;
		public static int logo_zh     = 0x7f0500bd;
		public static int logout     = 0x7f0500be;
		public static int logout_normal     = 0x7f0500bf;
		public static int logout_pressed     = 0x7f0500c0;
		public static int long_audio     = 0x7f0500c1;
		public static int main_tab_bg     = 0x7f0500c2;
		public static int main_tab_bg_normal     = 0x7f0500c3;
		public static int main_tab_bg_pressed     = 0x7f0500c4;
		public static int main_tab_home     = 0x7f0500c5;
		public static int main_tab_home_normal     = 0x7f0500c6;
		public static int main_tab_home_selected     = 0x7f0500c7;
		public static int main_tab_list     = 0x7f0500c8;
		public static int main_tab_list_normal     = 0x7f0500c9;
		public static int main_tab_list_selected     = 0x7f0500ca;
		public static int main_tab_message     = 0x7f0500cb;
		public static int main_tab_message_normal     = 0x7f0500cc;
		public static int main_tab_message_selected     = 0x7f0500cd;
		public static int main_tab_tracking     = 0x7f0500ce;
		public static int main_tab_tracking_normal     = 0x7f0500cf;
		public static int main_tab_tracking_selected     = 0x7f0500d0;
		public static int map_alert_bg     = 0x7f0500d1;
		public static int map_compass     = 0x7f0500d2;

		public static int map_end_point     = 0x7f0500d3;
		public static int map_gd_road_green_arrow     = 0x7f0500d4;
		public static int map_gps_direction     = 0x7f0500d5;
		public static int map_gps_point     = 0x7f0500d6;
		public static int map_loading     = 0x7f0500d7;
		public static int map_midd_point     = 0x7f0500d8;
		public static int map_popup_bg     = 0x7f0500d9;
		public static int map_select     = 0x7f0500da;
		public static int map_start_point     = 0x7f0500db;
		public static int map_type_normal     = 0x7f0500dc;
		public static int map_type_satellite     = 0x7f0500dd;
		public static int maptype     = 0x7f0500de;
		public static int message     = 0x7f0500df;
		public static int message_normal     = 0x7f0500e0;
		public static int message_pressed     = 0x7f0500e1;
		public static int monitor_number_icon     = 0x7f0500e2;
		public static int more_left     = 0x7f0500e3;
		public static int more_right     = 0x7f0500e4;

		public static int msg_noti_ic     = 0x7f0500e5;
		public static int nav     = 0x7f0500e6;
		public static int nav_normal     = 0x7f0500e7;
		public static int nav_pressed     = 0x7f0500e8;
		public static int navi     = 0x7f0500e9;
		public static int navi_normal     = 0x7f0500ea;
		public static int navi_pressed     = 0x7f0500eb;

		public static int offline_0     = 0x7f0500f8;
		public static int offline_135     = 0x7f0500f9;
		public static int offline_180     = 0x7f0500fa;
		public static int offline_225     = 0x7f0500fb;
		public static int offline_270     = 0x7f0500fc;
		public static int offline_315     = 0x7f0500fd;
		public static int offline_45     = 0x7f0500fe;
		public static int offline_90     = 0x7f0500ff;
		public static int offline_activation_icon     = 0x7f050100;
		public static int offlinemap     = 0x7f050101;
		public static int offlinemap_normal     = 0x7f050102;
		public static int offlinemap_pressed     = 0x7f050103;
		public static int oiloff_icon     = 0x7f050104;
		public static int oilon_icon     = 0x7f050105;
		public static int online_0     = 0x7f050106;
		public static int online_135     = 0x7f050107;
		public static int online_180     = 0x7f050108;
		public static int online_225     = 0x7f050109;
		public static int online_270     = 0x7f05010a;
		public static int online_315     = 0x7f05010b;
		public static int online_45     = 0x7f05010c;
		public static int online_90     = 0x7f05010d;

		public static int page_indicator_focused     = 0x7f05010e;
		public static int page_indicator_unfocused     = 0x7f05010f;


		public static int panoview     = 0x7f050112;
		public static int panoview_normal     = 0x7f050113;
		public static int panoview_pressed     = 0x7f050114;
		public static int parkinglot     = 0x7f050115;
		public static int parkinglot_normal     = 0x7f050116;
		public static int parkinglot_pressed     = 0x7f050117;
		public static int pic_recommend     = 0x7f050118;
		public static int plus_24     = 0x7f050119;
		public static int power_saving_icon     = 0x7f05011a;
		public static int progress_1     = 0x7f05011b;
		public static int progress_2     = 0x7f05011c;
		public static int progress_3     = 0x7f05011d;
		public static int progress_4     = 0x7f05011e;
		public static int progress_5     = 0x7f05011f;
		public static int progress_6     = 0x7f050120;
		public static int progress_7     = 0x7f050121;
		public static int progress_8     = 0x7f050122;
		public static int progress_style     = 0x7f050123;

		public static int publicloading     = 0x7f050124;
		public static int recharge     = 0x7f050125;
		public static int recharge_fail     = 0x7f050126;
		public static int recharge_normal     = 0x7f050127;
		public static int recharge_pressed     = 0x7f050128;
		public static int recharge_success     = 0x7f050129;
		public static int reduce     = 0x7f05012a;
		public static int refresh     = 0x7f05012b;
		public static int refresh_off     = 0x7f05012c;
		public static int refresh_on     = 0x7f05012d;
		public static int remote_dormancy_icon     = 0x7f05012e;
		public static int remove_alarm_icon     = 0x7f05012f;
		public static int removealert_icon     = 0x7f050130;
		public static int removefence_icon     = 0x7f050131;
		public static int report     = 0x7f050132;
		public static int report_normal     = 0x7f050133;
		public static int report_pressed     = 0x7f050134;
		public static int resort     = 0x7f050135;
		public static int resort_normal     = 0x7f050136;
		public static int resort_pressed     = 0x7f050137;
		public static int save     = 0x7f050138;
		public static int save_off     = 0x7f050139;
		public static int save_on     = 0x7f05013a;
		public static int sbar_thumb     = 0x7f05013b;
		public static int search     = 0x7f05013c;
		public static int search_normal     = 0x7f05013d;
		public static int search_pressed     = 0x7f05013e;
		public static int seekbar_bg     = 0x7f05013f;
		public static int select_pay     = 0x7f050140;
		public static int select_pay_press     = 0x7f050141;
		public static int setfence_icon     = 0x7f050142;
		public static int shutdown_icon     = 0x7f050143;
		public static int startup     = 0x7f050144;
		public static int stations     = 0x7f050145;
		public static int stations_normal     = 0x7f050146;
		public static int stations_pressed     = 0x7f050147;
		public static int supermarket     = 0x7f050148;
		public static int supermarket_normal     = 0x7f050149;
		public static int supermarket_pressed     = 0x7f05014a;

		public static int tab_bg     = 0x7f05014b;
		public static int tab_bg_normal     = 0x7f05014c;
		public static int tab_bg_pressed     = 0x7f05014d;
		public static int title_bg     = 0x7f05014e;
		public static int tracking     = 0x7f05014f;
		public static int tracking_model_icon     = 0x7f050150;
		public static int tracking_normal     = 0x7f050151;
		public static int tracking_pressed     = 0x7f050152;
		public static int turnedoff     = 0x7f050153;
		public static int user     = 0x7f050154;
		public static int user_normal     = 0x7f050155;
		public static int user_pressed     = 0x7f050156;
		public static int userlist     = 0x7f050157;
		public static int userlist_normal     = 0x7f050158;
		public static int userlist_pressed     = 0x7f050159;
		public static int whitelist_icon     = 0x7f05015a;
		public static int work_model_custom_icon     = 0x7f05015b;
		public static int work_pattern_icon     = 0x7f05015c;
		public static int zoomin     = 0x7f05015d;
		public static int zoomin_disable     = 0x7f05015e;
		public static int zoomin_normal     = 0x7f05015f;
		public static int zoomin_press     = 0x7f050160;
		public static int zoomout     = 0x7f050161;
		public static int zoomout_disable     = 0x7f050162;
		public static int zoomout_normal     = 0x7f050163;
		public static int zoomout_press     = 0x7f050164;

	}



	// -------------------------------------------------------------------------
	// Layout Constants

	public static final class layout {
		public static int act_bind_phone     = 0x7f080000;
		public static int activity_ad     = 0x7f080001;
		public static int activity_splash     = 0x7f080002;
		public static int activity_ywad     = 0x7f080003;

		public static int alarmset     = 0x7f080004;
		public static int audio     = 0x7f08000a;
		public static int audio_item_left     = 0x7f08000b;
		public static int audio_item_right     = 0x7f08000c;
		public static int calendar     = 0x7f08000d;
		public static int ctoast     = 0x7f08000e;

		public static int devicehistory     = 0x7f080010;
		public static int devicehistoryview     = 0x7f080011;

		public static int deviceinfo     = 0x7f080012;
		public static int devicelist     = 0x7f080013;
		public static int devicelist_item     = 0x7f080014;
		public static int devicemessage     = 0x7f080015;
		public static int devicetracking     = 0x7f080016;
		public static int devicezone     = 0x7f080017;
		public static int devicezone_list_item     = 0x7f080018;

		public static int devicezonepoint     = 0x7f080019;
		public static int fmapview     = 0x7f08001a;

		public static int fmapview_baidu     = 0x7f08001b;
		public static int fmapview_baidu_marker     = 0x7f08001c;


		public static int fmapview_gaode     = 0x7f08001d;
		public static int fmapview_google     = 0x7f08001e;
		public static int fmapview_google_marker     = 0x7f08001f;
		public static int fmapview_pop_view     = 0x7f080020;
		public static int head_cus_listview     = 0x7f080021;

		public static int home     = 0x7f080022;
		public static int home_left     = 0x7f080023;
		public static int home_right     = 0x7f080024;

		public static int loading     = 0x7f080025;
		public static int login     = 0x7f080026;
		public static int login_tab_item_view     = 0x7f080027;
		public static int loginmodel_item     = 0x7f080028;
		public static int main     = 0x7f080029;
		public static int main_tab_item_view     = 0x7f08002a;
		public static int message     = 0x7f08002b;
		public static int message_list_item     = 0x7f08002c;
		public static int mileage_count_item     = 0x7f08002d;
		public static int monitoring     = 0x7f08002e;
		public static int navigation     = 0x7f08002f;
		public static int navigationview     = 0x7f080030;

		public static int offlinemap     = 0x7f080037;
		public static int offlinemap_all_item     = 0x7f080038;
		public static int offlinemap_loc_item     = 0x7f080039;

		public static int pano_viewb     = 0x7f08003b;
		public static int pano_viewg     = 0x7f08003c;
		public static int parking_item     = 0x7f08003d;
		public static int password     = 0x7f08003e;
		public static int pay     = 0x7f08003f;
		public static int payresult     = 0x7f080040;

		public static int progressdialog     = 0x7f080041;
		public static int report     = 0x7f080042;
		public static int report_view     = 0x7f080043;
		public static int search_device     = 0x7f080044;
		public static int search_device_item     = 0x7f080045;
		public static int setting     = 0x7f080046;
		public static int setting_item     = 0x7f080047;
		public static int setting_item_nzms     = 0x7f080048;
		public static int settingrecord     = 0x7f080049;
		public static int settingrecord_list_item     = 0x7f08004a;
		public static int spinner_item     = 0x7f08004b;

		public static int user_list     = 0x7f08004c;
		public static int user_list_item     = 0x7f08004d;
		public static int userinfo     = 0x7f08004e;
		public static int vip     = 0x7f08004f;
		public static int vip_rights_item     = 0x7f080050;
		public static int vip_set     = 0x7f080051;
		public static int vip_set_call     = 0x7f080052;
		public static int vip_set_poi     = 0x7f080053;
		public static int vip_set_refresh     = 0x7f080054;
		public static int webview     = 0x7f080055;

	}

	// -------------------------------------------------------------------------
	// Anim Constants

	public static final class anim {

		public static int progress_round     = 0x7f010000;

		public static int progressdialog     = 0x7f010001;
		public static int push_bottom_in     = 0x7f010002;

		public static int push_bottom_out     = 0x7f010003;
		public static int push_left_in     = 0x7f010004;
		public static int push_left_out     = 0x7f010005;
		public static int push_right_in     = 0x7f010006;
		public static int push_right_out     = 0x7f010007;
		public static int push_top_in     = 0x7f010008;
		public static int push_top_out     = 0x7f010009;

		public static int zoom_enter     = 0x7f01000a;
		public static int zoom_exit     = 0x7f01000b;

	}

	// -------------------------------------------------------------------------
	// Xml Constants

	public static final class xml {
		public static int file_paths     = 0x7f0c0000;

		public static int network_security_config     = 0x7f0c0001;

	}



}
