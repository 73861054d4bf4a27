/*
 * Maps circle ids to BehaviorProcessors that publish each circle's member list. The local store
 * checks containsCircle before putProcessor, so each circle gets one processor, and it walks
 * getCircleIds to broadcast to all circles.
 */
package com.miritec.model_store.member;

import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.processors.BehaviorProcessor;

import java.util.Hashtable;
import java.util.List;

public class MemberListCache {
    /**
     * Keyed by circle id. Hashtable rejects null keys, so a null circle id throws
     * NullPointerException in every method here.
     */
    private Hashtable<String, BehaviorProcessor<List<MemberEntity>>> lists;

    public MemberListCache() {
        lists = new Hashtable<>();
    }

    public boolean containsCircle(String circleId) {
        return lists.containsKey(circleId);
    }

    public BehaviorProcessor<List<MemberEntity>> getProcessor(String circleId) {
        return lists.get(circleId);
    }

    public Iterable<String> getCircleIds() {
        return lists.keySet();
    }

    public BehaviorProcessor<List<MemberEntity>> putProcessor(String circleId, BehaviorProcessor<List<MemberEntity>> processor) {
        // Replaces any processor already stored for the circle and returns the old one, or null if
        // there was none.
        return lists.put(circleId, processor);
    }
}
