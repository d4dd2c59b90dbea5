/*
 * Lets the user add a contact: a name typed by hand and a public key either typed or filled in
 * from a QR scan, saved as one row of the "contact" table through DatabaseHelper. The options menu
 * starts a ZXing scan, and onActivityResult copies the scanned text into keyField. The save button
 * checks that both fields are filled, that no row already has that name, and that the name has no
 * space, comma or period; only then does it insert the row and open MainActivity. The values
 * object is created once in onCreate and reused for every insert.
 */
package com.cyvatec.inputmethod;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class AddContact extends android.support.v7.app.AppCompatActivity {

    Toolbar toolbar;
    Button saveButton;
    EditText nameField, keyField;
    DatabaseHelper dbHelper;
    /**
     * Reused across clicks; each save puts the same two keys again, overwriting the values from
     * any earlier save.
     */
    ContentValues values;
    SQLiteDatabase database;



    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // A null result is treated as not coming from the scanner and is handed to the superclass
        // in the else branch.
        com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // Null contents means the scan ended without a code, for example when the user backs
            // out; a toast is shown and keyField keeps its old text.
            if (scanResult.getContents()==null){
                Toast.makeText(this, getResources().getText(R.string.youCelentScan), Toast.LENGTH_LONG).show();
            }
            else {
                keyField.setText(scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        saveButton = (Button)findViewById(R.id.button);
        nameField=(EditText)findViewById(R.id.editText);
        keyField=(EditText)findViewById(R.id.editText2);


        dbHelper = new DatabaseHelper(this);
        values = new ContentValues();


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened on each click rather than in onCreate.
                database = dbHelper.getWritableDatabase();
                // If either field is empty, the click does nothing and shows no message.
                if (!nameField.getText().toString().isEmpty() && !keyField.getText().toString().isEmpty()) {
                    // Exact match on name; any existing row with that name blocks the insert and
                    // shows the userEst toast.
                    Cursor c = database.query("contact", null, "name =?", new String[]{nameField.getText().toString()}, null, null, null);
                    if (c.moveToFirst()) {
                        Toast.makeText(AddContact.this, getResources().getText(R.string.userEst), Toast.LENGTH_LONG).show();
                    } else {
                        // For example, "Ann Lee" or "ann.lee" gets the neNado toast, while
                        // "annlee" goes on to be inserted.
                        if (nameField.getText().toString().contains(" ")
                                || nameField.getText().toString().contains(",")
                                || nameField.getText().toString().contains(".")) {
                            Toast.makeText(AddContact.this, getResources().getText(R.string.neNado), Toast.LENGTH_LONG).show();
                        }
                        else {
                            values.put("name", nameField.getText().toString());
                            values.put("youPublicKey", keyField.getText().toString());
                            database.insert("contact", null, values);
                            // A new MainActivity is started, and its onCreate reloads the whole
                            // list from the table, so the new row appears.
                            Intent mainIntent = new Intent(AddContact.this, MainActivity.class);
                            AddContact.this.startActivity(mainIntent);
                        }
                    }
                    // Reached on every path that opened the cursor, whether a duplicate was found,
                    // the name was refused or the row was inserted.
                    c.close();

                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.addcontact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id==R.id.action_micro){
            // Configure and start the QR code scanner
            com.google.zxing.integration.android.IntentIntegrator scanIntegrator = new com.google.zxing.integration.android.IntentIntegrator(this);
            // Only QR codes are accepted, the same format MyQr draws the public key in.
            scanIntegrator.setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.QR_CODE);

            scanIntegrator.setPrompt("Scan");
            // Camera 0 is the first camera the device lists; the beep is turned off.
            scanIntegrator.setCameraId(0);
            scanIntegrator.setBeepEnabled(false);
            scanIntegrator.initiateScan();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
