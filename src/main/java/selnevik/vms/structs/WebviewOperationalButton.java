/*
 * A LinearLayout that inflates the webview_support layout into itself and colors its header text
 * to match the application mode.
 */
package selnevik.vms.structs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.core.ApplicationStartPoint;

public class WebviewOperationalButton extends LinearLayout {
	
	Context context;
	
	/**
	 * Android uses this two-argument constructor when the view is declared in an XML layout; it
	 * builds the children at once.
	 */
	public WebviewOperationalButton(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        this.context = context;
        create();
    }

    private void create() {
        // Inflate the layout used for the button
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views become children of this view and inflate
        // returns this view, so findViewById below searches them.
        View view=(View)inflater.inflate(R.layout.webview_support, this, true);
        // Header text is black in MSV mode and white in every other mode.
        if(ApplicationStartPoint.getAppMode()==ApplicationMode.MSV){
            ((TextView) view.findViewById(R.id.header_textview)).setTextColor(Color.BLACK);
        }
        else{
            ((TextView) view.findViewById(R.id.header_textview)).setTextColor(Color.WHITE);
        }
        
    }
}
