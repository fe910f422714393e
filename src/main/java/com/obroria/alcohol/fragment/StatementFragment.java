/*
 * A statement screen that inflates its layout, underlines the text of the web view and sends
 * clicks on it to WebLinkClickListener.
 */
package com.obroria.alcohol.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obroria.alcohol.R;
import com.obroria.alcohol.util.DebugLog;
import com.obroria.alcohol.util.HexCommands;

@SuppressLint("NewApi")
public class StatementFragment extends Fragment {
	public final String TAG = getClass().getName();
	public String label = null;

	/**
	 * In the shown code the label is only logged.
	 */
	public StatementFragment(String label){
		DebugLog.log(TAG, label);
		this.label = label;
	}

	// The system re-creates a restored fragment through this constructor.
	public StatementFragment(){
		this("");
	}
	
	private TextView webLink;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)  {
		View v = inflater.inflate(R.layout.fragment_statement_layout, null);
		webLink = v.findViewById(R.id.web);
		// setFlags replaces the whole flag set of the TextView's paint with the underline flag
		// alone, rather than adding underline to the existing flags.
		webLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The listener gets this fragment, so it can reach the fragment's activity or state when
		// the link is clicked.
		webLink.setOnClickListener(new WebLinkClickListener(this));
		// Like ActivityFragment, this turns HexCommands.onHomeScreen off whenever its view is created.
		HexCommands.onHomeScreen = false;
		return v;
	}
}
