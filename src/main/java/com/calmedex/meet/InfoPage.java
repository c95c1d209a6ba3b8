/*
 * Base screen for pages that are only text. Each subclass's constructor passes a title resource
 * and a text resource. onCreate applies the stored language, puts the title in the toolbar and the
 * text in info_text, and the Up arrow finishes the page.
 */
package com.calmedex.meet;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.calmedex.meet.utills.Constant;

import mm.technomation.mmtext.mmtext;

/**
 * An information page: a Toolbar with the page title and the page text below it. Each page names
 * its two string resources.
 */
public class InfoPage extends AppCompatActivity {
    private final int title, text;

    /**
     * Both values are string resource ids, not text. Each is fixed once per subclass.
     */
    protected InfoPage(int title, int text) {
        this.title = title;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLanguage(this, getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE));
        setContentView(R.layout.info_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        ((TextView) findViewById(R.id.info_text)).setText(text);
        mmtext.prepareActivity(this, 0, true, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow just closes the page, returning to the screen that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
