package com.amap.api.map3d;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int amap_map3d_progressColor = 2130837505;
        public static int amap_map3d_progressText = 2130837506;
        public static int amap_map3d_progressTextColor = 2130837507;
        public static int amap_map3d_progressTextSize = 2130837508;
    }

    public static final class dimen {
        private dimen() {}

        public static int amap_map3d_city_name_size = 2130968576;
        public static int amap_map3d_city_progress_size = 2130968577;
        public static int amap_map3d_city_size_size = 2130968578;
        public static int amap_map3d_font_160 = 2130968579;
        public static int amap_map3d_font_170 = 2130968580;
        public static int amap_map3d_font_22 = 2130968581;
        public static int amap_map3d_font_24 = 2130968582;
        public static int amap_map3d_font_26 = 2130968583;
        public static int amap_map3d_font_28 = 2130968584;
        public static int amap_map3d_font_30 = 2130968585;
        public static int amap_map3d_font_32 = 2130968586;
        public static int amap_map3d_font_34 = 2130968587;
        public static int amap_map3d_font_58 = 2130968588;
        public static int amap_map3d_margin_left = 2130968589;
        public static int amap_map3d_margin_padding = 2130968590;
        public static int amap_map3d_margin_right = 2130968591;
        public static int amap_map3d_normal_margin = 2130968592;
        public static int amap_map3d_offline_down_title_hight = 2130968593;
        public static int amap_map3d_offset_title = 2130968594;
        public static int amap_map3d_offset_title_left = 2130968595;
        public static int amap_map3d_poi_field_size = 2130968596;
        public static int amap_map3d_poi_title_size = 2130968597;
        public static int amap_map3d_title_text_size = 2130968598;
        public static int amap_map3d_trace_spinner_padding = 2130968599;
        public static int amap_map3d_width_title_leftImg = 2130968600;
        public static int amap_map3d_zero = 2130968601;
    }

    public static final class drawable {
        private drawable() {}

        public static int amap_map3d_collapse = 2131034132;
        public static int amap_map3d_divider_vertical_bright_opaque = 2131034133;
        public static int amap_map3d_down = 2131034134;
        public static int amap_map3d_downarrow = 2131034135;
        public static int amap_map3d_expand = 2131034136;
        public static int amap_map3d_group_collapse = 2131034137;
        public static int amap_map3d_group_expand = 2131034138;
        public static int amap_map3d_offline_common_bar_bg = 2131034139;
        public static int amap_map3d_offlinearrow_start = 2131034140;
        public static int amap_map3d_offlinearrow_stop = 2131034141;
        public static int amap_map3d_rightarrow = 2131034142;
        public static int amap_map3d_route_history_close = 2131034143;
        public static int amap_map3d_shape = 2131034144;
        public static int amap_map3d_sousuo = 2131034145;
        public static int amap_map3d_title_back = 2131034146;
    }

    public static final class id {
        private id() {}

        public static int amap_map3d_city_header = 2131099690;
        public static int amap_map3d_city_header_image = 2131099691;
        public static int amap_map3d_city_listview = 2131099692;
        public static int amap_map3d_dialog_cancle = 2131099693;
        public static int amap_map3d_dialog_delete = 2131099694;
        public static int amap_map3d_dialog_status = 2131099695;
        public static int amap_map3d_dialog_title = 2131099696;
        public static int amap_map3d_divider1 = 2131099697;
        public static int amap_map3d_download_header = 2131099698;
        public static int amap_map3d_download_header_image = 2131099699;
        public static int amap_map3d_download_header_text = 2131099700;
        public static int amap_map3d_download_listview = 2131099701;
        public static int amap_map3d_download_progress_status = 2131099702;
        public static int amap_map3d_download_status_image = 2131099703;
        public static int amap_map3d_download_status_layout = 2131099704;
        public static int amap_map3d_download_title_back = 2131099705;
        public static int amap_map3d_download_title_layout = 2131099706;
        public static int amap_map3d_download_title_text = 2131099707;
        public static int amap_map3d_footer = 2131099708;
        public static int amap_map3d_group_image = 2131099709;
        public static int amap_map3d_group_text = 2131099710;
        public static int amap_map3d_header = 2131099711;
        public static int amap_map3d_name = 2131099712;
        public static int amap_map3d_name_size = 2131099713;
        public static int amap_map3d_progress = 2131099714;
        public static int amap_map3d_search_input = 2131099715;
        public static int amap_map3d_search_input_clean = 2131099716;
        public static int amap_map3d_search_input_searchimg = 2131099717;
        public static int amap_map3d_search_listview = 2131099718;
    }

    public static final class layout {
        private layout() {}

        public static int amap_map3d_expand_header = 2131230725;
        public static int amap_map3d_mapdialog_layout = 2131230726;
        public static int amap_map3d_offlinemap_child = 2131230727;
        public static int amap_map3d_offlinemap_group = 2131230728;
        public static int amap_map3d_service_offlinemap_layout = 2131230729;
    }

    public static final class string {
        private string() {}

        public static int amap_map3d_app_name = 2131296317;
    }

    public static final class style {
        private style() {}

        public static int amap_map3d_AppBaseTheme = 2131361802;
        public static int amap_map3d_AppTheme = 2131361803;
    }

    public static final class styleable {
        public static int amap_map3d_DownloadProgressView_amap_map3d_progressColor = 0;
        public static int amap_map3d_DownloadProgressView_amap_map3d_progressText = 1;
        public static int amap_map3d_DownloadProgressView_amap_map3d_progressTextColor = 2;
        public static int amap_map3d_DownloadProgressView_amap_map3d_progressTextSize = 3;
        public static int[] amap_map3d_DownloadProgressView = {
                2130837505, 2130837506, 2130837507, 2130837508
        };

        private styleable() {}
    }
}
