/*
 * Hands InfoPage the identity title and text string resources, nothing more.
 */
package com.calmedex.meet;

public class VerifyIdentity extends InfoPage {
    public VerifyIdentity() {
        super(R.string.title_verify_identity, R.string.text_verify_identity);
    }
}
