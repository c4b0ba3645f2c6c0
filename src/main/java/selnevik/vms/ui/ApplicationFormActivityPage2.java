/*
 * Shows the second page of an application form and builds its questions at runtime from the shared
 * Util.dataList. Text boxes, date pickers, radio groups and section headers go into a vertical
 * container, while questions of type "dropdown" feed a pair of linked spinners. Each input writes
 * its answer back into its own Util.dataList entry as the user edits, using the entry's list index
 * kept on the view, and answers saved through ContentProviderManager prefill the inputs on
 * creation. The header's next button runs showNext, which validates, stores and posts the answers
 * as one bracketed string. A broadcast receiver handles that reply and the country data requested
 * in onStart, then opens the send screen or shows an error toast.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.ApplicationFormDataList;
import selnevik.vms.structs.ApplicationFormStructure;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.RadioDataObject;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.StringClass;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class ApplicationFormActivityPage2 extends Activity {
	/**
	 * Log tag used with every LogUploader call in this class.
	 */
	private static final String TAG = ApplicationFormActivityPage2.class.getSimpleName();

	/**
	 * Registered once in registerDataReceiver, whose null check prevents a second registration,
	 * and unregistered in onDestroy.
	 */
	private ResultReceiver mReceiver = null;
	
	/**
	 * Reference id handed in by the launching intent; it is the parent of the ids sent with the
	 * country-list and submit requests and of the send screen's id.
	 */
	private ReferenceId mReferenceId = null;
	
	private Dialog dialog = null;
	
	
	
	/**
	 * Date fields shared by every date picker on the page and read by dateValueParsing. Month is
	 * zero-based as in Calendar, so dateValueParsing adds one. Whichever picker changed last, or
	 * the last getCurrentDateValue call, decides their values.
	 */
	private int year;
    private int month;
    private int day;
    
    
    
    /**
     * array_spinner1 holds a prompt at index 0 and then one question text per dropdown question;
     * array_spinner2 holds a prompt and then the options of the question picked in spin1. Because
     * of the prompt, spinner position p maps to list index p-1.
     */
    String[] array_spinner1;
    String[] array_spinner2;
    
    String[] months={"temp","Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	/**
	 * Filled by the broadcast replies to the onStart requests and passed by showNext to
	 * Util.getValidatedMsisdn for phone answers; both stay null until a successful reply arrives.
	 */
	private CountriesList mCountryList = null;
	
	private Country userCountry = null;
	
	Spinner spin1 = null;
	Spinner spin2 = null;
	
	TextView dropDownLabel1 = null; 
	TextView dropDownLabel2 = null;
	
	EditText dropEdit1 = null;
	
	boolean isKeyboard = false;
	
	/**
	 * Saved spinner texts read in onCreate; setPage selects the matching items so the user's last
	 * choice comes back.
	 */
	String dropDownValue1 = "";
	String dropDownValue2 = "";
	
	/**
	 * Holds only the "dropdown" questions, in their Util.dataList order, so its indexes line up
	 * with spinner positions minus one.
	 */
	ApplicationFormDataList dropDownDataObject = new ApplicationFormDataList();
	
	/**
	 * Clears dropDownDataObject first so repeated calls do not duplicate entries, then builds the
	 * first spinner's items. Example: with three dropdown questions the array has four entries,
	 * the prompt followed by their three question texts. It must run before setPage, which gives
	 * array_spinner1 to the adapter.
	 */
	void addSpinnerData(){
		
		dropDownDataObject.clearAll();
		for(ApplicationFormStructure appForm : Util.dataList.getListData()){
			if (appForm.getTypeOfView().equalsIgnoreCase("dropdown")){
				dropDownDataObject.addFormStructure(appForm);
			}
		}
		
		array_spinner1=new String[dropDownDataObject.getListData().size()+1];
		 
		array_spinner1[0] = getString(R.string.dropdown_selectvalue);
		for (int i=0;i<dropDownDataObject.getListData().size();i++){
			array_spinner1[i+1]=dropDownDataObject.getListData().get(i).getQuestionText();
		}
		
	}

	/**
	 * Vertical container for the generated question views; onCreate creates it before addViews
	 * fills it and then places it inside form_layout.
	 */
	LinearLayout searchViewLayout=null;
	/**
	 * Order matters here. addSpinnerData builds the spinner items, and the two labels are looked
	 * up before addViews sets their text. setContentView must come before setPage and onStart,
	 * because both find views through the activity rather than through mainLayoutView.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        addSpinnerData();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainLayoutView = inflater.inflate(R.layout.application_form_layout_page2,null);

        RelativeLayout mainLayout = (RelativeLayout)mainLayoutView.findViewById(R.id.form_layout);
       
        searchViewLayout = new LinearLayout(this);
        searchViewLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        searchViewLayout.setOrientation(LinearLayout.VERTICAL);

		dropDownLabel1		= (TextView)mainLayoutView.findViewById(R.id.spin1_text);
		dropDownLabel2		= (TextView)mainLayoutView.findViewById(R.id.spin2_text);
		dropEdit1				= (EditText)mainLayoutView.findViewById(R.id.dropdownedit1);
		
		
		// setPage compares these saved texts with the spinner items to restore a previous choice.
		dropDownValue1 = ContentProviderManager.fetchDropDownValue(this, "dropdown1");
		dropDownValue2 = ContentProviderManager.fetchDropDownValue(this, "dropdown2");
		addViews();
        mainLayout.addView(searchViewLayout);
        
        setContentView(mainLayoutView);
        
        
        // Must run before onStart, which reads mReferenceId to build the footer's reference id.
        getDataFromIntent();
        registerDataReceiver();
        setPage();
    }
    
    

    /**
     * Wires the header's next button to showNext and sets up the linked spinners, so that choosing
     * a question in spin1 rebuilds spin2 from that question's options. Finally it restores the
     * saved first choice, which in turn rebuilds spin2 and tries the saved second choice.
     */
    void setPage(){
    	
    	AllScreensHeader header = (AllScreensHeader)findViewById(R.id.all_screens_header);
    	((TextView)header.findViewById(R.id.header_textview)).setText(getString(R.string.app_form_title_2));
    	((Button)header.findViewById(R.id.follow_all)).setText(R.string.nextButton);
    	((Button)header.findViewById(R.id.follow_all)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showNext();
			}
		});
    	
    	spin1						= (Spinner)findViewById(R.id.spin1);
		spin2					= (Spinner)findViewById(R.id.spin2);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ApplicationFormActivityPage2.this, android.R.layout.simple_spinner_item,array_spinner1);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin1.setAdapter(adapter);
        spin1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
            	// Position 0 is the prompt, so spin2 gets only its own prompt.
            	if (arg2 == 0){
            		array_spinner2 = new String[1];
            		array_spinner2[0] = getString(R.string.dropdown_selectvalue);
            	}
            	else{
            		dropDownValue1 = spin1.getSelectedItem().toString();
            		ArrayList<RadioDataObject> dropDown2Objects = new ArrayList<RadioDataObject>();
            		// arg2-1 skips the prompt. Picking position 2 reads dropDownDataObject entry 1
            		// and lists that entry's radio options as the second spinner's choices, again
            		// after a prompt.
            		dropDown2Objects = dropDownDataObject.getListData().get(arg2-1).getAnswerDataObject().getRadioGroupOptions();
            		
            		array_spinner2=new String[dropDown2Objects.size()+1];
            		 
            		array_spinner2[0] = getString(R.string.dropdown_selectvalue);
            		for (int i=0;i<dropDown2Objects.size();i++){
            			array_spinner2[i+1]=dropDown2Objects.get(i).getRadioText();
            		}
            	}

            	// A fresh adapter is set on every spin1 change, which puts spin2 back at position
            	// 0.
            	ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(ApplicationFormActivityPage2.this, android.R.layout.simple_spinner_item,array_spinner2);
        		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spin2.setAdapter(adapter1);
        		// When the chosen question has exactly one option (array length 2, the prompt plus
        		// that option), the option is selected for the user.
        		try{
        			if (array_spinner2.length == 2)
            			spin2.setSelection(1);
        		}
        		catch(Exception e){
        			spin2.setSelection(0);
        		}
        		// Any selection event on spin2 empties dropDownValue2; from then on the restore
        		// loop below stops on its first pass and leaves spin2 where it is.
        		spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                		dropDownValue2 = "";
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
        		// Looks for the saved second value among the new options, starting at 1 to skip
        		// the prompt; the match ignores case and the first hit wins.
        		for (int i = 1;i<array_spinner2.length;i++){
					if (!(dropDownValue2.equalsIgnoreCase(""))){
						if (array_spinner2[i].equalsIgnoreCase(dropDownValue2)){
							spin2.setSelection(i, true);
							break;
						}
					}
					else
						break;
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        
        // Restores the saved first choice. Selecting it fires onItemSelected above, which rebuilds
        // spin2 and tries the saved second value. Nothing is selected if the saved value is empty
        // or matches no item.
        for (int i = 1;i<array_spinner1.length;i++){
			if (!(dropDownValue1.equalsIgnoreCase(""))){
				if (array_spinner1[i].equalsIgnoreCase(dropDownValue1)){
					spin1.setSelection(i, true);
					break;
				}
			}
			else
				break;
		}
		
    }
    
    /**
     * Walks Util.dataList in order and passes each entry's index as the position its view writes
     * answers to. Text boxes with data type "date" get a date picker and other text boxes get an
     * edit field. A "label" entry either names one of the two spinners or, with data type
     * "header", adds a section header. Other label data types and all "dropdown" entries add
     * nothing here.
     */
    void addViews(){

    	for (int i= 0;i< Util.dataList.getListData().size();i++){
    		ApplicationFormStructure lData = Util.dataList.getListData().get(i);
    		if (lData.getTypeOfView().equalsIgnoreCase("textbox")){
    			if (lData.getDataType().equalsIgnoreCase("date"))
    				addDateView(lData, i);
    			else
    				addEditView(lData, i);
    		}
    		else if (lData.getTypeOfView().equalsIgnoreCase("radio")){
    			addRadioView(lData, i);
    		}
    		else if (lData.getTypeOfView().equalsIgnoreCase("label")){
    			if (lData.getDataType().equalsIgnoreCase("dropdown1"))
    				dropDownLabel1.setText(lData.getQuestionText());
    			else if (lData.getDataType().equalsIgnoreCase("dropdown2"))
    				dropDownLabel2.setText(lData.getQuestionText());
    			else if (lData.getDataType().equalsIgnoreCase("header"))
    				addSectionHeader(lData, i);
    		}
    	}
    }
    
    /**
     * Returns a padded card holding the question text in black, limited to two lines; callers add
     * their input view to it and then add the card to searchViewLayout themselves.
     */
    LinearLayout addLinearLayoutAndTextView(ApplicationFormStructure lData){
    	// Adding parent linear layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 2, 10, 2);
        LinearLayout editLayout = new LinearLayout(ApplicationFormActivityPage2.this);
        editLayout.setLayoutParams(params);
        editLayout.setOrientation(LinearLayout.VERTICAL);
        editLayout.setBackgroundResource(R.drawable.bg);
        editLayout.setPadding(10, 10, 10, 10);

        // Adding Text above the EditText.
        TextView tv = new TextView(ApplicationFormActivityPage2.this);
        tv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        tv.setMaxLines(2);
        tv.setText(lData.getQuestionText());
        tv.setTextColor(Color.BLACK);
        tv.setPadding(10, 10, 10, 10);
        editLayout.addView(tv);
        return editLayout;
    }
    
    /**
     * Builds the same card as addLinearLayoutAndTextView, but with a larger top margin and white
     * 20sp text on grey, and adds it to searchViewLayout itself; position is not read.
     */
    void addSectionHeader(ApplicationFormStructure lData, int position){
    	// Adding parent linear layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 2);
        LinearLayout editLayout = new LinearLayout(ApplicationFormActivityPage2.this);
        editLayout.setLayoutParams(params);
        editLayout.setOrientation(LinearLayout.VERTICAL);
        editLayout.setBackgroundResource(R.drawable.bg);
        editLayout.setPadding(10, 10, 10, 10);

        // Adding the section header text.
        TextView tv = new TextView(ApplicationFormActivityPage2.this);
        tv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        tv.setMaxLines(2);
        tv.setText(lData.getQuestionText());
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(Color.GRAY);
        tv.setTextSize(20);
        tv.setPadding(10, 10, 10, 10);
        editLayout.addView(tv);
        searchViewLayout.addView(editLayout);
    }

    
    void addEditView(ApplicationFormStructure lData, int position){

    	LinearLayout editLayout = addLinearLayoutAndTextView(lData);

        final int thePosition = position;
        // Adding EditText to read the answer of the question.
        EditText et = new EditText(this);
        et.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // The view id is the question id parsed as an int, and showNext uses it with findViewById
        // to focus a field that failed validation. A non-numeric question id throws
        // NumberFormatException here. The tag keeps the list index.
        et.setId(Integer.parseInt(lData.getQuestionID()+""));
        et.setTag(thePosition);
        if (lData.getHelpText() != null && !(lData.getHelpText().trim().equalsIgnoreCase(""))){
			et.setHint(lData.getHelpText().trim());
		}
		else
			et.setHint(R.string.enter_value_hint);
		
        // Only these four data types change the keyboard; any other type keeps the EditText
        // default.
        if (lData.getDataType().equalsIgnoreCase("date"))
			et.setInputType(InputType.TYPE_CLASS_DATETIME);
		else if (lData.getDataType().equalsIgnoreCase("email"))
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		else if (lData.getDataType().equalsIgnoreCase("number"))
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
		else if (lData.getDataType().equalsIgnoreCase("phone"))
			et.setInputType(InputType.TYPE_CLASS_PHONE);
		        
		et.setPadding(10, 10, 10, 10);
		
        // Caps each typed answer at 500 characters.
        et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
        
		// A single-line field centres its text vertically. A multi-line field is fixed at exactly
		// getLines() rows, aligned top-left, with vertical scrolling.
		if (lData.getLines() == 1){
			et.setSingleLine(true);
			et.setGravity(Gravity.CENTER_VERTICAL);
		}
		else{
			et.setSingleLine(false);
			et.setGravity(Gravity.TOP | Gravity.LEFT);
			et.setHorizontalScrollBarEnabled(false);
			et.setVerticalScrollBarEnabled(true);
			et.setLines(lData.getLines());
			et.setMaxLines(lData.getLines());
		}
		
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit overwrites the answer stored at this view's index, so showNext reads
				// the current text from the list without touching the view.
				Util.dataList.getListData().get(thePosition).getAnswerDataObject().setAnswerforTextQuestion(s.toString());
			}
		});
		// The watcher is added before setText, so a prefilled answer also passes through
		// afterTextChanged and lands in the list.
		String answerPrefilled = ContentProviderManager.isQuestionIdExists(this, lData);
		if (answerPrefilled != null && !(answerPrefilled.trim().equalsIgnoreCase(""))){
			et.setText(answerPrefilled.trim());
		}
        editLayout.addView(et);
        searchViewLayout.addView(editLayout);
        
    }
    
    void addDateView(ApplicationFormStructure lData, int position){
    	
    	// getCurrentDateValue below sets the shared year, month and day to today, so both the
    	// picker and the stored answer start at today until a saved answer replaces them.
    	LinearLayout dateLayout = addLinearLayoutAndTextView(lData);

        final int thePosition = position;
    	String dateValue = getCurrentDateValue();
		Util.dataList.getListData().get(thePosition).getAnswerDataObject().setAnswerforTextQuestion(dateValueParsing());
    	
		// Adding DatePicker to read the answer of the question.
        DatePicker et = new DatePicker(this);
        et.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        et.setId(Integer.parseInt(lData.getQuestionID()+""));
        et.setTag(thePosition);
        et.setPadding(UIUtil.paddingForDateView(this), 10, UIUtil.paddingForDateView(this), 10);

        // init has to follow getCurrentDateValue, which set the fields it reads.
        et.init(year, month, day, new MyOnDateChangedListener());
		try{
			String answerPrefilled = ContentProviderManager.isQuestionIdExists(this, lData);
			if (answerPrefilled != null && !(answerPrefilled.trim().equalsIgnoreCase(""))){
				// A saved date is split on "/" as month/day/year, the same order dateValueParsing
				// writes, and the month is reduced by one for the zero-based picker. A malformed
				// saved value throws, is logged, and leaves today's date in place.
				year = Integer.parseInt(answerPrefilled.split("/")[2]);
				month = Integer.parseInt(answerPrefilled.split("/")[0])-1;
				day = Integer.parseInt(answerPrefilled.split("/")[1]);
				et.init(year, month, day, new MyOnDateChangedListener());
				dateValue = dateValueParsing();
				Util.dataList.getListData().get(thePosition).getAnswerDataObject().setAnswerforTextQuestion(dateValue);
			}
		}
		catch (Exception e){
			LogUploader.addLog(TAG, e.getMessage());
		}
        dateLayout.addView(et);
        
        searchViewLayout.addView(dateLayout);
    }
    
    
    void addRadioView(ApplicationFormStructure lData, int position){
    	
    	// Adds one radio button per option, each with the option id as its view id and the list
    	// index as its tag; checking a button stores its option id as the question's answer.
    	LinearLayout radioLayout = addLinearLayoutAndTextView(lData);
    	
        final int thePosition = position;

        // Adding radio options to read the answers of the question.
        RadioGroup rGroup = new RadioGroup(this);
    	rGroup.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	rGroup.setOrientation(LinearLayout.VERTICAL);
    	rGroup.setPadding(10, 10, 10, 10);
    	rGroup.setTag(thePosition);
    	rGroup.setId(Integer.parseInt(lData.getQuestionID()+""));
        ArrayList<RadioDataObject> someobject = lData.getAnswerDataObject().getRadioGroupOptions();
        
        for (RadioDataObject radioObject : someobject){
        	
        	RadioButton radioButton = new RadioButton(this);
        	radioButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        	radioButton.setTag(thePosition);
        	radioButton.setId(radioObject.getOptionId());
        	radioButton.setText(radioObject.getRadioText());
	        radioButton.setTextColor(Color.BLACK);
	        radioButton.setButtonDrawable(R.drawable.radio_selector);
	        radioButton.setPadding(UIUtil.paddingForRadio(this), 0, 0, 0);
	        
	        
	        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked){
						Util.dataList.getListData().get(Integer.parseInt(buttonView.getTag().toString())).
						getAnswerDataObject().setAnswerForRadioQuestion(buttonView.getId());
					}
				}
			});
	        
	        rGroup.addView(radioButton);
        }
        radioLayout.addView(rGroup);
	        
        String answerPrefilled = ContentProviderManager.isQuestionIdExists(this, lData);
        // A saved answer is the option id as text. It is parsed and stored, and then the loop
        // below checks the matching button, which fires the listener and stores the same id again.
        if (answerPrefilled != null && !(answerPrefilled.trim().equalsIgnoreCase("")))
        	Util.dataList.getListData().get(thePosition).getAnswerDataObject().setAnswerForRadioQuestion(Integer.parseInt(answerPrefilled));
        for (RadioDataObject radioObject : someobject){
        	if (Util.dataList.getListData().get(thePosition).getAnswerDataObject().getAnswerForRadioQuestion() == radioObject.getOptionId()){
        		try{
        			// Searching inside rGroup limits the lookup to this question's buttons.
        			RadioButton radioButton2 = (RadioButton)rGroup.findViewById(radioObject.getOptionId());
            		radioButton2.setChecked(true);
            		break;
        		}
        		catch(Exception e){
        			LogUploader.addLog(TAG, e.getMessage());
        			
        		}
        		
        	}
        }
        
        searchViewLayout.addView(radioLayout);
        
    }
    
    /**
     * Sets the shared fields to today from the device calendar and returns them formatted by
     * dateValueParsing.
     */
    String getCurrentDateValue(){
    	final Calendar c = Calendar.getInstance();
    	year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);		
    	return dateValueParsing();
    }
	/**
	 * Compares midnight of the picked day with the current moment, so today counts as not after
	 * while any later day counts as after.
	 */
	private boolean isDateAfter(DatePicker tempView)
	{
	    final Calendar mCalendar = Calendar.getInstance();
	    final Calendar tempCalendar = Calendar.getInstance();
	    tempCalendar.set(tempView.getYear(), tempView.getMonth(), tempView.getDayOfMonth(), 0, 0, 0);
	    return tempCalendar.after(mCalendar);
	 }
    
	/**
	 * Reads and writes the activity's shared date fields, so each change here also replaces the
	 * values that other date pickers' answers are built from.
	 */
	private class MyOnDateChangedListener implements DatePicker.OnDateChangedListener{

		@Override
		public void onDateChanged(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			
			// Dates in the future are reset to today.
			if (isDateAfter(view)){
				// getCurrentDateValue refreshes the fields to today, and re-initialising the
				// picker with this same listener moves it back to today while keeping the listener
				// attached.
				getCurrentDateValue();
				view.init(ApplicationFormActivityPage2.this.year, ApplicationFormActivityPage2.this.month, ApplicationFormActivityPage2.this.day, this);
			}
			else{
				ApplicationFormActivityPage2.this.month = monthOfYear ;
				ApplicationFormActivityPage2.this.year = year;
				ApplicationFormActivityPage2.this.day = dayOfMonth;
			}
			// In both branches the stored answer is the formatted shared fields, written to the
			// Util.dataList entry found through the picker's tag.
			String dateValue = dateValueParsing();
			Util.dataList.getListData().get(Integer.parseInt(view.getTag().toString())).getAnswerDataObject().setAnswerforTextQuestion(dateValue);
		}
	}
	
	/**
	 * Formats the shared fields as a two-digit month, a two-digit day and the year, separated by
	 * "/". Example: month field 2 and day 7 give "03/07/" followed by the year.
	 */
	String dateValueParsing(){
		String mValue = (month+1)+"";
		if (mValue.length() < 2)
			mValue = "0"+mValue;
		String mdate = day+"";
		if (mdate.length() < 2)
			mdate = "0"+mdate;
		String dateValue = mValue+"/"+mdate+"/"+year;
		return dateValue;
	}
	
	void showNext(){
    	// The submit string is a run of bracketed pairs "[id|answer]" with the dropdown pair
    	// first. If question 5 was picked in spin1 and "Yes" in spin2, it starts "[5|Yes]". Any
    	// failed check shows a toast and returns before anything is saved or sent.
    	StringBuffer postData = new StringBuffer("");
		
		try{
			// Both spinners must be off their prompt; in both cases the focus moves to dropEdit1.
			if (spin1.getSelectedItemPosition() == 0){
				UIUtil.showToast(ApplicationFormActivityPage2.this, getString(R.string.dropdown_selectvaluefor)+ dropDownLabel1.getText(), Toast.LENGTH_SHORT);
				dropEdit1.requestFocus();
				return;
			}
			
			if (spin2.getSelectedItemPosition() == 0){
				UIUtil.showToast(ApplicationFormActivityPage2.this, getString(R.string.dropdown_selectvaluefor)+ dropDownLabel2.getText(), Toast.LENGTH_SHORT);
				dropEdit1.requestFocus();
				return;
			}
			
			// For an ArrayAdapter the selected item id equals the position, so subtracting one
			// turns spin1's position into the dropDownDataObject index. An exception here is only
			// logged, and the submit goes on without the dropdown pair.
			postData.append("["+dropDownDataObject.getListData().get(Integer.parseInt(spin1.getSelectedItemId()+"")-1).getQuestionID()+"|"+spin2.getSelectedItem().toString()+"]");

		}
		catch (Exception e){
			LogUploader.addLog(TAG, e.getMessage());
		}
		
		// The first valid email answer is remembered, and every later email question must equal it
		// ignoring case, so a second email field acts as a confirmation of the first.
		String emailValue = "";
    	for (ApplicationFormStructure lData : Util.dataList.getListData()){
    		String answerForQuestion = "";
	   		try{
	   			String printValue = "QuestionID : "+lData.getQuestionID()+"   QuestionText: "+lData.getQuestionText();
	   			
	   			// Dropdowns and labels carry no answer of their own.
	   			if (!(lData.getTypeOfView().equalsIgnoreCase("dropdown")) && !(lData.getTypeOfView().equalsIgnoreCase("label"))){
		    		if (lData.getTypeOfView().equalsIgnoreCase("textbox")){
		    			answerForQuestion = lData.getAnswerDataObject().getAnswerforTextQuestion();
		    			String error="";
		    			if (answerForQuestion != null && !(answerForQuestion.trim().equalsIgnoreCase(""))){
		    				if (lData.getDataType().equalsIgnoreCase("phone")){
		    					// The phone answer is replaced by the form returned from
		    					// Util.getValidatedMsisdn; a null or blank result counts as
		    					// invalid.
		    					answerForQuestion = Util.getValidatedMsisdn(answerForQuestion.trim(), userCountry, mCountryList);
		    					if (answerForQuestion == null || answerForQuestion.trim().equalsIgnoreCase(""))
		    						error = getString(R.string.enterInvalidNumber);
		    				}
		    				else if (lData.getDataType().equalsIgnoreCase("email")){
	        					if (!(answerForQuestion.trim().toLowerCase().contains("@")) || !(Util.isValidEmailAddress(answerForQuestion.trim().toLowerCase()))){
	        						error = getString(R.string.invalidEmailAddress);
	        					}
	        					else{
	        						if (emailValue.equalsIgnoreCase(""))
	        							emailValue = answerForQuestion.trim().toLowerCase();
	        						else{
	        							if (!(emailValue.equalsIgnoreCase(answerForQuestion.trim().toLowerCase() ))){
	        								error = getString(R.string.not_match);
	        							}
	        						}
	        					}
		    				}
		    			}
		    			else{
		    				// Every text box question is required, so an empty or blank answer
		    				// fails.
		    				error = getString(R.string.entertextvalidation);
		    			}
		    			
		    			// A failed validation stops the submission.
		    			if (!(error.equalsIgnoreCase(""))){
		    				UIUtil.showToast(this, error, Toast.LENGTH_SHORT);
		    				try{
		    					// addEditView gave the answer field the question id as its view
		    					// id. If the lookup or the cast fails, the error is logged and
		    					// showNext still returns.
		    					EditText editTxtError = (EditText)findViewById(Integer.parseInt(lData.getQuestionID()+""));
		    	    			editTxtError.requestFocus();
		    	    			return;
		    				}
		    				catch(Exception e){
		    					LogUploader.addLog(TAG, e.getMessage());
		    					return;
		    				}
		    			}
		    			
		    			printValue=printValue+"    Answer: "+answerForQuestion.trim();
		    		}
		    		else if (lData.getTypeOfView().equalsIgnoreCase("radio")){
		    			// Radio answers are not required. If no option matches the stored id,
		    			// answerForQuestion stays "" and the pair is sent with an empty answer.
		    			printValue=printValue+"    RadioOptionSelectedID:  "+lData.getAnswerDataObject().getAnswerForRadioQuestion();
		    			for (RadioDataObject rObject : lData.getAnswerDataObject().getRadioGroupOptions()){
		    				if (rObject.getOptionId()==lData.getAnswerDataObject().getAnswerForRadioQuestion()){
		    					printValue=printValue+"    RadioOptionSelectedText:  "+rObject.getRadioText();
		    					answerForQuestion = rObject.getRadioText();
		    					break;
		    				}
		    			}
		    		}
		    		
		    		postData.append("["+lData.getQuestionID()+"|"+answerForQuestion.trim()+"]");
		    		
		    		LogUploader.addLog(TAG, printValue);
	   			}
	   		}
	   		catch (Exception e){
	   			// Any other exception drops only this question from postData, and the loop moves
	   			// on to the next one.
	   			LogUploader.addLog(TAG, e.getMessage());
	   		}
		}

    	String data = postData.toString();
    	LogUploader.addLog(TAG, data);
		
    	// Saves every question, including labels and dropdowns that are not sent, so the page can
    	// be prefilled next time.
    	for (ApplicationFormStructure lData : Util.dataList.getListData()){
    		ContentProviderManager.insertUpdateQuestion(this, lData);
    	}

    	ContentProviderManager.insertUpdateDropDownValues(this, spin1.getSelectedItem().toString(), spin2.getSelectedItem().toString());
    	// The receiver cancels this dialog when the "filter.submitanswers" reply arrives.
    	UIUtil.showProgressDialog(this, "", getString(R.string.list_loading), true, null);
    	ReferenceId refId = new ReferenceId("id.submitanswers", mReferenceId);
    	Util.commonFunctionToCreateVMSCRequest(this, refId, "/SubmitStatoilFormData", "filter.submitanswers", null, data);
    }
    
    
    
    /**
     * Reads the parcelable "reference_id" extra; without it mReferenceId stays null.
     */
    private void getDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Parcelable parcelable = intent.getParcelableExtra("reference_id");
			if (parcelable != null) {
				mReferenceId = (ReferenceId) parcelable;
			}
		}
	}
    
    /**
     * Runs on every start, so the footer is reset and both country requests are sent again each
     * time the page becomes visible.
     */
    @Override
	protected void onStart() {
		super.onStart();
		ReferenceId mReferenceIdTemp = new ReferenceId();
		mReferenceIdTemp.setId("id.applicationform2");
		mReferenceIdTemp.setParentId(new ReferenceId(Util.getAuthIdFromReferenceId(mReferenceId), null));
		
		TabViewFooter tabs = (TabViewFooter) findViewById(R.id.tab_view);
		tabs.setReferenceId(mReferenceIdTemp);
		tabs.setTabNumber(1);
		sendUserCountryDataRequest();
		sendCountriesListDataRequest();
	}
    
    private void sendUserCountryDataRequest(){
    	ReferenceId refId = new ReferenceId("id.userCountryData", null);
		// The user-country request has no parent reference id, unlike the country-list request
		// below.
		Util.sendDataRequestToCP(this, refId, "filter.user.country", VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN, -1);
    }
    
    private void sendCountriesListDataRequest(){
    	ReferenceId refId = new ReferenceId("id.allCountriesList", mReferenceId);
		Util.sendDataRequestToCP(this, refId, "filter.all.countries.list", VMSCRequestMode.NEW_SINGLE, -1);
    }
    
    /**
     * Overrides the platform method that normally closes a child activity by request code. Here it
     * stores jumpwhere under "jumptowhichfootervalue" in the "account_data" preferences, returns
     * RESULT_CANCELED and closes this page without animation.
     */
    @Override
    public void finishActivity(int jumpwhere) {
       
    	SharedPreferences prefs = getSharedPreferences("account_data" , 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("jumptowhichfootervalue", jumpwhere);
		editor.commit();
    	setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }
    
    /**
     * Listens for the four actions handled by ResultReceiver: a close request, the submit reply
     * and the two country replies.
     */
    private void registerDataReceiver() {
		if (mReceiver == null) {
			mReceiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("filter.killYourselfNow");
			filter.addAction("filter.submitanswers");
			filter.addAction("filter.user.country");
			filter.addAction("filter.all.countries.list");
			registerReceiver(mReceiver, filter);
		}
	}
    
    /**
     * Unregisters the receiver from onCreate and closes visible dialogs through UIUtil.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		UIUtil.cancelAllVisibleDialogs(this);
	}
    
    
    /**
     * Result code 1111 is passed up whatever the request code. 10023 is the request code used when
     * the send screen is launched, and a cancel from it is passed up together with its data.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (1111 == resultCode) {
			setResult(1111);
			finish();
			overridePendingTransition(0, 0);
		}
		else if(requestCode == 10023 && resultCode == Activity.RESULT_CANCELED){
			setResult(Activity.RESULT_CANCELED, data);
			finish();
	        overridePendingTransition(0, 0);
		}
	}
    
    /**
     * Back opens the discard-data confirmation with jump value 1 and consumes the key; other keys
     * keep their default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showConfirmationDialogBox(false,1);
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}
    
    /**
     * Dispatches replies by action. A country reply fills mCountryList or userCountry only when
     * the response code, the error code and the data all show success, and it always cancels the
     * progress dialog.
     */
    class ResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("filter.killYourselfNow")) {
				finish();
			} else {
				Bundle b = intent.getExtras();
				if (b != null) {
					VMSCParsedResponse vpr = b.getParcelable("resultMetaData");
					if (intent.getAction().equalsIgnoreCase("filter.all.countries.list")){
						if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
								&& NetworkStatus.NO_ERROR == vpr.getErrorCode()
								&& vpr.getData() != null) {
							mCountryList = (CountriesList) vpr.getData();
						}
						UIUtil.cancelProgressDialog(ApplicationFormActivityPage2.this);
					}
					else if (intent.getAction().equalsIgnoreCase("filter.user.country")){
						if (VMSCResponseStatus.SUCCESS == vpr.getResponseCode()
								&& NetworkStatus.NO_ERROR == vpr.getErrorCode()
								&& vpr.getData() != null) {
							userCountry = (Country) vpr.getData();
						}
						UIUtil.cancelProgressDialog(ApplicationFormActivityPage2.this);
					}
					else if(intent.getAction().equalsIgnoreCase("filter.submitanswers")) {
						// In one app mode a specific response code ends the form: the shared
						// answers are cleared, a toast is shown and finishActivity(1) closes the
						// page.
						if(ApplicationStartPoint.getAppMode() == ApplicationMode.STATOIL && vpr != null && VMSCResponseStatus.NOT_STATOIL_EMPPLOYEE == vpr.getResponseCode()){
							Util.dataList.clearAll();
							UIUtil.showToast(ApplicationFormActivityPage2.this, getString(R.string.not_statoil_employee), Toast.LENGTH_SHORT);
							UIUtil.cancelProgressDialog(ApplicationFormActivityPage2.this);
							finishActivity(1);
						}
						else{
							// A successful reply must carry a non-blank form id. That id opens the
							// send screen, with this page's reference id as parent, and then this
							// page finishes. A success with no data shows nothing.
							if (vpr != null && NetworkStatus.NO_ERROR == vpr.getErrorCode()
									&& VMSCResponseStatus.SUCCESS == vpr.getResponseCode()) {
								if (vpr.getData() != null){
									StringClass formId = (StringClass)vpr.getData();
									if (formId != null && formId.getText() != null && !(formId.getText().trim().equalsIgnoreCase(""))){
										StatOilSendVMSActivity.clearAll();
										ReferenceId refId = new ReferenceId("id.applicationformSend", mReferenceId);
								    	Intent intentForm = new Intent(ApplicationFormActivityPage2.this, StatOilSendVMSActivity.class);
								    	intentForm.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								    	intentForm.putExtra("reference_id", refId);
								    	intentForm.putExtra("formid", formId.getText());
								    	startActivityForResult(intentForm, 10023);
								    	finish();
								        overridePendingTransition(0, 0);
									}
									else{
										UIUtil.showToast(ApplicationFormActivityPage2.this, ctx.getString(R.string.errortextmessage), Toast.LENGTH_SHORT);
									}
								}
							} 
							else if (vpr != null && VMSCResponseStatus.INTERNAL_ERROR == vpr.getResponseCode()) {
								UIUtil.showToast(ApplicationFormActivityPage2.this, ctx.getString(R.string.submit_form_error), Toast.LENGTH_SHORT);
							}
							else if (vpr != null && NetworkStatus.NO_INTERNET_CONNECTION == vpr.getErrorCode()) {
								UIUtil.showToast(ApplicationFormActivityPage2.this, ctx.getString(R.string.check_internet_settings), Toast.LENGTH_SHORT);
							}
							else if (vpr != null && NetworkStatus.LOW_INTERNET_CONNECTION == vpr.getErrorCode()) {
								UIUtil.showToast(ApplicationFormActivityPage2.this, ctx.getString(R.string.low_connectivity), Toast.LENGTH_SHORT);
							}
							else {
								UIUtil.showToast(ApplicationFormActivityPage2.this, ctx.getString(R.string.errortextmessage), Toast.LENGTH_SHORT);
							}
							// Runs after every branch except the app-mode exit above, which
							// cancels the dialog itself.
							UIUtil.cancelProgressDialog(ApplicationFormActivityPage2.this);
						}
						
					}
				}
			}
		}
	}
    
    /**
     * Dismisses any earlier dialog before building a new one, so only one confirmation is open at
     * a time. OK closes the page through finishActivity(jumpwhere), while Cancel only dismisses
     * the dialog.
     */
    void showConfirmationDialogBox(boolean isFromFooter,final int jumpwhere) {
		dialog = UIUtil.dismissDialog(dialog);
		dialog = UIUtil.showInformationDialogBox(ApplicationFormActivityPage2.this, false);
		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setText(getString(R.string.alertdialogtext));
		((TextView) dialog.findViewById(R.id.new_version)).setText(getString(R.string.formdatalostalert));
		((Button) dialog.findViewById(R.id.ok_delete)).setText(getString(R.string.buttonOK));
		((Button) dialog.findViewById(R.id.cancel_delete)).setText(getString(R.string.buttonCancel));
		((Button) dialog.findViewById(R.id.ok_delete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finishActivity(jumpwhere);
			}
		});

		((Button) dialog.findViewById(R.id.cancel_delete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		// For back, the dialog is dismissed here only when it was opened from the footer, and
		// returning false leaves the key to the dialog's default handling as well. Other keys
		// return true and are consumed.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean retVal = true;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (isFromFooter)
						dialog.dismiss();
					retVal = false;
					break;
				}
				return retVal;
			}
		});
		dialog.show();
	}
}
