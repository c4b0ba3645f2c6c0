/*
 * Shows one message's details (header, date, title, thumbnail, likes and comments) and lets the
 * user like it, comment on it, delete own comments, reply to it, forward it, view it on a map or
 * delete it. The message comes from the intent extra "selected_message_data" or, failing that,
 * from saved state. onCreate registers ResultReceiver before sending any server request. Each
 * request is built by Util.commonFunctionToCreateVMSCRequest with a filter action, and the
 * broadcast that answers it carries a VMSCParsedResponse under "resultMetaData". The receiver
 * updates mMessage and calls setDetailsPage to redraw. Location broadcasts, which have no parsed
 * response, fill gpsLocation and networkLocation, and replyVMS passes the more accurate of the two
 * to the next screen.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.LocationProvider;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.AllScreensOperationalButtons;
import selnevik.vms.structs.Comment;
import selnevik.vms.structs.CommentsList;
import selnevik.vms.structs.CommonContactListContainer;
import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.structs.ImagePathData;
import selnevik.vms.structs.LocationData;
import selnevik.vms.structs.MessageCount;
import selnevik.vms.structs.MessagesList;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.UploadMode;
import selnevik.vms.structs.UploadModeSendStep;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.util.BMPUtil;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.File;
import java.util.ArrayList;

public class MessageDetailsActivity extends Activity implements OnClickListener, OnCancelListener {

	/**
	 * Tag passed to LogUploader.addLog so log lines from this screen can be told apart.
	 */
	private static final String TAG=MessageDetailsActivity.class.getSimpleName();
	/**
	 * Latest fixes delivered by the "gpsLocationReceiver" and "networkLocationReceiver"
	 * broadcasts; either stays null until its broadcast arrives, and replyVMS checks both.
	 */
	private LocationData gpsLocation;
	private LocationData networkLocation;
	/**
	 * The message on screen. A getMessageById reply replaces it wholesale, and it is also read
	 * from the worker thread that decodes thumbnails, so it is volatile.
	 */
	private volatile selnevik.vms.structs.Message mMessage=null;
	/**
	 * Created in onCreate on the main thread; the thumbnail worker thread posts its view updates
	 * through it.
	 */
	private Handler mHandler=null;
	/**
	 * Registered at most once by registerDataReceiver and unregistered in onDestroy.
	 */
	private ResultReceiver mReceiver=null;
	/**
	 * Lets only the first network error raise a dialog; it goes back to false when a thumbnail
	 * result arrives for which Util.isVPRFromProvider is false.
	 */
	boolean isNetworkErrorReported=false;
	/**
	 * The what value messageHandler receives after a successful mark-as-read; the handler consumes
	 * it and does nothing more.
	 */
	private static final int UPDATE_UI_ID_TAG=4005;
	/**
	 * Mirrors whether the message's likeId parses to a value above 0; the like button sends the
	 * opposite of this value.
	 */
	private boolean iLike=false;
	ListView commentsListview=null;
	CustomImageView thumbnail=null;
	/**
	 * Positions passed to menu.getItem, so they depend on the item order in message_details_menu
	 * rather than on item ids.
	 */
	private int MAP_MENU_OPTION=0;
	private int REPLY_MENU_OPTION=1;
	private int DELETE_MENU_OPTION=2;
	private int SHARE_MENU_OPTION=3;
	/**
	 * Created on the first non-null comments list and then reused, with only its data swapped on
	 * later updates.
	 */
	private CommentsAdapter adapter=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNetworkErrorReported=false;
		// initialize common gui objects
		mHandler = new Handler();
		// Must come before setContentView, because Android rejects window features requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_details);
		//now start data block callbacks
		registerDataReceiver();
		// The intent extra is read first; saved state is used only when the intent carries no
		// message, as happens when the activity is rebuilt after rotation.
		getDataFromIntent();
		if(mMessage==null){
			retriveSavedActivityInstance(savedInstanceState);
		}
		TabViewFooter tabs= (TabViewFooter) this.findViewById(R.id.tab_view);
		// Needs mMessage to have come from one of the two sources above.
		tabs.setReferenceId(mMessage.getId());
		//clicking on top logo goes to home screen
		ImageView headerLogo=(ImageView)findViewById(R.id.header_logo_image);
		headerLogo.setOnClickListener(this);
		//get the latest message data and comments from server
		callLatestMessageDataFromNetwork();
		callCommentsDataFromNetwork();
		// Draws from the cached message at once; false keeps the comment adapter untouched until
		// the comments reply arrives.
		setDetailsPage(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.message_details_menu, menu);
		return true;
	}

	/**
	 * Mirrors the header button rules in setDetailsPage: Map only when latitude and longitude are
	 * both non-empty, Share hidden when getDrmProtected is "true" in any case, Delete hidden when
	 * the screen was opened from a banner.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if((mMessage!=null) && ((mMessage.getLatitude()!=null) && (mMessage.getLatitude().length()>0)) && ((mMessage.getLongitude()!=null) && (mMessage.getLongitude().length()>0)))
		{
			menu.getItem(MAP_MENU_OPTION).setVisible(true);
		}
		if((mMessage!=null) && ((mMessage.getDrmProtected()!=null) && (mMessage.getDrmProtected().equalsIgnoreCase("true"))))
		{
			menu.getItem(SHARE_MENU_OPTION).setVisible(false);
		}
		if(getIntent()!=null && getIntent().getBooleanExtra("selected_message_from_banner", false))
		{
			menu.getItem(DELETE_MENU_OPTION).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Menu items repeat the header buttons handled in onClick; each branch returns true so the
	 * event counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.message_details_map_view:
			Intent mapview=new Intent(MessageDetailsActivity.this, MapViewActivity.class);
			mapview.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mapview.putExtra("selected_message_data", mMessage);
			startActivity(mapview);
			break;
		case R.id.message_details_reply:
			// When the app setting forbids GPS use, the reply options open straight away.
			// Otherwise, with GPS on, location listeners start first; with GPS off, the settings
			// prompt opens with isReply true. Any Throwable from these calls is dropped.
			if(!Util.isGPSLocationUseAllowed(this))
				showCustomDialog();
			else{
				try{
					if(LocationProvider.isGPSEnabled(this))
					{
						getLocation();
						showCustomDialog();
					}
					else
						checkGPSAvailabilityAndOpenSettings(true);
				}catch(Throwable t)
				{
					
				}
			}
			break;
		case R.id.message_details_delete:
			showAlertToConfirmDelete();
			break;
		case R.id.message_details_share:
			// Same decision as the reply branch, but it ends in forwardVMS and passes isReply
			// false to the settings prompt.
			if(!Util.isGPSLocationUseAllowed(this))
				forwardVMS();
			else{
				try{
					if(LocationProvider.isGPSEnabled(this))
					{
						getLocation();
						forwardVMS();
					}
					else
						checkGPSAvailabilityAndOpenSettings(false);
				}catch(Throwable t)
				{
					
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Rebinds every view from mMessage. It runs once from onCreate and again after each server
	 * update. Messages with comments use relative_layout_2 and the comment list; others use
	 * relative_layout_1. setCommentsAdapter decides whether the comment list adapter is refreshed
	 * from mMessage.
	 */
	private void setDetailsPage(boolean setCommentsAdapter)
	{
		AllScreensOperationalButtons allscreensOptions=(AllScreensOperationalButtons)findViewById(R.id.message_details_header);
		Button replyAndEmail=(Button)allscreensOptions.findViewById(R.id.message_details_reply_option);
		Button forward=(Button)allscreensOptions.findViewById(R.id.message_details_share_option);
		Button mapView=(Button)allscreensOptions.findViewById(R.id.message_details_map_view_option);
		replyAndEmail.setOnClickListener(this);
		forward.setOnClickListener(this);
		mapView.setOnClickListener(this);
		// The map button is only made visible here, and the forward button only hidden, so each
		// call can show a button or hide one but not the reverse.
		if((mMessage!=null) && ((mMessage.getLatitude()!=null) && (mMessage.getLatitude().length()>0)) && ((mMessage.getLongitude()!=null) && (mMessage.getLongitude().length()>0)))
		{
			mapView.setVisibility(View.VISIBLE);
		}
		if((mMessage!=null) && ((mMessage.getDrmProtected()!=null) && (mMessage.getDrmProtected().equalsIgnoreCase("true"))))
		{
			forward.setVisibility(View.GONE);
		}
	
	
	 // Inbox messages show "From" with the sender, other messages show "To" with the recipient.
	 // The nickname wins over the number; with nickname null and number "12345", the header ends
	 // in two spaces and "12345".
	 if(Util.isInboxReferenceId(mMessage.getId())){
		
		  if(mMessage!=null && (mMessage.getFromNickName()!=null || mMessage.getFromNumber()!=null)){
			  TextView from=(TextView) allscreensOptions.findViewById(R.id.header_textview);
			  String nickName=  mMessage.getFromNickName()==null?mMessage.getFromNumber():mMessage.getFromNickName();
			  from.setText(new StringBuilder(getString(R.string.vmsDetailInfoFrom)).append("  ").append(nickName).toString());
			  
		  }
	  }
	  else
	  {
		  if(mMessage!=null && (mMessage.getToNickName()!=null || mMessage.getToNumber()!=null)){
			  TextView to=(TextView) allscreensOptions.findViewById(R.id.header_textview);
			  String nickName= mMessage.getToNickName()==null?mMessage.getToNumber():mMessage.getToNickName();
			  to.setText(new StringBuilder(getString(R.string.vmsDetailInfoTo)).append("  ").append(nickName).toString());
		  }
	  }
	 	TextView date;
		TextView title;
		TextView length;
		Button moreBtn;
		// date, title, length and moreBtn are taken from whichever of the two layouts is made
		// visible below, so later code writes into the visible copy.
		commentsListview=null;
		// A null or non-numeric commentsCount counts as 0. A count above 0 shows the second
		// layout with the comment list, and 0 shows the first layout without it.
		if(MessagesGroupedActivity.parseCountOrZero(mMessage.getCommentsCount())>0)
		{
			RelativeLayout second=(RelativeLayout)this.findViewById(R.id.relative_layout_2);
			second.setVisibility(View.VISIBLE);
			RelativeLayout  first=(RelativeLayout)this.findViewById(R.id.relative_layout_1);
			first.setVisibility(View.GONE);
			date=(TextView)this.findViewById(R.id.Date_2);
			title=(TextView)this.findViewById(R.id.title_2);
			length=(TextView)this.findViewById(R.id.length_2);
			moreBtn=(Button)this.findViewById(R.id.moreBtn_2);
			thumbnail=(CustomImageView)this.findViewById(R.id.thumbnail_2);
			commentsListview=(ListView)this.findViewById(R.id.comments_listview);
			commentsListview.setVisibility(View.VISIBLE);
			// With false, as from onCreate and after getMessageById, the list stays as it was
			// until a later call passes true.
			if(setCommentsAdapter)
				setDataAdapter(mMessage.getCommentsList());
		}
		else
		{
			RelativeLayout second=(RelativeLayout)this.findViewById(R.id.relative_layout_2);
			second.setVisibility(View.GONE);
			RelativeLayout first=(RelativeLayout)this.findViewById(R.id.relative_layout_1);
			first.setVisibility(View.VISIBLE);
			date=(TextView)this.findViewById(R.id.Date);
			title=(TextView)this.findViewById(R.id.title);
			length=(TextView)this.findViewById(R.id.length);
			moreBtn=(Button)this.findViewById(R.id.moreBtn);	
			thumbnail=(CustomImageView)this.findViewById(R.id.thumbnail);
			commentsListview=(ListView)this.findViewById(R.id.comments_listview);
			commentsListview.setVisibility(View.GONE);
			// setDataAdapter ignores null, so an existing adapter keeps its data while the list is
			// hidden.
			setDataAdapter(null);
		}
		
		

		 // The More button appears only for non-blank landing text; its label comes from moreLabel
		 // when that is non-empty, else the layout's own text stays.
		 if(mMessage.getLandingText()!=null && mMessage.getLandingText().trim().length()>0)
		 {
			 moreBtn.setVisibility(View.VISIBLE);
			 if(mMessage.getMoreLabel()!=null && mMessage.getMoreLabel().length()>0)
			 {
				 moreBtn.setText(mMessage.getMoreLabel().trim());
			 }
		 	 String data = mMessage.getLandingText().trim();
			 // "&amp;" is decoded last, so an escaped entity survives one level: "&amp;lt;"
			 // becomes "&lt;", not "<".
			 data=decodeEntities(data);
			 // Wrapped into a minimal HTML document and handed to WebViewActivity as
			 // "web_page_data".
			 data="<html><head><title>VMS</title></head><body>"+data+"</body></html>";
			 final String url=data;
			 moreBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(MessageDetailsActivity.this,WebViewActivity.class);
			    	 i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			    	i.putExtra("web_page_data", url);
			    	i.putExtra("reference_id", mMessage.getId());
			    	i.putExtra("useOverviewMode", false);
					// onActivityResult has no branch for request code 2000, so nothing happens on
					// return.
					startActivityForResult(i, 2000);
				}
			});
		 }
		if(mMessage!=null)
		{
			// When formatting gives null, the date view keeps whatever text the layout already
			// had.
			String dateStr=Util.getLocaledDateTimeFromStringWithoutSecondsSpecifiedFormat(mMessage.getSendDate());
			if(dateStr!=null)
			{
				date.setText(dateStr);
			}
			if(mMessage.getTitle()!=null)
			{
				title.setText(mMessage.getTitle());
			}
			else
			{
				title.setVisibility(View.GONE);
			}
			String readDate=mMessage.getReadDate();
			// Picture messages hide the length but keep its space (INVISIBLE); other messages show
			// getVideoLength.
			if(mMessage.getPicture()!=null)
			{
				length.setVisibility(View.INVISIBLE);
			}
			else
			{
				length.setText(mMessage.getVideoLength());
			}
			// Thumbnail binding runs 10 ms later on the main-looper messageHandler, after the rest
			// of this pass has finished.
			messageHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setThumbnailData();		
				} 
			}, 10);
			TextView likeCount=(TextView)this.findViewById(R.id.likeCount);
			// Integer.parseInt throws NumberFormatException on null as well as on non-numeric
			// text, so both count as 0. "3" shows the count, "0" hides it.
			int like=0;
			try{
				like=Integer.parseInt(mMessage.getLikesCount());
			}
			catch(NumberFormatException nfe)
			{
				
			}
			if(like>0)
			{
				likeCount.setText(mMessage.getLikesCount());
				likeCount.setVisibility(View.VISIBLE);
			}
			else
				likeCount.setVisibility(View.GONE);
			Button likeBtn=(Button)this.findViewById(R.id.likeBtn);
			// A likeId above 0 means this user has liked the message: "17" gives the enabled icon
			// and iLike true, while "0", null or "abc" give the disabled icon.
			int likeId=0;
			try{
				likeId=Integer.parseInt(mMessage.getLikeId());
			}
			catch(NumberFormatException nfe)
			{
				
			}
			if(likeId>0)
			{
				likeBtn.setBackgroundResource(R.drawable.enable_like);
				iLike=true;
			}
			else
			{
				likeBtn.setBackgroundResource(R.drawable.disable_like);
				iLike=false;
			}
			likeBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//make request
					UIUtil.showProgressDialog(MessageDetailsActivity.this, "", getString(R.string.list_loading), true, MessageDetailsActivity.this);
					callLikeOrUnlike(!iLike);
					
				}
			});
			final EditText commentEdit=(EditText)this.findViewById(R.id.commentEdit);
			// Tapping the field opens CommentAddActivity instead of typing here; the text comes
			// back through onActivityResult with request code 10018.
			commentEdit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(MessageDetailsActivity.this, CommentAddActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, 10018);
				}
			});
			TextView commentCount=(TextView)this.findViewById(R.id.commentCount);
			// Shows the raw count string, which may differ from the parsed value used to choose
			// the layout.
			commentCount.setText(mMessage.getCommentsCount());
		}
		
	}
	
	/**
	 * A null list is ignored. The first non-null list creates the adapter, with an empty ArrayList
	 * when the list inside is null. Later lists only replace the adapter data, and only when the
	 * inner list is non-null, so mCommentArr is never set to null.
	 */
	private void setDataAdapter(CommentsList mList)
	{
		
		if(mList!=null)
		{
		    if(adapter==null){
		    	ArrayList<Comment> listData =mList.getCommentsList();
		    	if(listData==null)
		    		listData=new ArrayList<Comment>();
		        adapter=new CommentsAdapter(listData);
		        commentsListview.setAdapter(adapter);
		        adapter.notifyDataSetChanged();
		    }
		    else{
		    	 ArrayList<Comment> listData =mList.getCommentsList();
		    	 if(listData!=null){
		    		 adapter.setNewDataSet(listData);
		    	  adapter.notifyDataSetChanged();
		    	 }
		    }
		}
	}
	
	private void callForDeleteComment(ReferenceId id)
	{
		// The comment id is wrapped as the parent of "id.deleteComment". The
		// "filter.deleteComment" branch of the receiver reads it back through
		// getReqId().getParentId() to find which comment to remove. No cancel listener is passed
		// here, unlike the other requests.
		Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId("id.deleteComment",id), "/RemoveComment", "filter.deleteComment", null, null);
		UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, null);
	}

	/**
	 * Liking sends no extra value; unliking sends the current likeId so the server knows which
	 * like to remove.
	 */
	private void callLikeOrUnlike(boolean isLiking)
	{
		if(isLiking)
		{
			Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId("id.like",mMessage.getId()), "/Like", "filter.like", null, null);
		}
		else
		{
			Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId("id.unlike",mMessage.getId()), "/UnLike", "filter.unlike", null, mMessage.getLikeId());
		}
	}
	
	/**
	 * Fetches fresh data for this message; the reply is handled in the "filter.getMessageById"
	 * branch, which then calls callCommentsDataFromNetwork again.
	 */
	private void callLatestMessageDataFromNetwork(){
		if(mMessage!=null)
		{
			Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId("id.getMessageById",mMessage.getId()), "/GetMessagesByIds", "filter.getMessageById", null, null);
			UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, this);
		}
	}
	private void callCommentsDataFromNetwork()
	{
		if(mMessage!=null)
		{
			// Sends the current commentsCount as text; with a null count, String.valueOf gives
			// "null".
			Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId("id.getComments",mMessage.getId()), "/GetComments", "filter.getComments", null, String.valueOf(mMessage.getCommentsCount()));
			UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, this);
		}
	}

	/**
	 * Decodes only these five named entities, one pass each; numeric references such as "&#39;"
	 * pass through unchanged. "&lt;b&gt;" becomes "<b>".
	 */
	public String decodeEntities(String text) {
	    return text.replace("&lt;", "<")
	    		.replace("&gt;", ">")
	    		.replace("&quot;", "\"")
	    		.replace("&apos;", "'")
	    		.replace("&amp;", "&");
	}

	/**
	 * Adapter over the list it was given, without copying it. getItem is not used; getView reads
	 * mCommentArr directly.
	 */
	class CommentsAdapter extends BaseAdapter
	{
		ArrayList<Comment> mCommentArr=null;
		public CommentsAdapter(ArrayList<Comment> arrayList) {
			mCommentArr=arrayList;
		}
		public void setNewDataSet(ArrayList<Comment> arrList){
			mCommentArr=arrList;
		}
		public ArrayList<Comment> getNewDataSet(){
			return mCommentArr;
		}
		/**
		 * mCommentArr is never null here, because setDataAdapter only passes non-null lists.
		 */
		@Override
		public int getCount() {
			return mCommentArr.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call and ignores paramView, so rows are never recycled.
		 */
		@Override
		public View getView(int position, View paramView, ViewGroup parent) {
			// inflate the comments row and set data
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View commentRow = inflater.inflate(R.layout.comments_row, null);
			TextView listItemNameTextView = (TextView) commentRow.findViewById(R.id.name);
			TextView listItemCommentTextView = (TextView) commentRow.findViewById(R.id.comment);
			ImageView deleteImage=(ImageView)commentRow.findViewById(R.id.deleteImage);
			TextView time=(TextView)commentRow.findViewById(R.id.time_text);
			time.setVisibility(View.VISIBLE);
			final Comment comment=mCommentArr.get(position);
			listItemNameTextView.setText(comment.getUserName());
			listItemCommentTextView.setText(comment.getText());
			String date=Util.getLocaledDateTimeFromStringWithoutSeconds(comment.getCreated());
			// The creation time is first formatted to a local date, then shown as the elapsed time
			// from Util.getCalculatedPastDays.
			time.setText(Util.getCalculatedPastDays(date,MessageDetailsActivity.this));
			// Only the comment's owner gets a visible, enabled delete icon; for others the icon is
			// invisible and disabled, so its listener cannot fire.
			if(comment.isCommentOwner())
			{
				deleteImage.setVisibility(View.VISIBLE);
				deleteImage.setEnabled(true);
			}
			else
			{
				deleteImage.setVisibility(View.INVISIBLE);
				deleteImage.setEnabled(false);
			}
			deleteImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					callForDeleteComment(comment.getId());
				}
			});
			return commentRow;
		}
		
	}
	
    /**
     * Built during construction on the main thread, so it runs on the main looper. It handles only
     * UPDATE_UI_ID_TAG and returns false for other what values.
     */
    Handler messageHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI_ID_TAG:
				
				
				return true;

			}
			return false;
		}
	});
	
    /**
     * Chooses the thumbnail. With no image URL the default icon shows. With a readable cached
     * file, video messages get a play-button overlay; picture messages are copied to the SD card
     * and a full-picture download is requested. With no cache, or an unreadable one, a loading
     * image shows and a thumbnail download is requested, and the receiver finishes it. The whole
     * body runs inside a catch that drops any Exception.
     */
    private void setThumbnailData(){
    	
	    try{
	    	if(mMessage.getImageUrl()!=null && mMessage.getImageUrl().length()!=0)
			{
				boolean sendDownloadRequest=false;
				if(mMessage.getImageLocalPath()!=null)
				{
					//set
					LogUploader.addLog(TAG, "taking image from local ->"+mMessage.getImageLocalPath());
	        		Util util=new Util();
	        		Bitmap bitmap=util.getBitmapFromPath(this, mMessage.getImageLocalPath(), 1, Util.getThumbDir(this));
	        		if(bitmap!=null){
	        			try{
	        			LogUploader.addLog(TAG, "setting image from local ->"+mMessage.getImageLocalPath());
	        			Bitmap bmp=null;
							// The picture check applies only to the mp4 clause, so a non-empty 3gp
							// or flv URL alone selects the overlay even when a picture is set.
							if(((mMessage.getPicture()==null) && (mMessage.getVidmp4Url()!=null) && (mMessage.getVidmp4Url().length()>0)) || ((mMessage.getVid3gpUrl()!=null) && (mMessage.getVid3gpUrl().length()>0)) || ((mMessage.getVidflvUrl()!=null) && (mMessage.getVidflvUrl().length()>0))){
								Bitmap thumb = bitmap;
								Bitmap play = BitmapFactory.decodeResource(getResources(), R.drawable.play_button);
								 bmp=BMPUtil.overlay(thumb, play);	
								thumbnail.setImageBitmap(bmp);
							}
			        		else
			        		{
				        		// The copy's path is kept in pathOfSdCard; the thumbnail click
				        		// handler below opens that file in an image viewer.
				        		pathOfSdCard=Util.copyImageToSdCard(bitmap,new StringBuilder().append(mMessage.getVmsID()).toString(),false);
				        		Util.sendPictureMessageImageDownloadRequest(this, new ReferenceId(new StringBuilder().append(mMessage.getVmsID()).toString(),mMessage.getId()), mMessage.getPicture(),"filter.message.picture");	
				        		thumbnail.setImageBitmap(bitmap);
			        		}
	        		}
	        		catch(Throwable t)
	        		{
	        			LogUploader.addLog(TAG, t);
	        		}
	        		}
	        		else{
	        			sendDownloadRequest=true;
	        		}
				}
				else
				{
					//download
					sendDownloadRequest=true;
				}
				if(sendDownloadRequest)
				{
					LogUploader.addLog(TAG, "downloading image ->"+mMessage.getId().getUniqueID());
					thumbnail.setImageResource(R.drawable.loading120);
					// The reply arrives on "filter.message.list.img.thumbs" and is matched against
					// this message's id in ResultReceiver.
					Util.sendVMSImgThumbDownloadRequest(this, mMessage.getId(), mMessage.getImageUrl(),"filter.message.list.img.thumbs");
				}
					
			}
			else
			{	
					thumbnail.setImageResource(R.drawable.default_icon);	
				
			}
		
		
				// Any earlier listener is cleared because this method runs again after each
				// redraw.
				thumbnail.setOnClickListener(null);
				thumbnail.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(android.view.View paramView) {
						// Video URLs take priority and start playback. Otherwise, for a picture,
						// the SD card copy opens in an external viewer when the file exists. If
						// the file is missing, it is rewritten from the cached thumbnail and
						// checked again. When no file can be used, the picture URL opens in
						// WebViewActivity with its bars and navigation hidden.
						if(((mMessage.getVidmp4Url()!=null) && (mMessage.getVidmp4Url().length()>0)) || ((mMessage.getVid3gpUrl()!=null) && (mMessage.getVid3gpUrl().length()>0)) || (mMessage.getVidflvUrl()!=null) && (mMessage.getVidflvUrl().length()>0))
						{
							playMessageVideo();
						}
						else if((mMessage.getPicture()!=null))
						{
							// An empty path means no copy was ever made, so the code falls through
							// to the web view.
							if(!pathOfSdCard.equalsIgnoreCase(""))
							{
								 File f=new File (pathOfSdCard);
								
				    			if((!f.exists()))
				    			{
				    				if(mMessage.getImageLocalPath()!=null){
							    		Util util=new Util();
					    				Bitmap bm=util.getBitmapFromPath(MessageDetailsActivity.this, mMessage.getImageLocalPath(), 1, Util.getThumbDir(MessageDetailsActivity.this));
					    				if(bm!=null)
					    				{
					    					try{
						    				pathOfSdCard=Util.copyImageToSdCard(bm,new StringBuilder().append(mMessage.getVmsID()).toString(),true);
					    			   		}
					    					catch(Throwable t)
					    					{
					    						LogUploader.addLog(TAG, t);	
					    					}
						    			}
							    	}
				    			}
				    			if(f.exists())
				    			{
				    				Intent intent = new Intent();
				    		        intent.setAction(android.content.Intent.ACTION_VIEW);
				    		        Uri imgUri=Uri.fromFile(f);
				    		        intent.setDataAndType(imgUri, "image/*");
				    		        startActivityForResult(intent,2000);
				    		        return;
				    		        
				    			}
					    		
							}
							
							 Intent i=new Intent(MessageDetailsActivity.this,WebViewActivity.class);
					    	 i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    	 	 i.putExtra("url", mMessage.getPicture());
				    	 	 i.putExtra("reference_id", mMessage.getId());
			    	 		 i.putExtra("useOverviewMode", true);
			    	 		 i.putExtra("hideBackwardForwardBtns", true);
			    	 		 i.putExtra("hideTabBar", true);
			    	 		 i.putExtra("hideTopBar",true);
			    			 startActivityForResult(i, 2000);
				    	 	
				    	 
						}
					}
				});
		}
	    catch(Exception e)
	    {
	    	
	    }
	
		
	}
	
	/**
	 * Stays empty until setThumbnailData copies a picture to the SD card.
	 */
	private String pathOfSdCard="";
	/**
	 * Needs a connection, else it shows the no-connection dialog. Pre-roll and post-roll prefer
	 * MP4 over 3GP. The main video prefers mp4, then 3gp, then flv, and with none set it returns
	 * without starting anything.
	 */
	private void playMessageVideo(){
		 if(!Util.isInternetConnectionAvaliable(this, false))
		 {
			 	UIUtil.handleErrorDialogs(this, NetworkStatus.NO_INTERNET_CONNECTION, false);
		 }
		 else
		 {
			 Intent i=new Intent(this,VideoPlayActivity.class);
			 
			  if(mMessage.getPreRollMP4PromoUrl()!=null)
			 {
				 i.putExtra("pre_video_url", mMessage.getPreRollMP4PromoUrl());
			 }
			 else if(mMessage.getPreRoll3GPPromoUrl()!=null)
			 {
				 i.putExtra("pre_video_url",  mMessage.getPreRoll3GPPromoUrl());
			 }
			 if(mMessage.getPostRollMP4PromoUrl()!=null)
			 {
				i.putExtra("post_video_url",  mMessage.getPostRollMP4PromoUrl());
			 }
			 else if(mMessage.getPostRoll3GPPromoUrl()!=null)
			 {
				 i.putExtra("post_video_url",  mMessage.getPostRoll3GPPromoUrl());
			 }

			 if(mMessage.getVidmp4Url()!=null)
			 {
				 i.putExtra("video_url", mMessage.getVidmp4Url());
			 }
			 else if(mMessage.getVid3gpUrl()!=null)
			 {
				 i.putExtra("video_url", mMessage.getVid3gpUrl());
			 }
			 else if(mMessage.getVidflvUrl()!=null)
			 {
				 i.putExtra("video_url", mMessage.getVidflvUrl());
			 }
			 else
			 {
				 return;
			 }
			 i.putExtra("reference_id", mMessage.getId());
			 i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			 // Inbox messages pass isAlreadyRead from whether a read date is set, sent messages
			 // always pass true, and other ids pass nothing.
			 if(Util.isInboxReferenceId(mMessage.getId())){
					if(mMessage.getReadDate() != null)
							i.putExtra("isAlreadyRead", true);
					else
							i.putExtra("isAlreadyRead", false);
					
				}
				else if(Util.isSentReferenceId(mMessage.getId())){
					i.putExtra("isAlreadyRead", true);
				}
				// Request code 10005 makes onActivityResult offer the app-rating prompt.
				startActivityForResult(i, 10005);
		 }
	}

	private void retriveSavedActivityInstance(Bundle savedInstanceState)
	{
		// restore the instance on device rotation.
		if(savedInstanceState!=null)
		{
			// Same key as the intent extra and onSaveInstanceState, so both sources yield the same
			// type.
			Parcelable p=savedInstanceState.getParcelable("selected_message_data");
			if(p!=null)
				mMessage=(selnevik.vms.structs.Message)p;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//save the instance for rotation
		outState.putParcelable("selected_message_data", mMessage);
		super.onSaveInstanceState(outState);
	}
	/**
	 * function to get data from previous screen
	 */
	private void getDataFromIntent()
	{
		//get selected_message_data from intent bundle.
		Intent intent=getIntent();
		if(intent!=null)
		{
			// getParcelableExtra returns null when the extra is absent, and onCreate then tries
			// the saved state.
			mMessage=(selnevik.vms.structs.Message)intent.getParcelableExtra("selected_message_data");
			// Set when the screen is opened from a notification; the new-message notification is
			// removed and the click is recorded as an event.
			boolean isClearingNotification=intent.getBooleanExtra("clearMessageNotification", false);
			if(isClearingNotification)
			{
				NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(VMSConstants.NEW_VMS_NOTIFICATION_BAR_ID);
				Provider.addEventToGA(this, "UI_Interaction", "Push_Notification_Clicked", getString(R.string.app_name));
			}
		}
	}

	/**
	 * The permission argument means only senders holding APP_REQUIRED_PERMISSION_FOR_BCSR can
	 * deliver to this receiver. Every action that the requests and location listeners reply on
	 * must be listed here, or its reply is never seen.
	 */
	private void registerDataReceiver()
	{
		if(mReceiver==null)
		{
			mReceiver=new ResultReceiver();
			IntentFilter filter= new IntentFilter();
			filter.addAction("filter.message.list.img.thumbs");
			filter.addAction("filter.message.mark.vms.as.read");
			filter.addAction("gpsLocationReceiver");
			filter.addAction("networkLocationReceiver");
			filter.addAction("filter.killYourselfNow");
			filter.addAction("filter.getMessageById");
			filter.addAction("filter.like");
			filter.addAction("filter.unlike");
			filter.addAction("filter.addComment");
			filter.addAction("filter.getComments");
			filter.addAction("filter.deleteComment");
			this.registerReceiver(mReceiver, filter, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR, null);
		}
	}
	
	/**
	 * Runs each time the screen becomes visible: it points the footer at this message, selects tab
	 * 1 and records an inbox or sent page view.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		TabViewFooter tabs= (TabViewFooter) this.findViewById(R.id.tab_view);
		tabs.setReferenceId(mMessage.getId());
		tabs.setTabNumber(1);
		if (null != mMessage) {
			if (null != mMessage.getId()) {
				if (Util.isInboxReferenceId(mMessage.getId())) {
					Provider.addPageViewToGA(this,
							"InboxMessageDetail");
				} else if (Util.isSentReferenceId(mMessage.getId())) {
					Provider.addPageViewToGA(this,
							"SentMessageDetail");
				}
			}
		}
		// Inbox messages with a picture and no non-empty video URL are marked read on every start;
		// video messages are not marked here. The id's grandparent supplies the third argument, so
		// the id must have two parent levels.
		if (Util.isInboxReferenceId(mMessage.getId())) {
			if (((mMessage.getVidmp4Url() == null) || (mMessage.getVidmp4Url()
					.length() <= 0))
					&& ((mMessage.getVid3gpUrl() == null) || (mMessage
							.getVid3gpUrl().length() <= 0))
					&& ((mMessage.getVidflvUrl() == null) || (mMessage
							.getVidflvUrl().length() <= 0))
					&& mMessage.getPicture() != null) {
				// picture messages are marked as read when opened
				Util.callForVmsAsReadorDelete(this, mMessage.getId(), false,
						mMessage.getId().getParentId().getParentId().getId(),
						new ArrayList<>(),
						"id.message.mark.vms.as.read");
			}
		}

	}

	/**
	 * Releases the receiver and the shared dialog, then cancels any dialogs UIUtil still shows for
	 * this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver!=null)
			unregisterReceiver(mReceiver);
		if (mGlobalDialog!=null)
		{
			if(mGlobalDialog.isShowing())
			{
				mGlobalDialog.dismiss();
			}	
			mGlobalDialog=null;
		}
		UIUtil.cancelAllVisibleDialogs(this);
	}

	/**
	 * A single receiver for every registered action. Broadcasts with a "resultMetaData" response
	 * are server replies, handled by action; broadcasts without one are location updates.
	 * "filter.killYourselfNow" finishes the screen before any extras are read.
	 */
	class ResultReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if(intent.getAction().equalsIgnoreCase("filter.killYourselfNow"))
			{
				//just finish the activity silently
				finish();
				return;
			}
			
			final Bundle b=intent.getExtras();
			if(b!=null)
			{
				final VMSCParsedResponse vpr=(VMSCParsedResponse)b.getParcelable("resultMetaData");
				if(vpr!=null)
				{
					// Failed replies: a 404 for a thumbnail falls back to the default icon, and
					// any other error shows one dialog for the lifetime of the flag.
					if(NetworkStatus.NO_ERROR!=vpr.getErrorCode())
					{
						if((intent.getAction().equalsIgnoreCase("filter.message.list.img.thumbs")) && (NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404== vpr.getErrorCode()) )
						{
							if(NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404== vpr.getErrorCode())
							{
						   		messageHandler.post(new Runnable() {
				        				
				        				@Override
				        				public void run() {
				        					
				        						thumbnail.setImageResource(R.drawable.default_icon);	
				        					
				        					
				        				}
				        			});
							}
						}
						else
						{
							if(!isNetworkErrorReported)
							{
								isNetworkErrorReported=true;
								UIUtil.handleErrorDialogs(MessageDetailsActivity.this, vpr.getErrorCode(), true);
							}
						}
					}
					else
					{
						if((intent.getAction().equalsIgnoreCase("filter.message.list.img.thumbs")))
						{
							// Thumbnail replies are accepted only with NO_ERROR, SUCCESS and
							// ImagePathData; the bitmap is then decoded on a new thread to keep
							// file work off the main thread.
							if(NetworkStatus.NO_ERROR== vpr.getErrorCode() && VMSCResponseStatus.SUCCESS== vpr.getResponseCode() && vpr.getData()!=null && vpr.getData() instanceof ImagePathData)
							{
								try{
									if(!Util.isVPRFromProvider(vpr))
									{
						        		isNetworkErrorReported=false;
									}
									if(intent.getAction().equalsIgnoreCase("filter.message.list.img.thumbs"))
					        		 {
			 
			        					new Thread(new Runnable() {

			        						@Override
			        						public void run() {

			        							// Rebuilds the id a thumbnail request for this
			        							// message would use ("id.img.thumb" under the
			        							// message id), so thumbnails for other messages sent
			        							// on the same action are ignored.
			        							ReferenceId reqId = new ReferenceId();
			        							reqId.setId("id.img.thumb");
			        							reqId.setParentId(mMessage.getId());
				        						if(reqId.getUniqueID().equalsIgnoreCase(vpr.getReqId().getUniqueID())){
				        							ImagePathData ipd=(ImagePathData)vpr.getData();
				        							Util util=new Util();
				        							final Bitmap bm=util.getBitmapFromPath(MessageDetailsActivity.this, ipd.getImagePath(), 1, Util.getThumbDir(MessageDetailsActivity.this));
				        							Bitmap play=null;
													// The play icon is loaded only when the message has
													// no picture; for pictures, play stays null when
													// passed to BMPUtil.overlay.
													if(mMessage.getPicture()==null){
														try{
														play = BitmapFactory.decodeResource(getResources(), R.drawable.play_button);
													}
													catch(Throwable t)
													{
														LogUploader.addLog(TAG, t);
													}
													
													}
													final Bitmap res=BMPUtil.overlay(bm, play);
				        							// Views may only be touched on the main thread, so
				        							// the result is posted through mHandler.
				        							mHandler.post(new Runnable() {
														
														@Override
														public void run() {
					        								thumbnail.setImageBitmap(bm);
				       										if(bm!=null)
															{
				        	        									thumbnail.setImageBitmap(res);
				        	        									// The reply's unique id is stored as the local path,
				        	        									// and setThumbnailData later hands it to
				        	        									// getBitmapFromPath with the thumbnail directory.
				        	        									if(mMessage!=null)
				        	        										mMessage.setImageLocalPath(vpr.getReqId().getUniqueID());
					        								}
				        									else
					        								{
					        									// retry the thumbnail download a limited number of times
					        									if(4>mMessage.getThumbRetryCount())
					        									{
					        										// Sends again while the count is below 4, so counts
					        										// 0 to 3 each add one request: at most four retries
					        										// per message object.
					        										Util.sendVMSImgThumbDownloadRequest(MessageDetailsActivity.this, mMessage.getId(), mMessage.getImageUrl(),"filter.message.list.img.thumbs");
					        										mMessage.setThumbRetryCount(mMessage.getThumbRetryCount()+1);
					        									}
					        								}
					        								// Drops the response's data once the bitmap has been
					        								// used.
					        								vpr.setData(null);
					        							
														}
													});
					        							
				        								
				        							}
			        							
			        							
			        						}

										}).start();
							        		
						        		}
								}
								catch(Exception e)
								{
									
								}
							}
						}
						else if(intent.getAction().equalsIgnoreCase("filter.message.mark.vms.as.read"))
						{
							// Only live replies are applied: the read date becomes the current
							// time in milliseconds, and UPDATE_UI_ID_TAG is sent to messageHandler
							// with the reply's extras.
							if(!Util.isVPRFromProvider(vpr))
							{
								if(vpr!=null && VMSCResponseStatus.SUCCESS==vpr.getResponseCode() && NetworkStatus.NO_ERROR==vpr.getErrorCode())
				        		{
									mMessage.setReadDate(String.valueOf(System.currentTimeMillis()));
									Message msg=messageHandler.obtainMessage(UPDATE_UI_ID_TAG);
									msg.setData(b);
									messageHandler.sendMessage(msg);
				        			
				        		}
							}
						}
						else if(intent.getAction().equalsIgnoreCase("filter.getMessageById"))
						{
							// Unlike the other branches, this one acts only when
							// Util.isVPRFromProvider is true, and the progress dialog is cancelled
							// only on that path.
							if(Util.isVPRFromProvider(vpr))
							{
								if(vpr!=null && VMSCResponseStatus.SUCCESS==vpr.getResponseCode() && NetworkStatus.NO_ERROR==vpr.getErrorCode() && vpr.getData()!=null)
								{
									MessagesList msgList=(MessagesList)vpr.getData();
									ArrayList<selnevik.vms.structs.Message> msgArr=msgList.getMessagesList();
									if(msgArr!=null && msgArr.size()>0)
									{
										selnevik.vms.structs.Message msg=msgArr.get(0);
										// The first returned message replaces mMessage only when
										// its auth id and VMS id both match. It keeps the current
										// ReferenceId and local image path so local lookups and
										// the cached thumbnail stay valid.
										if(Util.getAuthIdFromReferenceId(mMessage.getId()).equalsIgnoreCase(Util.getAuthIdFromReferenceId(msg.getId())) && Util.getVMSIdFromRef(mMessage.getId()).equalsIgnoreCase(Util.getVMSIdFromRef(msg.getId())))
										{
											msg.setId(mMessage.getId());
											msg.setImageLocalPath(mMessage.getImageLocalPath());
											mMessage=msg;
											LogUploader.addLog(TAG, "updating message data : "+ mMessage.getLikesCount());
											// Comments are fetched again with the fresh count, and
											// the page is redrawn without touching the comment
											// adapter.
											callCommentsDataFromNetwork();
											setDetailsPage(false);
										}
									}
								}
								UIUtil.cancelProgressDialog(MessageDetailsActivity.this);
							}
						}
						else if(intent.getAction().equalsIgnoreCase("filter.like"))
						{
							//server will return MessageCount in VPR.data
							if(vpr!=null && VMSCResponseStatus.SUCCESS==vpr.getResponseCode() && NetworkStatus.NO_ERROR==vpr.getErrorCode() && (vpr.getData() instanceof MessageCount))
							{
								// The reply's MessageCount holds the new like id; -1 means no id
								// was returned. The likes count then goes up by one, "4" becoming
								// "5", and the page redraws with the adapter refreshed.
								if(Util.isInboxReferenceId(vpr.getReqId()) || Util.isSentReferenceId(vpr.getReqId()))
								{
									MessageCount msgCount=(MessageCount)vpr.getData();
									if(msgCount!=null && -1!=msgCount.getMessageCount())
									{
										mMessage.setLikeId(String.valueOf(msgCount.getMessageCount()));
										mMessage.setLikesCount(String.valueOf(Integer.parseInt(mMessage.getLikesCount())+1));
										LogUploader.addLog(TAG, "done liking");
										iLike=true;
										setDetailsPage(true);
									}
								}
							}
							UIUtil.cancelProgressDialog(MessageDetailsActivity.this);
						}
						else if(intent.getAction().equalsIgnoreCase("filter.unlike"))
						{
							// Unliking resets likeId to "0", so the button shows as not liked, and
							// lowers the likes count by one, "5" becoming "4".
							if(vpr!=null && VMSCResponseStatus.SUCCESS==vpr.getResponseCode() && NetworkStatus.NO_ERROR==vpr.getErrorCode())
							{
								if(Util.isInboxReferenceId(vpr.getReqId()) || Util.isSentReferenceId(vpr.getReqId()))
								{
									mMessage.setLikeId("0");
									mMessage.setLikesCount(String.valueOf(Integer.parseInt(mMessage.getLikesCount())-1));
									LogUploader.addLog(TAG, "done unliking");
									iLike=false;
									setDetailsPage(true);
								}
							}
							UIUtil.cancelProgressDialog(MessageDetailsActivity.this);
						}
						else if(intent.getAction().equalsIgnoreCase("filter.addComment"))
						{
							// Only live replies are applied. The count goes up by one, or becomes
							// "1" when it was null. The first comment in the reply is appended to
							// the existing list, or the reply's whole list is used when there is
							// none yet.
							if(vpr!=null && VMSCResponseStatus.SUCCESS==vpr.getResponseCode() && NetworkStatus.NO_ERROR==vpr.getErrorCode())
							{
								if(!Util.isVPRFromProvider(vpr))
								{
									LogUploader.addLog(TAG, "added comment");
									if(mMessage.getCommentsCount()!=null)
									{
										mMessage.setCommentsCount(String.valueOf(Integer.parseInt(mMessage.getCommentsCount())+1));
									}
									else
									{
										mMessage.setCommentsCount("1");
									}
									CommentsList list=(CommentsList)vpr.getData();
									if(list!=null && list.getCommentsList()!=null)
									{
										if(mMessage.getCommentsList() !=null && mMessage.getCommentsList().getCommentsList()!=null)
											mMessage.getCommentsList().addComment(list.getCommentsList().get(0));
										else
											mMessage.setCommentsList(list);
									}
									setDetailsPage(true);
								}
							}
							
							UIUtil.cancelProgressDialog(MessageDetailsActivity.this);
						}
						else if(intent.getAction().equalsIgnoreCase("filter.getComments"))
						{
							// The reply replaces the comment list and also resets the comment
							// count, likes count and likeId from it. A list of three comments sets
							// the count to "3" whatever it was before.
							if(vpr!=null && VMSCResponseStatus.SUCCESS==vpr.getResponseCode() && NetworkStatus.NO_ERROR==vpr.getErrorCode() && vpr.getData()!=null &&(vpr.getData() instanceof CommentsList))
							{
								CommentsList list=(CommentsList)vpr.getData();
								LogUploader.addLog(TAG, "comments received");
								if(list!=null && list.getCommentsList()!=null)
								{
									LogUploader.addLog(TAG, "comments received : "+list.getCommentsList().size());
									mMessage.setCommentsList(list);
									mMessage.setCommentsCount(String.valueOf(list.getCommentsList().size()));
									mMessage.setLikesCount(String.valueOf(list.getLikesCount()));
									mMessage.setLikeId(String.valueOf(list.getLikeId()));
									setDetailsPage(true);
								}
							}
							UIUtil.cancelProgressDialog(MessageDetailsActivity.this);
						}
						else if(intent.getAction().equalsIgnoreCase("filter.deleteComment"))
						{
							if(vpr!=null && VMSCResponseStatus.SUCCESS==vpr.getResponseCode() && NetworkStatus.NO_ERROR==vpr.getErrorCode())
							{
								if(mMessage.getCommentsList() !=null && mMessage.getCommentsList().getCommentsList()!=null)
								{
									for(int i=0;i<mMessage.getCommentsList().getCommentsList().size();i++)
									{
										// Compares the request's parent id, which is the deleted
										// comment's id, with each comment's id, ignoring case.
										// Only the first match is removed, and the loop stops
										// there.
										if(vpr.getReqId().getParentId().getId().equalsIgnoreCase(mMessage.getCommentsList().getCommentsList().get(i).getId().getId()))
										{
											//delete
											mMessage.getCommentsList().getCommentsList().remove(i);
											// A null or non-numeric count is taken as 0 before the
											// decrement.
											int total=0;
											try{
												total=Integer.parseInt(mMessage.getCommentsCount());
											}
											catch(NumberFormatException nfe)
											{
												
											}
											mMessage.setCommentsCount(String.valueOf(total-1));
											setDetailsPage(true);
											break;
										}
									}
								}
							}
							UIUtil.cancelProgressDialog(MessageDetailsActivity.this);
						}
					}
				}
				else
				{
					// Location broadcasts carry a LocationData under "requestMetaData". Each
					// non-null fix is saved under "currentLocation" as source, lat, lon, accuracy
					// and altitude joined by commas.
					if(intent.getAction().equalsIgnoreCase("gpsLocationReceiver"))
					{
						gpsLocation=b.getParcelable("requestMetaData");
						if(gpsLocation!=null)
						{
							ContentProviderManager.setValueIntoKeyValueTable(MessageDetailsActivity.this, "currentLocation", gpsLocation.getDataSource()+","+gpsLocation.getLat()+","+gpsLocation.getLon()+","+gpsLocation.getAccuracy()+","+gpsLocation.getAltitude());
							//a GPS location is known, so unregister the network provider
							Intent i=new Intent("unRegisterNetworkLocationListener");
							sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
						}
					}
					else if(intent.getAction().equalsIgnoreCase("networkLocationReceiver"))
					{	
						// A network fix is stored but leaves the GPS listener running, so a later
						// GPS fix still replaces it in storage.
						networkLocation=b.getParcelable("requestMetaData");
						if(networkLocation!=null)
						{
							ContentProviderManager.setValueIntoKeyValueTable(MessageDetailsActivity.this, "currentLocation", networkLocation.getDataSource()+","+networkLocation.getLat()+","+networkLocation.getLon()+","+networkLocation.getAccuracy()+","+networkLocation.getAltitude());
							
						}
					}
				}
			}
		}
	}
	/**
	* Listen for click on header options
	*/
	@Override
	public void onClick(View clickedView){
		// Header buttons share their logic with the options menu items: logo to home, reply,
		// forward and map.
		switch (clickedView.getId()) {
		case R.id.header_logo_image:						
			Util.goToHomeScreen(this);
			
			break;
		case R.id.message_details_reply_option:
			// Same sequence as the reply menu item: no GPS use means options at once, GPS on means
			// start listeners then options, GPS off means the settings prompt.
			if(!Util.isGPSLocationUseAllowed(this))
				showCustomDialog();
			else{
				try{
					if(LocationProvider.isGPSEnabled(this))
     				{
						getLocation();
						showCustomDialog();
     				}
     				else
     					checkGPSAvailabilityAndOpenSettings(true);	
				}catch(Throwable t)
				{
					
				}
			}
			break;
		case R.id.message_details_share_option:
			if(!Util.isGPSLocationUseAllowed(this))
				forwardVMS();
			else{
				try{
					if(LocationProvider.isGPSEnabled(this))
     				{
						getLocation();
						forwardVMS();
     				}
     				else
     					checkGPSAvailabilityAndOpenSettings(false);	
				}catch(Throwable t)
				{
					
				}
			}
			
			break;				
		case R.id.message_details_map_view_option:
			Intent mapview=new Intent(MessageDetailsActivity.this, MapViewActivity.class);
			mapview.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	
			mapview.putExtra("selected_message_data", mMessage);
			startActivity(mapview);
		
		
		break;
		default:
			break;
		}
		
	}
	
	/**
	 * Sends the text under "id.addComment" for this message; the reply updates the list in the
	 * "filter.addComment" branch.
	 */
	private void checkCommentFieldAndAddComment(String comment)
	{
		if(comment!=null)
		{
			Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId("id.addComment",mMessage.getId()), "/Comment", "filter.addComment", null, comment);
			UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, MessageDetailsActivity.this);
		}
	}
	
	/**
	 * Back finishes without a transition animation; the event still goes to the superclass
	 * afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
		    finish();
		    overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Asks the app's location component, by broadcast, to start listening; its fixes come back as
	 * "gpsLocationReceiver" and "networkLocationReceiver".
	 */
	private void getLocation()
	{
			if(Util.isGPSLocationUseAllowed(this))
			{
				Intent i=new Intent("registerLocationListener");
				sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
			}
	}
	
/**
 * One dialog slot shared by the GPS prompt and the delete confirmation; each one dismisses the
 * previous dialog through UIUtil.dismissDialog before showing its own.
 */
private Dialog mGlobalDialog=null;

	/**
	 * OK opens the system location settings and leaves the action pending. Skip still asks for a
	 * location, which may come from the network provider, and then continues with the reply
	 * options or the forward depending on isReply.
	 */
	private void checkGPSAvailabilityAndOpenSettings(final boolean isReply) {

	/*
	* shows dialog to invite users to turn on Gps
		*/
			mGlobalDialog = UIUtil.dismissDialog(mGlobalDialog);
			mGlobalDialog = UIUtil.showInformationDialogBox(this, true);
			TextView title=(TextView)mGlobalDialog.findViewById(R.id.alert_title);
			title.setText(getString(R.string.checkGpsSettings));
			Button skip=(Button)mGlobalDialog.findViewById(R.id.cancel_delete);
			skip.setText(getString(R.string.skip));
			Button ok=(Button)mGlobalDialog.findViewById(R.id.ok_delete);
			ok.setText(getString(R.string.buttonOK));
			ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
			mGlobalDialog.dismiss();
			Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			}
	});

			skip.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {	
					mGlobalDialog.dismiss();
					/*
					* get location here
					*/
						getLocation();	
						if(isReply)
						showCustomDialog();
						else
						forwardVMS();
					}
		});

		          mGlobalDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK)
			{
			mGlobalDialog.dismiss();
		}
	
		return false;
	
	}
	});

	mGlobalDialog.show();

	}
	

public void showCustomDialog()
{
	
		final Dialog d=new Dialog(MessageDetailsActivity.this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    d.setContentView(R.layout.list_custom_alert);
	    d.setCanceledOnTouchOutside(false);
	    d.setCancelable(false);
	    View view=d.findViewById(R.id.dialog);
	    TextView titleForDialog=(TextView) view.findViewById(R.id.alert_title);
	    titleForDialog.setText(R.string.vmsOptionMenuTitle);
	    // The list position sets replyVMS flags: 0 records (all false), 1 creates from a file, 2
	    // takes a picture, 3 uses an existing picture (file and picture), 4 sends text. Position 0
	    // is the only one logged as "RepliedFromCamera".
	    String[] items = {getString(R.string.vmsOptionMenuRecord),getString(R.string.vmsOptionMenuCreateVMS),getString(R.string.vmsOptionMenuTakePicture),getString(R.string.vmsOptionMenuTakeExistingPicture),getString(R.string.vmsOptionMenuSendTextMessage) };
	    ListView list = (ListView) d.findViewById(R.id.list);
	    list.setAdapter(new ArrayAdapter<String>(MessageDetailsActivity.this,
	    	        R.layout.alert_list_item, R.id.text, items));
	    list.setOnItemClickListener(new OnItemClickListener() {

	     @Override
	     public void onItemClick(AdapterView<?> a, View v,int position, long id) {
	    	d.dismiss();
	      switch (position) {
	      case 0:
	    	 addGAEvent(false);
	    	 replyVMS(false,false,false);
	         break;
	      case 1:
	    	  addGAEvent(true);
	    	  replyVMS(true,false,false);
	         break;
	      case 2:
	    	  addGAEvent(true);
	    	  replyVMS(false,true,false);  
	    	  break;
	      case 3:
	    	  addGAEvent(true);
	    	  replyVMS(true,true,false);
	    	  break;
	      case 4:
	    	  addGAEvent(true);
	    	  replyVMS(false,false,true);
	    	  break;
	      default:
	         break;
	      }
	     }
	    });
	    // The dialog cannot be cancelled by touch, so back is handled here; it also stops the
	    // location listeners that getLocation may have started.
	    d.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK)
				{
					Intent i=new Intent("unRegisterLocationListener");
					sendBroadcast(i, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
					d.dismiss();
				}
				return false;
			}
		});
	    d.show();
	   
	}
/**
 * Records a reply event labelled by whether the message is in the inbox or sent; other ids record
 * nothing.
 */
private void addGAEvent(boolean isFromFile){
	if(null!=mMessage){
		if(null!=mMessage.getId()){
			if(Util.isInboxReferenceId(mMessage.getId())){
				Provider.addEventToGA(this, "UI_Interaction", isFromFile?"RepliedFromMediaFile":"RepliedFromCamera", "InboxMessageDetail");
			}else if(Util.isSentReferenceId(mMessage.getId())){
				Provider.addEventToGA(this, "UI_Interaction", isFromFile?"RepliedFromMediaFile":"RepliedFromCamera", "SentMessageDetail");
			}
		}
	}
}
/**
 * Builds the upload request for a reply, addressed to the sender for inbox messages and to the
 * recipient otherwise, with names and numbers trimmed. Text replies go straight to SendVMSActivity
 * with the upload step already past creation. Other replies go to ManageVMSActivity in conversion
 * mode.
 */
private void replyVMS(boolean isCreateFromFile,boolean isPicture,boolean isTextMessage)
{
	 VMSUploadRequest vmsUploadRequest=new VMSUploadRequest();
	 vmsUploadRequest.setRequestMode(VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN);
	
if(isTextMessage){
		ReferenceId checkId=new ReferenceId();
		checkId.setId("id.outbox");		
		// The outbox id is keyed by the current time under the user's auth id, so each reply gets
		// its own request id.
		checkId.setParentId(new ReferenceId(String.valueOf(System.currentTimeMillis()), new ReferenceId(Util.getAuthIdFromReferenceId(mMessage.getId()), null)));
		vmsUploadRequest.setReqId(checkId);
		vmsUploadRequest.setChunkIndex(0);
		vmsUploadRequest.setCreatedVMSId(VMSConstants.VMS_ID_FOR_TEXT_MESSAGE);
		vmsUploadRequest.setTotalChunks(0);
		vmsUploadRequest.setChunkSize(0);
		vmsUploadRequest.setUploadMode(UploadMode.SEND);
		vmsUploadRequest.setFileType(1);
		vmsUploadRequest.setUploadStep(UploadModeSendStep.CREATE_VMS_FROM_STREAM_DONE);
		vmsUploadRequest.setTitle("");
}
else
{
	
	 vmsUploadRequest.setUploadMode(UploadMode.CONVERSION);	 
	 vmsUploadRequest.setUploadStep(UploadModeSendStep.CONVERSION_IN_PROGRESS);		
	 // 262144 bytes is 256 × 1024, the chunk size for uploads that need conversion.
	 vmsUploadRequest.setChunkSize(262144);	

}
	 CommonContactsData cData=new CommonContactsData();
	 if(Util.isInboxReferenceId(mMessage.getId())){
		 cData.setContact_type(1);
		 cData.setName(mMessage.getFromNickName()==null?null:mMessage.getFromNickName().trim());
		 cData.setNumber(mMessage.getFromNumber()==null?null:mMessage.getFromNumber().trim());
		 cData.setMsisdn(mMessage.getFromNumber()==null?null:mMessage.getFromNumber().trim());
	 }
	 else{
		 cData.setContact_type(1);
		 cData.setName(mMessage.getToNickName()==null?null:mMessage.getToNickName().trim());
		 cData.setNumber(mMessage.getToNumber()==null?null:mMessage.getToNumber().trim());
		 cData.setMsisdn(mMessage.getToNumber()==null?null:mMessage.getToNumber().trim());
	 }
	 CommonContactListContainer recipientsList=new CommonContactListContainer();
	 recipientsList.getCommonContactList().add(cData);
	 vmsUploadRequest.setSelectedContactsArrayForSendingVMS(recipientsList);
	Intent intent;
	if(isTextMessage){
		intent= new Intent(this,SendVMSActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("vmsUploadData", vmsUploadRequest);
	}else{
		// Called before every non-text reply, ahead of starting ManageVMSActivity.
		ManageVMSActivity.clearAll();
		intent= new Intent(this,ManageVMSActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("vmsUploadData", vmsUploadRequest);
		intent.putExtra("reference_id", mMessage.getId());
	}
	/* pass the more accurate known location to the next activity */
	if(gpsLocation!=null && networkLocation!=null)
	{
		// A lower accuracy value wins, and a tie goes to GPS. With GPS at 12 and network at 40,
		// only "gpsLocationMetadata" is sent.
		if(gpsLocation.getAccuracy()<=networkLocation.getAccuracy())
			intent.putExtra("gpsLocationMetadata", gpsLocation);
		else
			intent.putExtra("networkLocationMetadata", networkLocation);
	}	 	
	else if(gpsLocation!=null)
	{
		intent.putExtra("gpsLocationMetadata", gpsLocation);
	}
	else if(networkLocation!=null)
	{
		intent.putExtra("networkLocationMetadata", networkLocation);
	}
	// Each flag is added only when true, so the receiving screen sees a missing extra for false.
	if(isCreateFromFile)
		intent.putExtra("isCreateFromFile", isCreateFromFile);
	if(isPicture)
		intent.putExtra("isTakePicture", isPicture);
	if(isTextMessage)
		intent.putExtra("isTextMessage", isTextMessage);
	
	// onActivityResult has no branch for request code 2006.
	startActivityForResult(intent, 2006);	
}
@Override
protected void onActivityResult(int requestCode, int resultCode,
		Intent data) {
	// A comment comes back only with result code 4563; other results from CommentAddActivity are
	// ignored.
	if((10018==requestCode) && (4563==resultCode)){
		String comment=data.getStringExtra("commentEditTextData");
		if(comment!=null)
		{
			checkCommentFieldAndAddComment(comment);
		}
	}else if(10005==requestCode){
		// After video playback on an inbox message whose sender number has more than seven
		// characters, the app-rating prompt is initialised.
		if(Util.isInboxReferenceId(mMessage.getId())){
			if(mMessage!=null && mMessage.getFromNumber()!=null && mMessage.getFromNumber().length()>7){
				 AppRate app = new AppRate(MessageDetailsActivity.this);
                 app.init(false);
			}
		}
	}
}
	/**
	 * Forwards the existing message by reusing its VMS id, so nothing is uploaded again; the
	 * request starts at CREATE_VMS_FROM_STREAM_DONE with share type 3.
	 */
	private void forwardVMS()
	{
		if(null!=mMessage){
			if(null!=mMessage.getId()){
				if(Util.isInboxReferenceId(mMessage.getId())){
					Provider.addEventToGA(this, "UI_Interaction", "Forward", "InboxMessageDetail");
				}else if(Util.isSentReferenceId(mMessage.getId())){
					Provider.addEventToGA(this, "UI_Interaction", "Forward", "SentMessageDetail");
				}
			}
		}
		VMSUploadRequest vmsUploadRequest=new VMSUploadRequest();
		ReferenceId checkId=new ReferenceId();
		checkId.setId("id.outbox");
		checkId.setParentId(new ReferenceId(String.valueOf(System.currentTimeMillis()), new ReferenceId(Util.getAuthIdFromReferenceId(mMessage.getId()), null)));
		vmsUploadRequest.setReqId(checkId);
		vmsUploadRequest.setChunkIndex(0);
		if(mMessage.getTitle()!=null)
			vmsUploadRequest.setTitle(mMessage.getTitle());
		vmsUploadRequest.setCreatedVMSId(Util.getVMSIdFromRef(mMessage.getId()));
		
		 vmsUploadRequest.setRequestMode(VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN);
		 vmsUploadRequest.setTotalChunks(0);
		
		 vmsUploadRequest.setUploadMode(UploadMode.SEND);
		 vmsUploadRequest.setUploadStep(UploadModeSendStep.CREATE_VMS_FROM_STREAM_DONE);
		 vmsUploadRequest.setTypeOfShare(3);
		// Same condition as the thumbnail overlay: video-like messages get file type 0, everything
		// else 1.
		if(((mMessage.getPicture()==null) && (mMessage.getVidmp4Url()!=null) && (mMessage.getVidmp4Url().length()>0)) || ((mMessage.getVid3gpUrl()!=null) && (mMessage.getVid3gpUrl().length()>0)) || ((mMessage.getVidflvUrl()!=null) && (mMessage.getVidflvUrl().length()>0))) 
			
		{
			vmsUploadRequest.setFileType(0);
		}
		else
		{

			vmsUploadRequest.setFileType(1);
		}
			 
		 Intent intent=new Intent(this,SendVMSActivity.class);
		 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		 intent.putExtra("vmsUploadData", vmsUploadRequest);
		 intent.putExtra("isProductShare", 3);
		 startActivityForResult(intent, 2005);
	}
	
	
	
	/**
	 * Confirms and then deletes this message. OK records the event, updates the stored message
	 * total, requests the delete, returns result 98769 and closes the screen at once without
	 * waiting for a reply.
	 */
	private void showAlertToConfirmDelete(){
		//dismiss custom dialog if any
		mGlobalDialog = UIUtil.dismissDialog(mGlobalDialog);
		//dialog to confirm deletion
		mGlobalDialog = UIUtil.showInformationDialogBox(this, true);
		TextView title=(TextView)this.mGlobalDialog.findViewById(R.id.alert_title);
		title.setText(this.getString(R.string.vmsInboxOptionDeleteItem));
		
		Button cancelBtn = (Button) mGlobalDialog.findViewById(R.id.cancel_delete);
		Button okBtn = (Button) mGlobalDialog.findViewById(R.id.ok_delete);
		 		
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mGlobalDialog.dismiss();
			}
		});
		
		okBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null!=mMessage){
					if(null!=mMessage.getId()){
						if(Util.isInboxReferenceId(mMessage.getId())){
							Provider.addEventToGA(MessageDetailsActivity.this, "UI_Interaction", "Delete", "InboxMessageDetail");
						}else if(Util.isSentReferenceId(mMessage.getId())){
							Provider.addEventToGA(MessageDetailsActivity.this, "UI_Interaction", "Delete", "SentMessageDetail");
						}
					}
				}
				Util.setTotalMessageCountFromMsisdn(MessageDetailsActivity.this, mMessage.getId(), false);
				// Uses the id's grandparent, so the id must have two parent levels.
				Util.callForVmsAsReadorDelete(MessageDetailsActivity.this, mMessage.getId(),true,mMessage.getId().getParentId().getParentId().getId(),new ArrayList<>(),"id.singlevmsdelete");
				setResult(98769);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
		mGlobalDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK)
			{
			mGlobalDialog.dismiss();
		}
	
		return false;
	
	}
	});

	mGlobalDialog.show();
		
	}
	/**
	 * The progress dialogs for refresh, like, unlike and add-comment pass this as their cancel
	 * listener, so cancelling any of them closes the screen without animation.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	    overridePendingTransition(0, 0);
		
	}
}
