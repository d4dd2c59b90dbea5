/*
 * Shows the stored public key as a 300x300 QR code for another device to scan in AddContact, and
 * copies the key text to the clipboard on a long press. Slidr adds swipe-to-close, which lockSlide
 * and unlockSlide switch off and on.
 */
package com.cyvatec.inputmethod;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.r0adkll.slidr.Slidr;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class MyQr extends android.support.v7.app.AppCompatActivity {
    SharedPreferences loginPrefs;
    String publicKey;
    ClipboardManager clipboard;
    ClipData clip;
    private com.r0adkll.slidr.model.SlidrInterface slider;
    public void lockSlide(View view)
    {
        slider.lock();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr);
        slider = Slidr.attach(this);
        ImageView myQr=(ImageView)findViewById(R.id.imageView2);
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        // The same Base64 string MainActivity saved, line breaks included, so the QR carries
        // exactly the text that AddContact will store as a contact's key.
        publicKey=loginPrefs.getString("SAVED_PUBLIC_KEY", "");
        MultiFormatWriter writer=new MultiFormatWriter();

            try {
                // 300x300 is the requested pixel size; ZXing scales the QR modules to fit it.
                com.google.zxing.common.BitMatrix bitMatrix= writer.encode(publicKey, com.google.zxing.BarcodeFormat.QR_CODE,300,300);
                Bitmap qrBitmap=new BarcodeEncoder().createBitmap(bitMatrix);
                myQr.setImageBitmap(qrBitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }


        myQr.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The clip holds the plain key text, not the image.
                clip = ClipData.newPlainText("text", publicKey);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(MyQr.this,getResources().getText(R.string.keyCopy),Toast.LENGTH_LONG).show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }
    public void unlockSlide(View view)
    {
        slider.unlock();
    }
}
