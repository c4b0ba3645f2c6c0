package selnevik.vms.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import selnevik.tdm.R;

/**
 * The app's progress dialog, in the R.style.CustomProgressDialog theme: a progress bar with the
 * message beside it, and the title above them when it is not empty (there is no window title).
 */
public class CustomProgressDialog extends Dialog {

	private final TextView titleView;
	private final ProgressBar progressBar;
	private final TextView messageView;

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(padding, padding, padding, padding);

		titleView = new TextView(context);
		titleView.setPadding(0, 0, 0, padding);
		titleView.setVisibility(View.GONE);
		content.addView(titleView);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		content.addView(row);

		progressBar = new ProgressBar(context);
		row.addView(progressBar);

		messageView = new TextView(context);
		messageView.setPadding(padding, 0, 0, 0);
		messageView.setVisibility(View.GONE);
		row.addView(messageView);

		setContentView(content);
	}

	/**
	 * Creates the dialog and shows it. An empty title or message is not shown.
	 */
	public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		setText(dialog.titleView, title);
		setText(dialog.messageView, message);
		dialog.progressBar.setIndeterminate(indeterminate);
		dialog.show();
		return dialog;
	}

	private static void setText(TextView view, CharSequence text) {
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

}
