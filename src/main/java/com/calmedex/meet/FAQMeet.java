/*
 * Shows the help page's title and text through InfoPage.
 */
package com.calmedex.meet;

public class FAQMeet extends InfoPage {
    public FAQMeet() {
        super(R.string.title_help_meet, R.string.text_help_meet);
    }
}
