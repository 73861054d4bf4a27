package com.miritec.koko.logged_in.onboarding.circles.join.creator_relation;

/**
 * Component for the CreatorRelation screen
 */
public interface CreatorRelationInjector {
    /**
     * Fills the component's router, presenter and interactor fields.
     */
    void inject(CreatorRelationComponent component);


}
