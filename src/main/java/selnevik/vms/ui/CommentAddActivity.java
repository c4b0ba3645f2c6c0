/*
 * Lets the user type a comment and returns it to the calling activity. Result code 4563 carries
 * the text in the "commentEditTextData" extra. A counter shows the length against 500. The Done
 * button returns only non-empty text, while Back returns the text if any and otherwise finishes
 * with no result set. A receiver registered in onCreate and unregistered in onDestroy closes the
 * screen on the "filter.killYourselfNow" broadcast.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.util.UIUtil;

public class CommentAddActivity extends Activity {
  private static final String TAG = CommentAddActivity.class.getSimpleName();
  /**
   * Non-null once registered; it guards against a second registration and decides whether
   * onDestroy unregisters.
   */
  private ResultReceiver mReceiver = null; 
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.comment_add);
    registerDataReceiver();
    
    // set button listeners
    
    //send button
    
    Button sendBtn = (Button)findViewById(R.id.send_button); 
    sendBtn.setVisibility(View.VISIBLE);
    sendBtn.setText(getString(R.string.done));
    sendBtn.setTextColor(Color.WHITE);
    sendBtn.setBackgroundResource(R.drawable.button_header);
    /*
     * work on editText widget
     * character counter out of 500
     * */
    final EditText commentEdit = (EditText)findViewById(R.id.commentEdit);
    final TextView textCount = (TextView)findViewById(R.id.textCount);
    textCount.setText("0/500");
    commentEdit.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s) {
        // The 500 is only displayed, not enforced here; for example 12 typed characters show
        // "12/500".
        int textCharcount=500; 
        int count = commentEdit.getText().toString().length();
          textCount.setText(count+"/"+textCharcount);
      }
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
      }
    });
    
    //OnClick event - comment
    sendBtn.setOnClickListener(new View.OnClickListener() {
      
      public void onClick(View v) {
        int count = commentEdit.getText().toString().length();
        // Empty text shows a validation toast and keeps the screen open.
        if(count>0){
          Intent in = new Intent();
          in.putExtra("commentEditTextData", commentEdit.getText().toString());
          // The caller matches code 4563 and reads the comment from "commentEditTextData".
          setResult(4563, in);

          finish();
          // Called right after finish so the screen closes with no exit animation.
          overridePendingTransition(0, 0);
        }
        else{
          UIUtil.showToast(CommentAddActivity.this, getString(R.string.entertextvalidation));
        }
    }
    });
    
    
  }
  private void registerDataReceiver() {
    if(mReceiver == null) {
      mReceiver = new ResultReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("filter.killYourselfNow");
      registerReceiver(mReceiver, filter); 
    }
  }
  
  /**
   * Back with text returns it like Done; with empty text nothing is set, so the caller gets the
   * default RESULT_CANCELED.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event){
    if(keyCode == KeyEvent.KEYCODE_BACK){
      EditText commentEdit = (EditText)findViewById(R.id.commentEdit);
      int count = commentEdit.getText().toString().length();
      if(count>0){
        Intent in = new Intent();
        in.putExtra("commentEditTextData", ((EditText)findViewById(R.id.commentEdit)).getText().toString());
        setResult(4563, in);
      }
      finish();
      overridePendingTransition(0, 0);
    }
    return super.onKeyDown(keyCode, event);
  }
  
  class ResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
      // Lets other screens close this one by sending the "filter.killYourselfNow" broadcast.
      if(intent.getAction().equalsIgnoreCase("filter.killYourselfNow")) {
        finish();
      }
    }
}

  /** 
   * called on the destruction
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters only if registration happened, which avoids an IllegalArgumentException for an
    // unregistered receiver.
    if(mReceiver!=null)
      unregisterReceiver(mReceiver);
  }
}
