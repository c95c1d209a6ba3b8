/*
 * InfoPage showing the privacy title and text.
 */
package com.calmedex.meet;

public class Privacy extends InfoPage {
    public Privacy() {
        super(R.string.title_privacy, R.string.text_privacy);
    }
}
