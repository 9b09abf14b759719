/*
 * Gives callers read access to a field's current text; AccountInputView implements it.
 */
package com.calvivio.shuowan.sdk.login;

public interface TextSource {
    String getText();
}
