/*
 * Shows the activity_settings layout and does nothing else.
 */
package com.cyvatec.inputmethod;

import android.os.Bundle;

public class Settings extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

    }
}
