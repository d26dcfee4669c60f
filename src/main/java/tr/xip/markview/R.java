package tr.xip.markview;

public final class R {
    public static final class array {
        public static final int mv_mark_colors = 2131689475;
    }

    public static final class attr {
        public static final int mv_mark = 2130772259;
        public static final int mv_max = 2130772260;
        public static final int mv_ringColor = 2130772255;
        public static final int mv_ringWidth = 2130772256;
        public static final int mv_strokeColors = 2130772254;
        public static final int mv_strokeWidth = 2130772253;
        public static final int mv_textColor = 2130772257;
        public static final int mv_textSize = 2130772258;
    }

    public static final class styleable {
        public static final int[] MarkView = {2130772253, 2130772254, 2130772255, 2130772256, 2130772257, 2130772258,
                2130772259, 2130772260};
        public static final int MarkView_mv_mark = 6;
        public static final int MarkView_mv_max = 7;
        public static final int MarkView_mv_ringColor = 2;
        public static final int MarkView_mv_ringWidth = 3;
        public static final int MarkView_mv_strokeColors = 1;
        public static final int MarkView_mv_strokeWidth = 0;
        public static final int MarkView_mv_textColor = 4;
        public static final int MarkView_mv_textSize = 5;
    }
}
