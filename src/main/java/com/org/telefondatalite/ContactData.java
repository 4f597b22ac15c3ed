/*
 * Looks up the contact that owns a phone number in the Android contacts provider and copies its
 * display name, postal address, nickname, note, company, job title and phone-type label into
 * public string fields. getcontacdata drives this: it resolves the number to a contact _ID and a
 * lookup key, then runs separate queries, each in its own try block. A failed query leaves its
 * field at the initial value while later queries still run. The static helpers getNik and
 * getNoteByPhoneNumber are steps of that sequence and can also be called alone.
 */
package com.org.telefondatalite;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactData {

	public String Name1 = "";
	public String straddress = "";
	public String strprim = "";
	public String orgName = "";
	public String orgDolch = "";
	/**
	 * Default kept when no phone row of the contact matches the number, or when its type has no
	 * case in the switch below.
	 */
	public String strphonetype = "mobile";
	public String nickname = "";
	/**
	 * Only getcontacdata fills this; the constructor does not reset it.
	 */
	public String contactName = "";

	public ContactData() {
		Name1 = "";
		straddress = "";
		strprim = "";
		orgName = "";
		orgDolch = "";
		strphonetype = "mobile";
		nickname = "";
	}

	/**
	 * Resolves the number through PhoneLookup to a lookup key, then reads DATA1 of that contact's
	 * first Note data row. Returns "" when there is no contact or note or a query throws;
	 * otherwise returns the note with its first HTCData element removed.
	 */
	public static String getNoteByPhoneNumber(Context context,
			String phoneNumber) {

		String[] projection = {
				// 0
				ContactsContract.PhoneLookup.LOOKUP_KEY };

		String NoteContact = "";
		try {
			Cursor cur = context.getContentResolver().query(
					Uri.withAppendedPath(
							ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(phoneNumber)), projection, null, null,
					null);
			if (cur.moveToFirst()) {

				String contact_id = cur.getString(0);

				String[] projection1 = {
						// 0
						ContactsContract.Contacts.Data.DATA1, };

				String[] whereParameters1 = { contact_id,
						ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE };
				Cursor cur1 = context.getContentResolver().query(
						ContactsContract.Data.CONTENT_URI, projection1,
						ContactsContract.Data.LOOKUP_KEY
								+ " = ? AND " + ContactsContract.Data.MIMETYPE
								+ " = ?", whereParameters1, null);

				if (cur1.moveToFirst()) {
					if (cur1.getString(0) != null && cur1.getString(0).length() != 0) {
						NoteContact = cur1.getString(0);

					}
				}
				cur1.close();
				if (!NoteContact.equals(""))
					NoteContact = RemoveHTCData(NoteContact);

			} else {

				cur.close();
				return "";
			}
			cur.close();

			return NoteContact;
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Reads Nickname.NAME from the first nickname data row whose CONTACT_ID equals contactid; a
	 * missing row, a null name or any exception gives "".
	 */
	public static String getNik(Context context, String contactid) {
		String nik = "";
		try {
			Uri URI_NICK_NAME = ContactsContract.Data.CONTENT_URI;
			String SELECTION_NICK_NAME = ContactsContract.CommonDataKinds.Nickname.CONTACT_ID
					+ " = ? AND "
					+ ContactsContract.Data.MIMETYPE
					+ " = ?";
			String[] SELECTION_ARRAY_NICK_NAME = {
					String.valueOf(contactid),
					ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE };
			Cursor currNickName = context
					.getContentResolver()
					.query(URI_NICK_NAME, null, SELECTION_NICK_NAME,
							SELECTION_ARRAY_NICK_NAME, null);

			if (currNickName.getCount() > 0) {
				currNickName.moveToFirst();

				int indexNickName = currNickName
						.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME);
				nik = currNickName.getString(indexNickName);

				if (nik == null)
					nik = "";
			}
			currNickName.close();
		} catch (Exception e) {

		}

		return nik;
	}

	/**
	 * Deletes only the first <HTCData ...>...</HTCData> element, and because . does not match line
	 * breaks here, an element whose content spans lines is kept. Example: "Call after
	 * 5<HTCData>x</HTCData>" becomes "Call after 5".
	 */
	private static String RemoveHTCData(String s) {
		final String REGEX = "<HTCData\\b[^>]*>(.*?)</HTCData>";

		s = s.replaceFirst(REGEX, "");

		if (s.length() == 0)
			return "";

		return s;

	}
	

	/**
	 * Fills the fields for strphone in a fixed order: name, address, nickname, note, organization,
	 * phone type. Fields are only written, never cleared first, and Name1 is appended to, so each
	 * call adds to its previous value.
	 */
	@SuppressLint("NewApi")
	public void getcontacdata(Context context, String strphone) {
				
		ContentResolver cr = context.getContentResolver();
		String contactId ="";

		
		
		String[] projection = {
		// 0
		// 1
		ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup._ID };
		
		try {
			Cursor c = cr.query(Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(strphone)), projection, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					// If reading either column throws, both values are cleared so the check below
					// returns early.
					try {
						contactName = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
						contactId = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
					} catch (Exception e) {
						c.close();
						contactName = "";
						contactId = "";
					}
				}
				c.close();
			}
			if (contactId == null)
				contactId = "";
			if (contactName == null)
				contactName = "";

			// No matching contact: return here, skipping every later query and leaving the other
			// fields at their initial values.
			if (contactId.equals(""))
				return;

			// A blank name becomes two spaces, and splitting that yields no non-empty word, so
			// Name1 stays unchanged.
			if (contactName.equals(""))
				contactName = "  ";

			// Each space-separated word goes on its own line, and empty pieces from repeated
			// spaces are skipped. Example: "Ab  Cd Ef" splits to [Ab, , Cd, Ef] and gives
			// "Ab\nCd\nEf". A leading space makes index 0 empty, so the first kept word then
			// starts with a line break.
			String[] result = contactName.split(" ");

			for (int m = 0; m < result.length; m++) {
				if (!result[m].equals("")&!result[m].equals(" ") )
					if (m == 0) 
						Name1 = Name1 + result[m];
					 else 
						Name1 =Name1 + "\n"+ result[m];

			}
		} catch (Exception e1) {
		}
		
	  try{
		// The address step needs the lookup key rather than _ID, so it repeats the PhoneLookup
		// query and selects LOOKUP_KEY.
		Cursor cur = context.getContentResolver()
				.query(Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(strphone)),
						new String[] { ContactsContract.PhoneLookup.LOOKUP_KEY }, null, null,
						null);

		if (cur.moveToFirst()) {
			
			String contact_id = cur.getString(0);

			Cursor addrCur = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, null,
					ContactsContract.Data.LOOKUP_KEY + " = ? AND "
							+ ContactsContract.Data.MIMETYPE + " = ?",
					new String[] {
							contact_id,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE },
					null);
			if (addrCur.moveToFirst()) {
				try {
				straddress = addrCur.getString(addrCur
						.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
				addrCur.close();
					}catch (Exception e) {straddress ="";}
			}
			addrCur.close();

			if (straddress == null)
				straddress = "";
			if (straddress.equals("")) {
			} else {			
				// Formatted addresses can contain line breaks; they are flattened to a single line
				// joined by spaces.
				straddress = straddress.replaceAll("\n", " ");
			}
		}
		cur.close();
			   }catch (Exception e1) {
		}

		       		
		// contactId is non-empty here because of the early return above.
		nickname= getNik(context,contactId);

		strprim =getNoteByPhoneNumber(context,strphone);
		try{
			// Organization step: the first Organization row supplies company and job title, with
			// each null mapped to "".
			Cursor cur = context
					.getContentResolver()
					.query(Uri.withAppendedPath(
							ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(strphone)),
							new String[] { ContactsContract.PhoneLookup.LOOKUP_KEY },
							null, null, null);
			
			if (cur.moveToFirst()) {

				String contact_id = cur.getString(0);

				Cursor orgCur = context
						.getContentResolver()
						.query(ContactsContract.Data.CONTENT_URI,
								null,
								ContactsContract.Data.LOOKUP_KEY
										+ " = ? AND "
										+ ContactsContract.Data.MIMETYPE
										+ " = ?",
								new String[] {
										contact_id,
										ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE },
								null);

				if (orgCur.moveToFirst()) {
					String Company="";
					String Title="";
					
					int companyIndex = orgCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);
			        Company = orgCur.getString(companyIndex);
			        if (Company==null)Company="";
			        orgName=Company;

			        int Dolg = orgCur
			                .getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE);
			        Title = orgCur.getString(Dolg);
					if (Title==null)Title="";
					orgDolch=Title;
			        				
				}
				orgCur.close();

			}
			cur.close();
		}catch (Exception e1) {}	
		
				
		// Holds the TYPE column as text; it is parsed only for a row whose number matches.
		String phonetype ="0";
		
		try{
		// Walks every phone row of the contact; when several rows match, the last match sets
		// strphonetype.
		Cursor pCur = cr.query(
				 Uri.parse("content://com.android.contacts/data/phones"),
				 null,
                 ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                 new String[] {contactId}, null);
		
		while (pCur.moveToNext()) {
			    phonetype = pCur.getString(pCur
			                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
		        
			    String MainNumber = pCur.getString(pCur
			            .getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER));
			    
			   // Both numbers are normalized the same way: every character except digits, comma
			   // and plus is dropped, then a leading 8 becomes +7. Example: "8 (912) 345-67-89"
			   // and "+7 912 345 67 89" both become "+79123456789" and match. Normalizing strphone
			   // again on later rows changes nothing further.
			   MainNumber=MainNumber.replaceAll("[^0-9,+]","");
			   MainNumber=MainNumber.replaceAll("^8","+7");
			   strphone=strphone.replaceAll("[^0-9,+]","");
			   strphone=strphone.replaceAll("^8","+7");
			  
                if (MainNumber.equals(strphone)) {
                
	                int intphonetype=Integer.parseInt(phonetype);
					
	                // Maps the type code to a label. Custom types use the row's LABEL, some codes
	                // use app string resources, others use fixed English words, a few of them
	                // split over two lines. An unlisted code keeps the previous value.
	                switch(intphonetype){
						
	                case Phone.TYPE_CUSTOM:{
						int lblIndex = pCur
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
						strphonetype = pCur.getString(lblIndex);
						
						break;}
                    case Phone.TYPE_HOME:
	                	strphonetype ="home";break;
                	case Phone.TYPE_MOBILE:
                		strphonetype ="mobile";break;
                	case Phone.TYPE_WORK:
                		strphonetype ="work";break;
                    case Phone.TYPE_FAX_WORK:
                		strphonetype =context.getString(R.string.auto1);break;
                    case Phone.TYPE_FAX_HOME:
                        strphonetype =context.getString(R.string.auto2);break;
                    case Phone.TYPE_PAGER:
                        strphonetype =context.getString(R.string.auto3);break;
                    case Phone.TYPE_OTHER:
                    	strphonetype =context.getString(R.string.auto4);break;
                    case Phone.TYPE_CALLBACK:
                    	strphonetype =context.getString(R.string.auto5);break;
                    case Phone.TYPE_CAR:
                    	strphonetype =context.getString(R.string.auto6);break;
	                case Phone.TYPE_COMPANY_MAIN:
                        strphonetype ="COMPANY\nMAIN";break;
                    case Phone.TYPE_ISDN:
                        strphonetype ="ISDN";break;
                    case Phone.TYPE_MAIN: 
                        strphonetype ="MAIN";break;
                    case Phone.TYPE_OTHER_FAX:
                        strphonetype ="OTHER\nFAX";break;
                    case Phone.TYPE_RADIO:
                        strphonetype ="RADIO";break;
                    case Phone.TYPE_TELEX:
                        strphonetype ="TELEX";break;
                    case Phone.TYPE_TTY_TDD:
                        strphonetype = "TTY\nTDD";break;
                    case Phone.TYPE_WORK_MOBILE:
                        strphonetype = "WORK\nMOBILE";break;  
                    case Phone.TYPE_WORK_PAGER:
                            strphonetype ="WORK\nPAGER";break;
                    case Phone.TYPE_ASSISTANT:
                        strphonetype ="ASSISTANT";break; 
                    case Phone.TYPE_MMS:
                        strphonetype =   "MMS";break;
                    default: break;
	                
	                }				
                }
		}
		        pCur.close();
		}catch (Exception e1) {}
			}


}
