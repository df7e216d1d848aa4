package com.renvivex.libscreencamera;

public final class R {
    public static final class anim {
    }

    public static final class animator {
    }

    public static final class attr {
    }

    public static final class color {
        public static final int possible_result_points = 2131689607;
        public static final int result_view = 2131689619;
        public static final int status_text = 2131689645;
        public static final int viewfinder_mask = 2131689665;
    }

    public static final class dimen {
    }

    public static final class drawable {
    }

    public static final class id {
        public static final int icon = 2131755064;
        public static final int title = 2131755065;
    }

    public static final class integer {
    }

    public static final class layout {
    }

    public static final class mipmap {
    }

    public static final class string {
        public static final int permission_camera = 2131296787;
        public static final int permission_location = 2131296788;
    }

    public static final class style {
    }

    public static final class styleable {
    }
}
