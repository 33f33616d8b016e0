package org.telneren.youtubesleuthfree;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int cancel=0x7f050004;
        public static final int download=0x7f050005;
        public static final int launchThumbnailWebView=0x7f050000;
        public static final int layout=0x7f050002;
        public static final int thumbnailWebView=0x7f050001;
        public static final int view=0x7f050003;
    }
    public static final class layout {
        public static final int launch=0x7f030000;
        public static final int main=0x7f030001;
        public static final int ytdloadermain=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
