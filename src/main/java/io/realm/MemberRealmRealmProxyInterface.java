// Stands in for the Realm annotation processor's output: the proxy interface of a model, with the accessors Realm calls.
package io.realm;

import com.miritec.model_store.base.localstore.MemberFeaturesRealm;
import com.miritec.model_store.base.localstore.MemberIssuesRealm;
import com.miritec.model_store.base.localstore.MemberLocationRealm;
import com.miritec.model_store.base.localstore.MemberPropertiesRealm;

/**
 * Declares sixteen getter and setter pairs for a member, each setter taking the type its getter
 * returns; features, issues, location and properties are single nested objects, while
 * communications is a list.
 */
public interface MemberRealmRealmProxyInterface {
    String realmGet$avatar();
    String realmGet$circleId();
    /**
     * communications is a raw RealmList, so neither its getter nor its setter fixes an element
     * type, and callers must cast what they read.
     */
    RealmList realmGet$communications();
    long realmGet$createdAt();
    MemberFeaturesRealm realmGet$features();
    String realmGet$firstName();
    String realmGet$id();
    boolean realmGet$isAdmin();
    MemberIssuesRealm realmGet$issues();
    String realmGet$lastName();
    MemberLocationRealm realmGet$location();
    String realmGet$loginEmail();
    String realmGet$loginPhone();
    /**
     * meberId is spelled this way in both accessor names, so realmGet$meberId and realmSet$meberId
     * have to keep this spelling together with whatever implements them.
     */
    String realmGet$meberId();
    int realmGet$position();
    MemberPropertiesRealm realmGet$properties();
    void realmSet$avatar(String avatar);
    void realmSet$circleId(String circleId);
    void realmSet$communications(RealmList communications);
    void realmSet$createdAt(long createdAt);
    void realmSet$features(MemberFeaturesRealm features);
    void realmSet$firstName(String firstName);
    void realmSet$id(String id);
    void realmSet$isAdmin(boolean isAdmin);
    void realmSet$issues(MemberIssuesRealm issues);
    void realmSet$lastName(String lastName);
    void realmSet$location(MemberLocationRealm location);
    void realmSet$loginEmail(String loginEmail);
    void realmSet$loginPhone(String loginPhone);
    void realmSet$meberId(String meberId);
    void realmSet$position(int position);
    void realmSet$properties(MemberPropertiesRealm properties);
}
