/*
 * MainActivity implements this to show a no-result message and to log out.
 */
package com.tornevo.core.listener;

public interface CommonListener {

    void setLayoutForNoResult(String message);

    void logout();
}
