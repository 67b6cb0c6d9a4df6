/*
 * Holds a fixed table of named int identifiers, each exposed as a public static final field that
 * callers read directly. There are no methods or instances, and the final modifier stops
 * subclassing. Most fields get literal initializers, while two are assigned in the static block at
 * the end.
 */
package app.media;

/**
 * Because most initializers here are int literals, javac copies each value into every class that
 * reads it, so changing a number needs those callers recompiled; such fields can also serve as
 * switch case labels or annotation arguments.
 */
public final class DrawableIds {
    /**
     * Values rise in declaration order with gaps, for example 2131230727 then 2131230729, and no
     * two fields share a value, so each number maps back to exactly one name; a new field should
     * keep both properties.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
    public static final int abc_btn_borderless_material = 2131230729;
    public static final int abc_btn_check_material = 2131230730;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
    public static final int abc_btn_default_mtrl_shape = 2131230735;
    public static final int abc_btn_radio_material = 2131230736;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
    public static final int abc_cab_background_internal_bg = 2131230742;
    public static final int abc_cab_background_top_material = 2131230743;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
    public static final int abc_edit_text_material = 2131230747;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
    public static final int abc_item_background_holo_dark = 2131230767;
    public static final int abc_item_background_holo_light = 2131230768;
    public static final int abc_list_divider_mtrl_alpha = 2131230770;
    public static final int abc_list_focused_holo = 2131230771;
    public static final int abc_list_longpressed_holo = 2131230772;
    public static final int abc_list_pressed_holo_dark = 2131230773;
    public static final int abc_list_pressed_holo_light = 2131230774;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230775;
    public static final int abc_list_selector_background_transition_holo_light = 2131230776;
    public static final int abc_list_selector_disabled_holo_dark = 2131230777;
    public static final int abc_list_selector_disabled_holo_light = 2131230778;
    public static final int abc_list_selector_holo_dark = 2131230779;
    public static final int abc_list_selector_holo_light = 2131230780;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;
    public static final int abc_popup_background_mtrl_mult = 2131230782;
    public static final int abc_spinner_mtrl_am_alpha = 2131230794;
    public static final int abc_spinner_textfield_background_material = 2131230795;
    public static final int abc_switch_thumb_material = 2131230796;
    public static final int abc_switch_track_mtrl_alpha = 2131230797;
    public static final int abc_tab_indicator_material = 2131230798;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230799;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230807;
    public static final int abc_textfield_default_mtrl_alpha = 2131230808;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;
    public static final int abc_textfield_search_material = 2131230811;
    public static final int borderless_button = 2131230825;
    public static final int ic_action_create = 2131230979;
    /**
     * Declared blank final, so the static block must assign it exactly once; its value there,
     * 2131230980, is one above ic_action_create at 2131230979.
     */
    public static final int ic_action_create_light;
    public static final int navigation_up = 2131231347;
    /**
     * Also blank final and set in the static block, to 2131231348, one above navigation_up at
     * 2131231347, which keeps the ascending order of the table.
     */
    public static final int navigation_up_light;
    public static final int notification_template_icon_bg = 2131231359;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // Readers load this field at run time, after DrawableIds is initialized, rather than a
        // copied literal, so unlike the literal fields it cannot be a case label or annotation
        // value.
        ic_action_create_light = 2131230980;
        navigation_up_light = 2131231348;
    }
}
