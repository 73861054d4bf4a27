package com.miritec.koko.love_note;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerController;
import com.miritec.koko.plus.PlusBuilder;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Love notes from the plus menu: the composer starts at the circle's first saved place and previews the note. */
@RunWith(RobolectricTestRunner.class)
public class LoveNoteTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The root of a signed-in user with love notes on, and the love note composer opened as the plus menu's router opens it. */
    private RootActivity composer(BackendStandIn server) {
        KokoSession.flags(server, "loveNotes");
        RootActivity root = KokoSession.launch();
        PlusBuilder plus = new PlusBuilder((AppComponent) app);
        root.getContainer().addView(plus.createView(root));
        KokoSession.idle(300);
        plus.getRouter().openLoveNote();
        SafetyTestSupport.await(() -> "LoveNoteComposerDialog".equals(KokoSession.top(root).getClass().getSimpleName()));
        return root;
    }

    @Test
    public void composerPreviewsTheNoteForTheFirstSavedPlace() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            server.state().createPlace(server.state().circles().get(0), ann.id, "Home", 37.77, -122.41, 100);
            RootActivity root = composer(server);
            SafetyTestSupport.await(() -> KokoSession.texts(KokoSession.top(root).getView()).contains("Home"));
            View composer = KokoSession.top(root).getView();
            assertTrue(KokoSession.texts(composer).contains("Home"));
            ((EditText) composer.findViewById(R.id.message)).setText("Welcome home");
            KokoSession.tap(composer.findViewById(R.id.btn_preview));
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof LoveNoteViewerController);

            assertTrue(KokoSession.top(root) instanceof LoveNoteViewerController);
        }
    }

    /** The composer's Close, clear of the form, closes it. */
    @Test
    public void composerCloses() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            RootActivity root = composer(server);
            SafetyTestSupport.await(() -> KokoSession.top(root).getView().isLaidOut());
            View composer = KokoSession.top(root).getView();
            assertFalse(KokoSession.overlap(composer.findViewById(R.id.close_btn), composer.findViewById(R.id.love_notes_layout)));

            KokoSession.tap(composer.findViewById(R.id.close_btn));
            SafetyTestSupport.await(() -> !"LoveNoteComposerDialog".equals(KokoSession.top(root).getClass().getSimpleName()));
        }
    }
}
