package android.support.transition;

public final class R {

    public static final class id {
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230748;
        public static final int actions = 2131230749;
        public static final int async = 2131230757;
        public static final int blocking = 2131230762;
        public static final int chronometer = 2131230773;
        public static final int forever = 2131230830;
        public static final int ghost_view = 2131230831;
        public static final int icon = 2131230834;
        public static final int icon_group = 2131230835;
        public static final int info = 2131230847;
        public static final int italic = 2131230848;
        public static final int line1 = 2131230860;
        public static final int line3 = 2131230861;
        public static final int normal = 2131230888;
        public static final int notification_background = 2131230889;
        public static final int notification_main_column = 2131230890;
        public static final int notification_main_column_container = 2131230891;
        public static final int parent_matrix = 2131230896;
        public static final int right_icon = 2131230907;
        public static final int right_side = 2131230908;
        public static final int save_image_matrix = 2131230909;
        public static final int save_non_transition_alpha = 2131230910;
        public static final int save_scale_type = 2131230911;
        public static final int tag_transition_group = 2131230951;
        public static final int text = 2131230952;
        public static final int text2 = 2131230953;
        public static final int time = 2131230986;
        public static final int title = 2131230987;
        public static final int transition_current_scene = 2131230995;
        public static final int transition_layout_save = 2131230996;
        public static final int transition_position = 2131230997;
        public static final int transition_scene_layoutid_cache = 2131230998;
        public static final int transition_transform = 2131230999;
    }
}
