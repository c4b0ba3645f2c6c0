package selnevik.vms.structs;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date-of-birth picker of the profile page: a DatePickerDialog whose month is 0-based, as
 * DatePickerDialog's is.
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}

}
