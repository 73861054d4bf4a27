package com.miritec.utils360;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miritec.utils360.error_handling.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This is a scheduled {@link android.app.Service} that selects and shows the next appropriate {@link Nudge}.
 * 
 * The service will check with each defined nudge in order of priority, to see if one has been triggered.
 */
@Deprecated
public class NudgeService extends IntentService
{
    /**
     * Sorted list of all nudge types.
     */
    private final static ArrayList<Class<? extends Nudge>> nudgeTypes = new ArrayList<Class<? extends Nudge>>();

    /**
     * The nudge comparator.
     */
    private final Comparator<Nudge> nudgeComparator = new Comparator<Nudge>()
    {
        @Override
        public int compare(Nudge nudge1, Nudge nudge2)
        {
            // Both nudges must have a valid category and a priority, or the comparison is
            // undefined.
            Preconditions.checkNotEqual(nudge1.getCategory(), Nudge.Category.INVALID);
            Preconditions.checkNotNull(nudge1.getPriority());

            Preconditions.checkNotEqual(nudge2.getCategory(), Nudge.Category.INVALID);
            Preconditions.checkNotNull(nudge2.getPriority());

            // Within one category the lower priority value sorts first.
            if (nudge1.getCategory().equals(nudge2.getCategory()))
            {
                return nudge1.getPriority() - nudge2.getPriority();
            }
            else
            {
                // Categories sort by enum declaration order, so reordering the enum changes which
                // nudge is tried first.
                return nudge1.getCategory().ordinal() - nudge2.getCategory().ordinal();
            }
        }
    };

    /**
     * Adds nudge types for the service to choose from; a type added before is skipped. The
     * application registers them when it starts, before any trigger runs.
     */
    @SafeVarargs
    public static void registerNudgeTypes(Class<? extends Nudge>... types)
    {
        for (Class<? extends Nudge> type : types)
        {
            if (!nudgeTypes.contains(type))
                nudgeTypes.add(type);
        }
    }

    /**
     * Schedule the nudge service.
     * 
     * @param context
     *            the current context
     * @param alarmScheduler
     *            the alarm scheduler to use
     */
    public static void schedule(Context context, AlarmScheduler alarmScheduler)
    {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(alarmScheduler);

        alarmScheduler
                .cancel().setPendingIntent(createTriggerPendingIntent(context)).schedule();
    }

    /**
     * Cancels the nudge trigger alarm.
     * 
     * @param context
     *            the current context
     */
    private static void scheduleTrigger(Context context)
    {
        // Rebuilds a pending intent with the same component, action and request code as schedule
        // uses, so the cancel matches that one.
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.setPendingIntent(NudgeService.createTriggerPendingIntent(context)).cancel();
    }

    /**
     * Creates the intent that triggers the next nudge.
     * 
     * @param context
     *            the current context
     * @return the trigger intent
     */
    private static Intent createTriggerIntent(Context context)
    {
        Preconditions.checkNotNull(context);

        Intent intent = new Intent(context, NudgeService.class);
        intent.setAction("ACTION_TRIGGER_NEXT");
        return intent;
    }

    /**
     * Gets the pending intent to trigger the nudge service.
     * 
     * @param context
     *            the context
     * @return the pending intent
     */
    private static PendingIntent createTriggerPendingIntent(Context context)
    {
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same pending intent on every call
        // instead of a new one.
        return PendingIntent.getService(context, 0, createTriggerIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * @param context
     *            the current context
     * @return the most recent trigger time
     */
    public static long getLastTriggerTime(Context context)
    {
        Preconditions.checkNotNull(context);

        return UsageTracker.getInstance(context).getSessionDisplayTime(getServiceName());
    }

    /**
     * @param context
     *            the current context
     * @return the number of times the nudge service has triggered
     */
    public static long getTriggerCount(Context context)
    {
        Preconditions.checkNotNull(context);

        return UsageTracker.getInstance(context).getSessionDisplayCount(getServiceName());
    }

    /**
     * @return the service name
     */
    private static String getServiceName()
    {
        // The canonical name serves both as the worker thread name and as the UsageTracker key for
        // trigger counts and times.
        return NudgeService.class.getCanonicalName();
    }

    /**
     * Convenience constructor.
     */
    public NudgeService()
    {
        super(NudgeService.class.getCanonicalName());
    }

    /**
     * Handles any/all incoming Intents.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent is treated as having no action and is ignored.
        String action = intent != null ? intent.getAction() : null;

        if (TextUtils.equals(action, "ACTION_TRIGGER_NEXT"))
        {
            this.triggerNextNudge();
        }
    }

    /**
     * Looks through the available nudges and triggers the first active one.
     */
    private void triggerNextNudge()
    {
        // Process the nudge if any are defined
        if (NudgeService.nudgeTypes.size() > 0)
        {
            // Build a list of nudges
            ArrayList<Nudge> nudges = new ArrayList<Nudge>();

            // Nudges are built fresh on each run, so no state carries over between runs except
            // what the nudges persist.
            for (Class<? extends Nudge> nudgeType : NudgeService.nudgeTypes)
            {
                try
                {
                    // Each type needs a public constructor taking a Context. Types without one, or
                    // whose constructor throws, are skipped silently.
                    nudges.add(nudgeType.getConstructor(Context.class).newInstance(this));
                }
                catch (IllegalAccessException e)
                {
                    // Do nothing
                }
                catch (InstantiationException e)
                {
                    // Do nothing
                }
                catch (InvocationTargetException e)
                {
                    // Do nothing
                }
                catch (NoSuchMethodException e)
                {
                    // Do nothing
                }
            }

            // Sort the nudges
            Collections.sort(nudges, this.nudgeComparator);

            // Execute the check process
            boolean reschedule = false;
            // One timestamp for the whole pass, so every nudge is judged at the same instant.
            long currentTime = System.currentTimeMillis();
            for (Nudge nudge : nudges)
            {
                // Can this nudge execute?
                if (!nudge.isAlive())
                    continue;

                // Any live nudge keeps the alarm, even one that is not active right now.
                reschedule = true;

                // Execute the nudge
                if (nudge.isActive(currentTime) && nudge.trigger())
                {
                    // At most one nudge fires per run: the first active one whose trigger
                    // succeeds.
                    UsageTracker.getInstance(NudgeService.this).recordDisplay(getServiceName());
                    break;
                }
            }

            // No live nudges remain, so stop the trigger alarm
            if (!reschedule)
                NudgeService.scheduleTrigger(this);
        }
    }
}
