/*
 * Supplies the user story section of the crash detection screen. On start it builds one story from
 * app resources, publishes it as a one-row list update and routes read-more taps to the router.
 * Updates leave through observeDeselected, which returns the shared PublishSubject, so only
 * observers subscribed before onStart see them; getItems and getHeader serve the same state on
 * demand. setRouter has to be called before the first tap arrives, and onStop calls the base class
 * dispose().
 */
package com.miritec.koko.safety.crash_detection.user_story;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.safety.crash_detection.CrashDetectionHeader;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;

public class UserStoryListPresenter extends BaseListInteractor<ViewHolderModel<UserStoryListCell>, ListItemWrapper<CrashDetectionHeader>> {

    private final String tag = UserStoryListPresenter.class.getSimpleName();
    private final Context context;
    private final PublishSubject<ListUpdate<ViewHolderModel<UserStoryListCell>, ListItemWrapper<CrashDetectionHeader>>> stateSubject;
    private final List<ViewHolderModel<UserStoryListCell>> items;
    private ListItemWrapper<CrashDetectionHeader> header;
    UserStoryData storyData;
    private Observable clicks;
    private UserStoryRouter router;

    protected UserStoryListPresenter(Context context, Scheduler ioThread,  Scheduler mainThread) {
        super(ioThread, mainThread);
        this.context = context;
        stateSubject = PublishSubject.create();
        items = new ArrayList<>();
        // The header is fixed to the USER_STORY type, and its title is what getTitle returns.
        header = new ListItemWrapper<>(new CrashDetectionHeader(CrashDetectionHeader.CrashDetectionHeaderType.USER_STORY));
    }

    public void setRouter(UserStoryRouter router) {
        this.router = router;
    }

    void initStoryData() {

        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getPackageName() + '/' + R.drawable.user_story_image);

        storyData = new UserStoryData(
                "0",
                context.getString(R.string.crash_detection_user_story_title),
                context.getString(R.string.crash_detection_user_story_description), uri == null ? "" : uri.toString(),
                "http://bit.ly/2Dc6N6L");
    }

    @Override
    public void onStart()  {
        initStoryData();

        List<ViewHolderModel<UserStoryListCell>> userStoryList = new ArrayList<>();
        UserStoryListCell userStoryListCell =
                new UserStoryListCell(context, header, storyData.getStoryId(), storyData);
        userStoryList.add(new ViewHolderModel<>(userStoryListCell));

        // Replaces rather than appends, so repeated starts still leave exactly one row in items.
        items.clear();
        items.addAll(userStoryList);
        // Emitted synchronously on the PublishSubject; an observer that subscribes after this call
        // misses the update.
        stateSubject.onNext(
                new ListUpdate<>(
                        0,
                        userStoryList,
                        getHeader()));
        // Each start adds a new subscription to the click stream of the freshly built cell.
        subscribeToEvents(userStoryListCell);
    }

    /**
     * The tap payload is ignored. The method declares Exception to match the RxJava Consumer used
     * by subscribe.
     */
    private void openReadMoreUrl(Object o) throws Exception {
        router.openUrl(storyData.getReadMoreUrl());
    }

    private void subscribeToEvents(UserStoryListCell cell) {
        // Overwritten on each start, so it holds only the latest cell's stream.
        clicks = getCellClicks(cell);
        addDisposable(clicks.subscribe(o -> openReadMoreUrl(o)));
    }

    /**
     * Returns the cell's read-only click stream.
     */
    Observable<Object> getCellClicks(UserStoryListCell cell) {
        return cell.clicks();
    }


    @Override
    public void onStop() {
        dispose();
    }

    @Override
    public ListItemWrapper<CrashDetectionHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel<UserStoryListCell>> getItems() {
        return items;
    }

    @Override
    public Observable<BaseListInteractor.ListUpdate<ViewHolderModel<UserStoryListCell>, ListItemWrapper<CrashDetectionHeader>>> observeSelected() {
        // Selection is not supported here; both selection streams complete at once without
        // emitting.
        return Observable.empty();
    }

    @Override
    public Observable<BaseListInteractor.ListUpdate<ViewHolderModel<UserStoryListCell>, ListItemWrapper<CrashDetectionHeader>>> observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<UserStoryListCell>, ListItemWrapper<CrashDetectionHeader>>> observeDeselected() {
        // Despite its name, this is the stream that carries the list updates from onStart.
        return stateSubject;
    }

    @Override
    public String getTitle() {
        return header.getTitle();
    }

    @Override
    public void setTitleStream(Observable<String>   titleStream) {

    }
}
