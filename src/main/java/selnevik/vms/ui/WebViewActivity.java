/*
 * Shows either a page from the "url" extra or raw HTML from "web_page_data" in a WebView inside
 * the support layout, and other intent extras decide which bars and buttons are hidden and which
 * tab is selected. SimpleWebView keeps link navigation inside the WebView, except for .mp3 and
 * .mp4 links, which go out as ACTION_VIEW intents. A shared UIUtil progress dialog is shown when
 * loading starts and cancelled when a page finishes, at which point the back and forward buttons
 * are synced with the WebView history. Cancelling that dialog, pressing back, or receiving the
 * "filter.killYourselfNow" broadcast finishes the activity; the receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

public class WebViewActivity extends android.app.Activity implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Non-null exactly while the receiver is registered; registerDataReceiver and onDestroy both
     * test it.
     */
    private ResultReceiver mReceiver = null;

    ReferenceId mReferenceId;

    WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, as window features cannot be requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.support);

        // Registered before the guarded block below, so the close broadcast works even if the
        // later setup throws.
        registerDataReceiver();

        TextView headerText = (TextView) findViewById(R.id.header_textview);
        headerText.setText(getString(R.string.app_name));

        int numberOfAccounts = Util.getNumberOfAccountsFromProvider(WebViewActivity.this);

        // The logo reacts to clicks only when at least one account exists; a click then goes to
        // the home screen through onClick.
        if (numberOfAccounts > 0) {
            ImageView logo = (ImageView) findViewById(R.id.header_logo_image);
            logo.setOnClickListener(this);
        }

        // Any Throwable in this block is swallowed, so a failure part-way through silently skips
        // the remaining setup steps.
        try {
            Parcelable parcelable = null;
            Intent i = getIntent();

            if (null != i) {
                parcelable = i.getParcelableExtra("reference_id");

                if (null != parcelable) {
                    mReferenceId = (ReferenceId) parcelable;
                }
            }

            // The url extra wins over web_page_data; if neither is set, nothing is loaded and the
            // progress dialog shown below stays open until it is cancelled.
            String url = i.getStringExtra("url");
            String webpageData = i.getStringExtra("web_page_data");

            boolean hideTabBar = i.getBooleanExtra("hideTabBar", false);

            boolean hideTopBar = i.getBooleanExtra("hideTopBar", false);

            // Defaults to true, which turns on wide viewport and overview mode so pages open
            // zoomed out to fit the screen width.
            boolean useOverviewMode = i.getBooleanExtra("useOverviewMode", true);

            boolean hideBackwardForwardBtn = i.getBooleanExtra("hideBackwardForwardBtns", false);

            if (hideBackwardForwardBtn) {
                Button backward = (Button) findViewById(R.id.backward);
                backward.setVisibility(View.GONE);
                Button forward = (Button) findViewById(R.id.forward);
                forward.setVisibility(View.GONE);

            }

            TabViewFooter tabBar = (TabViewFooter) findViewById(R.id.tab_view);
            tabBar.setReferenceId(mReferenceId);

            // -1 is the "not given" marker and leaves the footer's tab as it is.
            int tabPosition = i.getIntExtra("setTabNumber", -1);

            if (-1 != tabPosition)
                tabBar.setTabNumber(tabPosition);

            if (hideTabBar) {
                tabBar.setVisibility(View.GONE);
            }

            if (hideTopBar) {
                LinearLayout topBar = (LinearLayout) findViewById(R.id.topBar);
                topBar.setVisibility(View.GONE);
            }

            mWebView = (WebView) findViewById(R.id.webView);

            mWebView.getSettings().setJavaScriptEnabled(true);

            mWebView.getSettings().setBuiltInZoomControls(true);

            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            if (useOverviewMode == true) {
                mWebView.getSettings().setUseWideViewPort(true);

                mWebView.getSettings().setLoadWithOverviewMode(true);
            }

            // The toast only warns the user; the page load is still attempted.
            if (!Util.isInternetConnectionAvaliable(this, false)) {
            UIUtil.showToast(this, getString(R.string.check_internet_settings) + " " + getString(R.string.check_internet_settings), 0);
            }

            // This activity is the dialog's cancel listener, so cancelling it finishes the
            // activity through onCancel.
            UIUtil.showProgressDialog(this, "", "", true, this);

            mWebView.setWebViewClient(new SimpleWebView());

            if (null != url) {
                mWebView.loadUrl(url);
            } else if (null != webpageData) {
                // A null base URL means relative links in the supplied HTML have no site to
                // resolve against.
                mWebView.loadDataWithBaseURL(null, webpageData, "text/html", "utf-8", null);
            }
        } catch (final Throwable t) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Listeners are attached and the arrow states are synced on every start; onPageFinished
        // repeats the same enable and drawable logic after each load.
        Button refresh = (Button) findViewById(R.id.refresh);
        refresh.setOnClickListener(this);

        Button backward = (Button) findViewById(R.id.backward);
        backward.setOnClickListener(this);

        if (!mWebView.canGoBack()) {
            backward.setEnabled(false);
            backward.setBackgroundResource(R.drawable.disable_back);
        } else {
            backward.setEnabled(true);
            backward.setBackgroundResource(R.drawable.backward);
        }

        Button forward = (Button) findViewById(R.id.forward);
        forward.setOnClickListener(this);

        if (!mWebView.canGoForward()) {
            forward.setEnabled(false);
            forward.setBackgroundResource(R.drawable.disable_forward);
        } else {
            forward.setEnabled(true);
            forward.setBackgroundResource(R.drawable.forward);
        }

    }

    /**
     * Forward and backward check the history first, so the loading dialog appears only when
     * navigation actually happens; any Throwable is swallowed.
     */
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            case R.id.header_logo_image:
                Util.goToHomeScreen(this);
                break;

            case R.id.refresh:
                showLoadingIndicator();
                mWebView.reload();
                break;
            case R.id.forward:

                if (mWebView.canGoForward()) {
                    showLoadingIndicator();
                    mWebView.goForward();
                }

                break;

            case R.id.backward:

                if (mWebView.canGoBack()) {
                    showLoadingIndicator();
                    mWebView.goBack();
                }

                break;

            default:
                break;

            }
        } catch (final Throwable t) {

        }

    }

    class SimpleWebView extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The dialog is shown before the URL is inspected, so the media branches cancel it
            // immediately.
            showLoadingIndicator();

            // Check if the link is .mp3 or mp4 (Video and audio)
            if (url.endsWith(".mp3")) {
                UIUtil.cancelProgressDialog(WebViewActivity.this);
                // An .mp3 link is handed to an ACTION_VIEW intent for another app instead of
                // loading in the WebView.
                Uri tempPath = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, tempPath);
                startActivity(intent);

            } else if (url.endsWith(".mp4") || url.contains(".mp4?")) {
                // Also matches URLs with a query after the extension, for example one ending in
                // "clip.mp4?t=5", which endsWith alone would miss.
                UIUtil.cancelProgressDialog(WebViewActivity.this);
                Uri tempPath = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, tempPath);
                startActivity(intent);

            } else {
                // Other links load in this same WebView, and returning true marks every URL as
                // handled here.
                view.loadUrl(url);
            }

            return true;
        }

        public void onPageFinished(WebView view, String url) {
            // The page is done, so the dialog is dismissed and each arrow is enabled or disabled,
            // with its matching drawable, to match the WebView history.
            UIUtil.cancelProgressDialog(WebViewActivity.this);

            if (!mWebView.canGoBack()) {
                Button backward = (Button) findViewById(R.id.backward);
                backward.setEnabled(false);
                (WebViewActivity.this.findViewById(R.id.backward))
                        .setBackgroundResource(R.drawable.disable_back);
            } else {
                Button backward = (Button) findViewById(R.id.backward);
                backward.setEnabled(true);
                (WebViewActivity.this.findViewById(R.id.backward))
                        .setBackgroundResource(R.drawable.backward);
            }

            if (!mWebView.canGoForward()) {
                Button forward = (Button) findViewById(R.id.forward);
                forward.setEnabled(false);
                (WebViewActivity.this.findViewById(R.id.forward))
                        .setBackgroundResource(R.drawable.disable_forward);
            } else {
                Button forward = (Button) findViewById(R.id.forward);
                forward.setEnabled(true);
                (WebViewActivity.this.findViewById(R.id.forward))
                        .setBackgroundResource(R.drawable.forward);
            }

            super.onPageFinished(view, url);
        }
    }

    /**
     * Shows the dialog only if none is visible, so repeated clicks do not stack dialogs; the
     * connectivity toast still appears each time the connection is down.
     */
    private void showLoadingIndicator() {
        if (!Util.isInternetConnectionAvaliable(this, false)) {
            UIUtil.showToast(this, getString(R.string.check_internet_settings) + " " + getString(R.string.check_internet_settings), 0);
        }
        if (!UIUtil.isProgressDialogVisible()) {
            UIUtil.showProgressDialog(this, "", "", true, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters only if registration happened, avoiding the exception that unregistering an
        // unknown receiver throws.
        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
        }

        if (UIUtil.isProgressDialogVisible()) {
            UIUtil.cancelProgressDialog(this);
        }
    }

    /**
     * Cancelling the loading dialog closes the whole screen, not just the dialog.
     */
    public void onCancel(final DialogInterface dialog) {
        finish();
        overridePendingTransition(0, 0);
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back closes the activity instead of stepping back through the web history; only the
        // backward button navigates history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives the broadcast that closes this activity.
     * 
     */
    public class ResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The filter registers only this action, and the comparison ignores case.
            if (intent.getAction().equalsIgnoreCase("filter.killYourselfNow")) {
                finish();
            }

        }

    };

    /**
     * 
     * Registers the activity for dataReceiver
     */
    private void registerDataReceiver() {
        // Returns early when already registered, so a second call cannot register a second
        // receiver.
        if (mReceiver != null)
            return;

        mReceiver = new ResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("filter.killYourselfNow");
        registerReceiver(mReceiver, filter);
    }

}
