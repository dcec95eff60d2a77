/*
 * Spinner adapter over a string array that draws each entry in black, at 15sp in the closed
 * spinner and 17sp in the open drop-down list. Both views reuse a recycled convertView when one is
 * given and take the label from the same array handed to the ArrayAdapter superclass.
 */
package com.zenvivo.convenient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SpinnerAdapter extends ArrayAdapter<String> {
	private String[] mStringArray;
	private Context mContext;

  public SpinnerAdapter(Context context, String[] stringArray) {
      super(context, android.R.layout.simple_spinner_item, stringArray);
      this.mContext = context;
      // Only the array reference is stored, so position must be a valid index into it and later
      // changes to its entries show on the next redraw.
      this.mStringArray = stringArray;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
	  if (convertView == null) {
		  convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
	   }
	  TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
	  textView.setText(mStringArray[position]);
	  // setTextSize(float) uses sp units, so the size follows the user's font-scale setting.
	  textView.setTextSize(17.0f);
	  textView.setTextColor(Color.BLACK);

	  return convertView;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
	  if (convertView == null) {
		   convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, parent, false);
	     }
	  TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
	  textView.setText(mStringArray[position]);
	  textView.setTextColor(Color.BLACK);
	  textView.setTextSize(15.0f);
	  return convertView;
  }
}
