package com.allavan.ordering;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int primary = 0x7f020006;
        public static int white   = 0x7f020009;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_logo = 0x7f040006;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
    }

    public static final class style {
        private style() {}
        public static int Theme_EosApp = 0x7f0a000a;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f0c0000;
    }
}
