/*
 * Callback receiving true when a reaction is stored and false when it is removed.
 */
package com.miritec.android.map.pillar.reactions;

public interface OnReactionListener {
    void onReaction(boolean reacted);
}
