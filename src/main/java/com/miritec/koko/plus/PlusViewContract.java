/*
 * View operations for toggling the menu and showing the love-note button.
 */
package com.miritec.koko.plus;

import com.miritec.koko.presenter.ScreenView;

public interface PlusViewContract extends ScreenView {

    void toggleMenu();

    void showLoveNoteButton();
}
