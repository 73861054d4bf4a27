/*
 * Maps a fixed set of eighteen model classes to their paired helper classes and routes each
 * per-class operation to the matching helper. Each overriding method takes a Class, or derives one
 * from an object, and walks the same ordered if/else chain of exact Class.equals tests. A match
 * calls a static method or constructor of the paired class, and anything else ends in throw
 * d(clazz). The static modelClasses set, the map built by a(), and the six dispatch chains must
 * list the same classes with the same pairings, so adding or removing a model class means editing
 * every one of them.
 */
package io.realm;

import io.realm.annotations.RealmModule;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The annotation marks the class as a Realm module. The class holds no instance fields, so an
 * instance carries no state of its own beyond what the superclass m provides.
 */
@RealmModule
class MyLibraryModuleMediator extends io.realm.internal.m {

    /**
     * Built once in the static initializer when the class loads, then wrapped as a read-only view.
     * Every call to b() returns this same instance rather than building a new set.
     */
    private static final Set<Class<? extends z>> modelClasses;
    static {
        // Exactly eighteen classes are added below. A HashSet with requested capacity 18 gets a
        // backing table of 32 buckets and a resize threshold of 24 at the default 0.75 load
        // factor, so filling it never triggers a rehash. Keep the capacity at or above the class
        // count if classes are added.
        Set<Class<? extends z>> set = new HashSet<Class<? extends z>>(18);
        set.add(com.miritec.model_store.base.IntRange.class);
        set.add(com.miritec.model_store.base.localstore.PlaceSourceRealm.class);
        set.add(com.miritec.model_store.base.localstore.MemberChannelTypeRealm.class);
        set.add(com.miritec.model_store.base.localstore.CircleRealm.class);
        set.add(com.miritec.model_store.base.localstore.PlaceAlertRealm.class);
        set.add(com.miritec.model_store.base.localstore.PlaceRealm.class);
        set.add(com.miritec.model_store.base.localstore.MemberIssuesTypeRealm.class);
        set.add(com.miritec.model_store.base.localstore.MemberRealm.class);
        set.add(com.miritec.model_store.base.localstore.CircleFeaturesRealm.class);
        set.add(com.miritec.model_store.base.localstore.MemberIssuesRealm.class);
        set.add(com.miritec.model_store.base.localstore.MemberFeaturesRealm.class);
        set.add(com.miritec.model_store.base.localstore.MemberLocationRealm.class);
        set.add(com.miritec.model_store.base.localstore.MemberPropertiesRealm.class);
        set.add(com.miritec.model_store.base.localstore.PlaceTypeRealm.class);
        set.add(com.miritec.model_store.base.localstore.CircleSettingRealm.class);
        set.add(com.miritec.model_store.base.localstore.CircleMemberPlaceSettingsRealm.class);
        set.add(com.miritec.model_store.base.localstore.MemberCommunicationRealm.class);
        set.add(com.miritec.model_store.base.localstore.CircleTypeRealm.class);
        // Collections.unmodifiableSet returns a view whose mutators throw
        // UnsupportedOperationException. The local set is never exposed, so nothing can change the
        // contents after this line.
        modelClasses = Collections.unmodifiableSet(set);
    }

    /**
     * Builds a fresh map on every call, so callers may modify the returned map without touching
     * any shared state. Every key is one of the eighteen classes in modelClasses, and each value
     * comes from a static call on the paired class.
     */
    @Override
    public Map<Class<? extends z>, OsObjectSchemaInfo> a() {
        // Capacity 18 rounds up to a 32-entry table with threshold 24, so the eighteen puts below
        // fit without a rehash.
        Map<Class<? extends z>, OsObjectSchemaInfo> map = new HashMap<Class<? extends z>, OsObjectSchemaInfo>(18);
        // This entry calls e() on its paired class, while every other entry calls a(). The chains
        // below also pair IntRange with the same class az.
        map.put(com.miritec.model_store.base.IntRange.class, az.e());
        map.put(com.miritec.model_store.base.localstore.PlaceSourceRealm.class, cf.a());
        map.put(com.miritec.model_store.base.localstore.MemberChannelTypeRealm.class, bl.a());
        map.put(com.miritec.model_store.base.localstore.CircleRealm.class, bf.a());
        map.put(com.miritec.model_store.base.localstore.PlaceAlertRealm.class, cb.a());
        map.put(com.miritec.model_store.base.localstore.PlaceRealm.class, cd.a());
        map.put(com.miritec.model_store.base.localstore.MemberIssuesTypeRealm.class, bt.a());
        map.put(com.miritec.model_store.base.localstore.MemberRealm.class, bz.a());
        map.put(com.miritec.model_store.base.localstore.CircleFeaturesRealm.class, bb.a());
        map.put(com.miritec.model_store.base.localstore.MemberIssuesRealm.class, br.a());
        map.put(com.miritec.model_store.base.localstore.MemberFeaturesRealm.class, bp.a());
        map.put(com.miritec.model_store.base.localstore.MemberLocationRealm.class, bv.a());
        map.put(com.miritec.model_store.base.localstore.MemberPropertiesRealm.class, bx.a());
        map.put(com.miritec.model_store.base.localstore.PlaceTypeRealm.class, ch.a());
        map.put(com.miritec.model_store.base.localstore.CircleSettingRealm.class, bh.a());
        map.put(com.miritec.model_store.base.localstore.CircleMemberPlaceSettingsRealm.class, bd.a());
        map.put(com.miritec.model_store.base.localstore.MemberCommunicationRealm.class, bn.a());
        map.put(com.miritec.model_store.base.localstore.CircleTypeRealm.class, bj.a());
        // The keys duplicate the contents of modelClasses. If a class is in one but not the other,
        // callers that iterate one and look up in the other would miss it.
        return map;
    }

    /**
     * Resolves a class to the value returned by the paired class's static a(OsSchemaInfo), passing
     * the schema info through unchanged. For example, CircleRealm.class yields bf.a(osSchemaInfo).
     */
    @Override
    public io.realm.internal.c a(Class<? extends z> clazz, OsSchemaInfo osSchemaInfo) {
        // Called with the class before any comparison, so its effect, whatever it is, applies to
        // listed and unlisted classes alike.
        c(clazz);
        // Class.equals is identity comparison, so only the exact model class matches. A subclass
        // of a listed class falls through to the final else, because this method does not unwrap
        // superclasses the way the object-based methods further down do.
        if (clazz.equals(com.miritec.model_store.base.IntRange.class)) {
            return az.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceSourceRealm.class)) {
            return cf.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberChannelTypeRealm.class)) {
            return bl.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleRealm.class)) {
            return bf.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceAlertRealm.class)) {
            return cb.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceRealm.class)) {
            return cd.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberIssuesTypeRealm.class)) {
            return bt.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberRealm.class)) {
            return bz.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleFeaturesRealm.class)) {
            return bb.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberIssuesRealm.class)) {
            return br.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberFeaturesRealm.class)) {
            return bp.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberLocationRealm.class)) {
            return bv.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberPropertiesRealm.class)) {
            return bx.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceTypeRealm.class)) {
            return ch.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleSettingRealm.class)) {
            return bh.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleMemberPlaceSettingsRealm.class)) {
            return bd.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberCommunicationRealm.class)) {
            return bn.a(osSchemaInfo);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleTypeRealm.class)) {
            return bj.a(osSchemaInfo);
        } else {
            // Reached only when none of the eighteen tests match. d(clazz) must return a Throwable
            // for this throw to compile, and the same pattern ends every chain in this class.
            throw d(clazz);
        }
    }

    /**
     * Returns the fixed name string recorded for each model class. For seventeen classes the name
     * equals the simple class name, for example PlaceRealm.class gives "PlaceRealm".
     */
    @Override
    public String a(Class<? extends z> clazz) {
        c(clazz);
        // IntRange is the one class whose name differs from its simple class name. It returns
        // "RealmInt", so anything keyed by this name must use "RealmInt", not "IntRange".
        if (clazz.equals(com.miritec.model_store.base.IntRange.class)) {
            return "RealmInt";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceSourceRealm.class)) {
            return "PlaceSourceRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberChannelTypeRealm.class)) {
            return "MemberChannelTypeRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleRealm.class)) {
            return "CircleRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceAlertRealm.class)) {
            return "PlaceAlertRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceRealm.class)) {
            return "PlaceRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberIssuesTypeRealm.class)) {
            return "MemberIssuesTypeRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberRealm.class)) {
            return "MemberRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleFeaturesRealm.class)) {
            return "CircleFeaturesRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberIssuesRealm.class)) {
            return "MemberIssuesRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberFeaturesRealm.class)) {
            return "MemberFeaturesRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberLocationRealm.class)) {
            return "MemberLocationRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberPropertiesRealm.class)) {
            return "MemberPropertiesRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceTypeRealm.class)) {
            return "PlaceTypeRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleSettingRealm.class)) {
            return "CircleSettingRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleMemberPlaceSettingsRealm.class)) {
            return "CircleMemberPlaceSettingsRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberCommunicationRealm.class)) {
            return "MemberCommunicationRealm";
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleTypeRealm.class)) {
            return "CircleTypeRealm";
        } else {
            // An unlisted class never gets a name, and the method throws instead of returning null
            // or a default.
            throw d(clazz);
        }
    }

    /**
     * Creates a new instance of the paired class for clazz while the shared object context holds
     * the given realm, row, schema, default-value flag and excluded field list. The result is cast
     * back to E with clazz.cast, which checks the type at run time and throws ClassCastException
     * if the constructed object were not an E.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends z> E a(Class<E> clazz, Object baseRealm, io.realm.internal.n row, io.realm.internal.c schema,
                            boolean acceptDefaultValue, List<String> excludeFields) {
        // The context is obtained before the try block, so if this lookup or cast fails, the
        // finally block does not run.
        final BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        try {
            // The context is filled first, before c(clazz) and before any constructor runs, so
            // every branch, including the throwing one, executes with these values in place.
            objectContext.set((BaseRealm) baseRealm, row, schema, acceptDefaultValue, excludeFields);
            // The baseRealm argument is typed Object and cast to BaseRealm on the line above. A
            // caller passing anything else gets a ClassCastException from that cast, before this
            // check is reached.
            c(clazz);
            if (clazz.equals(com.miritec.model_store.base.IntRange.class)) {
                // Each branch constructs with the no-argument constructor. The row, schema and
                // other inputs reach the object only through the context set above, never as
                // constructor arguments.
                return clazz.cast(new az());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceSourceRealm.class)) {
                return clazz.cast(new cf());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberChannelTypeRealm.class)) {
                return clazz.cast(new bl());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleRealm.class)) {
                return clazz.cast(new bf());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceAlertRealm.class)) {
                return clazz.cast(new cb());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceRealm.class)) {
                return clazz.cast(new cd());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberIssuesTypeRealm.class)) {
                return clazz.cast(new bt());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberRealm.class)) {
                return clazz.cast(new bz());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleFeaturesRealm.class)) {
                return clazz.cast(new bb());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberIssuesRealm.class)) {
                return clazz.cast(new br());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberFeaturesRealm.class)) {
                return clazz.cast(new bp());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberLocationRealm.class)) {
                return clazz.cast(new bv());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberPropertiesRealm.class)) {
                return clazz.cast(new bx());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceTypeRealm.class)) {
                return clazz.cast(new ch());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleSettingRealm.class)) {
                return clazz.cast(new bh());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleMemberPlaceSettingsRealm.class)) {
                return clazz.cast(new bd());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberCommunicationRealm.class)) {
                return clazz.cast(new bn());
            } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleTypeRealm.class)) {
                return clazz.cast(new bj());
            } else {
                // Throwing here still passes through the finally block below, so the context is
                // handled the same way on failure as on success.
                throw d(clazz);
            }
        } finally {
            // f() runs in finally, so it is called exactly once per call whether a constructor
            // returns normally, throws, or the class is unlisted. Removing the try/finally would
            // let one call's values stay in the context for the next caller.
            objectContext.f();
        }
    }

    /**
     * Returns the shared read-only set built at class load, not a copy. Any attempt by a caller to
     * add or remove a class throws.
     */
    @Override
    public Set<Class<? extends z>> b() {
        return modelClasses;
    }

    /**
     * Passes obj to the paired class's static a(...) together with the value from realm.k().c(...)
     * for the same model class, and forwards update, cache and flags unchanged. The returned value
     * is cast back to E.
     */
    @Override
    public <E extends z> E a(t realm, E obj, boolean update, Map<z, io.realm.internal.l> cache, Set<ImportFlag> flags) {
        // When obj is an instance of l, its runtime class is a subclass and the model class is
        // taken from getSuperclass(). Otherwise obj's own class is used. For example, an object
        // whose class extends CircleRealm and implements l resolves to CircleRealm.class, while a
        // plain CircleRealm resolves to itself.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof io.realm.internal.l) ? obj.getClass().getSuperclass() : obj.getClass());

        // If obj's class is two or more levels below a model class, or is an unlisted subclass
        // that does not implement l, none of the tests match and the call throws.
        if (clazz.equals(com.miritec.model_store.base.IntRange.class)) {
            // The class passed to realm.k().c(...) and the cast target az.a must name the same
            // model class and paired class as the branch condition. A mismatch in any branch
            // compiles but fails at run time with a ClassCastException.
            return clazz.cast(az.a(realm, (az.a) realm.k().c(com.miritec.model_store.base.IntRange.class), (com.miritec.model_store.base.IntRange) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceSourceRealm.class)) {
            return clazz.cast(cf.a(realm, (cf.a) realm.k().c(com.miritec.model_store.base.localstore.PlaceSourceRealm.class), (com.miritec.model_store.base.localstore.PlaceSourceRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberChannelTypeRealm.class)) {
            return clazz.cast(bl.a(realm, (bl.a) realm.k().c(com.miritec.model_store.base.localstore.MemberChannelTypeRealm.class), (com.miritec.model_store.base.localstore.MemberChannelTypeRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleRealm.class)) {
            return clazz.cast(bf.a(realm, (bf.a) realm.k().c(com.miritec.model_store.base.localstore.CircleRealm.class), (com.miritec.model_store.base.localstore.CircleRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceAlertRealm.class)) {
            return clazz.cast(cb.a(realm, (cb.a) realm.k().c(com.miritec.model_store.base.localstore.PlaceAlertRealm.class), (com.miritec.model_store.base.localstore.PlaceAlertRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceRealm.class)) {
            return clazz.cast(cd.a(realm, (cd.a) realm.k().c(com.miritec.model_store.base.localstore.PlaceRealm.class), (com.miritec.model_store.base.localstore.PlaceRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberIssuesTypeRealm.class)) {
            return clazz.cast(bt.a(realm, (bt.a) realm.k().c(com.miritec.model_store.base.localstore.MemberIssuesTypeRealm.class), (com.miritec.model_store.base.localstore.MemberIssuesTypeRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberRealm.class)) {
            return clazz.cast(bz.a(realm, (bz.a) realm.k().c(com.miritec.model_store.base.localstore.MemberRealm.class), (com.miritec.model_store.base.localstore.MemberRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleFeaturesRealm.class)) {
            return clazz.cast(bb.a(realm, (bb.a) realm.k().c(com.miritec.model_store.base.localstore.CircleFeaturesRealm.class), (com.miritec.model_store.base.localstore.CircleFeaturesRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberIssuesRealm.class)) {
            return clazz.cast(br.a(realm, (br.a) realm.k().c(com.miritec.model_store.base.localstore.MemberIssuesRealm.class), (com.miritec.model_store.base.localstore.MemberIssuesRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberFeaturesRealm.class)) {
            return clazz.cast(bp.a(realm, (bp.a) realm.k().c(com.miritec.model_store.base.localstore.MemberFeaturesRealm.class), (com.miritec.model_store.base.localstore.MemberFeaturesRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberLocationRealm.class)) {
            return clazz.cast(bv.a(realm, (bv.a) realm.k().c(com.miritec.model_store.base.localstore.MemberLocationRealm.class), (com.miritec.model_store.base.localstore.MemberLocationRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberPropertiesRealm.class)) {
            return clazz.cast(bx.a(realm, (bx.a) realm.k().c(com.miritec.model_store.base.localstore.MemberPropertiesRealm.class), (com.miritec.model_store.base.localstore.MemberPropertiesRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceTypeRealm.class)) {
            return clazz.cast(ch.a(realm, (ch.a) realm.k().c(com.miritec.model_store.base.localstore.PlaceTypeRealm.class), (com.miritec.model_store.base.localstore.PlaceTypeRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleSettingRealm.class)) {
            return clazz.cast(bh.a(realm, (bh.a) realm.k().c(com.miritec.model_store.base.localstore.CircleSettingRealm.class), (com.miritec.model_store.base.localstore.CircleSettingRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleMemberPlaceSettingsRealm.class)) {
            return clazz.cast(bd.a(realm, (bd.a) realm.k().c(com.miritec.model_store.base.localstore.CircleMemberPlaceSettingsRealm.class), (com.miritec.model_store.base.localstore.CircleMemberPlaceSettingsRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberCommunicationRealm.class)) {
            return clazz.cast(bn.a(realm, (bn.a) realm.k().c(com.miritec.model_store.base.localstore.MemberCommunicationRealm.class), (com.miritec.model_store.base.localstore.MemberCommunicationRealm) obj, update, cache, flags));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleTypeRealm.class)) {
            return clazz.cast(bj.a(realm, (bj.a) realm.k().c(com.miritec.model_store.base.localstore.CircleTypeRealm.class), (com.miritec.model_store.base.localstore.CircleTypeRealm) obj, update, cache, flags));
        } else {
            // A null obj would already fail at the instanceof-guarded getClass() call with a
            // NullPointerException, so only non-null objects of unlisted classes reach this throw.
            throw d(clazz);
        }
    }

    /**
     * Dispatches obj to the paired class's static a(t, model, Map<z, Long>) and returns nothing.
     * The cache map is handed through as given, so whatever the paired method records in it stays
     * visible to the caller.
     */
    @Override
    public void a(t realm, z obj, Map<z, Long> cache) {
        // Uses the raw Class type, so no unchecked cast is needed. The superclass rule is the same
        // as in the method above: an instance of l resolves to its superclass, anything else to
        // its own class.
        Class clazz = (obj instanceof io.realm.internal.l) ? obj.getClass().getSuperclass() : obj.getClass();

        // Unlike the class-based methods above, neither this chain nor the one above calls
        // c(clazz) before comparing, so the only rejection of an unlisted class is the final
        // throw.
        if (clazz.equals(com.miritec.model_store.base.IntRange.class)) {
            az.a(realm, (com.miritec.model_store.base.IntRange) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceSourceRealm.class)) {
            cf.a(realm, (com.miritec.model_store.base.localstore.PlaceSourceRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberChannelTypeRealm.class)) {
            bl.a(realm, (com.miritec.model_store.base.localstore.MemberChannelTypeRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleRealm.class)) {
            bf.a(realm, (com.miritec.model_store.base.localstore.CircleRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceAlertRealm.class)) {
            cb.a(realm, (com.miritec.model_store.base.localstore.PlaceAlertRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceRealm.class)) {
            cd.a(realm, (com.miritec.model_store.base.localstore.PlaceRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberIssuesTypeRealm.class)) {
            bt.a(realm, (com.miritec.model_store.base.localstore.MemberIssuesTypeRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberRealm.class)) {
            bz.a(realm, (com.miritec.model_store.base.localstore.MemberRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleFeaturesRealm.class)) {
            bb.a(realm, (com.miritec.model_store.base.localstore.CircleFeaturesRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberIssuesRealm.class)) {
            br.a(realm, (com.miritec.model_store.base.localstore.MemberIssuesRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberFeaturesRealm.class)) {
            bp.a(realm, (com.miritec.model_store.base.localstore.MemberFeaturesRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberLocationRealm.class)) {
            bv.a(realm, (com.miritec.model_store.base.localstore.MemberLocationRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberPropertiesRealm.class)) {
            bx.a(realm, (com.miritec.model_store.base.localstore.MemberPropertiesRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceTypeRealm.class)) {
            ch.a(realm, (com.miritec.model_store.base.localstore.PlaceTypeRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleSettingRealm.class)) {
            bh.a(realm, (com.miritec.model_store.base.localstore.CircleSettingRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleMemberPlaceSettingsRealm.class)) {
            bd.a(realm, (com.miritec.model_store.base.localstore.CircleMemberPlaceSettingsRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberCommunicationRealm.class)) {
            bn.a(realm, (com.miritec.model_store.base.localstore.MemberCommunicationRealm) obj, cache);
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleTypeRealm.class)) {
            bj.a(realm, (com.miritec.model_store.base.localstore.CircleTypeRealm) obj, cache);
        } else {
            // Raw clazz is passed to d exactly as in the generic methods, so an unlisted class
            // fails the same way here.
            throw d(clazz);
        }
    }

    /**
     * Dispatches to the paired class's static a(model, int, int, Map) and returns its result cast
     * back to E, sharing the caller's cache map with that call.
     */
    @Override
    public <E extends z> E a(E obj, int maxDepth, Map<z, io.realm.internal.l.a<z>> cache) {
        // obj is a managed proxy, so its superclass is the model class
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) obj.getClass().getSuperclass();

        // Because the superclass is taken unconditionally, an obj that is itself a plain model
        // class resolves to that class's superclass, which is not in the list, and so the call
        // ends in the final throw.
        if (clazz.equals(com.miritec.model_store.base.IntRange.class)) {
            // Every branch starts the depth at 0 and passes maxDepth through unchanged, so the
            // caller controls the limit and the paired class receives the current depth as a
            // separate argument.
            return clazz.cast(az.a((com.miritec.model_store.base.IntRange) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceSourceRealm.class)) {
            return clazz.cast(cf.a((com.miritec.model_store.base.localstore.PlaceSourceRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberChannelTypeRealm.class)) {
            return clazz.cast(bl.a((com.miritec.model_store.base.localstore.MemberChannelTypeRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleRealm.class)) {
            return clazz.cast(bf.a((com.miritec.model_store.base.localstore.CircleRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceAlertRealm.class)) {
            return clazz.cast(cb.a((com.miritec.model_store.base.localstore.PlaceAlertRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceRealm.class)) {
            return clazz.cast(cd.a((com.miritec.model_store.base.localstore.PlaceRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberIssuesTypeRealm.class)) {
            return clazz.cast(bt.a((com.miritec.model_store.base.localstore.MemberIssuesTypeRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberRealm.class)) {
            return clazz.cast(bz.a((com.miritec.model_store.base.localstore.MemberRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleFeaturesRealm.class)) {
            return clazz.cast(bb.a((com.miritec.model_store.base.localstore.CircleFeaturesRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberIssuesRealm.class)) {
            return clazz.cast(br.a((com.miritec.model_store.base.localstore.MemberIssuesRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberFeaturesRealm.class)) {
            return clazz.cast(bp.a((com.miritec.model_store.base.localstore.MemberFeaturesRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberLocationRealm.class)) {
            return clazz.cast(bv.a((com.miritec.model_store.base.localstore.MemberLocationRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberPropertiesRealm.class)) {
            return clazz.cast(bx.a((com.miritec.model_store.base.localstore.MemberPropertiesRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.PlaceTypeRealm.class)) {
            return clazz.cast(ch.a((com.miritec.model_store.base.localstore.PlaceTypeRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleSettingRealm.class)) {
            return clazz.cast(bh.a((com.miritec.model_store.base.localstore.CircleSettingRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleMemberPlaceSettingsRealm.class)) {
            return clazz.cast(bd.a((com.miritec.model_store.base.localstore.CircleMemberPlaceSettingsRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.MemberCommunicationRealm.class)) {
            return clazz.cast(bn.a((com.miritec.model_store.base.localstore.MemberCommunicationRealm) obj, 0, maxDepth, cache));
        } else if (clazz.equals(com.miritec.model_store.base.localstore.CircleTypeRealm.class)) {
            return clazz.cast(bj.a((com.miritec.model_store.base.localstore.CircleTypeRealm) obj, 0, maxDepth, cache));
        } else {
            // Reached for any class outside the eighteen. getSuperclass() can return null only for
            // Object, interfaces or primitives, which cannot be the runtime class of an E here, so
            // clazz is non-null at this point.
            throw d(clazz);
        }
    }

    /**
     * Returns the same constant on every call. Nothing in this class depends on or changes it, so
     * any per-class variation has to come from elsewhere.
     */
    @Override
    public boolean c() {
        return true;
    }
}
