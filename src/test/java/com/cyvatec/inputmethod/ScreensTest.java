/*
 * Walks through MainActivity's other screens under Robolectric, using ContactsTest's clickMenu and
 * text helpers. launch builds MainActivity with the package's launch intent. open presses a
 * toolbar item, checks the class of the activity it started and builds that activity.
 * assertSwipeLocks checks a pair of buttons that lock and unlock the swipe-to-close panel. The
 * tests cover the first-launch key pair and setup screen, the MyQr code and its copy, the Help
 * tabs, and the Settings and toast-only menu items.
 */
package com.cyvatec.inputmethod;

import static android.os.Looper.getMainLooper;
import static com.cyvatec.inputmethod.ContactsTest.clickMenu;
import static com.cyvatec.inputmethod.ContactsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.BottomNavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.r0adkll.slidr.widget.SliderPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The app's start: the launcher activity that the manifest names. */
    static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Builds MainActivity with the intent the package manager returns for launching this
        // package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static <T extends Activity> T open(Activity from, int menuItem, Class<T> screen) {
        clickMenu(from, menuItem);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the menu item started a different screen than expected, before that
        // screen is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The views bound to lockSlide and unlockSlide stop and allow again the swipe that closes the screen. */
    static void assertSwipeLocks(Activity activity, ViewGroup buttons, int lockIndex) {
        // The decor view's first child is taken as the Slidr SliderPanel that wraps the screen's
        // content.
        SliderPanel panel = (SliderPanel) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        buttons.getChildAt(lockIndex).performClick();
        // The buttons are taken by index: after the lock button at lockIndex, the panel must not
        // handle a touch down at 5,5.
        assertFalse(panel.onTouchEvent(down));
        buttons.getChildAt(lockIndex + 1).performClick();
        // After the unlock button right after it, the same touch down must be handled again.
        assertTrue(panel.onTouchEvent(down));
    }

    @Test
    public void firstLaunchSavesKeyPairAndSetupOpensInputMethodSettings() {
        MainActivity main = launch();
        SharedPreferences login = main.getSharedPreferences("login", Context.MODE_PRIVATE);
        // A first launch must store both halves of a key pair in the login preferences.
        assertFalse(login.getString("SAVED_PRIVAT_KEY", "").isEmpty());
        assertFalse(login.getString("SAVED_PUBLIC_KEY", "").isEmpty());
        Intent setup = shadowOf(main).getNextStartedActivity();
        // The first activity started on first launch must be Finish.
        assertEquals(Finish.class.getName(), setup.getComponent().getClassName());

        Finish finish = Robolectric.buildActivity(Finish.class, setup).setup().get();
        finish.findViewById(R.id.button3).performClick();
        // Finish's button3 must open the system input method settings by action.
        assertEquals("android.settings.INPUT_METHOD_SETTINGS", shadowOf(finish).getNextStartedActivity().getAction());
    }

    @Test
    public void myQrShowsThePublicKeyAsQrCodeAndCopiesItOnLongPress() throws Exception {
        MainActivity main = launch();
        String publicKey = main.getSharedPreferences("login", Context.MODE_PRIVATE).getString("SAVED_PUBLIC_KEY", "");
        MyQr myQr = open(main, R.id.action_micro, MyQr.class);

        ImageView image = myQr.findViewById(R.id.imageView2);
        // The shown bitmap's ARGB pixels are read into an array and binarized for zxing, so
        // decoding the QR code must yield the stored public key exactly.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap qr = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        assertEquals(publicKey, new QRCodeReader().decode(qr).getText());

        // A long press must put the public key on the clipboard and show the keyCopy toast.
        image.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) myQr.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(publicKey, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(myQr.getString(R.string.keyCopy), ShadowToast.getTextOfLatestToast());
        // In the image's parent, the lock button is child 1 and the unlock button is child 2.
        assertSwipeLocks(myQr, (ViewGroup) image.getParent(), 1);
    }

    @Test
    public void helpSwitchesBetweenEncryptionAndDecryptionHelp() throws Exception {
        Help help = open(launch(), R.id.action_settings2, Help.class);
        ImageView image = help.findViewById(R.id.imageView3);
        assertEquals(help.getString(R.string.helpCriptText), text(help, R.id.textView3));
        // Glide loads the GIF asynchronously, so the test polls up to 100 times, 50 ms apart with
        // a looper idle each time, about five seconds at most.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof GifDrawable); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(image.getDrawable() instanceof GifDrawable);

        BottomNavigationView navigation = help.findViewById(R.id.navigation);
        // Selecting the notifications tab must switch the title and text to the decryption help
        // and hide the GIF.
        navigation.setSelectedItemId(R.id.navigation_notifications);
        assertEquals(help.getString(R.string.help_decript), text(help, R.id.message));
        assertEquals(help.getString(R.string.helpDecriptText), text(help, R.id.textView3));
        assertEquals(View.INVISIBLE, image.getVisibility());

        // Returning to the dashboard tab must restore the encryption help and show the image
        // again.
        navigation.setSelectedItemId(R.id.navigation_dashboard);
        assertEquals(help.getString(R.string.help_cript), text(help, R.id.message));
        assertEquals(help.getString(R.string.helpCriptText), text(help, R.id.textView3));
        assertEquals(View.VISIBLE, image.getVisibility());
        // Here the lock button is child 3 of the image's parent and the unlock button is child 4.
        assertSwipeLocks(help, (ViewGroup) image.getParent(), 3);
    }

    @Test
    public void settingsItemOpensSettingsAndSoonItemToasts() {
        MainActivity main = launch();
        // action_settings must start Settings; open checks the class and builds the screen.
        open(main, R.id.action_settings, Settings.class);
        clickMenu(main, R.id.action_settings1);
        // action_settings1 is checked only by the text of its toast.
        assertEquals("Скоро", ShadowToast.getTextOfLatestToast());
    }
}
