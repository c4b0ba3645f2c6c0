/*
 * Full-screen activity that plays up to three clips in order: an optional lead-in, the main clip
 * and an optional trailer. Each clip plays in a VideoView built in code, under a placeholder
 * image. Urls and the reference id come from intent extras, and the main url and id are restored
 * from saved state when missing. surfaceCreated shows a cancellable progress dialog and starts
 * playback. onPrepared hides the dialog and the image and may mark an inbox message as read. The
 * completion listener reads playingVideo to queue the next clip or finish with RESULT_OK;
 * cancelling the dialog or pressing back also finishes.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import selnevik.tdm.R;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.ArrayList;

public class VideoPlayActivity extends Activity implements SurfaceHolder.Callback ,MediaController.MediaPlayerControl,MediaPlayer.OnPreparedListener,DialogInterface.OnCancelListener{

	private static final String TAG = VideoPlayActivity.class.getSimpleName();

	/** The view that plays the video. */
	private VideoView mVideoView = null;
	private String preVideoUrl = null;
	private String videoUrl = null;
	private String postVideoUrl = null;
	private ReferenceId mRefId = null;
	/**
	 * Stays true only when there is no intent; with an intent, a missing extra makes it false,
	 * which enables marking the message read.
	 */
	private boolean isAlreadyRead = true;
	private boolean isVideoPortrait = false;
	private View mView = null;
	private MediaController mMC;
	/**
	 * 0 means nothing is loaded, 1 the lead-in, 2 the main clip and 3 the trailer.
	 */
	private int playingVideo = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		if (null != intent) {
			videoUrl = intent.getStringExtra("video_url");
			preVideoUrl = intent.getStringExtra("pre_video_url");
			postVideoUrl = intent.getStringExtra("post_video_url");
			mRefId = (ReferenceId) intent
					.getParcelableExtra("reference_id");
			isAlreadyRead = intent.getBooleanExtra("isAlreadyRead", false);
			isVideoPortrait = intent.getBooleanExtra("isVideoinProtraitMode",
					false);
		}

		// Pre and post urls and the read flag are never restored here, only the main url and the
		// reference id.
		if (null == videoUrl || null == mRefId) {
			this.retriveSavedActivityInstance(savedInstanceState);
		}
		// Player setup runs only when a main url is known, even if lead-in or trailer urls were
		// given.
		if (null != videoUrl) {
			setVideoPlayer();
		}
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Provider.addPageViewToGA(this, "VideoPlay");
	}

	private void setVideoPlayer() {
		// Must come before setContentView, which Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mView = getLayout();

		this.setContentView(mView);

		// Children are built in code without ids, so the VideoView is found by its tag; both
		// children carry a tag, so getTag() is non-null here.
		int count = ((RelativeLayout) mView).getChildCount();
		for (int i = 0; i < count; i++) {
			if (((RelativeLayout) mView).getChildAt(i).getTag()
					.equals("video")) {
				mVideoView = (VideoView) ((RelativeLayout) mView)
						.getChildAt(i);
			}
		}

		mHolder = mVideoView.getHolder();
		mHolder.addCallback(this);
		if(null != preVideoUrl){
			mVideoView.setVideoURI(Uri.parse(preVideoUrl));
			playingVideo = 1;
		}else if (null != videoUrl) {
			if (videoUrl.startsWith("file://")) {
				mVideoView.setVideoPath(videoUrl);
			} else {
				mVideoView.setVideoURI(Uri.parse(videoUrl));
			}	
			playingVideo = 2;
		}else if(null != postVideoUrl){
			mVideoView.setVideoURI(Uri.parse(postVideoUrl));
			playingVideo = 3;
		}
		else{
			// Release screen
			this.setResult(Activity.RESULT_OK);
			finish();
			overridePendingTransition(0, 0);
		}
		
		mVideoView.setKeepScreenOn(true);
		mVideoView.setOnPreparedListener(this);
		
		mMC = new MediaController(this,true);
		mMC.setMediaPlayer(mVideoView);
		mVideoView.setMediaController(mMC);
		mVideoView.requestFocus();
		mVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					// After the lead-in, the main clip plays if set, otherwise the trailer,
					// otherwise the screen closes. After the main clip, only the trailer can
					// follow. After the trailer, the screen closes.
					public void onCompletion(MediaPlayer arg0) {
						if(1 == playingVideo){
							if(null != videoUrl){
								setNextVideo(videoUrl);
							}else if(null != postVideoUrl){
								setNextVideo(postVideoUrl);
							}
							else{
								// Release screen
								setResult(Activity.RESULT_OK);
								finish();
								overridePendingTransition(0, 0);
							}
						} else if(2 == playingVideo){
							if(null != postVideoUrl){
								setNextVideo(postVideoUrl);
							}
							else{
								// Release screen
								setResult(Activity.RESULT_OK);
								finish();
								overridePendingTransition(0, 0);
							}
						} else {
							// Release screen
							setResult(Activity.RESULT_OK);
							finish();
							overridePendingTransition(0, 0);
						}
						
					}
				});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int arg1, int arg2) {
				// Resets the player and returns false, so VideoView still applies its own error
				// handling.
				if (null != mp) {
					try {
						mp.reset();
					} catch (Throwable t1) {
						// ignored
					}
				}
				return false;
			}
		});

	}

	// ===========================================================
	// Private & Protected Methods
	// ===========================================================

	private VideoView getVideoLayout() {
		final RelativeLayout.LayoutParams lv = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lv.addRule(RelativeLayout.CENTER_IN_PARENT);
		final VideoView videoView = new VideoView(this);
		videoView.setLayoutParams(lv);
		videoView.setTag("video");
		return videoView;
	}

	/**
	 * Only fills values that are missing, and only from a non-null bundle.
	 */
	private void retriveSavedActivityInstance(final Bundle savedInstanceState) {
		if (null != savedInstanceState) {
			final String pUrl = savedInstanceState.getString("video_url");
			if (null != pUrl) {
				videoUrl = pUrl;
			}

			final ReferenceId pRefId = savedInstanceState
					.getParcelable("reference_id");

			if (null != pRefId) {
				mRefId = pRefId;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Only the main url and the reference id survive recreation.
		outState.putString("video_url", videoUrl);
		outState.putParcelable("reference_id", mRefId);
		super.onSaveInstanceState(outState);
	}

	// ===========================================================
	// Inner Classes
	// ===========================================================

	class MyVideoView extends VideoView {

		public MyVideoView(final Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(final int widthMeasureSpec,
				final int heightMeasureSpec) {
			// File urls measure normally; any other url makes the view take the full screen size.
			if (null != videoUrl
					&& videoUrl.startsWith("file://")) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				final int height = Util.getScreenDimensions(
						VideoPlayActivity.this).getHeight();
				final int width = Util.getScreenDimensions(
						VideoPlayActivity.this).getWidth();
				setMeasuredDimension(width, height);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// The dialog is cancellable with this activity as its listener, so cancelling it ends
		// playback through onCancel.
		UIUtil.showProgressDialog(VideoPlayActivity.this, "",
				getString(R.string.list_loading), true, this);
		mVideoView.start();
		mMC.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		// Runs for every clip, including those queued by setNextVideo, which shows the dialog and
		// image again before loading.
		UIUtil.cancelProgressDialog(VideoPlayActivity.this);
		int count = ((RelativeLayout) mView).getChildCount();
		for (int i = 0; i < count; i++) {
			if (((RelativeLayout) mView).getChildAt(i).getTag()
					.equals("image")) {
				((ImageView) ((RelativeLayout) mView)
						.getChildAt(i)).setVisibility(View.GONE);
			}
		}
		mVideoView.start();

		// isAlreadyRead is never updated, so the mark-as-read call can repeat for each clip
		// prepared. It runs only for inbox ids that do not match "id.products", and passes the id
		// of the reference's grandparent.
		if (null != mRefId && !isAlreadyRead) {
			if (!Util.hasMatchingReferenceId(mRefId,
					"id.products")
					&& Util.isInboxReferenceId(mRefId)) {
				ArrayList<selnevik.vms.structs.Message> mList = new ArrayList<selnevik.vms.structs.Message>();
				Util.callForVmsAsReadorDelete(
						this,
						mRefId,
						false,
						mRefId.getParentId().getParentId().getId(),
						mList, "id.message.mark.vms.as.read");

			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Adds the video first and the full-size image after it, so the image covers the video until
	 * onPrepared hides it.
	 */
	private RelativeLayout getLayout() {
		RelativeLayout mRView = new RelativeLayout(this);
		mRView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		View mVideo = getVideoLayout();
		mRView.addView(mVideo);

		ImageView image = new ImageView(this);
		image.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		image.setTag("image");

		// Inbox and sent items get a fixed background. Other items get a thumbnail looked up from
		// the thumbnail directory by a derived reference id, and the image stays empty if no
		// bitmap is found.
		if (mRefId != null) {
			// Inbox and Sent Image
			if (Util.isInboxReferenceId(mRefId)
					|| Util.isSentReferenceId(mRefId)) {
				image.setImageResource(R.drawable.mpbackground);

			} else {

				Bitmap bm = new Util().getBitmapFromPath(
						VideoPlayActivity.this,
						new ReferenceId(
								"id.img.thumb", mRefId).getUniqueID(), 1, Util.getThumbDir(this));
			    if(bm !=null){
			    	image.setImageBitmap(bm);
			    }

			}
		}
		mRView.addView(image);
		return mRView;
	}

	@Override
	public boolean canPause() {
		return false;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}

	@Override
	public int getBufferPercentage() {
		return mVideoView.getBufferPercentage();
	}

	@Override
	public int getAudioSessionId() {
		return mVideoView.getAudioSessionId();
	}

	@Override
	public int getCurrentPosition() {
		return mVideoView.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mVideoView.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return mVideoView.isPlaying();
	}

	@Override
	public void pause() {
		mVideoView.pause();
	}

	@Override
	public void seekTo(int pos) {
		mVideoView.seekTo(pos);

	}

	@Override
	public void start() {
		mVideoView.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still showing as the activity goes away.
		UIUtil.cancelProgressDialog(VideoPlayActivity.this);
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		if (null != mVideoView) {
			mVideoView.stopPlayback();
			mVideoView = null;
		}
		// Release screen
		VideoPlayActivity.this.setResult(Activity.RESULT_OK);
		VideoPlayActivity.this.finish();
		overridePendingTransition(0,0);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_OK, and the key is still passed on to super.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
		    VideoPlayActivity.this.setResult(Activity.RESULT_OK);
		    VideoPlayActivity.this.finish();
		    overridePendingTransition(0,0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void setNextVideo(String videoPath){
		// Matching is case-insensitive and checks the trailer first. Playback restarts in
		// onPrepared once the new clip is ready.
		if(videoPath.equalsIgnoreCase(postVideoUrl)){
			mVideoView.setVideoURI(Uri.parse(postVideoUrl));
			playingVideo = 3;
		}else if(videoPath.equalsIgnoreCase(videoUrl)){
			mVideoView.setVideoURI(Uri.parse(videoUrl));
			playingVideo = 2;
		} 
		UIUtil.showProgressDialog(VideoPlayActivity.this, "",
				getString(R.string.list_loading), true, this);
		mMC.setVisibility(View.VISIBLE);
		int count = ((RelativeLayout) mView).getChildCount();
		for (int i = 0; i < count; i++) {
			if (((RelativeLayout) mView).getChildAt(i).getTag()
					.equals("image")) {
				((ImageView) ((RelativeLayout) mView)
						.getChildAt(i)).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Kept only so this activity can register as the surface callback in setVideoPlayer.
	 */
	private SurfaceHolder mHolder;
}
