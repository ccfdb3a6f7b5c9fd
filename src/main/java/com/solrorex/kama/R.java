package com.solrorex.kama;

public final class R {

    public static final class styleable {
        public static final int AbstractExpandableTitleView_arrow = 7;
        public static final int AbstractExpandableTitleView_contentVisible = 8;
        public static final int AbstractExpandableTitleView_etv_background = 1;
        public static final int AbstractExpandableTitleView_etv_icon = 2;
        public static final int AbstractExpandableTitleView_headerHeight = 0;
        public static final int AbstractExpandableTitleView_titleGravity = 9;
        public static final int AbstractExpandableTitleView_titleText = 3;
        public static final int AbstractExpandableTitleView_titleTextColor = 4;
        public static final int AbstractExpandableTitleView_titleTextFont = 5;
        public static final int AbstractExpandableTitleView_titleTextSize = 6;
        public static final int CustomFontTextView_capitalize = 1;
        public static final int CustomFontTextView_font = 0;
        public static final int CustomFontTextView_lowercase = 2;
        public static final int CustomFontTextView_text = 3;
        public static final int[] AbstractExpandableTitleView = {2130771972, 2130771973, 2130771974, 2130771975,
                2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981};
        public static final int[] CustomFontTextView = {2130771990, 2130771991, 2130771992, 2130771993};
    }

    public static final class string {
        public static final int key_analytics = 2131427583;
        public static final int key_analytics_debug = 2131427584;
    }

    public static final class layout {
        public static final int doubleitemarrayadapter_rowview = 2130903060;
        public static final int simpleimageholder = 2130903092;
        public static final int view_expandabletitle = 2130903103;
    }

    public static final class id {
        public static final int bottom = 2131165185;
        public static final int center = 2131165192;
        public static final int center_horizontal = 2131165190;
        public static final int center_vertical = 2131165188;
        public static final int clip_horizontal = 2131165195;
        public static final int clip_vertical = 2131165194;
        public static final int doubleitemarrayadapter_rowview_leftviewgroup = 2131165267;
        public static final int doubleitemarrayadapter_rowview_rightviewgroup = 2131165268;
        public static final int end = 2131165197;
        public static final int fill = 2131165193;
        public static final int fill_horizontal = 2131165191;
        public static final int fill_vertical = 2131165189;
        public static final int left = 2131165186;
        public static final int right = 2131165187;
        public static final int stan_simpleimageholder_imageview = 2131165388;
        public static final int stan_simpleimageholder_progressbar = 2131165389;
        public static final int start = 2131165196;
        public static final int top = 2131165184;
        public static final int view_expandabletitle_banner = 2131165410;
        public static final int view_expandabletitle_expandedcontent = 2131165415;
        public static final int view_expandabletitle_iconiv = 2131165411;
        public static final int view_expandabletitle_morebutton = 2131165412;
        public static final int view_expandabletitle_progressbar = 2131165413;
        public static final int view_expandabletitle_titletv = 2131165414;
    }

    public static final class dimen {
        public static final int spacing_large = 2131230785;
        public static final int spacing_medium = 2131230786;
        public static final int spacing_micro = 2131230787;
        public static final int spacing_nano = 2131230788;
        public static final int spacing_small = 2131230790;
        public static final int textsize_enormous = 2131230794;
        public static final int textsize_huge = 2131230796;
        public static final int textsize_large = 2131230797;
        public static final int textsize_medium = 2131230798;
        public static final int textsize_micro = 2131230799;
        public static final int textsize_small = 2131230801;
        public static final int view_expandabletitle_bannerheight = 2131230802;
    }

    public static final class color {
        public static final int black = 2131099658;
        public static final int transparent = 2131099717;
        public static final int white = 2131099728;
    }

    public static final class attr {
        public static final int arrow = 2130771979;
        public static final int capitalize = 2130771991;
        public static final int contentVisible = 2130771980;
        public static final int etv_background = 2130771973;
        public static final int etv_icon = 2130771974;
        public static final int font = 2130771990;
        public static final int headerHeight = 2130771972;
        public static final int lowercase = 2130771992;
        public static final int text = 2130771993;
        public static final int titleGravity = 2130771981;
        public static final int titleText = 2130771975;
        public static final int titleTextColor = 2130771976;
        public static final int titleTextFont = 2130771977;
        public static final int titleTextSize = 2130771978;
    }

    public static final class anim {
        public static final int rotateccw90 = 2130968578;
        public static final int rotatecw90 = 2130968579;
    }
}
