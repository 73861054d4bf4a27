/*
 * Maps member id strings to BehaviorProcessors that replay each member's latest value. The local
 * store creates an entry when a member is first observed, pushes updates into it, and removes and
 * completes it on delete.
 */
package com.miritec.model_store.member;

import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.processors.BehaviorProcessor;

import java.util.Hashtable;

public class MemberProcessorCache {
    private Hashtable<String, BehaviorProcessor<MemberEntity>> processors;

    public MemberProcessorCache() {
        processors = new Hashtable<>();
    }

    public boolean containsMember(String memberId) {
        return processors.containsKey(memberId);
    }

    public BehaviorProcessor<MemberEntity> getProcessor(String memberId) {
        return processors.get(memberId);
    }

    /**
     * Returns the key set view, so later puts and removals show up in it. The store walks it on
     * activation to observe each member in Realm again.
     */
    public Iterable<String> getMemberIds() {
        return processors.keySet();
    }

    public BehaviorProcessor<MemberEntity> putProcessor(String memberId, BehaviorProcessor<MemberEntity> processor) {
        return processors.put(memberId, processor);
    }

    /**
     * Returns the removed processor, or null if the id had none.
     */
    public BehaviorProcessor<MemberEntity> removeProcessor(String id) {
        return processors.remove(id);
    }
}
