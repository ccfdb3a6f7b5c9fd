package com.solrorex.stan;

public final class R {
	public static final class attr {
		public static final int arrow=0x7f01000b;
		public static final int capitalize=0x7f010017;
		public static final int contentVisible=0x7f01000c;
		public static final int etv_background=0x7f010005;
		public static final int etv_icon=0x7f010006;
		public static final int font=0x7f010016;
		public static final int headerHeight=0x7f010004;
		public static final int lowercase=0x7f010018;
		public static final int text=0x7f010019;
		public static final int titleGravity=0x7f01000d;
		public static final int titleText=0x7f010007;
		public static final int titleTextColor=0x7f010008;
		public static final int titleTextFont=0x7f010009;
		public static final int titleTextSize=0x7f01000a;
	}
	public static final class styleable {
		public static final int AbstractExpandableTitleView_arrow=7;
		public static final int AbstractExpandableTitleView_contentVisible=8;
		public static final int AbstractExpandableTitleView_etv_background=1;
		public static final int AbstractExpandableTitleView_etv_icon=2;
		public static final int AbstractExpandableTitleView_headerHeight=0;
		public static final int AbstractExpandableTitleView_titleGravity=9;
		public static final int AbstractExpandableTitleView_titleText=3;
		public static final int AbstractExpandableTitleView_titleTextColor=4;
		public static final int AbstractExpandableTitleView_titleTextFont=5;
		public static final int AbstractExpandableTitleView_titleTextSize=6;
		public static final int CustomFontTextView_capitalize=1;
		public static final int CustomFontTextView_font=0;
		public static final int CustomFontTextView_lowercase=2;
		public static final int CustomFontTextView_text=3;
		public static final int[] AbstractExpandableTitleView = {
			0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
			0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
			0x7f01000c, 0x7f01000d
		};
		public static final int[] CustomFontTextView = {0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019};
	}
	public static final class color {
		public static final int white=0x7f060050;
		public static final int black=0x7f06000a;
		public static final int transparent=0x7f060045;
	}
	public static final class dimen {
		public static final int spacing_nano=0x7f080044;
		public static final int spacing_micro=0x7f080043;
		public static final int spacing_small=0x7f080046;
		public static final int spacing_medium=0x7f080042;
		public static final int spacing_large=0x7f080041;
		public static final int textsize_micro=0x7f08004f;
		public static final int textsize_small=0x7f080051;
		public static final int textsize_medium=0x7f08004e;
		public static final int textsize_large=0x7f08004d;
		public static final int textsize_huge=0x7f08004c;
		public static final int textsize_enormous=0x7f08004a;
		public static final int view_expandabletitle_bannerheight=0x7f080052;
	}
	public static final class id {
		public static final int view_expandabletitle_banner=0x7f0700e2;
		public static final int view_expandabletitle_expandedcontent=0x7f0700e7;
		public static final int view_expandabletitle_iconiv=0x7f0700e3;
		public static final int view_expandabletitle_morebutton=0x7f0700e4;
		public static final int view_expandabletitle_progressbar=0x7f0700e5;
		public static final int view_expandabletitle_titletv=0x7f0700e6;
		public static final int doubleitemarrayadapter_rowview_leftviewgroup=0x7f070053;
		public static final int doubleitemarrayadapter_rowview_rightviewgroup=0x7f070054;
		public static final int stan_simpleimageholder_imageview=0x7f0700cc;
		public static final int stan_simpleimageholder_progressbar=0x7f0700cd;
		public static final int top=0x7f070000;
		public static final int bottom=0x7f070001;
		public static final int left=0x7f070002;
		public static final int right=0x7f070003;
		public static final int center_vertical=0x7f070004;
		public static final int fill_vertical=0x7f070005;
		public static final int center_horizontal=0x7f070006;
		public static final int fill_horizontal=0x7f070007;
		public static final int center=0x7f070008;
		public static final int fill=0x7f070009;
		public static final int clip_vertical=0x7f07000a;
		public static final int clip_horizontal=0x7f07000b;
		public static final int start=0x7f07000c;
		public static final int end=0x7f07000d;
	}
	public static final class layout {
		public static final int doubleitemarrayadapter_rowview=0x7f030014;
		public static final int simpleimageholder=0x7f030034;
		public static final int view_expandabletitle=0x7f03003f;
	}
	public static final class string {
		public static final int key_analytics=0x7f0b00ff;
		public static final int key_analytics_debug=0x7f0b0100;
	}
	public static final class anim {
		public static final int rotateccw90=0x7f040002;
		public static final int rotatecw90=0x7f040003;
	}
}
