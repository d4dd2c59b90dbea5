/*
 * Serves as the home screen: it makes sure an RSA key pair exists, then lists contacts from the
 * "contact" table. loadKeys reads both keys from the "login" preferences; when either is missing,
 * it opens Finish and generates and stores a new pair as Base64 strings, which MyQr and Fon read
 * later. loadContacts fills the shared contacts list shown by ContactAdapter and adds a long-press
 * handler that offers deletion through a Snackbar. The floating action button opens AddContact,
 * and the menu opens MyQr, Settings or Help.
 */
package com.cyvatec.inputmethod;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class MainActivity extends android.support.v7.app.AppCompatActivity {
    Toolbar toolbar;
    SharedPreferences loginPrefs;
    final String privateKeyTag="privat";
    final String publicKeyTag="public";
    String privateKey,publicKey;
    ListView contactList;
    ArrayList<Contact> contacts = new ArrayList<>();
    ContactAdapter contactAdapter;
    DatabaseHelper dbHelper;
    ContentValues values;
    SQLiteDatabase database;

    void loadKeys(){
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        privateKey=loginPrefs.getString("SAVED_PRIVAT_KEY", "");
        publicKey=loginPrefs.getString("SAVED_PUBLIC_KEY", "");
        if (privateKey=="" || publicKey==""){

            // startActivity returns at once, so the pair below is generated and saved on this
            // thread while Finish opens.
            Intent mainIntent = new Intent(MainActivity.this, Finish.class);
            MainActivity.this.startActivity(mainIntent);


            try {

                // No initialize call is made, so the provider's default RSA key size is used.
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
                KeyPair kp = kpg.generateKeyPair();

                Key pub = kp.getPublic();
                Key pvt = kp.getPrivate();

                // Base64.DEFAULT inserts line breaks; Fon decodes with the same flag, and MyQr
                // puts this exact string, breaks included, into its QR code.
                String publicKeyToString = Base64.encodeToString(pub.getEncoded(), Base64.DEFAULT);
                String privateKeyToString=Base64.encodeToString(pvt.getEncoded(), Base64.DEFAULT);

                loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor editor = loginPrefs.edit();
                editor.putString("SAVED_PRIVAT_KEY",privateKeyToString);
                editor.putString("SAVED_PUBLIC_KEY",publicKeyToString);
                // commit writes before returning, so the keys are stored before loadContacts runs
                // and before any other screen reads them.
                editor.commit();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

        }
    }

    void loadContacts(){
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        values = new ContentValues();
        // Reads every row and every column; the id, name and youPublicKey columns are then looked
        // up by name.
        Cursor c= database.query("contact", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                System.out.println(c.getString(c.getColumnIndex("name")));
                // Inserting at index 0 puts each row in front of the previous ones, so the list
                // shows rows in reverse of the query's order.
                contacts.add(0, new Contact(c.getString(c.getColumnIndex("id")),c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("youPublicKey"))));

                // Set inside the loop, so an empty table leaves the list with no adapter and no
                // long-press handler; with rows, the same adapter is set again for each row.
                contactList.setAdapter(contactAdapter);
                contactList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   final View view, final int position, long id) {
                        final String id_contact=contacts.get(position).getId();//получаем id контакта в позиции position

                        // An indefinite Snackbar stays on screen until it is dismissed; the row is
                        // deleted only when its action is tapped.
                        Snackbar.make(view, getResources().getText(R.string.deleted)+contacts.get(position).getName(), Snackbar.LENGTH_INDEFINITE)
                                .setAction(getResources().getText(R.string.deleted), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Snackbar.make(view,getResources().getText(R.string.contactDel), Snackbar.LENGTH_LONG).show();
                                        // Deletes the row whose id was captured when the long
                                        // press happened, then removes the entry at that position
                                        // through the adapter.
                                        database.delete("contact","id= "+id_contact , null);
                                        contactAdapter.remove(contacts.get(position));
                                    }
                                }).show();
                        return true;
                    }
                });

            } while (c.moveToNext());




        }
        c.close();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        contactList = (ListView) findViewById(R.id.contactList);

        // The contacts list passed here is the same list loadContacts fills, so rows added there
        // show through this adapter.
        contactAdapter = new ContactAdapter(this, R.layout.castom_contact_list, contacts);


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(MainActivity.this, AddContact.class);
                MainActivity.this.startActivity(mainIntent);
            }
        });
        // Keys are handled first, then contacts; both run on every onCreate.
        loadKeys();
        loadContacts();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_micro) {
            Intent mainIntent = new Intent(MainActivity.this, MyQr.class);
            MainActivity.this.startActivity(mainIntent);
            return true;
        }

        if (id == R.id.action_settings) {
            Intent mainIntent = new Intent(MainActivity.this, Settings.class);
            MainActivity.this.startActivity(mainIntent);
            return true;
        }

          if (id == R.id.action_settings1) {
              Toast.makeText(this,"Скоро",Toast.LENGTH_LONG).show();
              return true;
        }
        if (id == R.id.action_settings2) {
            Intent mainIntent = new Intent(MainActivity.this, Help.class);
            MainActivity.this.startActivity(mainIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
