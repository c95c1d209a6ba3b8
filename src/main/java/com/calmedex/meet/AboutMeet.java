/*
 * Shows the about-the-app title and text through InfoPage.
 */
package com.calmedex.meet;

public class AboutMeet extends InfoPage {
    public AboutMeet() {
        super(R.string.title_about_meet, R.string.text_about_meet);
    }
}
