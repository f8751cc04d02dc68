package com.velrotia.frame2d;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The Settings screen over the default shared preferences (res/xml/pref_draw2d.xml), with the
 * keys Draw2D.updateFromPref and Objs.DrawAll read. Every change is saved as it is made.
 */
public class Draw2DPreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_draw2d);
        // MainActivity reloads the settings only on RESULT_OK, so leaving by Back reports it.
        setResult(RESULT_OK);
    }
}
