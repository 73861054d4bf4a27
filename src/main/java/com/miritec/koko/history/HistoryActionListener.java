/*
 * Single-method callback contract: an implementer is handed a HistoryBuilder through inject.
 */
package com.miritec.koko.history;

public interface HistoryActionListener {

    void inject(HistoryBuilder builder);

}
