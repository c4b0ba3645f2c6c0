/*
 * Custom LinearLayout that inflates the footer strip into itself and wires the home, create_new
 * and how_it_works buttons to a shared listener class, one instance per button. That listener only
 * shows a short toast naming whichever button was pressed.
 */
package selnevik.vms.structs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import selnevik.tdm.R;

/**
 * This class includes all the functionality of the footer strip included in all other avtivities. 
 *
 */
public class AllScreensFooter extends LinearLayout {
	private Context context;

	/**
	 * The (Context, AttributeSet) signature lets the footer be declared in XML layouts. Inflation
	 * happens right away in create.
	 */
	public AllScreensFooter(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		create();
	}

	private void create() {
		LayoutInflater layoutInflater;

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with attachToRoot true makes the footer the parent of the inflated views,
		// which the findViewById lookups that follow depend on.
		layoutInflater.inflate(R.layout.all_screens_footer_strip, this, true);

		((Button) findViewById(R.id.home)).setOnClickListener(new SetClick(
				context));
		((Button) findViewById(R.id.create_new)).setOnClickListener(new SetClick(
				context));
		((Button) findViewById(R.id.how_it_works)).setOnClickListener(new SetClick(
				context));
		

		
	}

	/**
	 * This class is onClickListener for respective onClick events.
	 *
	 */
	class SetClick implements View.OnClickListener {

		Context context;

		public SetClick(Context cont) {
			context = cont;
		}

		public void onClick(View v) {

			// Dispatches on the clicked view's id; any id other than the three buttons falls
			// through and does nothing.
			switch (v.getId()) {

			case R.id.home: {			
				Toast.makeText(context, "home", 1000).show();
				break;
			}
			case R.id.create_new: {			
				Toast.makeText(context, "create", 1000).show();
				break;
			}
			case R.id.how_it_works: {			
				Toast.makeText(context, "works", 1000).show();
				break;
			}
			}

		}

	}

}
