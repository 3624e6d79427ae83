package com.velrilin.main;

public final class R {
    public static final class drawable {
    	//前言选择关闭
    	public static final int choose_ques_close = 0x7f06004f;
    	public static final int city_bg = 0x7f060050;
        public static final int comment = 0x7f060051;
        //评论输入框
        public static final int comment_bg_nomal = 0x7f060052;
        public static final int comment_bg_pressed = 0x7f060053;
        public static final int comment_input_box = 0x7f060054;
        //评论Ite边框
        public static final int comment_item_bg = 0x7f060055;
        public static final int comment_item_white_bg = 0x7f060056;
        public static final int comment_reply_item_bg = 0x7f060057;
        public static final int common_arrow_right_down = 0x7f060058;
        public static final int common_arrow_right_up = 0x7f060059;
        public static final int common_forward_attachment = 0x7f06005a;
        public static final int common_forward_edit_background = 0x7f06005b;
        public static final int common_forward_send_btn = 0x7f06005c;
        public static final int common_forward_send_button_down = 0x7f06005d;
        public static final int common_forward_send_button_up = 0x7f06005e;
        public static final int contact = 0x7f06005f;
        //联系人向右箭头
        public static final int contact_arrow = 0x7f060060;
        //联系人图标 
        public static final int contact_icon = 0x7f060061;
        //联系人搜索背景
        public static final int contact_look_bg = 0x7f060062;
        public static final int contact_search = 0x7f060063;
        //默认头像
        public static final int default_avatar = 0x7f060064;
        //默认编辑头像
        public static final int default_avatar_edit = 0x7f060065;
        //默认公司图标
        public static final int default_company = 0x7f060066;
        public static final int default_item_pic = 0x7f060067;
        public static final int default_main_ad = 0x7f060068;
        public static final int default_pic = 0x7f060069;
        public static final int default_pic_factory_ad = 0x7f06006a;
        public static final int default_pic_factory_detail = 0x7f06006b;
        public static final int default_product_list = 0x7f06006c;
        //删除用户图标
        public static final int delete_user_group_normal = 0x7f06006d;
        public static final int delete_user_group_select = 0x7f06006e;
        //Dialog弹出框背景
        public static final int dialog_bg = 0x7f06006f;
        public static final int dialog_btn_left_bg = 0x7f060070;
        public static final int dialog_btn_one_bg = 0x7f060071;
        public static final int dialog_btn_right_bg = 0x7f060072;
        public static final int dialog_divider_horizontal_light = 0x7f060073;
        //好友请求状态
        public static final int dian = 0x7f060074;
        public static final int dian_bg = 0x7f060075;
        //没网后弹出
        public static final int ding = 0x7f060076;
        public static final int divider_vertical = 0x7f060077;
        public static final int divider_vertical_dark = 0x7f060078;
        public static final int edit_normal = 0x7f060079;
        public static final int edit_selected = 0x7f06007a;
        //表情图标 
        public static final int emoji_000 = 0x7f06007b;
        public static final int emoji_001 = 0x7f06007c;
        public static final int emoji_002 = 0x7f06007d;
        public static final int emoji_003 = 0x7f06007e;
        public static final int emoji_004 = 0x7f06007f;
        public static final int emoji_005 = 0x7f060080;
        public static final int emoji_006 = 0x7f060081;
        public static final int emoji_007 = 0x7f060082;
        public static final int emoji_008 = 0x7f060083;
        public static final int emoji_009 = 0x7f060084;
        public static final int emoji_010 = 0x7f060085;
        public static final int emoji_011 = 0x7f060086;
        public static final int emoji_012 = 0x7f060087;
        public static final int emoji_013 = 0x7f060088;
        public static final int emoji_014 = 0x7f060089;
        public static final int emoji_015 = 0x7f06008a;
        public static final int emoji_016 = 0x7f06008b;
        public static final int emoji_017 = 0x7f06008c;
        public static final int emoji_018 = 0x7f06008d;
        public static final int emoji_019 = 0x7f06008e;
        public static final int emoji_020 = 0x7f06008f;
        public static final int emoji_021 = 0x7f060090;
        public static final int emoji_022 = 0x7f060091;
        public static final int emoji_023 = 0x7f060092;
        public static final int emoji_024 = 0x7f060093;
        public static final int emoji_025 = 0x7f060094;
        public static final int emoji_026 = 0x7f060095;
        public static final int emoji_027 = 0x7f060096;
        public static final int emoji_028 = 0x7f060097;
        public static final int emoji_029 = 0x7f060098;
        public static final int emoji_030 = 0x7f060099;
        public static final int emoji_031 = 0x7f06009a;
        public static final int emoji_032 = 0x7f06009b;
        public static final int emoji_033 = 0x7f06009c;
        public static final int emoji_034 = 0x7f06009d;
        public static final int emoji_035 = 0x7f06009e;
        public static final int emoji_036 = 0x7f06009f;
        public static final int emoji_037 = 0x7f0600a0;
        public static final int emoji_038 = 0x7f0600a1;
        public static final int emoji_039 = 0x7f0600a2;
        public static final int emoji_040 = 0x7f0600a3;
        public static final int emoji_041 = 0x7f0600a4;
        public static final int emoji_042 = 0x7f0600a5;
        public static final int emoji_043 = 0x7f0600a6;
        public static final int emoji_044 = 0x7f0600a7;
        public static final int emoji_045 = 0x7f0600a8;
        public static final int emoji_046 = 0x7f0600a9;
        //删除表情图标
        public static final int emotion_del_normal = 0x7f0600aa;
        public static final int emotion_del_press = 0x7f0600ab;
        //无好友对话框背景
        public static final int empty_request_friend = 0x7f0600ac;
        public static final int end = 0x7f0600ad;
        public static final int exbition_shape = 0x7f0600ae;
        public static final int exbition_talk_shape = 0x7f0600af;
        public static final int exhibition_detail_right_menu = 0x7f0600b0;
        //地图页面 右上角菜单
        public static final int exhibition_right_sys = 0x7f0600b1;
        public static final int exhition_right_home = 0x7f0600b2;
        public static final int exhition_right_share = 0x7f0600b3;
        public static final int expression1 = 0x7f0600b4;
        //工厂详情界面广告关闭
        public static final int factory_ad_close_nomal = 0x7f0600b5;
        public static final int factory_ad_close_pressed = 0x7f0600b6;
        public static final int factory_detail_contact_bg = 0x7f0600b7;
        public static final int favor_or_share_down = 0x7f0600b8;
        public static final int favor_or_share_up = 0x7f0600b9;
        public static final int feed_back = 0x7f0600ba;
        public static final int feed_back_content = 0x7f0600bb;
        public static final int feed_back_img = 0x7f0600bc;
        public static final int feed_back_img_bg = 0x7f0600bd;
        public static final int feed_back_line = 0x7f0600be;
        public static final int feed_img_selector = 0x7f0600bf;
        public static final int feed_tip_2 = 0x7f0600c0;
        public static final int filter_bg = 0x7f0600c1;
        public static final int find_friend_button_1down = 0x7f0600c2;
        public static final int find_friend_button_1up = 0x7f0600c3;
        public static final int find_friend_search = 0x7f0600c4;
        public static final int find_friend_wenzi_background = 0x7f0600c5;
        public static final int find_icon_exhibition = 0x7f0600c6;
        public static final int find_icon_mall = 0x7f0600c7;
        public static final int find_icon_news = 0x7f0600c8;
        public static final int find_icon_price = 0x7f0600c9;
        public static final int finish_pending_selector = 0x7f0600ca;
        //关注
        public static final int focus = 0x7f0600cb;
        public static final int font = 0x7f0600cc;
        public static final int forward = 0x7f0600cd;
        public static final int forward_in_list = 0x7f0600ce;
        public static final int free_cdb_select = 0x7f0600cf;
        public static final int free_ckb_def = 0x7f0600d0;
        public static final int free_info_ckb = 0x7f0600d1;
        public static final int free_try_endday = 0x7f0600d2;
        //好友组图标
        public static final int friend_group_icon = 0x7f0600d3;
        //好友说边框 
        public static final int friend_item_bg = 0x7f0600d4;
        public static final int full_pic_left_arrow = 0x7f0600d5;
        public static final int full_pic_right_arrow = 0x7f0600d6;
        //查看更多背景
        public static final int get_more_comment_bg = 0x7f0600d7;
        public static final int goods_status_off = 0x7f0600d8;
        public static final int group_right = 0x7f0600d9;
        public static final int guide_account_nm = 0x7f0600da;
        public static final int guide_friend = 0x7f0600db;
        public static final int guide_question = 0x7f0600dc;
        public static final int guide_stream = 0x7f0600dd;
        public static final int guideline_slide = 0x7f0600de;
        public static final int hall_comment_bg = 0x7f0600df;
        //在家说转发边框
        public static final int hall_forward_item_bg = 0x7f0600e0;
        public static final int help_item_bg = 0x7f0600e1;
        public static final int heshi = 0x7f0600e2;
        public static final int ic_action_search = 0x7f0600e3;
        public static final int ic_launcher = 0x7f0600e4;
        public static final int icon_ad_close = 0x7f0600e5;
        public static final int icon_add_contact = 0x7f0600e6;
        //添加好友图标
        public static final int icon_add_friend_nomal = 0x7f0600e7;
        public static final int icon_add_friend_pressed = 0x7f0600e8;
        //地址图标
        public static final int icon_address = 0x7f0600e9;
        public static final int icon_approve = 0x7f0600ea;
        public static final int icon_approve_jia = 0x7f0600eb;
        public static final int icon_approve_v = 0x7f0600ec;
        public static final int icon_arrow_up = 0x7f0600ed;
        //话题问答
        public static final int icon_ask = 0x7f0600ee;
        public static final int icon_ask_tip = 0x7f0600ef;
        //表示是实体图标
        public static final int icon_business = 0x7f0600f0;
        public static final int icon_business_1 = 0x7f0600f1;
        //拍照按钮
        public static final int icon_camera = 0x7f0600f2;
        //名片图标
        public static final int icon_card = 0x7f0600f3;
        public static final int icon_card_1 = 0x7f0600f4;
        //群聊图标
        public static final int icon_chat_group = 0x7f0600f5;
        //个人单聊图标
        public static final int icon_chat_single = 0x7f0600f6;
        //评论按钮
        public static final int icon_comment = 0x7f0600f7;
        public static final int icon_dialog_background = 0x7f0600f8;
        public static final int icon_dialog_cancel = 0x7f0600f9;
        public static final int icon_dialog_length_short = 0x7f0600fa;
        //录音Dialog背景,正在被录制中
        public static final int icon_dialog_recording = 0x7f0600fb;
        public static final int icon_down = 0x7f0600fc;
        //表情删除按钮
        public static final int icon_emoji_del = 0x7f0600fd;
        public static final int icon_empty_contact = 0x7f0600fe;
        
        public static final int icon_factory = 0x7f0600ff;
        public static final int icon_factory_1 = 0x7f060100;
        public static final int icon_gongpai = 0x7f060101;
        public static final int icon_gongpai_1 = 0x7f060102;
        //群组创建
        public static final int icon_group_mine = 0x7f060103;
        //群管理
        public static final int icon_group_owner = 0x7f060104;
        
        //聊天输入框
        public static final int icon_im_select_emoji = 0x7f060105;
        //聊天输入框 点开表情
        public static final int icon_im_select_emoji_nomal = 0x7f060106;
        public static final int icon_im_select_emoji_press = 0x7f060107;
        public static final int icon_info = 0x7f060108;
        //邀请好友
        public static final int icon_invite = 0x7f060109;
        public static final int icon_keyboard_nomal = 0x7f06010a;
        public static final int icon_keyboard_press = 0x7f06010b;
        public static final int icon_kuosan = 0x7f06010c;
        //定位位置
        public static final int icon_location = 0x7f06010d;
        public static final int icon_look_more_down = 0x7f06010e;
        public static final int icon_look_more_up = 0x7f06010f;
        public static final int icon_mall_att = 0x7f060110;
        public static final int icon_mall_prize = 0x7f060111;
        public static final int icon_mall_pt = 0x7f060112;
        public static final int icon_map = 0x7f060113;
        //根据头像匹配好友，点开寻找跟头像相似好友
        public static final int icon_match_contact = 0x7f060114;
        //新朋友请求消息图标
        public static final int icon_new_friend = 0x7f060115;
        //新朋友数量
        public static final int icon_new_tip = 0x7f060116;
        //普通用户标识符
        public static final int icon_normal_approve = 0x7f060117;
        //加重包含命令消息的定位符
        public static final int icon_point = 0x7f060118;
        //公共号
        public static final int icon_qr = 0x7f060119;
        //语音动画
        public static final int icon_receive_voice_1 = 0x7f06011a;
        public static final int icon_receive_voice_2 = 0x7f06011b;
        public static final int icon_receive_voice_3 = 0x7f06011c;
        public static final int icon_receive_voice_default = 0x7f06011d;
        
        //注册被选中
        public static final int icon_register_checked = 0x7f06011e;
        //注册未被选中
        public static final int icon_register_un_check = 0x7f06011f;
        //备注图标
        public static final int icon_remark = 0x7f060120;
        public static final int icon_renzheng = 0x7f060121;
        //表情按钮
        public static final int icon_select_emoji = 0x7f060122;
        public static final int icon_select_emoji_nomal = 0x7f060123;
        public static final int icon_select_emoji_press = 0x7f060124;
        public static final int icon_select_more_nomal = 0x7f060125;
        public static final int icon_select_more_press = 0x7f060126;
        //相册按钮
        public static final int icon_select_pic = 0x7f060127;
        
        public static final int icon_send_question = 0x7f060128;
        public static final int icon_send_stream = 0x7f060129;
        
        //录音动画
        public static final int icon_send_voice_1 = 0x7f06012a;
        public static final int icon_send_voice_2 = 0x7f06012b;
        public static final int icon_send_voice_3 = 0x7f06012c;
        public static final int icon_send_voice_default = 0x7f06012d;
        public static final int icon_shopping = 0x7f06012e;
        public static final int icon_sign = 0x7f06012f;
        public static final int icon_system_msg = 0x7f060130;
        //电话联系人
        public static final int icon_tel = 0x7f060131;
        //体验标识
        public static final int icon_tiyan = 0x7f060132;
        public static final int icon_todo_msg = 0x7f060133;
        public static final int icon_unread = 0x7f060134;
        public static final int icon_user_rz = 0x7f060135;
        //vip用户标识
        public static final int icon_user_vip = 0x7f060136;
        //资质用户
        public static final int icon_user_zj = 0x7f060137;
        public static final int icon_vip_address = 0x7f060138;
        //语音输入框
        public static final int icon_voice = 0x7f060139;
        public static final int icon_voice_nomal = 0x7f06013a;
        public static final int icon_voice_press = 0x7f06013b;
        public static final int icon_volume_1 = 0x7f06013c;
        public static final int icon_volume_2 = 0x7f06013d;
        public static final int icon_volume_3 = 0x7f06013e;
        public static final int icon_volume_4 = 0x7f06013f;
        public static final int icon_volume_5 = 0x7f060140;
        public static final int icon_volume_6 = 0x7f060141;
        public static final int icon_volume_7 = 0x7f060142;
        //未认证标识
        public static final int icon_weirenzheng = 0x7f060143;
        //点赞按钮
        public static final int icon_zan = 0x7f060144;
        public static final int icon_zan_selector = 0x7f060145;
        public static final int info_bg = 0x7f060146;
        public static final int info_first_normal = 0x7f060147;
        public static final int info_first_pressed = 0x7f060148;
        public static final int info_last_normal = 0x7f060149;
        public static final int info_last_pressed = 0x7f06014a;
        public static final int info_menu_bg = 0x7f06014b;
        public static final int info_middle_normal = 0x7f06014c;
        public static final int info_middle_pressed = 0x7f06014d;
        public static final int info_one_normal = 0x7f06014e;
        public static final int info_one_pressed = 0x7f06014f;
        public static final int init = 0x7f060150;
        public static final int invite_friend_bg = 0x7f060151;
        public static final int invite_friend_nomoral = 0x7f060152;
        public static final int invite_friend_select = 0x7f060153;
        public static final int invite_icon = 0x7f060154;
        //邀请好友图标
        public static final int invite_people_add = 0x7f060155;
        public static final int invite_search_left = 0x7f060156;
        public static final int invite_search_right = 0x7f060157;
        public static final int invite_user_item_bg = 0x7f060158;
        public static final int kd_inputbox_all = 0x7f060159;
        public static final int key = 0x7f06015a;
        public static final int know = 0x7f06015b;
        public static final int label_find_icon = 0x7f06015c;
        //黑色分隔
        public static final int list_divider_black = 0x7f06015d;
        public static final int loading = 0x7f06015e;
        public static final int loading_01 = 0x7f06015f;
        public static final int loading_02 = 0x7f060160;
        public static final int loading_03 = 0x7f060161;
        public static final int loading_04 = 0x7f060162;
        public static final int loading_05 = 0x7f060163;
        public static final int loading_06 = 0x7f060164;
        public static final int loading_07 = 0x7f060165;
        public static final int loading_08 = 0x7f060166;
        public static final int loading_09 = 0x7f060167;
        public static final int loading_10 = 0x7f060168;
        public static final int loading_11 = 0x7f060169;
        public static final int loading_12 = 0x7f06016a;
        public static final int loading_13 = 0x7f06016b;
        public static final int loading_14 = 0x7f06016c;
        public static final int loading_15 = 0x7f06016d;
        public static final int loading_16 = 0x7f06016e;
        public static final int loading_17 = 0x7f06016f;
        public static final int loading_18 = 0x7f060170;
        public static final int loading_19 = 0x7f060171;
        public static final int loading_20 = 0x7f060172;
        public static final int loading_21 = 0x7f060173;
        public static final int loading_22 = 0x7f060174;
        public static final int loading_23 = 0x7f060175;
        public static final int loading_24 = 0x7f060176;
        public static final int loading_25 = 0x7f060177;
        public static final int loading_26 = 0x7f060178;
        public static final int loading_27 = 0x7f060179;
        public static final int loading_28 = 0x7f06017a;
        public static final int loading_29 = 0x7f06017b;
        public static final int loading_30 = 0x7f06017c;
        public static final int loading_31 = 0x7f06017d;
        public static final int loading_32 = 0x7f06017e;
        public static final int loading_33 = 0x7f06017f;
        public static final int loading_34 = 0x7f060180;
        public static final int loading_35 = 0x7f060181;
        public static final int loading_36 = 0x7f060182;
        public static final int loading_37 = 0x7f060183;
        public static final int loading_38 = 0x7f060184;
        public static final int loading_39 = 0x7f060185;
        public static final int loading_40 = 0x7f060186;
        public static final int loading_in = 0x7f060187;
        public static final int loading_in1 = 0x7f060188;
        public static final int loading_in2 = 0x7f060189;
        public static final int loading_in3 = 0x7f06018a;
        public static final int loading_in4 = 0x7f06018b;
        public static final int location_marker = 0x7f06018c;
        public static final int login_and_register_bg = 0x7f06018d;
        public static final int login_input_et = 0x7f06018e;
        public static final int login_input_not_selected = 0x7f06018f;
        public static final int login_input_selected = 0x7f060190;
        public static final int login_password = 0x7f060191;
        public static final int login_user_name = 0x7f060192;
        public static final int main_background = 0x7f060193;
        public static final int main_bot = 0x7f060194;
        public static final int main_icon_group = 0x7f060195;
        public static final int main_icon_mall = 0x7f060196;
        public static final int main_icon_news = 0x7f060197;
        public static final int main_icon_question = 0x7f060198;
        public static final int main_item_selector = 0x7f060199;
        //商城main分类图标
        public static final int mall_category_center = 0x7f06019a;
        public static final int mall_category_center_select = 0x7f06019b;
        public static final int mall_category_clear = 0x7f06019c;
        //清除按钮
        public static final int mall_category_clear_selector = 0x7f06019d;
        public static final int mall_category_clears = 0x7f06019e;
        public static final int mall_category_item_shape = 0x7f06019f;
        //商城左箭头
        public static final int mall_category_left = 0x7f0601a0;
        public static final int mall_category_left_selector = 0x7f0601a1;
        public static final int mall_category_ok = 0x7f0601a2;
        public static final int mall_category_right = 0x7f0601a3;
        public static final int mall_category_right_selector = 0x7f0601a4;
        public static final int mall_child_category_selector = 0x7f0601a5;
        public static final int mall_choose_item_bg = 0x7f0601a6;
        //联系方式地图图标
        public static final int mall_contact_map = 0x7f0601a7;
        //联系方式电话图标，
        public static final int mall_contact_phone = 0x7f0601a8;
        public static final int mall_img_bg = 0x7f0601a9;
        //添加剂
        public static final int mall_index_addtive = 0x7f0601aa;
        public static final int mall_index_addtive_tmp = 0x7f0601ab;
        public static final int mall_index_boar = 0x7f0601ac;
        //装备
        public static final int mall_index_devices = 0x7f0601ad;
        public static final int mall_index_devices_tmp = 0x7f0601ae;
        //饲料
        public static final int mall_index_feed = 0x7f0601af;
        public static final int mall_index_feed_tmp = 0x7f0601b0;
        //药品
        public static final int mall_index_medicine = 0x7f0601b1;
        public static final int mall_index_medicine_tmp = 0x7f0601b2;
        public static final int mall_index_unknown = 0x7f0601b3;
        public static final int mall_refer_close = 0x7f0601b4;
        public static final int mall_vip_feedback_icon = 0x7f0601b5;
        //商城咨询 tab
        public static final int mall_zixun = 0x7f0601b6;
        public static final int mall_zixun_press = 0x7f0601b7;
        public static final int mall_zixun_selector = 0x7f0601b8;
        //在家说添加图片图标
        public static final int mario_add_image = 0x7f0601b9;
        //评论小图标
        public static final int mario_hall_comment = 0x7f0601ba;
        public static final int menu_selected = 0x7f0601bb;
        public static final int message_shape = 0x7f0601bc;
        public static final int mini_icon_sure = 0x7f0601bd;
        public static final int more = 0x7f0601be;
        public static final int more_background = 0x7f0601bf;
        public static final int more_selected = 0x7f0601c0;
        public static final int msg_left_normal = 0x7f0601c1;
        public static final int msg_left_pressed = 0x7f0601c2;
        public static final int msg_middle_normal = 0x7f0601c3;
        public static final int msg_middle_pressed = 0x7f0601c4;
        public static final int msg_right_normal = 0x7f0601c5;
        public static final int msg_right_pressed = 0x7f0601c6;
        public static final int my_res_bg = 0x7f0601c7;
        public static final int name_search = 0x7f0601c8;
        public static final int nearby_friend = 0x7f0601c9;
        public static final int nearby_icon = 0x7f0601ca;
        public static final int net_tips_arrow = 0x7f0601cb;
        public static final int new_add_friend_bg = 0x7f0601cc;
        public static final int new_friend = 0x7f0601cd;
        public static final int new_shape = 0x7f0601ce;
        public static final int news_category_shape = 0x7f0601cf;
        public static final int news_type_add = 0x7f0601d0;
        public static final int news_type_close = 0x7f0601d1;
        public static final int news_type_delete = 0x7f0601d2;
        public static final int news_type_open = 0x7f0601d3;
        public static final int news_type_save = 0x7f0601d4;
        public static final int next_trend = 0x7f0601d5;
        public static final int next_trend_select = 0x7f0601d6;
        public static final int next_trned_state_off = 0x7f0601d7;
        public static final int no_comment = 0x7f0601d8;
        public static final int no_picture = 0x7f0601d9;
        public static final int options_divider = 0x7f0601da;
        public static final int order_status_off = 0x7f0601db;
        public static final int pc_option_selected_bg = 0x7f0601dc;
        public static final int pick_picture = 0x7f0601dd;
        public static final int picture_icon_selected = 0x7f0601de;
        public static final int picture_icon_unselected = 0x7f0601df;
        public static final int plus = 0x7f0601e0;
        //加号按钮
        public static final int plus_nomal = 0x7f0601e1;
        public static final int plus_pressed = 0x7f0601e2;
        public static final int preference_normal = 0x7f0601e3;
        public static final int preference_selector = 0x7f0601e4;
        public static final int price_detail = 0x7f0601e5;
        //头部 显示的下拉箭头
        public static final int price_down = 0x7f0601e6;
        public static final int price_edt_shape = 0x7f0601e7;
        public static final int price_img_refresh = 0x7f0601e8;
        public static final int price_menu_detail = 0x7f0601e9;
        public static final int price_menu_refresh = 0x7f0601ea;
        public static final int price_menu_share = 0x7f0601eb;
        public static final int price_menu_trend = 0x7f0601ec;
        //出栏价格界面 内地icon
        public static final int price_nei_tip = 0x7f0601ed;
        public static final int price_share = 0x7f0601ee;
        public static final int price_trend_listview_bg = 0x7f0601ef;
        
        public static final int price_trend_title = 0x7f0601f0;
        public static final int price_tu_tip = 0x7f0601f1;
        public static final int price_up = 0x7f0601f2;
        //头部 出栏价格 外地icon
        public static final int price_wai_tip = 0x7f0601f3;
        public static final int profile_man = 0x7f0601f4;
        public static final int profile_women = 0x7f0601f5;
        public static final int progress_bg = 0x7f0601f6;
        public static final int qb_tenpay_action_sheet_base = 0x7f0601f7;
        public static final int query_arrow_down = 0x7f0601f8;
        public static final int query_arrow_down_selected = 0x7f0601f9;
        public static final int query_arrow_up_selected = 0x7f0601fa;
        public static final int question_edit_bg = 0x7f0601fb;
        public static final int question_edit_layout_bg = 0x7f0601fc;
        
        //是否关注板块
        public static final int question_select = 0x7f0601fd;
        public static final int qzone_icon_loading = 0x7f0601fe;
        public static final int radio_button = 0x7f0601ff;
        public static final int radio_button_selected = 0x7f060200;
        public static final int recent_icon_failed = 0x7f060201;
        public static final int red_point = 0x7f060202;
        public static final int refer_bg = 0x7f060203;
        public static final int refresh = 0x7f060204;
        //备注图标
        public static final int remark_icon = 0x7f060205;
        public static final int renzheng = 0x7f060206;
        public static final int right_tip = 0x7f060207;
        //头部 箭头
        public static final int right_tip_white = 0x7f060208;
        public static final int root_button_down = 0x7f060209;
        public static final int root_edit_bg = 0x7f06020a;
        public static final int search = 0x7f06020b;
        public static final int search_background = 0x7f06020c;
        public static final int search_bg = 0x7f06020d;
        public static final int search_condition_nomal = 0x7f06020e;
        public static final int search_condition_press = 0x7f06020f;
        public static final int search_filter_bg_on_nm = 0x7f060210;
        public static final int search_nomal = 0x7f060211;
        public static final int search_pressed = 0x7f060212;
        public static final int security_code = 0x7f060213;
        public static final int security_code_selected = 0x7f060214;
        //前言选择加号
        public static final int send_question_add_img = 0x7f060215;
        public static final int shade_bg = 0x7f060216;
        public static final int shadowright = 0x7f060217;
        public static final int shape_ignore = 0x7f060218;
        public static final int shape_ignore_selected = 0x7f060219;
        public static final int shape_im_send_nomal = 0x7f06021a;
        public static final int shape_im_send_press = 0x7f06021b;
        public static final int shape_input_bg = 0x7f06021c;
        public static final int shape_login = 0x7f06021d;
        public static final int shape_login_selected = 0x7f06021e;
        
    }

}
