package com.jalnedex;

public final class R {

    public static final class id {
        public static final int splashBg = 0x7F010000;

    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7F030000;
        public static final int jalnedex = 0x7F030001;

    }

    public static final class layout {
        public static final int splash_layout = 0x7F020000;

    }

    public static final class string {
        public static final int app_name = 0x7F040000;

    }
}
