/*
 * Gathers, as public static final String constants, the XML element names (TAG_*), attribute names
 * (ATTRIB_*) and media format values (VAL_*) used by the VMS code, so other classes can refer to a
 * name instead of repeating its literal. The class has no methods and no state. Each constant is a
 * compile-time constant, which Java copies into every class that uses it, so a changed value only
 * takes effect in classes recompiled against it. Many constants share one value, for example
 * TAG_ID, TAG_QUESTION_ID and TAG_TM_MESSAGE_ID are all "id", so code matching one of them also
 * matches elements meant under the others.
 */
package selnevik.vms.constants;

public class VMSCXmlResponseConstants
{
	
	/**
	 * Plain format values, lower case and without a leading dot; VAL_3GP and VAL_MP4 are the same
	 * strings that end the values of TAG_VIDEO_URL_3GP and TAG_VIDEO_URL_MP4.
	 */
	public static final String VAL_3GP = "3gp";
	public static final String VAL_MP4 = "mp4";
	public static final String VAL_FLV = "flv";
	public static final String VAL_JPG = "jpg";
	
	
	/**
	 * Question tags reuse general values: TAG_QUESTION_ID is "id" like TAG_ID, TAG_QUESTION_TEXT
	 * is "text" like TAG_TEXT, and TAG_QUESTION_VIEW_TYPE is "type" like TAG_TYPE, so these names
	 * cannot be told apart by value.
	 */
	public static final String TAG_QUESTION_ID = "id";
	public static final String TAG_QUESTION_TEXT = "text";
	public static final String TAG_QUESTION_VIEW_TYPE = "type";
	public static final String TAG_QUESTION_DATATYPE = "datatype";
	/**
	 * The value is "sortorder", the same string as TAG_PRODUCT_SORT_ORDER, even though the
	 * constant names differ.
	 */
	public static final String TAG_QUESTION_SORD_ORDER = "sortorder";
	public static final String TAG_QUESTION_HELP_TEXT = "helptext";
	public static final String TAG_MINIMUM_LENGTH = "minimumlength";
	public static final String TAG_MASK = "mask";
	public static final String TAG_QUESTION_LINES = "lines";

	/**
	 * TAG_RADIO_DEFAULTID below is "defaultId" with a capital I; XML names are case-sensitive, so
	 * an element written as "defaultid" would not match it.
	 */
	public static final String TAG_RADIO_GROUP_OPTIONS = "options";
	public static final String TAG_RADIO_OPTION = "option";
	public static final String TAG_RADIO_OPTION_ID = "optionid";
	public static final String TAG_RADIO_OPTION_TEXT = "optiontext";
	public static final String TAG_RADIO_DEFAULTID = "defaultId";
	
	public static final String TAG_STATOIL_SUBMITTED_DATA_FORM_ID = "formid";
	
	public static final String TAG_QUESTION = "question";
	public static final String TAG_QUESTIONS = "questions";
	public static final String TAG_BANNER = "banner";
	public static final String TAG_BANNERS = "banners";
	public static final String TAG_POST_ROLL_PROMO_URL ="postRollPromoURL";
	public static final String TAG_PRE_ROLL_PROMO_URL = "preRollPromoURL";
	public static final String TAG_VMSEMBED = "vmsembed";
	
	/**
	 * TAG_TM_DRM and TAG_DRM_PROTECTED are both "drm", and TAG_MORE_LABEL and TAG_TM_MORE_LABEL
	 * are both "morelabel"; each pair is two names for one string, and changing one constant
	 * leaves the other as it was.
	 */
	public static final String TAG_TM_DRM = "drm";
	public static final String TAG_MORE_LABEL = "morelabel";
	public static final String TAG_TM_MORE_LABEL = "morelabel";
	public static final String TAG_TM_TYPE = "type";
	public static final String TAG_TM_LENGTH = "length";
	public static final String TAG_TM_MESSAGE_ID = "id";
	public static final String TAG_TM_VMSTYPE = "vmstype";
	public static final String TAG_TM_VMSCOUNT = "vmscount";
	public static final String TAG_TM_VMSTEXT = "vmstext";
	public static final String TAG_TM_VMSID = "vmsid";
	public static final String TAG_TM_CREATED = "created";
	public static final String TAG_TM_DESCRIPTION = "description";
	public static final String TAG_TM_CATEGORY = "category";
	/**
	 * TAG_TM_CATEGORY_ID holds "category", equal to TAG_TM_CATEGORY and TAG_CATEGORY, and not
	 * "categoryid", which is the value of TAG_CATEGORYID.
	 */
	public static final String TAG_TM_CATEGORY_ID = "category";
	
	public static final String TAG_ID = "id";
	/**
	 * Root-level names: TAG_ROOT_SUBSCRIBE is "vmsb", while TAG_VMSC here and TAG_ROOT further
	 * down both hold "vmsc".
	 */
	public static final String TAG_ROOT_SUBSCRIBE = "vmsb";
	public static final String TAG_VMSC = "vmsc";
	public static final String TAG_VMSC_PUSH = "vmscpush";
	public static final String TAG_PLATFORM = "platform";
	public static final String TAG_SHORTCODES = "shortcodes";
	public static final String TAG_COUNTRY_CODE = "countrycode";
	public static final String TAG_PRODUCT_CATEGORY = "productcategory";
	public static final String TAG_PRODUCT_CATEGORIES = "productcategories";
	public static final String TAG_CATEGORY = "category";
	public static final String TAG_USER_ACCOUNT_ID = "useraccountid";
	public static final String TAG_USERNAME = "username";
	public static final String TAG_SUBSCRIPTIONS = "subscriptions";
	public static final String TAG_SUBSCRIBE_URL = "subscribeurl";
	public static final String TAG_UNSUBSCRIBE_URL = "unsubscribeurl";
	public static final String TAG_SERVER_TIME = "servertime";
	public static final String TAG_SUBSCRIPTION = "subscription";
	public static final String TAG_LANG = "lang";
	public static final String TAG_COMMENTS = "comments";
	public static final String TAG_PRODUCT = "product";
	public static final String TAG_SHORTCODE = "shortcode";
	public static final String TAG_SMS_NUMBER = "smsnumber";
	public static final String TAG_SMS_BUY = "smsbuy";
	
	public static final String TAG_VIDEOS = "videos";
	public static final String TAG_VIDEO = "video";
	public static final String TAG_OWNER = "owner";
	public static final String TAG_THUMBNAIL = "thumbnail";
	public static final String TAG_PROMO_VIDEO = "promovideo";
	public static final String TAG_CREATED = "created";
	public static final String TAG_SEND_DATE = "senddatems";
	public static final String TAG_VIDEO_URL_3GP = "videourl3gp";
	public static final String TAG_VIDEO_URL_MP4 = "videourlmp4";
	public static final String TAG_VIDEO_VERSION = "videoversion";
	public static final String TAG_APP_VERSION = "appversion";
	public static final String TAG_VERSION = "version";
	public static final String TAG_UPDATED = "updated";
	public static final String TAG_RELEASES = "releases";
	public static final String TAG_MEDIA_BANK = "mediabank";
	public static final String TAG_LAST_UPDATED = "lastupdated";
	public static final String TAG_DESCRIPTION = "description";
	/**
	 * TAG_COMMENT_COUNT is "comments", the same value as TAG_COMMENTS, so the count and the
	 * comment list share one element name.
	 */
	public static final String TAG_COMMENT_COUNT = "comments";
	public static final String TAG_PROMO_VIDEO_3GP = "promovideo3gp";
	/**
	 * TAG_VIDEO_LENGTH and TAG_TM_LENGTH both hold "length".
	 */
	public static final String TAG_VIDEO_LENGTH = "length";
	public static final String TAG_CATEGORYID = "categoryid";
	public static final String TAG_CATEGORYTITLE  = "categorytitle";
	/**
	 * TAG_TITLE holds "text", the same as TAG_TEXT, not "title"; the value "title" belongs to
	 * TAG_CATEGORY_TITLE and TAG_TITLE_TEXT, and "categorytitle" to TAG_CATEGORYTITLE.
	 */
	public static final String TAG_TITLE = "text";

	
	public static final String TAG_USERS = "users";
	
	public static final String TAG_VMS_ID = "vmsid";
	public static final String TAG_MESSAGE = "message";
	
	public static final String TAG_MESSAGES = "messages";
	public static final String TAG_SECTION = "section";
	public static final String TAG_RESPONSE = "response";
	public static final String TAG_RESPONSE_DATA = "responsedata";
	public static final String TAG_PROMO_VMS = "promovms";
	public static final String TAG_COMMENT = "comment";
	
	/**
	 * Attribute names, as opposed to the element names held in TAG_ constants; ATTRIB_TYPE has the
	 * same value "type" as TAG_TYPE, TAG_TM_TYPE and TAG_QUESTION_VIEW_TYPE.
	 */
	public static final String ATTRIB_SIZE = "size";
	public static final String ATTRIB_TYPE = "type";
	public static final String ATTRIB_URL = "url";
	public static final String ATTRIB_W = "w";
	public static final String ATTRIB_H = "h";
	
	public static final String ATTRIB_CODE = "code";
	

	public static final String TAG_FILES = "files";
	public static final String TAG_FILE = "file";
	
	public static final String TAG_PICTURE = "picture";
	public static final String TAG_PROMO_PICTURE = "promopicture";
	
	
	public static final String TAG_NAME = "name";
	/**
	 * TAG_ROOT repeats the value "vmsc" already held by TAG_VMSC.
	 */
	public static final String TAG_ROOT = "vmsc";
	public static final String TAG_PUSH_CODE = "pushcode";
	public static final String TAG_EXPIRATION_DATE = "expirationdate";
	
	
	public static final String TAG_IMAGE = "image";
	/**
	 * These image tags differ only by the digits at the end of each value, and those digits are
	 * part of the element name, so they must match exactly.
	 */
	public static final String TAG_IMAGE_1 = "image1";
	public static final String TAG_IMAGE_24 = "image24";
	public static final String TAG_IMAGE_48 = "image48";
	public static final String TAG_IMAGE_32 ="image32";
	public static final String TAG_IMAGE_64 = "image64";
	
	
	public static final String TAG_DRM_PROTECTED = "drm";

	/**
	 * The camel-case value "pictureEx", like "defaultId" and "msgType", only matches with this
	 * exact capitalisation.
	 */
	public static final String TAG_PICTURE_EX = "pictureEx";
	public static final String TAG_ACTIVE = "active";
	
	
	
	public static final String TAG_TOTAL_GROUPS = "totalgroups";
	public static final String TAG_FLAG = "flag";
	public static final String TAG_TM_GROUPS = "groups";
	public static final String TAG_TM_GROUP_CONTACT = "group";
	public static final String TAG_COUNTRIES = "countries";
	public static final String TAG_COUNTRY = "country";
	public static final String TAG_COUNTRY_NAME= "countryname";
	public static final String TAG_CITY = "city";
	public static final String TAG_ZIP = "zip";
	public static final String TAG_ADDRESS = "address";
	/**
	 * The value "TotalQuestions" starts with capitals, unlike the lower-case values around it.
	 */
	public static final String TAG_TOTAL_QUESTIONS = "TotalQuestions";
	/**
	 * TAG_FACEBOOK_URL and TAG_FBURL are two names for "fburl".
	 */
	public static final String TAG_FACEBOOK_URL = "fburl";
	public static final String TAG_FBURL = "fburl";
	public static final String TAG_NDD = "ndd";
	public static final String TAG_IDD = "idd";
	/**
	 * Same value "landingtext" as TAG_TM_LANDINGTEXT.
	 */
	public static final String TAG_LANDING_TEXT = "landingtext";
	
	public static final String TAG_LINK = "link";
	public static final String TAG_TEXT = "text";
	/**
	 * Same value "totalgroups" as TAG_TOTAL_GROUPS.
	 */
	public static final String TAG_TM_TOTAL_GROUPS = "totalgroups";
	
	
	
	public static final String TAG_ACCOUNT = "account";
	public static final String TAG_ACCOUNTS = "accounts";
	public static final String TAG_NICKNAME = "nickname";
	
	public static final String TAG_TM_TOTAL_MESSAGES = "totalmessages";
	public static final String TAG_IS_GROUP_FOLLOWER = "isfollowergroup";
	public static final String TAG_MESSAGES_COUNT = "messagescount";
	
	
	public static final String TAG_ISO_COUNTRY_CODE = "isocountrycode";
	
	public static final String TAG_BIRTH = "birth";
	public static final String TAG_SEX = "sex";
	/**
	 * The element this constant names is "password".
	 */
	public static final String TAG_HAS_PASSWORD = "password";
	
	public static final String TAG_COMMENT_ID = "commentid";
	public static final String TAG_PRODUCT_ID = "productid";
	public static final String TAG_PRODUCT_COUNT = "productcount";
	/**
	 * The value is "parentid", without the "product" prefix that TAG_PRODUCT_ID and
	 * TAG_PRODUCT_COUNT carry.
	 */
	public static final String TAG_PRODUCT_PARENT_ID = "parentid";
	public static final String TAG_TYPE = "type";
	
	
	public static final String TAG_FILE_SIZE_MP4 = "filesizemp4";
	public static final String TAG_FILE_SIZE_3GP = "filesize3gp";
	public static final String TAG_HIDDEN = "hidden";
	public static final String TAG_READ_DATE = "readdate";
		
	public static final String TAG_PROFILE = "profile";
	public static final String TAG_PRICE_TEXT = "pricetext";
	
	/**
	 * There are three like-count names with different values: "likes" here, "likescount" for
	 * TAG_LIKES_COUNT and "likecnt" for TAG_PRODUCT_LIKE_COUNT; picking the wrong one reads a
	 * different element.
	 */
	public static final String TAG_LIKE_COUNT = "likes";
	
	/**
	 * TAG_CATEGORY_TITLE and TAG_TITLE_TEXT both hold "title".
	 */
	public static final String TAG_CATEGORY_TITLE = "title";
	public static final String TAG_TM_PRIORITY = "priority";
	
	/**
	 * The values are the bare words "from" and "to", and TAG_FROM_NICKNAME and TAG_TO_NICKNAME use
	 * separate names.
	 */
	public static final String TAG_FROM_NUMBER = "from";
	public static final String TAG_TO_NUMBER = "to";
	public static final String TAG_REOCCURRING = "reoccurring";
	public static final String TAG_PERIOD = "period";
	
	
	/**
	 * The camel-case value "msgType" is case-sensitive like the other mixed-case values.
	 */
	public static final String TAG_MSG_TYPE = "msgType";
	public static final String TAG_TITLE_TEXT = "title";
	public static final String TAG_LONGDESC = "longdescription";
	
	
	
	public static final String TAG_KEYWORD = "keyword";
	public static final String TAG_WEB_URL = "weburl";
	public static final String TAG_POSITION = "position";
	
	public static final String TAG_MSISDN = "msisdn";

	
	public static final String TAG_MOBILE_REFERNCE = "reference";
	
	/**
	 * TAG_LIKES_ID and TAG_LIKE_ID are two names for "likeid".
	 */
	public static final String TAG_LIKES_ID = "likeid";
	public static final String TAG_LIKE_ID = "likeid";
	public static final String TAG_LIKES_COUNT = "likescount";
	
	public static final String TAG_EMAIL = "email";
	public static final String TAG_AGENT = "agent";
	
	
	public static final String TAG_FROM_NICKNAME = "fromnickname";
	public static final String TAG_TO_NICKNAME = "tonickname";
	
	public static final String TAG_START_DATE = "startdate";
	
	
	
	public static final String TAG_TM_CATEGORIES = "categories";
	public static final String TAG_TM_VMS_THUMBNAIL = "vmsthumbnail";
	public static final String TAG_TM_SENDER = "sender";
	/**
	 * Same value "picture" as TAG_PICTURE.
	 */
	public static final String TAG_TM_PICTURE = "picture";
	public static final String TAG_TM_IS_PICTURE_VMS = "ispicturevms";
	public static final String TAG_TM_LANDINGTEXT = "landingtext";
	public static final String TAG_TM_LANDINGLOGO = "landinglogo";
	public static final String TAG_TM_SMSTEXT = "smstext";
	
	
    /**
     * Product counters use the short "cnt" forms, distinct from TAG_LIKE_COUNT, TAG_LIKES_COUNT
     * and TAG_COMMENT_COUNT.
     */
    public static final String TAG_PRODUCT_LIKE_COUNT = "likecnt";
    public static final String TAG_PRODUCT_COMMENT_COUNT = "commentcnt";
    public static final String TAG_PRODUCT_VIEW_COUNT = "viewcnt";
	/**
	 * Same value as TAG_QUESTION_SORD_ORDER.
	 */
	public static final String TAG_PRODUCT_SORT_ORDER = "sortorder";
    public static final String TAG_PRODUCTS = "products";
	/**
	 * A product's premium (paid blogger) flag, "1" or "true". SubscriptionData.isPremiumBlog has no
	 * other source.
	 */
	public static final String TAG_PREMIUM = "premium";
    		
	
    /**
     * These constants only name the location elements; they say nothing of the number format
     * inside them.
     */
    public static final String TAG_LONGITUDE = "longitude";
    public static final String TAG_LATITUDE = "latitude";
    public static final String TAG_ACCURACY = "accuracy";
    public static final String TAG_ALTITUDE = "altitude";
    
    
    public static final String TAG_TM_CREATED_BY_NAME = "createdbyname";
    
  /**
   * The value "channelimage" is separate from the TAG_IMAGE group above.
   */
  public static final String TAG_CHANNEL_IMAGE ="channelimage";

}
