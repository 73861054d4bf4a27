/*
 * Declares what a list screen's view must offer to BaseListPresenter2: streams of selected item
 * keys and of integer updates, index-based insert, remove and update of item models, dialogs built
 * from resource ids or from plain strings, a toolbar title and an empty state.
 */
package com.miritec.koko.base_list;

import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.kokocore.mvp.MvpView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

public interface BaseListView2 extends MvpView {
    Observable<ListItem.ItemKey> getItemSelectedObservable();

    Observable<Integer> getUpdateObservable();

    void addItem(int index, ViewHolderModel item);

    void addItems(int index, List<? extends ViewHolderModel> items);

    void removeItem(int index);

    void removeItems(List<Integer> indexes);

    void updateItems(List<? extends ViewHolderModel> items);

    void showDialog(int title, int desc, int okTextId, int cancelTextId, Consumer<KokoDialog> okListener, Consumer<KokoDialog> cancelListener);

    void showTextDialog(String title, String desc, String okText, String cancelText, Consumer<KokoDialog> okListener, Consumer<KokoDialog> cancelListener);

    void setupToolbar(String title);


    /**
     * BaseListPresenter2 always passes its empty_state_list layout here; the other ints are passed
     * on as given.
     */
    void showEmptyState(int layoutId, int illustration, int title,
                                  int description, int a11yDescription,
                                  int actionText, int backgroundColor);
}
