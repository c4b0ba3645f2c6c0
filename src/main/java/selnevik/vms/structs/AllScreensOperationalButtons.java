/*
 * Custom LinearLayout that inflates the operational-buttons header strip into itself when
 * constructed. It then colours the header title black in MSV mode and white in every other mode,
 * matching AllScreensHeader.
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

public class AllScreensOperationalButtons extends LinearLayout {
    private Context context;
    private ReferenceId mReferenceId;

    /**
     * XML-inflatable constructor; the layout is built immediately in create.
     */
    public AllScreensOperationalButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        create();
    }

    private void create() {
        LayoutInflater layoutInflater;
        View mView;

        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes this layout the parent, so mView is this view.
        mView = layoutInflater.inflate(
                R.layout.all_screens_header_operational_buttons_strip, this,
                true);

        if (ApplicationStartPoint.getAppMode() == ApplicationMode.MSV) {
            ((TextView) mView
                    .findViewById(R.id.header_textview)).setTextColor(Color.BLACK);
        } else {
            ((TextView) mView
                    .findViewById(R.id.header_textview)).setTextColor(Color.WHITE);
        }
    }
}
