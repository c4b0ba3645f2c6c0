package selnevik.vms.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Implementing BaseColumns brings in the platform constants _ID ("_id") and _COUNT ("_count"), so
 * the many *_COL_ID = _ID fields below resolve to "_id" without repeating the literal. The class
 * is final and declares only constants, so callers use the fields directly and never need an
 * instance.
 */
public final class ColumnNames implements BaseColumns {

	public static final Uri CONTENT_ACCOUNTS_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/Accounts");
	public static final Uri CONTENT_OUTBOX_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/Outbox");
	public static final Uri CONTENT_MAILBOX_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/Mailbox");
	public static final Uri CONTENT_CATEGORY_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/Category");
	public static final Uri CONTENT_KEY_VALUE_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/keyValue");
	public static final Uri CONTENT_TRANSACTIONS_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/Transactions");
	public static final Uri CONTENT_PRODUCTS_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/Products");
	public static final Uri CONTENT_RECIPIENTS_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/Recipients");
	public static final Uri CONTENT_DRAFTS_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/Drafts");
	public static final Uri CONTENT_MY_COUNTRY_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/MyCountry");
	/**
	 * The segment is the upper-case text RAW_QUERY, unlike the mixed-case segments around it. Any
	 * code that compares paths must use exactly this spelling.
	 */
	public static final Uri CONTENT_RAW_QUERY_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/RAW_QUERY");
	public static final Uri CONTENT_RECENT_RECIPIENTS_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/RecentRecipients");
	public static final Uri CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/ProductsAndSubscriptions");
	public static final Uri CONTENT_BANNERS_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/Banners");

	/**
	 * The segment MailboxGrouped pairs with CONTENT_MAILBOX_GROUPED_TYPE below. The
	 * MESSAGES_GROUPED_COL_* names further down share the word "grouped".
	 */
	public static final Uri CONTENT_MAILBOX_GROUPED_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/MailboxGrouped");

	public static final Uri CONTENT_COMMENTS_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/Comments");

    /**
     * The field name says send groups, but the path segment is GroupsData and the paired type
     * string is "selnevik.vms.groups". Search by the segment text, not by the field name, when
     * tracing where this URI is matched.
     */
    public static final Uri CONTENT_SEND_GROUPS_URI = Uri.parse("content://"
            + Provider.AUTHORITY + "/GroupsData");

    /**
     * The segment GroupsInfo pairs with CONTENT_SEND_GROUPS_INFO_TYPE and with the
     * SEND_GROUPS_INFO_COL_* columns, which add count and time_stamp to the group fields.
     */
    public static final Uri CONTENT_SEND_GROUPS_INFO_URI = Uri.parse("content://"
            + Provider.AUTHORITY + "/GroupsInfo");       

    public static final Uri CONTENT_USER_PROFILE_URI= Uri.parse("content://"
            + Provider.AUTHORITY + "/UserProfile");
	
	public static final Uri CONTENT_BASIC_PROFILE_URI=Uri.parse("content://"
			+ Provider.AUTHORITY + "/BasicProfile");
	
	public static final Uri CONTENT_POPULAR_PRODUCTS_URI=Uri.parse("content://"
			+ Provider.AUTHORITY + "/PopularProducts");
	
	/**
	 * The path segment is GroupsOperation, while the paired type string ends in groupsdeletion.
	 * The two texts differ, so a rename of one does not imply the other.
	 */
	public static final Uri CONTENT_VMS_GROUPS_OPERATION_URI= Uri.parse("content://"
            + Provider.AUTHORITY + "/GroupsOperation");
	public static final Uri CONTENT_TM_CATEGORY_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/TMCategory");
	public static final Uri CONTENT_TM_MAILBOX_URI = Uri.parse("content://"
			+ Provider.AUTHORITY + "/TMMailbox");

	/**
	 * The field is named for contacts, but its path segment is TMGroups. It pairs with
	 * CONTENT_TM_CONTACTS_TYPE and the TM_CONTACTS_COL_* columns.
	 */
	public static final Uri CONTENT_TM_CONTACTS_URI = Uri
			.parse("content://" + Provider.AUTHORITY + "/TMGroups");
	/**
	 * The segment is FormData and the paired type ends in statoilformdata. The form-data columns
	 * at the end of the class describe question/answer rows.
	 */
	public static final Uri CONTENT_STATOIL_FORMDATA_URI= Uri.parse("content://"
            + Provider.AUTHORITY + "/FormData");

	/**
	 * Each type string is the prefix "selnevik.vms." plus a per-table suffix, and is paired with a
	 * URI above by field name. The suffix case does not always follow the path segment: compare
	 * keyValue kept in camel case with mycountry lowered. Unlike the URIs, these are literal
	 * compile-time constants, so the compiler copies their text into every class that reads them,
	 * and a changed value reaches those classes only after they are recompiled.
	 */
	public static final String CONTENT_ACCOUNTS_TYPE = "selnevik.vms.accounts";
	public static final String CONTENT_OUTBOX_TYPE = "selnevik.vms.outbox";
	public static final String CONTENT_MAILBOX_TYPE = "selnevik.vms.mailbox";
	public static final String CONTENT_CATEGORY_TYPE = "selnevik.vms.category";
	public static final String CONTENT_KEY_VALUE_TYPE = "selnevik.vms.keyValue";
	public static final String CONTENT_TRANSACTIONS_TYPE = "selnevik.vms.transactions";
	public static final String CONTENT_PRODUCTS_TYPE = "selnevik.vms.products";
	public static final String CONTENT_RECIPIENTS_TYPE = "selnevik.vms.recipients";
	public static final String CONTENT_DRAFTS_TYPE = "selnevik.vms.drafts";
	public static final String CONTENT_MY_COUNTRY_TYPE = "selnevik.vms.mycountry";
	public static final String CONTENT_RECENT_RECIPIENTS_TYPE = "selnevik.vms.recentrecipients";
	public static final String CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_TYPE = "selnevik.vms.productsAndSubscriptions";
	public static final String CONTENT_BANNERS_TYPE = "selnevik.vms.banners";

	public static final String CONTENT_MAILBOX_GROUPED_TYPE = "selnevik.vms.mailboxGrouped";

	public static final String CONTENT_COMMENTS_TYPE = "selnevik.vms.comments";

    public static final String CONTENT_SEND_GROUPS_TYPE="selnevik.vms.groups";

    public static final String CONTENT_SEND_GROUPS_INFO_TYPE="selnevik.vms.groupsinfo";
    
	public static final String CONTENT_USER_PROFILE_TYPE="selnevik.vms.userprofile";

	public static final String CONTENT_BASIC_PROFILE_TYPE="selnevik.vms.basicprofile";
	public static final String CONTENT_POPULAR_PRODUCTS_TYPE="selnevik.vms.popularproducts";
	
	/**
	 * The suffix groupsdeletion pairs with the GroupsOperation path, not with a segment of the
	 * same text.
	 */
	public static final String CONTENT_VMS_GROUPS_OPERATION_TYPE="selnevik.vms.groupsdeletion";
	
	public static final String CONTENT_TM_CATEGORY_TYPE = "selnevik.vms.tmcategory";
	public static final String CONTENT_TM_MAILBOX_TYPE = "selnevik.vms.tmmailbox";
	public static final String CONTENT_TM_CONTACTS_TYPE = "selnevik.vms.tmcontacts";
	public static final String CONTENT_STATOIL_FORMDATA_TYPE = "selnevik.vms.statoilformdata";

	// ////////////////////////Accounts table columns/////////////////
	public static final String ACCOUNTS_COL_MSISDN = "msisdn";
	/**
	 * The account columns have no _ID alias here. acc_id is the same text as the *_ACC_ID column
	 * that most of the other tables declare, and auth_id also appears in the comment columns.
	 */
	public static final String ACCOUNTS_COL_NICKNAME = "nickname";
	public static final String ACCOUNTS_COL_EMAIL_ADDRESS = "email_address";
	public static final String ACCOUNTS_COL_USERNAME_BLOGGER = "username_blogger";
	public static final String ACCOUNTS_COL_IS_MEDIA_BANK = "is_mediabank";
	public static final String ACCOUNTS_COL_ACC_ID = "acc_id";
	public static final String ACCOUNTS_COL_AUTH_ID = "auth_id";
	public static final String ACCOUNTS_COL_ACC_TYPE = "acc_type";
    /**
     * This is the last account column. Its text promovms has no underscore, unlike the other
     * account columns.
     */
    public static final String ACCOUNTS_COL_PROMOVMS = "promovms";



	// ////Outbox Table Columns//////////////
	public static final String OUTBOX_COL_ID = _ID; 
    /**
     * OUTBOX_COL_ID above aliases _ID. The text acc_id is identical across many tables, so any
     * query that joins two of them has to qualify the column with its table name, or SQL reports
     * the name as ambiguous.
     */
    public static final String OUTBOX_COL_ACC_ID = "acc_id";
	/**
	 * The chunk_key, chunk_key_creation_time, chunk_index, total_chunks and chunk_size columns
	 * together describe one piece of a split upload. Their texts must stay exactly as written to
	 * keep matching the rows already stored under them.
	 */
	public static final String OUTBOX_COL_CHUNK_KEY = "chunk_key";
	public static final String OUTBOX_COL_CHUNK_KEY_CREATION_TIME = "chunk_key_creation_time";
	public static final String OUTBOX_COL_CHUNK_INDEX = "chunk_index";
	public static final String OUTBOX_COL_TOTAL_CHUNKS = "total_chunks";
	public static final String OUTBOX_COL_CHUNK_SIZE = "chunk_size";
	public static final String OUTBOX_COL_TYPE_OF_SHARE = "type_of_share";
	public static final String OUTBOX_COL_POST_ON_FB = "post_on_facebook";
	public static final String OUTBOX_COL_IS_PROFILE_IMAGE = "is_profile_image";
	public static final String OUTBOX_COL_POST_ON_TWITTER = "post_on_twitter";
	/**
	 * The column text is network_retry_counter. Only the name is fixed here: this class sets no
	 * range or default for the value.
	 */
	public static final String OUTBOX_COL_NETWORK_RETRY_COUNTER = "network_retry_counter";

	/**
	 * The share-status column texts (is_tw_share_done, is_fb_share_done) differ from the request
	 * flags post_on_twitter and post_on_facebook above. Keep the two pairs apart when reading or
	 * writing outbox rows.
	 */
	public static final String OUTBOX_COL_TWITTER_SHARE_STATUS = "is_tw_share_done";
	public static final String OUTBOX_COL_FACEBOOK_SHARE_STATUS = "is_fb_share_done";
	public static final String OUTBOX_COL_STATOIL_FORMID = "statoilformid";

	
	/**
	 * createdtime has no underscore, unlike created_date in the TM mailbox columns and created in
	 * the comment columns. These similar texts are not interchangeable.
	 */
	public static final String OUTBOX_COL_CREATED_TIME = "createdtime";
	public static final String OUTBOX_COL_TITLE = "title";
	public static final String OUTBOX_COL_FILE_PATH = "file_path";
	public static final String OUTBOX_COL_FILE_EXT = "file_ext";
	public static final String OUTBOX_COL_LOCATION = "location";
	public static final String OUTBOX_COL_FILE_TYPE = "file_type";
	public static final String OUTBOX_COL_MEDIA_SOURCE = "media_source";
    public static final String OUTBOX_COL_UPLOAD_MODE = "upload_mode";
	public static final String OUTBOX_COL_UPLOAD_STEP = "upload_step";
	/**
	 * The field name keeps the words upload method type, and its column text matches them.
	 */
	public static final String OUTBOX_COL_UPLOAD_METHOD_TYPE ="upload_method_type";
	public static final String OUTBOX_COL_VMS_FB_URL = "vms_fb_url";
	public static final String OUTBOX_COL_CREATED_VMS_ID = "created_vms_id";
	/**
	 * The outbox columns end here. created_vms_id and is_vms_converted keep the vms wording used
	 * across the other tables.
	 */
	public static final String OUTBOX_COL_IS_VMS_CONVERTED = "is_vms_converted";
    
	// ////Mailbox Table Columns/////////
	public static final String MAILBOX_COL_ID = _ID;
	/**
	 * MAILBOX_COL_ID above aliases _ID. vms_id is the same text in the mailbox, comment,
	 * groups-operation and TM mailbox columns.
	 */
	public static final String MAILBOX_COL_VMSID = "vms_id";
	public static final String MAILBOX_COL_FROM = "from_number";
	public static final String MAILBOX_COL_FROM_NICKNAME= "from_nickname";
	public static final String MAILBOX_COL_TO = "to_number";
	public static final String MAILBOX_COL_TO_NICKNAME= "to_nickname";
	/**
	 * One column is kept per media format (flv, 3gp, mp4, jpg). The TM mailbox columns repeat the
	 * same four texts.
	 */
	public static final String MAILBOX_COL_URL_FLV = "url_flv";
	public static final String MAILBOX_COL_URL_3GP = "url_3gp";
	public static final String MAILBOX_COL_URL_MP4 = "url_mp4";
	public static final String MAILBOX_COL_URL_JPG = "url_jpg";
	public static final String MAILBOX_COL_SEND_DATE = "send_date";
	public static final String MAILBOX_COL_TITLE = "title";
	public static final String MAILBOX_COL_AGENT = "agent";
	/**
	 * MAILBOX_COL_LENGTH maps to video_length, not length. TM_MAILBOX_COL_LENGTH uses the same
	 * text.
	 */
	public static final String MAILBOX_COL_LENGTH = "video_length";
	public static final String MAILBOX_COL_LIKE_ID = "like_id";
	/**
	 * mail_box_id is separate from the _id row key above. The groups-operation and
	 * messages-grouped columns reuse the same text.
	 */
	public static final String MAILBOX_COL_MAILBOX_ID = "mail_box_id";
	public static final String MAILBOX_COL_LIKES_COUNT = "like_count";
	public static final String MAILBOX_COL_COMMENTS_COUNT = "comment_count";
	/**
	 * This text is camel-case messagesCount, while MESSAGES_GROUPED_COL_MESSAGES_COUNT is
	 * messages_count. The two name different columns and cannot be swapped.
	 */
	public static final String MAILBOX_COL_MESSAGES_COUNT = "messagesCount";
	public static final String MAILBOX_COL_MARK_AS_DELETE = "mark_as_delete";
	public static final String MAILBOX_COL_MARK_AS_READ = "mark_as_read";
	/**
	 * MAILBOX_COL_DRM maps to drm_protected. The location columns that follow (latitude,
	 * longitude, accuracy, altitude) recur in the TM mailbox columns under the same texts.
	 */
	public static final String MAILBOX_COL_DRM = "drm_protected";
	public static final String MAILBOX_COL_LATITUDE = "latitude";
	public static final String MAILBOX_COL_LONGITUDE = "longitude";
	public static final String MAILBOX_COL_ACCURACY = "accuracy";
	public static final String MAILBOX_COL_ALTITUDE = "altitude";
	public static final String MAILBOX_COL_LANDING_TEXT = "landing_text";
	public static final String MAILBOX_COL_NEED_TO_UPDATE = "need_to_update";
	public static final String MAILBOX_COL_PICTURE = "picture";
	public static final String MAILBOX_COL_READ_DATE = "read_date";
	public static final String MAILBOX_COL_FILE_PATH_JPG = "file_path_jpg";
	/**
	 * The four promo URL columns use camel-case texts, unlike the snake-case mailbox columns
	 * around them. They must be spelled exactly as written.
	 */
	public static final String MAILBOX_COL_PRE_ROLL_MP4_PROMO_URL = "preRollMP4PromoUrl";
    public static final String MAILBOX_COL_POST_ROLL_MP4_PROMO_URL = "postRollMP4PromoUrl";
    public static final String MAILBOX_COL_PRE_ROLL_3GP_PROMO_URL = "preRoll3GPPromoUrl";
    public static final String MAILBOX_COL_POST_ROLL_3GP_PROMO_URL = "postRoll3GPPromoUrl";
    public static final String MAILBOX_COL_MORE_LABEL = "more_label";
    public static final String MAILBOX_COL_FACEBOOK_URL = "facebook_url";
	

	
	/**
	 * This is the mailbox's acc_id column. It is placed after the other mailbox columns but
	 * belongs to the same group.
	 */
	public static final String MAILBOX_COL_ACC_ID = "acc_id";

	// ////////////Category Table Cols/////////////////
	public static final String CATEGORY_COL_ID = _ID;
	/**
	 * CATEGORY_COL_ID above aliases _ID, while category_id is a separate column.
	 * CATEGORY_COL_CHANNEL_PARENT_ID below maps to parentid, with no underscore.
	 */
	public static final String CATEGORY_COL_CATEGORY_ID = "category_id";
	public static final String CATEGORY_COL_CATEGORY_NAME = "category_name";
	public static final String CATEGORY_COL_ACC_ID = "acc_id";
	public static final String CATEGORY_COL_PRODUCT_COUNT = "product_count";
	public static final String CATEGORY_COL_CHANNEL_PARENT_ID = "parentid";
	public static final String CATEGORY_COL_CATEGORY_DESCRIPTION = "category_description";
	public static final String CATEGORY_COL_CHANNEL_IMAGE_URL = "channel_image_url";
	/**
	 * The field is named CHANNEL_SORT_ORDER, and its column text is plain sort_order.
	 */
	public static final String CATEGORY_COL_CHANNEL_SORT_ORDER = "sort_order";


	/**
	 * This column sits apart from channel_image_url above but belongs to the same category
	 * columns.
	 */
	public static final String CATEGORY_COL_CHANNEL_IMAGE_FILE_PATH = "channel_image_file_path";

	

	
	


	/**
	 * The key/value columns have no section heading of their own. The row key aliases _ID, and the
	 * pair is stored under the plain texts key and value, plus acc_id.
	 */
	public static final String KEY_VALUE_TABLE_COL_ID = _ID;
	public static final String KEY_VALUE_TABLE_COL_KEY = "key";
	public static final String KEY_VALUE_TABLE_COL_VALUE = "value";
	public static final String KEY_VALUE_TABLE_COL_ACC_ID = "acc_id";

	/**
	 * The transaction columns declare no _ID alias. is_reported is the only column here beyond the
	 * order, product and account ids.
	 */
	public static final String TRANSACTIONS_COL_ORDER_ID = "order_id";
	public static final String TRANSACTIONS_COL_PRODUCT_ID = "product_id";
	public static final String TRANSACTIONS_COL_ACC_ID = "acc_id";
    public static final String TRANSACTIONS_COL_IS_REPORTED = "is_reported";

	/**
	 * PRODUCTS_COL_ID is the literal text id, not the _id that BaseColumns supplies. The
	 * popular-product columns, in contrast, declare both.
	 */
	public static final String PRODUCTS_COL_ID = "id";
	public static final String PRODUCTS_COL_CATEGORY ="category";

	public static final String PRODUCTS_COL_TEXT = "text";
	public static final String PRODUCTS_COL_IS_PREMIUM_BLOG = "is_premium_blog";
	public static final String PRODUCTS_COL_TYPE = "type";
	public static final String PRODUCTS_COL_TITLE = "title";
	public static final String PRODUCTS_COL_PRODUCT_ID = "product_id";
	public static final String PRODUCTS_COL_NAME = "name";
	public static final String PRODUCTS_COL_KEYWORD = "keyword";
	/**
	 * The shortCode column text is in camel case. BASIC_PROFILE_COL_SHORTCODE uses all-lower
	 * shortcode, a different string.
	 */
	public static final String PRODUCTS_COL_SHORTCODE = "shortCode";
	public static final String PRODUCTS_COL_SMS_NUMBER = "sms_number";
	public static final String PRODUCTS_COL_SMS_BUY = "sms_buy";

	public static final String PRODUCTS_COL_PROMO_PICTURE ="promo_picture";
	public static final String PRODUCTS_COL_PROMO_VIDEO= "promo_video";

	public static final String PRODUCTS_COL_SUBSCRIBE_URL = "subscribe_url";
	public static final String PRODUCTS_COL_UNSUBSCRIBE_URL = "unsubscribe_url";
    public static final String PRODUCTS_COL_VIEW_COUNT = "view_count";
    public static final String PRODUCTS_COL_COMMENT_COUNT = "comment_count";
    public static final String PRODUCTS_COL_LIKE_COUNT = "like_count";
    public static final String PRODUCTS_COL_PRICE_TEXT = "price_text";
    /**
     * thumb_local_path recurs unchanged in the popular-product columns. promo_video_3gp follows,
     * but the products columns have no flv or mp4 video columns, unlike the popular-product
     * columns.
     */
    public static final String  PRODUCTS_COL_THUMB_LOCAL_PATH = "thumb_local_path";
    public static final String PRODUCTS_COL_PROMO_VIDEO_3GP = "promo_video_3gp";

	public static final String PRODUCTS_COL_ACC_ID = "acc_id";

	/**
	 * The recipient columns use the texts name, email, msisdn, type, number, group_id, is_sent and
	 * contact_id. The SEND_GROUPS_COL_* constants repeat the same texts.
	 */
	public static final String RECIPIENTS_COL_ID = _ID;
	public static final String RECIPIENTS_COL_NAME = "name";
	public static final String RECIPIENTS_COL_EMAIL = "email";
	public static final String RECIPIENTS_COL_MSISDN = "msisdn";
	public static final String RECIPIENTS_COL_TYPE = "type";
	public static final String RECIPIENTS_COL_NUMBER = "number";
	public static final String RECIPIENTS_COL_GROUP_ID = "group_id";
	public static final String RECIPIENTS_COL_IS_SENT = "is_sent";
	public static final String RECIPIENTS_COL_CONTACT_ID = "contact_id";

	/**
	 * RECIPIENTS_COL_COUNT is the plain text count, distinct from the inherited _COUNT, which is
	 * "_count".
	 */
	public static final String RECIPIENTS_COL_COUNT = "count";

	/**
	 * The recent-recipient columns use different texts from the recipient columns for similar
	 * data, email_id and mobile_no instead of email and msisdn. Code copying values between the
	 * two groups has to map the names.
	 */
	public static final String RECENT_RECIPIENTS_COL_ID = _ID;
	public static final String RECENT_RECIPIENTS_COL_NAME = "name";
	public static final String RECENT_RECIPIENTS_COL_EMAIL = "email_id";
	public static final String RECENT_RECIPIENTS_COL_MOBILE = "mobile_no";
	public static final String RECENT_RECIPIENTS_COL_TIME_STAMP = "time_stamp";

	/**
	 * The BANNRS prefix is spelled as shown. The banner id column is the literal id, the same text
	 * as PRODUCTS_COL_ID.
	 */
	public static final String BANNRS_COL_BANNER_ID = "id";
	public static final String BANNRS_COL_TYPE = "type";
	public static final String BANNRS_COL_LAST_UPDATED = "last_updated";
	public static final String BANNRS_COL_PERIOD = "period";
	public static final String BANNRS_COL_IMAGE_URL = "image_url";
	public static final String BANNRS_COL_CLICK_URL = "click_url";
	public static final String BANNRS_COL_GENERIC_PICTURE_URL = "generic_picture_url";

	/**
	 * The country columns are text constants only. This class gives idd, ndd, vmsc, mask and
	 * shortcodes no format.
	 */
	public static final String MY_COUNTRY_COL_COUNTRY_CODE = "country_code";
	public static final String MY_COUNTRY_COL_IDD = "idd";
	public static final String MY_COUNTRY_COL_NDD = "ndd";
	public static final String MY_COUNTRY_COL_VMSC = "vmsc";
	public static final String MY_COUNTRY_COL_MASK = "mask";
	public static final String MY_COUNTRY_COL_SHORT_CODES = "shortcodes";
	public static final String MY_COUNTRY_COL_MINIMUM_LENGTH = "minimum_length";
	public static final String MY_COUNTRY_COL_FLAG = "flag";
	public static final String MY_COUNTRY_COL_COUNTRY_NAME = "country_name";
	public static final String MY_COUNTRY_COL_LANG = "lang";
	public static final String MY_COUNTRY_COL_ISO_COUNTRY_CODE = "iso_country_code";

	/**
	 * No URI in this class is named for subscriptions alone. These columns share product_id,
	 * like_id, type and acc_id with other column groups.
	 */
	public static final String SUBSCRIPTION_COL_TYPE = "type";
	public static final String SUBSCRIPTION_COL_PRODUCT_ID = "product_id";
	public static final String SUBSCRIPTION_COL_LIKE_ID = "like_id";
	public static final String SUBSCRIPTION_COL_ACTIVE = "active";
	public static final String SUBSCRIPTION_COL_REOCCURRING = "reoccurring";
	public static final String SUBSCRIPTION_COL_START_DATE = "start_date";
	public static final String SUBSCRIPTION_COL_EXPIRATION_DATE = "expiration_date";
	public static final String SUBSCRIPTION_COL_ACC_ID = "acc_id";

	/**
	 * The basic-profile columns keep email under the text email, while the account columns use
	 * email_address. They are separate columns despite the similar field names.
	 */
	public static final String BASIC_PROFILE_COL_MSISDN = "msisdn";
	public static final String BASIC_PROFILE_COL_NICKNAME = "nickname";
	public static final String BASIC_PROFILE_COL_HAS_USERNAME = "has_username";
	public static final String BASIC_PROFILE_COL_USERNAME = "username";
	public static final String BASIC_PROFILE_COL_HAS_PASSWORD = "has_password";
	public static final String BASIC_PROFILE_COL_EMAIL_ADDRESS = "email";
	public static final String BASIC_PROFILE_COL_SHORTCODE="shortcode";

	

    /**
     * The comment columns key each row by _ID, with comment_id as a separate column. They link to
     * mailbox rows through vms_id and to products through product_id by shared texts.
     */
    public static final String COMMENTS_COL_ID = _ID;
    public static final String COMMENTS_COL_CREATED = "created";
    public static final String COMMENTS_COL_COMMENT_ID = "comment_id";
    public static final String COMMENTS_COL_OWNER = "owner";
    public static final String COMMENTS_COL_USERNAME = "username";
    public static final String COMMENTS_COL_TEXT = "text";
    public static final String COMMENTS_COL_VMS_ID = "vms_id";
    public static final String COMMENTS_COL_AUTH_ID = "auth_id";
    public static final String COMMENTS_COL_PRODUCT_ID = "product_id";

    /**
     * The send-group columns repeat the recipient column texts one for one, including group_id,
     * plus the _ID alias.
     */
    public static final String SEND_GROUPS_COL_ID = _ID;
    public static final String SEND_GROUPS_COL_GROUP_ID = "group_id";
    public static final String SEND_GROUPS_COL_NAME = "name";
    public static final String SEND_GROUPS_COL_EMAIL = "email";
    public static final String SEND_GROUPS_COL_MSISDN = "msisdn";
    public static final String SEND_GROUPS_COL_TYPE = "type";
    public static final String SEND_GROUPS_COL_NUMBER = "number";
    public static final String SEND_GROUPS_COL_IS_SENT = "is_sent";
    public static final String SEND_GROUPS_COL_CONTACT_ID = "contact_id";

    /**
     * The group-info columns add count and time_stamp to the group fields. time_stamp has the same
     * text as RECENT_RECIPIENTS_COL_TIME_STAMP.
     */
    public static final String SEND_GROUPS_INFO_COL_ID = _ID;
    public static final String SEND_GROUPS_INFO_COL_NAME = "name";
    public static final String SEND_GROUPS_INFO_COL_TYPE = "type";
    public static final String SEND_GROUPS_INFO_COL_NUMBER = "number";
    public static final String SEND_GROUPS_INFO_COL_EMAIL = "email";
    public static final String SEND_GROUPS_INFO_COL_MSISDN = "msisdn";
    public static final String SEND_GROUPS_INFO_COL_COUNT = "count";
    public static final String SEND_GROUPS_INFO_COL_TIMESTAMP = "time_stamp";
    public static final String SEND_GROUPS_INFO_COL_CONTACT_ID = "contact_id";

	/**
	 * USER_PROFILE_COL_NICKNAME maps to the text name, not nickname.
	 */
	public static final String USER_PROFILE_COL_ID = _ID;
	public static final String USER_PROFILE_COL_NICKNAME = "name";
	public static final String USER_PROFILE_COL_DOB = "dob";
	public static final String USER_PROFILE_COL_ADDRESS = "address";
	public static final String USER_PROFILE_COL_CITY = "city";
	public static final String USER_PROFILE_COL_ZIP = "zip";
	public static final String USER_PROFILE_COL_ISO_COUNTRY_CODE = "iso_country_code";
	public static final String USER_PROFILE_COL_GENDER = "gender";
	public static final String USER_PROFILE_COL_LONG_DESC = "details";
	/**
	 * USER_PROFILE_COL_LONG and USER_PROFILE_COL_LAT map to the full words longitude and latitude,
	 * the same texts as in the mailbox columns.
	 */
	public static final String USER_PROFILE_COL_LONG = "longitude";
	public static final String USER_PROFILE_COL_LAT = "latitude";	
	public static final String USER_PROFILE_COL_CREATION_DATE = "creationdate";
	public static final String USER_PROFILE_COL_PROFILE_TYPE = "profiletype";
	public static final String USER_PROFILE_COL_DESCRIPTION = "description";
	/**
	 * These two column texts mix case (imageURL_VMSC, thumbnailURL_VMSC) and must be used exactly
	 * as written.
	 */
	public static final String USER_PROFILE_COL_IMAGE_URL_VMSC = "imageURL_VMSC";
	public static final String USER_PROFILE_COL_THUMBNAIL_URL_VMSC = "thumbnailURL_VMSC";
	public static final String USER_PROFILE_COL_LAST_UPDATE="last_updated";
	
	/**
	 * The popular-product columns keep both the _ID row key and a separate id column. The
	 * PRODUCTS_COL_* group declares only id.
	 */
	public static final String POPULAR_PRODUCTS_COL_PRIMARY_ID = _ID;
	public static final String POPULAR_PRODUCTS_COL_ID = "id";
	public static final String POPULAR_PRODUCTS_COL_CATEGORY ="category";

	public static final String POPULAR_PRODUCTS_COL_TEXT = "text";
	public static final String POPULAR_PRODUCTS_COL_IS_PREMIUM_BLOG = "is_premium_blog";
	public static final String POPULAR_PRODUCTS_COL_TYPE = "type";
	public static final String POPULAR_PRODUCTS_COL_TITLE = "title";
	public static final String POPULAR_PRODUCTS_COL_PRODUCT_ID = "product_id";
	public static final String POPULAR_PRODUCTS_COL_NAME = "name";
	public static final String POPULAR_PRODUCTS_COL_KEYWORD = "keyword";
	public static final String POPULAR_PRODUCTS_COL_SHORTCODE = "shortCode";
	public static final String POPULAR_PRODUCTS_COL_SMS_NUMBER = "sms_number";
	public static final String POPULAR_PRODUCTS_COL_SMS_BUY = "sms_buy";

	public static final String POPULAR_PRODUCTS_COL_PROMO_PICTURE ="promo_picture";
	public static final String POPULAR_PRODUCTS_COL_PROMO_VIDEO= "promo_video";

	public static final String POPULAR_PRODUCTS_COL_SUBSCRIBE_URL = "subscribe_url";
	public static final String POPULAR_PRODUCTS_COL_UNSUBSCRIBE_URL = "unsubscribe_url";
    public static final String POPULAR_PRODUCTS_COL_VIEW_COUNT = "view_count";
    public static final String POPULAR_PRODUCTS_COL_COMMENT_COUNT = "comment_count";
    public static final String POPULAR_PRODUCTS_COL_LIKE_COUNT = "like_count";
    public static final String POPULAR_PRODUCTS_COL_PRICE_TEXT = "price_text";
    public static final String POPULAR_PRODUCTS_COL_PROMO_VIDEO_3GP = "promo_video_3gp";
    /**
     * The flv and mp4 promo video columns exist only in the popular-product group. The plain
     * product columns stop at promo_video_3gp.
     */
    public static final String POPULAR_PRODUCTS_COL_PROMO_VIDEO_FLV = "promo_video_flv";
    public static final String POPULAR_PRODUCTS_COL_PROMO_VIDEO_MP4 = "promo_video_mp4";
    public static final String POPULAR_PRODUCTS_COL_ACC_ID = "acc_id";
    public static final String  POPULAR_PRODUCTS_COL_THUMB_LOCAL_PATH = "thumb_local_path";
    
    /**
     * The groups-operation columns link to mailbox rows by mail_box_id, vms_id and msisdn, each
     * with the same text as in those tables. mark below is the only column of its own.
     */
    public static final String VMS_GROUPS_OPERATION_COL_ID = _ID;
	public static final String VMS_GROUPS_OPERATION_COL_MAILBOX_ID = "mail_box_id";
	public static final String VMS_GROUPS_OPERATION_COL_VMS_ID = "vms_id";
	public static final String VMS_GROUPS_OPERATION_COL_MSISDN = "msisdn";
	public static final String VMS_GROUPS_OPERATION_COL_SEND_DATE = "send_date";
	public static final String VMS_GROUPS_OPERATION_COL_ACC_ID = "acc_id";
	public static final String VMS_GROUPS_OPERATION_COL_MARK="mark";
	
	

	// ///////////////////////Messages Grouped Table Columns Start////////////
	public static final String MESSAGES_GROUPED_COL_ID = _ID; 
	/**
	 * The messages-grouped columns key each row by _ID, aliased above. They tie to the mailbox by
	 * mail_box_id and msisdn, with a per-row messages_count.
	 */
	public static final String MESSAGES_GROUPED_COL_MAILBOX_ID = "mail_box_id";
	public static final String MESSAGES_GROUPED_COL_MSISDN = "msisdn";
	public static final String MESSAGES_GROUPED_COL_MESSAGES_COUNT = "messages_count";

	public static final String MESSAGES_GROUPED_COL_ACC_ID = "acc_id";
	// ///////////////////////Messages Grouped Table Columns End//////////////

//////////////////////////////////////TM mailbox table columns start////////////////////////////////////
    
    public static final String TM_MAILBOX_COL_ID = _ID; 
	/**
	 * TM_MAILBOX_COL_ID above aliases _ID. Many texts here are the same as the mailbox columns
	 * (vms_id, video_length, drm_protected, the location columns, picture, file_path_jpg), and
	 * message_id, vmstext, smstext and ispicturevms are added.
	 */
	public static final String TM_MAILBOX_COL_VMSID = "vms_id";
	public static final String TM_MAILBOX_COL_MESSAGE_ID = "message_id";
	public static final String TM_MAILBOX_COL_TYPE = "type";

	public static final String TM_MAILBOX_COL_CREATED_DATE = "created_date";
	public static final String TM_MAILBOX_COL_DESC = "description";
	public static final String TM_MAILBOX_COL_LANDING_LOGO = "landing_logo";
	public static final String TM_MAILBOX_COL_URL_FLV = "url_flv";
	public static final String TM_MAILBOX_COL_CATEGORY_ID = "category_id";
	public static final String TM_MAILBOX_COL_SENDER = "sender";
	public static final String TM_MAILBOX_COL_LENGTH = "video_length";
	public static final String TM_MAILBOX_COL_DRM = "drm_protected";
	public static final String TM_MAILBOX_COL_LATITUDE = "latitude";
	public static final String TM_MAILBOX_COL_LONGITUDE = "longitude";
	public static final String TM_MAILBOX_COL_ACCURACY = "accuracy";
	public static final String TM_MAILBOX_COL_ALTITUDE = "altitude";
	public static final String TM_MAILBOX_COL_LANDING_TEXT = "landing_text";
	public static final String TM_MAILBOX_COL_NEED_TO_UPDATE = "need_to_update";
	public static final String TM_MAILBOX_COL_PICTURE = "picture";
	public static final String TM_MAILBOX_COL_FILE_PATH_JPG = "file_path_jpg";
	public static final String TM_MAILBOX_COL_ACC_ID = "acc_id";
	public static final String TM_MAILBOX_COL_VMSTEXT = "vmstext";
	public static final String TM_MAILBOX_COL_SMSTEXT = "smstext";
	public static final String TM_MAILBOX_COL_CREATED_BY_NAME = "created_by_name";
	public static final String TM_MAILBOX_COL_MORE_LABEL = "more_label";
	public static final String TM_MAILBOX_COL_IS_PICTURE_VMS = "ispicturevms";
	

	/**
	 * The three URL columns are declared after the other TM mailbox columns, but they belong to
	 * the same group. Together with url_flv above, they match the mailbox media columns.
	 */
	public static final String TM_MAILBOX_COL_URL_JPG = "url_jpg";
	public static final String TM_MAILBOX_COL_URL_3GP = "url_3gp";
	public static final String TM_MAILBOX_COL_URL_MP4 = "url_mp4";

	//////////////////////////////////////TM mailbox table columns end////////////////////////////////////
	
	//////////////////////////////////////TM category table columns start////////////////////////////////////
	public static final String TM_CATEGORY_COL_ID = _ID;
	/**
	 * TM_CATEGORY_COL_ID above aliases _ID. The group adds category_type and c_vms_type beside the
	 * shared category_id, category_name and category_description.
	 */
	public static final String TM_CATEGORY_COL_CATEGORY_ID = "category_id";
	public static final String TM_CATEGORY_COL_CATEGORY_NAME = "category_name";
	public static final String TM_CATEGORY_COL_ACC_ID = "acc_id";
	public static final String TM_CATEGORY_COL_CATEGORY_TYPE = "category_type";
	public static final String TM_CATEGORY_COL_VMS_TYPE = "c_vms_type";
	public static final String TM_CATEGORY_COL_CATEGORY_DESCRIPTION = "category_description";
	public static final String TM_CATEGORY_COL_IMAGE_URL = "image_url";
	public static final String TM_CATEGORY_COL_IMAGE_FILE_PATH = "image_file_path";
	/**
	 * vms_count and priority are stored under these plain texts. This class sets no range or order
	 * for their values.
	 */
	public static final String TM_CATEGORY_COL_VMS_COUNT  = "vms_count";
	public static final String TM_CATEGORY_COL_PRIORITY = "priority";
	
	
	//////////////////////////////////////TM category table columns end////////////////////////////////////
	
	//////////////////////////////////////TM contacts columns start////////////////////////////////////
	public static final String TM_CONTACTS_COL_ID = _ID;
	/**
	 * TM_CONTACTS_COL_ID above aliases _ID. The field is named GROUP_ID, but its column text is
	 * contact_id, the same string as RECIPIENTS_COL_CONTACT_ID.
	 */
	public static final String TM_CONTACTS_COL_GROUP_ID="contact_id";
	public static final String TM_CONTACTS_COL_NAME="name";
	/**
	 * createdByname is in camel case, unlike created_by_name in the TM mailbox columns. The two
	 * names are different strings.
	 */
	public static final String TM_CONTACTS_COL_CREATED_BY_NAME="createdByname";
	public static final String TM_CONTACTS_COL_CREATED="created";
	public static final String TM_CONTACTS_COL_USERS="users";
	public static final String TM_CONTACTS_COL_ACC_ID = "acc_id";
	/**
	 * isFollowing is in camel case and is the last TM contact column.
	 */
	public static final String TM_CONTACTS_COL_IS_FOLLOWING="isFollowing";
	
    
  //////////////////////////////////////TM contacts table columns  end////////////////////////////////////

  //////////////////////////////////////STATOIL form data columns  start////////////////////////////////////    
    
     public static final String STATOIL_FORMDATA_COL_ID = _ID;
     /**
      * STATOIL_FORMDATA_COL_ID above aliases _ID. Each form-data row holds one question_id, its
      * data type, a view type and the answer text.
      */
     public static final String STATOIL_FORMDATA_COL_QUESTION_ID = "question_id";
     public static final String STATOIL_FORMDATA_COL_QUESTION_DATATYPE = "question_datatype";
     public static final String STATOIL_FORMDATA_COL_VIEW_TYPE = "view_type";
     public static final String STATOIL_FORMDATA_COL_ANSWER ="answer";
     
  //////////////////////////////////////STATOIL form data columns end //////////////////////////////////// 
}
