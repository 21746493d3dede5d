package androidx.core;

public final class R {
	
	private R() {/*no instance*/}

    public final static class attr {
    
    	private attr() {/*no instance*/}
    	
        public static final int alpha = 2130903041;
        public static final int font = 2130903062;
        public static final int fontProviderAuthority = 2130903063;
        public static final int fontProviderCerts = 2130903064;
        public static final int fontProviderFetchStrategy = 2130903065;
        public static final int fontProviderFetchTimeout = 2130903066;
        public static final int fontProviderPackage = 2130903067;
        public static final int fontProviderQuery = 2130903068;
        public static final int fontStyle = 2130903069;
        public static final int fontVariationSettings = 2130903070;
        public static final int fontWeight = 2130903071;
        public static final int ttcIndex = 2130903129;
    }

    public final static class color {
    
    	private color() {/*no instance*/}
    	
        public static final int notification_action_color_filter = 2131034130;
        public static final int notification_icon_bg_color = 2131034131;
        public static final int ripple_material_light = 2131034134;
        public static final int secondary_text_default_material_light = 2131034136;
    }

    public final static class dimen {
    
    	private dimen() {/*no instance*/}
    	
        public static final int compat_button_inset_horizontal_material = 2131099649;
        public static final int compat_button_inset_vertical_material = 2131099650;
        public static final int compat_button_padding_horizontal_material = 2131099651;
        public static final int compat_button_padding_vertical_material = 2131099652;
        public static final int compat_control_corner_material = 2131099653;
        public static final int compat_notification_large_icon_max_height = 2131099654;
        public static final int compat_notification_large_icon_max_width = 2131099655;
        public static final int notification_action_icon_size = 2131099677;
        public static final int notification_action_text_size = 2131099678;
        public static final int notification_big_circle_margin = 2131099679;
        public static final int notification_content_margin_start = 2131099680;
        public static final int notification_large_icon_height = 2131099681;
        public static final int notification_large_icon_width = 2131099682;
        public static final int notification_main_column_padding_top = 2131099683;
        public static final int notification_media_narrow_margin = 2131099684;
        public static final int notification_right_icon_size = 2131099685;
        public static final int notification_right_side_padding_top = 2131099686;
        public static final int notification_small_icon_background_padding = 2131099687;
        public static final int notification_small_icon_size_as_large = 2131099688;
        public static final int notification_subtext_size = 2131099689;
        public static final int notification_top_pad = 2131099690;
        public static final int notification_top_pad_large_text = 2131099691;
    }

    public final static class drawable {
    
    	private drawable() {/*no instance*/}
    	
        public static final int notification_action_background = 2131165252;
        public static final int notification_bg = 2131165253;
        public static final int notification_bg_low = 2131165254;
        public static final int notification_bg_low_normal = 2131165255;
        public static final int notification_bg_low_pressed = 2131165256;
        public static final int notification_bg_normal = 2131165257;
        public static final int notification_bg_normal_pressed = 2131165258;
        public static final int notification_icon_background = 2131165259;
        public static final int notification_template_icon_bg = 2131165260;
        public static final int notification_template_icon_low_bg = 2131165261;
        public static final int notification_tile_bg = 2131165262;
        public static final int notify_panel_notification_icon_bg = 2131165263;
    }

    public final static class id {
    
    	private id() {/*no instance*/}
    	
        public static final int action_container = 2131230721;
        public static final int action_divider = 2131230722;
        public static final int action_image = 2131230723;
        public static final int action_text = 2131230724;
        public static final int actions = 2131230725;
        public static final int async = 2131230729;
        public static final int blocking = 2131230732;
        public static final int chronometer = 2131230794;
        public static final int forever = 2131230846;
        public static final int icon = 2131230853;
        public static final int icon_group = 2131230854;
        public static final int info = 2131230867;
        public static final int italic = 2131230880;
        public static final int line1 = 2131230894;
        public static final int line3 = 2131230895;
        public static final int normal = 2131230937;
        public static final int notification_background = 2131230938;
        public static final int notification_main_column = 2131230939;
        public static final int notification_main_column_container = 2131230940;
        public static final int right_icon = 2131230980;
        public static final int right_side = 2131230981;
        public static final int tag_transition_group = 2131230996;
        public static final int tag_unhandled_key_event_manager = 2131230997;
        public static final int tag_unhandled_key_listeners = 2131230998;
        public static final int text = 2131231001;
        public static final int text2 = 2131231003;
        public static final int time = 2131231007;
        public static final int title = 2131231008;
    }

    public final static class integer {
    
    	private integer() {/*no instance*/}
    	
        public static final int status_bar_notification_info_maxnum = 2131296262;
    }

    public final static class layout {
    
    	private layout() {/*no instance*/}
    	
        public static final int notification_action = 2131361828;
        public static final int notification_action_tombstone = 2131361829;
        public static final int notification_template_custom_big = 2131361836;
        public static final int notification_template_icon_group = 2131361837;
        public static final int notification_template_part_chronometer = 2131361841;
        public static final int notification_template_part_time = 2131361842;
    }

    public final static class string {
    
    	private string() {/*no instance*/}
    	
        public static final int status_bar_notification_info_overflow = 2131624315;
    }

    public final static class style {
    
    	private style() {/*no instance*/}
    	
        public static final int TextAppearance_Compat_Notification = 2131689477;
        public static final int TextAppearance_Compat_Notification_Info = 2131689478;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689480;
        public static final int TextAppearance_Compat_Notification_Time = 2131689483;
        public static final int TextAppearance_Compat_Notification_Title = 2131689485;
        public static final int Widget_Compat_NotificationActionContainer = 2131689488;
        public static final int Widget_Compat_NotificationActionText = 2131689489;
    }

    public final static class styleable {
    
    	private styleable() {/*no instance*/}
    	
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130903041};
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_alpha = 2;
        public static final int[] FontFamily = {2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903062, 2130903069,
                2130903070, 2130903071, 2130903129};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051};
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_type = 2;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
    }

}
