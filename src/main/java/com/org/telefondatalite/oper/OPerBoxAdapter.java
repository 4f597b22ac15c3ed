/*
 * Fills each row of the operator list with the number, name, operator and logo from an OperList
 * item. A tap on a row becomes a call prompt on the Opermain screen, so the static mcontext must
 * point at that screen before any row is tapped.
 */
package com.org.telefondatalite.oper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.org.telefondatalite.R;

import java.util.ArrayList;

public class OPerBoxAdapter extends BaseAdapter {
	Context ctx;
	LayoutInflater lInflater;
	public static Opermain mcontext;
	private final int IDD_EDIT = 0;
	ArrayList<OperList> objects;

	public OPerBoxAdapter(Context context, ArrayList<OperList> products) {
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

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every text, the image, the tag and the listener are set
		// again on each call.
		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.item_oper, parent, false);
		}
		OperList m = (OperList) getItem(position);
		((TextView) view.findViewById(R.id.tvNumber)).setText(m.number);
		((TextView) view.findViewById(R.id.tvname)).setText(m.name);
		((TextView) view.findViewById(R.id.operattxt)).setText(m.operator);
		// Logo drawables are looked up by the name "i" plus the logo number, and a missing one
		// yields id 0.
		int resid = ctx.getResources().getIdentifier("i" + m.logotip, "drawable", "com.org.telefondatalite");
		((ImageView) view.findViewById(R.id.ivImage)).setImageResource(resid);
		// The position stored as the tag lets the shared click listener find this row's item.
		view.setTag(position);
		view.setOnClickListener(myClick);
		return view;
	}

	// нажатие на строку предлагает позвонить на номер
	private View.OnClickListener myClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The number is put in Opermain.mess before the dialog is prepared, so the dialog sees
			// it.
			Opermain.mess = ((OperList) getItem((Integer) v.getTag())).number;
			mcontext.onPrepareDialog(IDD_EDIT, mcontext.dial);
			mcontext.showDialog(IDD_EDIT);
		}
	};
}
