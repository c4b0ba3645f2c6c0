/*
 * Shows one product's detail screen: title, price, text, thumbnail, like count and comments, with
 * controls to follow or unfollow, like, comment, forward and play a promo video. onCreate takes
 * the SubscriptionData from the launching intent or the saved state, registers a ResultReceiver,
 * and sends network requests through Util.commonFunctionToCreateVMSCRequest, each tagged with an
 * action string. Responses arrive as broadcasts on those actions. ResultReceiver dispatches on the
 * action, updates the shared subscriptionData in place and redraws through setDetailsPage. Most
 * requests show a progress dialog with this activity as the last argument, and the matching
 * response branch cancels it.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.core.VMSCRequestManager;
import selnevik.vms.inapppurchase.BillingService;
import selnevik.vms.inapppurchase.Consts;
import selnevik.vms.inapppurchase.PurchaseObserver;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.Comment;
import selnevik.vms.structs.CommentsList;
import selnevik.vms.structs.ImagePathData;
import selnevik.vms.structs.MessageCount;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.SubscriptionData;
import selnevik.vms.structs.TransactionData;
import selnevik.vms.structs.UploadMode;
import selnevik.vms.structs.UploadModeSendStep;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.util.BMPUtil;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own click listener for the header forward button, the thumbnails and the follow
 * buttons, and as the cancel listener handed to most progress dialogs, where cancelling finishes
 * the screen.
 */
public class ProductDetailsActivity extends Activity implements View.OnClickListener, DialogInterface.OnCancelListener {

	private static final String TAG = ProductDetailsActivity.class.getSimpleName();
	/**
	 * The product being shown. It is filled from the intent or the saved state in onCreate, and
	 * the response handlers change it in place, so every redraw reads the latest values merged
	 * from the server.
	 */
	private SubscriptionData subscriptionData = null;
	/**
	 * Created and registered once by registerDataReceiver, whose null check prevents a second
	 * registration, and unregistered in onDestroy.
	 */
	private ResultReceiver mReceiver = null;
	/**
	 * Created on the main thread in onCreate; ResultReceiver posts view updates through it from
	 * its decoding thread.
	 */
	private Handler mHandler = null;
	/**
	 * Allows only one error dialog until a later successful, non-provider response clears it, so a
	 * burst of failing responses raises a single dialog.
	 */
	boolean isNetworkErrorReported = false;
	/**
	 * Set for the four listed sender screens. When true, onCreate fetches product info and
	 * subscription status before drawing, and onStart reports a different page name.
	 */
	private boolean isFromFollowing = false;
	private Dialog mDialog;
	/**
	 * Mirrors whether the user has liked the product. setDetailsPage derives it from the comments
	 * list's like id, and the like button sends its negation.
	 */
	private boolean iLike = false;
	/**
	 * Simple class name of the launching screen, read from the intent. It chooses the header text,
	 * whether product info is fetched, and which video URLs are tried.
	 */
	String senderActivity = "";

	private CommentsAdapter adapter = null;

	ListView commentsListview = null;

	/**
	 * These views are looked up again on each setDetailsPage call, because the two layouts (with
	 * and without comments) each hold their own copies of these controls.
	 */
	CustomImageView thumbnail = null;
	Button renewMeBtn = null;
	Button seeMeBtn = null;

	/******************************************************************************
	 * Standard Activity callbacks
	 *****************************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Reset so the first failing response of this instance shows an error dialog.
		isNetworkErrorReported = false;
		// Turn off the title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.product_details);

		// Created before any request is sent, because ResultReceiver posts its thumbnail work
		// through it.
		mHandler = new Handler();
		registerDataReceiver();

		Intent intent = this.getIntent();

		if (intent != null) {

			this.subscriptionData = intent.getParcelableExtra("selected_product_data");
			String title = intent.getStringExtra("selected_category_data");

			// The launching screen must supply this extra, since every comparison below calls
			// equalsIgnoreCase on it directly.
			senderActivity = getIntent().getStringExtra("intentSenderActivityName");

			AllScreensHeader header = (AllScreensHeader) findViewById(R.id.message_details_header);

			// The home and popular screens are skipped here because setDetailsPage later puts the
			// product title in their header.
			if (!senderActivity.equalsIgnoreCase(HomeScreenActivity.class.getSimpleName())
					&& !senderActivity.equalsIgnoreCase(PopularProductsActivity.class.getSimpleName())) {
				// With a category title the header reads "<section> - <title>", where the section
				// string depends on the app mode. Without a title it shows the following-list
				// heading.
				if (title != null) {
					if (ApplicationStartPoint.getAppMode() == ApplicationMode.PORTWATCH
							|| ApplicationStartPoint.getAppMode() == ApplicationMode.METROWATCH) {
						((TextView) header.findViewById(R.id.header_textview)).setText(getString(R.string.communities)
								+ " - " + title);
					} else {
						((TextView) header.findViewById(R.id.header_textview))
								.setText(getString(R.string.vmsMenuChannelsNew) + " - " + title);
					}

				} else {
					((TextView) header.findViewById(R.id.header_textview)).setText(getString(R.string.vmsMenuFollowing));

				}
			}

			// The follow_all header button is wired to onClick, which forwards the product through
			// forwardProduct.
			Button followAll = (Button) header.findViewById(R.id.follow_all);
			followAll.setOnClickListener(this);
			// Every listed sender sets the same flag. Any other sender leaves it false, so the
			// page is drawn only from the intent data.
			if (senderActivity.equalsIgnoreCase(FollowingListActivity.class.getSimpleName())) {
				this.isFromFollowing = true;
			} else if (senderActivity.equalsIgnoreCase(ProductsListActivity.class.getSimpleName())) {
				this.isFromFollowing = true;
			} else if (senderActivity.equalsIgnoreCase(PopularProductsActivity.class.getSimpleName())) {
				this.isFromFollowing = true;
			} else if (senderActivity.equalsIgnoreCase(HomeScreenActivity.class.getSimpleName())) {
				this.isFromFollowing = true;
			}
		}

		// When the intent gave no product, this falls back to the copy that onSaveInstanceState
		// stored under the same key.
		if (subscriptionData == null) {
			this.retriveSavedActivityInstance(savedInstanceState);
		}
		TabViewFooter tabs = (TabViewFooter) findViewById(R.id.tab_view);

		// With no product from either source, no request is sent and the layout stays as inflated.
		if (subscriptionData != null) {
			tabs.setReferenceId(subscriptionData.getReferenceId());

			// The comments request goes out at once. A provider product-info reply triggers
			// another comments fetch after merging its fields.
			callProviderForProductDetails(true, subscriptionData);
			callCommentsDataFromNetwork();
		}
	}

	/**
	 * Builds an upload request that reshares the existing product by its id, with no chunks to
	 * send, and hands it to SendVMSActivity under request code 2005. The request id nests
	 * id.outbox under a millisecond timestamp id, under the auth id taken from the product's
	 * reference, so forwards made in different milliseconds get different keys.
	 */
	private void forwardProduct() {

		VMSUploadRequest vmsUploadRequest = new VMSUploadRequest();

		ReferenceId refId = new ReferenceId();
		refId.setId("id.outbox");
		refId.setParentId(new ReferenceId(String.valueOf(System.currentTimeMillis()), new ReferenceId(Util
				.getAuthIdFromReferenceId(subscriptionData.getReferenceId()), null)));

		vmsUploadRequest.setReqId(refId);

		vmsUploadRequest.setChunkIndex(0);
		// Title preference is non-blank text, then non-blank title, then an empty string. For
		// example, text "  " with title "Sale" gives "Sale".
		if ((subscriptionData.getText() != null) && (!subscriptionData.getText().trim().equalsIgnoreCase(""))) {
			vmsUploadRequest.setTitle(subscriptionData.getText());
		} else if ((subscriptionData.getTitle() != null) && (!subscriptionData.getTitle().trim().equalsIgnoreCase(""))) {
			vmsUploadRequest.setTitle(subscriptionData.getTitle());
		} else {
			vmsUploadRequest.setTitle("");
		}
		vmsUploadRequest.setTypeOfShare(2);
		vmsUploadRequest.setCreatedVMSId(subscriptionData.getId());
		vmsUploadRequest.setRequestMode(VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN);
		vmsUploadRequest.setTotalChunks(0);
		vmsUploadRequest.setUploadMode(UploadMode.SEND);
		vmsUploadRequest.setUploadStep(UploadModeSendStep.CREATE_VMS_FROM_STREAM_DONE);

		// The file type is 0 when a promo video is set and 1 otherwise.
		if (subscriptionData.getPromoVideo() != null) {
			vmsUploadRequest.setFileType(0);
		} else {
			vmsUploadRequest.setFileType(1);
		}

		Intent intent = new Intent(this, SendVMSActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("vmsUploadData", vmsUploadRequest);
		intent.putExtra("isProductShare", 2);
		intent.putExtra("isProductShareData", subscriptionData);
		startActivityForResult(intent, 2005);

	}

	/**
	 * Requests the product's comments under id.getComments, nested under the product id and then
	 * the product reference. The current comment count is passed as the last argument. It shows a
	 * progress dialog that the filter.getComments branch cancels. It does nothing when the product
	 * or its id is missing.
	 */
	private void callCommentsDataFromNetwork() {

		if ((subscriptionData != null) && (subscriptionData != null) && (subscriptionData.getId() != null)) {

			Util.commonFunctionToCreateVMSCRequest(
					this,
					new ReferenceId("id.getComments", new ReferenceId(subscriptionData.getId(),
							subscriptionData.getReferenceId())), "/GetComments",
					"filter.getComments", null, subscriptionData.getCommentCount() + "");

			String message = getString(R.string.list_loading);
			UIUtil.showProgressDialog(this, "", message, true, this);
		}

	}

	/**
	 * When callNetwork and isFromFollowing are both true, this shows a progress dialog. It asks
	 * for product info, except for the popular screen, which draws at once from its own data, and
	 * it always asks for subscription status; those replies redraw the page. When isFromFollowing
	 * is false it draws only from local data. With callNetwork false and isFromFollowing true, it
	 * does nothing.
	 */
	private void callProviderForProductDetails(boolean callNetwork, SubscriptionData sData) {

		if (callNetwork && isFromFollowing) {
			String message = getString(R.string.list_loading);
			UIUtil.showProgressDialog(this, "", message, true, this);

			if (!senderActivity.equalsIgnoreCase(PopularProductsActivity.class.getSimpleName())) {
				// Product info is requested with the parent of the product's reference as the key
				// and the reference's own id as the argument.
				Util.commonFunctionToCreateVMSCRequest(this, sData.getReferenceId().getParentId(),
						"/GetProductInfo", "filter.product.info",
						null, sData.getReferenceId().getId());
			} else {
				setDetailsPage();

			}

			Util.commonFunctionToCreateVMSCRequest(this,
					new ReferenceId("id.product.subscribed", sData.getReferenceId()),
					"/GetSubscriptionStatusEx",
					"filter.product.subscribed", null, null);
		}
		if (!isFromFollowing) {
			setDetailsPage();
		}

	}

	/**
	 * Redraws the whole page from subscriptionData and runs again after every response that
	 * changes it. A positive comment count selects layout 2, which holds the comment list;
	 * otherwise layout 1 is shown and the list hidden. The field view references are reset first
	 * because each layout has its own buttons and thumbnail.
	 */
	private void setDetailsPage() {
		renewMeBtn = null;
		seeMeBtn = null;
		commentsListview = null;
		thumbnail = null;
		TextView name;
		TextView price;
		EditText description;
		// The comment count is kept as a string and must parse as an integer here; a null or
		// non-numeric value throws NumberFormatException.
		if (Integer.parseInt(subscriptionData.getCommentCount()) > 0) {
			((RelativeLayout) findViewById(R.id.relative_layout_2)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.relative_layout_1)).setVisibility(View.GONE);

			name = (TextView) findViewById(R.id.name_2);
			price = (TextView) findViewById(R.id.price_2);
			description = (EditText) findViewById(R.id.description_2);

			renewMeBtn = (Button) findViewById(R.id.renew_me_2);
			seeMeBtn = (Button) findViewById(R.id.see_me_2);
			thumbnail = (CustomImageView) findViewById(R.id.thumbnail_2);

			commentsListview = (ListView) findViewById(R.id.comments_listview);
			commentsListview.setVisibility(View.VISIBLE);

			findViewById(R.id.divider1).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.comments)).setVisibility(View.VISIBLE);

			// Feeds the adapter. The first call creates it, and later calls swap in the new list.
			this.setDataAdapter(subscriptionData.getCommentsList());

		} else {
			((RelativeLayout) findViewById(R.id.relative_layout_2)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.relative_layout_1)).setVisibility(View.VISIBLE);

			name = (TextView) findViewById(R.id.name);
			price = (TextView) findViewById(R.id.price);
			description = (EditText) findViewById(R.id.description);

			renewMeBtn = (Button) findViewById(R.id.renew_me);
			seeMeBtn = (Button) findViewById(R.id.see_me);
			thumbnail = (CustomImageView) findViewById(R.id.thumbnail);

			commentsListview = (ListView) findViewById(R.id.comments_listview);
			commentsListview.setVisibility(View.GONE);
			findViewById(R.id.divider1).setVisibility(View.GONE);

			((TextView) findViewById(R.id.comments)).setVisibility(View.GONE);

			// A null list leaves an existing adapter and its comments untouched.
			this.setDataAdapter(null);
		}
		// The renew button starts hidden; setRenewMeButtonState shows it only close to expiry.
		renewMeBtn.setVisibility(View.GONE);
		name.setText(subscriptionData.getTitle());
		price.setText(subscriptionData.getPriceText());
		description.setText(subscriptionData.getText());
		seeMeBtn.setVisibility(View.VISIBLE);
		// The header for home and popular senders was skipped in onCreate, so it is set to the
		// product title here.
		if (senderActivity.equalsIgnoreCase(HomeScreenActivity.class.getSimpleName())
				|| senderActivity.equalsIgnoreCase(PopularProductsActivity.class.getSimpleName())) {
			AllScreensHeader header = (AllScreensHeader) findViewById(R.id.message_details_header);

			((TextView) header.findViewById(R.id.header_textview)).setText(subscriptionData.getTitle());
		}

		// Active means subscribed, so the button offers to leave; otherwise it offers to follow.
		if (subscriptionData.isActive()) {
			this.seeMeBtn.setText(R.string.leave_me);
			this.seeMeBtn.setBackgroundResource(R.drawable.unfollow_btn);
		} else {
			this.seeMeBtn.setText(R.string.see_me);
			this.seeMeBtn.setBackgroundResource(R.drawable.follow_btn);
		}
		seeMeBtn.setOnClickListener(this);

		setRenewMeButtonState();
		// The thumbnail is loaded by a runnable posted 10 ms later on the same handler, so the
		// rest of this redraw finishes first.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setThumbnailData();

			}
		}, 10);
		TextView likeCount = (TextView) findViewById(R.id.likeCount);
		// When the comments list is missing, the empty catch leaves likes at 0, which hides the
		// count.
		int likes = 0;
		try {
			likes = subscriptionData.getCommentsList().getLikesCount();
		} catch (Exception e) {

		}
		if (likes > 0) {
			likeCount.setText(likes + "");
			likeCount.setVisibility(View.VISIBLE);
		} else {
			likeCount.setVisibility(View.GONE);
		}
		Button likeBtn = (Button) findViewById(R.id.likeBtn);
		// The like id uses the same fallback: a missing list leaves 0, which draws the not-liked
		// state.
		int likeId = 0;
		try {
			likeId = subscriptionData.getCommentsList().getLikeId();
		} catch (Exception e) {

		}
		if (likeId > 0) {
			likeBtn.setBackgroundResource(R.drawable.enable_like);
			iLike = true;
		} else {
			likeBtn.setBackgroundResource(R.drawable.disable_like);
			iLike = false;
		}

		// Each redraw sets a new listener that replaces the old one. It sends a like when iLike is
		// false and an unlike when it is true.
		likeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String message = getString(R.string.list_loading);
				UIUtil.showProgressDialog(ProductDetailsActivity.this, "", message, true, ProductDetailsActivity.this);

				callLikeOrUnlike(!iLike);
			}
		});
		EditText commentEdit = (EditText) findViewById(R.id.commentEdit);
		// Tapping the field opens CommentAddActivity. Its text comes back to onActivityResult
		// under request code 10018.
		commentEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(ProductDetailsActivity.this, CommentAddActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

				startActivityForResult(intent, 10018);

			}
		});

		// Shows the raw count string as stored, for example "3".
		TextView commentCount = (TextView) findViewById(R.id.commentCount);
		commentCount.setText(subscriptionData.getCommentCount());

	}

	/**
	 * On first use, creates the adapter, substituting an empty list when the CommentsList holds
	 * none. Later calls replace its data only when the inner list is non-null, so a null inner
	 * list keeps the old comments on screen. A null CommentsList does nothing.
	 */
	private void setDataAdapter(CommentsList mList) {
		if (mList != null) {
			if (adapter == null) {
				ArrayList<Comment> listData = mList.getCommentsList();
				if (listData == null) {
					listData = new ArrayList<Comment>();
				}
				adapter = new CommentsAdapter(listData);
				commentsListview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				ArrayList<Comment> listData = mList.getCommentsList();
				if (listData != null) {

					adapter.setNewDataSet(listData);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Backs the comment ListView with the list it is given. It keeps the reference, so removals
	 * made through subscriptionData appear on the next notifyDataSetChanged.
	 */
	class CommentsAdapter extends BaseAdapter {
		ArrayList<Comment> mCommentArr = null;

		public CommentsAdapter(ArrayList<Comment> arrayList) {
			this.mCommentArr = arrayList;

		}

		public void setNewDataSet(ArrayList<Comment> arrList) {
			this.mCommentArr = arrList;
		}

		public ArrayList<Comment> getNewDataSet() {
			return this.mCommentArr;
		}

		@Override
		public int getCount() {
			// The list must be non-null; setDataAdapter guarantees this by substituting an empty
			// list on creation.
			return mCommentArr.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		/**
		 * Inflates a fresh row on every call, ignoring oldView. It fills in the name, the text and
		 * a relative time, and shows the delete icon only for comments the user owns.
		 */
		@Override
		public View getView(int position, View oldView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.comments_row, null);

			TextView name = (TextView) view.findViewById(R.id.name);
			TextView commentText = (TextView) view.findViewById(R.id.comment);

			ImageView deleteImage = (ImageView) view.findViewById(R.id.deleteImage);
			TextView time = (TextView) view.findViewById(R.id.time_text);
			time.setVisibility(View.VISIBLE);
			final Comment comment = mCommentArr.get(position);
			name.setText(comment.getUserName());
			commentText.setText(comment.getText());
			// The creation string is first formatted for the locale without seconds, then turned
			// into a relative-day text.
			String dateTime = Util.getLocaledDateTimeFromStringWithoutSeconds(comment.getCreated());

			time.setText(Util.getCalculatedPastDays(dateTime, ProductDetailsActivity.this));
			if (comment.isCommentOwner()) {
				deleteImage.setVisibility(View.VISIBLE);
				deleteImage.setEnabled(true);
			} else {
				deleteImage.setVisibility(View.INVISIBLE);
				deleteImage.setEnabled(false);
			}
			// The listener is attached even when the icon is disabled; a disabled view does not
			// fire clicks, so only owned comments can be deleted.
			deleteImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					callForDeleteComment(comment.getId());
				}
			});

			return view;
		}

	}

	/**
	 * Sends a remove request keyed id.deleteComment over the comment's reference. The
	 * filter.deleteComment branch matches the reply's parent id against the list and drops that
	 * comment. Unlike the other requests, its progress dialog is shown with a null listener
	 * argument.
	 */
	private void callForDeleteComment(ReferenceId referenceId) {

		Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId("id.deleteComment", referenceId),
				"/RemoveComment", "filter.deleteComment", null, null);

		String message = getString(R.string.list_loading);
		UIUtil.showProgressDialog(this, "", message, true, null);
	}

	/**
	 * A like sends the product id. An unlike sends the like id stored on subscriptionData. Both
	 * are keyed under the product reference and answered on filter.like or filter.unlike.
	 */
	private void callLikeOrUnlike(boolean isLiking) {
		if (isLiking) {
			Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId("id.like",
					subscriptionData.getReferenceId()), "/Like",
					"filter.like", null, subscriptionData.getId());
		} else {
			Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId("id.unlike",
					subscriptionData.getReferenceId()), "/UnLike",
					"filter.unlike", null, subscriptionData.getLikeId());
		}
	}

	/**
	 * Shows the renew button only for an active subscription whose expiration string parses as
	 * yyyy-MM-dd HH:mm:ss and lies between 1 and 120 whole hours ahead. A parse failure is logged
	 * and leaves the button hidden.
	 */
	private void setRenewMeButtonState() {

		if (subscriptionData.isActive() && subscriptionData != null && subscriptionData.getExpirationDate() != null
				&& subscriptionData.getExpirationDate().length() > 0) {
			Date expDT = null;
			try {
				expDT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(subscriptionData.getExpirationDate());
			} catch (ParseException e) {
				LogUploader.addLog(TAG, e);
			}

			if (expDT != null && new Date().before(expDT)) {

				final long expTime = expDT.getTime();
				final long currentTime = new Date().getTime();
				// Integer division truncates. With 90 minutes left the result is 1 hour, so the
				// button shows. With 59 minutes it is 0, so it stays hidden. With 120 h 59 min it
				// is 120, so it shows.
				final long remaningHours = (expTime - currentTime) / 1000 / 60 / 60;

				// Offer renewal only within the last 120 hours of the subscription
				if ((1 <= remaningHours) && (remaningHours <= 120)) {

					renewMeBtn.setVisibility(View.VISIBLE);
					renewMeBtn.setOnClickListener(this);
				}
			}
		}
	}

	/**
	 * Chooses the thumbnail. A cached local file is used when it decodes, with a play icon
	 * overlaid when a promo video exists. Otherwise a loading image is shown and a download
	 * request goes out, answered on filter.products.img.thumbs. When there is no image URL at all,
	 * the default icon is shown.
	 */
	private void setThumbnailData() {
		if ((subscriptionData.getImageUrl() != null) && (subscriptionData.getImageUrl().length() != 0)) {

			boolean sendDownloadRequest = false;

			if (subscriptionData.getImageLocalPath() != null) {

				Bitmap bm = new Util().getBitmapFromPath(ProductDetailsActivity.this,
						subscriptionData.getImageLocalPath(), 1,
						Util.getThumbDir(this));

				if (bm != null) {
					try {
						if (subscriptionData.getPromoVideo() != null) {

							Bitmap overlayBitmap = BitmapFactory.decodeResource(getResources(),
									R.drawable.play_button);

							Bitmap res = BMPUtil.overlay(bm, overlayBitmap);

							thumbnail.setImageBitmap(res);
						} else {
							thumbnail.setImageBitmap(bm);
						}
					} catch (Throwable e) {
						LogUploader.addLog(TAG, e);
					}

				} else {
					// A path is stored but the file did not decode, so it is downloaded again.
					sendDownloadRequest = true;
				}

			} else {
				sendDownloadRequest = true;
			}

			if (sendDownloadRequest) {
				thumbnail.setImageResource(R.drawable.loading);

				Util.sendVMSImgThumbDownloadRequest(ProductDetailsActivity.this, subscriptionData.getReferenceId(),
						subscriptionData.getImageUrl(), "filter.products.img.thumbs");
			}
		} else {
			thumbnail.setImageResource(R.drawable.default_icon);
		}

		thumbnail.setOnClickListener(null);
		thumbnail.setOnClickListener(this);

	}

	/**
	 * Dispatches by view id. The two layout variants of the thumbnail and of the follow button
	 * share a case.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.follow_all:
			forwardProduct();
			break;

		case R.id.thumbnail:
		case R.id.thumbnail_2:
			// Playback needs a connection, so a tap while offline shows the no-connection dialog
			// and stops.
			if (!Util.isInternetConnectionAvaliable(ProductDetailsActivity.this, false)) {
				UIUtil.handleErrorDialogs(ProductDetailsActivity.this, NetworkStatus.NO_INTERNET_CONNECTION,
						false);
				return;
			}
			Intent intent = new Intent(ProductDetailsActivity.this, VideoPlayActivity.class);

			// For the popular screen, the first non-empty URL wins, in the order MP4, default,
			// 3GP, FLV, with a toast when none is set. Other senders use only the default promo
			// video and do nothing without it.
			if ((this.senderActivity != null)
					&& this.senderActivity.equalsIgnoreCase(PopularProductsActivity.class.getSimpleName())) {
				if ((subscriptionData.getPromoVideoMp4() != null)
						&& (!subscriptionData.getPromoVideoMp4().equalsIgnoreCase(""))) {

					intent.putExtra("video_url", subscriptionData.getPromoVideoMp4());

				} else if ((subscriptionData.getPromoVideo() != null)
						&& (!subscriptionData.getPromoVideo().equalsIgnoreCase(""))) {

					intent.putExtra("video_url", subscriptionData.getPromoVideo());

				} else if ((subscriptionData.getPromoVideo3gp() != null)
						&& (!subscriptionData.getPromoVideo3gp().equalsIgnoreCase(""))) {

					intent.putExtra("video_url", subscriptionData.getPromoVideo3gp());

				} else if ((subscriptionData.getPromoVideoFlv() != null)
						&& (!subscriptionData.getPromoVideoFlv().equalsIgnoreCase(""))) {

					intent.putExtra("video_url", subscriptionData.getPromoVideoFlv());

				} else {
					UIUtil.showToast(this, getString(R.string.no_video_present));
					return;
				}

				intent.putExtra("reference_id", subscriptionData.getReferenceId());

			} else {

				if (subscriptionData.getPromoVideo() != null) {

					intent.putExtra("video_url", subscriptionData.getPromoVideo());
					intent.putExtra("reference_id", subscriptionData.getReferenceId());

				} else {
					return;
				}
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 10005);

			break;

		case R.id.see_me:
		case R.id.see_me_2:
			// Active products are unsubscribed and inactive ones subscribed. Premium blogs go
			// through subscribePremiumContent, which may ask for confirmation, while free ones
			// send the request directly. Either way an analytics event records the action with the
			// product name.
			if (subscriptionData.isActive()) {
				if (subscriptionData.isPremiumBlog()) {
					subscribePremiumContent(false);
				} else {
					this.subscribeFreeContent(false);
				}
				Provider.addEventToGA(ProductDetailsActivity.this, "UI_Interaction",
						"UnFollow", subscriptionData.getName());
			} else {
				if (subscriptionData.isPremiumBlog()) {
					subscribePremiumContent(true);
				} else {
					subscribeFreeContent(true);
				}
				Provider.addEventToGA(ProductDetailsActivity.this, "UI_Interaction",
						"Follow", subscriptionData.getName());
			}

			break;

		default:
			break;
		}

	}

	/**
	 * When subscribing, a product with a non-empty expiration date is resubscribed directly
	 * through the free-content request. Otherwise, SMS-purchasable products first show a price
	 * confirmation, and the rest subscribe directly. Unsubscribing always goes through a
	 * confirmation dialog.
	 */
	private void subscribePremiumContent(boolean isSubscribing) {
		if (isSubscribing) {
			boolean hasOldSubs = false;

			if (subscriptionData == null && !subscriptionData.isActive()) {
				hasOldSubs = true;
			}

			if (!hasOldSubs && subscriptionData.getExpirationDate() != null
					&& subscriptionData.getExpirationDate().length() > 0) {
				hasOldSubs = true;
			}

			if (hasOldSubs) {
				subscribeFreeContent(true);
			} else if (subscriptionData.isSmsBuy()) {
				showSubscribeDialog(isSubscribing);
			} else {
				subscribeFreeContent(true);
			}

		} else {
			showUnsubscribeDialog(isSubscribing);
		}
	}

	/**
	 * Request 87697 with RESULT_OK only shows a toast. Request 10018 is the comment screen
	 * launched from setDetailsPage; with result code 4563 its commentEditTextData extra holds the
	 * typed text, which is posted as a new comment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (87697 == requestCode && resultCode == Activity.RESULT_OK) {
			UIUtil.showToast(this, getString(R.string.subscriptionRequestSent));
		} else if ((10018 == requestCode)
				&& (4563 == resultCode)) {
			String commentText = data.getStringExtra("commentEditTextData");
			if (commentText != null) {
				this.checkCommentFieldAndAddComment(commentText);
			}

		}
	}

	/**
	 * Posts the text as a comment keyed id.addComment, nested under the product id and then the
	 * product reference. The filter.addComment branch raises the count and appends the returned
	 * comment. Only null is skipped; empty text is still sent.
	 */
	private void checkCommentFieldAndAddComment(String text) {

		if (text != null) {
			Util.commonFunctionToCreateVMSCRequest(
					this,
					new ReferenceId("id.addComment", new ReferenceId(subscriptionData.getId(),
							subscriptionData.getReferenceId())), "/Comment",
					"filter.addComment", null, text);

			String message = getString(R.string.list_loading);
			UIUtil.showProgressDialog(this, "", message, true, this);
		}
	}

	/**
	 * Shows a two-button confirmation in the shared information dialog, kept in mDialog. OK
	 * disables the follow button and the renew button (if visible), then subscribes by SMS for
	 * SMS-purchasable products or through the free-content request otherwise; unsubscribing always
	 * uses the free-content request. Cancel and Back only dismiss it.
	 */
	private void showAlertToConfirmSubscription(String titleInfo, String generalInfo, final boolean isSubscribing) {

		// Any earlier dialog held in mDialog is dismissed before the new one is created and
		// assigned.
		mDialog = UIUtil.dismissDialog(mDialog);
		mDialog = UIUtil.showInformationDialogBox(this, false);

		((TextView) this.mDialog.findViewById(R.id.alert_title)).setText(titleInfo);
		((TextView) this.mDialog.findViewById(R.id.new_version)).setText(generalInfo);
		((Button) this.mDialog.findViewById(R.id.cancel_delete)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProductDetailsActivity.this.mDialog.dismiss();
			}
		});

		((Button) this.mDialog.findViewById(R.id.ok_delete)).setText(getString(R.string.buttonOK));
		((Button) this.mDialog.findViewById(R.id.ok_delete)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProductDetailsActivity.this.mDialog.dismiss();

				((Button) findViewById(R.id.see_me)).setEnabled(false);
				if (((Button) findViewById(R.id.renew_me)).getVisibility() == View.VISIBLE) {
					((Button) findViewById(R.id.renew_me)).setEnabled(false);
				}

				// The SMS body is the keyword prefixed with "VMS ", so keyword NEWS gives "VMS
				// NEWS".
				String baseVMS = "VMS ";
				if (isSubscribing) {
					if (subscriptionData.isSmsBuy()) {
						sendSMSThreaded(subscriptionData.getSmsNumber(), baseVMS + subscriptionData.getKeyword(),
								isSubscribing);

					} else {
						subscribeFreeContent(true);
					}
				} else {
					subscribeFreeContent(false);
				}

			}
		});
		this.mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning false lets the dialog's default key handling run after the dismiss.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					ProductDetailsActivity.this.mDialog.dismiss();
				}
				// Not handling any more yet
				return false;
			}
		});

		this.mDialog.show();
	}

	/**
	 * Disables the follow button and shows a progress dialog before the request. The button is
	 * enabled again either by an early return in callProviderToSubscribeOrUnsubscribeFreeBlog or
	 * by the filter.product.subscribe reply.
	 */
	private void subscribeFreeContent(boolean isSubscribing) {

		seeMeBtn.setEnabled(false);
		String message = getString(R.string.list_loading);
		UIUtil.showProgressDialog(this, "", message, true, this);

		callProviderToSubscribeOrUnsubscribeFreeBlog(isSubscribing);

	}

	/**
	 * Picks the subscribe or unsubscribe URL from the product. A missing URL re-enables the
	 * button, cancels the progress dialog and sends nothing.
	 */
	private void callProviderToSubscribeOrUnsubscribeFreeBlog(boolean isSubscribing) {

		String url = null;
		if (isSubscribing) {
			if (subscriptionData.getSubscribeUrl() == null) {
				seeMeBtn.setEnabled(true);
				UIUtil.cancelProgressDialog(this);
				return;
			}

			url = subscriptionData.getSubscribeUrl();

		} else {

			if (subscriptionData.getUnsubscribeUrl() == null) {
				seeMeBtn.setEnabled(true);
				UIUtil.cancelProgressDialog(this);
				return;
			}

			url = subscriptionData.getUnsubscribeUrl();
		}
		// Every "#" in the URL becomes the primary account number read from the content provider
		// database. For example, "x?n=#" becomes "x?n=" followed by that number.
		url = url.replace("#", ContentProviderManager.getPrimaryAccountNumberDB(this));
		// The URL is the last argument of a generic request. The reply on filter.product.subscribe
		// flips the active state.
		Util.commonFunctionToCreateVMSCRequest(this, new ReferenceId("id.subscribe",
				this.subscriptionData.getReferenceId()), "/tempRandomProductSubscriptionURL",
				"filter.product.subscribe", null, url);

	}

	/**
	 * Created lazily on the SMS thread. It shows a toast for success or failure according to the
	 * broadcast's result code.
	 */
	private BroadcastReceiver mSmsSentReceiver = null;

	/**
	 * Sends the purchase SMS from a new thread, using PendingIntents that broadcast SMS_SENT_VMS
	 * on sending and SMS_DELIVERED_VMS on delivery. The same receiver handles both, so a toast
	 * follows each broadcast that arrives.
	 */
	private void sendSMSThreaded(final String number, final String text, final boolean isSubscribing) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				String SENT = "SMS_SENT_VMS";
				String DELIVERED = "SMS_DELIVERED_VMS";

				PendingIntent sentPI = PendingIntent.getBroadcast(ProductDetailsActivity.this, 0,
						new Intent(SENT), 0);

				PendingIntent deliveredPI = PendingIntent.getBroadcast(ProductDetailsActivity.this, 0,
						new Intent(DELIVERED), 0);

				// ---when the SMS has been sent---
				if (mSmsSentReceiver == null) {
					mSmsSentReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context arg0, Intent arg1) {

							String toastMessage = null;
							switch (getResultCode()) {
							case Activity.RESULT_OK:
								toastMessage = getString(R.string.subscriptionRequestSent);
								break;

							default:
								toastMessage = getString(R.string.subscriptionRequestFailed);
								break;
							}

							// Registered with a null handler, the receiver runs on the main
							// thread, so it can show a toast even though registration happened on
							// the worker thread.
							Toast.makeText(ProductDetailsActivity.this, toastMessage, Toast.LENGTH_SHORT).show();

						}

					};
					registerReceiver(mSmsSentReceiver, new IntentFilter(SENT),
							VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR, null);
				}
				// ---when the SMS has been delivered---

				registerReceiver(mSmsSentReceiver, new IntentFilter(DELIVERED),
						VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR, null);

				SmsManager sms = SmsManager.getDefault();
				sms.sendTextMessage(number, null, text, sentPI, deliveredPI);
			}
		}).start();
	}

	/**
	 * Tags the transaction with an id.purchase reference under the product and the
	 * filter.purchase.product action, then broadcasts it to the provider receiver action. Only
	 * receivers holding the app permission are sent it.
	 */
	private void callProviderToSaveAndMakePurchaseProductCall(TransactionData transactionData) {

		ReferenceId refId = new ReferenceId();
		refId.setId("id.purchase");
		refId.setParentId(this.subscriptionData.getReferenceId());
		transactionData.setReqId(refId);

		transactionData.setIntentFilter("filter.purchase.product");
		transactionData.setRequestMode(VMSCRequestMode.NEW_SINGLE);

		Bundle bundle = new Bundle();

		bundle.putParcelable("requestMetaData", transactionData);

		Intent intent = new Intent("selnevik.vms.provider.receiver");
		intent.putExtras(bundle);

		this.sendBroadcast(intent, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
	}

	/**
	 * Billing callbacks that toggle the follow and renew buttons. On a completed purchase they
	 * hand the order id to the provider while holding the class-wide transaction lock.
	 */
	private class VMSPurchaseObserver extends PurchaseObserver {
		public VMSPurchaseObserver(Handler handler) {
			super(ProductDetailsActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {

			// When billing is unsupported, the follow button is disabled so no purchase can start.
			if (supported) {
				if (renewMeBtn.getVisibility() == View.VISIBLE) {
					renewMeBtn.setEnabled(true);
				}

				seeMeBtn.setEnabled(true);

			} else {
				seeMeBtn.setEnabled(false);

			}

		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, String orderId,
				long purchaseTime, String developerPayload) {

			// Any state other than PURCHASED resets the button to the follow state and enables it.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				try {
					// Holds the class-wide lock from getProductTransactionFileLock so that saving
					// a transaction does not overlap other code holding the same lock.
					synchronized (ProductDetailsActivity.getProductTransactionFileLock()) {
						TransactionData transactionData = new TransactionData();
						transactionData.setOrderId(orderId);
						transactionData.setReqId(subscriptionData.getReferenceId());
						transactionData.setReported(false);
						callProviderToSaveAndMakePurchaseProductCall(transactionData);
					}
					seeMeBtn.setText(R.string.leave_me);
					seeMeBtn.setEnabled(true);
					if (renewMeBtn.getVisibility() == View.VISIBLE) {
						renewMeBtn.setVisibility(View.GONE);
					}

				} catch (Throwable e) {
				}

			} else {
				seeMeBtn.setText(R.string.see_me);
				seeMeBtn.setEnabled(true);
				seeMeBtn.setBackgroundResource(R.drawable.follow_btn);

			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {

			// RESULT_OK keeps the button disabled while the purchase completes. A user cancel or
			// any other code enables it again.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {

				seeMeBtn.setEnabled(false);

			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {

				seeMeBtn.setEnabled(true);

			} else {

				seeMeBtn.setEnabled(true);

			}

		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {

		}
	}

	/**
	 * Rebuilds the id.img.thumb reference under the product reference, so the receiver can compare
	 * a thumbnail reply's request id with the current product.
	 */
	private ReferenceId getReferenceIdForProductThumbs(SubscriptionData sData) {
		ReferenceId refId = new ReferenceId();
		refId.setId("id.img.thumb");
		refId.setParentId(sData.getReferenceId());

		return refId;
	}

	/**
	 * Restores the product saved by onSaveInstanceState. A missing bundle or key leaves
	 * subscriptionData null.
	 */
	private void retriveSavedActivityInstance(final Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			Parcelable p = savedInstanceState.getParcelable("selected_product_data");
			if (p != null) {
				this.subscriptionData = (SubscriptionData) p;
			}
		}
	}

	/**
	 * Saves the product, including changes merged from replies, under the same key the intent
	 * uses.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {

		outState.putParcelable("selected_product_data", subscriptionData);
		super.onSaveInstanceState(outState);

	}

	/******************************************************************************
	 * Other class methods
	 *****************************************************************************/

	private void registerDataReceiver() {

		// One receiver covers every reply action this screen requests, plus
		// filter.killYourselfNow. Because it is registered with the app permission, only senders
		// holding that permission reach it.
		if (mReceiver == null) {

			mReceiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("filter.products.img.thumbs");
			filter.addAction("filter.product.subscribe");
			filter.addAction("filter.product.subscribed");
			filter.addAction("filter.product.info");
			filter.addAction("filter.killYourselfNow");
			filter.addAction("filter.like");
			filter.addAction("filter.unlike");
			filter.addAction("filter.addComment");
			filter.addAction("filter.getComments");
			filter.addAction("filter.deleteComment");
			registerReceiver(mReceiver, filter, VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR, null);
		}

	}

	/**
	 * The page-view name depends on isFromFollowing, which onCreate sets for the four listed
	 * senders.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (isFromFollowing) {
			Provider.addPageViewToGA(this, "FollowingProductDetail");
		} else {
			Provider.addPageViewToGA(this, "ChannelProductDetail");
		}
	}

	/**
	 * Receives the responses to the requests made by this screen.
	 */
	class ResultReceiver extends BroadcastReceiver {
		/**
		 * A kill action finishes the screen. Any error cancels the progress dialog: a thumbnail
		 * 404 falls back to the default icon, other non-thumbnail errors show one dialog.
		 * Successful image-path data is decoded off the main thread. Every other reply goes to a
		 * per-action branch that updates subscriptionData and usually redraws.
		 */
		@Override
		public void onReceive(Context ctx, Intent intent) {

			if (intent.getAction().equalsIgnoreCase("filter.killYourselfNow")) {
				ProductDetailsActivity.this.finish();
				return;
			}

			// Every action except the kill action carries the parsed response under
			// resultMetaData.
			final VMSCParsedResponse vpr = intent.getExtras().getParcelable("resultMetaData");

			if (NetworkStatus.NO_ERROR != vpr.getErrorCode()) {

				// A 404 on a thumbnail means the image is not on the server
				if (intent.getAction().equalsIgnoreCase("filter.products.img.thumbs")) {
					// Only a 404 gets the default icon. Other thumbnail errors show no dialog.
					if (NetworkStatus.SERVER_RESPONSE_EQUAL_TO_404 == vpr.getErrorCode()) {

						isNetworkErrorReported = false;
						mHandler.post(new Runnable() {

							@Override
							public void run() {

								// Matching by unique id ignores replies for another product's
								// thumbnail.
								if (getReferenceIdForProductThumbs(subscriptionData).getUniqueID()
										.equalsIgnoreCase(vpr.getReqId().getUniqueID())) {
									thumbnail.setImageResource(R.drawable.default_icon);
								}

							}

						});

					}
				} else if (!isNetworkErrorReported) {
					isNetworkErrorReported = true;
					UIUtil.handleErrorDialogs(ProductDetailsActivity.this, vpr.getErrorCode(), true);

				}
				UIUtil.cancelProgressDialog(ProductDetailsActivity.this);
				return;
			} else if ((NetworkStatus.NO_ERROR == vpr.getErrorCode())
					&& (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()) && (vpr.getData() != null)
					&& (vpr.getData() instanceof ImagePathData)) {

				// Only a reply that did not come from the provider clears the error flag.
				if (!Util.isVPRFromProvider(vpr)) {
					isNetworkErrorReported = false;
				}

				if (intent.getAction().equalsIgnoreCase("filter.products.img.thumbs")) {

					// The file is decoded on a new thread; only the view update is posted back
					// through mHandler.
					new Thread(new Runnable() {

						@Override
						public void run() {
							final Bitmap bm;

							if (getReferenceIdForProductThumbs(subscriptionData).getUniqueID()
									.equalsIgnoreCase(vpr.getReqId().getUniqueID())) {

								ImagePathData ipd = (ImagePathData) vpr.getData();
								bm = new Util().getBitmapFromPath(ProductDetailsActivity.this,
										ipd.getImagePath(), 1,
										Util.getThumbDir(ProductDetailsActivity.this));

								Bitmap overlayBitmap = null;
								try {
									overlayBitmap = BitmapFactory.decodeResource(getResources(),
											R.drawable.play_button);
								} catch (Throwable e) {
									LogUploader.addLog(TAG, e);
								}

								// The play icon is overlaid only when a promo video is set.
								final Bitmap res = (subscriptionData.getPromoVideo() != null) ? BMPUtil.overlay(bm,
										overlayBitmap) : bm;

								mHandler.post(new Runnable() {

									@Override
									public void run() {
										try {
											// bm is set first, then replaced by the overlaid res
											// when decoding worked, and the local path is recorded
											// for later redraws. A null bm triggers a retry
											// instead.
											thumbnail.setImageBitmap(bm);
											if (bm != null) {

												thumbnail.setImageBitmap(res);

												if (subscriptionData != null) {
													subscriptionData
															.setImageLocalPath(Util
																	.getVMSProductThumbPathFromRef(vpr
																			.getReqId()));
												}
											} else {
												// Retry the thumbnail download a limited number of times
												if (4 > subscriptionData
														.getThumbRetryCount()) {
													Util.sendVMSImgThumbDownloadRequest(ProductDetailsActivity.this,
															subscriptionData.getReferenceId(),
															subscriptionData.getImageUrl(),
															"filter.products.img.thumbs");

													// Counts 0 through 3 allow a retry, so at most four
													// downloads follow the first failure for this
													// product object.
													subscriptionData.setThumbRetryCount(subscriptionData
															.getThumbRetryCount() + 1);
												}

											}
										} catch (Throwable e) {
											LogUploader.addLog(TAG, e);
										}
										// Drops the reply's data once the thumbnail is handled.
										vpr.setData(null);
									}
								});
							}

						}
					}).start();

				}

			} else {

				// Only a successful reply whose bcSource is VMSCRequestManager is applied. The
				// active state flips from its current value; it is not read from the reply.
				if (intent.getAction().equalsIgnoreCase("filter.product.subscribe")) {
					if (NetworkStatus.NO_ERROR == vpr.getErrorCode()
							&& VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
							&& vpr.getBcSource().equalsIgnoreCase(VMSCRequestManager.class.getName())) {

						if (subscriptionData.isActive()) {
							subscriptionData.setActive(false);
							seeMeBtn.setText(R.string.see_me);
							seeMeBtn.setBackgroundResource(R.drawable.follow_btn);
							// An item of type -1 reached through the following path has its button
							// hidden after unfollowing.
							if (isFromFollowing
									&& (-1 == subscriptionData.getType())) {
								seeMeBtn.setVisibility(View.GONE);
							}
						} else {
							subscriptionData.setActive(true);
							seeMeBtn.setText(R.string.leave_me);
							seeMeBtn.setBackgroundResource(R.drawable.unfollow_btn);

						}

						seeMeBtn.setEnabled(true);

						UIUtil.cancelProgressDialog(ProductDetailsActivity.this);
					}
				} else if (intent.getAction().equalsIgnoreCase("filter.product.info")) {
					if ((NetworkStatus.NO_ERROR == vpr.getErrorCode())
							&& (VMSCResponseStatus.SUCCESS == vpr.getResponseCode())) {
						// Only the provider reply is read. The stored product is loaded from the
						// database using the reply's request id.
						if (Util.isVPRFromProvider(vpr)) {

							SubscriptionData productData = Util.getProductInfoFromDB(
									ProductDetailsActivity.this, vpr.getReqId());
							if (productData != null) {
								LogUploader.addLog(TAG, "updating message data from product info");
								// Copies the listed fields onto the existing product in place,
								// keeping others such as the active state and comments. It then
								// refetches comments, and that reply redraws the page and cancels
								// the dialog.
								subscriptionData.setReferenceId(productData.getReferenceId());
								subscriptionData.setCategory(productData.getCategory());
								subscriptionData.setKeyword(productData.getKeyword());
								subscriptionData.setName(productData.getName());
								subscriptionData.setPriceText(productData.getPriceText());
								subscriptionData.setPromoVideo(productData.getPromoVideo());
								subscriptionData.setPromoVideo3gp(productData.getPromoVideo3gp());
								subscriptionData.setShortCode(productData.getShortCode());
								subscriptionData.setSmsBuy(productData.isSmsBuy());
								subscriptionData.setSmsNumber(productData.getSmsNumber());
								subscriptionData.setSubscribeUrl(productData.getSubscribeUrl());
								subscriptionData.setText(productData.getText());
								subscriptionData.setTitle(productData.getTitle());
								subscriptionData.setType(productData.getType());
								subscriptionData.setUnsubscribeUrl(productData.getUnsubscribeUrl());
								subscriptionData.setLikeId(productData.getLikeId());
								subscriptionData.setId(productData.getId());

								callCommentsDataFromNetwork();
								// Returns before cancelling the dialog, leaving that to the
								// comments reply.
								return;

							}
						}

					}

					// Reached for any failed, non-provider or empty product-info reply.
					UIUtil.cancelProgressDialog(ProductDetailsActivity.this);
				} else if (intent.getAction().equalsIgnoreCase("filter.like")) {
					if ((vpr != null) && ((VMSCResponseStatus.SUCCESS == vpr.getResponseCode()))
							&& ((NetworkStatus.NO_ERROR == vpr.getErrorCode()))
							&& (vpr.getData() instanceof MessageCount)) {
						// Replies whose request id is an inbox or sent reference are ignored.
						if (!Util.isInboxReferenceId(vpr.getReqId()) && !Util.isSentReferenceId(vpr.getReqId())) {
							{
								MessageCount msgCount = (MessageCount) (vpr.getData());
								// A value of -1 is skipped. Otherwise, for example, 57 raises the
								// like count by one and stores 57 as the like id on both the list
								// and the product.
								if ((msgCount != null) && (-1 != msgCount.getMessageCount())
										&& (subscriptionData.getCommentsList() != null)) {

									subscriptionData.getCommentsList().setLikesCount(
											subscriptionData.getCommentsList().getLikesCount() + 1);
									subscriptionData.getCommentsList().setLikeId(msgCount.getMessageCount());
									subscriptionData.setLikeId(msgCount.getMessageCount() + "");
									LogUploader.addLog(TAG, "done liking");

									iLike = true;
									// Redraws, then refetches comments so the counts match the
									// server.
									setDetailsPage();
									callCommentsDataFromNetwork();

								}
							}
						}
					}
					UIUtil.cancelProgressDialog(ProductDetailsActivity.this);
				} else if (intent.getAction().equalsIgnoreCase("filter.unlike")) {
					if ((vpr != null) && (VMSCResponseStatus.SUCCESS == vpr.getResponseCode())
							&& (NetworkStatus.NO_ERROR == vpr.getErrorCode())) {
						if (!Util.isInboxReferenceId(vpr.getReqId()) && !Util.isSentReferenceId(vpr.getReqId())) {

							if (subscriptionData != null && subscriptionData.getCommentsList() != null) {

								try {
									// Lowers the like count by one and sets the list's like id to
									// 0, which setDetailsPage draws as not liked. The product's
									// own like id string is not changed.
									subscriptionData.getCommentsList().setLikesCount(
											subscriptionData.getCommentsList().getLikesCount() - 1);
									subscriptionData.getCommentsList().setLikeId(0);
									LogUploader.addLog(TAG, "done unliking");
									iLike = false;
									setDetailsPage();
								} catch (Throwable e) {
								}
							}

						}

					}
					UIUtil.cancelProgressDialog(ProductDetailsActivity.this);
				} else if (intent.getAction().equalsIgnoreCase("filter.addComment")) {

					if ((vpr != null) && ((VMSCResponseStatus.SUCCESS == vpr.getResponseCode()))
							&& ((NetworkStatus.NO_ERROR == vpr.getErrorCode()))) {

						// Only the reply that did not come from the provider is applied.
						if (!Util.isVPRFromProvider(vpr)) {
							LogUploader.addLog(TAG, "added comment");

							if ((subscriptionData.getCommentsList() != null)
									&& (subscriptionData.getCommentsList().getCommentsList() != null)
									&& (subscriptionData.getCommentsList().getCommentsList().size() > 0)) {
								// The count is computed before the new comment is appended: 4
								// loaded comments give "5", and an empty or missing list gives
								// "1".
								subscriptionData.setCommentCount(String.valueOf(subscriptionData.getCommentsList()
										.getCommentsList().size() + 1));
							} else {
								subscriptionData.setCommentCount("1");
							}
							CommentsList commentsList = (CommentsList) vpr.getData();
							if ((commentsList != null) && (commentsList.getCommentsList() != null)) {
								if ((subscriptionData.getCommentsList() != null)
										&& (subscriptionData.getCommentsList().getCommentsList() != null)) {
									// Only the first returned comment is appended.
									subscriptionData.getCommentsList().addComment(
											commentsList.getCommentsList().get(0));
								} else {
									subscriptionData.setCommentsList(commentsList);
								}
							}
							setDetailsPage();
						}
					}
					UIUtil.cancelProgressDialog(ProductDetailsActivity.this);
				} else if (intent.getAction().equalsIgnoreCase("filter.getComments")) {
					// A successful reply replaces the comments list and sets the like count, like
					// id and comment count from it. The page is redrawn even when the reply
					// failed.
					if ((vpr != null) && (VMSCResponseStatus.SUCCESS == vpr.getResponseCode())
							&& (NetworkStatus.NO_ERROR == vpr.getErrorCode()) && (vpr.getData() != null)
							&& vpr.getData() instanceof CommentsList) {
						CommentsList commentsList = (CommentsList) vpr.getData();

						LogUploader.addLog(TAG, "comments received");
						if ((commentsList != null) && (commentsList.getCommentsList() != null)) {
							LogUploader.addLog(TAG, "comments received : " + commentsList.getCommentsList().size());
							subscriptionData.setCommentsList(commentsList);
							subscriptionData.setLikeCount(commentsList.getLikesCount() + "");
							subscriptionData.setLikeId(commentsList.getLikeId() + "");
							// The comment count becomes the number of returned comments, so any
							// positive value switches setDetailsPage to the layout with the list.
							subscriptionData.setCommentCount(String.valueOf(commentsList.getCommentsList().size()));
						}
					}
					setDetailsPage();
					UIUtil.cancelProgressDialog(ProductDetailsActivity.this);
				} else if (intent.getAction().equalsIgnoreCase("filter.product.subscribed")) {
					if ((vpr != null) && (VMSCResponseStatus.SUCCESS == vpr.getResponseCode())
							&& (NetworkStatus.NO_ERROR == vpr.getErrorCode()) && (vpr.getData() != null)
							&& (vpr.getData() instanceof SubscriptionData)) {
						// Only the active flag is taken from the reply, and only when the reply
						// carries a reference with an id.
						SubscriptionData subData = (SubscriptionData) vpr.getData();

						LogUploader.addLog(TAG, "comments received");
						if ((subData != null) && (subData.getReferenceId() != null)
								&& (subData.getReferenceId().getId() != null)) {
							subscriptionData.setActive(subData.isActive());
							setDetailsPage();

						}
					}
					UIUtil.cancelProgressDialog(ProductDetailsActivity.this);
				} else if (intent.getAction().equalsIgnoreCase("filter.deleteComment")) {
					if ((vpr != null) && (VMSCResponseStatus.SUCCESS == vpr.getResponseCode())
							&& (NetworkStatus.NO_ERROR == vpr.getErrorCode())
							&& ((subscriptionData.getCommentsList() != null))
							&& ((subscriptionData.getCommentsList().getCommentsList() != null))) {

						// Finds the comment whose reference id equals the id under the delete
						// request's parent, and removes only the first match.
						for (int i = 0; i < subscriptionData.getCommentsList().getCommentsList().size(); i++) {
							if ((vpr.getReqId().getParentId().getId().equalsIgnoreCase(subscriptionData
									.getCommentsList().getCommentsList().get(i).getId().getId()))) {
								subscriptionData.getCommentsList().getCommentsList().remove(i);

								// A count that fails to parse is treated as 0 before the
								// decrement.
								int count = 0;
								try {
									count = Integer.parseInt(subscriptionData.getCommentCount());
								} catch (NumberFormatException e) {

								}
								subscriptionData.setCommentCount(String.valueOf(count - 1));

								setDetailsPage();
								break;
							}
						}

					}
					UIUtil.cancelProgressDialog(ProductDetailsActivity.this);
				}
			}
		}
	}

	/**
	 * Unregisters the response receiver and dismisses the confirmation dialog and any other
	 * visible dialogs when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

		if ((mDialog != null) && (mDialog.isShowing())) {
			mDialog.dismiss();
			mDialog = null;
		}

		UIUtil.cancelAllVisibleDialogs(this);
	}

	private void showUnsubscribeDialog(boolean isSubscribing) {
		// The title is the unsubscribe prompt followed by the product name and a question mark.
		String titleInfo = new StringBuilder().append(getString(R.string.detailedContentTitleInfoUnsubscribe))
				.append(" ").append(subscriptionData.getName()).append("?").toString();
		String generalInfo = getString(R.string.detailedContentTitleUnsubscribeInfo);

		showAlertToConfirmSubscription(titleInfo, generalInfo, isSubscribing);
	}

	private void showSubscribeDialog(boolean isSubscribing) {

		// The body asks whether to follow the product by name, states its price text and ends with
		// the SMS confirmation line.
		String titleInfo = new StringBuilder().append(getString(R.string.see_me)).append("!").toString();
		String generalInfo = new StringBuilder().append(getString(R.string.doYouWantToFollow)).append(" ")
				.append(subscriptionData.getName()).append("? ").append(getString(R.string.priceIs)).append(" ")
				.append(subscriptionData.getPriceText()).append(". ").append(getString(R.string.confirmSMSText))
				.toString();

		showAlertToConfirmSubscription(titleInfo, generalInfo, isSubscribing);

	}

	/**
	 * Class-wide lock object, created on first request.
	 */
	private static volatile Object fileLock = null;

	/**
	 * Synchronized on the class, so concurrent first calls still create only one lock object.
	 */
	public static synchronized Object getProductTransactionFileLock() {
		if (fileLock == null) {
			fileLock = new Object();
		}

		return fileLock;
	}

	/**
	 * Cancelling a progress dialog that was given this listener closes the screen without an exit
	 * animation.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

		this.finish();
		this.overridePendingTransition(0, 0);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without an animation, then the default key handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
}
