/*
 * Shows a screen whose button opens the system input-method settings; MainActivity starts it when
 * no key pair is stored yet.
 */
package com.cyvatec.inputmethod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Finish extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        Button resetButton = (Button) findViewById(R.id.button3);
        resetButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // This action string opens the input-method settings screen; no onActivityResult
                // is defined here, so request code 0 and its result go unused.
                Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
                startActivityForResult(intent, 0);
            }
        });
    }
}
