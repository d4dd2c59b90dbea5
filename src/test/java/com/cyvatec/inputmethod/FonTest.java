/*
 * Tests the Fon service's overlay windows under Robolectric. Before each test, MainActivity's
 * setup stores a key pair, and the clipboard gets a message encrypted with that public key.
 * Creating Fon adds a floating button window. A click on the button opens a popup that shows the
 * decrypted text, and the popup's close button removes the overlays and stops the service. Further
 * tests cover clipboards without such a message, a long press, and dragging the button with its
 * saved position.
 */
package com.cyvatec.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FonTest {
    /**
     * The test application context, shared by the setup and by the clipboard and preference
     * checks.
     */
    Context app = RuntimeEnvironment.getApplication();

    /** Copies a message for the key pair that MainActivity saves, as the keyboard would: a 4-character prefix, then RSA and Base64. */
    @Before
    public void copyEncryptedMessage() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Reads the Base64 X.509 public key that MainActivity's setup stored in the login
        // preferences.
        String publicKey = app.getSharedPreferences("login", Context.MODE_PRIVATE).getString("SAVED_PUBLIC_KEY", "");
        Cipher rsa = Cipher.getInstance("RSA");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, 0))));
        // Encrypts the UTF-8 bytes of a Cyrillic greeting with RSA, then Base64-encodes them with
        // the default flags 0.
        String message = Base64.encodeToString(rsa.doFinal("Привет, Анна".getBytes("UTF-8")), 0);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", "cvt:" + message));
    }

    /** Fon's overlay windows, without the activity's own. */
    static List<View> overlays(Fon fon) {
        // Copies the shadow window manager's view list, so the filtering below leaves it
        // unchanged.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(fon.getSystemService(Context.WINDOW_SERVICE))).getViews());
        // Keeps only TYPE_PHONE windows, the overlay type; activity windows use other types and
        // are dropped.
        views.removeIf(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_PHONE);
        return views;
    }

    @Test
    public void tapShowsDecryptedMessageAndCloseStopsService() {
        Fon fon = Robolectric.buildService(Fon.class).create().get();
        View button = overlays(fon).get(0);
        // With no saved position, the button starts at x 0, y 100.
        assertEquals(0, ((WindowManager.LayoutParams) button.getLayoutParams()).x);
        assertEquals(100, ((WindowManager.LayoutParams) button.getLayoutParams()).y);

        button.performClick();
        // The popup is added as the second overlay window, after the button.
        View popup = overlays(fon).get(1);
        assertEquals("Привет, Анна", ((TextView) popup.findViewById(R.id.textView)).getText().toString());
        popup.findViewById(R.id.button2).performClick();
        // Closing the popup removes both the popup and the button, leaving no overlay windows.
        assertEquals(0, overlays(fon).size());
        assertTrue(shadowOf(fon).isStoppedBySelf());
    }

    @Test
    public void clipboardWithoutEncryptedMessageStillShowsButtonAndPopup() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Three clipboards: empty, plain text without the prefix, and the prefix followed by text
        // that is not Base64. None may stop the button or the popup from opening.
        for (ClipData copied : new ClipData[] {null, ClipData.newPlainText("text", "ok"), ClipData.newPlainText("text", "cvt:не Base64")}) {
            if (copied == null) clipboard.clearPrimaryClip(); else clipboard.setPrimaryClip(copied);
            Fon fon = Robolectric.buildService(Fon.class).create().get();
            overlays(fon).get(0).performClick();
            assertEquals(2, overlays(fon).size());
            overlays(fon).get(1).findViewById(R.id.button2).performClick();
        }
    }

    @Test
    public void longPressClosesButtonAndThenPopupCloses() throws InterruptedException {
        Fon fon = Robolectric.buildService(Fon.class).create().get();
        View button = overlays(fon).get(0);
        button.performClick();
        // The down and up events are separated by more than the long-press timeout, so the pair
        // counts as a long press rather than a tap.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(ViewConfiguration.getLongPressTimeout() + 100);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // After the long press, only one overlay remains: the popup opened by the earlier click.
        assertEquals(1, overlays(fon).size());
        shadowOf(Looper.getMainLooper()).idle();
        // Once queued work has run, closing that popup removes it and stops the service.
        overlays(fon).get(0).findViewById(R.id.button2).performClick();
        assertEquals(0, overlays(fon).size());
        assertTrue(shadowOf(fon).isStoppedBySelf());
    }

    @Test
    public void buttonStartsAtSavedPositionMovesAndSavesWhereDragEnds() {
        SharedPreferences position = app.getSharedPreferences("position", Context.MODE_PRIVATE);
        // commit writes synchronously, so the service created next reads 30 and 40.
        position.edit().putInt("SAVED_X", 30).putInt("SAVED_Y", 40).commit();
        View button = overlays(Robolectric.buildService(Fon.class).create().get()).get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        assertEquals(30, params.x);
        assertEquals(40, params.y);

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 120, 0));
        // Moving 50 right and 20 down from the down point shifts the button by the same amounts:
        // 30 + 50 gives x 80, and 40 + 20 gives y 60.
        assertEquals(80, params.x);
        assertEquals(60, params.y);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 120, 0));
        // Lifting the finger stores the final position back under SAVED_X and SAVED_Y.
        assertEquals(80, position.getInt("SAVED_X", 0));
        assertEquals(60, position.getInt("SAVED_Y", 0));
    }
}
