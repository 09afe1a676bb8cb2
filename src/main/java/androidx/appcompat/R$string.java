/*
 * Holds integer identifiers for string resources, one public static final field per string. Some
 * fields get constant initializers; the rest are blank finals that the static block fills in as
 * offsets from a base value. Together the two kinds form one consecutive run of ids.
 */
package androidx.appcompat;

public final class R$string {

    public static final int abc_action_bar_home_description = 2131755072;

    /**
     * Blank final, assigned once in the static block, so it is not a compile-time constant:
     * callers read it at run time, and it cannot serve as a switch case label.
     */
    public static final int abc_action_bar_up_description;

    public static final int abc_action_menu_overflow_description = 2131755074;

    public static final int abc_action_mode_done = 2131755075;

    public static final int abc_activity_chooser_view_see_all;

    public static final int abc_activitychooserview_choose_application = 2131755077;

    public static final int abc_capital_off;

    public static final int abc_capital_on;

    public static final int abc_menu_alt_shortcut_label;

    public static final int abc_menu_ctrl_shortcut_label;

    public static final int abc_menu_delete_shortcut_label;

    public static final int abc_menu_enter_shortcut_label;

    public static final int abc_menu_function_shortcut_label;

    public static final int abc_menu_meta_shortcut_label;

    public static final int abc_menu_shift_shortcut_label;

    public static final int abc_menu_space_shortcut_label;

    public static final int abc_menu_sym_shortcut_label;

    public static final int abc_prepend_shortcut_label;

    /**
     * Equals base plus 18, between abc_prepend_shortcut_label (plus 17) and the clear description
     * (plus 19).
     */
    public static final int abc_search_hint = 2131755090;

    public static final int abc_searchview_description_clear = 2131755091;

    public static final int abc_searchview_description_query = 2131755092;

    public static final int abc_searchview_description_search;

    public static final int abc_searchview_description_submit = 2131755094;

    public static final int abc_searchview_description_voice = 2131755095;

    public static final int abc_shareactionprovider_share_with = 2131755096;

    public static final int abc_shareactionprovider_share_with_application = 2131755097;

    public static final int abc_toolbar_collapse_description = 2131755098;

    /**
     * Lies outside the consecutive run, 466 above the base.
     */
    public static final int search_menu_title = 2131755538;

    /**
     * The private constructor blocks instantiation, since the class only carries static fields.
     */
    private R$string() {
    }

    static {
        // Ids are consecutive, counted from abc_action_bar_home_description.
        int i = 2131755072;
        // Base plus 1 is 2131755073, filling the slot between home (2131755072) and overflow
        // (2131755074).
        abc_action_bar_up_description = i + 1;
        abc_activity_chooser_view_see_all = i + 4;
        abc_capital_off = i + 6;
        abc_capital_on = i + 7;
        abc_menu_alt_shortcut_label = i + 8;
        abc_menu_ctrl_shortcut_label = i + 9;
        abc_menu_delete_shortcut_label = i + 10;
        abc_menu_enter_shortcut_label = i + 11;
        abc_menu_function_shortcut_label = i + 12;
        abc_menu_meta_shortcut_label = i + 13;
        abc_menu_shift_shortcut_label = i + 14;
        abc_menu_space_shortcut_label = i + 15;
        abc_menu_sym_shortcut_label = i + 16;
        abc_prepend_shortcut_label = i + 17;
        // Base plus 21 is 2131755093, between query (2131755092) and submit (2131755094).
        abc_searchview_description_search = i + 21;
    }
}
