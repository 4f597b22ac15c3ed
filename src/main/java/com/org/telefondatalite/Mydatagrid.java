/*
 * Builds a scrollable text grid from a flat array of strings and lets it be refilled later. The
 * constructor nests a header table, and under a vertical scroll view a data table, inside one
 * horizontal scroll view. It creates one TextView per cell with a one-pixel coloured spacer before
 * each, then measures the cells to align row heights and column widths. createmTable rewrites the
 * text and colours of those same cells and redoes the sizing. The static allwidth and
 * allmaxraw_heigth hold the totals from the last sizing by any instance.
 */
package com.org.telefondatalite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class Mydatagrid  implements  View.OnClickListener{
    
	public static int allwidth=0;
	public static int allmaxraw_heigth=10;
	/**
	 * Cell i of data row it is stored at i + it*intHead, so intField*intHead must not exceed 210.
	 * tr limits intField to 22 and hcell_array limits intHead to 10; larger values throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public 	TextView[] gcell_array= new TextView[210];
	private TextView[] hcell_array = new TextView[10];
	public TableRow[] tr = new TableRow[22];
	public int sizefont=10;
	/**
	 * Spacers of the most recently built data row.
	 */
	TextView[] tv;
	private TableLayout rootLayout;
	private TableLayout headLayout;
	private TableLayout tabLayout;
	private TableRow trh;
	
	private TableLayout mainRoot;
	/**
	 * ARGB colours: the spacers in colorgrid act as grid lines, and bgGrid is the default cell
	 * background.
	 */
	int colorgrid=0xffbebcaf;
	int bgGrid=0x99ece9d8;
	

	

	/**
	 * field holds the header texts at 0..intHead-1, followed by each data row. Data rows run from
	 * 1 to intField-1, so intField counts the header as row 0, and color needs intField-1 entries,
	 * one per data row.
	 */
	public Mydatagrid(Context context,int intHead,int intField,String[] field,int[]color,int fontsize) {
		sizefont =fontsize;
		mainRoot = null;
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(1, 1, 0, 0);

	    LinearLayout.LayoutParams llz = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
	       llz.setMargins(2,2,2,2);
	    TableRow.LayoutParams tlp=new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
	    		ViewGroup.LayoutParams.MATCH_PARENT,0.5f);
	    // Right and bottom margins of 1 px let the table's grid colour show as lines between
	    // cells.
	    tlp.setMargins(0, 0, 1, 1);
	    HorizontalScrollView scrollHead	= new HorizontalScrollView(context);
	    mainRoot= new TableLayout(context);
		mainRoot.setOrientation(LinearLayout.VERTICAL);
		rootLayout = new TableLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.WHITE);
		headLayout = new TableLayout(context);
		headLayout.setOrientation(LinearLayout.VERTICAL);
		headLayout.setLayoutParams(llz);
		// Header and data rows sit in separate TableLayouts, so their columns are not sized
		// together; the width pass at the end aligns them by hand.
		mainRoot.addView(scrollHead);
		scrollHead.addView(rootLayout);
		rootLayout.addView(headLayout);
		trh = new TableRow(context);
		trh.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, 
									ViewGroup.LayoutParams.WRAP_CONTENT));
		trh.setBackgroundColor(Color.WHITE);
		headLayout.addView(trh);

			for(int i = 0; i < intHead; i++){ 
				TextView ty = new TextView(context);
				ty.setGravity(Gravity.CENTER);
				// This 1-pixel-wide spacer before each header cell forms a vertical grid line.
				ty.setWidth(1);
				ty.setHeight(2*sizefont-1);
				ty.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizefont);
				ty.setBackgroundColor(colorgrid);
				trh.addView(ty);
				hcell_array[i] = new TextView(context);
				hcell_array[i].setGravity(Gravity.CENTER);
				hcell_array[i].setId(i);
				hcell_array[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,sizefont);
				hcell_array[i].setText(field[i]);
				hcell_array[i].setTextColor(Color.BLACK);
				hcell_array[i].setBackgroundColor(bgGrid);
				hcell_array[i].setHeight(2*sizefont-1);
				hcell_array[i].setLayoutParams(tlp);	
				trh.addView(hcell_array[i]);
				trh.setLayoutParams(llp);
				
		    }
		    ScrollView sv =new ScrollView(context);
		    rootLayout.addView(sv);
	    	tabLayout = new TableLayout(context);
		    tabLayout.setOrientation(LinearLayout.VERTICAL);
			tabLayout.setBackgroundColor(colorgrid);
			sv.addView(tabLayout);
			
		   // ===== добавляю строки таблицы =======================================
		   allmaxraw_heigth=10+6;
		   // allmaxraw_heigth starts at 16 and adds the height of each row's tallest cell.
		   for(int it = 1; it < intField; it++){
		   tr[it]= new TableRow(context);
		   tr[it].setLayoutParams(new ViewGroup.LayoutParams(
		                              ViewGroup.LayoutParams.WRAP_CONTENT, 
		                              ViewGroup.LayoutParams.WRAP_CONTENT));
		   tr[it].setBackgroundColor(Color.WHITE);
		   tabLayout.addView(tr[it]);
		   int maxraw_heigth=0;
		   tv=new TextView[intHead+1];
		   for(int i = 0; i < intHead; i++){
			   int ntlbcell=i+it*intHead;
			   tv[i] = new TextView(context);
			   tv[i].setGravity(Gravity.CENTER);
			   tv[i].setWidth(1);
			   tv[i].setBackgroundColor(colorgrid);
			   tr[it].addView(tv[i]);
			   gcell_array[ntlbcell] = new TextView(context);
			   gcell_array[ntlbcell].setId(ntlbcell);
			   gcell_array[ntlbcell].setGravity(Gravity.CENTER);
			   tr[it].setLayoutParams(llp);
			   gcell_array[ntlbcell].setLayoutParams(tlp);
			   if (i==2){
				   gcell_array[ntlbcell].setTypeface(Typeface.SANS_SERIF);
				   gcell_array[ntlbcell].setTextSize(TypedValue.COMPLEX_UNIT_PX,sizefont);
			   }	
			   else{gcell_array[ntlbcell].setTextSize(TypedValue.COMPLEX_UNIT_PX,sizefont);}
			   gcell_array[ntlbcell].setText(field[ntlbcell]);
		   	   gcell_array[ntlbcell].setBackgroundColor(bgGrid);
		   // Row colour code 2 paints the row green and 3 paints it pink; any other code keeps
		   // bgGrid.
		   if(color[it-1]==2)  gcell_array[ntlbcell].setBackgroundColor(0xcc99ff99);
			if(color[it-1]==3)  gcell_array[ntlbcell].setBackgroundColor(0xeeffcccc);   
			   {if((color[it-1]!=3)&(color[it-1]!=2))
				gcell_array[ntlbcell].setBackgroundColor(bgGrid);}
			   
			   gcell_array[ntlbcell].setTextColor(Color.BLACK);
			   tr[it].addView(gcell_array[ntlbcell]);
			   // measure(0,0) passes unspecified specs, so the cell reports the size its text
			   // needs. The row's tallest cell then sets the spacer height so the grid line spans
			   // the whole row.
			   gcell_array[ntlbcell].measure(0,0);
			   int height = gcell_array[ntlbcell].getMeasuredHeight();
			   if(maxraw_heigth < height) maxraw_heigth=height;
		   }
		   for(int i = 0; i < intHead; i++){
			   tv[i].setHeight(maxraw_heigth);
		   }
		   allmaxraw_heigth=allmaxraw_heigth+maxraw_heigth;

		   }
		     // Pads the total by five times the average height, averaged over intField rows
		     // including the header. Example: intField 3 with data rows 20 and 30 px tall gives
		     // 16+50=66, then 66/3=22, so the total is 66+110=176.
		     allmaxraw_heigth=allmaxraw_heigth+(allmaxraw_heigth/intField)*5;
			 // Starts at 6 px per column and adds each column's final width.
			 allwidth=intHead*6;
		 for(int i = 0; i < intHead; i++){
			 int maxwidth=0;
			 int ntlbcell;
			 for(int it = 1; it < intField; it++){
				 ntlbcell=i+it*intHead;
				 gcell_array[ntlbcell].measure(0,0);
				 int width = gcell_array[ntlbcell].getMeasuredWidth();
				 if(width > maxwidth) maxwidth=width;
			 }
			 hcell_array[i].measure(0,0);
			 int widthH = hcell_array[i].getMeasuredWidth();
		 	 ntlbcell=i+intHead;
		 	 // Whichever side is narrower is widened to match: either the header cell, or the
		 	 // first data row's cell, which sets that column's width in the data table. Example:
		 	 // widest data cell 80 and header 60 sets the header to 80 and adds 80 to allwidth.
		 	 if(maxwidth > widthH){hcell_array[i].setWidth(maxwidth);allwidth=allwidth+(maxwidth);}
		 	 else{gcell_array[ntlbcell].setWidth(widthH);allwidth=allwidth+(widthH);}
		 }	
		 
	}//конструктор Mydatagrid
	/**
	 * Returns the outer table for the caller to place in a layout.
	 */
	public View getView() {
		return mainRoot;
	}
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Reuses the cells made by the constructor, so intHead and intField must not exceed the
	 * constructor's values; no views are added or removed. Cells given a fixed width by setWidth
	 * earlier keep that width when measured again.
	 */
	public void createmTable(Context context,int intHead,int intField,String[] field,int[] color) {
		 
		   // ===== заполняю строки таблицы =======================================
		   allmaxraw_heigth=10+6;
		   int maxraw_heigth=0;
		   for(int it = 1; it < intField; it++){
			   maxraw_heigth=0;
			   for(int i = 0; i < intHead; i++){
				   int ntlbcell=i+it*intHead;

				   if (i==2){
					   gcell_array[ntlbcell].setTypeface(Typeface.SANS_SERIF);
					   gcell_array[ntlbcell].setTextSize(TypedValue.COMPLEX_UNIT_PX,sizefont);
				   }	
				   else{gcell_array[ntlbcell].setTextSize(TypedValue.COMPLEX_UNIT_PX,sizefont);}
				   gcell_array[ntlbcell].setText(field[ntlbcell]);
			   	   gcell_array[ntlbcell].setBackgroundColor(bgGrid);
			   	if(color[it-1]==2)  gcell_array[ntlbcell].setBackgroundColor(0xcc99ff99);
				if(color[it-1]==3)  gcell_array[ntlbcell].setBackgroundColor(0xeeffcccc);   
				   {if((color[it-1]!=3)&(color[it-1]!=2))
					gcell_array[ntlbcell].setBackgroundColor(bgGrid);}
				   
				   gcell_array[ntlbcell].setTextColor(Color.BLACK);
				   gcell_array[ntlbcell].measure(0,0);
				   int height = gcell_array[ntlbcell].getMeasuredHeight();
				   if(maxraw_heigth < height) maxraw_heigth=height;
			   }
			   for(int i = 0; i < intHead; i++){
				   tv[i].setHeight(maxraw_heigth);
			   }
			   allmaxraw_heigth=allmaxraw_heigth+maxraw_heigth;
			   }
			     // Same padding and column-width pass as in the constructor.
			     allmaxraw_heigth=allmaxraw_heigth+(allmaxraw_heigth/intField)*5;
				 allwidth=intHead*6;
			 for(int i = 0; i < intHead; i++){
				 int maxwidth=0;
				 int ntlbcell;
				 for(int it = 1; it < intField; it++){
					 ntlbcell=i+it*intHead;
					 gcell_array[ntlbcell].measure(0,0);
					 int width = gcell_array[ntlbcell].getMeasuredWidth();
					 if(width > maxwidth) maxwidth=width;
				 }
				 hcell_array[i].measure(0,0);
				 int widthH = hcell_array[i].getMeasuredWidth();
			 	 ntlbcell=i+intHead;
			 	 if(maxwidth > widthH){hcell_array[i].setWidth(maxwidth);allwidth=allwidth+(maxwidth);}
			 	 else{gcell_array[ntlbcell].setWidth(widthH);allwidth=allwidth+(widthH);}
			 }
	}
}//Mydatagrid
