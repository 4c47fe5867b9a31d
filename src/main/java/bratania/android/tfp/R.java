package bratania.android.tfp;

public final class R {
    private R() {}

    public static final class attr {
        public static final int res_f869b0ab__display_name=2130969560;
        public static final int res_f869b0ab__dx=2130969561;
        public static final int res_f869b0ab__dy=2130969562;
        public static final int res_f869b0ab__font=2130969563;
        public static final int res_f869b0ab__font__style=2130969564;
        public static final int res_f869b0ab__fonts=2130969565;
        public static final int res_f869b0ab__padding_bottom=2130969566;
        public static final int res_f869b0ab__padding_left=2130969567;
        public static final int res_f869b0ab__padding_right=2130969568;
        public static final int res_f869b0ab__padding_top=2130969569;
        public static final int res_f869b0ab__uri=2130969570;

        private attr() {}
    }

    public static final class bool {
        /** Android 10+?

         */
        public static final int res_f869b0ab__apis__10_plus=2131034158;
        /** Android 11+?

         */
        public static final int res_f869b0ab__apis__11_plus=2131034159;
        /** Android 12+?

         */
        public static final int res_f869b0ab__apis__12_plus=2131034160;
        /** Android 13+?

         */
        public static final int res_f869b0ab__apis__13_plus=2131034161;
        /** Android 14+?

         */
        public static final int res_f869b0ab__apis__14_plus=2131034162;
        /** Android 15+?

         */
        public static final int res_f869b0ab__apis__15_plus=2131034163;
        /** Android 16+?

         */
        public static final int res_f869b0ab__apis__16_plus=2131034164;
        /** Android 17+?

         */
        public static final int res_f869b0ab__apis__17_plus=2131034165;
        /** Android 18+?

         */
        public static final int res_f869b0ab__apis__18_plus=2131034166;
        /** Android 19+?

         */
        public static final int res_f869b0ab__apis__19_plus=2131034167;
        /** Android 20+?

         */
        public static final int res_f869b0ab__apis__20_plus=2131034168;
        /** Android 21+?

         */
        public static final int res_f869b0ab__apis__21_plus=2131034169;
        /** Android 22+?

         */
        public static final int res_f869b0ab__apis__22_plus=2131034170;
        /** Android 23+?

         */
        public static final int res_f869b0ab__apis__23_plus=2131034171;
        /** Android 24+?

         */
        public static final int res_f869b0ab__apis__24_plus=2131034172;
        /** Android 25+?

         */
        public static final int res_f869b0ab__apis__25_plus=2131034173;
        /** Android 26+?

         */
        public static final int res_f869b0ab__apis__26_plus=2131034174;
        /** Android 27+?

         */
        public static final int res_f869b0ab__apis__27_plus=2131034175;
        /** Android 28+?

         */
        public static final int res_f869b0ab__apis__28_plus=2131034176;
        /** Android 29+?

         */
        public static final int res_f869b0ab__apis__29_plus=2131034177;
        /** Android 30+?

         */
        public static final int res_f869b0ab__apis__30_plus=2131034178;
        /** Android 4+?

         */
        public static final int res_f869b0ab__apis__4_plus=2131034179;
        /** Android 5+?

         */
        public static final int res_f869b0ab__apis__5_plus=2131034180;
        /** Android 6+?

         */
        public static final int res_f869b0ab__apis__6_plus=2131034181;
        /** Android 7+?

         */
        public static final int res_f869b0ab__apis__7_plus=2131034182;
        /** Android 8+?

         */
        public static final int res_f869b0ab__apis__8_plus=2131034183;
        /** Android 9+?

         */
        public static final int res_f869b0ab__apis__9_plus=2131034184;
        /** Android &lt; 10

         */
        public static final int res_f869b0ab__apis__less_than_10=2131034185;
        /** Android &lt; 11

         */
        public static final int res_f869b0ab__apis__less_than_11=2131034186;
        /** Android &lt; 12

         */
        public static final int res_f869b0ab__apis__less_than_12=2131034187;
        /** Android &lt; 13

         */
        public static final int res_f869b0ab__apis__less_than_13=2131034188;
        /** Android &lt; 14

         */
        public static final int res_f869b0ab__apis__less_than_14=2131034189;
        /** Android &lt; 15

         */
        public static final int res_f869b0ab__apis__less_than_15=2131034190;
        /** Android &lt; 16

         */
        public static final int res_f869b0ab__apis__less_than_16=2131034191;
        /** Android &lt; 17

         */
        public static final int res_f869b0ab__apis__less_than_17=2131034192;
        /** Android &lt; 18

         */
        public static final int res_f869b0ab__apis__less_than_18=2131034193;
        /** Android &lt; 19

         */
        public static final int res_f869b0ab__apis__less_than_19=2131034194;
        /** Android &lt; 20

         */
        public static final int res_f869b0ab__apis__less_than_20=2131034195;
        /** Android &lt; 21

         */
        public static final int res_f869b0ab__apis__less_than_21=2131034196;
        /** Android &lt; 22

         */
        public static final int res_f869b0ab__apis__less_than_22=2131034197;
        /** Android &lt; 23

         */
        public static final int res_f869b0ab__apis__less_than_23=2131034198;
        /** Android &lt; 24

         */
        public static final int res_f869b0ab__apis__less_than_24=2131034199;
        /** Android &lt; 25

         */
        public static final int res_f869b0ab__apis__less_than_25=2131034200;
        /** Android &lt; 26

         */
        public static final int res_f869b0ab__apis__less_than_26=2131034201;
        /** Android &lt; 27

         */
        public static final int res_f869b0ab__apis__less_than_27=2131034202;
        /** Android &lt; 28

         */
        public static final int res_f869b0ab__apis__less_than_28=2131034203;
        /** Android &lt; 29

         */
        public static final int res_f869b0ab__apis__less_than_29=2131034204;
        /** Android &lt; 30

         */
        public static final int res_f869b0ab__apis__less_than_30=2131034205;
        /** Android &lt; 4

         */
        public static final int res_f869b0ab__apis__less_than_4=2131034206;
        /** Android &lt; 5

         */
        public static final int res_f869b0ab__apis__less_than_5=2131034207;
        /** Android &lt; 6

         */
        public static final int res_f869b0ab__apis__less_than_6=2131034208;
        /** Android &lt; 7

         */
        public static final int res_f869b0ab__apis__less_than_7=2131034209;
        /** Android &lt; 8

         */
        public static final int res_f869b0ab__apis__less_than_8=2131034210;
        /** Android &lt; 9

         */
        public static final int res_f869b0ab__apis__less_than_9=2131034211;

        private bool() {}
    }

    public static final class dimen {
        public static final int res_f869b0ab__action_icon__size=2131165999;
        /** Default app widget margin.

         */
        public static final int res_f869b0ab__app_widget__margin=2131166000;
        /** 1 cell

         */
        public static final int res_f869b0ab__app_widget__min_width_1_cell=2131166001;
        /** 1.5 cells.

         */
        public static final int res_f869b0ab__app_widget__min_width_1p5_cells=2131166002;
        /** 2 cells

         */
        public static final int res_f869b0ab__app_widget__min_width_2_cells=2131166003;
        /** 2.5 cells.

         */
        public static final int res_f869b0ab__app_widget__min_width_2p5_cells=2131166004;
        /** 3 cells

         */
        public static final int res_f869b0ab__app_widget__min_width_3_cells=2131166005;
        /** 3.5 cells.

         */
        public static final int res_f869b0ab__app_widget__min_width_3p5_cells=2131166006;
        /** 4 cells

         */
        public static final int res_f869b0ab__app_widget__min_width_4_cells=2131166007;
        /** 5 cells

         */
        public static final int res_f869b0ab__app_widget__min_width_5_cells=2131166008;
        /** 6 cells

         */
        public static final int res_f869b0ab__app_widget__min_width_6_cells=2131166009;
        /** Small text size.

         */
        public static final int res_f869b0ab__text_size__small=2131166010;

        private dimen() {}
    }

    public static final class id {
        /** Bold text.

         */
        public static final int bold=2131296359;
        /** Italic text.

         */
        public static final int italic=2131296587;
        /** Normal text.

         */
        public static final int normal=2131296707;

        private id() {}
    }

    public static final class integer {
        /** Max order value for menu items.

         */
        public static final int res_f869b0ab__menu_order__max=2131361875;

        private integer() {}
    }

    public static final class style {
        /** Base style for {@code BaseThemeHelper.Translucent.NoActionBar}.

         */
        public static final int Res_F869B0AB__BaseThemeHelper_Translucent_NoActionBar=2131952029;
        /** Base style for {@code BaseTheme.Translucent.NoActionBar}.

         */
        public static final int Res_F869B0AB__BaseTheme_Translucent_NoActionBar=2131952030;
        /** Style for {@code Theme.Translucent.NoActionBar}.

         */
        public static final int Res_F869B0AB__Theme_Translucent_NoActionBar=2131952031;

        private style() {}
    }

    public static final class styleable {
        public static final int[] Res_f869b0ab_Font = {
            2130969560, 2130969561, 2130969562, 2130969564,
            2130969566, 2130969567, 2130969568, 2130969569,
            2130969570
        };
        public static final int Res_f869b0ab_Font_res_f869b0ab__display_name = 0;
        public static final int Res_f869b0ab_Font_res_f869b0ab__dx = 1;
        public static final int Res_f869b0ab_Font_res_f869b0ab__dy = 2;
        public static final int Res_f869b0ab_Font_res_f869b0ab__font__style = 3;
        public static final int Res_f869b0ab_Font_res_f869b0ab__padding_bottom = 4;
        public static final int Res_f869b0ab_Font_res_f869b0ab__padding_left = 5;
        public static final int Res_f869b0ab_Font_res_f869b0ab__padding_right = 6;
        public static final int Res_f869b0ab_Font_res_f869b0ab__padding_top = 7;
        public static final int Res_f869b0ab_Font_res_f869b0ab__uri = 8;

        private styleable() {}
    }
}
