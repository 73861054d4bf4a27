/*
 * Exercises the love note composer against a BackendStandIn server. Each test signs in, may seed a
 * member or a saved place, and opens the composer through composer(). composer() mounts a
 * PlusBuilder view in the root container and calls its router's openLoveNote. Later steps tap or
 * touch views and poll with SafetyTestSupport.await until the top controller or the view tree
 * changes. The composer is recognized by its class's simple name, LoveNoteComposerDialog. Before
 * tapping, several tests assert that a button does not overlap a neighbouring view, so a touch at
 * the button's spot lands on that button alone.
 */
package com.miritec.koko.love_note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.love_note.love_note_composer.view.PlaceSelectorView;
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

    /**
     * composer() casts this application to AppComponent, so a test application that does not
     * implement it fails there with a ClassCastException.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The root of a signed-in user with love notes on, and the love note composer opened as the plus menu's router opens it. */
    private RootActivity composer(BackendStandIn server) {
        // The loveNotes flag is set on the server before the activity launches.
        KokoSession.flags(server, "loveNotes");
        RootActivity root = KokoSession.launch();
        PlusBuilder plus = new PlusBuilder((AppComponent) app);
        // The plus view is put in the root container, and the 300 ms idle below lets it settle,
        // before its router opens the composer.
        root.getContainer().addView(plus.createView(root));
        KokoSession.idle(300);
        plus.getRouter().openLoveNote();
        // The composer is matched by its simple class name rather than by an instanceof check.
        SafetyTestSupport.await(() -> "LoveNoteComposerDialog".equals(KokoSession.top(root).getClass().getSimpleName()));
        return root;
    }

    @Test
    public void composerPreviewsTheNoteForTheFirstSavedPlace() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            // A place named Home is saved in the user's first circle, so the composer's place row
            // has it to show.
            server.state().createPlace(server.state().circles().get(0), ann.id, "Home", 37.77, -122.41, 100);
            RootActivity root = composer(server);
            // The place name appears only once the composer has loaded it, so the test waits for
            // the text before reading the view.
            SafetyTestSupport.await(() -> KokoSession.texts(KokoSession.top(root).getView()).contains("Home"));
            View composer = KokoSession.top(root).getView();
            assertTrue(KokoSession.texts(composer).contains("Home"));
            ((EditText) composer.findViewById(R.id.message)).setText("Welcome home");
            // The preview button pushes the viewer controller, which the wait below watches for.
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
            // The wait for layout comes first because the overlap check compares on-screen
            // positions, which exist only after a layout pass.
            SafetyTestSupport.await(() -> KokoSession.top(root).getView().isLaidOut());
            View composer = KokoSession.top(root).getView();
            assertFalse(KokoSession.overlap(composer.findViewById(R.id.close_btn), composer.findViewById(R.id.love_notes_layout)));

            KokoSession.tap(composer.findViewById(R.id.close_btn));
            SafetyTestSupport.await(() -> !"LoveNoteComposerDialog".equals(KokoSession.top(root).getClass().getSimpleName()));
        }
    }

    /** With Bob in the circle, his avatar sits beside Ann's in the picker, and picking him moves the highlight to his name. */
    @Test
    public void pickingTheSecondMemberHighlightsHim() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            KokoSession.addMember(server, "Bob");
            RootActivity root = composer(server);
            // labelled gives null until Bob's row is in the composer, so this wait covers the
            // member list's load.
            SafetyTestSupport.await(() -> KokoSession.labelled(KokoSession.top(root).getView(), "Bob") != null);
            KokoSession.idle(300);
            TextView bob = (TextView) KokoSession.labelled(KokoSession.top(root).getView(), "Bob");
            assertNotNull("Bob's row is on screen", bob);
            // The avatar is looked up under the name's parent, so this compares Bob's name with
            // the avatar in the same row.
            assertFalse(KokoSession.overlap(bob, ((View) bob.getParent()).findViewById(R.id.avatarImageView)));

            // The tap goes to the whole row, the name's parent, not to the text alone.
            KokoSession.tap((View) bob.getParent());
            KokoSession.idle(300);
            // The selected member's name takes the grape_500 colour, so comparing Bob's current
            // text colour with it shows the highlight moved to him.
            assertEquals(app.getResources().getColor(R.color.grape_500),
                    ((TextView) KokoSession.labelled(KokoSession.top(root).getView(), "Bob")).getCurrentTextColor());
        }
    }

    /** The composer's place row opens the place list, whose back arrow, clear of the list, closes it. */
    @Test
    public void thePlaceListsBackArrowClosesIt() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            server.state().createPlace(server.state().circles().get(0), ann.id, "Home", 37.77, -122.41, 100);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION); // no location prompt to take the back
            RootActivity root = composer(server);
            SafetyTestSupport.await(() -> KokoSession.texts(KokoSession.top(root).getView()).contains("Home"));
            // The place list is searched for in the whole window's decor view, not as the top
            // controller.
            KokoSession.tap(KokoSession.top(root).getView().findViewById(R.id.places_cell));
            SafetyTestSupport.await(() -> KokoSession.find(root.getWindow().getDecorView(), PlaceSelectorView.class) != null);
            PlaceSelectorView places = KokoSession.find(root.getWindow().getDecorView(), PlaceSelectorView.class);
            SafetyTestSupport.await(() -> KokoSession.texts(places).contains("Home"));
            KokoSession.idle(300);
            Toolbar toolbar = places.findViewById(R.id.toolbar);
            View back = KokoSession.find(toolbar, ImageButton.class);
            assertFalse(KokoSession.overlap(back, places.findViewById(R.id.places_list)));
            KokoSession.touch(places, back);
            // The list counts as closed once it leaves the window, and the composer is expected
            // back on top.
            SafetyTestSupport.await(() -> !places.isAttachedToWindow());
            assertEquals("LoveNoteComposerDialog", KokoSession.top(root).getClass().getSimpleName());
        }
    }

    /** Back from the place list, the composer still previews the note. */
    @Test
    public void composerPreviewsAfterThePlaceListCloses() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            server.state().createPlace(server.state().circles().get(0), ann.id, "Home", 37.77, -122.41, 100);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION); // no location prompt to take the back
            RootActivity root = composer(server);
            SafetyTestSupport.await(() -> KokoSession.texts(KokoSession.top(root).getView()).contains("Home"));
            KokoSession.tap(KokoSession.top(root).getView().findViewById(R.id.places_cell));
            SafetyTestSupport.await(() -> KokoSession.find(root.getWindow().getDecorView(), PlaceSelectorView.class) != null);
            PlaceSelectorView places = KokoSession.find(root.getWindow().getDecorView(), PlaceSelectorView.class);
            SafetyTestSupport.await(() -> KokoSession.texts(places).contains("Home"));
            KokoSession.idle(300);
            KokoSession.touch(places, KokoSession.find(places.findViewById(R.id.toolbar), ImageButton.class));
            SafetyTestSupport.await(() -> !places.isAttachedToWindow());
            // Lets the composer settle again before its view is read for the message field.
            KokoSession.idle(300);

            // The composer's view is fetched afresh after the place list closes.
            View composer = KokoSession.top(root).getView();
            ((EditText) composer.findViewById(R.id.message)).setText("Welcome home");
            KokoSession.tap(composer.findViewById(R.id.btn_preview));
            SafetyTestSupport.await(() -> KokoSession.top(root) instanceof LoveNoteViewerController);

            assertTrue(KokoSession.top(root) instanceof LoveNoteViewerController);
        }
    }
}
