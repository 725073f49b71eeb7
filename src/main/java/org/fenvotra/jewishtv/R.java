package org.fenvotra.jewishtv;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int slide_in_left = 2130968620;
        public static int slide_in_right = 2130968621;
        public static int slide_out_left = 2130968622;
        public static int slide_out_right = 2130968623;
    }

    public static final class attr {
        private attr() {
        }

        public static int actionBarLogo = 2130771972;
        public static int fenvotraOrgDrawable = 2130772152;
        public static int colorAccent = 2130772223;
        public static int colorAccentSecondary = 2130772224;
        public static int colorPrimary = 2130772256;
        public static int colorPrimaryDark = 2130772258;
        public static int colorPrimarySemiTransparent = 2130772262;
        public static int iconColor = 2130772542;
        public static int inactiveTextColor = 2130772561;
        public static int nowPlayingBackgroundColor = 2130772867;
        public static int strongTitleColor = 2130773063;
        public static int textColor = 2130773162;
    }

    public static final class color {
        private color() {
        }

        public static int colorAccent = 2131099699;
        public static int colorAccentSecondary = 2131099700;
        public static int colorPrimary = 2131099701;
        public static int colorPrimaryDark = 2131099702;
        public static int colorPrimarySemiTransparent = 2131099703;
        public static int darkColorAccent = 2131099715;
        public static int darkColorAccentSecondary = 2131099716;
        public static int darkColorPrimary = 2131099717;
        public static int darkColorPrimaryDark = 2131099718;
        public static int darkColorPrimarySemiTransparent = 2131099719;
        public static int darkIconColor = 2131099720;
        public static int darkInactiveTextColor = 2131099721;
        public static int darkNowPlayingBackgroundColor = 2131099722;
        public static int darkStrongTitleColor = 2131099723;
        public static int darkTextColor = 2131099724;
        public static int iconColor = 2131099780;
        public static int icon_background = 2131099781;
        public static int inactiveTextColor = 2131099782;
        public static int nowPlayingBackgroundColor = 2131100457;
        public static int strongTitleColor = 2131100472;
        public static int textColor = 2131100479;
        public static int textColorPrimary = 2131100480;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int fenvotra_dark = 2131230849;
        public static int fenvotra_light = 2131230850;
        public static int close_button = 2131230851;
        public static int dark_logo = 2131230871;
        public static int favadd = 2131230958;
        public static int favaddxml = 2131230959;
        public static int ic_close_button = 2131230974;
        public static int ic_fullscreen_expand = 2131230977;
        public static int ic_fullscreen_skrink = 2131230978;
        public static int ic_launcher_background = 2131231012;
        public static int ic_pause_button = 2131231157;
        public static int ic_play_button = 2131231158;
        public static int logo = 2131231170;
        public static int more = 2131231268;
        public static int morenew = 2131231269;
        public static int morexml = 2131231270;
        public static int notification_icon = 2131231346;
        public static int placeholder = 2131231353;
        public static int ripple = 2131231354;
        public static int rounded_corner = 2131231355;
        public static int search = 2131231356;
        public static int searchxml = 2131231357;
        public static int selector_btn = 2131231358;
        public static int share = 2131231359;
        public static int sharexml = 2131231360;
        public static int speed = 2131231361;
        public static int tab_layout_background = 2131231362;
        public static int white_x_button = 2131231366;
    }

    public static final class id {
        private id() {
        }

        public static int ActionBarWrapper = 2131361793;
        public static int XButton = 2131361807;
        public static int aboutFrame = 2131361808;
        public static int action_search = 2131361863;
        public static int adBannerImage = 2131361867;
        public static int adImage = 2131361868;
        public static int adTextField = 2131361869;
        public static int author = 2131361885;
        public static int autoplayEnabled = 2131361890;
        public static int autoplayNext = 2131361891;
        public static int body = 2131361898;
        public static int btnMore = 2131361909;
        public static int buttonAddComment = 2131361910;
        public static int buttonAddToMyList = 2131361911;
        public static int buttonShare = 2131361913;
        public static int castContainer = 2131361919;
        public static int castControls = 2131361920;
        public static int category_recyclerview = 2131361921;
        public static int category_title = 2131361922;
        public static int comment = 2131361941;
        public static int contactUsButton = 2131361945;
        public static int container = 2131361946;
        public static int continuePlayingInBackground = 2131361950;
        public static int countdownContainer = 2131361954;
        public static int countdownDate = 2131361955;
        public static int countdownTime = 2131361956;
        public static int creditsTextView = 2131361959;
        public static int darkModeSwitch = 2131361965;
        public static int date = 2131361966;
        public static int description = 2131361974;
        public static int donateButton = 2131361988;
        public static int email = 2131362006;
        public static int exo_fullscreen_button = 2131362034;
        public static int exo_fullscreen_icon = 2131362035;
        public static int exo_speed = 2131362060;
        public static int forceLowQuality = 2131362086;
        public static int in_response_to = 2131362115;
        public static int infoTable = 2131362119;
        public static int infoTableLoadingIndicator = 2131362120;
        public static int loadingIndicator = 2131362139;
        public static int location = 2131362140;
        public static int logo = 2131362141;
        public static int main_media_frame = 2131362143;
        public static int media_route_menu_item = 2131362171;
        public static int menu = 2131362172;
        public static int moreAppsButton = 2131362182;
        public static int name = 2131362269;
        public static int nextVideoCancelButton = 2131362280;
        public static int nextVideoOverlay = 2131362281;
        public static int nextVideoProgressBar = 2131362282;
        public static int nextVideoTitle = 2131362283;
        public static int noContentDisplayed = 2131362284;
        public static int noResultsFound = 2131362285;
        public static int noResultsSaved = 2131362286;
        public static int numberOfChildrenOrDuration = 2131362295;
        public static int optin = 2131362314;
        public static int optionsFrame = 2131362315;
        public static int pager = 2131362320;
        public static int placeholder = 2131362332;
        public static int playPauseButton = 2131362333;
        public static int recyclerview = 2131362343;
        public static int relatedTable = 2131362344;
        public static int relatedTitle = 2131362345;
        public static int relatedWheel = 2131362346;
        public static int reply_button = 2131362347;
        public static int response_separator = 2131362349;
        public static int rootView = 2131362355;
        public static int root_view = 2131362356;
        public static int screenshot = 2131362364;
        public static int search = 2131362370;
        public static int stack = 2131362411;
        public static int subject = 2131362422;
        public static int subscribe = 2131362425;
        public static int tabLayout = 2131362428;
        public static int title = 2131362461;
        public static int user_circle = 2131362484;
        public static int versionTextView = 2131362485;
        public static int videoAuthor = 2131362487;
        public static int videoContainer = 2131362488;
        public static int videoMainContainer = 2131362489;
        public static int videoTitle = 2131362490;
        public static int videoView = 2131362491;
        public static int whiteXButton = 2131362504;
    }

    public static final class layout {
        private layout() {
        }

        public static int about = 2131558428;
        public static int activitity_videoviewdeletethis = 2131558429;
        public static int activity_main = 2131558430;
        public static int activity_search = 2131558431;
        public static int activity_series = 2131558432;
        public static int activity_videoview = 2131558433;
        public static int article_item = 2131558434;
        public static int article_item_root = 2131558435;
        public static int article_list_item = 2131558436;
        public static int categories_header = 2131558439;
        public static int comment = 2131558440;
        public static int dialog_postcomment = 2131558457;
        public static int exo_cast_control_view = 2131558458;
        public static int exo_playback_control_view = 2131558461;
        public static int exo_simple_player_view = 2131558466;
        public static int fragment_about = 2131558471;
        public static int fragment_categories = 2131558472;
        public static int fragment_dummy = 2131558473;
        public static int fragment_home = 2131558474;
        public static int fragment_list = 2131558475;
        public static int fragment_search = 2131558476;
        public static int fragment_series = 2131558477;
        public static int home_section = 2131558478;
        public static int info_table_add_comment = 2131558481;
        public static int info_table_comment = 2131558482;
        public static int info_table_header = 2131558483;
        public static int logo = 2131558484;
        public static int now_playing = 2131558575;
    }

    public static final class menu {
        private menu() {
        }

        public static int menu_main = 2131689472;
        public static int menu_player = 2131689473;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int icon = 2131755008;
        public static int icon_foreground = 2131755009;
        public static int icon_round = 2131755010;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131951644;
        public static int credits = 2131951682;
        public static int default_web_client_id = 2131951684;
        public static int firebase_database_url = 2131951763;
        public static int gcm_defaultSenderId = 2131951764;
        public static int google_api_key = 2131951765;
        public static int google_app_id = 2131951766;
        public static int google_crash_reporting_api_key = 2131951767;
        public static int google_storage_bucket = 2131951768;
        public static int myListCategory = 2131951913;
        public static int noContentDisplayed = 2131951914;
        public static int noResultsSaved = 2131951915;
        public static int no_duration_placeholder = 2131951916;
        public static int notification_channel_description = 2131951917;
        public static int notification_channel_name = 2131951918;
        public static int notification_channel_name_background = 2131951919;
        public static int project_id = 2131951925;
        public static int visit_jewishkids = 2131951933;
    }

    public static final class style {
        private style() {
        }

        public static int ActionBarTheme = 2132017152;
        public static int ActionBarTheme_Dark = 2132017153;
        public static int AppTheme = 2132017165;
        public static int AppTheme_Dark = 2132017166;
        public static int CustomMediaRouteButtonStyle = 2132017446;
        public static int CustomMediaRouterTheme = 2132017447;
        public static int CustomMediaRouterTheme_Dark = 2132017448;
        public static int CustomMediaRouterTheme_Light = 2132017449;
        public static int DarkCustomMediaRouterTheme = 2132017450;
        public static int Divider = 2132017451;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] GlobalAttrDeclare = {2130771972, 2130772152, 2130772223, 2130772224, 2130772256, 2130772258, 2130772262, 2130772542, 2130772561, 2130772867, 2130773063, 2130773162};
        public static int GlobalAttrDeclare_actionBarLogo = 0;
        public static int GlobalAttrDeclare_fenvotraOrgDrawable = 1;
        public static int GlobalAttrDeclare_colorAccent = 2;
        public static int GlobalAttrDeclare_colorAccentSecondary = 3;
        public static int GlobalAttrDeclare_colorPrimary = 4;
        public static int GlobalAttrDeclare_colorPrimaryDark = 5;
        public static int GlobalAttrDeclare_colorPrimarySemiTransparent = 6;
        public static int GlobalAttrDeclare_iconColor = 7;
        public static int GlobalAttrDeclare_inactiveTextColor = 8;
        public static int GlobalAttrDeclare_nowPlayingBackgroundColor = 9;
        public static int GlobalAttrDeclare_strongTitleColor = 10;
        public static int GlobalAttrDeclare_textColor = 11;
        public static int[] aboutStyleable = {2130772152};
        public static int aboutStyleable_fenvotraOrgDrawable = 0;
        public static int[] actionBarStyleable = {2130771972};
        public static int actionBarStyleable_actionBarLogo = 0;
        public static int[] iconStyleable = {2130772542};
        public static int iconStyleable_iconColor = 0;
        public static int[] textViewStyleable = {2130772561, 2130773063, 2130773162};
        public static int textViewStyleable_inactiveTextColor = 0;
        public static int textViewStyleable_strongTitleColor = 1;
        public static int textViewStyleable_textColor = 2;
    }

    public static final class xml {
        private xml() {
        }

        public static int network_security_config = 2132148226;
    }
}
