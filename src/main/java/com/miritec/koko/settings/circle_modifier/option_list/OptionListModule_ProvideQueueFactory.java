/*
 * Dagger factory for the presenter queue. On each get it reads the schedulers, circle-name
 * subject, circle id and member repository from their providers, hands them to
 * OptionListModule.createPresenters and refuses a null result. Whether repeated gets share objects
 * depends on the providers' scoping, because this class caches nothing.
 */
package com.miritec.koko.settings.circle_modifier.option_list;

import com.miritec.model_store.repository.MemberRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.Subject;
import io.reactivex.Scheduler;

import java.util.Queue;

import javax.inject.Provider;

public final class OptionListModule_ProvideQueueFactory implements Factory {

    private final OptionListModule module;
    /**
     * The scheduler stored from the io argument becomes each presenter's subscribe scheduler, and
     * the one from ui becomes its observe-on scheduler.
     */
    private final Provider<Scheduler> ioScheduler;
    private final Provider<Scheduler> mainScheduler;
    private final Provider<Subject<String>> subjectProvider;
    private final Provider<String> circleId;
    private final Provider<MemberRepository> memberStore;

    public OptionListModule_ProvideQueueFactory(OptionListModule module,
                                                Provider<Scheduler> io,
                                                Provider<Scheduler> ui,
                                                Provider<Subject<String>> circleName,
                                                Provider<String> cId,
                                                Provider<MemberRepository> memberStore) {
        // These asserts run only with assertions enabled; with them off, a null provider fails
        // later, inside provideQueue.
        assert module != null;
        this.module = module;
        assert io != null;
        this.ioScheduler = io;
        assert ui != null;
        this.mainScheduler = ui;
        assert circleName != null;
        this.subjectProvider = circleName;
        assert cId != null;
        this.circleId = cId;
        assert memberStore != null;
        this.memberStore = memberStore;
    }

    @Override
    public Object get() {
        return provideQueue();
    }

    /**
     * Argument order must match createPresenters: subscribeOn, observeOn, subject, circle id,
     * repository. Swapping the two scheduler providers would still compile, because both have the
     * same type.
     */
    public Queue<OptionListPresenter> provideQueue() {
        return Preconditions.checkNotNull(
                this.module.createPresenters(
                        this.ioScheduler.get(),
                        this.mainScheduler.get(),
                        this.subjectProvider.get(),
                        this.circleId.get(),
                        this.memberStore.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * create takes its parameters in the constructor's order.
     */
    public static Factory<Queue<OptionListPresenter>> create(OptionListModule module,
                                                             Provider<Scheduler> io,
                                                             Provider<Scheduler> ui,
                                                             Provider<Subject<String>> circleName,
                                                             Provider<String> cId,
                                                             Provider<MemberRepository> memberStore) {
        return new OptionListModule_ProvideQueueFactory(module, io, ui, circleName, cId, memberStore);
    }
}
