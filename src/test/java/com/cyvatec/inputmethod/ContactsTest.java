/*
 * Exercises the contact screens under Robolectric. The static helpers write rows straight into the
 * contact table through DatabaseHelper, count them, read view texts, press toolbar menu items and
 * start MainActivity to read its contact list. Each test combines these helpers to check listing
 * order, adding, input validation, QR scanning and deletion. Several helpers idle the main looper,
 * so queued main-thread work has run before views are used. ScreensTest reuses text and clickMenu.
 */
package com.cyvatec.inputmethod;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    static void saveContact(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The key column gets "key" plus the name, so Anna is stored with the key keyAnna.
        values.put("youPublicKey", "key" + name);
        // Each call opens a new helper on the test application, so rows land in the same
        // contacts.db that the activities read.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("contact", null, values);
    }

    static long contactCount() {
        // Counts every row of the contact table, whichever screen or helper inserted it.
        return DatabaseUtils.queryNumEntries(new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), "contact");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void clickMenu(Activity activity, int id) {
        // Idling first lets queued main-thread work finish before the toolbar menu is looked up
        // and its item performed.
        shadowOf(getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    static ListView shownList(Intent intent) {
        // setup() drives the activity through create, start and resume. The idle that follows lets
        // the list fill before it is returned.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return main.findViewById(R.id.contactList);
    }

    static String row(ListView list, int position) {
        // Reads the child view at a position. This equals the adapter position only while the list
        // shows from its top.
        return ((TextView) list.getChildAt(position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void listShowsSavedContactsNewestFirst() {
        saveContact("Anna");
        saveContact("Boris");
        ListView list = shownList(null);
        // Two rows saved as Anna then Boris must come back reversed, which shows the list is
        // ordered newest first.
        assertEquals(2, list.getChildCount());
        assertEquals("Boris", row(list, 0));
        assertEquals("Anna", row(list, 1));
    }

    @Test
    public void fabOpensAddContactWhichSavesAndReturnsToTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the first launch's setup screen
        // The launch already queued one started activity, so after it is taken, the next intent
        // read is the AddContact one the FAB starts.
        main.findViewById(R.id.fab).performClick();
        AddContact add = Robolectric.buildActivity(AddContact.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ((EditText) add.findViewById(R.id.editText)).setText("Vera");
        ((EditText) add.findViewById(R.id.editText2)).setText("keyVera");
        add.findViewById(R.id.button).performClick();
        assertEquals(1, contactCount());
        // The intent AddContact starts after saving is fed to a new MainActivity, whose top row
        // must be the new contact.
        assertEquals("Vera", row(shownList(shadowOf(add).getNextStartedActivity()), 0));
    }

    @Test
    public void addRefusesTakenNamesSeparatorsAndEmptyFields() {
        // Anna already exists, so reusing that name must raise the userEst toast and save nothing.
        saveContact("Anna");
        AddContact add = Robolectric.buildActivity(AddContact.class).setup().get();
        EditText name = add.findViewById(R.id.editText);
        EditText key = add.findViewById(R.id.editText2);

        name.setText("Anna");
        key.setText("other");
        add.findViewById(R.id.button).performClick();
        assertEquals(add.getString(R.string.userEst), ShadowToast.getTextOfLatestToast());
        // Names with a space, comma or dot each raise the neNado toast. The reset makes sure the
        // toast read belongs to this click.
        for (String bad : new String[]{"Iv an", "Iv,an", "Iv.an"}) {
            ShadowToast.reset();
            name.setText(bad);
            add.findViewById(R.id.button).performClick();
            assertEquals(bad, add.getString(R.string.neNado), ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        name.setText("");
        add.findViewById(R.id.button).performClick();
        name.setText("Ivan");
        key.setText("");
        add.findViewById(R.id.button).performClick();

        // The clicks with an empty name or an empty key must be refused silently: no toast, no row
        // beyond the preset Anna, and no started activity.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(1, contactCount());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void scanMenuStartsQrScannerAndFillsKeyOrToastsWhenCancelled() {
        AddContact add = Robolectric.buildActivity(AddContact.class).setup().get();
        clickMenu(add, R.id.action_micro);
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        // The scan must be started for a result on the zxing CaptureActivity, limited to QR codes.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());
        assertEquals("QR_CODE", scan.intent.getStringExtra("SCAN_FORMATS"));
        // An OK result carries the decoded text in SCAN_RESULT, which must land in the key field.
        shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "scannedKey"));
        assertEquals("scannedKey", text(add, R.id.editText2));

        clickMenu(add, R.id.action_micro);
        // A cancelled result with no data must show the youCelentScan toast instead.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(add.getString(R.string.youCelentScan), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressThenSnackbarActionDeletesTheContact() {
        saveContact("Anna");
        saveContact("Boris");
        ListView list = shownList(null);
        // Long-pressing row 0, the newest contact Boris, must raise a snackbar whose action reads
        // the deleted text. trim absorbs stray spaces in the resource.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(getMainLooper()).idle();
        Activity main = (Activity) list.getContext();
        TextView action = main.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(main.getString(R.string.deleted).trim(), action.getText().toString().trim());
        action.performClick();
        shadowOf(getMainLooper()).idle();

        // After the action, one row remains in both the table and the adapter, Anna stays, and the
        // snackbar text becomes contactDel.
        assertEquals(1, contactCount());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Anna", row(list, 0));
        assertEquals(main.getString(R.string.contactDel), text(main, android.support.design.R.id.snackbar_text));
    }
}
