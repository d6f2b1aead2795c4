/*
 * Callbacks for a menu: an element tapped, identified by a string, or settings pressed.
 */
package com.brilarel.android.listeners;

public interface MenuListener {

    void onElementClicked(String element);

    void onSettingsPressed();

}
