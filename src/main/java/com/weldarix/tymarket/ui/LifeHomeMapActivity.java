/*
 * Shows no layout of its own: it passes on its two extras, adds zero coordinates and finishes.
 * Because it finishes, Back from the list skips this screen.
 */
package com.weldarix.tymarket.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry to the life homes of one province, started by SearchLifeHoseAddrListActiity with
 * "home_jscode" and "title_name". The map itself is off (TymarketConfig
 * FEATURE_TYMARKET_LIFEHOMEMAP_SUPPORT) and there is no map or location library, so this screen
 * goes straight on to the list of that province's homes. The user's position is unknown here,
 * which LocalAroundListActivity reads as 0,0.
 */
public class LifeHomeMapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, LocalAroundListActivity.class);
        // A missing extra is passed on as null, so LocalAroundListActivity receives exactly what
        // this screen was given.
        intent.putExtra("home_jscode", getIntent().getStringExtra("home_jscode"));
        intent.putExtra("title_name", getIntent().getStringExtra("title_name"));
        intent.putExtra("home_myLatitude", 0.0);
        intent.putExtra("home_mylongitude", 0.0);
        startActivity(intent);
        // Finishing right after the start keeps this empty screen out of the back stack.
        finish();
    }
}
