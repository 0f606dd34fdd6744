package me.calvotro.free.imagehunter;

public final class R {
    public static final class array {
        public static final int content_types = 0x7f050000;
        public static final int size = 0x7f050001;
        public static final int aspect_ratio = 0x7f050002;
        public static final int filetypes = 0x7f050003;
        public static final int coloration = 0x7f050004;
        public static final int usage_rights = 0x7f050005;
        public static final int safesearch = 0x7f050006;
        public static final int select_language = 0x7f050007;
        public static final int content_types_values = 0x7f050008;
        public static final int size_values = 0x7f050009;
        public static final int aspect_ratio_values = 0x7f05000a;
        public static final int filetypes_values = 0x7f05000b;
        public static final int coloration_values = 0x7f05000c;
        public static final int usage_rights_values = 0x7f05000d;
        public static final int safesearch_values = 0x7f05000e;
        public static final int select_language_values = 0x7f05000f;
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int apk = 0x7f020000;
        public static final int btn_save = 0x7f020001;
        public static final int btn_save_focused = 0x7f020002;
        public static final int btn_save_normal = 0x7f020003;
        public static final int btn_save_pressed = 0x7f020004;
        public static final int btn_set_as = 0x7f020005;
        public static final int btn_set_as_focused = 0x7f020006;
        public static final int btn_set_as_normal = 0x7f020007;
        public static final int btn_set_as_pressed = 0x7f020008;
        public static final int btn_share = 0x7f020009;
        public static final int btn_share_focused = 0x7f02000a;
        public static final int btn_share_normal = 0x7f02000b;
        public static final int btn_share_pressed = 0x7f02000c;
        public static final int doc = 0x7f02000d;
        public static final int document = 0x7f02000e;
        public static final int excel = 0x7f02000f;
        public static final int folder = 0x7f020010;
        public static final int folder_add = 0x7f020011;
        public static final int folder_up = 0x7f020012;
        public static final int font = 0x7f020013;
        public static final int ic_btn_search = 0x7f020014;
        public static final int ic_btn_speak_now = 0x7f020015;
        public static final int icon = 0x7f020016;
        public static final int jar = 0x7f020017;
        public static final int lock = 0x7f020018;
        public static final int movies = 0x7f020019;
        public static final int music = 0x7f02001a;
        public static final int pdf = 0x7f02001b;
        public static final int picture_frame = 0x7f02001c;
        public static final int pictures = 0x7f02001d;
        public static final int ppt = 0x7f02001e;
        public static final int rar = 0x7f02001f;
        public static final int readonly = 0x7f020020;
        public static final int xls = 0x7f020021;
    }

    public static final class id {
        public static final int button = 0x7f080006;
        public static final int list = 0x7f080005;
        public static final int ads = 0x7f080007;
        public static final int image = 0x7f080008;
        public static final int actions = 0x7f080009;
        public static final int set_as = 0x7f08000a;
        public static final int share = 0x7f08000b;
        public static final int save = 0x7f08000c;
        public static final int save_path = 0x7f080000;
        public static final int save_file = 0x7f080001;
        public static final int directory = 0x7f080002;
        public static final int folder_add = 0x7f080003;
        public static final int folder_up = 0x7f080004;
        public static final int file_icon = 0x7f08000d;
        public static final int file_name = 0x7f08000e;
        public static final int file_size = 0x7f08000f;
        public static final int last_modified = 0x7f080010;
        public static final int query = 0x7f080011;
        public static final int text_search = 0x7f080012;
        public static final int voice_search = 0x7f080013;
        public static final int webview = 0x7f080014;
        public static final int title_bar = 0x7f080015;
        public static final int right_title = 0x7f080016;
        public static final int settings_menu_id = 0x7f080017;
        public static final int about_menu_id = 0x7f080018;
        public static final int exit_menu_id = 0x7f080019;
        public static final int share_menu_id = 0x7f08001a;
        public static final int set_as_menu_id = 0x7f08001b;
        public static final int save_menu_id = 0x7f08001c;
    }

    public static final class layout {
        public static final int dialog_save = 0x7f030001;
        public static final int dialog_filename = 0x7f030000;
        public static final int item_file = 0x7f030003;
        public static final int image_view = 0x7f030002;
        public static final int list_images = 0x7f030004;
        public static final int title = 0x7f030005;
    }

    public static final class menu {
        public static final int images = 0x7f070000;
        public static final int view = 0x7f070001;
    }

    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int search_hint = 0x7f060001;
        public static final int searching = 0x7f060002;
        public static final int prompt = 0x7f060003;
        public static final int unknown_host = 0x7f060004;
        public static final int insert_sdcard = 0x7f060005;
        public static final int mkdir_failed = 0x7f060006;
        public static final int settings = 0x7f060007;
        public static final int about = 0x7f060008;
        public static final int exit = 0x7f060009;
        public static final int share = 0x7f06000a;
        public static final int set_as = 0x7f06000b;
        public static final int save = 0x7f06000c;
        public static final int select = 0x7f06000d;
        public static final int folder_add = 0x7f06000e;
        public static final int filename_warning = 0x7f06000f;
        public static final int about_message = 0x7f060010;
        public static final int are_you_sure = 0x7f060011;
        public static final int hide = 0x7f060012;
        public static final int send_image = 0x7f060013;
        public static final int set_image = 0x7f060014;
        public static final int save_image = 0x7f060015;
        public static final int no_way_to_share_image = 0x7f060016;
        public static final int no_way_to_set_image = 0x7f060017;
        public static final int search_settings = 0x7f060018;
        public static final int content_types = 0x7f060019;
        public static final int content_types_summary = 0x7f06001a;
        public static final int size = 0x7f06001b;
        public static final int size_summary = 0x7f06001c;
        public static final int aspect_ratio = 0x7f06001d;
        public static final int aspect_ratio_summary = 0x7f06001e;
        public static final int filetypes = 0x7f06001f;
        public static final int filetypes_summary = 0x7f060020;
        public static final int coloration = 0x7f060021;
        public static final int coloration_summary = 0x7f060022;
        public static final int domain = 0x7f060023;
        public static final int domain_summary = 0x7f060024;
        public static final int usage_rights = 0x7f060025;
        public static final int usage_rights_summary = 0x7f060026;
        public static final int safe_search = 0x7f060027;
        public static final int safe_search_summary = 0x7f060028;
        public static final int cache_settings = 0x7f060029;
        public static final int clear_cache = 0x7f06002a;
        public static final int clear_cache_summary = 0x7f06002b;
        public static final int clear_cache_on_init = 0x7f06002c;
        public static final int language_settings = 0x7f06002d;
        public static final int select_language = 0x7f06002e;
        public static final int select_language_summary = 0x7f06002f;
        public static final int advanced_settings = 0x7f060030;
        public static final int auto_update = 0x7f060031;
        public static final int auto_update_summary = 0x7f060032;
        public static final int reset_to_default = 0x7f060033;
        public static final int reset_to_default_summary = 0x7f060034;
        public static final int search_Einstellungen = 0x7f060035;
    }

    public static final class xml {
        public static final int preferences = 0x7f040000;
    }
}
