package selnevik.vms.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import selnevik.vms.util.Util;

/**
 * The Class Databasehelper prepares default database and tables at application
 * initialization.
 */
public class Databasehelper extends SQLiteOpenHelper {

    /**
     * Database versioning. NOTE: Changing the database version will drop all
     * tables, and onCreate() will be executed.
     */
    private static final int DATABASE_VERSION = 20051;

    /**
     * Returns the database version.
     * 
     * @return the database version
     */
    public static int getDatabaseVersion() {
        // Any value other than the one stored in the database file makes SQLiteOpenHelper call
        // onUpgrade or onDowngrade on first open, and both wipe every table. SQLiteOpenHelper
        // rejects values below 1.
        return DATABASE_VERSION;
    }

    /** The name of our database itself */
    public static final String DATABASE_NAME = "vms_test_db";

    /**
     * Returns the name of database.
     * 
     * @return the database name
     */
    public static String getDbName() {
        // SQLiteOpenHelper opens a file of this name in the app's databases directory, so changing
        // the name opens a new empty database and leaves the old file untouched.
        return DATABASE_NAME;
    }

    /** The Accounts table name. */
    static final String DATABASE_ACCOUNTS_TABLE_NAME = "Accounts";

    /**
     * SqlLite Syntax to create Accounts table.
     */
    private static final String DATABASE_CREATE_ACCOUNTS_TABLE = "CREATE TABLE if not exists 'Accounts' ('acc_id' INTEGER PRIMARY KEY  NOT NULL ," +
            "'acc_type' INTEGER NOT NULL ," +
            "'auth_id' VARCHAR NOT NULL ," +
            "'nickname' VARCHAR," +
            "'msisdn' VARCHAR NOT NULL , 'email_address' TEXT," +
            "'is_mediabank' INTEGER," +
            "'promovms' INTEGER," +
            "'username_blogger' TEXT)";

    /** The DraftsTable Table name. */
    static final String DATABASE_DRAFTS_TABLE_NAME = "Drafts";

    /** The UserProfile Table Name. */
    static final String DATABASE_USER_PROFILE_TABLE_NAME = "UserProfile";

    /**
     * SQL Query to create UserProfile table.
     */
    private static final String DATABASE_CREATE_USER_PROFILE_TABLE = "CREATE TABLE if not exists 'UserProfile' ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , 'name' TEXT, 'description' TEXT, 'dob' TEXT,"
            + "'gender' INTEGER,'address' TEXT,'city' TEXT,'zip' TEXT,'profiletype' TEXT,'details' TEXT,'iso_country_code' TEXT,'longitude' TEXT,'latitude' TEXT,'creationdate' TEXT,'last_updated' TEXT,'imagepath' TEXT,'thumbnailpath' TEXT,'imageURL_VMSC' TEXT,'thumbnailURL_VMSC' TEXT)";

    /** The BasicProfile Table Name. */
    static final String DATABASE_BASIC_PROFILE_TABLE_NAME = "BasicProfile";
    /**
     * SQL Query to create BasicProfile table.
     */
    private static final String DATABASE_CREATE_BASIC_PROFILE_TABLE = "CREATE TABLE if not exists 'BasicProfile' ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , 'nickname' TEXT, 'msisdn' TEXT, 'has_password' INTEGER,'has_username' INTEGER,'email' TEXT,'shortcode' TEXT,'username' TEXT)";

    /** The Outbox Table Name. */
    static final String DATABASE_OUTBOX_TABLE_NAME = "Outbox";

    /**
     * SQL Query to create Outbox table.
     */
    private static final String DATABASE_CREATE_OUTBOX_TABLE = "CREATE TABLE if not exists 'Outbox' ('_id' INTEGER PRIMARY KEY  NOT NULL , 'acc_id' TEXT , 'chunk_key' VARCHAR, 'chunk_index' INTEGER, 'total_chunks' INTEGER , 'file_path' VARCHAR , 'created_vms_id' TEXT, 'chunk_size' INTEGER,"
            + " 'chunk_key_creation_time' VARCHAR, 'upload_mode' INTEGER , 'upload_step' INTEGER , 'title' VARCHAR, 'post_on_facebook' INTEGER , 'vms_fb_url' VARCHAR, 'is_vms_converted' INTEGER, 'network_retry_counter' INTEGER, 'location' VARCHAR, 'media_source' INTEGER, 'file_ext' TEXT, 'file_type' INTEGER,'is_profile_image' INTEGER,"
            + "'upload_method_type' INTEGER,'type_of_share' INTEGER,'createdtime' VARCHAR,'post_on_twitter' INTEGER,'is_fb_share_done' BOOL,'is_tw_share_done' BOOL,'statoilformid' VARCHAR)";

    /** The Mailbox Table Name. */
    static final String DATABASE_MAILBOX_TABLE_NAME = "Mailbox";

    /**
     * SQL Query to create Mailbox table.
     */
    private static final String DATABASE_CREATE_MAILBOX_TABLE = "CREATE TABLE if not exists 'Mailbox' ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , 'mail_box_id' INTEGER NOT NULL , 'acc_id' TEXT NOT NULL , 'vms_id' INTEGER NOT NULL , 'from_number' TEXT NOT NULL , 'from_nickname' TEXT, 'to_number' TEXT NOT NULL , 'to_nickname' TEXT, 'send_date' DATETIME, 'read_date' TEXT, 'video_length' INTEGER, 'title' TEXT, 'agent' TEXT,"
            + " 'drm_protected' BOOL NOT NULL , 'url_3gp' TEXT, 'url_flv' TEXT, 'url_mp4' TEXT, 'url_jpg' TEXT, 'file_path_jpg' TEXT, 'mark_as_delete' BOOL,'mark_as_read' BOOL, 'facebook_url' TEXT, 'landing_text' TEXT ,'latitude' TEXT ,'longitude' TEXT,'altitude' TEXT,'accuracy' TEXT, 'need_to_update' BOOL,'preRoll3GPPromoUrl' TEXT,'preRollMP4PromoUrl' TEXT,'postRoll3GPPromoUrl' TEXT,'postRollMP4PromoUrl' TEXT,'picture' TEXT,'like_count' TEXT,'comment_count' TEXT,'like_id' TEXT,'more_label' TEXT)";

    /** The Category Table Name. */
    static final String DATABASE_CATEGORY_TABLE_NAME = "Category";

    /**
     * SQL Query to create Category table. [Fields - category_id,
     * category_name, category_description,channel_image_url,
     * channel_image_file_path]
     */
    private static final String DATABASE_CREATE_CATEGORY_TABLE = "CREATE TABLE if not exists 'Category' ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , 'acc_id' TEXT, 'category_id' INTEGER, 'category_name' TEXT, 'category_description' TEXT, 'channel_image_url' TEXT, 'channel_image_file_path' TEXT, 'product_count' INTEGER,'sort_order' INTEGER,'parentid' TEXT)";

    /** The Key value pair table name. */
    static final String DATABASE_KEY_VALUE_TABLE_NAME = "keyValue";

    /**
     * SQL Query to create KeyValue Pair table.
     */
    private static final String DATABASE_CREATE_KEY_VALUE_TABLE = "CREATE TABLE if not exists 'KeyValue' ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , 'key' TEXT, 'value' TEXT)";

    /** The transactions table Name. */
    static final String DATABASE_TRANSACTIONS_TABLE_NAME = "Transactions";

    /**
     * SQL Query to create Transactions table. [Fields - acc_id, order_id,
     * product_id, is_reported]This is used to keep track of transactions being
     * done.
     */
    private static final String DATABASE_CREATE_TRANSACTIONS_TABLE = "CREATE TABLE if not exists 'Transactions' ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , 'acc_id' TEXT NOT NULL , 'order_id' TEXT NOT NULL , 'product_id' INTEGER NOT NULL, 'is_reported' BOOL )";

    /** The Products table name. */
    static final String DATABASE_PRODUCTS_TABLE_NAME = "Products";

    /**
     * SQL Query to create Products table. For comments please see SQL Syntax
     * for PopularProducts table creation.
     */
    private static final String DATABASE_CREATE_PRODUCTS_TABLE = "CREATE TABLE if not exists 'Products' ('_id' INTEGER PRIMARY KEY  NOT NULL, 'acc_id' TEXT, 'shortCode' TEXT , 'name' TEXT , 'title' TEXT , 'category' TEXT , 'price_text' TEXT ," +
            " 'promo_video' TEXT , 'promo_picture' TEXT , 'thumb_local_path' TEXT ," +
            "'text' TEXT , 'subscribe_url' TEXT , 'unsubscribe_url' TEXT , 'is_premium_blog' BOOL  ," +
            " 'keyword' TEXT , 'sms_number' TEXT , 'product_id' TEXT , 'sms_buy' INTEGER , 'promo_video_3gp' TEXT, 'type' INTEGER, 'like_count' TEXT, 'comment_count' TEXT, 'view_count' TEXT, 'id' TEXT)";

    /** The PopularProducts table name. */
    static final String DATABASE_POPULAR_PRODUCTS_TABLE_NAME = "PopularProducts";

    /**
     * SQL Query to create PopularProducts table. [Fields - shortcode, name,
     * title, category,price_text,promo_video,promo_picture, thumb_local_path,
     * text, subscribe_url,unsubscribe_url,is_premium_blog,keyword,sms_number,
     * product_id,sms_buy,promo_video_3gp]. these fields define type of product,
     * catagory and video URL
     */
    private static final String DATABASE_CREATE_POPULAR_PRODUCTS_TABLE = "CREATE TABLE if not exists 'PopularProducts' ('_id' INTEGER PRIMARY KEY  NOT NULL, 'acc_id' TEXT, 'shortCode' TEXT , 'name' TEXT , 'title' TEXT , 'category' TEXT , 'price_text' TEXT ,"
            + " 'promo_video' TEXT , 'promo_picture' TEXT , 'thumb_local_path' TEXT ," +
            "'text' TEXT , 'subscribe_url' TEXT , 'unsubscribe_url' TEXT , 'is_premium_blog' BOOL  ," +
            " 'keyword' TEXT , 'sms_number' TEXT , 'product_id' TEXT , 'sms_buy' INTEGER , 'promo_video_3gp' TEXT,'promo_video_mp4' TEXT,'promo_video_flv' TEXT, 'type' INTEGER, 'like_count' TEXT, 'comment_count' TEXT, 'view_count' TEXT, 'id' TEXT)";

    /** The RecentRecipients table name. */
    static final String DATABASE_RECENT_RECIPIENTS_TABLE_NAME = "RecentRecipients";

    /**
     * SQL Query to create RecentRecipients table. [Fields - name, mobile_no,
     * email_id,time_stamp]
     */
    private static final String DATABASE_CREATE_RECENT_RECIPIENTS_TABLE = "CREATE  TABLE if not exists 'RecentRecipients' ('_id' INTEGER PRIMARY KEY  NOT NULL , 'name' TEXT, 'mobile_no' TEXT, 'email_id' TEXT, 'time_stamp' TEXT NOT NULL )";

    /** The MyCountry table name. */
    static final String DATABASE_MY_COUNTRY_TABLE_NAME = "MyCountry";

    /**
     * SQL Query to create MyCountry table. [Fields - country_code,
     * country_name,iso_country_code, idd,ndd,minimum_length]
     */
    private static final String DATABASE_CREATE_MY_COUNTRY_TABLE = "CREATE TABLE if not exists 'MyCountry' ('id' INTEGER PRIMARY KEY  NOT NULL , "
            + "'country_name' TEXT, 'iso_country_code' TEXT, 'country_code' TEXT, "
            + "'idd' TEXT, 'ndd' TEXT, 'minimum_length' TEXT, 'mask' TEXT, 'flag' TEXT, 'vmsc' TEXT, 'lang' TEXT, 'shortcodes' TEXT)";

    /** The ProductsAndSubscriptions table name. */
    static final String DATABASE_PRODUCTS_AND_SUBSCRIPTIONS_TABLE_NAME = "ProductsAndSubscriptions";

    /**
     * SQL Query to create ProductsAndSubscriptions table. [Fields - shortcode,
     * name, title, category,price_text,promo_video,promo_picture,
     * thumb_local_path, text, subscribe_url,unsubscribe_url,is_premium_blog,
     * keyword, sms_number,product_id,sms_buy,promo_video_3gp,start_date,
     * expiration_date, active, reoccurring, type, like_id, id].
     */

    private static final String DATABASE_CREATE_PRODUCTS_AND_SUBSCRIPTIONS_TABLE = "CREATE  TABLE if not exists 'ProductsAndSubscriptions' ('_id' INTEGER PRIMARY KEY  NOT NULL, 'acc_id' TEXT , 'name' TEXT , 'title' TEXT , 'category' TEXT , 'price_text' TEXT ," +
            " 'promo_video' TEXT , 'promo_picture' TEXT , 'thumb_local_path' TEXT ," +
            "'text' TEXT , 'subscribe_url' TEXT , 'unsubscribe_url' TEXT, 'shortCode' TEXT ," +
            " 'is_premium_blog' BOOL  , 'keyword' TEXT , 'sms_number' TEXT ," +
            " 'product_id' TEXT , 'sms_buy' INTEGER , 'promo_video_3gp' TEXT, 'start_date' DATETIME," +
            " 'expiration_date' DATETIME, 'active' BOOL, 'reoccurring' BOOL, 'type' INTEGER, 'like_id' TEXT , 'id' TEXT )";

    /** The Banners table name. */
    static final String DATABASE_BANNERS_TABLE_NAME = "Banners";

    /**
     * SQL Query to create Banners table. [Fields - image_url, click_url,period]
     * this is used for Banner advertisements.
     */
    private static final String DATABASE_CREATE_BANNERS_TABLE = "CREATE TABLE if not exists 'Banners' ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , 'image_url' TEXT, "
            + "'click_url' TEXT,"
            + "'generic_picture_url' TEXT,"
            + "'period' DOUBLE, 'type' INTEGER,"
            + "'id' INTEGER, 'last_updated' TEXT)";

    /** The MailboxGrouped table name. */
    static final String DATABASE_MESSAGES_GROUPED_TABLE_NAME = "MailboxGrouped";

    /**
     * SQL Query to create MailboxGrouped table. [Fields -
     * mail_box_id,acc_id,msisdn]this is used for mailbox grouped feature by
     * user.
     */
    private static final String DATABASE_CREATE_MAILBOX_GROUPED_TABLE = "CREATE  TABLE if not exists 'MailboxGrouped' ('_id' INTEGER PRIMARY KEY  NOT NULL," +
            "'mail_box_id' INTEGER NOT NULL ," +
            "'acc_id' TEXT NOT NULL ," +
            "'msisdn' TEXT NOT NULL ," +
            "'messages_count' TEXT)";

    /** The Recipients table name. this is used for handling the recipients*/
    static final String DATABASE_RECIPIENTS_TABLE_NAME = "Recipients";

    /**
     * SQL Query to create Recipients table. [Fields - contact_id,
     * name,number,msisdn,email,type,is_sent]
     */
    private static final String DATABASE_CREATE_RECIPIENTS_TABLE = "CREATE TABLE if not exists 'Recipients' ('_id' INTEGER, 'name' TEXT, 'number' TEXT, 'msisdn' TEXT, 'email' TEXT, 'type' INTEGER, 'is_sent' INTEGER,'contact_id' INTEGER,'group_id' INTEGER,'count' INTEGER)";

    /** The GroupsData Table name. */
    static final String DATABASE_SEND_GROUP_TABLE_NAME = "GroupsData";

    /**
     * SQL Query to create GroupsData table.
     */
    private static final String DATABASE_CREATE_SEND_GROUPS_TABLE = "CREATE  TABLE if not exists 'GroupsData' ('_id' INTEGER PRIMARY KEY  NOT NULL ," +
            "'group_id' INTEGER,'contact_id' INTEGER,'name' TEXT,'number' TEXT, 'msisdn' TEXT, 'email' TEXT, " +
            "'type' INTEGER, 'is_sent' INTEGER)";

	/** The FormData table name. */
    static final String DATABASE_STATOIL_FORMDATA_TABLE_NAME = "FormData";

    /**
     * SQL Query to create FormData table.
     */
    private static final String DATABASE_CREATE_STATOIL_FORMDATA_TABLE = "CREATE  TABLE if not exists 'FormData' ('_id' INTEGER PRIMARY KEY  NOT NULL," +
            "'question_id' INTEGER NOT NULL ," +
            "'answer' TEXT,'view_type' TEXT," +
            "'question_datatype' TEXT)";
    
    /** The SEND_GROUP_INFO Table name. */
    static final String DATABASE_SEND_GROUP_INFO_TABLE_NAME = "GroupsInfo";

    /**
     * SQL Query to create GroupsInfo table.
     */
    private static final String DATABASE_CREATE_SEND_GROUPS_INFO_TABLE = "CREATE  TABLE if not exists 'GroupsInfo' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "'contact_id' INTEGER,'name' TEXT," +
            "'number' TEXT,'msisdn' TEXT, 'email' TEXT, " +
            "'type' INTEGER,'count' INTEGER,'time_stamp' TEXT NOT NULL)";

    /** The VMS Group Operation actions table name. */
    static final String DATABASE_VMS_GROUPS_OPERATION_MARK_TABLE_NAME = "GroupsOperation";

    /**
     * SQL Query to create Vms group operation on DB.
     */
    private static final String DATABASE_CREATE_VMS_GROUPS_OPERATION_MARK_TABLE = "CREATE  TABLE if not exists 'GroupsOperation' ('_id' INTEGER PRIMARY KEY  NOT NULL," +
            "'mail_box_id' INTEGER NOT NULL ," +
            "'acc_id' TEXT NOT NULL ," +
            "'msisdn' TEXT NOT NULL ," +
            "'vms_id' TEXT," +
            "'send_date' DATETIME," +
            "'mark' INTEGER)";

    /** The TMCategory table name. */
    static final String DATABASE_TM_CATEGORY_TABLE_NAME = "TMCategory";

    /**
     * SQL Query to create TMCategory table. [Fields - category_id,
	 * category_name, category_description, image_url,
     * image_file_path]
     */
    private static final String DATABASE_CREATE_TM_CATEGORY_TABLE = "CREATE TABLE if not exists 'TMCategory' ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," +
            " 'acc_id' TEXT, " +
            "'category_id' INTEGER, " +
            "'category_name' TEXT, " +
            "'category_description' TEXT,category_type INTEGER,c_vms_type INTEGER,priority INTEGER," +
            "'image_url' TEXT, " +
	        "'image_file_path' TEXT, " +
            "'vms_count' INTEGER)";
    
    /** The TMMailbox table name. */
    static final String DATABASE_TM_MAILBOX_TABLE_NAME = "TMMailbox";

    /**
     * SQL Query to create TMMailbox table.
     */
    private static final String DATABASE_CREATE_TM_MAILBOX_TABLE = "CREATE TABLE if not exists 'TMMailbox' " +
            "('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," +
            "'acc_id' TEXT NOT NULL ," +
            "'message_id' INTEGER NOT NULL," +
            "'vms_id' INTEGER NOT NULL ," +
            "'description' TEXT ," +
            "'created_date' DATETIME," +
            "'created_by_name' TEXT," +
            "'type' INTEGER," +
            "'sender' TEXT," +
            "'smstext' TEXT," +
            "'vmstext' TEXT," +
            "'drm_protected' INTEGER," +
            "'landing_text' TEXT ," +
            "'landing_logo' TEXT," +
            "'more_label' TEXT," +
            "'file_path_jpg' TEXT," +
            "'url_jpg' TEXT," +
            "'category_id' INTEGER," +
            "'picture' TEXT," +
            "'ispicturevms' INTEGER," +
            "'video_length' INTEGER," +
            "'url_3gp' TEXT, "+
            "'url_flv' TEXT, "+
            "'url_mp4' TEXT," +
            "'latitude' TEXT ," +
            "'longitude' TEXT," +
            "'altitude' TEXT," +
            "'accuracy' TEXT, " +
            "'need_to_update' BOOL)";
    
    /** The TMContacts table name. */
    static final String DATABASE_TM_CONTACTS_TABLE_NAME = "TMGroups";

    /**
     * SQL Query to create TMContacts table.
     */
    private static final String DATABASE_CREATE_TM_CONTACTS_TABLE = "CREATE  TABLE if not exists 'TMGroups' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "'contact_id' INTEGER,'acc_id' TEXT,'name' TEXT,'users' TEXT,'created' TEXT,'createdByname' TEXT,'isFollowing' INTEGER)";

    /** The Constant DATABASE_RAW_QUERY. */
    final static String DATABASE_RAW_QUERY = "RAW_QUERY";

    /** The Constant mInstance. */
    private static Databasehelper mInstance = null;

    /** The shared writable database. */
    private static SQLiteDatabase dbWritableObj = null;

    /** The shared readable database. */
    private static SQLiteDatabase dbReadableObj = null;

    /** The last context handed to this helper. */
    private static Context ctx = null;

    /**
     * Gets the single instance of Databasehelper.
     * 
     * @param ctx
     *            the ctx
     * @return single instance of Databasehelper
     */
    public static Databasehelper getInstance(Context ctx) {
        // Use application context which can last during the entire application
        // lifecycle.
        if (mInstance == null) {
            // The application context is stored because the helper lives in a static field and
            // would otherwise keep the caller's Activity reachable.
            mInstance = new Databasehelper(ctx.getApplicationContext());
        }
        // Once mInstance is set, later calls ignore their ctx argument and return the first
        // helper.
        return mInstance;
    }

    /**
     * Gets the solite writable db instance. This is important to work with one
     * DB object and thus no duplicates in pool.
     * 
     * @return the Writable database
     */
    public SQLiteDatabase getWritableInstance(Context ctx) {
        // This assigns the static ctx through the instance. It stores the application context of
        // the one passed, and replaces the one the constructor stored.
        // onUpgrade reads ctx, so it must be set before the open below can trigger an upgrade.
        this.ctx = ctx.getApplicationContext();
        // Use application context which can last during the entire application
        // lifecycle.
        if (mInstance == null) {
            // Whichever instance this is called on, the database always comes from mInstance.
            mInstance = new Databasehelper(ctx.getApplicationContext());
        }
        if (dbWritableObj == null) {
            // The first open can run onCreate, onUpgrade or onDowngrade synchronously on the
            // calling thread. The result is cached in a static field that only this method
            // assigns, so every later caller shares this one connection.
            dbWritableObj = mInstance.getWritableDatabase();
        }

        // Returns the cached object even if a caller has closed it, because nothing here checks
        // isOpen.
        return dbWritableObj;
    }

    /**
     * Gets the solite readable db instance. This is important to work with one
     * DB object and thus no duplicates in pool.
     * 
     * @return the readable database
     */
    public SQLiteDatabase getReadableInstance(Context ctx) {
        this.ctx = ctx.getApplicationContext();
        // Use application context which can last during the entire application
        // lifecycle.
        if (mInstance == null) {
            mInstance = new Databasehelper(ctx.getApplicationContext());
        }
        // This cache is separate from dbWritableObj, so opening for read does not fill the
        // writable cache.
        if (dbReadableObj == null) {
            // SQLiteOpenHelper normally hands back its writable database here when the file can be
            // opened for writing, so this is usually the same object as dbWritableObj.
            dbReadableObj = mInstance.getReadableDatabase();
        }

        return dbReadableObj;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Adds only synchronized to the inherited call, so readers lock on this helper's monitor.
        return super.getReadableDatabase();
    }

    /**
     * Instantiates a new databasehelper.
     * 
     * @param context
     *            the context
     */
    private Databasehelper(Context context) {

        // A null factory selects the default cursor factory. DATABASE_VERSION is compared with the
        // file's stored version on the first open, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // This holds the application context until getWritableInstance or getReadableInstance
        // overwrites it.
        ctx = context;
    }

    /**
     * SQLiteOpenHelper runs this, inside its transaction, only when the file has no stored
     * version. onUpgrade also calls it directly after dropping everything. If any statement
     * throws, the whole step rolls back and the version is not recorded. Each statement uses "if
     * not exists", so a table that is still present keeps its old columns.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(DATABASE_CREATE_ACCOUNTS_TABLE);
        db.execSQL(DATABASE_CREATE_USER_PROFILE_TABLE);
        db.execSQL(DATABASE_CREATE_BASIC_PROFILE_TABLE);
        // Outbox _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a
        // deleted highest row. AUTOINCREMENT tables never reuse ids.
        db.execSQL(DATABASE_CREATE_OUTBOX_TABLE);
        db.execSQL(DATABASE_CREATE_MAILBOX_TABLE);
        db.execSQL(DATABASE_CREATE_CATEGORY_TABLE);
        db.execSQL(DATABASE_CREATE_KEY_VALUE_TABLE);
        db.execSQL(DATABASE_CREATE_TRANSACTIONS_TABLE);
        db.execSQL(DATABASE_CREATE_PRODUCTS_TABLE);
        db.execSQL(DATABASE_CREATE_POPULAR_PRODUCTS_TABLE);
        // Recipients is the only table whose _id has no PRIMARY KEY, so it accepts duplicate and
        // null _id values and has no rowid alias.
        db.execSQL(DATABASE_CREATE_RECIPIENTS_TABLE);
        db.execSQL(DATABASE_CREATE_SEND_GROUPS_TABLE);
        db.execSQL(DATABASE_CREATE_SEND_GROUPS_INFO_TABLE);
        db.execSQL(DATABASE_CREATE_MY_COUNTRY_TABLE);
        db.execSQL(DATABASE_CREATE_RECENT_RECIPIENTS_TABLE);
        db.execSQL(DATABASE_CREATE_PRODUCTS_AND_SUBSCRIPTIONS_TABLE);
        db.execSQL(DATABASE_CREATE_BANNERS_TABLE);
        db.execSQL(DATABASE_CREATE_MAILBOX_GROUPED_TABLE);
        // DATABASE_CREATE_COMMENTS_TABLE is declared below this method. It is a compile-time
        // constant, so the forward reference is legal and already holds its value.
        db.execSQL(DATABASE_CREATE_COMMENTS_TABLE);
        db.execSQL(DATABASE_CREATE_VMS_GROUPS_OPERATION_MARK_TABLE);
        db.execSQL(DATABASE_CREATE_TM_CATEGORY_TABLE);
        db.execSQL(DATABASE_CREATE_TM_MAILBOX_TABLE);
        db.execSQL(DATABASE_CREATE_TM_CONTACTS_TABLE);
        // No table declares a foreign key, so creation order does not matter. A table added to
        // this list also needs a drop in onUpgrade. Without it, the "if not exists" create skips
        // the table on a version change, and the table keeps its old columns and rows.
        db.execSQL(DATABASE_CREATE_STATOIL_FORMDATA_TABLE);
    }


    /** The Comments table name. */
    static final String DATABASE_COMMENTS_TABLE_NAME = "Comments";

    /**
     * SQL Query to create Comments Table.
     */
    private static final String DATABASE_CREATE_COMMENTS_TABLE = "CREATE TABLE if not exists 'Comments' ('_id' INTEGER PRIMARY KEY  NOT NULL , 'auth_id' TEXT NOT NULL , 'vms_id' TEXT NOT NULL ," +
            "'product_id' TEXT, " +
            "'comment_id' TEXT , 'created' DATETIME, 'username' TEXT, 'text' TEXT, 'owner' TEXT)";

    /**
     * Every version change, up or down, discards all stored rows; nothing is migrated. ctx is
     * never null here because the constructor sets it before any open can happen.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delete old ffmpeg assets.
        Util.clearFFmpegLibraryAssets(ctx.getApplicationContext());

        // Table names are appended unquoted. They are fixed constants, and each must be a plain
        // identifier for these statements to parse.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_ACCOUNTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_RECIPIENTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_SEND_GROUP_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_SEND_GROUP_INFO_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_MY_COUNTRY_TABLE_NAME);
        // The constant is "keyValue" while onCreate creates 'KeyValue'. SQLite matches table names
        // case-insensitively, so this drops that table.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_KEY_VALUE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_USER_PROFILE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_BASIC_PROFILE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_OUTBOX_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_MAILBOX_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_CATEGORY_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TRANSACTIONS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_POPULAR_PRODUCTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_PRODUCTS_TABLE_NAME);
        // onCreate has no statement for Drafts. IF EXISTS lets this drop, and every other one,
        // succeed when the table is absent from the file.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_DRAFTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_RECENT_RECIPIENTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_PRODUCTS_AND_SUBSCRIPTIONS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_BANNERS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_MESSAGES_GROUPED_TABLE_NAME);
        // Comments is created in onCreate between MailboxGrouped and GroupsOperation. Drop order
        // does not need to mirror that order.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_COMMENTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_VMS_GROUPS_OPERATION_MARK_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TM_CATEGORY_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TM_MAILBOX_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TM_CONTACTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_STATOIL_FORMDATA_TABLE_NAME);
        // Rebuilds the full schema. The drop list above must name every table onCreate creates, or
        // stale tables survive with their old layout.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws. Delegating here means opening a file with
        // a higher stored version wipes and rebuilds it instead of failing.
        onUpgrade(db, oldVersion, newVersion);
    }

}
