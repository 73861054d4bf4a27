package com.miritec.android.circle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.map.MainMapManager;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.SharedIntents;
import com.miritec.utils360.cache.PersistentCache;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Persistent cache of circles keyed by circle id. The active circle is also kept under the alias
 * key "activecircle", and its id is saved in settings as "active_circle_id".
 */
public class CirclesManager extends PersistentCache<Circle> {

    private static volatile CirclesManager instance;

    private Context context;
    private String activeCircleId = null;
    private long lastApiUpdate;
    private final AtomicInteger failedUpdates = new AtomicInteger(0);

    /**
     * Accessor to the singleton instance of this class
     *
     * @param context
     * @return Singleton
     */
    public static CirclesManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CirclesManager.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later context arguments are
                    // ignored.
                    instance = create(context);
                }
            }
        }

        return instance;
    }

    private static CirclesManager create(Context context) {
        CirclesManager instance = new CirclesManager(context);
        instance.reload();
        // Runs after reload because it does nothing while the cache has no entries.
        instance.ensureActiveCircle();
        return instance;
    }

    private CirclesManager(Context context) {
        super(context, Circle.class);
        // Keeps the application context rather than the caller's; lastApiUpdate is 0 when it was
        // never saved.
        this.context = context.getApplicationContext();
        lastApiUpdate = SettingsProvider.getLong(this.context, "lastApiUpdate", 0L);
    }

    @Override
    protected String cacheName() {
        return CirclesManager.class.getSimpleName();
    }

    @Override
    protected String keyOf(Circle circle) {
        // Null-safe: a null circle gives a null key.
        return circle != null ? keyFor(circle.getId()) : null;
    }

    /**
     * @return the currently active {@link Circle}, or null if it does not exist
     */
    public synchronized Circle getActiveCircle() {
        return getCircle(getActiveCircleId());
    }

    /**
     * @return active list of {@link Circle}s, or null if empty
     */
    public synchronized Circles getCircles() {
        // Returns null instead of an empty Circles when nothing is stored.
        int size;
        synchronized (entries) {
            size = entries.size();
        }
        if (size > 0) {
            List<Circle> result = new ArrayList<>();
            synchronized (entries) {
                for (Map.Entry<String, Circle> entry : entries.entrySet()) {
                    // Skips the alias entry so the active circle is not listed twice.
                    if (!TextUtils.equals("activecircle", entry.getKey())) {
                        result.add(entry.getValue());
                    }
                }
            }
            return new Circles(result);
        }
        return null;
    }

    /**
     * Give it a {@link Circle#id}, and you will get a copy back.
     *
     * @param id Key into the underlying data structure, {@link Circle#id}
     * @return Copy of the requested {@link Circle}, or null if not present
     */
    public synchronized Circle getCircle(String id) {
        if (id != null) {
            Circle circle = get(keyFor(id));
            if (circle != null) {
                // Hand out a copy, not the cached instance
                return new Circle(circle);
            }
        }
        return null;
    }

    /**
     * @return {@link Circle#id} of {@link Circle} marked active, or null if none
     */
    public synchronized String getActiveCircleId() {
        return activeCircleId;
    }

    public boolean hasPremiumCircle() {
        if (hasCircles()) {
            Circles circles = getCircles();
            for (Circle circle : circles) {
                if (circle.isPremium()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Given a {@link Circle#id}, set the {@link Circle} associated with it
     * as the active one.
     *
     * @param id {@link Circle#id} to set currently active.
     */
    public synchronized void setActiveCircleById(String id) {
        Circle circle = getCircle(id);
        setActiveCircle(circle);
    }

    /**
     * Given a Circle, set it as the active one and broadcast the switch.
     *
     * @param circle {@link Circle} to set in focus
     */
    public synchronized void setActiveCircle(Circle circle) {
        // Does nothing for null, for an empty cache, or when this circle is already active, so no
        // duplicate broadcast is sent.
        if (circle == null || !hasCircles() || circle.getId().equals(activeCircleId)) {
            return;
        }

        activeCircleId = circle.getId();
        // Persisted so ensureActiveCircle can restore this choice after a reload.
        SettingsProvider.setStrings(context,
            "active_circle_id", activeCircleId);

        // Add it if we don't already have the circle
        if (!contains(circle.getId())) {
            Preconditions.fail("Active Circle changed to a Circle not stored in CirclesManager");
            save(circle);
        }
        // Refreshes the alias entry that observeActiveCircle and getActiveCircleHolder watch.
        put("activecircle", circle);

        // The map selection is cleared before receivers learn about the switch.
        MainMapManager.clearSelection(context);

        Intent intent = SharedIntents.getAppIntent(context, ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH");
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
        intent.putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circle.getId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Deletes the circle object with the specified Id.
     *
     * @param id Key into the underlying data structure, {@link Circle#id}
     * @return true if the circle is removed from the cache
     */
    public synchronized boolean removeCircle(String id) {
        if (hasCircle(id)) {
            remove(keyFor(id));
            // activeCircleId is left pointing at the removed id, which ensureActiveCircle then
            // treats as missing and replaces.
            if (TextUtils.equals(id, activeCircleId)) {
                remove("activecircle");
            }
            ensureActiveCircle();
            return true;
        }
        return false;
    }

    /**
     * Boolean check for presence of a particular {@link Circle} in our cache
     *
     * @return true if we are tracking a Circle with the given {@link Circle#id}
     */
    public synchronized boolean hasCircle(String id) {
        return contains(keyFor(id));
    }

    /**
     * Replace all current {@link Circle}s with ones from incoming set, or clear all if null
     *
     * @param newCircles Replacement {@link Circle}s we are to track
     */
    public synchronized void setCircles(Circles newCircles) {
        if (newCircles != null) {
            for (Circle c : newCircles) {
                List<FamilyMember> members = c.getFamilyMembers();
                // Incoming circles without members keep the cached members, so a partial update
                // does not empty a circle.
                if (members == null || members.size() == 0) {
                    // Keep the members already cached when the incoming circle has none
                    Circle cached = get(keyFor(c.getId()));
                    if (cached != null) {
                        c.setFamilyMembers(cached.getFamilyMembers());
                    }
                }
                save(c);
                if (TextUtils.equals(activeCircleId, c.getId())) {
                    put("activecircle", c);
                }
            }
            synchronized (entries) {
                Iterator<String> iter = entries.keySet().iterator();
                while (iter.hasNext()) {
                    String id = iter.next();
                    // Prunes every id absent from newCircles, but always keeps the alias entry.
                    if (!"activecircle".equals(id) && !newCircles.has(id)) {
                        iter.remove();
                    }
                }
            }
            ensureActiveCircle();
        } else {
            // A null argument clears everything, including the active id and the failure count.
            clear();
        }
    }

    /**
     * Update the tracked {@link Circle} object corresponding to the
     * given circle id
     *
     * @param circle Clone of modified {@link Circle} which we should store in place of existing
     */
    public synchronized void updateCircle(Circle circle) {
        if (circle != null) {
            save(circle);

            // If we are active and have the same id, update it
            if (TextUtils.equals(activeCircleId, circle.getId())) {
                // Keeps the alias entry in step with the stored circle.
                put("activecircle", circle);
            }
            ensureActiveCircle();
        }
    }

    /**
     * Find a {@link FamilyMember} in any of our {@link Circle}s
     *
     * @param id Key into underlying data structure, {@link FamilyMember#id}
     * @return Shallow copy of {@link FamilyMember}, or null if not found
     */
    public synchronized FamilyMember findFamilyMember(String id) {
        if (TextUtils.isEmpty(id))
            return null;
        else {
            synchronized (entries) {
                // Scans every entry, including the alias, and returns the first match in the map's
                // iteration order.
                for (Circle circle : entries.values()) {
                    FamilyMember member = circle.getFamilyMember(id);
                    if (member != null) {
                        return FamilyMember.makeShallowCopy(member);
                    }
                }
            }
            return null;
        }
    }

    /**
     * @param id Key into currently active {@link Circle}, {@link FamilyMember#id}
     * @return Deep copy of {@link FamilyMember} within active {@link Circle}, null if not there.
     */
    public synchronized FamilyMember getActiveFamilyMember(String id) {
        if (TextUtils.isEmpty(getActiveCircleId()) || TextUtils.isEmpty(id)) {
            return null;
        } else if ("Life360".equals(id)) {
            return new FamilyMember("Life360", "", id);
        }

        Circle circle = getActiveCircle();
        if (circle == null) {
            return null;
        }

        FamilyMember member = circle.getFamilyMember(id);
        return member != null ? new FamilyMember(member) : null;
    }

    /**
     * @param circleId  Key by which a specific {@link Circle} is tracked (i.e. {@link Circle#id})
     * @param memberId Key by which a specific {@link FamilyMember} is tracked (i.e. {@link FamilyMember#id})
     * @return Deep copy of specified {@link FamilyMember} if exists, null if not
     */
    public synchronized FamilyMember getFamilyMember(String circleId, String memberId) {
        if (TextUtils.isEmpty(circleId) || TextUtils.isEmpty(memberId)) {
            return null;
        }

        Circle circle = get(keyFor(circleId));
        if (circle != null) {
            FamilyMember member = circle.getFamilyMember(memberId);
            if (member != null) {
                return new FamilyMember(member);
            }
        }

        return null;
    }

    /**
     * @return Deep copy of the current user's {@link FamilyMember} in the active circle
     */
    public synchronized FamilyMember getMeFamilyMember() {
        UserManager um = UserManager.getInstance(context);
        return getActiveFamilyMember(um.initialize());
    }

    /**
     * @return Timestamp (milliseconds from epoch) of last update to {@link Circle}s
     */
    public long getLastApiUpdate() {
        return lastApiUpdate;
    }

    public void markApiUpdated() {
        this.lastApiUpdate = System.currentTimeMillis();
        SettingsProvider.setLong(context, "lastApiUpdate", lastApiUpdate);
    }

    /**
     * Increment the number of updates in a row which have failed
     */
    public void incrementFailures() {
        failedUpdates.incrementAndGet();
    }

    /**
     * Reset the failure count, useful after a successful update
     */
    public void resetFailures() {
        failedUpdates.set(0);
    }

    /**
     * @return True if we have now failed more than 3 times in a row
     */
    public boolean isFailing() {
        // Example: four incrementFailures calls with no reset make this true; three do not.
        return failedUpdates.get() >= 4;
    }

    public com.miritec.utils360.cache.ReactiveCache<Circle>.QueryBuilder getActiveCircleHolder() {
        return super.edit2().setKey("activecircle");
    }

    /**
     * Observable to keep tabs on the active Circle.
     */
    public Observable<com.miritec.utils360.cache.ReactiveCache.Change<Circle>> observeActiveCircle() {
        return observeKey("activecircle");
    }

    /**
     * @return Predicate that is true when the circle itself or its members changed.
     */
    public static Predicate<com.miritec.utils360.cache.ReactiveCache.Change<Circle>> circleChanged() {
        return new Predicate<com.miritec.utils360.cache.ReactiveCache.Change<Circle>>() {
            @Override
            public boolean test(com.miritec.utils360.cache.ReactiveCache.Change<Circle> circleChange) throws Exception {
                Circle oldCircle = circleChange.getOldValue();
                Circle newCircle = circleChange.getNewValue();
                if (oldCircle == null) {
                    return newCircle != null;
                } else {
                    return !oldCircle.sameMembers(newCircle) || !oldCircle.getId().equals(newCircle.getId());
                }
            }
        };
    }

    // Clears out data so we can start fresh
    @Override
    public synchronized void clear() {
        super.clear();
        activeCircleId = null;
        lastApiUpdate = 0L;
        failedUpdates.set(0);
    }

    public boolean hasCircles() {
        synchronized (entries) {
            // Counts every entry, including the alias.
            return !entries.isEmpty();
        }
    }

    public void setEmergencyContactCount(String circleId, int contactCount) {
        // Requires a non-empty circle id and a count of zero or more.
        Preconditions.checkFalse(TextUtils.isEmpty(circleId));
        Preconditions.checkTrue(contactCount >= 0);

        context.getSharedPreferences("com.miritec.android.circles.CirclesManager.file_emergency_contacts_data", Context.MODE_MULTI_PROCESS)
                .edit()
                .putInt(circleId, contactCount)
                .apply();
    }

    public int getEmergencyContactCount(String circleId) {
        return context.getSharedPreferences("com.miritec.android.circles.CirclesManager.file_emergency_contacts_data", Context.MODE_MULTI_PROCESS)
                .getInt(circleId, -1);
    }

    // Picks the stored active circle, or else the first one, when none valid is active
    private void ensureActiveCircle() {
        // Acts only when circles exist and the current id is null or no longer stored.
        if (hasCircles() && (activeCircleId == null || !contains(keyFor(activeCircleId)))) {
            String activeId = SettingsProvider.getString(context, "active_circle_id", null);
            synchronized (entries) {
                // Prefers the persisted id when that circle is still stored; otherwise takes the
                // first non-alias value in the map's iteration order.
                if ((activeId != null && contains(keyFor(activeId))) || entries.isEmpty()) {
                    setActiveCircle(get(keyFor(activeId)));
                } else {
                    for (Map.Entry<String, Circle> entry : entries.entrySet()) {
                        if (!"activecircle".equals(entry.getKey())) {
                            setActiveCircle(entry.getValue());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Circle ids are used as keys unchanged.
     */
    private String keyFor(String id) {
        return id;
    }
}
