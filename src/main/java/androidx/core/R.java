package androidx.core;

public final class R {

    private R() {}

    public static final class attr {
        public static final int font = 0x7f010008;
        public static final int fontProviderAuthority = 0x7f010009;
        public static final int fontProviderCerts = 0x7f01000a;
        public static final int fontProviderFetchStrategy = 0x7f01000b;
        public static final int fontProviderFetchTimeout = 0x7f01000c;
        public static final int fontProviderPackage = 0x7f01000d;
        public static final int fontProviderQuery = 0x7f01000e;
        public static final int fontStyle = 0x7f01000f;
        public static final int fontVariationSettings = 0x7f010010;
        public static final int fontWeight = 0x7f010011;
        public static final int ttcIndex = 0x7f01001d;
        public static final int alpha = 0x7f010003;
        private attr() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f020012;
        public static final int notification_icon_bg_color = 0x7f020013;
        public static final int ripple_material_light = 0x7f020014;
        public static final int secondary_text_default_material_light = 0x7f020015;
        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f030002;
        public static final int compat_button_inset_vertical_material = 0x7f030003;
        public static final int compat_button_padding_horizontal_material = 0x7f030004;
        public static final int compat_button_padding_vertical_material = 0x7f030005;
        public static final int compat_control_corner_material = 0x7f030006;
        public static final int compat_notification_large_icon_max_height = 0x7f030007;
        public static final int compat_notification_large_icon_max_width = 0x7f030008;
        public static final int notification_action_icon_size = 0x7f030009;
        public static final int notification_action_text_size = 0x7f03000a;
        public static final int notification_big_circle_margin = 0x7f03000b;
        public static final int notification_content_margin_start = 0x7f03000c;
        public static final int notification_large_icon_height = 0x7f03000d;
        public static final int notification_large_icon_width = 0x7f03000e;
        public static final int notification_main_column_padding_top = 0x7f03000f;
        public static final int notification_media_narrow_margin = 0x7f030010;
        public static final int notification_right_icon_size = 0x7f030011;
        public static final int notification_right_side_padding_top = 0x7f030012;
        public static final int notification_small_icon_background_padding = 0x7f030013;
        public static final int notification_small_icon_size_as_large = 0x7f030014;
        public static final int notification_subtext_size = 0x7f030015;
        public static final int notification_top_pad = 0x7f030016;
        public static final int notification_top_pad_large_text = 0x7f030017;
        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f040016;
        public static final int notification_bg = 0x7f040017;
        public static final int notification_bg_low = 0x7f040018;
        public static final int notification_bg_low_normal = 0x7f040019;
        public static final int notification_bg_low_pressed = 0x7f04001a;
        public static final int notification_bg_normal = 0x7f04001b;
        public static final int notification_bg_normal_pressed = 0x7f04001c;
        public static final int notification_icon_background = 0x7f04001d;
        public static final int notification_template_icon_bg = 0x7f04001e;
        public static final int notification_template_icon_low_bg = 0x7f04001f;
        public static final int notification_tile_bg = 0x7f040020;
        public static final int notify_panel_notification_icon_bg = 0x7f040021;
        private drawable() {}
    }

    public static final class id {
        public static final int action_container = 0x7f050000;
        public static final int action_divider = 0x7f050001;
        public static final int action_image = 0x7f050002;
        public static final int action_text = 0x7f050003;
        public static final int actions = 0x7f050004;
        public static final int async = 0x7f050008;
        public static final int blocking = 0x7f05000a;
        public static final int chronometer = 0x7f050014;
        public static final int forever = 0x7f05001c;
        public static final int icon = 0x7f05001d;
        public static final int icon_group = 0x7f05001e;
        public static final int info = 0x7f050020;
        public static final int italic = 0x7f050021;
        public static final int line1 = 0x7f050024;
        public static final int line3 = 0x7f050025;
        public static final int normal = 0x7f050027;
        public static final int notification_background = 0x7f050028;
        public static final int notification_main_column = 0x7f050029;
        public static final int notification_main_column_container = 0x7f05002a;
        public static final int right_icon = 0x7f05002c;
        public static final int right_side = 0x7f05002d;
        public static final int tag_transition_group = 0x7f050030;
        public static final int tag_unhandled_key_event_manager = 0x7f050031;
        public static final int tag_unhandled_key_listeners = 0x7f050032;
        public static final int text = 0x7f050033;
        public static final int text2 = 0x7f050034;
        public static final int time = 0x7f050035;
        public static final int title = 0x7f050036;
        private id() {}
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f060001;
        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 0x7f070002;
        public static final int notification_action_tombstone = 0x7f070003;
        public static final int notification_template_custom_big = 0x7f070004;
        public static final int notification_template_icon_group = 0x7f070005;
        public static final int notification_template_part_chronometer = 0x7f070006;
        public static final int notification_template_part_time = 0x7f070007;
        private layout() {}
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f080025;
        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f090001;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f090002;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f090003;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f090004;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f090005;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f090007;
        public static final int Widget_Compat_NotificationActionText = 0x7f090008;
        private style() {}
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] ColorStateListItem = { 0x010101a5, 0x0101031f, 0x7f010003 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f010008, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f01001d };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = { 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e };
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int[] GradientColorItem = { 0x010101a5, 0x01010514 };
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] GradientColor = { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };
        private styleable() {}
    }

}
