package com.huawei.vrlab;

public final class R {
    public static final class attr {
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int ic_back = 2130837506;
        public static final int ic_back_pressed = 2130837507;
        public static final int illu_helmet_phone = 2130837508;
        public static final int illu_vrdevice = 2130837509;
        public static final int unity_static_splash = 2130837510;
    }

    public static final class id {
        public static final int imageView_vrglass = 2131165185;
        public static final int imagebutton_keyback = 2131165184;
        public static final int textView_vrglass = 2131165186;
    }

    public static final class layout {
        public static final int hvrmode = 2130903040;
    }

    public static final class raw {
        public static final int dummy = 2130968576;
    }

    public static final class string {
        public static final int app_name = 2131034112;
    }

    public static final class style {
        public static final int UnityThemeSelector = 2131099648;
    }
}
