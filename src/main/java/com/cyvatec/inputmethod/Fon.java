/*
 * Runs as a background service that puts a draggable floating button over other apps and, on tap,
 * decrypts the clipboard with the RSA private key kept in the "login" preferences. The clipboard
 * text is expected to be a four-character prefix followed by Base64 ciphertext: the prefix is
 * dropped, the rest decoded and decrypted, and the UTF-8 result shown in a popup one third of the
 * screen high. onCreate runs the decryption once into decryptedText, then showFloatingButton
 * places the button at the spot saved in the "position" preferences. Each tap inflates a fresh
 * popup and runs decryptClipboard again into that popup's TextView. The popup's button removes
 * both windows and stops the service, and dragging saves the button's new position when the finger
 * lifts.
 */
package com.cyvatec.inputmethod;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Fon extends Service {
    private WindowManager windowManager;
    private ImageView floatingButton;
    SharedPreferences loginPrefs;
    /**
     * Set only when a popup is inflated; decryptClipboard writes to it, so the click handler
     * assigns it before calling that method.
     */
    TextView decryptedView;
    String decryptedText;
    SharedPreferences positionPrefs;

    /**
     * Takes the first item of the primary clip, drops its first four characters, Base64-decodes
     * the remainder and decrypts it with the PKCS#8 private key that MainActivity stored as
     * Base64. Every checked failure is thrown to the caller. A clip shorter than four characters,
     * or an empty clipboard, ends in a RuntimeException, which the callers also catch. The view is
     * updated only after decryption succeeds, so on any failure it keeps the text it had before.
     */
    void decryptClipboard() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        ClipData.Item item=clipboard.getPrimaryClip().getItemAt(0);
        String clipText=item.getText().toString();
        String substr=clipText.substring(4);
        String privatKeyString=loginPrefs.getString("SAVED_PRIVAT_KEY", "");

            // Giving only "RSA" leaves the mode and padding to the provider's default.
            Cipher decryptRSA = Cipher.getInstance("RSA");
            byte[] encPrivKey = android.util.Base64.decode(privatKeyString, android.util.Base64.DEFAULT);
            PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(encPrivKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            java.security.PrivateKey mKey = keyFactory.generatePrivate(privKeySpec);
            byte[] encryptedMessage = android.util.Base64.decode(substr,android.util.Base64.DEFAULT);
            decryptRSA.init(Cipher.DECRYPT_MODE,mKey);
            // One doFinal handles a single RSA block, so the ciphertext can be no longer than the
            // key's modulus.
            byte[] decryptedData = decryptRSA.doFinal(encryptedMessage);
            decryptedText = new String(decryptedData,"UTF-8");
        decryptedView.setText(decryptedText);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is meant to be started, not bound; returning null refuses any bind request.
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();

        // "login" holds the Base64 key pair that MainActivity generates; "position" holds the
        // button's last x and y.
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        positionPrefs=getSharedPreferences("position",MODE_PRIVATE);


        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Same steps as decryptClipboard, but no popup exists yet, so the result only lands in
        // decryptedText. Any failure, including an empty or too short clip, is printed and the
        // button is still shown.
        try {
        ClipData.Item item=clipboard.getPrimaryClip().getItemAt(0);
        String clipText=item.getText().toString();
        String substr=clipText.substring(4);
        String privatKeyString=loginPrefs.getString("SAVED_PRIVAT_KEY", "");
            Cipher decryptRSA = Cipher.getInstance("RSA");
            byte[] encPrivKey = android.util.Base64.decode(privatKeyString, android.util.Base64.DEFAULT);
            PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(encPrivKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            java.security.PrivateKey mKey = keyFactory.generatePrivate(privKeySpec);
            byte[] encryptedMessage = android.util.Base64.decode(substr,android.util.Base64.DEFAULT);
            decryptRSA.init(Cipher.DECRYPT_MODE,mKey);
            byte[] decryptedData = decryptRSA.doFinal(encryptedMessage);
            decryptedText = new String(decryptedData,"UTF-8");
            
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        showFloatingButton();
    }

    /**
     * Builds the floating button with a tap handler that opens the decryption popup and a touch
     * handler that drags the button. The windowManager field is assigned further down, before any
     * tap or touch can reach the handlers that use it.
     */
    void showFloatingButton(){
        floatingButton = new ImageView(this);
        floatingButton.setImageResource(R.drawable.btn_keyboard_key_active_lxx_dark);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final WindowManager window = (WindowManager)getSystemService(WINDOW_SERVICE);
                Display screen = window.getDefaultDisplay();
                // The popup spans the full screen width and a third of its height; for example, a
                // 1080x1920 screen gives a 1080x640 popup. TYPE_PHONE draws it over other apps,
                // and FLAG_NOT_FOCUSABLE leaves keyboard focus with the app underneath.
                final WindowManager.LayoutParams popup = new WindowManager.LayoutParams(screen.getWidth(),
                        screen.getHeight()/3,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                popup.x = 0;
                popup.y = 0;
                LayoutInflater inflater = (LayoutInflater) Fon.this.getSystemService(Fon.this.LAYOUT_INFLATER_SERVICE);

                final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_button, null);
                Button popupBtn = (Button) layout.findViewById(R.id.button2);
                decryptedView=(TextView) layout.findViewById(R.id.textView);
                // This placeholder stays visible whenever decryptClipboard throws, because setting
                // the text is its last step.
                decryptedView.setText(R.string.notDecrypted);
                try {
                    decryptClipboard();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeySpecException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Closes everything in order: the popup, then the floating button if it is still
                // attached, then the service itself.
                popupBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         windowManager.removeViewImmediate(layout);
                        // getWindowToken is null once the button has been detached, for example
                        // after the long-press path in onTouch, and removeView is skipped in that
                        // case.
                        if (floatingButton.getWindowToken() != null) windowManager.removeView(floatingButton);
                        stopSelf();
                    }
                });

                // Each tap adds another popup window; the popups are not shared between taps.
                windowManager.addView(layout, popup);
            }
        });

        // Must be set before the addView below and before either listener runs, since both use
        // this field.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With this gravity, x and y are offsets from the top-left corner; on first run the saved
        // defaults put the button at (0, 100).
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        positionPrefs = getSharedPreferences("position", MODE_PRIVATE);
        layoutParams.x = positionPrefs.getInt("SAVED_X", 0);
        layoutParams.y = positionPrefs.getInt("SAVED_Y", 100);
        windowManager.addView(floatingButton, layoutParams);

        try {
            // Lets the floating button be dragged; its position is saved when a touch ends
            floatingButton.setOnTouchListener(new View.OnTouchListener() {
                // x and y (declared at the end of this class body) hold the window position at
                // ACTION_DOWN; touchStartX and touchStartY hold the raw finger position at that
                // moment.
                private int x;
                private long touchStartTime = 0;
                private float touchStartX;
                private float touchStartY;
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Checked on every event before the switch. If more than the long-press
                    // timeout has passed since the last ACTION_DOWN and the finger's raw x still
                    // equals the starting x, the button is removed and the service stops. For
                    // example, holding still past the timeout and then lifting closes it.
                    if ((System.currentTimeMillis() - touchStartTime) > ViewConfiguration.getLongPressTimeout() && touchStartX == event.getRawX()) {
                        windowManager.removeView(floatingButton);
                        stopSelf();
                        return false;
                    }
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchStartTime = System.currentTimeMillis();
                            x = layoutParams.x;
                            y = layoutParams.y;
                            touchStartX = event.getRawX();
                            touchStartY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // New position equals the position at ACTION_DOWN plus the finger's
                            // travel. For example, a touch down at raw (200, 500) with the window
                            // at (0, 100) that moves to (260, 540) puts the window at (60, 140).
                            layoutParams.x = x + (int) (event.getRawX() - touchStartX);
                            layoutParams.y = y + (int) (event.getRawY() - touchStartY);
                            windowManager.updateViewLayout(v, layoutParams);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Saved when the finger lifts so that the next start of the service
                            // reuses this spot; commit writes before returning.
                            positionPrefs = getSharedPreferences("position", MODE_PRIVATE);
                            SharedPreferences.Editor editor = positionPrefs.edit();
                            editor.putInt("SAVED_X",layoutParams.x);
                            editor.putInt("SAVED_Y",layoutParams.y);
                            editor.commit();
                            break;
                        case MotionEvent.ACTION_BUTTON_PRESS:
                            windowManager.updateViewLayout(v, layoutParams);
                            break;
                    }

                    // Returning false leaves the event unconsumed, so the view still turns a tap
                    // into a click for the popup listener.
                    return false;
                }

                private int y;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
