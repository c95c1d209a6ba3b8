/*
 * Shows the contact page's title and text through InfoPage.
 */
package com.calmedex.meet;

public class Contact extends InfoPage {
    public Contact() {
        super(R.string.title_contact, R.string.text_contact);
    }
}
