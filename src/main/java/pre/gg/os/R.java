package pre.gg.os;

/**
 * Written by hand: the screens use these fields as other types than their class names say (a
 * color inflated as a layout, a dimen as an animation, an id as a string, a string as a colour, an
 * attr or bool as an image). Each field holds the id of the app resource named as the field, of the
 * type that its use needs.
 */
public final class R {
    public static final class attr {
        public static final int constraintSet = com.camera360.selfieplus.R.drawable.constraintSet;
        public static final int constraint_referenced_ids = com.camera360.selfieplus.R.drawable.constraint_referenced_ids;
        public static final int content = com.camera360.selfieplus.R.drawable.content;
        public static final int contentDescription = com.camera360.selfieplus.R.drawable.contentDescription;
        public static final int contentInsetEnd = com.camera360.selfieplus.R.drawable.contentInsetEnd;
        public static final int contentInsetEndWithActions = com.camera360.selfieplus.R.drawable.contentInsetEndWithActions;
        public static final int contentInsetLeft = com.camera360.selfieplus.R.drawable.contentInsetLeft;
        public static final int contentInsetRight = com.camera360.selfieplus.R.drawable.contentInsetRight;
        public static final int contentInsetStart = com.camera360.selfieplus.R.drawable.contentInsetStart;
        public static final int contentInsetStartWithNavigation = com.camera360.selfieplus.R.drawable.contentInsetStartWithNavigation;
        public static final int contentPadding = com.camera360.selfieplus.R.drawable.contentPadding;
        public static final int contentPaddingBottom = com.camera360.selfieplus.R.drawable.contentPaddingBottom;
        public static final int contentPaddingLeft = com.camera360.selfieplus.R.drawable.contentPaddingLeft;
        public static final int contentPaddingRight = com.camera360.selfieplus.R.drawable.contentPaddingRight;
        public static final int contentPaddingTop = com.camera360.selfieplus.R.drawable.contentPaddingTop;
        public static final int controlBackground = com.camera360.selfieplus.R.drawable.controlBackground;
        public static final int customNavigationLayout = com.camera360.selfieplus.R.drawable.customNavigationLayout;
        public static final int defaultQueryHint = com.camera360.selfieplus.R.drawable.defaultQueryHint;
        public static final int dialogPreferredPadding = com.camera360.selfieplus.R.drawable.dialogPreferredPadding;
        public static final int dialogTheme = com.camera360.selfieplus.R.drawable.dialogTheme;
        public static final int dividerVertical = com.camera360.selfieplus.R.drawable.dividerVertical;
        public static final int drawableSize = com.camera360.selfieplus.R.drawable.drawableSize;
        public static final int fontProviderCerts = com.camera360.selfieplus.R.drawable.fontProviderCerts;
        public static final int imageAspectRatioAdjust = com.camera360.selfieplus.R.drawable.imageAspectRatioAdjust;
        public static final int indeterminateProgressStyle = com.camera360.selfieplus.R.drawable.indeterminateProgressStyle;
        public static final int layout = com.camera360.selfieplus.R.drawable.layout;
        public static final int layoutManager = com.camera360.selfieplus.R.drawable.layoutManager;
        public static final int layout_constraintEnd_toEndOf = com.camera360.selfieplus.R.drawable.layout_constraintEnd_toEndOf;
        public static final int layout_constraintEnd_toStartOf = com.camera360.selfieplus.R.drawable.layout_constraintEnd_toStartOf;
        public static final int layout_constraintGuide_begin = com.camera360.selfieplus.R.drawable.layout_constraintGuide_begin;
        public static final int layout_constraintGuide_percent = com.camera360.selfieplus.R.drawable.layout_constraintGuide_percent;
        public static final int queryHint = com.camera360.selfieplus.R.drawable.queryHint;
        public static final int reverseLayout = com.camera360.selfieplus.R.drawable.reverseLayout;
        public static final int searchHintIcon = com.camera360.selfieplus.R.drawable.searchHintIcon;
        public static final int searchIcon = com.camera360.selfieplus.R.drawable.searchIcon;
        public static final int searchViewStyle = com.camera360.selfieplus.R.drawable.searchViewStyle;
        public static final int toolbarStyle = com.camera360.selfieplus.R.drawable.toolbarStyle;
        public static final int tooltipFrameBackground = com.camera360.selfieplus.R.drawable.tooltipFrameBackground;
        public static final int voiceIcon = com.camera360.selfieplus.R.drawable.voiceIcon;
        public static final int windowFixedWidthMajor = com.camera360.selfieplus.R.drawable.windowFixedWidthMajor;
        public static final int windowMinWidthMajor = com.camera360.selfieplus.R.drawable.windowMinWidthMajor;
    }
    public static final class bool {
        public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = com.camera360.selfieplus.R.drawable.abc_config_showMenuShortcutsWhenKeyboardPresent;
    }
    public static final class color {
        public static final int background_floating_material_light = com.camera360.selfieplus.R.layout.background_floating_material_light;
        public static final int background_material_dark = com.camera360.selfieplus.R.layout.background_material_dark;
        public static final int background_material_light = com.camera360.selfieplus.R.layout.background_material_light;
        public static final int bright_foreground_disabled_material_dark = com.camera360.selfieplus.R.layout.bright_foreground_disabled_material_dark;
        public static final int bright_foreground_inverse_material_dark = com.camera360.selfieplus.R.layout.bright_foreground_inverse_material_dark;
        public static final int bright_foreground_inverse_material_light = com.camera360.selfieplus.R.layout.bright_foreground_inverse_material_light;
        public static final int bright_foreground_material_light = com.camera360.selfieplus.R.layout.bright_foreground_material_light;
        public static final int cardview_shadow_end_color = com.camera360.selfieplus.R.layout.cardview_shadow_end_color;
        public static final int cardview_shadow_start_color = com.camera360.selfieplus.R.layout.cardview_shadow_start_color;
        public static final int colorAccent = com.camera360.selfieplus.R.layout.colorAccent;
        public static final int com_facebook_button_login_background_color = com.camera360.selfieplus.R.layout.com_facebook_button_login_background_color;
        public static final int com_facebook_button_login_silver_background_color = com.camera360.selfieplus.R.layout.com_facebook_button_login_silver_background_color;
        public static final int com_facebook_button_login_silver_background_color_pressed = com.camera360.selfieplus.R.layout.com_facebook_button_login_silver_background_color_pressed;
        public static final int com_facebook_button_send_background_color_pressed = com.camera360.selfieplus.R.layout.com_facebook_button_send_background_color_pressed;
        public static final int com_facebook_likeboxcountview_border_color = com.camera360.selfieplus.R.layout.com_facebook_likeboxcountview_border_color;
        public static final int com_facebook_likeboxcountview_text_color = com.camera360.selfieplus.R.layout.com_facebook_likeboxcountview_text_color;
        public static final int com_facebook_likeview_text_color = com.camera360.selfieplus.R.layout.com_facebook_likeview_text_color;
        public static final int foreground_material_light = com.camera360.selfieplus.R.layout.foreground_material_light;
        public static final int highlighted_text_material_dark = com.camera360.selfieplus.R.layout.highlighted_text_material_dark;
        public static final int highlighted_text_material_light = com.camera360.selfieplus.R.layout.highlighted_text_material_light;
        public static final int material_blue_grey_800 = com.camera360.selfieplus.R.layout.material_blue_grey_800;
        public static final int material_blue_grey_950 = com.camera360.selfieplus.R.layout.material_blue_grey_950;
        public static final int material_deep_teal_200 = com.camera360.selfieplus.R.layout.material_deep_teal_200;
        public static final int material_grey_300 = com.camera360.selfieplus.R.layout.material_grey_300;
        public static final int material_grey_50 = com.camera360.selfieplus.R.layout.material_grey_50;
        public static final int material_grey_600 = com.camera360.selfieplus.R.layout.material_grey_600;
        public static final int switch_thumb_normal_material_light = com.camera360.selfieplus.R.layout.switch_thumb_normal_material_light;
    }
    public static final class dimen {
        public static final int abc_action_button_min_width_overflow_material = com.camera360.selfieplus.R.anim.abc_action_button_min_width_overflow_material;
        public static final int abc_alert_dialog_button_bar_height = com.camera360.selfieplus.R.anim.abc_alert_dialog_button_bar_height;
        public static final int abc_button_padding_vertical_material = com.camera360.selfieplus.R.anim.abc_button_padding_vertical_material;
        public static final int abc_cascading_menus_min_smallest_width = com.camera360.selfieplus.R.anim.abc_cascading_menus_min_smallest_width;
        public static final int abc_config_prefDialogWidth = com.camera360.selfieplus.R.anim.abc_config_prefDialogWidth;
        public static final int abc_control_corner_material = com.camera360.selfieplus.R.anim.abc_control_corner_material;
    }
    public static final class id {
        public static final int homeAsUp = com.camera360.selfieplus.R.string.homeAsUp;
        public static final int notification_background = com.camera360.selfieplus.R.string.notification_background;
        public static final int standard = com.camera360.selfieplus.R.string.standard;
        public static final int tag_transition_group = com.camera360.selfieplus.R.string.tag_transition_group;
        public static final int title = com.camera360.selfieplus.R.string.title;
    }
    public static final class string {
        public static final int abc_font_family_display_1_material = com.camera360.selfieplus.R.color.abc_font_family_display_1_material;
        public static final int abc_font_family_display_2_material = com.camera360.selfieplus.R.color.abc_font_family_display_2_material;
    }
}
