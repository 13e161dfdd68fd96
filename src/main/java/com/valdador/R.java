package com.valdador;

public final class R {
    public static final class anim {
        public static final int fade=0x7f040000;
        
        public static final int slide_left=0x7f040001;
        
        public static final int slide_left_in=0x7f040002;
        
        public static final int slide_left_out=0x7f040003;
        
        public static final int slide_right=0x7f040004;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int gray=0x7f060000;
        
        public static final int green=0x7f060001;
        
        public static final int red=0x7f060002;
    }
    public static final class drawable {
        public static final int album_on=0x7f020000;
        
        public static final int album_over=0x7f020001;
        
        public static final int album_view=0x7f020002;
        
        public static final int amex=0x7f020003;
        
        public static final int available=0x7f020004;
        
        public static final int bag_box=0x7f020005;
        
        public static final int basket=0x7f020006;
        
        public static final int bg1=0x7f020007;
        
        public static final int bg2=0x7f020008;
        
        public static final int bg3=0x7f020009;
        
        public static final int bg4=0x7f02000a;
        
        public static final int bg5=0x7f02000b;
        
        public static final int bg6=0x7f02000c;
        
        public static final int bg7=0x7f02000d;
        
        public static final int bg_round_left=0x7f02000e;
        
        public static final int bg_round_right=0x7f02000f;
        
        public static final int bg_strip=0x7f020010;
        
        public static final int biography=0x7f020011;
        
        public static final int biography_over=0x7f020012;
        
        public static final int biography_view=0x7f020013;
        
        public static final int blog=0x7f020014;
        
        public static final int blog_over=0x7f020015;
        
        public static final int blog_view=0x7f020016;
        
        public static final int bottom_round_green=0x7f020017;
        
        public static final int bottom_round_red=0x7f020018;
        
        public static final int buy_btn=0x7f020019;
        
        public static final int c_s_r_on=0x7f02001a;
        
        public static final int c_s_r_ov=0x7f02001b;
        
        public static final int c_s_r_view=0x7f02001c;
        
        public static final int checkout=0x7f02001d;
        
        public static final int clothing_on=0x7f02001e;
        
        public static final int clothing_over=0x7f02001f;
        
        public static final int clothing_view=0x7f020020;
        
        public static final int cloud=0x7f020021;
        
        public static final int default_img=0x7f020022;
        
        public static final int delete=0x7f020023;
        
        public static final int discover=0x7f020024;
        
        public static final int dj_diary=0x7f020025;
        
        public static final int dj_diary_over=0x7f020026;
        
        public static final int dj_diary_view=0x7f020027;
        
        public static final int error=0x7f020028;
        
        public static final int facebook=0x7f020029;
        
        public static final int file=0x7f02002a;
        
        public static final int flyers=0x7f02002b;
        
        public static final int flyers_over=0x7f02002c;
        
        public static final int flyers_view=0x7f02002d;
        
        public static final int folder=0x7f02002e;
        
        public static final int gallery=0x7f02002f;
        
        public static final int gallery_over=0x7f020030;
        
        public static final int gallery_view=0x7f020031;
        
        public static final int gr=0x7f020032;
        
        public static final int grey_btn=0x7f020033;
        
        public static final int grey_btn1=0x7f020034;
        
        public static final int grey_strip=0x7f020035;
        
        public static final int icon=0x7f020036;
        
        public static final int image_not_found=0x7f020037;
        
        public static final int intro_1=0x7f020038;
        
        public static final int intro_2=0x7f020039;
        
        public static final int light_black=0x7f02003a;
        
        public static final int loading=0x7f02003b;
        
        public static final int mastercard=0x7f02003c;
        
        public static final int merchandise_on=0x7f02003d;
        
        public static final int merchandise_over=0x7f02003e;
        
        public static final int merchandise_view=0x7f02003f;
        
        public static final int next_on=0x7f020040;
        
        public static final int next_over=0x7f020041;
        
        public static final int next_view=0x7f020042;
        
        public static final int not_available=0x7f020043;
        
        public static final int p_g_on=0x7f020044;
        
        public static final int p_g_ov=0x7f020045;
        
        public static final int p_g_view=0x7f020046;
        
        public static final int p_s_on=0x7f020047;
        
        public static final int p_s_ov=0x7f020048;
        
        public static final int p_s_view=0x7f020049;
        
        public static final int pause_on=0x7f02004a;
        
        public static final int pause_over=0x7f02004b;
        
        public static final int pause_view=0x7f02004c;
        
        public static final int play_on=0x7f02004d;
        
        public static final int play_over=0x7f02004e;
        
        public static final int play_view=0x7f02004f;
        
        public static final int podcast=0x7f020050;
        
        public static final int podcast_over=0x7f020051;
        
        public static final int podcast_view=0x7f020052;
        
        public static final int prev_on=0x7f020053;
        
        public static final int prev_over=0x7f020054;
        
        public static final int prev_view=0x7f020055;
        
        public static final int purchased_icon=0x7f020056;
        
        public static final int push_off=0x7f020057;
        
        public static final int push_on=0x7f020058;
        
        public static final int remove=0x7f020059;
        
        public static final int round_green_bg=0x7f02005a;
        
        public static final int round_red_bg=0x7f02005b;
        
        public static final int round_white_bg=0x7f02005c;
        
        public static final int save=0x7f02005d;
        
        public static final int social_media=0x7f02005e;
        
        public static final int social_media_over=0x7f02005f;
        
        public static final int social_media_view=0x7f020060;
        
        public static final int steve_img=0x7f020061;
        
        public static final int stop_on=0x7f020062;
        
        public static final int stop_over=0x7f020063;
        
        public static final int stop_view=0x7f020064;
        
        public static final int store=0x7f020065;
        
        public static final int store_over=0x7f020066;
        
        public static final int store_view=0x7f020067;
        
        public static final int test=0x7f020068;
        
        public static final int transp=0x7f020069;
        
        public static final int transparent=0x7f02006a;
        
        public static final int transparent_black=0x7f02006b;
        
        public static final int twitter=0x7f02006c;
        
        public static final int videos=0x7f02006d;
        
        public static final int videos_over=0x7f02006e;
        
        public static final int videos_view=0x7f02006f;
        
        public static final int visacard=0x7f020070;
        
        public static final int youtube=0x7f020071;
    }
    public static final class id {
        public static final int acct=0x7f070061;
        
        public static final int ad=0x7f070073;
        
        public static final int add=0x7f070053;
        
        public static final int address=0x7f07006c;
        
        public static final int album=0x7f0700a4;
        
        public static final int amex_card=0x7f07005e;
        
        public static final int amount=0x7f070059;
        
        public static final int base=0x7f070004;
        
        public static final int basket=0x7f07009c;
        
        public static final int basket_header=0x7f070003;
        
        public static final int biography_tilted=0x7f070046;
        
        public static final int blog_header=0x7f07007b;
        
        public static final int blog_text=0x7f07007f;
        
        public static final int blog_tilted=0x7f070040;
        
        public static final int blog_title=0x7f07007e;
        
        public static final int buy=0x7f07009e;
        
        public static final int cancel=0x7f07006f;
        
        public static final int card_row=0x7f070060;
        
        public static final int cards=0x7f07005b;
        
        public static final int checkout=0x7f07009a;
        
        public static final int city=0x7f070032;
        
        public static final int clothes_header=0x7f0700a1;
        
        public static final int clothing=0x7f0700a5;
        
        public static final int cloud=0x7f070099;
        
        public static final int comment=0x7f07007c;
        
        public static final int comment_list=0x7f070081;
        
        public static final int cont=0x7f07006e;
        
        public static final int content=0x7f07001c;
        
        public static final int country=0x7f070033;
        
        public static final int country_code=0x7f07006a;
        
        public static final int cvv2=0x7f070063;
        
        public static final int cvv_row=0x7f070062;
        
        public static final int description=0x7f07009f;
        
        public static final int discover_card=0x7f07005f;
        
        public static final int dj_diary_text=0x7f07008b;
        
        public static final int dj_diary_tilted=0x7f070044;
        
        public static final int email=0x7f070066;
        
        public static final int event_date=0x7f070030;
        
        public static final int expiry=0x7f070065;
        
        public static final int expiry_row=0x7f070064;
        
        public static final int facebook=0x7f070097;
        
        public static final int fdButtonCancel=0x7f070025;
        
        public static final int fdButtonCreate=0x7f070026;
        
        public static final int fdButtonNew=0x7f070020;
        
        public static final int fdButtonSelect=0x7f070021;
        
        public static final int fdEditTextFile=0x7f070024;
        
        public static final int fdLinearLayoutCreate=0x7f070022;
        
        public static final int fdLinearLayoutList=0x7f07001e;
        
        public static final int fdLinearLayoutSelect=0x7f07001f;
        
        public static final int fdrowimage=0x7f070028;
        
        public static final int fdrowtext=0x7f070029;
        
        public static final int fields_table=0x7f070058;
        
        public static final int first_name=0x7f070067;
        
        public static final int flyer_download_text_view=0x7f07002a;
        
        public static final int flyer_download_view=0x7f070083;
        
        public static final int flyer_empty_view=0x7f070084;
        
        public static final int flyer_gallery=0x7f070085;
        
        public static final int flyer_header=0x7f070082;
        
        public static final int flyers_tilted=0x7f07003a;
        
        public static final int form_complete_text=0x7f070056;
        
        public static final int gallery=0x7f07008a;
        
        public static final int gallery_download_text_view=0x7f07002c;
        
        public static final int gallery_download_view=0x7f070087;
        
        public static final int gallery_empty_view=0x7f070088;
        
        public static final int gallery_header=0x7f070086;
        
        public static final int gallery_tilted=0x7f070038;
        
        public static final int get_biography=0x7f070047;
        
        public static final int get_blog=0x7f070041;
        
        public static final int get_flyer=0x7f07003b;
        
        public static final int get_gallery=0x7f070039;
        
        public static final int get_gig=0x7f070045;
        
        public static final int get_podcast=0x7f07003f;
        
        public static final int get_store=0x7f070037;
        
        public static final int get_videos=0x7f07003d;
        
        public static final int gig_list=0x7f07008d;
        
        public static final int header=0x7f070018;
        
        public static final int image=0x7f070008;
        
        public static final int img=0x7f070089;
        
        public static final int item_count=0x7f07009b;
        
        public static final int item_price=0x7f07000e;
        
        public static final int item_price_currency_text=0x7f07000d;
        
        public static final int item_price_text=0x7f07000c;
        
        public static final int last_name=0x7f070068;
        
        public static final int list=0x7f070006;
        
        public static final int master_card=0x7f07005d;
        
        public static final int media=0x7f070043;
        
        public static final int merchandise=0x7f0700a6;
        
        public static final int mobFoxView=0x7f070001;
        
        public static final int next=0x7f070051;
        
        public static final int no=0x7f070069;
        
        public static final int no_basket_list_view=0x7f070005;
        
        public static final int no_basket_text=0x7f070007;
        
        public static final int no_blog_comment=0x7f070080;
        
        public static final int no_blog_view=0x7f07007d;
        
        public static final int no_gig_view=0x7f07008c;
        
        public static final int no_purchase_list_view=0x7f070072;
        
        public static final int no_store_list_view=0x7f0700a2;
        
        public static final int no_store_text=0x7f0700a3;
        
        public static final int no_videos_view=0x7f070095;
        
        public static final int parent=0x7f070000;
        
        public static final int path=0x7f070027;
        
        public static final int personal_gallery=0x7f07002f;
        
        public static final int picker=0x7f07004b;
        
        public static final int picker_month=0x7f070049;
        
        public static final int picker_year=0x7f07004a;
        
        public static final int play=0x7f07004f;
        
        public static final int playall=0x7f07008f;
        
        public static final int podcast_empty_view=0x7f070090;
        
        public static final int podcast_header=0x7f07008e;
        
        public static final int podcast_list=0x7f070091;
        
        public static final int podcast_tilted=0x7f07003e;
        
        public static final int posted_date=0x7f07001b;
        
        public static final int posted_text=0x7f07001a;
        
        public static final int press_shots=0x7f07002d;
        
        public static final int prev=0x7f07004e;
        
        public static final int price=0x7f070076;
        
        public static final int price_currency_text=0x7f070075;
        
        public static final int price_text=0x7f070074;
        
        public static final int progess=0x7f07002b;
        
        public static final int progress_loader=0x7f070093;
        
        public static final int purchase_header=0x7f070071;
        
        public static final int purchased=0x7f07007a;
        
        public static final int push=0x7f070035;
        
        public static final int push_list=0x7f070092;
        
        public static final int quantity=0x7f07000b;
        
        public static final int quantity_text=0x7f07000a;
        
        public static final int relativeLayout01=0x7f07001d;
        
        public static final int remove=0x7f07000f;
        
        public static final int root=0x7f070002;
        
        public static final int round_bg_left=0x7f07004d;
        
        public static final int round_bg_right=0x7f070050;
        
        public static final int scroll=0x7f070055;
        
        public static final int seekbar=0x7f07004c;
        
        public static final int select_card_text=0x7f07005a;
        
        public static final int shipping=0x7f070079;
        
        public static final int shipping_currency_text=0x7f070078;
        
        public static final int shipping_price=0x7f070012;
        
        public static final int shipping_price_currency_text=0x7f070011;
        
        public static final int shipping_price_text=0x7f070010;
        
        public static final int shipping_text=0x7f070077;
        
        public static final int single_releases=0x7f07002e;
        
        public static final int size=0x7f070014;
        
        public static final int size_text=0x7f070013;
        
        public static final int social_media_tilted=0x7f070042;
        
        public static final int state=0x7f07006b;
        
        public static final int status=0x7f07009d;
        
        public static final int stop=0x7f070052;
        
        public static final int store_header=0x7f0700a0;
        
        public static final int store_tilted=0x7f070036;
        
        public static final int sub=0x7f070054;
        
        public static final int text=0x7f070019;
        
        public static final int textViewFilename=0x7f070023;
        
        public static final int time=0x7f070057;
        
        public static final int title=0x7f070009;
        
        public static final int top_bar=0x7f070070;
        
        public static final int total_amt=0x7f0700ad;
        
        public static final int total_amt_currency_text=0x7f0700ac;
        
        public static final int total_amt_text=0x7f0700ab;
        
        public static final int total_price=0x7f070017;
        
        public static final int total_price_currency_text=0x7f070016;
        
        public static final int total_price_text=0x7f070015;
        
        public static final int trans_date=0x7f0700aa;
        
        public static final int trans_date_text=0x7f0700a9;
        
        public static final int trans_id=0x7f0700a8;
        
        public static final int trans_id_text=0x7f0700a7;
        
        public static final int tweet=0x7f0700ae;
        
        public static final int twitter=0x7f070096;
        
        public static final int url=0x7f070034;
        
        public static final int venue=0x7f070031;
        
        public static final int video_header=0x7f070094;
        
        public static final int video_tilted=0x7f07003c;
        
        public static final int videos_tilted=0x7f070048;
        
        public static final int visa_card=0x7f07005c;
        
        public static final int youtube=0x7f070098;
        
        public static final int zipcode=0x7f07006d;
    }
    public static final class layout {
        public static final int ad=0x7f030000;
        
        public static final int basket_list=0x7f030001;
        
        public static final int basket_list_no_content=0x7f030002;
        
        public static final int basket_list_row=0x7f030003;
        
        public static final int biography=0x7f030004;
        
        public static final int blog_comment_row=0x7f030005;
        
        public static final int divider_row_with_header=0x7f030006;
        
        public static final int file_dialog_main=0x7f030007;
        
        public static final int file_dialog_row=0x7f030008;
        
        public static final int flyer_donload_progress=0x7f030009;
        
        public static final int flyer_empty_view=0x7f03000a;
        
        public static final int flyer_gallery_row=0x7f03000b;
        
        public static final int gallery_download_progress=0x7f03000c;
        
        public static final int gallery_empty_view=0x7f03000d;
        
        public static final int gallery_row=0x7f03000e;
        
        public static final int gallery_selection_view=0x7f03000f;
        
        public static final int gig_row=0x7f030010;
        
        public static final int home=0x7f030011;
        
        public static final int main=0x7f030012;
        
        public static final int month_year_picker=0x7f030013;
        
        public static final int month_year_picker_dialog=0x7f030014;
        
        public static final int my_media_layout=0x7f030015;
        
        public static final int no_blog_comments_view=0x7f030016;
        
        public static final int no_blog_view=0x7f030017;
        
        public static final int no_gig_view=0x7f030018;
        
        public static final int number_picker=0x7f030019;
        
        public static final int paypal=0x7f03001a;
        
        public static final int podcast_download_progress=0x7f03001b;
        
        public static final int podcast_empty_view=0x7f03001c;
        
        public static final int podcast_row=0x7f03001d;
        
        public static final int purchase_list=0x7f03001e;
        
        public static final int purchase_list_row=0x7f03001f;
        
        public static final int purchased_items=0x7f030020;
        
        public static final int push_row=0x7f030021;
        
        public static final int show_blog=0x7f030022;
        
        public static final int show_blog_comment=0x7f030023;
        
        public static final int show_flyer=0x7f030024;
        
        public static final int show_gallery=0x7f030025;
        
        public static final int show_gig=0x7f030026;
        
        public static final int show_podcast=0x7f030027;
        
        public static final int show_push=0x7f030028;
        
        public static final int show_tweets=0x7f030029;
        
        public static final int show_videos=0x7f03002a;
        
        public static final int social_media=0x7f03002b;
        
        public static final int store_checkout_top_bar=0x7f03002c;
        
        public static final int store_item_detail=0x7f03002d;
        
        public static final int store_list=0x7f03002e;
        
        public static final int store_list_no_content=0x7f03002f;
        
        public static final int store_list_row=0x7f030030;
        
        public static final int store_selection_view=0x7f030031;
        
        public static final int transaction_row=0x7f030032;
        
        public static final int tweet_row=0x7f030033;
        
        public static final int videos_no_content_view=0x7f030034;
        
        public static final int videos_row=0x7f030035;
    }
    public static final class string {
        public static final int add_to_basket=0x7f050056;
        
        public static final int amount_text=0x7f050041;
        
        public static final int app_name=0x7f050001;
        
        public static final int approx=0x7f050057;
        
        public static final int available=0x7f05002e;
        
        public static final int basket=0x7f05004c;
        
        public static final int basket_change_due_to_store=0x7f050055;
        
        public static final int basket_item_delete_confirmation=0x7f05004d;
        
        public static final int biography_text=0x7f05000f;
        
        public static final int blog_text=0x7f05000b;
        
        public static final int cancel=0x7f050007;
        
        public static final int cant_read_folder=0x7f050003;
        
        public static final int clothes_list_header=0x7f050058;
        
        public static final int comment_text=0x7f050010;
        
        public static final int content_changed_text=0x7f050017;
        
        public static final int create=0x7f050008;
        
        public static final int currency=0x7f050044;
        
        public static final int currency_code=0x7f050045;
        
        public static final int download_stop_confirmation_text=0x7f050027;
        
        public static final int download_successfull_text=0x7f050028;
        
        public static final int empty_basket=0x7f05004b;
        
        public static final int file_name=0x7f050006;
        
        public static final int flyer_download_text=0x7f05001e;
        
        public static final int flyer_no_image_text=0x7f05001f;
        
        public static final int flyer_text=0x7f05000d;
        
        public static final int gallery_download_text=0x7f050020;
        
        public static final int gallery_no_image_text=0x7f050022;
        
        public static final int gallery_text=0x7f05000c;
        
        public static final int get_blog_api_url=0x7f050032;
        
        public static final int get_blog_comments_api_url=0x7f050033;
        
        public static final int get_flyer_api_url=0x7f050034;
        
        public static final int get_gallery_api_url=0x7f050035;
        
        public static final int get_gig_api_url=0x7f050031;
        
        public static final int get_items_api_url=0x7f050038;
        
        public static final int get_podcast_api_url=0x7f050037;
        
        public static final int get_purchase_api_url=0x7f05003a;
        
        public static final int gig_text=0x7f05000e;
        
        public static final int hello=0x7f050000;
        
        public static final int invalid_quantity=0x7f050052;
        
        public static final int item_addition_confirmation=0x7f050048;
        
        public static final int item_already_added_confirmation=0x7f050047;
        
        public static final int item_not_available=0x7f050053;
        
        public static final int item_price=0x7f05004a;
        
        public static final int item_removed=0x7f050046;
        
        public static final int lapp_id=0x7f050062;
        
        public static final int lbuss_acc=0x7f050064;
        
        public static final int location=0x7f050002;
        
        public static final int media_text=0x7f050011;
        
        public static final int new_content_reload_text=0x7f050018;
        
        public static final int nnew=0x7f050004;
        
        public static final int no=0x7f05001a;
        
        public static final int no_ad=0x7f05005d;
        
        public static final int no_blog_comment_text=0x7f050024;
        
        public static final int no_blog_text=0x7f050016;
        
        public static final int no_data=0x7f050009;
        
        public static final int no_gig_text=0x7f050015;
        
        public static final int no_podcast_comment_text=0x7f050025;
        
        public static final int no_size=0x7f05004f;
        
        public static final int no_tweet_text=0x7f05005c;
        
        public static final int not_available=0x7f05002f;
        
        public static final int not_enough_quantity=0x7f050054;
        
        public static final int nothimg_to_checkout=0x7f05002d;
        
        public static final int nothing_to_display_text=0x7f050014;
        
        public static final int notification_text=0x7f05001d;
        
        public static final int ok=0x7f05001b;
        
        public static final int paypal_api_signature=0x7f05005f;
        
        public static final int paypal_password=0x7f050060;
        
        public static final int paypal_user_id=0x7f05005e;
        
        public static final int personal_gallery=0x7f05003f;
        
        public static final int play_all=0x7f050029;
        
        public static final int please_wait=0x7f05000a;
        
        public static final int podcast_download_text=0x7f050021;
        
        public static final int podcast_text=0x7f050013;
        
        public static final int posted_date=0x7f050026;
        
        public static final int press_shots_text=0x7f05003d;
        
        public static final int price_row_text=0x7f050040;
        
        public static final int purchased=0x7f050050;
        
        public static final int purchased_items=0x7f050051;
        
        public static final int push_header=0x7f05001c;
        
        public static final int quantity_text=0x7f050043;
        
        public static final int reserve_items_api_url=0x7f05003b;
        
        public static final int sapp_id=0x7f050061;
        
        public static final int save_purchase_api_url=0x7f050039;
        
        public static final int select=0x7f050005;
        
        public static final int server_url=0x7f050030;
        
        public static final int shipping_text=0x7f050042;
        
        public static final int single_releases=0x7f05003e;
        
        public static final int size=0x7f05004e;
        
        public static final int stop_all=0x7f05002a;
        
        public static final int store_header=0x7f05002b;
        
        public static final int store_list_no_content_text=0x7f05002c;
        
        public static final int tbuss_acc=0x7f050063;
        
        public static final int total_amount=0x7f05005a;
        
        public static final int total_price=0x7f050049;
        
        public static final int trans_date=0x7f05005b;
        
        public static final int trans_id=0x7f050059;
        
        public static final int twitter_api_url=0x7f05003c;
        
        public static final int update_user_location=0x7f050036;
        
        public static final int videos_no_content_text=0x7f050023;
        
        public static final int yes=0x7f050019;
        
        public static final int youtube_upload_text=0x7f050012;
    }
}
