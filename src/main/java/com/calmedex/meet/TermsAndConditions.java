/*
 * Hands InfoPage the terms title and text string resources, nothing more.
 */
package com.calmedex.meet;

public class TermsAndConditions extends InfoPage {
    public TermsAndConditions() {
        super(R.string.title_terms, R.string.text_terms);
    }
}
