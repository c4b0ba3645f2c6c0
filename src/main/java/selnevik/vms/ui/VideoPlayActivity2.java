/*
 * Plays up to three videos in order (an optional pre video, the main video, then an optional post
 * video) in a VideoView that is built in code and centred in a RelativeLayout under an overlay
 * image. onCreate reads the URLs and reference id from the intent, falling back to saved state for
 * the main URL and id. setVideoPlayer then loads the first URL present and records which clip is
 * playing in playingVideo. The completion listener reads playingVideo to load the next clip
 * through setNextVideo or to finish with RESULT_OK. A progress dialog covers each load until
 * onPrepared dismisses it, and cancelling that dialog or pressing back ends the activity.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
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
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.ArrayList;

/**
 * An activity that plays the pre, main and post videos in sequence.
 * 
 */
public class VideoPlayActivity2 extends android.app.Activity implements SurfaceHolder.Callback, MediaController.MediaPlayerControl,
		MediaPlayer.OnPreparedListener, DialogInterface.OnCancelListener {

	private static final String TAG = VideoPlayActivity2.class.getSimpleName();

	private SurfaceHolder mHolder;

	private MediaController mMC;

	private VideoView mVideoView = null;
	
	private String preVideoUrl = null;
	
	private String videoUrl = null;
	
	private String postVideoUrl = null;
	
	private ReferenceId mRefId = null;
	
	/**
	 * Starts as true, but onCreate overwrites it from the intent with a default of false whenever
	 * an intent exists; onPrepared marks the message as read only while this is false.
	 */
	private boolean isAlreadyRead = true;
	
	private boolean isVideoPortrait = false;
	
	private View mView = null;
	
	/**
	 * 0 means nothing chosen yet, 1 the pre video, 2 the main video and 3 the post video; the
	 * completion listener uses it to decide what plays next.
	 */
	private int playingVideo = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			this.videoUrl = intent.getStringExtra("video_url");
			this.preVideoUrl = intent.getStringExtra("pre_video_url");
			this.postVideoUrl = intent.getStringExtra("post_video_url");
			mRefId = intent.getParcelableExtra("reference_id");
			this.isAlreadyRead = intent.getBooleanExtra("isAlreadyRead", false);
			this.isVideoPortrait = intent.getBooleanExtra("isVideoinProtraitMode", false);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Saved state is consulted only when the intent lacks the main URL or the reference id,
		// and it restores just those two values.
		if (videoUrl == null || mRefId == null) {
			retriveSavedActivityInstance(savedInstanceState);
		}
		// Without a main URL no player is built and no content view is set, even when a pre or
		// post URL was given.
		if(videoUrl!=null){
			setVideoPlayer();
		}
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Provider.addPageViewToGA(this, "VideoPlay");
	}

	/**
	 * A UI Thread call only
	 */
	private void setVideoPlayer() {

			// Window features must be requested before setContentView, so this call has to stay
			// ahead of it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			mView = getLayout();
			setContentView(mView);
			
			// getLayout tags its video child "video" and its image child "image", so getTag() is
			// non-null for both children and this loop finds the VideoView.
			int count = ((RelativeLayout)mView).getChildCount();
				for (int i=0; i<count; i++) {
					if((((RelativeLayout)mView).getChildAt(i)).getTag().equals("video")){
						mVideoView = (VideoView) ((RelativeLayout) mView).getChildAt(i);
					}
				}
			mHolder = mVideoView.getHolder();
			mHolder.addCallback(this);

			// Picks the first URL present in the order pre, main, post and sets playingVideo to
			// match; the final else finishes at once when none is set.
			if(this.preVideoUrl!=null){
				mVideoView.setVideoURI(Uri.parse(this.preVideoUrl));
				this.playingVideo = 1;
			}else if(this.videoUrl!=null){
				if(videoUrl.startsWith("file://")) {
					mVideoView.setVideoPath(videoUrl);
				} else {
					mVideoView.setVideoURI(Uri.parse(videoUrl));
				}
				this.playingVideo = 2;
			}
			else if(this.postVideoUrl!=null){
				mVideoView.setVideoURI(Uri.parse(this.postVideoUrl));
				this.playingVideo = 3;
			}else{
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
			}

			mVideoView.setKeepScreenOn(true);

			mVideoView.setOnPreparedListener(this);

			mMC = new MediaController(this, true);

			mMC.setAnchorView(mVideoView);

		    Display display = getWindowManager().getDefaultDisplay();
		    Point size = new Point();
		    display.getSize(size);
		    int height = size.y;
	
		    
		    // With a screen 1920 px tall and an overlay size of 600, this gives 960 - 300 - 30 =
		    // 630 px of bottom padding for the controller.
		    int paddingBottom = (height / 2) - (VMSConstants.SIZE_OF_VIDEO_OVERLAY / 2) - 30;
		    
			mMC.setPadding(0, 0, 0, paddingBottom);


			mMC.setMediaPlayer(mVideoView);
			mVideoView.setMediaController(mMC);
			mVideoView.requestFocus();
			
			/* Listener to listen for playback completion */
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Worked chain with all three URLs: the pre video ends (1), then the main
					// video loads (2), then the post video (3), then the activity finishes; any
					// missing later clip is skipped.
					if(1 == playingVideo){
						if(videoUrl!=null){
							setNextVideo(videoUrl);
						}
						else if(postVideoUrl!=null){
							setNextVideo(postVideoUrl);
						}else{
							setResult(Activity.RESULT_OK);
							finish();
							overridePendingTransition(0, 0);
						}
					}
					else if(2 == playingVideo){
						if(postVideoUrl!=null){
							setNextVideo(postVideoUrl);
						}else{
							setResult(Activity.RESULT_OK);
							finish();
							overridePendingTransition(0, 0);
						}
					}
					else{
						setResult(Activity.RESULT_OK);
						finish();
						overridePendingTransition(0, 0);
					}
					
				}
			});
			// Returning false leaves VideoView's own error handling in place after the player has
			// been reset.
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(final MediaPlayer mediaplayer, final int what, final int extra) {
					try {
						if (mediaplayer != null) {
							mediaplayer.reset();
						}
					} catch (final Throwable t) {
					}
					return false;
				}
			});

		
	}
	

	/**
	 * Surface view to display video.
	 * 
	 */
	class MyVideoView extends VideoView {
		public MyVideoView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(final int widthMeasurespec, final int heightMeasureSpec) {
			if(videoUrl!=null && videoUrl.startsWith("file://")) {
				super.onMeasure(widthMeasurespec, heightMeasureSpec);
			} else {
				final int height = Util.getScreenDimensions(VideoPlayActivity2.this).getHeight();
				final int width = Util.getScreenDimensions(VideoPlayActivity2.this).getWidth();
				setMeasuredDimension(width, height);
			}
		}
	}

	private VideoView getVideoLayout() {

		// A square of overlay size, centred in the parent, matching the overlay image so the image
		// covers the video exactly.
		final RelativeLayout.LayoutParams lv = new RelativeLayout.LayoutParams(VMSConstants.SIZE_OF_VIDEO_OVERLAY, VMSConstants.SIZE_OF_VIDEO_OVERLAY);
		lv.addRule(RelativeLayout.CENTER_IN_PARENT);

		final VideoView videoView = new VideoView(this);
		videoView.setLayoutParams(lv);
		videoView.setTag("video");
		return videoView;
	}

	/**
	 * Keeps the current values when the bundle is null or an entry is missing.
	 */
	private void retriveSavedActivityInstance(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			final String pUrl = savedInstanceState.getString("video_url");
			if (pUrl != null) {
				videoUrl = pUrl;
			}
			final ReferenceId pRefId = savedInstanceState.getParcelable("reference_id");
			if (pRefId != null) {
				mRefId = pRefId;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Only the main URL and reference id are saved; the pre and post URLs and playingVideo are
		// not.
		outState.putString("video_url", videoUrl);
		outState.putParcelable("reference_id", this.mRefId);

		super.onSaveInstanceState(outState);
	}

	public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * The progress dialog names this activity as its cancel listener, so cancelling it runs
	 * onCancel and ends playback; start() is issued before the media is prepared, and onPrepared
	 * starts it again.
	 */
	public void surfaceCreated(final SurfaceHolder holder) {
		UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, this);
		mVideoView.start();
		mMC.setVisibility(View.VISIBLE);
	}

	public void onPrepared(final MediaPlayer mp) {
		// Hides the overlay image once a clip is ready; setNextVideo shows it again while the next
		// clip loads.
		UIUtil.cancelProgressDialog(this);
		int count = ((RelativeLayout)mView).getChildCount();
			for (int i=0; i<count; i++) {
				if((((RelativeLayout)mView).getChildAt(i)).getTag().equals("image")){
					((RelativeLayout)mView).getChildAt(i).setVisibility(View.GONE);
				}
			}
		mVideoView.start();
		// onPrepared runs for every clip in the sequence, so this check repeats each time; it
		// calls out only for an inbox reference that is not yet read and does not match
		// "id.products", passing the id of the reference's grandparent.
		if (mRefId != null && isAlreadyRead == false && !Util.hasMatchingReferenceId(mRefId, "id.products") && Util.isInboxReferenceId(mRefId)) {
			Util.callForVmsAsReadorDelete(VideoPlayActivity2.this, mRefId, false, mRefId.getParentId().getParentId().getId(), new ArrayList<>(), "id.message.mark.vms.as.read");
		} 
	}
			
	private RelativeLayout getLayout() {

		final RelativeLayout relative = new RelativeLayout(this);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(VMSConstants.SIZE_OF_VIDEO_OVERLAY, VMSConstants.SIZE_OF_VIDEO_OVERLAY);
		relative.setLayoutParams(lp);

		relative.addView(getVideoLayout());

		/**
		 * Overlay image layout
		 */
		final RelativeLayout.LayoutParams lv = new RelativeLayout.LayoutParams(VMSConstants.SIZE_OF_VIDEO_OVERLAY, VMSConstants.SIZE_OF_VIDEO_OVERLAY);
		lv.addRule(RelativeLayout.CENTER_IN_PARENT);

		final ImageView image = new ImageView(this);
		image.setLayoutParams(lv);
		image.setTag("image");

		// Inbox and sent references get a fixed background drawable; other references look up a
		// cached thumbnail through an "id.img.thumb" reference derived from mRefId, and if no
		// bitmap is found the image stays empty.
		if(mRefId != null) {
		    if(Util.isInboxReferenceId(mRefId) || Util.isSentReferenceId(mRefId)) {
		        image.setImageResource(R.drawable.mpbackground);
		    } else {
		        final ReferenceId p = new ReferenceId("id.img.thumb", mRefId);
	            final Bitmap bm = new Util().getBitmapFromPath(this, p.getUniqueID(), 1, Util.getThumbDir(this));
	            if (bm != null) {
	                image.setImageBitmap(bm);
	            }
		    }
		}
		// The image is added after the video, so it is drawn on top until onPrepared hides it.
		relative.addView(image);
		return relative;
	}

	public void surfaceDestroyed(final SurfaceHolder holder) {
	}

	/**
	 * These three tell any controller bound to this activity that pausing and seeking are
	 * unavailable; the controller built in setVideoPlayer is bound to the VideoView instead.
	 */
	public boolean canPause() {
		return false;
	}

	public boolean canSeekBackward() {
		return false;
	}

	public boolean canSeekForward() {
		return false;
	}

	/**
	 * The remaining MediaPlayerControl methods delegate straight to mVideoView.
	 */
	public int getBufferPercentage() {
		return mVideoView.getBufferPercentage();
	}

	public int getAudioSessionId() {
		return mVideoView.getAudioSessionId();
	}

	public int getCurrentPosition() {
		return mVideoView.getCurrentPosition();
	}

	public int getDuration() {
		return mVideoView.getDuration();
	}

	public boolean isPlaying() {
		return mVideoView.isPlaying();
	}

	public void pause() {
		mVideoView.pause();
	}

	public void seekTo(final int pos) {
		mVideoView.seekTo(pos);
	}

	public void start() {
		mVideoView.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the shared progress dialog so it does not outlive the activity's window.
		UIUtil.cancelProgressDialog(this);
	}

	/**
	 * Stops playback and drops the VideoView before finishing; passing 0, 0 to
	 * overridePendingTransition removes the exit animation.
	 */
	public void onCancel(final DialogInterface dialog) {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView = null;
		}
		setResult(Activity.RESULT_OK);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back finishes with RESULT_OK, and the key event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Play video in sequence.
	 * @param videoPath path of the next video
	 */
	private void setNextVideo(final String videoPath) {
		// Matches case-insensitively against the post URL first, so if the main and post URLs are
		// equal ignoring case, playingVideo becomes 3 and the sequence finishes after that one
		// clip.
		if(videoPath.equalsIgnoreCase(this.postVideoUrl)) {
			mVideoView.setVideoURI(Uri.parse(this.postVideoUrl));
			this.playingVideo = 3;
		}else if(videoPath.equalsIgnoreCase(this.videoUrl)) {
			mVideoView.setVideoURI(Uri.parse(this.videoUrl));
			this.playingVideo = 2;
		}
		// Shows the loading dialog and the overlay image again; onPrepared cancels the dialog and
		// hides the image once the new clip is ready.
		UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, this);
		mMC.setVisibility(View.VISIBLE);
		
		int count = ((RelativeLayout)mView).getChildCount();
			for (int i=0; i<count; i++) {
				if((((RelativeLayout)mView).getChildAt(i)).getTag().equals("image")){
					((RelativeLayout)mView).getChildAt(i).setVisibility(View.VISIBLE);
				}
			}
	}
	
}
