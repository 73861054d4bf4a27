/*
 * One page of a first-use pager: it shows a title, message, background color and still image, and
 * plays a video from a URL over the image. onAttach copies the arguments into fields, onCreateView
 * builds the page and waits for the first layout, and setupVideoUI then sizes the VideoView to the
 * image and begins loading. startVideo and stopVideo are driven from outside. Because loading is
 * asynchronous, startVideo either plays at once or leaves a pending VideoPreparedListener that
 * onPreparedListener runs once the player is ready. The image is shown before the first frame,
 * after completion, on error and after stopVideo.
 */
package com.miritec.android.premium.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.BaseFragment;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;

public class PremiumFUEFragment extends BaseFragment {
    private static final String TAG = "PremiumFUEFragment";

    /**
     * True until the first video frame renders; after that, startVideo hides the still image at
     * once instead of waiting for rendering.
     */
    private boolean isFirstPlay = true;
    /**
     * Used to resize Video View post-layout
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself so video setup runs exactly once, on the first layout
            // pass, when the image has a measured size.
            if (Build.VERSION.SDK_INT >= 16) { // Calling not deprecated method if min. supported API version is high enough
                viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                viewGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            setupVideoUI();
        }
    };
    private PremiumFUEListener listener;
    private int imageId;
    private int titleId;
    private String message;
    private int colorId;
    private String url;
    private boolean isLastPosition;
    /**
     * One-based page number from the adapter, used only as the page value in metrics.
     */
    private int position;
    private Uri uri;
    /**
     * Pending start request left by startVideo while the video is still loading; null when none is
     * pending.
     */
    private VideoPreparedListener preparedListener;
    /**
     * Set once the player reports ready; from then on startVideo plays immediately.
     */
    private boolean isPrepared;
    private VideoView videoView;
    private ImageView image;
    /**
     * Root of the inflated page, and also the view whose tree observer holds the layout listener.
     */
    private View viewGroup;

    /**
     * Runs when the player is ready. It installs listeners that hide the image on the first
     * rendered frame and show it again on completion, then marks the video prepared and fires any
     * start request made while loading.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    // Returning true marks the rendering-start event as handled; every other info
                    // code is passed on.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        image.setVisibility(View.INVISIBLE);
                        isFirstPlay = false;
                        return true;
                    }
                    return false;
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    image.setVisibility(View.VISIBLE);

                    Metrics.logEvent("premium-fue-driver-movieview-finish","page",position);
                }
            });

            // The flag is set before the pending request runs, so later startVideo calls take the
            // immediate-play branch.
            isPrepared = true;
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
            Metrics.logEvent("premium-fue-driver-moviedownload-finish","page",position);

        }
    };

    /**
     * This is a callback used to launch video once it has been prepared
     */
    public interface VideoPreparedListener {
        void onPrepared();
    }

    /**
     * Argument keys are shared with PremiumFUEPagerAdapter; onAttach reads them back, and the
     * framework keeps the Bundle across re-creation.
     */
    public static PremiumFUEFragment newInstance(int imageId, int titleId, String message, int colorId, String url, boolean isLastPosition, int position) {
        PremiumFUEFragment fragment = new PremiumFUEFragment();
        Bundle args = new Bundle();
        args.putInt(PremiumFUEPagerAdapter.IMAGE_ID, imageId);
        args.putInt(PremiumFUEPagerAdapter.TITLE_ID, titleId);
        args.putString(PremiumFUEPagerAdapter.MESSAGE, message);
        args.putInt(PremiumFUEPagerAdapter.COLOR_ID, colorId);
        args.putString(PremiumFUEPagerAdapter.URL, url);
        args.putBoolean(PremiumFUEPagerAdapter.LAST_POSITION, isLastPosition);
        args.putInt(PremiumFUEPagerAdapter.POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on onAttach, which the fragment lifecycle calls first, having filled the id, text
        // and color fields used below.
        viewGroup = inflater.inflate(R.layout.premium_fue, container, false);
        TextView title = (TextView) viewGroup.findViewById(R.id.title_text);
        TextView description = (TextView) viewGroup.findViewById(R.id.description_text);
        final RelativeLayout relativeLayout = (RelativeLayout) viewGroup.findViewById(R.id.relative_layout);
        image = (ImageView) viewGroup.findViewById(R.id.phone_image);
        ImageView closeIcon = (ImageView) viewGroup.findViewById(R.id.back_icon);

        title.setText(titleId);
        description.setText(message);
        relativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), colorId));
        image.setImageDrawable(ContextCompat.getDrawable(getActivity(), imageId));

        // Only the last page shows a working close icon, which calls the listener's onClickClose;
        // other pages hide it with INVISIBLE so the layout keeps its space.
        if (isLastPosition) {
            closeIcon.setVisibility(View.VISIBLE);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickClose();
                }
            });
        } else {
            closeIcon.setVisibility(View.INVISIBLE);
            closeIcon.setOnClickListener(null);
        }

        videoView = (VideoView) viewGroup.findViewById(R.id.video);
        uri = Uri.parse(url);
        // Video setup waits for layout because before it the image reports zero width and height.
        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        return viewGroup;
    }

    private void setupVideoUI() {
        // The video fills the image minus its horizontal padding and its top padding; for a 400 by
        // 500 image with 20 padding on each side and 30 on top, the video is 360 by 470.
        int width = image.getWidth() - (image.getPaddingRight() + image.getPaddingLeft());
        int height = image.getHeight() - image.getPaddingTop();
        ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
        videoParams.height = height;
        videoParams.width = width;
        videoView.setLayoutParams(videoParams);
        // Setting the URI starts loading; onPreparedListener fires when playback can begin.
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(onPreparedListener);
        // Returning true marks the error handled, so VideoView shows no error dialog of its own
        // and the still image remains.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // we had a problem playing or downloading the video
                image.setVisibility(View.VISIBLE);
                return true;
            }
        });

        Metrics.logEvent("premium-fue-driver-moviedownload-start","page",position);
    }

    /**
     * Starts the video immediately if it is ready to play. Otherwise schedules it to be played once ready.
     */
    public void startVideo() {
        // Every start rewinds, so returning to a page replays the video from the beginning.
        videoView.seekTo(0);
        if (isPrepared) {
            // if this fragment's video is already prepared startVideo immediately and make sure no listener is present
            videoView.start();
            preparedListener = null;
            Metrics.logEvent("premium-fue-driver-movieview-start","page",position);
        } else {
            // video is not prepared instantiate preparedListener so startVideo is called when video is ready
            preparedListener = new VideoPreparedListener() {
                @Override
                public void onPrepared() {
                    videoView.start();
                    Metrics.logEvent("premium-fue-driver-movieview-start","page",position);
                }
            };
        }
        // On the first play the image is left for the rendering-start event to hide.
        if (!isFirstPlay) {
            // after the first play the image is hidden right away
            image.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the still image over the paused video; the next startVideo rewinds to the start.
     */
    public void stopVideo() {
        image.setVisibility(View.VISIBLE);
        videoView.pause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity does not implement PremiumFUEListener, the error is logged and listener
        // stays null.
        try {
            listener = (PremiumFUEListener) getActivity();
        } catch (ClassCastException e) {
            L360Log.logError(TAG, "Activity must implement PremiumFUEListener");
        }

        // Arguments are read here, before onCreateView, which uses them.
        Bundle args = getArguments();
        imageId = args.getInt(PremiumFUEPagerAdapter.IMAGE_ID);
        titleId = args.getInt(PremiumFUEPagerAdapter.TITLE_ID);
        message = args.getString(PremiumFUEPagerAdapter.MESSAGE);
        colorId = args.getInt(PremiumFUEPagerAdapter.COLOR_ID);
        url = args.getString(PremiumFUEPagerAdapter.URL);
        isLastPosition = args.getBoolean(PremiumFUEPagerAdapter.LAST_POSITION);
        position = args.getInt(PremiumFUEPagerAdapter.POSITION);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player when the view goes away; videoView was set in onCreateView.
        videoView.stopPlayback();
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }

    @Override
    protected void invalidateData(Intent intent) {
    }

    /**
     * Implemented by the hosting activity to handle the last page's close icon.
     */
    public interface PremiumFUEListener {
        void onClickClose();
    }
}
