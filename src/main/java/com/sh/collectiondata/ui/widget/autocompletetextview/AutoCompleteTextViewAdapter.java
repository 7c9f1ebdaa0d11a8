/*
 * Adds only the row layout to ArrayAdapter; the row text and the filtering both come from
 * ArrayAdapter, which works on each item's toString.
 */
package com.sh.collectiondata.ui.widget.autocompletetextview;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Suggestion list of {@link MyAutoCompleteTextView}: the known stop names in the framework's
 * one-line drop-down rows, filtered by what is typed.
 */
public class AutoCompleteTextViewAdapter<T> extends ArrayAdapter<T> {
	public AutoCompleteTextViewAdapter(Context context, List<T> objects) {
		super(context, android.R.layout.simple_dropdown_item_1line, objects);
	}
}
