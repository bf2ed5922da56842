package com.weldarix.tymarket;

public final class R {

	public static final class string {
		public static final int shipping_address_default = 2131362038;
		public static final int shipping_address_delete = 2131362042;
		public static final int shipping_address_delete_all = 2131362051;
		public static final int shipping_address_edit = 2131362030;
		public static final int shipping_address_edit_small = 2131362041;
		public static final int shipping_address_loading = 2131362035;
		public static final int shipping_address_name = 2131362043;
		public static final int shipping_address_name_hint = 2131362047;
		public static final int shipping_address_phone = 2131362044;
		public static final int shipping_address_phone_hint = 2131362048;
		public static final int shipping_address_province = 2131362045;
		public static final int shipping_address_save_error = 2131362037;
		public static final int shipping_address_save_success = 2131362036;
		public static final int shipping_address_saving = 2131362034;
		public static final int shipping_address_select_city = 2131362032;
		public static final int shipping_address_select_province = 2131362031;
		public static final int shipping_address_select_zone = 2131362033;
		public static final int shipping_address_set_default = 2131362040;
		
		public static final int shop_around = 2131361947;
		public static final int shop_around_1 = 2131361948;
		public static final int shopping_cart = 2131361894;
		public static final int shopping_history = 2131362338;
		public static final int shopping_history_order = 2131362360;
		public static final int shopping_history_pay = 2131362361;
		public static final int shopping_history_title = 2131362357;
		public static final int shoppingcart = 2131361949;
		public static final int start = 2131361793;
		public static final int submit_now_text = 2131361858;
		
		public static final int submit_text = 2131361857;
		public static final int system_prompt = 2131361798;
		public static final int system_setting = 2131361816;
		public static final int total = 2131362352;
		public static final int total_price = 2131362351;
		public static final int transaction_time = 2131362379;
		public static final int unpayment_orders = 2131362337;
		public static final int update_version = 2131361810;
		public static final int upomp_bypay_accountmainactivity_header = 2131362149;
		public static final int upomp_bypay_accountmain_myinfo = 2131362150;
		public static final int upomp_bypay_accountmain_username = 2131362151;
		public static final int upomp_bypay_accountmain_email = 2131362152;
		
		public static final int upomp_bypay_addcard = 2131362115;
		public static final int upomp_bypay_addcard_binduser = 2131362153;
		public static final int upomp_bypay_addcard_cvn2 = 2131362154;
		public static final int upomp_bypay_addcard_selectdefultcard = 2131362155;
		public static final int upomp_bypay_error = 2131362087;
		public static final int upomp_bypay_linkerror = 2131362088;
		
		public static final int upomp_bypay_fileerror = 2131362089;
		public static final int upomp_bypay_please = 2131362090;
		public static final int upomp_bypay_sendMac = 2131362091;
		public static final int upomp_bypay_get = 2131362092;
		
		public static final int upomp_bypay_debitcard = 2131362093;
		public static final int upomp_bypay_creditcard = 2131362094;
		public static final int upomp_bypay_sixtotwenty = 2131362095;
		public static final int upomp_bypay_sixtotwelve = 2131362096;
		public static final int upomp_bypay_twotosixteen = 2131362097;
		
		public static final int upomp_bypay_firstmobilenum = 2131362098;
		public static final int upomp_bypay_secondmobilenum = 2131362099;
		public static final int upomp_bypay_thirdmobilenum = 2131362100;
		public static final int upomp_bypay_loading = 2131362101;
		
		public static final int upomp_bypay_register = 2131362102;
		public static final int upomp_bypay_username = 2131362103;
		public static final int upomp_bypay_firstshortmessagesecuritycode = 2131362104;
		public static final int upomp_bypay_secondshortmessagesecuritycode = 2131362105;
		
		public static final int upomp_bypay_selectcard = 2131362106;
		public static final int upomp_bypay_firstcardid = 2131362107;
		public static final int upomp_bypay_secondcardid = 2131362108;
		public static final int upomp_bypay_firstcardpsw = 2131362109;
		public static final int upomp_bypay_secondcardpsw = 2131362110;
		public static final int upomp_bypay_welcome = 2131362111;
		public static final int upomp_bypay_hint = 2131362112;
		public static final int upomp_bypay_editpass = 2131362113;
		public static final int upomp_bypay_editinfo = 2131362114;
		
		public static final int upomp_bypay_selectdate = 2131362116;
		public static final int upomp_bypay_date = 2131362117;
		public static final int upomp_bypay_securityissue = 2131362118;
		public static final int upomp_bypay_securityquestionanswer = 2131362119;
		public static final int upomp_bypay_checkcode = 2131362120;
		public static final int upomp_bypay_payamount = 2131362121;
		public static final int upomp_bypay_backnum = 2131362122;
		public static final int upomp_bypay_affirm = 2131362123;
		public static final int upomp_bypay_return = 2131362124;
		public static final int upomp_bypay_failcause = 2131362125;
		
		public static final int upomp_bypay_cardmanage = 2131362126;
		public static final int upomp_bypay_gantan = 2131362127;
		public static final int upomp_bypay_next = 2131362128;
		public static final int upomp_bypay_cancel = 2131362129;
		public static final int upomp_bypay_getpass = 2131362130;
		public static final int upomp_bypay_cardtype = 2131362131;
		public static final int upomp_bypay_returnlist = 2131362132;
		public static final int upomp_bypay_cardunknown = 2131362133;
		public static final int upomp_bypay_removecard = 2131362134;
		
		public static final int upomp_bypay_affirmremovecard = 2131362135;
		public static final int upomp_bypay_changedefultcard = 2131362136;
		public static final int upomp_bypay_affirmchangedefultcard = 2131362137;
		public static final int upomp_bypay_prompt = 2131362138;
		public static final int upomp_bypay_selectsucceed = 2131362139;
		public static final int upomp_bypay_selectfail = 2131362140;
		
		public static final int upomp_bypay_updatelist = 2131362141;
		public static final int upomp_bypay_balance = 2131362142;
		public static final int upomp_bypay_changepswsucceed = 2131362143;
		
		public static final int upomp_bypay_newpsw = 2131362144;
		public static final int upomp_bypay_enternewpsw = 2131362145;
		public static final int upomp_bypay_logined = 2131362146;
		public static final int upomp_bypay_payfail = 2131362147;
		public static final int upomp_bypay_yuan = 2131362148;
		
		public static final int upomp_bypay_balanceresult_balance = 2131362156;
		public static final int upomp_bypay_balanceresult_balancesucceed = 2131362157;
		public static final int upomp_bypay_balanceresult_balancefail = 2131362158;
		public static final int upomp_bypay_balanceresult_balancenumber = 2131362159;
		public static final int upomp_bypay_balanceresult_yuan = 2131362160;
		
		public static final int upomp_bypay_bankrestlt_succeed = 2131362161;
		public static final int upomp_bypay_bankrestlt_fail = 2131362162;
		public static final int upomp_bypay_bankrestlt_cardid = 2131362163;
		public static final int upomp_bypay_bankrestlt_continuebank = 2131362164;
		
		public static final int upomp_bypay_cardinfo_hint1 = 2131362165;
		public static final int upomp_bypay_cardinfo_hint2 = 2131362166;
		public static final int upomp_bypay_cardinfo_removecardsucceed = 2131362167;
		public static final int upomp_bypay_cardinfo = 2131362168;
		public static final int upomp_bypay_cardinfo_issuercard = 2131362169;
		public static final int upomp_bypay_cardinfo_cardid = 2131362170;
		
		public static final int upomp_bypay_cardmainactivity_firstlogin = 2131362171;
		public static final int upomp_bypay_cardmainactivity_defultcard = 2131362172;
		public static final int upomp_bypay_cardmainactivity_cancelbanksucced = 2131362173;
		public static final int upomp_bypay_cardmainactivity_issuedcard = 2131362174;
		public static final int upomp_bypay_cardmainactivity_cardtype = 2131362175;
		public static final int upomp_bypay_cardmainactivity_cardid = 2131362176;
		public static final int upomp_bypay_cardmainactivity_close = 2131362177;
		public static final int upomp_bypay_cardmain_relevancecard = 2131362178;
		public static final int upomp_bypay_cardmain_norelevancecard = 2131362179;
		public static final int upomp_bypay_cardmain_hint1 = 2131362180;
		public static final int upomp_bypay_cardmain_hint2 = 2131362181;
		
		public static final int upomp_bypay_editinfoactivity_nochange = 2131362182;
		public static final int upomp_bypay_editinfoactivity_inputtelnum = 2131362183;
		public static final int upomp_bypay_editinfoactivity_inputtelnum1 = 2131362184;
		public static final int upomp_bypay_editinfoactivity_changetelfail = 2131362185;
		public static final int upomp_bypay_editinfoactivity_changetelsucceed = 2131362186;
		public static final int upomp_bypay_editinfo_registertel = 2131362187;
		public static final int upomp_bypay_editinfo_oldtel = 2131362188;
		public static final int upomp_bypay_editinfo_oldtelhint = 2131362189;
		public static final int upomp_bypay_editinfo_newtel = 2131362190;
		public static final int upomp_bypay_editinfo_newtelhint = 2131362191;
		public static final int upomp_bypay_editinfo_hint = 2131362192;
		
		public static final int upomp_bypay_editpassactivity_inputoldpsw = 2131362193;
		public static final int upomp_bypay_editpassactivity_oldpswfail = 2131362194;
		public static final int upomp_bypay_editpass_oldpsw = 2131362195;
		public static final int upomp_bypay_editpass_oldpswhint = 2131362196;
		public static final int upomp_bypay_getpassactivity_updatepsw = 2131362197;
		
		public static final int upomp_bypay_loginactivity_userlogin = 2131362198;
		public static final int upomp_bypay_loginactivity_loginsucceed = 2131362199;
		public static final int upomp_bypay_loginactivity_loginfail = 2131362200;
		public static final int upomp_bypay_login_username = 2131362201;
		public static final int upomp_bypay_login_psw = 2131362202;
		public static final int upomp_bypay_login_webvalidcode = 2131362203;
		public static final int upomp_bypay_login_hint = 2131362204;
		
		public static final int upomp_bypay_pay_it_previewdifferent = 2131362205;
		public static final int upomp_bypay_pay_it_approvepay = 2131362206;
		public static final int upomp_bypay_pay_it_expresspay = 2131362207;
		public static final int upomp_bypay_pay_it_valuecardpay = 2131362208;
		public static final int upomp_bypay_pay_it_preventfish = 2131362209;
		public static final int upomp_bypay_pay_it_bankmobilenum = 2131362210;
		public static final int upomp_bypay_pay_it_securitycode = 2131362211;
		public static final int upomp_bypay_pay_it_pleaseaddcard = 2131362212;
		public static final int upomp_bypay_pay_it_paycardnum = 2131362213;
		public static final int upomp_bypay_pay_it_other = 2131362214;
		public static final int upomp_bypay_pay_it_valueacrdtype = 2131362215;
		public static final int upomp_bypay_pay_it_choosevalueacrdtype = 2131362216;
		public static final int upomp_bypay_pay_it_valueacrdnum = 2131362217;
		public static final int upomp_bypay_pay_it_valueacrdcode = 2131362218;
		public static final int upomp_bypay_pay_it_secondcheckcode = 2131362219;
		public static final int upomp_bypay_pay_it_cvn2 = 2131362220;
		public static final int upomp_bypay_pay_it_cardid = 2131362221;
		public static final int upomp_bypay_pay_it_cardpsw = 2131362222;
		public static final int upomp_bypay_pay_it_inputtel = 2131362223;
		public static final int upomp_bypay_pay_it_getmac = 2131362224;
		public static final int upomp_bypay_pay_it_macfail = 2131362225;
		public static final int upomp_bypay_pay_it_getlistfail = 2131362226;
		public static final int upomp_bypay_pay_it_selectcard = 2131362227;
		public static final int upomp_bypay_pay_it_defultcard = 2131362228;
		public static final int upomp_bypay_pay_it_changecard = 2131362229;
		public static final int upomp_bypay_pay_it_yesornopay = 2131362230;
		public static final int upomp_bypay_pay_it_selectmm = 2131362231;
		public static final int upomp_bypay_pay_it_selectyy = 2131362232;
		public static final int upomp_bypay_pay_it_hint_normal = 2131362233;
		public static final int upomp_bypay_pay_it_hint_auth = 2131362234;
		public static final int upomp_bypay_pay_it_hint_valuecard = 2131362235;
		
		public static final int upomp_bypay_pay_main_tradeverify = 2131362236;
		public static final int upomp_bypay_pay_main_merchantname = 2131362237;
		public static final int upomp_bypay_pay_main_secondindentnum = 2131362238;
		public static final int upomp_bypay_pay_main_secondpayamount = 2131362239;
		public static final int upomp_bypay_pay_main_secondexchangetime = 2131362240;
		public static final int upomp_bypay_pay_main_moneytype = 2131362241;
		public static final int upomp_bypay_pay_main_tradetype = 2131362242;
		public static final int upomp_bypay_pay_main_immediatelypay = 2131362243;
		public static final int upomp_bypay_pay_main_cancelpay = 2131362244;
		public static final int upomp_bypay_pay_main_checkinfocarefully = 2131362245;
		
		public static final int upomp_bypay_pay_result_traderesult = 2131362246;
		public static final int upomp_bypay_pay_result_indentnum = 2131362247;
		public static final int upomp_bypay_pay_result_exchangetime = 2131362248;
		public static final int upomp_bypay_pay_result_traderesult_maohao = 2131362249;
		public static final int upomp_bypay_pay_result_paysucceed = 2131362250;
		public static final int upomp_bypay_pay_result_tradeturnover = 2131362251;
		public static final int upomp_bypay_pay_result_returnmerchant = 2131362252;
		public static final int upomp_bypay_pay_result_failinfo = 2131362253;
		
		public static final int upomp_bypay_registeractivity_register = 2131362254;
		public static final int upomp_bypay_register_password = 2131362255;
		public static final int upomp_bypay_register_makesurepassword = 2131362256;
		public static final int upomp_bypay_register_email = 2131362257;
		public static final int upomp_bypay_register_emailhint = 2131362258;
		public static final int upomp_bypay_register_setsecuritypromptquestion = 2131362259;
		public static final int upomp_bypay_register_customquestion = 2131362260;
		public static final int upomp_bypay_register_iagreewithuserdeal = 2131362261;
		public static final int upomp_bypay_registeractivity_yes = 2131362262;
		public static final int upomp_bypay_registeractivity_succeed = 2131362263;
		public static final int upomp_bypay_registeractivity_usernamerepeat = 2131362264;
		
		public static final int upomp_bypay_splash_loading = 2131362265;
		public static final int upomp_bypay_splash_version = 2131362266;
		public static final int upomp_bypay_splash_info = 2131362267;
		public static final int upomp_bypay_carddialog_select = 2131362268;
		public static final int upomp_bypay_carddialog_seecardinfo = 2131362269;
		public static final int upomp_bypay_keyboard_clear = 2131362270;
		public static final int upomp_bypay_keyboard_number = 2131362271;
		public static final int upomp_bypay_keyboard_letter = 2131362272;
		public static final int upomp_bypay_keyboard_symbol = 2131362273;
		public static final int upomp_bypay_loading1dialog_loading = 2131362274;
		
		public static final int upomp_bypay_splashactivity_initfail = 2131362275;
		public static final int upomp_bypay_splashactivity_quit = 2131362276;
		public static final int upomp_bypay_splashactivity_rmb = 2131362277;
		public static final int upomp_bypay_splashactivity_pay = 2131362278;
		public static final int upomp_bypay_splashactivity_custom = 2131362279;
		
		public static final int upomp_bypay_utils_inputusername = 2131362280;
		public static final int upomp_bypay_utils_inputusernamefail = 2131362281;
		public static final int upomp_bypay_utils_inputpsw = 2131362282;
		public static final int upomp_bypay_utils_inputpswinfo = 2131362283;
		public static final int upomp_bypay_utils_enterquit = 2131362284;
		public static final int upomp_bypay_utils_inputloginusername = 2131362285;
		public static final int upomp_bypay_utils_inputloginusernamefail = 2131362286;
		public static final int upomp_bypay_utils_inputusernameinfo = 2131362287;
		public static final int upomp_bypay_utils_inputloginpsw = 2131362288;
		public static final int upomp_bypay_utils_inputloginpswinfo = 2131362289;
		public static final int upomp_bypay_utils_inputpswfail = 2131362290;
		public static final int upomp_bypay_utils_inputenterpsw = 2131362291;
		public static final int upomp_bypay_utils_twopswfail = 2131362292;
		public static final int upomp_bypay_utils_twonewpswfail = 2131362293;
		public static final int upomp_bypay_utils_inputenternewpsw = 2131362296;
		public static final int upomp_bypay_utils_inputnewpswfail = 2131362295;
		public static final int upomp_bypay_utils_inputnewpsw = 2131362294;
		public static final int upomp_bypay_utils_inputtel = 2131362297;
		public static final int upomp_bypay_utils_inputtelfail = 2131362298;
		public static final int upomp_bypay_utils_inputnewtel = 2131362299;
		public static final int upomp_bypay_utils_inputnewtelfail = 2131362300;
		public static final int upomp_bypay_utils_inputmac = 2131362301;
		public static final int upomp_bypay_utils_inputmacfail = 2131362302;
		public static final int upomp_bypay_utils_inputwebvalidcode = 2131362303;
		public static final int upomp_bypay_utils_inputwebvalidcodefail = 2131362304;
		public static final int upomp_bypay_utils_inputemail = 2131362305;
		public static final int upomp_bypay_utils_inputemailfail = 2131362306;
		public static final int upomp_bypay_utils_welcome = 2131362307;
		public static final int upomp_bypay_utils_welcomefail = 2131362308;
		public static final int upomp_bypay_utils_question = 2131362309;
		public static final int upomp_bypay_utils_questionfail = 2131362310;
		public static final int upomp_bypay_utils_myquestion = 2131362311;
		public static final int upomp_bypay_utils_myquestionfail = 2131362312;
		public static final int upomp_bypay_utils_questionresult = 2131362313;
		public static final int upomp_bypay_utils_questionresultfail = 2131362314;
		public static final int upomp_bypay_utils_cardid = 2131362315;
		public static final int upomp_bypay_utils_cardidfail = 2131362316;
		public static final int upomp_bypay_utils_cardpsw = 2131362317;
		public static final int upomp_bypay_utils_cardpswfail = 2131362318;
		public static final int upomp_bypay_utils_valuecardid = 2131362319;
		public static final int upomp_bypay_utils_valuecardidfail = 2131362320;
		public static final int upomp_bypay_utils_valuecardpsw = 2131362321;
		public static final int upomp_bypay_utils_valuecardpswfail = 2131362322;
		public static final int upomp_bypay_utils_cvn2 = 2131362323;
		public static final int upomp_bypay_utils_cvn2fail = 2131362324;
		public static final int upomp_bypay_utils_cardpsw_hint = 2131362325;
		
		public static final int upomp_bypay_utils_cvn2_hint = 2131362326;
		public static final int upomp_bypay_editpassactivity_inputoldpsw_hint = 2131362327;
		public static final int upomp_bypay_utils_inputnewpsw_hint = 2131362328;
		public static final int upomp_bypay_utils_inputenternewpsw_hint = 2131362329;
		public static final int upomp_bypay_utils_inputpsw_hint = 2131362330;
		public static final int upomp_bypay_utils_valuecardpsw_hint = 2131362331;
		public static final int upomp_bypay_utils_inputenterpsw_hint = 2131362332;
		public static final int user_message = 2131362063;
		
		public static final int user_photo_camera = 2131362006;
		public static final int user_photo_phone = 2131362007;
		public static final int user_photo_select = 2131362005;
		
		public static final int title_personal_center = 2131362335;
		public static final int title_find_password = 2131362008;
		public static final int tab_fp_email = 2131362010;
		public static final int tab_fp_phone = 2131362009;
		public static final int tab_fp_three_months_before = 2131362358;
		public static final int tab_fp_three_months_in = 2131362359;
		public static final int telphone = 2131361872;
		public static final int thank_fou_your_support = 2131362374;
		public static final int thank_fou_your_support2 = 2131362375;
		public static final int they_say = 2131361835;
		public static final int user_title = 2131361843;
		public static final int useragreement = 2131361895;
		public static final int user_agreement = 2131361875;
		public static final int useful_red = 2131361820;
		public static final int view_details = 2131362077;
		public static final int view_order = 2131362080;
		public static final int vip_price = 2131361927;
		public static final int wait_a_minute = 2131362407;
		
		public static final int wrong_password = 2131361867;
		public static final int yuan = 2131362366;
		public static final int stock_num = 2131361838;

		public static final int xlistview_header_hint_normal = 2131362393;

		public static final int xlistview_header_hint_ready = 2131362394;

		public static final int xlistview_header_hint_loading = 2131362395;

		public static final int xlistview_header_last_time = 2131362396;

		public static final int xlistview_footer_hint_normal = 2131362397;

		public static final int xlistview_footer_hint_ready = 2131362398;

		public static final int xlistview_footer_hint_data_end = 2131362399;

		public static final int xlistview_footer_hint_no_data = 2131362400;
	}

	public static final class style {
		public static final int Transparent = 2131427328;
		public static final int view_line = 2131427329;
		public static final int address_address = 2131427331;
		public static final int address_spinner = 2131427330;
		
		public static final int btn_gray = 2131427334;
		public static final int btn_one_gray = 2131427332;
		public static final int btn_red = 2131427335;
		public static final int btn_one_red = 2131427333;
		public static final int main_layout=2131427338;
		public static final int ty_activity_animation=2131427337;
		public static final int ThemeActivity = 2131427336;
	}

	public static final class xml {
		public static final int lifehome = 2131034112;
		public static final int region = 2131034113;
	}
}
