package com.kwai.sdk.liveroom;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int pop_in = 2130772012;
        public static final int pop_out = 2130772013;


        private anim() {
        }
    }

    public static final class color {
        public static final int bg_debug_info_view = 2131034142;
        public static final int black_trans_light = 2131034143;
        public static final int status_disabled = 2131034250;
        public static final int status_fail = 2131034251;
        public static final int status_finished = 2131034252;
        public static final int text_green = 2131034260;
        public static final int text_orange = 2131034261;
        public static final int text_orange_trans_50p = 2131034262;
        public static final int text_red = 2131034263;
        public static final int text_white = 2131034264;
        public static final int white_trans_50p = 2131034294;
        public static final int white_trans_80p = 2131034295;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bg_liveroom_bar_progress = 2131165290;
        public static final int bg_liveroom_dot = 2131165291;
        public static final int bg_liveroom_header_content = 2131165292;
        public static final int bg_liveroom_input = 2131165293;
        public static final int bg_liveroom_kwai_water = 2131165294;
        public static final int bg_liveroom_list_white = 2131165295;
        public static final int bg_liveroom_normal = 2131165296;
        public static final int bg_liveroom_popmenu = 2131165297;
        public static final int bg_liveroom_press = 2131165298;
        public static final int bg_liveroom_refresh = 2131165299;
        public static final int bg_liveroom_send = 2131165300;
        public static final int bg_liveroom_tip = 2131165301;
        public static final int bg_liveroom_voice = 2131165302;
        public static final int bg_liveroom_watchcount = 2131165303;
        public static final int bg_liveroom_white_5dp_stroke = 2131165304;
        public static final int game_live_avatar_img_male = 2131165316;
        public static final int game_live_clear_triangle = 2131165317;
        public static final int game_live_default_bg = 2131165318;
        public static final int game_live_gift_default_picture = 2131165319;
        public static final int game_live_gift_icon_arrow_normal = 2131165320;
        public static final int game_live_gift_icon_s_normal = 2131165321;
        public static final int game_live_icon_close_white_normal = 2131165322;
        public static final int game_live_icon_fans_white_s_normal = 2131165323;
        public static final int game_live_icon_like_s_normal = 2131165324;
        public static final int game_live_loading = 2131165325;
        public static final int game_live_loading_tile = 2131165326;
        public static final int game_live_tag_normal = 2131165327;
        public static final int game_live_tip_warn = 2131165328;
        public static final int live_icon_barrageoff_black_xl_normal = 2131165779;
        public static final int live_icon_barrageon_black_xl_normal = 2131165780;
        public static final int live_icon_exitfullscreen_black_xl_normal = 2131165781;
        public static final int live_icon_fullscreen_black_xl_normal = 2131165782;
        public static final int live_icon_gift_black_xl_normal = 2131165783;
        public static final int live_icon_like_2_normal = 2131165784;
        public static final int live_icon_like_3_normal = 2131165785;
        public static final int live_icon_like_4_normal = 2131165786;
        public static final int live_icon_like_5_normal = 2131165787;
        public static final int live_icon_like_6_normal = 2131165788;
        public static final int live_icon_like_7_normal = 2131165789;
        public static final int live_icon_share_black_xl_normal = 2131165790;
        public static final int liveroom_back = 2131165793;
        public static final int liveroom_icon_nointernet = 2131165794;
        public static final int liveroom_list_close = 2131165795;
        public static final int liveroom_start = 2131165796;


        private drawable() {
        }
    }

    public static final class id {
        public static final int anchor_header = 2131230753;
        public static final int close_btn = 2131230789;
        public static final int close_iv = 2131230790;
        public static final int content_panel = 2131230796;
        public static final int divide_center = 2131230805;
        public static final int first_split_line = 2131230824;
        public static final int header_content = 2131230835;
        public static final int header_iv = 2131230836;
        public static final int indicator_iv = 2131230846;
        public static final int input_edit = 2131230848;
        public static final int iv_bg = 2131230856;
        public static final int iv_close = 2131230859;
        public static final int iv_gift = 2131230865;
        public static final int iv_gift_icon = 2131230866;
        public static final int kwai_water_tv = 2131231201;
        public static final int like_content = 2131231230;
        public static final int like_count = 2131231231;
        public static final int live_end_tv = 2131231236;
        public static final int live_num_tv = 2131231237;
        public static final int live_texture_view = 2131231238;
        public static final int live_time_tv = 2131231239;
        public static final int login_container = 2131231255;
        public static final int name_tv = 2131231275;
        public static final int other_view = 2131231286;
        public static final int sencond_split_line = 2131231364;
        public static final int tip_icon = 2131231406;
        public static final int tip_value = 2131231409;
        public static final int tv_count = 2131231429;
        public static final int tv_des = 2131231437;
        public static final int tv_dialog_cancel = 2131231439;
        public static final int tv_dialog_message = 2131231440;
        public static final int tv_dialog_ok = 2131231441;
        public static final int tv_dialog_title = 2131231442;
        public static final int tv_gift_cost = 2131231446;
        public static final int tv_gift_name = 2131231447;
        public static final int tv_send = 2131231469;
        public static final int tv_user = 2131231475;
        public static final int watcher_num_tv = 2131231506;
        public static final int watcher_tv = 2131231507;

        private id() {
        }
    }

    public static final class layout {
        public static final int view_live_room = 2131362172;
        public static final int view_live_room_end = 2131362173;
        public static final int view_live_tip = 2131362174;
        public static final int view_live_toast = 2131362175;
        public static final int view_liveroom_dialog = 2131362176;
        public static final int view_liveroom_gift = 2131362177;
        public static final int view_liveroom_gift_footer = 2131362178;
        public static final int view_liveroom_gift_header = 2131362179;
        public static final int view_liveroom_giftlist_item = 2131362180;
        public static final int view_popup_menu = 2131362187;
        public static final int view_voice_room = 2131362194;

        private layout() {
        }
    }

    public static final class raw {
        public static final int in_ca = 2131558403;
        public static final int kwaiplayer_fragment_shader = 2131558416;
        public static final int kwaiplayer_vertex_shader = 2131558417;
        public static final int out_ca = 2131558418;
        public static final int root_ca = 2131558419;

        private raw() {
        }
    }

    public static final class string {
        public static final int a_cache = 2131623936;
        public static final int a_delay = 2131623937;
        public static final int aenc_init = 2131623977;
        public static final int after_first_frame_decode = 2131623978;
        public static final int anchor_busy = 2131624007;
        public static final int anchor_comback = 2131624008;
        public static final int anchor_network_bad = 2131624009;
        public static final int aout_info = 2131624010;
        public static final int app_name = 2131624011;
        public static final int audio_codec = 2131624012;
        public static final int basic_info = 2131624014;
        public static final int cache_buffer_ds_info = 2131624015;
        public static final int cache_enabled = 2131624016;
        public static final int cache_http_connect_ms = 2131624017;
        public static final int cache_total_room = 2131624018;
        public static final int cache_type_info = 2131624019;
        public static final int cached_total = 2131624020;
        public static final int comment = 2131624025;
        public static final int connect_time = 2131624026;
        public static final int current_read_uri = 2131624027;
        public static final int current_state = 2131624028;
        public static final int default_na_value = 2131624029;
        public static final int dns_analyze_time = 2131624044;
        public static final int dropped_duration = 2131624045;
        public static final int find_stream_info = 2131624046;
        public static final int first_frame_render = 2131624047;
        public static final int first_screen_time = 2131624048;
        public static final int fps = 2131624049;
        public static final int host = 2131624057;
        public static final int host_info = 2131624058;
        public static final int http_1st_pkt_time = 2131624059;
        public static final int isLiveAdaptive = 2131624060;
        public static final int isLiveEncrypted = 2131624061;
        public static final int is_playing = 2131624062;
        public static final int last_error = 2131624691;
        public static final int liveAEncInit = 2131624692;
        public static final int liveAudioBufLen = 2131624693;
        public static final int liveAudioBufTime = 2131624694;
        public static final int liveAudioTotalBytes = 2131624695;
        public static final int liveBandwidth = 2131624696;
        public static final int liveComment = 2131624697;
        public static final int liveDroppedTotal = 2131624698;
        public static final int liveE2EDelay = 2131624699;
        public static final int liveFirstScreenTimeCodecOpen = 2131624700;
        public static final int liveFirstScreenTimeDecode = 2131624701;
        public static final int liveFirstScreenTimeDnsAnalyze = 2131624702;
        public static final int liveFirstScreenTimeDroppedDuration = 2131624703;
        public static final int liveFirstScreenTimeHttpConnect = 2131624704;
        public static final int liveFirstScreenTimeInputOpen = 2131624705;
        public static final int liveFirstScreenTimePktRecv = 2131624706;
        public static final int liveFirstScreenTimePreDecode = 2131624707;
        public static final int liveFirstScreenTimeRender = 2131624708;
        public static final int liveFirstScreenTimeStreamFind = 2131624709;
        public static final int liveFirstScreenTimeTotal = 2131624710;
        public static final int liveFirstScreenTimeWaitForPlay = 2131624711;
        public static final int liveHostInfo = 2131624712;
        public static final int livePlayingBitrate = 2131624713;
        public static final int liveVEncDynamic = 2131624714;
        public static final int liveVEncInit = 2131624715;
        public static final int liveVideoBufLen = 2131624716;
        public static final int liveVideoBufTime = 2131624717;
        public static final int liveVideoTotalBytes = 2131624718;
        public static final int liveroom_blueray_clarity = 2131624766;
        public static final int liveroom_bt_refresh = 2131624767;
        public static final int liveroom_gift_send = 2131624768;
        public static final int liveroom_hd_clarity = 2131624769;
        public static final int liveroom_input_hint = 2131624770;
        public static final int liveroom_kwai = 2131624771;
        public static final int liveroom_live_end = 2131624772;
        public static final int liveroom_live_like_num = 2131624773;
        public static final int liveroom_live_list = 2131624774;
        public static final int liveroom_live_time = 2131624775;
        public static final int liveroom_live_watcher_num = 2131624776;
        public static final int liveroom_nd_clarity = 2131624777;
        public static final int liveroom_network_not_wifi = 2131624778;
        public static final int liveroom_no_network = 2131624779;
        public static final int liveroom_sd_clarity = 2131624780;
        public static final int liveroom_send_gift = 2131624781;
        public static final int liveroom_show_gift = 2131624782;
        public static final int liveroom_tip = 2131624783;
        public static final int liveroom_tip_error = 2131624784;
        public static final int liveroom_tip_money = 2131624785;
        public static final int liveroom_tip_start_cancel = 2131624786;
        public static final int liveroom_tip_start_commit = 2131624787;
        public static final int liveroom_tip_start_des = 2131624788;
        public static final int liveroom_voice = 2131624789;
        public static final int liveroom_want_start = 2131624790;
        public static final int open_decoder = 2131624793;
        public static final int open_input = 2131624794;
        public static final int player_config_info = 2131624805;
        public static final int pre_first_frame_decode = 2131624806;
        public static final int pre_load_finish = 2131624807;
        public static final int reopen_count = 2131624809;
        public static final int section_cache_not_used = 2131624812;
        public static final int section_cache_used = 2131624813;
        public static final int server_ip = 2131624814;
        public static final int use_pre_load = 2131624839;
        public static final int v_cache = 2131624843;
        public static final int v_delay = 2131624844;
        public static final int vdec = 2131624845;
        public static final int venc_dynamic = 2131624846;
        public static final int venc_init = 2131624847;
        public static final int video_codec = 2131624848;


        private string() {
        }
    }

    public static final class style {
        public static final int pop_animation = 2131689910;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131820546;

        private xml() {
        }
    }
}
