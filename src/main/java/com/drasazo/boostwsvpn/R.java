package com.drasazo.boostwsvpn;

public final class R {

    public static final class array {
        public static int com_google_android_gms_fonts_certs = 2130903041;
        public static int com_google_android_gms_fonts_certs_dev = 2130903042;
        public static int com_google_android_gms_fonts_certs_prod = 2130903043;
        public static int preloaded_fonts = 2130903046;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099683;
        public static int black_tree = 2131099684;
        public static int black_two = 2131099685;
        public static int gray = 2131099761;
        public static int gray_dark = 2131099762;
        public static int green = 2131099763;
        public static int green_two = 2131099764;
        public static int ic_banner_background = 2131099767;
        public static int ic_channel_background = 2131099768;
        public static int ic_launcher_logo_background = 2131099770;
        public static int orange = 2131100427;
        public static int orange_two = 2131100428;
        public static int orange_white = 2131100429;
        public static int purple_200 = 2131100440;
        public static int purple_500 = 2131100441;
        public static int purple_700 = 2131100442;
        public static int red = 2131100443;
        public static int red700 = 2131100444;
        public static int silver = 2131100452;
        public static int still_gray = 2131100453;
        public static int teal_200 = 2131100461;
        public static int teal_700 = 2131100462;
        public static int white = 2131100466;

        private color() {
        }
    }

    public static final class drawable {
        public static int baseline_arrow_forward_ios_24 = 2131230842;
        public static int baseline_download_24 = 2131230843;
        public static int baseline_menu_24 = 2131230844;
        public static int baseline_power_settings_new_24 = 2131230845;
        public static int baseline_settings_24 = 2131230846;
        public static int bg_first = 2131230847;
        public static int circle_shape = 2131230864;
        public static int foreground_button = 2131230890;
        public static int foreground_card = 2131230891;
        public static int foreground_menu_button = 2131230892;
        public static int ic_channel_foreground = 2131230902;
        public static int ic_launcher_background = 2131230906;
        public static int ic_launcher_foreground = 2131230907;
        public static int ic_launcher_logo_foreground = 2131230908;
        public static int logotype_128 = 2131230934;
        public static int logotype_64 = 2131230935;
        public static int logotype_white = 2131230936;
        public static int outline_analytics_24 = 2131231009;
        public static int outline_arrow_downward_24 = 2131231010;
        public static int outline_close_24 = 2131231011;
        public static int outline_contact_support_24 = 2131231012;
        public static int outline_email_24 = 2131231013;
        public static int outline_flag_24 = 2131231014;
        public static int outline_home_24 = 2131231015;
        public static int outline_logout_24 = 2131231016;
        public static int outline_notifications_24 = 2131231017;
        public static int outline_password_24 = 2131231018;
        public static int outline_person_24 = 2131231019;
        public static int outline_privacy_tip_24 = 2131231020;
        public static int outline_qr_code_24 = 2131231021;
        public static int outline_rocket_launch_24 = 2131231022;
        public static int outline_shopping_cart_24 = 2131231023;
        public static int outline_workspace_premium_24 = 2131231024;

        private drawable() {
        }
    }

    public static final class font {
        public static int montserrat = 2131296256;
        public static int montserrat_bold = 2131296257;
        public static int montserrat_medium = 2131296258;

        private font() {
        }
    }

    public static final class id {
        public static int activateCodeBtn = 2131361862;
        public static int activateCodeEditText = 2131361863;
        public static int activateCodeLinear = 2131361864;
        public static int appContent = 2131361878;
        public static int app_content = 2131361879;
        public static int authBtn = 2131361884;
        public static int authCodeBtn = 2131361885;
        public static int authCodeEditText = 2131361886;
        public static int authEmailBtn = 2131361887;
        public static int authForm = 2131361888;
        public static int backButton = 2131361894;
        public static int closeButton = 2131361930;
        public static int connectionBtn = 2131361935;
        public static int connectionDuration = 2131361936;
        public static int connectionSpendLayout = 2131361937;
        public static int connection_info = 2131361938;
        public static int connection_spend = 2131361939;
        public static int continueBtn = 2131361945;
        public static int countryFlag = 2131361950;
        public static int countryName = 2131361951;
        public static int dSpeedText = 2131361957;
        public static int dayLicenseText = 2131361960;
        public static int descriptionText = 2131361967;
        public static int emailEditText = 2131361998;
        public static int emailLinear = 2131361999;
        public static int fastAuthBtn = 2131362010;
        public static int header = 2131362036;
        public static int headerBottomLine = 2131362037;
        public static int headerParent = 2131362038;
        public static int home = 2131362042;
        public static int icon_code = 2131362048;
        public static int icon_email = 2131362049;
        public static int infoText = 2131362060;
        public static int installAppVersion = 2131362061;
        public static int isPremiumCountry = 2131362064;
        public static int loginActivity = 2131362080;
        public static int loginCodeActivity = 2131362081;
        public static int logoutBtn = 2131362082;
        public static int logoutLayout = 2131362083;
        public static int main = 2131362085;
        public static int menuHomeButton = 2131362111;
        public static int menuProfileButton = 2131362112;
        public static int menuServerButton = 2131362113;
        public static int messageText = 2131362115;
        public static int nextPaymentDateText = 2131362159;
        public static int nextPaymentLinear = 2131362160;
        public static int nextPaymentText = 2131362161;
        public static int paymentWebView = 2131362200;
        public static int pingText = 2131362204;
        public static int premiumBanner = 2131362207;
        public static int priceText = 2131362209;
        public static int profileLayout = 2131362210;
        public static int progressBar = 2131362211;
        public static int progressBarLoadData = 2131362212;
        public static int publicOffersBtn = 2131362216;
        public static int recyclerTariffsView = 2131362220;
        public static int recyclerView = 2131362221;
        public static int selectOptimalServerLayout = 2131362252;
        public static int serverButton = 2131362256;
        public static int serverLayout = 2131362257;
        public static int signInButtonGoogle = 2131362265;
        public static int stateConnectionShape = 2131362291;
        public static int stateConnectionText = 2131362292;
        public static int state_connection = 2131362293;
        public static int supportBtn = 2131362300;
        public static int tariffLayout = 2131362316;
        public static int tariffName = 2131362317;
        public static int tariffsBtn = 2131362318;
        public static int topSpend = 2131362342;
        public static int trafficSpendLayout = 2131362344;
        public static int trafficSpendText = 2131362345;
        public static int trafficTotalText = 2131362346;
        public static int uSpeedText = 2131362358;
        public static int updatePostBtn = 2131362363;
        public static int upper_logotype = 2131362364;
        public static int userEmail = 2131362366;
        public static int userLicenseAndAuth = 2131362367;
        public static int userLicenseDays = 2131362368;
        public static int userUniqueId = 2131362369;
        public static int versionApp = 2131362371;
        public static int vpnStateButton = 2131362383;
        public static int vpnStateButtonShape = 2131362384;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_countries = 2131558428;
        public static int activity_home = 2131558429;
        public static int activity_login = 2131558430;
        public static int activity_login_code = 2131558431;
        public static int activity_main = 2131558432;
        public static int activity_payment = 2131558433;
        public static int activity_profile = 2131558434;
        public static int activity_tariffs = 2131558435;
        public static int activity_update = 2131558436;
        public static int loader_fragment = 2131558458;
        public static int server_adapter = 2131558519;
        public static int tariff_adapter = 2131558521;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_banner = 2131689473;
        public static int ic_banner_2 = 2131689474;
        public static int ic_channel = 2131689475;
        public static int ic_launcher = 2131689476;
        public static int ic_launcher_logo = 2131689478;
        public static int ic_launcher_logo_round = 2131689479;
        public static int ic_launcher_round = 2131689480;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int drasazo = 2131820544;

        private raw() {
        }
    }

    public static final class string {
        public static int activate = 2131886130;
        public static int activate_code = 2131886131;
        public static int app_name = 2131886148;
        public static int auth = 2131886162;
        public static int auth_code = 2131886163;
        public static int auth_enter = 2131886166;
        public static int automatic_location = 2131886170;
        public static int button_connection = 2131886193;
        public static int channel_name_background = 2131886212;
        public static int clear_text = 2131886226;
        public static int connect_device = 2131886257;
        public static int continueBtn = 2131886264;
        public static int downloading_update = 2131886314;
        public static int email = 2131886320;
        public static int email_icon = 2131886321;
        public static int loading = 2131886436;
        public static int login_account = 2131886442;
        public static int login_code_screen_description = 2131886443;
        public static int login_screen_description = 2131886444;
        public static int login_screen_description_two = 2131886445;
        public static int login_with_email = 2131886446;
        public static int logout = 2131886447;
        public static int next_payment = 2131886572;
        public static int payment = 2131886621;
        public static int premium_main_message_description = 2131886630;
        public static int premium_main_message_title = 2131886631;
        public static int profile_activity = 2131886633;
        public static int public_offer = 2131886638;
        public static int request_code = 2131886668;
        public static int server_layout = 2131886701;
        public static int settings_activity = 2131886708;
        public static int state_connected = 2131886728;
        public static int state_connecting = 2131886729;
        public static int state_disconnected = 2131886730;
        public static int statusline_bytecount = 2131886749;
        public static int support = 2131886752;
        public static int tariff = 2131886756;
        public static int tariffs = 2131886757;
        public static int test = 2131886758;
        public static int volume_byte = 2131886796;
        public static int volume_gbyte = 2131886797;
        public static int volume_kbyte = 2131886798;
        public static int volume_mbyte = 2131886799;
        public static int web_client_id = 2131886816;

        private string() {
        }
    }

    public static final class style {
        public static int ProgressBarStyle = 2131951940;
        public static int Theme_DrasazoVPN = 2131952162;
        public static int animation = 2131952745;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082689;
        public static int data_extraction_rules = 2132082690;
        public static int file_path = 2132082691;
        public static int network_security_config = 2132082692;

        private xml() {
        }
    }

    private R() {
    }
}
