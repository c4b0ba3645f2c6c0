/*
 * Turns a JSON text whose top-level "data" array holds objects with "name" and "id" into
 * ContactInfoAll entries, one per element, with the id stored as the profile id. The text is given
 * to the constructor, parseJson fills contactsData, and getContactsData reads the result. Each
 * parseJson call appends, so a second call adds every entry again.
 */
package JsonParsing;

import selnevik.vms.structs.ContactInfoAll;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	
	
	String response = "";
	ArrayList<ContactInfoAll> contactsData = new ArrayList<ContactInfoAll>();
	
	public JsonParser(String response) {
		this.response = response;
	}

	public ArrayList<ContactInfoAll> getContactsData() {
		return contactsData;
	}

	public void setContactsData(ArrayList<ContactInfoAll> contactsData) {
		this.contactsData = contactsData;
	}

	public void parseJson() {
		
		try {
			// Any JSONException, such as a missing key or a wrong type, ends the loop at that
			// element; entries added before it stay in the list and the error is only printed.
			JSONArray jArray = new JSONObject(response).getJSONArray("data");
			 
			for (int i = 0; i < jArray.length(); i++)
			{
			    JSONObject jObj = jArray.getJSONObject(i);
			    
			    String name = jObj.getString("name");
			    long id = jObj.getLong("id");
			   
			    ContactInfoAll cInfo = new ContactInfoAll(name);
			    cInfo.setFbProfileId(id);
			    
			    contactsData.add(cInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
}
