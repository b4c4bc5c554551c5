package co.talnovik.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int ic_launcher_background = 0x7f050047;
        public static final int navigationBarColor = 0x7f050054;
        public static final int statusBarColor = 0x7f050065;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher_foreground = 0x7f070074;
        public static final int ic_notification = 0x7f070075;
        public static final int launch_splash = 0x7f070078;
        public static final int splash = 0x7f070085;
        public static final int splashlandscape = 0x7f070086;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f0b001c;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0c0000;
        public static final int ic_launcher_round = 0x7f0c0001;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0e001c;
        public static final int asset_statements = 0x7f0e001d;
        public static final int default_web_client_id = 0x7f0e0038;
        public static final int fileprovider_authority = 0x7f0e003d;
        public static final int firebase_database_url = 0x7f0e003e;
        public static final int gcm_defaultSenderId = 0x7f0e003f;
        public static final int google_api_key = 0x7f0e0040;
        public static final int google_app_id = 0x7f0e0041;
        public static final int google_crash_reporting_api_key = 0x7f0e0042;
        public static final int google_storage_bucket = 0x7f0e0043;
        public static final int package_name = 0x7f0e0045;
        public static final int project_id = 0x7f0e0046;
        public static final int title_activity_main = 0x7f0e004a;
    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 0x7f0f0005;
        public static final int AppTheme_NoActionBar = 0x7f0f0006;
        public static final int AppTheme_NoActionBarLaunch = 0x7f0f0007;
    }

    public static final class xml {
        private xml() {}

        public static final int config = 0x7f110000;
        public static final int file_paths = 0x7f110001;
        public static final int network_security_config = 0x7f110003;
    }
}
