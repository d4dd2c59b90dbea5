/*
 * Shows a help screen whose bottom navigation bar switches between two texts: encryption help with
 * an animated GIF loaded by Glide, and decryption help with the image hidden. Slidr adds
 * swipe-to-close. lockSlide and unlockSlide take a View, the signature an android:onClick handler
 * needs.
 */
package com.cyvatec.inputmethod;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class Help extends android.support.v7.app.AppCompatActivity {

    Toolbar toolbar;
    ImageView helpImage;
    TextView helpTextView;
    private com.r0adkll.slidr.model.SlidrInterface slider;
    private TextView messageView;

    /**
     * Returns true only for the two known items, which marks them as selected in the bar; any
     * other id returns false and leaves the selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_dashboard:

                    messageView.setText(R.string.help_cript);
                    showEncryptHelp();
                    return true;
                case R.id.navigation_notifications:
                    messageView.setText(R.string.help_decript);
                    showDecryptHelp();
                    return true;
            }
            return false;
        }
    };


    /**
     * Depends on helpTextView and helpImage already being set, so onCreate calls it only after its
     * findViewById calls.
     */
    void showEncryptHelp(){
        helpTextView.setText(getResources().getText(R.string.helpCriptText));
        helpImage.setVisibility(View.VISIBLE);
        Glide.with(Help.this)
                .asGif()
                .load(R.drawable.start)
                .into(helpImage);
    }

    void showDecryptHelp(){
        // Looks up the same view onCreate already stored in this field.
        helpTextView=(TextView)findViewById(R.id.textView3);
        helpTextView.setText(getResources().getText(R.string.helpDecriptText));
        // INVISIBLE, unlike GONE, keeps the image's space in the layout, so the text does not move
        // when switching tabs.
        helpImage.setVisibility(View.INVISIBLE);
    }

    public void lockSlide(View view)
    {
        slider.lock();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        helpTextView=(TextView)findViewById(R.id.textView3);
        helpImage=(ImageView)findViewById(R.id.imageView3);


        slider = com.r0adkll.slidr.Slidr.attach(this);

        messageView = (TextView)findViewById(R.id.message);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);

        // Starts on the encryption help; messageView keeps its layout text until a tab is picked.
        showEncryptHelp();

    }

    public void unlockSlide(View view)
    {
        slider.unlock();
    }
}
