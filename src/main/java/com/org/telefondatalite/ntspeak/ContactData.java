/*
 * Looks up the contact that owns a phone number through the Android contacts provider. It fills
 * public fields with the contact's display name, postal address, note, company and job title, and
 * the label of the matching phone entry. Callers create an instance, call getcontacdata and then
 * read the fields. Every query after the first uses the contactId found by the phone lookup, and
 * those queries run only when a display name was found.
 */
package com.org.telefondatalite.ntspeak;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.PhoneLookup;

public class ContactData {

	
	/**
	 * Starts as a single space, so the first name token is appended after it; the other data
	 * fields stay null when the contact has no such data.
	 */
	public String Name1=" ";
	public String Name2=" ";
	public String Name3=" ";
	public String straddress;
	public String orgName;
	public String orgDolch;
	public String strprim;
	/**
	 * Stays empty unless one of the contact's phone rows matches the looked-up number exactly
	 * after normalisation.
	 */
	public String strphonetype="";

	public String contactName;
	public String contactId;
	

	public void getcontacdata(Context context,String numcontact) 
	{
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numcontact));
		String[] fieldsw = {PhoneLookup.DISPLAY_NAME,PhoneLookup._ID};
		Cursor  cursor = cr.query(uri,fieldsw,null,null, null);   
		if(cursor != null)
		{
	        // When several contacts match, the name and id of the last row are kept.
	        while (cursor.moveToNext()) 
	        {
				contactName = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
	            contactId = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
	        }
	        cursor.close();
		}
		String datasplit;
		String[] fieldsV;
		int probel=0;
		
		if (contactName!= null) 
		{	
			fieldsV = contactName.split(" ");
			probel = fieldsV.length;
			int i=0;
			// Non-empty space-separated tokens are joined with newlines, and empty tokens from
			// repeated spaces are skipped; for the name "A B C", Name1 becomes " A\nB\nC".
			while (probel>0) 
			{
				datasplit = fieldsV[i];
				if((!(datasplit.equals("")))&(!(datasplit.equals(" "))))
				{
				   if(i==0)
				   {
					  Name1 = Name1 + datasplit;  
				   }
				   else
				   { 
					  Name1 = Name1 + "\n" + datasplit;
				   } 
				}
			i=i+1;
			probel = probel - 1;
			}
			
 			cursor = cr.query(StructuredPostal.CONTENT_URI,null, 
 					StructuredPostal.CONTACT_ID + " = ?", new String[] { contactId }, null); 
			if(cursor.getCount()!=0)
			{
			    // Each postal row overwrites straddress, so the last one is kept, with its line
			    // breaks turned into spaces.
			    while (cursor.moveToNext()) 
			    {
			         straddress = cursor.getString(cursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS)); 
			         if(straddress!= null)
			         {
			        	 straddress=straddress.replaceAll("\n", " ");
			         }
			    }
			}
			cursor.close();
          
       	 	String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
       	 	String[] params = new String[] {contactId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};                
       	 	cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
       	 	// Only the first note row is read.
       	 	if (cursor.moveToFirst()) {
       	 		strprim = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
       	 	}
       	 	cursor.close();
       	 	
       	 	where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
       	 	params = new String[] {contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};                
       	 	cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
       	 	// Only the first organization row is read; DATA holds the company name and TITLE the
       	 	// job title.
       	 	if (cursor.moveToFirst()) {
       	 		orgName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
       	 		orgDolch = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
       	 	}
       	 	cursor.close();
       	 	
       	 	 

			String phonetype=null;
			String MainNumber=null;
						
			Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
		            null, 
		            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
		            new String[]{contactId}, null);
				        while (pCur.moveToNext()) 
				        { 
				        	phonetype = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));       
				        	// A missing type is treated as 2, which maps to "mobile" below.
				        	if(phonetype==null){phonetype="2";}
				        	MainNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				        	// Only digits, commas and plus signs remain, and a leading 8 becomes
				        	// +7, so "8 (916) 123" compares as "+7916123"; contentEquals matches
				        	// only if numcontact is already in this form.
				        	MainNumber=MainNumber.replaceAll("[^0-9,+]", "");
				        	MainNumber=MainNumber.replaceAll("^8", "+7");
							if(MainNumber.contentEquals(numcontact))
							{
								strphonetype=phonetype;
								// Type 1 maps to home, 2 to mobile and any other value to work;
								// with several matching rows the last one wins.
								if(strphonetype.equals("1"))
								{
									strphonetype="home";
								}
								else if(strphonetype.equals("2"))
								{
									strphonetype="mobile";
								}
								else
								{
									strphonetype="work";
								}
							}
				        }	
			pCur.close();
		}
	}
}
