/*
 * Header strip shared by the app's screens. At construction it sets the label colour from the
 * application mode, then shows, hides or relabels the back, follow_all, send and delete buttons
 * according to which Activity class the context is. Only screens matched by none of the instanceof
 * branches get a back-button listener. The logo gets a home listener only when the accounts
 * provider reports at least one account and, in STATOIL mode, the screen is neither
 * application-form page nor StatOilSendVMSActivity. SetOnClick carries out back (finish without
 * animation) and home (Util.goToHomeScreen). For SendVMSActivity it first shows an outbox toast
 * while saving and broadcasts a location-listener unregister when GPS use is allowed.
 */
package selnevik.vms.structs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.ui.AccountsActivity;
import selnevik.vms.ui.ApplicationFormActivityPage1;
import selnevik.vms.ui.ApplicationFormActivityPage2;
import selnevik.vms.ui.CommentAddActivity;
import selnevik.vms.ui.EmailEnterPage;
import selnevik.vms.ui.FollowingListActivity;
import selnevik.vms.ui.HomeScreenActivity;
import selnevik.vms.ui.InvitePageActivity;
import selnevik.vms.ui.LoginActivity;
import selnevik.vms.ui.ManageSpaceActivity;
import selnevik.vms.ui.MediaBankCategoriesActivity;
import selnevik.vms.ui.MediaBankMessageListActivity;
import selnevik.vms.ui.MessageDetailsActivity;
import selnevik.vms.ui.MessageListActivity;
import selnevik.vms.ui.MessagesGroupedActivity;
import selnevik.vms.ui.OutboxActivity;
import selnevik.vms.ui.OutboxDetailsActivity;
import selnevik.vms.ui.PopularProductsActivity;
import selnevik.vms.ui.ProductCategoriesActivity;
import selnevik.vms.ui.ProductDetailsActivity;
import selnevik.vms.ui.ProductsListActivity;
import selnevik.vms.ui.ProfilePageActivity;
import selnevik.vms.ui.RegistrationActivity;
import selnevik.vms.ui.SendVMSActivity;
import selnevik.vms.ui.SettingsActivity;
import selnevik.vms.ui.StatOilSendVMSActivity;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

/**
 * This class includes all the functionality of the header strip included in all
 * other activities.
 *
 */
public class AllScreensHeader extends LinearLayout {

	/**
	 * Used for inflation and as the screen identity in the instanceof checks, so it has to be the
	 * hosting Activity for the per-screen layout to apply.
	 */
	Context context;
	/**
	 * Only stored and returned here; the header's own layout and clicks never read it.
	 */
	ReferenceId mReferenceId;

	public AllScreensHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		create();
	}

	/**
	 * Only replaces the field. The visibility choices and the SetOnClick listeners were already
	 * made in the constructor with the old context and keep using it.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * This method retrieves referenceId object.
	 *
	 * @return referenceId
	 */
	public ReferenceId getReferenceId() {
		return mReferenceId;
	}

	public void setReferenceId(ReferenceId mReferenceId) {
		this.mReferenceId = mReferenceId;
	}

	/**
	 * Runs once from the constructor. The branches are mutually exclusive, so each screen gets
	 * exactly one layout variant.
	 */
	private void create() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the returned view is this header itself, so mView.findViewById
		// searches the inflated children.
		View mView = layoutInflater.inflate(R.layout.all_screens_header_strip, this, true);

		((RelativeLayout) mView.findViewById(R.id.header_back_strip_1))
				.setVisibility(RelativeLayout.GONE);

		// MSV mode uses black text on the title and the account name and msisdn labels; every
		// other mode uses white.
		if (ApplicationStartPoint.getAppMode() == ApplicationMode.MSV) {
			((TextView) mView.findViewById(R.id.header_textview))
					.setTextColor(Color.BLACK);
			((TextView) mView.findViewById(R.id.home_acc_name))
					.setTextColor(Color.BLACK);
			((TextView) mView.findViewById(R.id.home_acc_msisdn))
					.setTextColor(Color.BLACK);
		} else {
			((TextView) mView.findViewById(R.id.header_textview))
					.setTextColor(Color.WHITE);
			((TextView) mView.findViewById(R.id.home_acc_name))
					.setTextColor(Color.WHITE);
			((TextView) mView.findViewById(R.id.home_acc_msisdn))
					.setTextColor(Color.WHITE);
		}

		// These screens hide the whole back strip. Since the back listener is attached only in the
		// final else branch, none of the screens named in this chain get one here.
		if (context instanceof HomeScreenActivity
				|| context instanceof AccountsActivity
				|| context instanceof OutboxActivity
				|| context instanceof FollowingListActivity
				|| context instanceof ProductCategoriesActivity
				|| context instanceof SettingsActivity
				|| context instanceof ManageSpaceActivity
				|| context instanceof MessageDetailsActivity
				|| context instanceof OutboxDetailsActivity
				|| context instanceof EmailEnterPage
				|| context instanceof LoginActivity
				|| context instanceof MediaBankCategoriesActivity
				|| context instanceof MediaBankMessageListActivity
				|| context instanceof RegistrationActivity
				|| context instanceof StatOilSendVMSActivity) {
			((RelativeLayout) mView.findViewById(R.id.header_back_strip))
					.setVisibility(RelativeLayout.GONE);
		} else if (context instanceof MessageListActivity
				|| context instanceof MessagesGroupedActivity) {

			((RelativeLayout) mView.findViewById(R.id.header_back_strip))
					.setVisibility(RelativeLayout.GONE);

			((RelativeLayout) mView.findViewById(R.id.header_back_strip_1))
					.setVisibility(RelativeLayout.VISIBLE);

			((RelativeLayout) mView.findViewById(R.id.header_back_strip_2))
					.setVisibility(RelativeLayout.GONE);

		} else if (context instanceof ProductsListActivity) {
			((Button) mView.findViewById(R.id.header_back))
					.setVisibility(RelativeLayout.INVISIBLE);
			((Button) mView.findViewById(R.id.follow_all))
					.setVisibility(RelativeLayout.VISIBLE);

		} else if (context instanceof ApplicationFormActivityPage1
				|| context instanceof ApplicationFormActivityPage2) {
			((Button) mView.findViewById(R.id.header_back))
					.setVisibility(RelativeLayout.INVISIBLE);
			((Button) mView.findViewById(R.id.follow_all))
					.setVisibility(RelativeLayout.VISIBLE);

			((Button) mView.findViewById(R.id.follow_all))
					.setText(R.string.nextButton);
		} else if (context instanceof ProductDetailsActivity) {
			((Button) mView.findViewById(R.id.header_back))
					.setVisibility(RelativeLayout.INVISIBLE);
			((Button) mView.findViewById(R.id.follow_all))
					.setVisibility(RelativeLayout.VISIBLE);
			((Button) mView.findViewById(R.id.send_button))
					.setVisibility(RelativeLayout.GONE);

			((Button) mView.findViewById(R.id.follow_all))
					.setBackgroundResource(R.drawable.share_r);
			((Button) mView.findViewById(R.id.follow_all))
					.setText(R.string.share);
		} else if (context instanceof PopularProductsActivity) {
			((Button) mView.findViewById(R.id.header_back))
					.setVisibility(RelativeLayout.INVISIBLE);
			((Button) mView.findViewById(R.id.follow_all))
					.setVisibility(RelativeLayout.VISIBLE);
			((Button) mView.findViewById(R.id.send_button))
					.setVisibility(RelativeLayout.GONE);

			((Button) mView.findViewById(R.id.follow_all))
					.setBackgroundResource(R.drawable.refresh);
			((Button) mView.findViewById(R.id.follow_all))
					.setText(R.string.update);
		} else if (context instanceof InvitePageActivity) {
			((Button) mView.findViewById(R.id.header_back))
					.setVisibility(RelativeLayout.INVISIBLE);

			((Button) mView.findViewById(R.id.follow_all))
					.setVisibility(RelativeLayout.VISIBLE);
			((Button) mView.findViewById(R.id.follow_all))
					.setText(R.string.sendinvite);

		} else if (context instanceof ProfilePageActivity) {
			((Button) mView.findViewById(R.id.header_back))
					.setVisibility(RelativeLayout.INVISIBLE);
			((Button) mView.findViewById(R.id.follow_all))
					.setVisibility(RelativeLayout.VISIBLE);

		} else if (context instanceof SendVMSActivity) {
			((Button) mView.findViewById(R.id.header_back))
					.setVisibility(RelativeLayout.INVISIBLE);
			((Button) mView.findViewById(R.id.send_button))
					.setVisibility(RelativeLayout.VISIBLE);
			((Button) mView.findViewById(R.id.delete_button))
					.setVisibility(RelativeLayout.VISIBLE);

			((Button) mView.findViewById(R.id.follow_all))
					.setVisibility(RelativeLayout.GONE);
		} else if (context instanceof CommentAddActivity) {
			((Button) mView.findViewById(R.id.header_back))
					.setVisibility(RelativeLayout.INVISIBLE);
			((Button) mView.findViewById(R.id.send_button))
					.setVisibility(RelativeLayout.VISIBLE);
			((Button) mView.findViewById(R.id.delete_button))
					.setVisibility(RelativeLayout.GONE);

			((Button) mView.findViewById(R.id.follow_all))
					.setVisibility(RelativeLayout.GONE);

		} else {
			((Button) mView.findViewById(R.id.header_back))
					.setOnClickListener(new SetOnClick(context));
		}
		// Example: in STATOIL mode with two stored accounts, HomeScreenActivity gets a clickable
		// logo but ApplicationFormActivityPage1 does not. In any other mode every screen with at
		// least one account gets it, and with zero accounts no screen does.
		if (Util.getNumberOfAccountsFromProvider(context) > 0
				&& (ApplicationStartPoint.getAppMode() != ApplicationMode.STATOIL
				|| // Statoil
				(!(context instanceof ApplicationFormActivityPage1)
						&& !(context instanceof ApplicationFormActivityPage2) && !(context instanceof StatOilSendVMSActivity)))) {

			((ImageView) mView.findViewById(R.id.header_logo_image))
					.setOnClickListener(new SetOnClick(context));
		}
	}

	/**
	 * This class is onClickListener for respective onClick events.
	 *
	 */
	class SetOnClick implements View.OnClickListener {

		/**
		 * Captured when the listener is created, so later setContext calls on the header do not
		 * reach it.
		 */
		Context context;

		public SetOnClick(Context cont) {
			context = cont;
		}

		/**
		 * Any exception from navigation or broadcasting is swallowed, so a failing click leaves
		 * the user on the same screen with no message.
		 */
		public void onClick(View v) {
			try {
				// Only the logo and back button are routed here; other ids are ignored.
				switch (v.getId()) {
				case R.id.header_logo_image:
					checkInstanceThenHome();
					break;
				case R.id.header_back:
					checkInstanceThenBack();
					break;
				}
			} catch (Exception e) {

			}
		}

		/**
		 * this method is called when pressed "back" key
		 */
		private void checkInstanceThenBack() {
			// Does nothing when the context is not an Activity, since finish needs one.
			if (context instanceof Activity) {
				// Ordinary screens close with overridePendingTransition(0, 0) right after finish,
				// which suppresses the exit animation.
				if (!(context instanceof SendVMSActivity)) {
					((Activity) context).finish();

					((Activity) context).overridePendingTransition(0, 0);
				} else {

					// While the compose screen is saving, the user is told the message went to the
					// outbox before the screen closes.
					if ((context instanceof SendVMSActivity)
							&& ((SendVMSActivity) context).isSaving()) {
						UIUtil.showToast(context, context.getString(
								R.string.composedVMSAddedToOutbox),
								Toast.LENGTH_SHORT);
					}
					// The unregister broadcast is sent only if GPS use is allowed, and only to
					// receivers holding the permission in
					// VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR.
					if (Util.isGPSLocationUseAllowed(context)) {
						Intent i = new Intent(
								"unRegisterLocationListener");
						context.sendBroadcast(i,
								VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
					}

					((Activity) context).finish();
					((Activity) context).overridePendingTransition(0, 0);
				}
			}
		}

		/**
		 * this method is called when pressed "Home" key
		 */
		private void checkInstanceThenHome() {
			// Same gate and SendVMSActivity handling as the back path, but it navigates home
			// instead of finishing.
			if (context instanceof Activity) {
				if (!(context instanceof SendVMSActivity)) {
					Util.goToHomeScreen(context);
				} else {

					if ((context instanceof SendVMSActivity)
							&& ((SendVMSActivity) context).isSaving()) {
						UIUtil.showToast(context, context.getString(
								R.string.composedVMSAddedToOutbox),
								Toast.LENGTH_SHORT);
					}
					if (Util.isGPSLocationUseAllowed(context)) {
						Intent i = new Intent(
								"unRegisterLocationListener");
						context.sendBroadcast(i,
								VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
					}

					// Runs after the toast and broadcast, so the location listener is asked to
					// unregister before leaving the compose screen.
					Util.goToHomeScreen(context);
				}
			}
		}

	}

}
