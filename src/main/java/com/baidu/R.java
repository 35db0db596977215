package com.baidu;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int bad_request_error = 2131034156;
        public static int error_toast_image = 2131034248;
        public static int ic_launcher = 2131034270;
        public static int invalidate_error = 2131034281;
        public static int pano_sdk_banner_drawable = 2131034384;
        public static int pano_sdk_toast_drawable = 2131034385;
    }

    public static final class id {
        private id() {}

        public static int banner_view = 2131099721;
        public static int error = 2131099811;
        public static int shader_view = 2131099949;
        public static int toast_image = 2131100015;
        public static int toast_layout = 2131100016;
        public static int toast_view = 2131100017;
    }

    public static final class layout {
        private layout() {}

        public static int pano_sdk_helper_view = 2131230778;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131296318;
    }

    public static final class style {
        private style() {}

        public static int AppBaseTheme = 2131361792;
        public static int AppTheme = 2131361793;
    }
}
