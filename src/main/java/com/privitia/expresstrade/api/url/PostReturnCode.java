/*
 * Callback contract: returnCode takes a boolean result and returns a boolean.
 */
package com.privitia.expresstrade.api.url;

public  interface PostReturnCode {
    public boolean returnCode(boolean resultCode);
}
