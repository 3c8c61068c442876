/*
 * Holds integer constants in two nested holders: class b pairs int arrays with index constants
 * that pick positions within them, and class a_3 lists standalone int values. The only executable
 * code is a static block in b that sets the RecyclerView indices when b is first initialized. The
 * indices for each array run from zero to one less than its length, so reordering an array's
 * entries changes which entry every index selects.
 */
package android.support.v7.e;

public final class a_2 {
    public static final class b {
        /**
         * Indices 0 through 6 select the seven entries of CoordinatorLayout_Layout, in declared
         * order.
         */
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        /**
         * These two indices select entries of the two-element CoordinatorLayout array.
         */
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        /**
         * Every array in b lists its entries in ascending numeric order.
         */
        public static final int[] CoordinatorLayout = {2130968786, 2130968883};
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130968789, 2130968790, 2130968791, 2130968794, 2130968795, 2130968796};
        public static final int FontFamilyFont_android_font = 0;
        /**
         * Unlike the other groups, these indices are not in declaration order: fontWeight is 1 and
         * fontStyle is 2, so FontFamilyFont[1] is 16844083 and FontFamilyFont[2] is 16844095.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * Indices 0 to 5 map one to one onto the six FontFamily entries.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968744, 2130968752, 2130968753};
        /**
         * These are blank finals set in the static block below; without initializers they are not
         * compile-time constants, so other classes read them at run time rather than inlining
         * them, and they cannot be switch case labels.
         */
        public static final int RecyclerView_android_descendantFocusability;
        public static final int RecyclerView_android_orientation;
        public static final int RecyclerView_fastScrollEnabled;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable;
        public static final int RecyclerView_layoutManager;
        public static final int RecyclerView_reverseLayout;
        public static final int RecyclerView_spanCount;
        public static final int RecyclerView_stackFromEnd;
        /**
         * Eleven entries, matched by the indices 0 to 10 assigned in the static block.
         */
        public static final int[] RecyclerView = {16842948, 16842993, 2130968739, 2130968740, 2130968741, 2130968742, 2130968743, 2130968788, 2130968853, 2130968873, 2130968879};

        static {
            // Runs once when b is initialized, and each blank final above must be assigned exactly
            // once here or the class will not compile. For example RecyclerView_layoutManager = 7
            // selects RecyclerView[7], which is 2130968788.
            RecyclerView_android_descendantFocusability = 1;
            RecyclerView_android_orientation = 0;
            RecyclerView_fastScrollEnabled = 2;
            RecyclerView_fastScrollHorizontalThumbDrawable = 3;
            RecyclerView_fastScrollHorizontalTrackDrawable = 4;
            RecyclerView_fastScrollVerticalThumbDrawable = 5;
            RecyclerView_fastScrollVerticalTrackDrawable = 6;
            RecyclerView_layoutManager = 7;
            RecyclerView_reverseLayout = 8;
            RecyclerView_spanCount = 9;
            RecyclerView_stackFromEnd = 10;
        }
    }

    /**
     * Standalone values with no arrays or indices; within each name group they rise by one, e.g.
     * the compat_ entries run from 2131165277 to 2131165281 and the fifteen notification_ entries
     * from 2131165394 to 2131165408.
     */
    public static final class a_3 {
        public static final int compat_button_inset_horizontal_material = 2131165277;
        public static final int compat_button_inset_vertical_material = 2131165278;
        public static final int compat_button_padding_horizontal_material = 2131165279;
        public static final int compat_button_padding_vertical_material = 2131165280;
        public static final int compat_control_corner_material = 2131165281;
        public static final int fastscroll_default_thickness = 2131165330;
        public static final int fastscroll_margin = 2131165331;
        public static final int fastscroll_minimum_range = 2131165332;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165343;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165344;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165345;
        public static final int notification_action_icon_size = 2131165394;
        public static final int notification_action_text_size = 2131165395;
        public static final int notification_big_circle_margin = 2131165396;
        public static final int notification_content_margin_start = 2131165397;
        public static final int notification_large_icon_height = 2131165398;
        public static final int notification_large_icon_width = 2131165399;
        public static final int notification_main_column_padding_top = 2131165400;
        public static final int notification_media_narrow_margin = 2131165401;
        public static final int notification_right_icon_size = 2131165402;
        public static final int notification_right_side_padding_top = 2131165403;
        public static final int notification_small_icon_background_padding = 2131165404;
        public static final int notification_small_icon_size_as_large = 2131165405;
        public static final int notification_subtext_size = 2131165406;
        public static final int notification_top_pad = 2131165407;
        public static final int notification_top_pad_large_text = 2131165408;
    }
}
