package com.cymerio.qassistant;

/**
 * Maps each color resource name to the int ID that Android resource APIs take, such as
 * Resources.getColor, ContextCompat.getColor or Resources.getColorStateList. An ID is a key into
 * the app's compiled resource table, not a color. If one is passed where an ARGB int is expected,
 * its bits are read as a color directly. The class holds only static constants and no instance
 * state, so callers read entries straight off the type as R$color.name.
 */
public final class R$color {
    /**
     * Each value follows Android's 0xPPTTEEEE resource ID layout: 0x7f in the top byte, 0x05 as
     * the type byte shared by every entry here, and a 16-bit entry index below. C_white gets index
     * 0 because the entries are numbered in ASCII name order, and uppercase C (0x43) sorts ahead
     * of every lowercase first letter.
     */
    public static final int C_white = 0x7f050000;
    /**
     * The abc_ names take indexes 0x01 through 0x18, which is 24 entries. Each field is a static
     * final int set from a literal, so javac copies the number into every class that reads it.
     * Changing a value here without recompiling those readers leaves them holding the old number.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f050001;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f050002;
    public static final int abc_btn_colored_borderless_text_material = 0x7f050003;
    public static final int abc_btn_colored_text_material = 0x7f050004;
    public static final int abc_color_highlight_material = 0x7f050005;
    public static final int abc_hint_foreground_material_dark = 0x7f050006;
    public static final int abc_hint_foreground_material_light = 0x7f050007;
    public static final int abc_input_method_navigation_guard = 0x7f050008;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f050009;
    public static final int abc_primary_text_disable_only_material_light = 0x7f05000a;
    public static final int abc_primary_text_material_dark = 0x7f05000b;
    public static final int abc_primary_text_material_light = 0x7f05000c;
    public static final int abc_search_url_text = 0x7f05000d;
    public static final int abc_search_url_text_normal = 0x7f05000e;
    public static final int abc_search_url_text_pressed = 0x7f05000f;
    public static final int abc_search_url_text_selected = 0x7f050010;
    public static final int abc_secondary_text_material_dark = 0x7f050011;
    public static final int abc_secondary_text_material_light = 0x7f050012;
    /**
     * Worked example of the layout: 0x7f050013 splits into package byte 0x7f, type byte 0x05 and
     * entry index 0x13, which is 19. This makes abc_tint_btn_checkable the twentieth color entry,
     * counting C_white as entry zero.
     */
    public static final int abc_tint_btn_checkable = 0x7f050013;
    public static final int abc_tint_default = 0x7f050014;
    public static final int abc_tint_edittext = 0x7f050015;
    public static final int abc_tint_seek_thumb = 0x7f050016;
    public static final int abc_tint_spinner = 0x7f050017;
    public static final int abc_tint_switch_track = 0x7f050018;
    /**
     * Dark and light variants such as this pair get separate consecutive IDs, 0x19 and 0x1a.
     * Nothing in this class chooses between them, so the caller decides which ID to resolve.
     */
    public static final int accent_material_dark = 0x7f050019;
    public static final int accent_material_light = 0x7f05001a;
    /**
     * The ali_feedback_ names hold indexes 0x1b through 0x23, which is nine entries. They fall
     * between accent_material_light and aliceblue because "ali_" sorts before "alic": '_' (0x5F)
     * is lower than 'c' (0x63).
     */
    public static final int ali_feedback_black = 0x7f05001b;
    public static final int ali_feedback_color_white = 0x7f05001c;
    public static final int ali_feedback_default_title_color = 0x7f05001d;
    public static final int ali_feedback_grey_btn_default = 0x7f05001e;
    public static final int ali_feedback_halftransparentwhite = 0x7f05001f;
    public static final int ali_feedback_normal_title_bg = 0x7f050020;
    public static final int ali_feedback_red = 0x7f050021;
    public static final int ali_feedback_white = 0x7f050022;
    public static final int ali_feedback_wxtribe_title_color = 0x7f050023;
    /**
     * From here the names are interleaved purely by spelling. Grouped prefixes and plain color
     * words share one numbering, so an entry's index says nothing about what kind of resource it
     * names.
     */
    public static final int aliceblue = 0x7f050024;
    public static final int alpha40white = 0x7f050025;
    public static final int antiquewhite = 0x7f050026;
    public static final int aqua = 0x7f050027;
    public static final int aquamarine = 0x7f050028;
    public static final int azure = 0x7f050029;
    public static final int background_floating_material_dark = 0x7f05002a;
    public static final int background_floating_material_light = 0x7f05002b;
    public static final int background_material_dark = 0x7f05002c;
    public static final int background_material_light = 0x7f05002d;
    public static final int bar_grey_90 = 0x7f05002e;
    public static final int beige = 0x7f05002f;
    public static final int bisque = 0x7f050030;
    /**
     * black and black_95 are distinct entries, 0x31 and 0x32. The shorter name comes first because
     * a string that is a prefix of another always sorts ahead of it.
     */
    public static final int black = 0x7f050031;
    public static final int black_95 = 0x7f050032;
    public static final int blanchedalmond = 0x7f050033;
    public static final int blue = 0x7f050034;
    public static final int blueviolet = 0x7f050035;
    public static final int bright_foreground_disabled_material_dark = 0x7f050036;
    public static final int bright_foreground_disabled_material_light = 0x7f050037;
    public static final int bright_foreground_inverse_material_dark = 0x7f050038;
    public static final int bright_foreground_inverse_material_light = 0x7f050039;
    public static final int bright_foreground_material_dark = 0x7f05003a;
    public static final int bright_foreground_material_light = 0x7f05003b;
    public static final int brown = 0x7f05003c;
    public static final int burlywood = 0x7f05003d;
    public static final int button_material_dark = 0x7f05003e;
    public static final int button_material_light = 0x7f05003f;
    /**
     * The c_ names run from 0x40 to 0x73, which is 52 entries, ordered character by character in
     * ASCII. Digits (0x30–0x39) sort before uppercase letters (0x41–0x5A), so c_10CA6E leads the
     * run. c_A0FFE155 comes before c_A56333 because '0' is lower than '5'.
     */
    public static final int c_10CA6E = 0x7f050040;
    public static final int c_151515 = 0x7f050041;
    public static final int c_2A2A2A = 0x7f050042;
    public static final int c_333333 = 0x7f050043;
    public static final int c_576B95 = 0x7f050044;
    public static final int c_64A8EA = 0x7f050045;
    public static final int c_666666 = 0x7f050046;
    public static final int c_979797 = 0x7f050047;
    public static final int c_984F1C = 0x7f050048;
    public static final int c_A0FFE155 = 0x7f050049;
    public static final int c_A56333 = 0x7f05004a;
    public static final int c_AAAAAA = 0x7f05004b;
    public static final int c_ACACAC = 0x7f05004c;
    public static final int c_B98F53 = 0x7f05004d;
    public static final int c_C55E16 = 0x7f05004e;
    public static final int c_C88423 = 0x7f05004f;
    public static final int c_CCCCCC = 0x7f050050;
    public static final int c_CDCDCD = 0x7f050051;
    public static final int c_DDDDDD = 0x7f050052;
    public static final int c_DFDFDF = 0x7f050053;
    public static final int c_E3E3E3 = 0x7f050054;
    public static final int c_EDF5FF = 0x7f050055;
    public static final int c_EED2B0 = 0x7f050056;
    public static final int c_F2F2F2 = 0x7f050057;
    public static final int c_F7A900 = 0x7f050058;
    public static final int c_FAD581 = 0x7f050059;
    public static final int c_FAFAFA = 0x7f05005a;
    public static final int c_FBEFE3 = 0x7f05005b;
    public static final int c_FDBB24 = 0x7f05005c;
    public static final int c_FDDCA5 = 0x7f05005d;
    public static final int c_FF142F = 0x7f05005e;
    public static final int c_FF1F35 = 0x7f05005f;
    public static final int c_FF2136 = 0x7f050060;
    public static final int c_FF4012 = 0x7f050061;
    public static final int c_FF5050 = 0x7f050062;
    public static final int c_FF5F5F = 0x7f050063;
    public static final int c_FF6767 = 0x7f050064;
    public static final int c_FF8B58 = 0x7f050065;
    public static final int c_FFD576 = 0x7f050066;
    public static final int c_FFDB55 = 0x7f050067;
    public static final int c_FFE155 = 0x7f050068;
    public static final int c_FFE16B = 0x7f050069;
    public static final int c_FFE995 = 0x7f05006a;
    public static final int c_FFEBCA = 0x7f05006b;
    public static final int c_FFEDC5 = 0x7f05006c;
    public static final int c_FFEEB7 = 0x7f05006d;
    public static final int c_FFEEEE = 0x7f05006e;
    public static final int c_FFF0D2 = 0x7f05006f;
    public static final int c_FFF3B7 = 0x7f050070;
    public static final int c_FFF6D8 = 0x7f050071;
    public static final int c_FFF9E6 = 0x7f050072;
    public static final int c_FFFAEB = 0x7f050073;
    /**
     * c_black_10 follows c_FFFAEB because lowercase b (0x62) sorts above every uppercase letter.
     * The mixed-case names here therefore do not sort the way a case-insensitive comparison would.
     */
    public static final int c_black_10 = 0x7f050074;
    public static final int c_black_30 = 0x7f050075;
    /**
     * cadetblue comes after the whole c_ run because '_' (0x5F) is lower than 'a' (0x61). The same
     * rule puts every "x_" prefix ahead of plain words that start with x.
     */
    public static final int cadetblue = 0x7f050076;
    public static final int cardview_dark_background = 0x7f050077;
    public static final int cardview_light_background = 0x7f050078;
    public static final int cardview_shadow_end_color = 0x7f050079;
    public static final int cardview_shadow_start_color = 0x7f05007a;
    public static final int chartreuse = 0x7f05007b;
    public static final int chocolate = 0x7f05007c;
    /**
     * Constants like this are compile-time constants, so they can serve as case labels in a switch
     * over resource IDs. The constants are distinct (0x7f050000 upward), so no two labels here can
     * collide. colorTertiaryDark ends up before color_f2 because 'T' (0x54) is lower than '_'
     * (0x5F).
     */
    public static final int colorAccent = 0x7f05007d;
    public static final int colorControlHighlight = 0x7f05007e;
    public static final int colorEditTextNormal = 0x7f05007f;
    public static final int colorHot = 0x7f050080;
    public static final int colorPrimary = 0x7f050081;
    public static final int colorPrimaryDark = 0x7f050082;
    public static final int colorPrimaryLight = 0x7f050083;
    public static final int colorSecondary = 0x7f050084;
    public static final int colorSecondaryDark = 0x7f050085;
    public static final int colorTertiary = 0x7f050086;
    public static final int colorTertiaryDark = 0x7f050087;
    /**
     * color_f2 and picture_color_f2 are separate entries at 0x88 and 0x15c. Sharing a suffix does
     * not link two IDs.
     */
    public static final int color_f2 = 0x7f050088;
    public static final int color_fa = 0x7f050089;
    public static final int color_status_bar_half_transparent = 0x7f05008a;
    /**
     * commonBgColor sorts ahead of common_province_background because 'B' (0x42) is lower than '_'
     * (0x5F). It sorts after color_status_bar_half_transparent because "col" is lower than "com".
     */
    public static final int commonBgColor = 0x7f05008b;
    public static final int common_province_background = 0x7f05008c;
    public static final int common_selection_item_bar = 0x7f05008d;
    public static final int common_text_light_dark_color = 0x7f05008e;
    public static final int common_white_button_pressed = 0x7f05008f;
    public static final int common_white_color = 0x7f050090;
    public static final int coral = 0x7f050091;
    public static final int corner_btn_text = 0x7f050092;
    public static final int corner_btn_text_dis = 0x7f050093;
    public static final int cornflowerblue = 0x7f050094;
    public static final int cornsilk = 0x7f050095;
    public static final int crimson = 0x7f050096;
    public static final int cyan = 0x7f050097;
    public static final int darkblue = 0x7f050098;
    public static final int darkcyan = 0x7f050099;
    public static final int darkgoldenrod = 0x7f05009a;
    /**
     * darkgray (0x9b) and darkgrey (0x9d) are separate entries with darkgreen between them.
     * Comparing two IDs tells only whether they name the same entry, not whether the colors they
     * resolve to match. The same holds for slategray and slategrey, and for the other gray/grey
     * pairs.
     */
    public static final int darkgray = 0x7f05009b;
    public static final int darkgreen = 0x7f05009c;
    public static final int darkgrey = 0x7f05009d;
    public static final int darkkhaki = 0x7f05009e;
    public static final int darkmagenta = 0x7f05009f;
    public static final int darkolivegreen = 0x7f0500a0;
    public static final int darkorange = 0x7f0500a1;
    public static final int darkorchid = 0x7f0500a2;
    public static final int darkred = 0x7f0500a3;
    public static final int darksalmon = 0x7f0500a4;
    public static final int darkseagreen = 0x7f0500a5;
    public static final int darkslateblue = 0x7f0500a6;
    public static final int darkslategray = 0x7f0500a7;
    public static final int darkslategrey = 0x7f0500a8;
    public static final int darkturquoise = 0x7f0500a9;
    public static final int darkviolet = 0x7f0500aa;
    public static final int deeppink = 0x7f0500ab;
    public static final int deepskyblue = 0x7f0500ac;
    /**
     * The design_ names take 0xad through 0xb9, which is 13 entries, placed after deepskyblue
     * because "dee" is lower than "des".
     */
    public static final int design_bottom_navigation_shadow_color = 0x7f0500ad;
    public static final int design_default_color_primary = 0x7f0500ae;
    public static final int design_default_color_primary_dark = 0x7f0500af;
    public static final int design_error = 0x7f0500b0;
    public static final int design_fab_shadow_end_color = 0x7f0500b1;
    public static final int design_fab_shadow_mid_color = 0x7f0500b2;
    public static final int design_fab_shadow_start_color = 0x7f0500b3;
    public static final int design_fab_stroke_end_inner_color = 0x7f0500b4;
    public static final int design_fab_stroke_end_outer_color = 0x7f0500b5;
    public static final int design_fab_stroke_top_inner_color = 0x7f0500b6;
    public static final int design_fab_stroke_top_outer_color = 0x7f0500b7;
    public static final int design_snackbar_background_color = 0x7f0500b8;
    public static final int design_tint_password_toggle = 0x7f0500b9;
    public static final int detile_parent_normalbg = 0x7f0500ba;
    public static final int detile_parent_rp_upperbodybg = 0x7f0500bb;
    public static final int dim_foreground_disabled_material_dark = 0x7f0500bc;
    public static final int dim_foreground_disabled_material_light = 0x7f0500bd;
    public static final int dim_foreground_material_dark = 0x7f0500be;
    public static final int dim_foreground_material_light = 0x7f0500bf;
    public static final int dimgray = 0x7f0500c0;
    public static final int dimgrey = 0x7f0500c1;
    public static final int dodgerblue = 0x7f0500c2;
    /**
     * emui_color_gray_1, gray_10 and gray_7 take 0xc3, 0xc4 and 0xc5. The names compare as
     * strings, where "10" is lower than "7", so the index order is not the numeric order of the
     * suffixes.
     */
    public static final int emui_color_gray_1 = 0x7f0500c3;
    public static final int emui_color_gray_10 = 0x7f0500c4;
    public static final int emui_color_gray_7 = 0x7f0500c5;
    public static final int error_color_material_dark = 0x7f0500c6;
    public static final int error_color_material_light = 0x7f0500c7;
    /**
     * faceCaptchaTip and faceCaptchaTipSuccess are adjacent (0xc8, 0xc9), again because a prefix
     * sorts before any longer name that starts with it.
     */
    public static final int faceCaptchaTip = 0x7f0500c8;
    public static final int faceCaptchaTipSuccess = 0x7f0500c9;
    public static final int firebrick = 0x7f0500ca;
    public static final int floralwhite = 0x7f0500cb;
    public static final int flyme_status_bar_light = 0x7f0500cc;
    public static final int foreground_material_dark = 0x7f0500cd;
    public static final int foreground_material_light = 0x7f0500ce;
    public static final int forestgreen = 0x7f0500cf;
    public static final int forward_color = 0x7f0500d0;
    public static final int frame_line = 0x7f0500d1;
    public static final int fuchsia = 0x7f0500d2;
    public static final int gainsboro = 0x7f0500d3;
    public static final int ghostwhite = 0x7f0500d4;
    public static final int gold = 0x7f0500d5;
    public static final int goldenrod = 0x7f0500d6;
    /**
     * goods_activity_going sorts ahead of goods_activity_ready ('g' is lower than 'r'), giving IDs
     * 0xd7 and 0xd8. Callers choosing between the two pick a name, not an offset.
     */
    public static final int goods_activity_going = 0x7f0500d7;
    public static final int goods_activity_ready = 0x7f0500d8;
    public static final int gray = 0x7f0500d9;
    public static final int gray_a30 = 0x7f0500da;
    public static final int green = 0x7f0500db;
    public static final int greenyellow = 0x7f0500dc;
    public static final int grey = 0x7f0500dd;
    public static final int highlighted_text_material_dark = 0x7f0500de;
    public static final int highlighted_text_material_light = 0x7f0500df;
    public static final int honeydew = 0x7f0500e0;
    public static final int hotpink = 0x7f0500e1;
    public static final int ic_launcher_background = 0x7f0500e2;
    public static final int indianred = 0x7f0500e3;
    public static final int indigo = 0x7f0500e4;
    public static final int ivory = 0x7f0500e5;
    public static final int khaki = 0x7f0500e6;
    public static final int lavender = 0x7f0500e7;
    public static final int lavenderblush = 0x7f0500e8;
    public static final int lawngreen = 0x7f0500e9;
    public static final int lemonchiffon = 0x7f0500ea;
    public static final int lightblue = 0x7f0500eb;
    public static final int lightcoral = 0x7f0500ec;
    public static final int lightcyan = 0x7f0500ed;
    public static final int lightgoldenrodyellow = 0x7f0500ee;
    public static final int lightgray = 0x7f0500ef;
    public static final int lightgreen = 0x7f0500f0;
    public static final int lightgrey = 0x7f0500f1;
    public static final int lightpink = 0x7f0500f2;
    public static final int lightsalmon = 0x7f0500f3;
    public static final int lightseagreen = 0x7f0500f4;
    public static final int lightskyblue = 0x7f0500f5;
    public static final int lightslategray = 0x7f0500f6;
    public static final int lightslategrey = 0x7f0500f7;
    public static final int lightsteelblue = 0x7f0500f8;
    public static final int lightyellow = 0x7f0500f9;
    public static final int lime = 0x7f0500fa;
    public static final int limegreen = 0x7f0500fb;
    public static final int linen = 0x7f0500fc;
    public static final int magenta = 0x7f0500fd;
    /**
     * main_tab_text_color and main_tab_text_color_hl are adjacent entries, 0xfe and 0xff. Crossing
     * 0xff to maroon at 0x100 only carries into the low 16-bit index and never touches the type
     * byte.
     */
    public static final int main_tab_text_color = 0x7f0500fe;
    public static final int main_tab_text_color_hl = 0x7f0500ff;
    public static final int maroon = 0x7f050100;
    /**
     * The material_ names span 0x101 through 0x10c, which is 12 entries. material_grey_50 sits
     * after material_grey_300 because '5' is higher than '3', showing again that string order
     * ignores numeric value.
     */
    public static final int material_blue_grey_800 = 0x7f050101;
    public static final int material_blue_grey_900 = 0x7f050102;
    public static final int material_blue_grey_950 = 0x7f050103;
    public static final int material_deep_teal_200 = 0x7f050104;
    public static final int material_deep_teal_500 = 0x7f050105;
    public static final int material_grey_100 = 0x7f050106;
    public static final int material_grey_300 = 0x7f050107;
    public static final int material_grey_50 = 0x7f050108;
    public static final int material_grey_600 = 0x7f050109;
    public static final int material_grey_800 = 0x7f05010a;
    public static final int material_grey_850 = 0x7f05010b;
    public static final int material_grey_900 = 0x7f05010c;
    public static final int mediumaquamarine = 0x7f05010d;
    public static final int mediumblue = 0x7f05010e;
    public static final int mediumorchid = 0x7f05010f;
    public static final int mediumpurple = 0x7f050110;
    public static final int mediumseagreen = 0x7f050111;
    public static final int mediumslateblue = 0x7f050112;
    public static final int mediumspringgreen = 0x7f050113;
    public static final int mediumturquoise = 0x7f050114;
    public static final int mediumvioletred = 0x7f050115;
    public static final int menu_item_color = 0x7f050116;
    public static final int midnightblue = 0x7f050117;
    public static final int mintcream = 0x7f050118;
    public static final int mistyrose = 0x7f050119;
    public static final int moccasin = 0x7f05011a;
    /**
     * The mtrl_ names occupy 0x11b through 0x134, which is 26 entries. They sort after moccasin
     * because 'o' (0x6F) is lower than 't' (0x74).
     */
    public static final int mtrl_bottom_nav_colored_item_tint = 0x7f05011b;
    public static final int mtrl_bottom_nav_item_tint = 0x7f05011c;
    public static final int mtrl_btn_bg_color_disabled = 0x7f05011d;
    public static final int mtrl_btn_bg_color_selector = 0x7f05011e;
    public static final int mtrl_btn_ripple_color = 0x7f05011f;
    public static final int mtrl_btn_stroke_color_selector = 0x7f050120;
    public static final int mtrl_btn_text_btn_ripple_color = 0x7f050121;
    public static final int mtrl_btn_text_color_disabled = 0x7f050122;
    public static final int mtrl_btn_text_color_selector = 0x7f050123;
    public static final int mtrl_btn_transparent_bg_color = 0x7f050124;
    public static final int mtrl_chip_background_color = 0x7f050125;
    public static final int mtrl_chip_close_icon_tint = 0x7f050126;
    public static final int mtrl_chip_ripple_color = 0x7f050127;
    public static final int mtrl_chip_text_color = 0x7f050128;
    public static final int mtrl_fab_ripple_color = 0x7f050129;
    public static final int mtrl_scrim_color = 0x7f05012a;
    public static final int mtrl_tabs_colored_ripple_color = 0x7f05012b;
    public static final int mtrl_tabs_icon_color_selector = 0x7f05012c;
    public static final int mtrl_tabs_icon_color_selector_colored = 0x7f05012d;
    public static final int mtrl_tabs_legacy_text_color_selector = 0x7f05012e;
    public static final int mtrl_tabs_ripple_color = 0x7f05012f;
    public static final int mtrl_text_btn_text_color_selector = 0x7f050130;
    public static final int mtrl_textinput_default_box_stroke_color = 0x7f050131;
    public static final int mtrl_textinput_disabled_color = 0x7f050132;
    public static final int mtrl_textinput_filled_box_default_background_color = 0x7f050133;
    public static final int mtrl_textinput_hovered_box_stroke_color = 0x7f050134;
    public static final int navajowhite = 0x7f050135;
    public static final int navy = 0x7f050136;
    /**
     * The notification_ names take 0x137 through 0x139. They come right after navy because "na" is
     * lower than "no".
     */
    public static final int notification_action_color_filter = 0x7f050137;
    public static final int notification_icon_bg_color = 0x7f050138;
    public static final int notification_material_background_media_default_color = 0x7f050139;
    public static final int oldlace = 0x7f05013a;
    public static final int olive = 0x7f05013b;
    public static final int olivedrab = 0x7f05013c;
    public static final int orange = 0x7f05013d;
    public static final int orangered = 0x7f05013e;
    public static final int orchid = 0x7f05013f;
    public static final int palegoldenrod = 0x7f050140;
    public static final int palegreen = 0x7f050141;
    public static final int paleturquoise = 0x7f050142;
    public static final int palevioletred = 0x7f050143;
    public static final int papayawhip = 0x7f050144;
    public static final int peachpuff = 0x7f050145;
    public static final int peru = 0x7f050146;
    /**
     * The picture_ names run from 0x147 to 0x16c, which is 38 entries. picture_color_20 precedes
     * picture_color_20c064 because it is a prefix of it, and picture_color_4d precedes
     * picture_color_4e4d4e because 'd' is lower than 'e'.
     */
    public static final int picture_color_20 = 0x7f050147;
    public static final int picture_color_20c064 = 0x7f050148;
    public static final int picture_color_394a3e = 0x7f050149;
    public static final int picture_color_4d = 0x7f05014a;
    public static final int picture_color_4e4d4e = 0x7f05014b;
    public static final int picture_color_529BeA = 0x7f05014c;
    public static final int picture_color_53575e = 0x7f05014d;
    public static final int picture_color_70 = 0x7f05014e;
    public static final int picture_color_80 = 0x7f05014f;
    public static final int picture_color_9b = 0x7f050150;
    public static final int picture_color_a83 = 0x7f050151;
    public static final int picture_color_aab2bd = 0x7f050152;
    public static final int picture_color_ba3 = 0x7f050153;
    public static final int picture_color_bfe85d = 0x7f050154;
    public static final int picture_color_black = 0x7f050155;
    public static final int picture_color_blue = 0x7f050156;
    public static final int picture_color_e = 0x7f050157;
    /**
     * Names are used exactly as written. Code must spell them as they appear, including mixed case
     * such as picture_color_529BeA, because Java identifiers are case-sensitive.
     */
    public static final int picture_color_e0ff6100 = 0x7f050158;
    public static final int picture_color_eb = 0x7f050159;
    public static final int picture_color_ec = 0x7f05015a;
    public static final int picture_color_f0 = 0x7f05015b;
    public static final int picture_color_f2 = 0x7f05015c;
    public static final int picture_color_fa = 0x7f05015d;
    public static final int picture_color_fa632d = 0x7f05015e;
    public static final int picture_color_ff572e = 0x7f05015f;
    public static final int picture_color_ffd042 = 0x7f050160;
    public static final int picture_color_ffe85d = 0x7f050161;
    public static final int picture_color_grey = 0x7f050162;
    public static final int picture_color_grey_3e = 0x7f050163;
    public static final int picture_color_half_grey = 0x7f050164;
    public static final int picture_color_half_white = 0x7f050165;
    public static final int picture_color_light_grey = 0x7f050166;
    public static final int picture_color_transparent = 0x7f050167;
    public static final int picture_color_transparent_e0db = 0x7f050168;
    public static final int picture_color_transparent_white = 0x7f050169;
    public static final int picture_color_white = 0x7f05016a;
    public static final int picture_list_text_color = 0x7f05016b;
    public static final int picture_preview_text_color = 0x7f05016c;
    public static final int pink = 0x7f05016d;
    public static final int plum = 0x7f05016e;
    public static final int powderblue = 0x7f05016f;
    /**
     * primary_dark_material_* comes before primary_material_* since 'd' is lower than 'm'. The
     * four entries run 0x170 to 0x173, dark before light in each pair.
     */
    public static final int primary_dark_material_dark = 0x7f050170;
    public static final int primary_dark_material_light = 0x7f050171;
    public static final int primary_material_dark = 0x7f050172;
    public static final int primary_material_light = 0x7f050173;
    public static final int primary_text_default_material_dark = 0x7f050174;
    public static final int primary_text_default_material_light = 0x7f050175;
    public static final int primary_text_disabled_material_dark = 0x7f050176;
    public static final int primary_text_disabled_material_light = 0x7f050177;
    /**
     * privacy_text_color (0x178) sorts after primary_text_disabled_material_light because "pri"
     * ties and then 'v' is higher than 'm'.
     */
    public static final int privacy_text_color = 0x7f050178;
    public static final int purple = 0x7f050179;
    public static final int red = 0x7f05017a;
    public static final int ripple_material_dark = 0x7f05017b;
    public static final int ripple_material_light = 0x7f05017c;
    public static final int rosybrown = 0x7f05017d;
    public static final int royalblue = 0x7f05017e;
    public static final int saddlebrown = 0x7f05017f;
    public static final int salmon = 0x7f050180;
    public static final int sandybrown = 0x7f050181;
    public static final int seagreen = 0x7f050182;
    public static final int seashell = 0x7f050183;
    public static final int secondary_text_default_material_dark = 0x7f050184;
    public static final int secondary_text_default_material_light = 0x7f050185;
    public static final int secondary_text_disabled_material_dark = 0x7f050186;
    public static final int secondary_text_disabled_material_light = 0x7f050187;
    public static final int seeding_topic_color = 0x7f050188;
    public static final int seekbar_progress_bg = 0x7f050189;
    public static final int seekbar_secondary_progress = 0x7f05018a;
    public static final int selected_menu_item_color = 0x7f05018b;
    /**
     * The selector_ names fill 0x18c through 0x19c, which is 17 entries. They sort after
     * selected_menu_item_color because "selecte" is lower than "selecto".
     */
    public static final int selector_bottom_tab_text_color = 0x7f05018c;
    public static final int selector_checkbox_text_color = 0x7f05018d;
    public static final int selector_corner_btn_text = 0x7f05018e;
    public static final int selector_long_btn_text_color = 0x7f05018f;
    public static final int selector_menu_text_color = 0x7f050190;
    public static final int selector_moments_del_users_text_color = 0x7f050191;
    public static final int selector_profile_value_text_color = 0x7f050192;
    public static final int selector_publish_material_label_color = 0x7f050193;
    public static final int selector_search_btn_text_color = 0x7f050194;
    public static final int selector_search_cancel_text_color = 0x7f050195;
    public static final int selector_search_sort_text_color = 0x7f050196;
    public static final int selector_select_users_text_color = 0x7f050197;
    public static final int selector_spec_text_color = 0x7f050198;
    public static final int selector_tab_text_color = 0x7f050199;
    public static final int selector_tab_text_color_rev = 0x7f05019a;
    public static final int selector_tag_user_text_color = 0x7f05019b;
    public static final int selector_topic_text_color = 0x7f05019c;
    /**
     * separatorLine and separatorLineDark are adjacent at 0x19d and 0x19e. They sort after every
     * selector_ entry because 'p' is higher than 'l'.
     */
    public static final int separatorLine = 0x7f05019d;
    public static final int separatorLineDark = 0x7f05019e;
    public static final int sienna = 0x7f05019f;
    public static final int silver = 0x7f0501a0;
    public static final int skyblue = 0x7f0501a1;
    public static final int slateblue = 0x7f0501a2;
    public static final int slategray = 0x7f0501a3;
    public static final int slategrey = 0x7f0501a4;
    public static final int sms_text_color_dis = 0x7f0501a5;
    public static final int snow = 0x7f0501a6;
    /**
     * spec_text_color, spec_text_color_dis and spec_text_color_hl get 0x1a7, 0x1a8 and 0x1a9. A
     * caller swapping between states passes a different constant each time.
     */
    public static final int spec_text_color = 0x7f0501a7;
    public static final int spec_text_color_dis = 0x7f0501a8;
    public static final int spec_text_color_hl = 0x7f0501a9;
    public static final int springgreen = 0x7f0501aa;
    public static final int steelblue = 0x7f0501ab;
    public static final int success_color = 0x7f0501ac;
    /**
     * The switch_thumb_ group holds six IDs, 0x1ad to 0x1b2. "_disabled_" sorts before
     * "_material_", which in turn sorts before "_normal_", with dark ahead of light in each pair.
     */
    public static final int switch_thumb_disabled_material_dark = 0x7f0501ad;
    public static final int switch_thumb_disabled_material_light = 0x7f0501ae;
    public static final int switch_thumb_material_dark = 0x7f0501af;
    public static final int switch_thumb_material_light = 0x7f0501b0;
    public static final int switch_thumb_normal_material_dark = 0x7f0501b1;
    public static final int switch_thumb_normal_material_light = 0x7f0501b2;
    public static final int tab_color_false = 0x7f0501b3;
    public static final int tab_color_true = 0x7f0501b4;
    public static final int tab_reverse_text_color = 0x7f0501b5;
    public static final int tan = 0x7f0501b6;
    public static final int teal = 0x7f0501b7;
    /**
     * textColorHint through textColorSecondary use camel case and sort among themselves by their
     * fifth letter onward. Hint (0x1b8) precedes Light, Primary and Secondary because 'H' < 'L' <
     * 'P' < 'S'.
     */
    public static final int textColorHint = 0x7f0501b8;
    public static final int textColorLight = 0x7f0501b9;
    public static final int textColorPrimary = 0x7f0501ba;
    public static final int textColorSecondary = 0x7f0501bb;
    public static final int thistle = 0x7f0501bc;
    public static final int tomato = 0x7f0501bd;
    public static final int tooltip_background_dark = 0x7f0501be;
    public static final int tooltip_background_light = 0x7f0501bf;
    /**
     * transparency_65 (0x1c0) precedes transparent (0x1c1) because after the shared "transparen",
     * 'c' is lower than 't'.
     */
    public static final int transparency_65 = 0x7f0501c0;
    public static final int transparent = 0x7f0501c1;
    public static final int turquoise = 0x7f0501c2;
    /**
     * The ucrop_ names span 0x1c3 through 0x1dd, which is 27 entries. ucrop_color_ba3 and
     * ucrop_color_ec are distinct from picture_color_ba3 and picture_color_ec even though the
     * suffixes match.
     */
    public static final int ucrop_color_active_aspect_ratio = 0x7f0501c3;
    public static final int ucrop_color_active_controls_color = 0x7f0501c4;
    public static final int ucrop_color_ba3 = 0x7f0501c5;
    public static final int ucrop_color_black = 0x7f0501c6;
    public static final int ucrop_color_blaze_orange = 0x7f0501c7;
    public static final int ucrop_color_crop_background = 0x7f0501c8;
    public static final int ucrop_color_default_crop_frame = 0x7f0501c9;
    public static final int ucrop_color_default_crop_grid = 0x7f0501ca;
    public static final int ucrop_color_default_dimmed = 0x7f0501cb;
    public static final int ucrop_color_default_logo = 0x7f0501cc;
    public static final int ucrop_color_ebony_clay = 0x7f0501cd;
    public static final int ucrop_color_ec = 0x7f0501ce;
    public static final int ucrop_color_heather = 0x7f0501cf;
    public static final int ucrop_color_inactive_aspect_ratio = 0x7f0501d0;
    public static final int ucrop_color_inactive_controls_color = 0x7f0501d1;
    public static final int ucrop_color_progress_wheel_line = 0x7f0501d2;
    public static final int ucrop_color_statusbar = 0x7f0501d3;
    public static final int ucrop_color_toolbar = 0x7f0501d4;
    public static final int ucrop_color_toolbar_widget = 0x7f0501d5;
    public static final int ucrop_color_white = 0x7f0501d6;
    public static final int ucrop_color_widget = 0x7f0501d7;
    public static final int ucrop_color_widget_active = 0x7f0501d8;
    public static final int ucrop_color_widget_background = 0x7f0501d9;
    public static final int ucrop_color_widget_rotate_angle = 0x7f0501da;
    public static final int ucrop_color_widget_rotate_mid_line = 0x7f0501db;
    public static final int ucrop_color_widget_text = 0x7f0501dc;
    public static final int ucrop_scale_text_view_selector = 0x7f0501dd;
    public static final int union_text = 0x7f0501de;
    /**
     * update_newest, update_title and update_version take 0x1df to 0x1e1, sorted by their last
     * word. upsdk_ entries follow because "upd" is lower than "ups".
     */
    public static final int update_newest = 0x7f0501df;
    public static final int update_title = 0x7f0501e0;
    public static final int update_version = 0x7f0501e1;
    /**
     * The upsdk_ names take three IDs, 0x1e2 through 0x1e4.
     */
    public static final int upsdk_blue_text_007dff = 0x7f0501e2;
    public static final int upsdk_category_button_select_pressed = 0x7f0501e3;
    public static final int upsdk_white = 0x7f0501e4;
    public static final int violet = 0x7f0501e5;
    public static final int wheat = 0x7f0501e6;
    /**
     * white (0x7f0501e7) and C_white (0x7f050000) are different entries with different IDs. Java
     * treats the two names as separate identifiers, and the resources behind them need not match.
     */
    public static final int white = 0x7f0501e7;
    public static final int whitesmoke = 0x7f0501e8;
    public static final int windowBgColor = 0x7f0501e9;
    public static final int windowLightBgColor = 0x7f0501ea;
    /**
     * yellow holds the last index, 0x1eb, which is 491, so the class defines 492 constants
     * numbered 0 through 491 with no gaps. While numbering keeps following name order as it does
     * here, a new name sorting before yellow would push every later ID up by one. For example, one
     * added before aqua would move aqua from 0x7f050027 to 0x7f050028. Stored IDs therefore only
     * match the resource table built alongside this class.
     */
    public static final int yellow = 0x7f0501eb;
}
