/*
 * Toggle button that replaces its background with the app's togglebutton drawable when it is
 * built. The other overrides only call ToggleButton, so checked state and on/off text behave as in
 * the platform widget.
 */
package selnevik.vms.structs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import selnevik.tdm.R;

public class CustomToggleButton extends ToggleButton {

	final String TAG = getClass().getName();
	Context context;
	
	/**
	 * This two-argument constructor is the only one, so the view needs an AttributeSet, as XML
	 * inflation supplies. The background is set after super, so it overrides any background the
	 * attributes gave.
	 */
	public CustomToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.togglebutton));
		
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}
	
	@Override
	public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
    }
	
	
	 @Override
	    public void setChecked(boolean flag)
	    {
	        super.setChecked(flag);
	    }

	    @Override
	    public CharSequence getTextOff()
	    {
	        return super.getTextOff();
	    }

	    @Override
	    public CharSequence getTextOn()
	    {
	        return super.getTextOn();
	    }

	    @Override
	    public void setTextOff(CharSequence charsequence)
	    {
	        super.setTextOff(charsequence);
	        
	    }

	    @Override
	    public void setTextOn(CharSequence charsequence)
	    {
	        super.setTextOn(charsequence);
	    }
}
