/*
 * Binds a list of LoveNoteUser entries to item views that show an avatar and a name, keeps one
 * selected position highlighted and, on tap, reports the selected user's id to a listener. When
 * the avatar URL is empty, the avatar is drawn locally from the name and a color chosen by
 * position. Otherwise it comes from an AvatarBitmapBuilder load, and the view holder keeps that
 * load's Disposable. Recycling or detaching a holder disposes a pending load and marks it
 * interrupted. Reattaching that holder binds it again, so the avatar load restarts.
 */
package com.miritec.koko.love_note.ui.user_selector;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miritec.koko.R;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.BitmapRenderer;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class LoveNoteUserAdapter extends RecyclerView.Adapter {

    /**
     * Null until setUsers is called, and getItemCount then reports zero, so onBindViewHolder,
     * which indexes this list without a check, is not reached.
     */
    private List<LoveNoteUser> users;
    private OnUserSelectedListener listener;
    /**
     * Starts at 0, so the first item is highlighted before any tap, although no listener call is
     * made for it.
     */
    private int selectedPosition = 0;

    public interface OnUserSelectedListener {
        void onUserSelected(String userId);
    }

    public void setListener(OnUserSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public LoveNoteUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.love_note_user_selector_item,
                parent,
                false);
        return new LoveNoteUserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    /**
     * Recycling and detaching both call release, so a load still running when the view leaves the
     * screen is stopped. A second call does nothing, because release clears the disposable.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        ((LoveNoteUserViewHolder) holder).release();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ((LoveNoteUserViewHolder) holder).release();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        LoveNoteUserViewHolder userHolder = (LoveNoteUserViewHolder) holder;
        // NO_POSITION means the holder's data is waiting for an update, so the restart is skipped
        // and the next onBindViewHolder sets the avatar.
        int position = userHolder.getAdapterPosition();
        // Only holders whose load was cut off by release are bound again; a holder whose avatar
        // was drawn locally keeps its bitmap.
        if (userHolder.loadInterrupted && users != null && position != RecyclerView.NO_POSITION) {
            LoveNoteUser user = users.get(position);
            userHolder.bind(user.getAvatarUrl(), user.getName(), position);
        }
    }

    public void setUsers(List<LoveNoteUser> users) {
        this.users = users;
        // selectedPosition is not reset, so the same index stays highlighted in the new list.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LoveNoteUserViewHolder userHolder = (LoveNoteUserViewHolder) holder;
        LoveNoteUser user = users.get(position);
        // bind only sets the avatar; the name text is filled by setName on the next line.
        userHolder.bind(user.getAvatarUrl(), user.getName(), position);
        userHolder.setName(user.getName());
        userHolder.setHighlighted(position == selectedPosition);
        // The lambda captures the position at bind time. setUsers and the notifyItemChanged calls
        // in onItemClicked bind items again, and that replaces this listener.
        userHolder.itemView.setOnClickListener(v -> onItemClicked(position, v));
    }

    private void onItemClicked(int position, View view) {
        // Example: with item 0 selected and item 2 tapped, item 0 is bound again without the
        // highlight and item 2 with it. Tapping the item that is already selected just binds it
        // again twice.
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(position);
        if(listener != null) {
            listener.onUserSelected(users.get(position).getUserId());
        }
    }

    class LoveNoteUserViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarImageView;
        private ImageView avatarHighlight;
        private TextView nameView;
        private Disposable disposable;
        /**
         * Set by release only when it disposed a subscription that was not yet disposed. bind
         * resets it, and onViewAttachedToWindow reads it to decide whether to reload.
         */
        private boolean loadInterrupted;

        void release() {
            // A subscription that is already disposed does not mark the holder as interrupted.
            if(disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
                loadInterrupted = true;
            }
            disposable = null;
        }

        public LoveNoteUserViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarImageView = itemView.findViewById(R.id.avatarImageView);
            avatarHighlight = itemView.findViewById(R.id.avatarHighlight);
            nameView = itemView.findViewById(R.id.name);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        public void bind(String url, String name, int position) {
            // Cleared first, so a new bind, including the one from onViewAttachedToWindow, is not
            // treated as still interrupted. Any earlier load is disposed so its result cannot
            // overwrite the new avatar.
            loadInterrupted = false;
            if(disposable != null) {
                disposable.dispose();
                disposable = null;
            }
            if(TextUtils.isEmpty(url)) {
                // The color comes from the adapter position, so the same user can get a different
                // color if the list order changes.
                int color = AvatarColors.getColor(position);
                Bitmap bitmap = createAvatarBitmap(name, color);
                setAvatar(bitmap);
            } else {
                // The returned Disposable is kept so release or the next bind can cancel the load.
                // The load gets the same color as the local path and the ACTIVE status.
                disposable = new AvatarBitmapBuilder(new BitmapRenderer())
                        .loadAvatar(
                                itemView.getContext(),
                                new AvatarBitmapBuilder.AvatarBitmapInfo(
                                        url,
                                        name,
                                        AvatarColors.getColor(position),
                                        AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE
                                )
                        ).subscribe(this::setAvatar);
            }
        }

        /**
         * Renders the name into a bitmap using the profile name min and max text sizes and
         * love_note_avatar_size, then crops the result to a circle.
         */
        private Bitmap createAvatarBitmap(String name, int color) {
            BitmapRenderer bitmapRenderer = new BitmapRenderer();
            Bitmap nameCircle = bitmapRenderer.renderText(
                    name,
                    itemView.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.profile_name_min_text_size),
                    itemView.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.profile_name_max_text_size),
                    itemView.getContext().getResources().getDimensionPixelSize(R.dimen.love_note_avatar_size),
                    color,
                    true
            );
            return bitmapRenderer.cropToCircle(nameCircle);
        }

        private void setAvatar(Bitmap bitmap) {
            avatarImageView.setImageBitmap(bitmap);
        }

        /**
         * INVISIBLE keeps the highlight's layout space, so switching the selection does not shift
         * the avatar or the name.
         */
        public void setHighlighted(boolean selected) {
            if (selected) {
                avatarHighlight.setVisibility(View.VISIBLE);
                nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.grape_500));
            } else {
                avatarHighlight.setVisibility(View.INVISIBLE);
                nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.grey_400));
            }
        }
    }
}
