/*
 * Adds stop-name suggestions and input cleaning to an AutoCompleteTextView. initData must be
 * called after construction: it adds a text watcher and loads the known stop names of one bus line
 * from the local database into a list. It then attaches an adapter over that list that suggests
 * after one typed character. The watcher strips emoji, spaces and newlines as the user types.
 */
package com.sh.collectiondata.ui.widget.autocompletetextview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.EmojiFilter;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.db.busline.DBManager;

import java.util.ArrayList;

@SuppressLint("AppCompatCustomView")
public class MyAutoCompleteTextView extends AutoCompleteTextView {
	private ArrayList<String> allString = new ArrayList<String>();
	private AutoCompleteTextViewAdapter arrayAdapter;
	private Context context;
	public MyAutoCompleteTextView(Context context) {
		super(context);
		this.context=context;
	}
	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
	}
	public void initData(Busline busline){
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rewriting the text fires this callback again; the second pass finds nothing left
				// to strip and stops, so no loop forms.
				String getString=getText().toString();
				String str = EmojiFilter.stringFilter(getString.toString(),0).replace(" ", "");
				str = str.replaceAll("\\n", "");
				if(!getString.equals(str)){
					setText(str);
					// Moves the cursor to the end after replacing the text.
					setSelection(str.length());
					return;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {	
			}
		});
		getData(busline);
		arrayAdapter =new AutoCompleteTextViewAdapter<String>(context,allString);
		// Suggestions appear after a single typed character.
		setThreshold(1);
		setAdapter(arrayAdapter);
	}

	/**
	 * A null busline leaves the list empty, so the adapter offers no suggestions.
	 */
	private void getData(Busline busline){
		if(busline != null) {
			ArrayList<String> stopAllList = DBManager.getInstance(ConApplication.context).queryStopKnown(busline.buslineId + "", busline.myId);

			if (stopAllList != null) {
				// remove(Object) drops only the first occurrence of each placeholder label.
				if (stopAllList.contains("线路始发站"))
					stopAllList.remove("线路始发站");
				if (stopAllList.contains("线路终点站"))
					stopAllList.remove("线路终点站");

				// The list only grows, so each extra initData call appends the names again and
				// adds another watcher.
				allString.addAll(stopAllList);
			}
		}
	}
}
