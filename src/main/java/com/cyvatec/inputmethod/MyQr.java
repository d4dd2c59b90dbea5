package com.cyvatec.inputmethod;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.b.a.k;
import com.b.a.u;
import com.c.a.c_2;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class MyQr extends android.support.v7.app.AppCompatActivity {
    SharedPreferences loginPrefs;
    String publicKey;
    ClipboardManager clipboard;
    ClipData clip;
    private com.c.a.a.b slider;
    public void lockSlide(View view)
    {
        slider.a();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr);
        slider = c_2.a(this);
        ImageView myQr=(ImageView)findViewById(R.id.imageView2);
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        publicKey=loginPrefs.getString("SAVED_PUBLIC_KEY", "");
        k gg=new k();

            try {
                com.b.a.c.b_2 bit= gg.a(publicKey, com.b.a.a_2.QR_CODE,300,300);
                Bitmap hheh=new BarcodeEncoder().createBitmap(bit);
                myQr.setImageBitmap(hheh);
            } catch (u e) {
                e.printStackTrace();
            }


        myQr.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clip = ClipData.newPlainText("text", publicKey);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(MyQr.this,getResources().getText(R.string.keyCopy),Toast.LENGTH_LONG).show();
                return false;
            }
        });
    }
    public void unlockSlide(View view)
    {
        slider.b();
    }
}
