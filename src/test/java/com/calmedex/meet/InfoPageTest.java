/*
 * Builds the Privacy activity without any server and checks that its action bar title and body
 * text come from the title_privacy and text_privacy resources.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoPageTest {

    @Test
    public void showsItsTitleAndText() {
        Privacy page = Robolectric.buildActivity(Privacy.class).setup().get();
        assertEquals(page.getString(R.string.title_privacy), page.getSupportActionBar().getTitle());
        assertEquals(page.getString(R.string.text_privacy), ((TextView) page.findViewById(R.id.info_text)).getText().toString());
    }
}
