/*
 * First setup screen, which collects and validates an email address. On a valid entry it logs an
 * analytics event and sends "/LogEmailRecord" with the account id, email, phone model and device
 * id. It then opens LoginActivity with the email for a result. If login finishes with code 1111,
 * this screen passes 1111 back to its own caller and closes. The "filter.killYourselfNow"
 * broadcast also closes it, and onDestroy unregisters the receiver and cancels visible dialogs.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

public class EmailEnterPage extends Activity implements View.OnClickListener {
  private static final String TAG = EmailEnterPage.class.getSimpleName();

  private ResultReceiver mReceiver = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.emailenterpage);

    ((TextView) findViewById(R.id.header_textview)).setText(getString(R.string.firstPageStep1));
    registerDataReceiver();

    // In this application mode the info text is replaced with a mode-specific string.
    if(ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL) {
      ((TextView)findViewById(R.id.info_details1)).setText(R.string.statoil_enter_email_1st_page_text);
    }
    
    ((Button) findViewById(R.id.next)).setOnClickListener(this);
  }

  private void registerDataReceiver() {
    if (mReceiver == null) {
      mReceiver = new ResultReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("filter.killYourselfNow");
      registerReceiver(mReceiver, filter);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mReceiver != null)
      unregisterReceiver(mReceiver);

    // Cancels any dialogs still showing so none outlive this activity.
    UIUtil.cancelAllVisibleDialogs(this);
  }

  @Override
  public void onClick(View paramView) {
    // Validate the email address. If it is wrong, just show warning.
    String emailAddress = ((EditText) findViewById(R.id.email_value)).getText().toString().trim();
    
    // An invalid address only shows a short toast; nothing is logged or sent.
    if( !Util.isValidEmailAddress(emailAddress) ){
       UIUtil.showToast(this, getString(R.string.invalidEmailAddress), Toast.LENGTH_SHORT);
      return;
    }
    
    // Log the event to GA
    Provider.addEventToGA(this, "UI_Interaction","AppStartEvent_Email",
        "AppStart");

    // Send the email address to the server
    String res = "";
    // ANDROID_ID is read from Settings.Secure on API 8 and later and from Settings.System before
    // that; a null result becomes "".
    if (Build.VERSION.SDK_INT >= 8) {
      res = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    } else {
      res = Settings.System.getString(getContentResolver(), android.provider.Settings.System.ANDROID_ID);
    }
    if (res == null)
      res = "";

    String phoneModel = "Android " + Build.MODEL;

    // Each value passes through Util.checkAndEncode with UTF-8 before being joined into the
    // form-style body.
    phoneModel = Util.checkAndEncode(phoneModel, "UTF-8");
    res = Util.checkAndEncode(res, "UTF-8");

    // The body takes the form AccountId=...&Email=...&Model=...&SerialNumber=..., with the email
    // encoded the same way as the other values.
    String postBody = "AccountId=" + VMSConstants.ACCOUNT_ID + "&Email=" + Util.checkAndEncode(emailAddress, "UTF-8") + "&Model="
        + phoneModel + "&SerialNumber=" + res;
    
    // The request is handed off here and the login screen opens straight after it, without waiting
    // for a reply in this method.
    Util.commonFunctionToCreateVMSCRequest(EmailEnterPage.this, new ReferenceId("id.email_logged", null), 
    		"/LogEmailRecord", "filter.email_logged", null, 
    		postBody);
    
    Intent intentFirstPage = new Intent(this, LoginActivity.class);
    intentFirstPage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    // Passes the same trimmed address to LoginActivity as "emailInfoTag".
    intentFirstPage.putExtra("emailInfoTag", ((EditText) findViewById(R.id.email_value)).getText().toString().trim());
    // Request code 10013 is passed, but onActivityResult checks only the result code.
    startActivityForResult(intentFirstPage, 10013);
  }
  protected void onActivityResult(int requestCode, int resultCode, Intent data){
    super.onActivityResult(requestCode, resultCode, data);
    // Result 1111 is forwarded up so the screen that started this one can react as well, and this
    // screen closes without animation.
    if(1111 == resultCode){
      setResult(1111);
      finish();
      overridePendingTransition(0, 0);
    }
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back closes the screen with no exit animation.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
        overridePendingTransition(0, 0);
    } 
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Finishes this activity when the kill broadcast is received.
   * 
   */
  class ResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
      if (intent.getAction().equalsIgnoreCase("filter.killYourselfNow"))
        finish();
    }

  }
}
