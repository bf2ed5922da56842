/*
 * Builds a plain list of four titles from string resources and turns a tap into the matching
 * screen. The first three rows open ShowHelpDocActivity with a "type" extra, and the last row
 * opens UserAgreement with no extras.
 */
package com.weldarix.tymarket.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.weldarix.tymarket.R;

/**
 * Help centre opened from the settings screen. It lists the help pages bundled with the app: the
 * three ShowHelpDocActivity pages and the user agreement.
 */
public class HelpActivity extends Activity {

	/**
	 * Row order matters: the first three titles must line up by index with DOC_TYPES, and any row
	 * past DOC_TYPES.length opens the user agreement.
	 */
	private static final int[] TITLES = { R.string.payment_problems, R.string.on_the_invoice,
			R.string.return_procedure, R.string.useragreement };

	/** The ShowHelpDocActivity type of each of the first three rows. */
	private static final int[] DOC_TYPES = { ShowHelpDocActivity.TYPE_PAYMENT_PROBLEM,
			ShowHelpDocActivity.TYPE_ON_THE_INVOICE, ShowHelpDocActivity.TYPE_RETURN_PROCEDURE };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_center);

		((TextView) findViewById(R.id.top_text)).setText(R.string.help_center);
		((Button) findViewById(R.id.top_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Resource ids are turned into strings up front, because the ArrayAdapter below is given
		// plain text.
		String[] names = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			names[i] = getString(TITLES[i]);
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// Positions 0 to 2 index DOC_TYPES, so position 1 sends TYPE_ON_THE_INVOICE;
				// position 3 falls to the else branch and opens the agreement.
				if (position < DOC_TYPES.length) {
					intent = new Intent(HelpActivity.this, ShowHelpDocActivity.class);
					intent.putExtra("type", DOC_TYPES[position]);
				} else {
					intent = new Intent(HelpActivity.this, UserAgreement.class);
				}
				startActivity(intent);
			}
		});
	}
}
