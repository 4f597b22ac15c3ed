/*
 * Adapter that shows each BDPNList row with its number, operator name and a drawable looked up by
 * the name "i" plus the row's logotip. Tapping the image puts the row's number into BDPNmain.mess
 * and opens the activity's delete dialog through the static mcontext, which BDPNmain.onResume
 * sets. The list passed in is held by reference, not copied.
 */
package com.org.telefondatalite.bdpn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.org.telefondatalite.R;

import java.util.ArrayList;

public class BoxBDAdapter extends BaseAdapter {
	
	Context ctx;
	LayoutInflater lInflater;
	/**
	 * Static so the click listener can reach the activity; it must be set before any row is
	 * tapped.
	 */
	public static BDPNmain mcontext;
	private final int IDD_EDIT = 0;
	ArrayList<BDPNList> objects;
	ImageView imgv;
    public Boolean on_check = false;
    CheckBox cbBuy;

	public BoxBDAdapter(Context context, ArrayList<BDPNList> products) {
		ctx = context;
		objects = products;
		lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return objects.size();
	}

	public Object getItem(int position) {
		return objects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when the list supplies one and inflates bdpn_item otherwise, then rebinds
	 * every field for this position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.bdpn_item, parent, false);
		}
		
		BDPNList m = getAdapterData(position);
		TextView tv;
		tv = (TextView) view.findViewById(R.id.tvNumber);
		tv.setText(m.number);
		tv.setTag(position);
		((TextView) view.findViewById(R.id.tvname)).setText(m.operator);
		((ImageView) view.findViewById(R.id.ivImage)).setImageResource(m.logotip);
        // For example, logotip 3 looks up drawable i3 in the app package; if no such drawable
        // exists, getIdentifier returns 0.
        int resid = ctx.getResources().getIdentifier("i"+m.logotip, "drawable", "com.org.telefondatalite");
        imgv = (ImageView) view.findViewById(R.id.ivImage);
        imgv.setImageResource(resid);
        imgv.setOnClickListener(myimagClickt);
        // The position tag is what the click listener reads back to find the row.
        imgv.setTag(position);        				
		return view;
	}
	// tapping the operator logo offers to delete the number
	private View.OnClickListener myimagClickt = new View.OnClickListener() {
		public void onClick(View v) {
			 int p = (Integer)v.getTag();
			 BDPNList m = getAdapterData(p);
	  	     String strnumber = m.number; 
	  	     BDPNmain.mess = strnumber;
	  	     // Fills the cached dialog with the chosen number before showDialog; showDialog with
	  	     // id 0 is served by the activity's onCreateDialog.
	  	     mcontext.onPrepareDialog(IDD_EDIT, mcontext.dial);    	      
	   	     mcontext.showDialog(IDD_EDIT);	   
	}
	};	
	private BDPNList getAdapterData(int position) {
		return (BDPNList) getItem(position);
	}	
}
