/*
 * Shows the about layout, and its close image ends the activity.
 */
package com.org.telefondatalite.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.org.telefondatalite.R;

/**
 * О программе.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Tapping closeImg only calls finish(), so there is no result and no other way out besides
		// the system back action.
		findViewById(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
