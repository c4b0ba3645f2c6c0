package selnevik.vms.provider;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.log.LogUploader;
import selnevik.vms.parser.Parser;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.ImagePathData;
import selnevik.vms.structs.Message;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.ui.HomeScreenActivity;
import selnevik.vms.util.Util;

/**
 * Static helpers read and write account, message, key-value and page state through the app's
 * content provider. The instance methods store downloaded image paths.
 */
public class ContentProviderManager
{

    /** Class name for using in LogTag's **/
    private static final String TAG = ContentProviderManager.class.getSimpleName();

    /**
     * Fills the message from the current cursor row and builds its reference id
     *
     * @param cur
     * @param isGroupCall
     * */
    private static void fillMessagesFromCursor(Context context, int inboxOrSentFlag, String accountId, Cursor cur, Message message, boolean isGroupCall)
    {
        // This reads the row the cursor is already on and never moves the cursor. Every column
        // named here must be present, and the queries that feed it pass a null projection.
        message.setAgent(cur.getString(cur.getColumnIndex("agent")));
        message.setDrmProtected(cur.getString(cur.getColumnIndex("drm_protected")));
        message.setFromNumber(cur.getString(cur.getColumnIndex("from_number")));
        String fromNickname = cur.getString(cur.getColumnIndex("from_nickname"));
        message.setFromNickName(fromNickname);

        ReferenceId id = new ReferenceId();
        id.setId("id.getMessagesGrouped");
        /**
         * Parent is the inbox or sent folder of the account
         * */
        id.setParentId(new ReferenceId((inboxOrSentFlag == 0 ? "id.inbox" : "id.sent"), new ReferenceId(accountId, null)));

        /**
         * Grouped messages are keyed by VMS id, others by msisdn under the VMS id
         * */
        if (isGroupCall)
        {
            // For grouped rows the chain is vms_id, then "id.VmsId", then the folder id built
            // above.
            id = new ReferenceId(cur.getString(cur.getColumnIndex("vms_id")), new ReferenceId("id.VmsId", id));
        } else
            id = new ReferenceId(inboxOrSentFlag == 0 ? cur.getString(cur.getColumnIndex("from_number")) : cur.getString(cur.getColumnIndex("to_number")),
                    new ReferenceId("id.msisdn", new ReferenceId(cur.getString(cur.getColumnIndex("vms_id")), new ReferenceId("id.VmsId", id))));

        message.setId(id);

        /** parsing CP stored Message Object **/
        message.setVideoLength(cur.getString(cur.getColumnIndex("video_length")));
        message.setReadDate(cur.getString(cur.getColumnIndex("read_date")));
        message.setSendDate(cur.getString(cur.getColumnIndex("send_date")));
        message.setTitle(cur.getString(cur.getColumnIndex("title")));
        message.setToNumber(cur.getString(cur.getColumnIndex("to_number")));
        message.setToNickName(cur.getString(cur.getColumnIndex("to_nickname")));
        message.setVid3gpUrl(cur.getString(cur.getColumnIndex("url_3gp")));
        message.setVidflvUrl(cur.getString(cur.getColumnIndex("url_flv")));
        message.setImageUrl(cur.getString(cur.getColumnIndex("url_jpg")));
        message.setImageLocalPath(cur.getString(cur.getColumnIndex("file_path_jpg")));
        message.setVidmp4Url(cur.getString(cur.getColumnIndex("url_mp4")));
        message.setFacebookUrl(cur.getString(cur.getColumnIndex("facebook_url")));
        message.setLandingText(cur.getString(cur.getColumnIndex("landing_text")));
        message.setLatitude(cur.getString(cur.getColumnIndex("latitude")));
        message.setLongitude(cur.getString(cur.getColumnIndex("longitude")));
        message.setAltitude(cur.getString(cur.getColumnIndex("altitude")));
        message.setAccuracy(cur.getString(cur.getColumnIndex("accuracy")));
        message.setPreRoll3GPPromoUrl(cur.getString(cur.getColumnIndex("preRoll3GPPromoUrl")));
        message.setPreRollMP4PromoUrl(cur.getString(cur.getColumnIndex("preRollMP4PromoUrl")));
        message.setPostRoll3GPPromoUrl(cur.getString(cur.getColumnIndex("postRoll3GPPromoUrl")));
        message.setPostRollMP4PromoUrl(cur.getString(cur.getColumnIndex("postRollMP4PromoUrl")));
        message.setPicture(cur.getString(cur.getColumnIndex("picture")));
        message.setLikesCount(cur.getString(cur.getColumnIndex("like_count")));
        message.setCommentsCount(cur.getString(cur.getColumnIndex("comment_count")));
        message.setLikeId(cur.getString(cur.getColumnIndex("like_id")));
        message.setMoreLabel(cur.getString(cur.getColumnIndex("more_label")));

        /**
         * If we display grouped message then lets read extra information for message count
         * */
        if (isGroupCall)
        {
            Cursor groupCur = null;

            try
            {
                // The msisdn argument uses the same inbox or sent choice as the reference id, so
                // the count belongs to the same conversation. String.valueOf turns a null column
                // into the text "null", which is then matched literally.
                groupCur = context.getContentResolver().query(ColumnNames.CONTENT_MAILBOX_GROUPED_URI, null, "mail_box_id" + "=?" + " and " + "acc_id" + "=?" + " and " + "msisdn" + "=?",
                        new String[] { String.valueOf(cur.getString(cur.getColumnIndex("mail_box_id"))), String.valueOf(accountId),
                                String.valueOf(inboxOrSentFlag == 0 ? cur.getString(cur.getColumnIndex("from_number")) : cur.getString(cur.getColumnIndex("to_number"))) }, null);
            } catch (Exception exception)
            {
                // A failed query is only printed, and the message keeps whatever count it already
                // had.
                exception.printStackTrace();
            }

            if (groupCur != null)
            {
                // Only the first grouped row is read. If there is no row, the message count is
                // left unchanged.
                if (groupCur.moveToFirst())
                    message.setMessagesCount(groupCur.getString(groupCur.getColumnIndex("messages_count")));

                groupCur.close();
            }
        }
    }

    private static int getPageStartIndexforList(Context context, String keyName)
    {
        int listSize = getMessagesPagePositionNumberFromDB(context, keyName);
        // A stored page number of zero or more gives page times 25, so page 0 starts at 0 and page
        // 2 at 50. When nothing is stored (-1), or the value is below -1, the start is 25, the
        // same as page 1.
        return -1 < listSize ? listSize * 25 : 25;
    }

    public static void setPagePositionForMessageListing(Context context, boolean isNext, String pageNumberFlag)
    {
        // -1 means no page number is stored yet, and it is never moved in either direction.
        // Stepping back from page 0 writes -1, after which neither next nor previous changes the
        // value again.
        int pageNumber = getMessagesPagePositionNumberFromDB(context, pageNumberFlag);
        if (isNext)
        {
            if (-1 != pageNumber)
                ++pageNumber;
        } else
        {
            if (-1 != pageNumber)
                --pageNumber;
        }
        // The number is written back as text, so -1 is stored as "-1" and reads back as -1.
        setValueIntoKeyValueTable(context, pageNumberFlag, String.valueOf(pageNumber));
    }

    private static int getMessagesPagePositionNumberFromDB(Context context, String pageNumberFlag)
    {
        String pageNumber = getValueFromKeyValueTable(context, pageNumberFlag);
        if (null != pageNumber)
            return Integer.parseInt(pageNumber);

        return -1;
    }

    /**
     * Static synchronized methods here share the class lock, so they run one at a time.
     * getNumberOfAccountsFromDB and getPrimaryAccountFromDB do not take this lock.
     */
    public static synchronized AccountsList getAccountsListFromDB(Context context, String accountId)
    {
        LogUploader.addLog(TAG, "getAccountsListFromDB() ContentProviderManager.java ");
        AccountsList accountsList = null;
        // A null accountId drops the filter and reads every account. No matching rows gives null,
        // not an empty list.
        Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, accountId != null ? "auth_id" + "=?" : null,
                accountId != null ? new String[] { accountId } : null, null);

        if (cur != null)
        {
            if (cur.moveToFirst())
            {
                int count = cur.getCount();
                accountsList = new AccountsList();
                for (int index = 0; index < count; index++)
                {
                    cur.moveToPosition(index);
                    Account account = new Account();
                    account.setAccount_id(cur.getInt(cur.getColumnIndex("acc_id")));
                    account.setAccount_type(cur.getInt(cur.getColumnIndex("acc_type")));
                    account.setAuth_id(cur.getString(cur.getColumnIndex("auth_id")));
                    account.setMsisdn(cur.getString(cur.getColumnIndex("msisdn")));
                    account.setNickname(cur.getString(cur.getColumnIndex("nickname")));
                    account.setEmail_address(cur.getString(cur.getColumnIndex("email_address")));
                    account.setPromovms(cur.getInt(cur.getColumnIndex("promovms")));
                    account.setMediaBank(cur.getInt(cur.getColumnIndex("is_mediabank")));
                    account.setUserName(cur.getString(cur.getColumnIndex("username_blogger")));
                    accountsList.addAccount(account);
                }
            }
            cur.close();
        }

        return accountsList;
    }

    /**
     * Fetches the blogger accounts from DB
     *
     * @return accountsList, or null if there is none
     */
    public static synchronized AccountsList getBloggerAccountsFromDB(Context context)
    {
        LogUploader.addLog(TAG, "getAccountsListFromDB() ContentProviderManager.java ");
        AccountsList accountsList = null;
        // Only acc_type 1 rows are read. This returns null rather than an empty list when there
        // are none.
        Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, "acc_type = 1", null, null);

        if (cur != null)
        {
            if (cur.moveToFirst())
            {
                int count = cur.getCount();
                accountsList = new AccountsList();
                for (int index = 0; index < count; index++)
                {
                    cur.moveToPosition(index);
                    Account account = new Account();
                    account.setAccount_id(cur.getInt(cur.getColumnIndex("acc_id")));
                    account.setAccount_type(cur.getInt(cur.getColumnIndex("acc_type")));
                    account.setAuth_id(cur.getString(cur.getColumnIndex("auth_id")));
                    account.setMsisdn(cur.getString(cur.getColumnIndex("msisdn")));
                    account.setNickname(cur.getString(cur.getColumnIndex("nickname")));
                    account.setEmail_address(cur.getString(cur.getColumnIndex("email_address")));
                    account.setPromovms(cur.getInt(cur.getColumnIndex("promovms")));
                    account.setMediaBank(cur.getInt(cur.getColumnIndex("is_mediabank")));
                    account.setUserName(cur.getString(cur.getColumnIndex("username_blogger")));
                    accountsList.addAccount(account);
                }
            }
            cur.close();
        }

        return accountsList;
    }

    /**
     * fetch the primary account number from the database.
     *
     * @return the msisdn, or "" if there is no primary account
     * */
    public static synchronized String getPrimaryAccountNumberDB(Context context)
    {
        LogUploader.addLog(TAG, "getAccountsListFromDB() ContentProviderManager.java ");

        Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, "acc_type = 0", null, null);
        if (cur != null)
        {
            if (cur.moveToFirst())
            {
                // Only the first acc_type 0 row is used. A null msisdn column is returned as null,
                // so "" means only that no row exists.
                String msisdn = cur.getString(cur.getColumnIndex("msisdn"));
                // The cursor is closed before the early return as well as on the fallthrough path.
                cur.close();
                return msisdn;
            }
            cur.close();
        }

        return "";
    }

    /**
     * fetch the blogger account number from the database.
     *
     * @return the msisdn, or "" if there is no blogger account
     * */
    public static synchronized String getBloggerNumberDB(Context context)
    {
        LogUploader.addLog(TAG, "getAccountsListFromDB() ContentProviderManager.java ");

        Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, "acc_type = 1", null, null);
        if (cur != null)
        {
            if (cur.moveToFirst())
            {
                // The first acc_type 1 row is used. With several blogger accounts, which one comes
                // first is up to the provider, since no sort order is passed.
                String msisdn = cur.getString(cur.getColumnIndex("msisdn"));
                cur.close();
                return msisdn;
            }
            cur.close();
        }

        return "";
    }

    /**
     * fetch the blogger user name from the database.
     *
     * @return the user name, or "" if there is no blogger account
     * */
    public static synchronized String getBloggerNameDB(Context context)
    {
        LogUploader.addLog(TAG, "getAccountsListFromDB() ContentProviderManager.java ");

        Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, "acc_type = 1", null, null);
        if (cur != null)
        {
            if (cur.moveToFirst())
            {
                // A null username_blogger column is returned as null. "" comes back only when no
                // acc_type 1 row exists.
                String userName = cur.getString(cur.getColumnIndex("username_blogger"));
                cur.close();
                return userName;
            }
            cur.close();
        }

        return "";
    }

    /**
     * Method to fetch number of accounts from DB.
     *
     * @return noOfAccounts
     * */

    public static int getNumberOfAccountsFromDB(Context context)
    {
        int noOfAccounts = 0;
        Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, null, null, null);
        if (cur != null)
        {
            if (cur.moveToFirst())
                noOfAccounts = cur.getCount();
            cur.close();
        }
        return noOfAccounts;
    }

    /**
     * fetch the primary account from the database.
     *
     * @return the account, or null if it was not found
     * */
    public static Account getPrimaryAccountFromDB(Context context)
    {
        LogUploader.addLog(TAG, "getPrimaryAccountFromDB");
        Cursor cur = context.getContentResolver().query(ColumnNames.CONTENT_ACCOUNTS_URI, null, "acc_type" + "=" + "'" + "0" + "'", null, null);
        Account account = null;
        if (cur != null)
        {
            // Only the first matching row is turned into an Account, and any further rows are
            // ignored.
            if (cur.moveToFirst())
            {
                account = new Account();
                account.setAccount_id(cur.getInt(cur.getColumnIndex("acc_id")));
                account.setAccount_type(cur.getInt(cur.getColumnIndex("acc_type")));
                account.setAuth_id(cur.getString(cur.getColumnIndex("auth_id")));
                account.setMsisdn(cur.getString(cur.getColumnIndex("msisdn")));
                account.setNickname(cur.getString(cur.getColumnIndex("nickname")));
                account.setEmail_address(cur.getString(cur.getColumnIndex("email_address")));
                account.setPromovms(cur.getInt(cur.getColumnIndex("promovms")));
                account.setMediaBank(cur.getInt(cur.getColumnIndex("is_mediabank")));
                account.setUserName(cur.getString(cur.getColumnIndex("username_blogger")));
            }

            cur.close();
        }

        return account;
    }

    /**
     * fetch the auth id of the primary account from the database.
     *
     * @return the auth id, or "" if there is no primary account
     * */
    public static String getPrimaryAccountAuthIdFromDB(Context context)
    {
        LogUploader.addLog(TAG, "getPrimaryAccountFromDB");
        Account account = getPrimaryAccountFromDB(context);
        if (account == null)
            return "";
        return account.getAuth_id();
    }

    /**
     * fetch the auth id of the first blogger account from the database.
     *
     * @return the auth id, or "" if there is no blogger account
     * */
    public static String getPrimaryBloggerAccountAuthIdFromDB(Context context)
    {
        LogUploader.addLog(TAG, "getPrimaryAccountFromDB");
        AccountsList accountsList = getBloggerAccountsFromDB(context);
        // The first account in cursor order is used, and no sort order is passed to the query.
        if (accountsList == null || accountsList.getAccountList() == null || accountsList.getAccountList().size() <= 0)
            return "";
        return accountsList.getAccountList().get(0).getAuth_id();
    }

    private void callServiceForAccountsList(Context context, VMSCRequest request, AccountsList accountsListFromDB)
    {
        // send get user info request
        Util.commonFunctionToCreateVMSCRequest(context, null, "/GetUserInfo", null, request, null);
    }

    private void getCountriesListAndBC(Context context, VMSCRequest request)
    {
        Parser parser = new Parser();
        VMSCParsedResponse countriesListVMSCParsedResponse = parser.parseCountriesList(context);
        // The parsed response is used without a null check, and its data is broadcast on the
        // request's intent filter.
        sendCPDataBC(context, countriesListVMSCParsedResponse, request.getIntentFilter(), countriesListVMSCParsedResponse.getData(), Provider.class.getName(), null);
    }

    private void updateInboxTableWithImagePath(Context context, VMSCParsedResponse parsedResp)
    {
        // Responses whose data is not ImagePathData are ignored without any update.
        if (parsedResp.getData() instanceof ImagePathData)
        {
            ImagePathData imagePathData = (ImagePathData) parsedResp.getData();
            updateMailboxDBWithImagePath(context, parsedResp, imagePathData.getImagePath());
        }
    }

    private void updateCategoryTableWithImagePath(Context context, VMSCParsedResponse parsedResp)
    {
        if (parsedResp.getData() instanceof ImagePathData)
        {
            ImagePathData imagePathData = (ImagePathData) parsedResp.getData();
            updateCategoryDBWithImagePath(context, parsedResp, imagePathData.getImagePath());
        }
    }

    private void updateProductsTableWithImagePath(Context context, VMSCParsedResponse parsedResp)
    {
        if (parsedResp.getData() instanceof ImagePathData)
        {
            ImagePathData imagePathData = (ImagePathData) parsedResp.getData();
            updateProductsDBWithImagePath(context, parsedResp, imagePathData.getImagePath());
        }
    }

    private void updateCategoryDBWithImagePath(Context context, VMSCParsedResponse parsedResp, String imagePath)
    {
        ContentValues channelDetailsContentValues = new ContentValues();
        channelDetailsContentValues.put("channel_image_file_path", imagePath);

        /** Store the channel image path in the category table **/
        context.getContentResolver().update(ColumnNames.CONTENT_CATEGORY_URI, channelDetailsContentValues, "category_id" + "=?",
                new String[] { String.valueOf(parsedResp.getReqId().getParentId().getId()) });
    }

    private void updateProductsDBWithImagePath(Context context, VMSCParsedResponse parsedResp, String imagePath)
    {
        ContentValues productDetailsContentValues = new ContentValues();
        productDetailsContentValues.put("thumb_local_path", imagePath);

        // Images of popular products are not written to either table.
        if (!Util.ifImageofPopularProduct(parsedResp.getReqId()))
        {
            /** Store the thumbnail path in the products table **/
            context.getContentResolver().update(ColumnNames.CONTENT_PRODUCTS_URI, productDetailsContentValues, "product_id" + "=?",
                    new String[] { String.valueOf(parsedResp.getReqId().getParentId().getId()) });

            /** Store the thumbnail path in the joined products and subscriptions table **/
            context.getContentResolver().update(ColumnNames.CONTENT_PRODUCTS_AND_SUBSCRIPTIONS_URI, productDetailsContentValues, "product_id" + "=?",
                    new String[] { String.valueOf(parsedResp.getReqId().getParentId().getId()) });
        }
    }

    private void updateMailboxDBWithImagePath(Context context, VMSCParsedResponse parsedResp, String imagePath)
    {
        ContentValues messagesContentValue = new ContentValues();
        messagesContentValue.put("file_path_jpg", imagePath);

        /** Store the image path of the message **/
        context.getContentResolver().update(ColumnNames.CONTENT_MAILBOX_URI, messagesContentValue, "vms_id" + "=?",
                new String[] { String.valueOf(Util.getVMSIdFromRef(parsedResp.getReqId())) });

    }

    public static String getVersionName(Context mContext)
    {
        String versionName;
        try
        {
            // The ComponentName is used only to get this app's package name. The result is null
            // when the package cannot be found.
            ComponentName comp = new ComponentName(mContext, HomeScreenActivity.class);

            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            LogUploader.addLog(TAG, e);
            versionName = null;
        }
        return versionName;
    }

    public static String getTotalMessagesGroupedCount(Context context, ReferenceId groupReferenceId)
    {
        // The key is a prefix plus the group's unique id. Sent is checked before inbox. A
        // reference that is neither gives "", and a missing key gives whatever the key table
        // returns for it.
        if (Util.isSentReferenceId(groupReferenceId))
            return getValueFromKeyValueTable(context, "sentTotalMessagesCount" + groupReferenceId.getUniqueID());
        else if (Util.isInboxReferenceId(groupReferenceId))
            return getValueFromKeyValueTable(context, "inboxTotalMessagesCount" + groupReferenceId.getUniqueID());

        return "";
    }

    /**
     * The migration runs only while there is no acc_type 0 row. If auth_id is absent from the
     * preferences, no account row is inserted, so the whole block runs again on the next call.
     */
    public void writePreferencesDataInDBOnDBVersionChange(Context context)
    {

        Account primaryAccount = getPrimaryAccountFromDB(context);
        if (primaryAccount == null)
        {

            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences preferences = context.getSharedPreferences("account_data", 0);
            String auth_id = preferences.getString("auth_id", null);
            if (auth_id != null)
            {
                ContentValues contentValues = new ContentValues();
                contentValues.put("acc_type", 0);
                contentValues.put("auth_id", auth_id);
                contentValues.put("msisdn", preferences.getString("msisdn", null));
                contentValues.put("nickname", preferences.getString("user_name", null));
                contentValues.put("email_address", preferences.getString("email_address", null));
                contentValues.put("username_blogger", preferences.getString("username_blogger", null));
                LogUploader.addLog(TAG, "Accounts Details : " + contentValues.toString());
                context.getContentResolver().insert(ColumnNames.CONTENT_ACCOUNTS_URI, contentValues);
            }

            String strCountryCode = preferences.getString("country_vmsc", null);
            // Country data is copied only when country_vmsc is set. The other country fields may
            // still be null.
            if (strCountryCode != null)
            {
                Country country = new Country();
                country.setmCountryCode(preferences.getString("country_code", null));
                country.setmCountryName(preferences.getString("country_name", null));
                country.setmFlag(preferences.getString("country_flag", null));
                country.setmIDD(preferences.getString("country_idd", null));
                country.setmIsoCountryCode(preferences.getString("iso_country_code", null));
                country.setmLang(preferences.getString("country_lang", null));
                country.setmMask(preferences.getString("country_mask", null));
                country.setmMinimumLength(preferences.getString("country_min_length", null));
                country.setmNDD(preferences.getString("country_ndd", null));
                country.setmSMSNumber(preferences.getString("country_sms_number", null));
                country.setmVmsc(preferences.getString("country_vmsc", null));
                fillCountryTableWithData(context, country, false);
            }

            String c2dmToken = preferences.getString("c2dm_token", null);
            if (c2dmToken != null)
                Util.setValuesIntoKeyTableAndPreferences(context, "c2dm_registration_id", c2dmToken);

            String isRegistrationComplete = preferences.getString("isRegistered", null);
            if (isRegistrationComplete != null)
                Util.setValuesIntoKeyTableAndPreferences(context, "registration_complete", isRegistrationComplete);

            String wifiSetting = preferences.getString("wifiUploadSetting", null);
            if (wifiSetting != null)
                Util.setValuesIntoKeyTableAndPreferences(context, "wifiUploadOnly", wifiSetting);
            else
                Util.setValuesIntoKeyTableAndPreferences(context, "wifiUploadOnly", "false");

            String gpsState = preferences.getString("GpsSetting", null);

            if (gpsState != null)
                Util.setValuesIntoKeyTableAndPreferences(context, "gpsState", preferences.getString("GpsSetting", null));
            else
                Util.setValuesIntoKeyTableAndPreferences(context, "gpsState", "true");

            String compression = preferences.getString("CompressionSetting", null);

            if (compression != null)
                Util.setValuesIntoKeyTableAndPreferences(context, "compressionState", preferences.getString("CompressionSetting", null));
            else
            {
                // Without a stored compression setting, STATOIL mode defaults to compression on
                // and every other mode to off.
                if (ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL)
                    Util.setValuesIntoKeyTableAndPreferences(context, "compressionState", "true");
                else
                    Util.setValuesIntoKeyTableAndPreferences(context, "compressionState", "false");
            }


            // These keys are removed only inside the migration branch. commit() writes
            // synchronously before the method returns.
            SharedPreferences.Editor prefEditor = preferences.edit();
            prefEditor.remove("dont_show_again");
            prefEditor.remove("date_firstlaunch");
            prefEditor.remove("date_nextlaunch");
            prefEditor.remove("launch_count");
            prefEditor.remove("app_rated_for_this_version");
            prefEditor.commit();

        }
    }

}
