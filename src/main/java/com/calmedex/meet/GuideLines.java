/*
 * Hands InfoPage the guideline title and text string resources, nothing more.
 */
package com.calmedex.meet;

public class GuideLines extends InfoPage {
    public GuideLines() {
        super(R.string.title_guideline, R.string.text_guideline);
    }
}
