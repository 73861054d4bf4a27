/*
 * Dialog layout that lists circle members with one alert switch each, backed by a RecyclerView
 * whose adapter and holders read this view's alerts list directly. Attaching to the window
 * attaches the view to its controller, which starts the presenter, and the presenter then calls
 * setAlertChangedPublishSubject and setAlertsList. Toggling a switch updates that row's view model
 * and emits it on the change subject. The presenter answers with the updated list, which comes
 * back through setAlertsList. When disabled is true, list updates are ignored and switches are
 * shown disabled.
 */
package com.miritec.koko.places.alerts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class EditAlertsDialogView extends RelativeLayout implements EditAlertsView {

    private static final String TAG = "EditAlertsDialogView";

    /**
     * These fields are filled by EditAlertsDialogView_ViewBinding as required views, so binding
     * throws if the layout lacks any of them.
     */
    @BindView(R.id.title)
    public TextView titleText;

    @BindView(R.id.alerts_recycler_view)
    public RecyclerView alertsRecyclerView;

    @BindView(R.id.btn_primary)
    public Button doneButton;

    @BindView(R.id.progress)
    public ProgressBar progress;

    @BindView(R.id.container)
    LinearLayout dialogContainer;

    private AlertsAdapter adapter;

    private EditAlertsController controller;

    /**
     * Set by the presenter on start. It must be set before any switch is toggled, or
     * onAlertToggled throws a NullPointerException.
     */
    private PublishSubject<EditAlertsViewModel> alertChangedSubject;
    /**
     * Shared with the adapter and view holders, which read it through this outer instance. It is
     * null until the first setAlertsList, and getItemCount treats null as empty.
     */
    private List<EditAlertsViewModel> alerts;

    /**
     * When true, setAlertsList ignores new data and rows bind with their switch disabled.
     */
    private boolean disabled;

    @Override
    public void setPlaceName(String placeName) {
        // The place name fills the format argument of the title string, which is resolved against
        // the activity context.
        titleText.setText(getViewContext().getString(R.string.edit_alerts_title, placeName));
    }

    @Override
    public void setAlertChangedPublishSubject(PublishSubject<EditAlertsViewModel> alertChangedSubject) {
        this.alertChangedSubject = alertChangedSubject;
    }

    @Override
    public void setAlertsList(List<EditAlertsViewModel> alertsList) {
        // When disabled, the whole update is skipped, including the height change.
        if (!disabled) {
            alerts = alertsList;
            // The adapter is created once on first use and then reused; later calls only notify
            // it.
            if (adapter == null) {
                adapter = new AlertsAdapter();
                adapter.view = this;
                adapter.context = getContext();
                alertsRecyclerView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();

            final int maxVisibleAlerts = 2;
            final int cellHeight = 73;

            // Caps the list height at two and a half cells
            int recyclerHeightInDp = alerts.size() > maxVisibleAlerts ?
                    (int) (cellHeight * maxVisibleAlerts * 1.25f) :
                    alerts.size() * cellHeight;
            // For example, three or more alerts give (int)(73 * 2 * 1.25f) = 182 dp, two give 146
            // dp, one gives 73 dp and an empty list 0. The dp value is converted to pixels before
            // it is applied.
            ViewGroup.LayoutParams layoutParams = alertsRecyclerView.getLayoutParams();
            layoutParams.height = (int) AndroidUtils.dpToPx(getResources(), recyclerHeightInDp);
            alertsRecyclerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Child views, refresh and overlays need no work in this dialog.
     */
    @Override
    public void addChild(MvpView view) {

    }

    @Override
    public void removeChild(MvpView view) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    @Override
    public void refresh() {

    }

    @Override
    public void render(ViewState viewState) {
        // Requires the context to be a BaseActivity and the view state to be a ControllerScreen;
        // other types throw ClassCastException. Nothing is pushed when the activity has no router,
        // and both push and pop use a fade.
        BaseActivity activity = (BaseActivity) getContext();
        Router router = activity.getRouter();
        if (router != null) {
            router.pushController(RouterTransaction.with(((ControllerScreen) viewState).getController())
                    .pushChangeHandler(new com.bluelinelabs.conductor.changehandler.FadeChangeHandler())
                    .popChangeHandler(new com.bluelinelabs.conductor.changehandler.FadeChangeHandler()));
        }
    }

    @Override
    public void renderOverlay(ViewState viewState) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // controller must be set before the view attaches, or this throws a NullPointerException.
        controller.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        controller.detachView(this);
    }

    protected EditAlertsDialogView() {
        super(null);
    }

    public class AlertsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        EditAlertsDialogView view;

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return view.alerts == null ? 0 : view.alerts.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.edit_alerts_cell, parent, false);
            // The holder is an inner class of the dialog, so it is created against the dialog
            // instance and shares its disabled flag, alerts list and subject.
            return view.new AlertViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            AlertViewHolder holder = (AlertViewHolder) viewHolder;
            // The cast holds because onCreateViewHolder only creates AlertViewHolder instances.
            holder.bind(view.alerts.get(position), position);
        }
    }

    private class AlertViewHolder extends RecyclerView.ViewHolder {

        AvatarImageView avatar;
        TextView name;
        Switch alertSwitch;
        View separator;

        public AlertViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.user_avatar_image);
            name = itemView.findViewById(R.id.user_name);
            alertSwitch = itemView.findViewById(R.id.alert_switch);
            separator = itemView.findViewById(R.id.separator);
        }

        public void bind(EditAlertsViewModel viewModel, int position) {
            name.setText(viewModel.getMemberName());
            avatar.bindViewModel(viewModel, position);

            if (disabled) {
                alertSwitch.setEnabled(false);
            } else {
                alertSwitch.setEnabled(true);
                // The listener is cleared before setChecked so that restoring state on a recycled
                // row does not fire the previous row's listener and emit a spurious change.
                alertSwitch.setOnCheckedChangeListener(null);
                // The switch is on when either flag is set; for example, arrive=true with
                // leave=false shows as on.
                alertSwitch.setChecked(viewModel.isArrive() || viewModel.isLeave());
                alertSwitch.setOnCheckedChangeListener((compoundButton, checked) -> onAlertToggled(viewModel, compoundButton, checked));
            }

            // The last row hides its separator; for example, with three alerts, position 2 gets
            // GONE.
            separator.setVisibility(position == alerts.size() - 1 ? View.GONE : View.VISIBLE);
        }

        /**
         * One switch drives both settings, so a mixed state such as arrive only becomes both on or
         * both off. The model is changed in place before it is emitted.
         */
        private void onAlertToggled(EditAlertsViewModel viewModel, CompoundButton compoundButton, boolean checked) {
            viewModel.setArrive(checked);
            viewModel.setLeave(checked);
            alertChangedSubject.onNext(viewModel);
        }
    }
}
