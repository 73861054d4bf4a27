package com.miritec.koko.circlecode.circlecodejoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.KokoSession;
import com.miritec.koko.R;
import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodeConfirmFragment;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Joining a circle with a code: the circle switcher's "join" opens the code screen; the code, then Join on the confirm screen, make Ann a member. */
@RunWith(RobolectricTestRunner.class)
public class CircleCodeJoinTest {

    @Test
    public void enteringACodeAndConfirmingJoinsTheCircle() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Circle work = bobsWorkCircle(server);
            RootActivity root = KokoSession.launch();

            View confirm = confirmScreen(root);
            assertFalse(KokoSession.overlap(confirm.findViewById(R.id.view_toolbar), confirm.findViewById(R.id.member_avatar_1))); // Bob lay over the back button
            Button join = confirm.findViewById(R.id.btn_join);
            assertEquals("Join", join.getText().toString());
            assertFalse(confirm.findViewById(R.id.btn_join_bg).isShown()); // the joining background lies over Join
            KokoSession.tap(join);

            SafetyTestSupport.await(() -> work.members.containsKey(ann.id));
            assertTrue(KokoSession.texts(root.getWindow().getDecorView()).toString(), work.members.containsKey(ann.id));
        }
    }

    @Test
    public void decliningOnTheConfirmScreenLeavesItWithoutJoining() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            BackendState.Circle work = bobsWorkCircle(server);
            RootActivity root = KokoSession.launch();

            View confirm = confirmScreen(root);
            KokoSession.tap(confirm.findViewById(R.id.btn_decline_invitation));
            KokoSession.idle(300); // the screen closes

            assertFalse(String.valueOf(KokoSession.top(root)), KokoSession.top(root) instanceof CircleCodeConfirmFragment);
            assertFalse(work.members.containsKey(ann.id));
        }
    }

    /** The circle switcher's "join", then the code: the confirm screen, once it shows the circle's member and is laid out. */
    private static View confirmScreen(RootActivity root) {
        root.getWindow().getDecorView().findViewById(R.id.join_circle_button).performClick();
        KokoSession.idle(300); // the click's debouncing settles
        SafetyTestSupport.await(() -> KokoSession.top(root) instanceof CircleCodeJoinScreen && KokoSession.top(root).getView() != null);
        CodeInputView code = KokoSession.top(root).getView().findViewById(R.id.circle_code_input_view);
        code.setCode("ABC234");
        assertFalse(KokoSession.top(root).getView().findViewById(R.id.submit_button_bg).isShown()); // it lies over Submit
        View submit = KokoSession.top(root).getView().findViewById(R.id.submit_button);
        assertFalse(KokoSession.overlap(submit, KokoSession.top(root).getView().findViewById(R.id.view_toolbar))); // it lay over the back button
        KokoSession.tap(submit);

        SafetyTestSupport.await(() -> KokoSession.top(root) instanceof CircleCodeConfirmFragment && KokoSession.top(root).getView() != null);
        View confirm = KokoSession.top(root).getView();
        SafetyTestSupport.await(() -> KokoSession.labelled(confirm, "Bob") != null);
        assertNotNull(KokoSession.texts(confirm).toString(), KokoSession.labelled(confirm, "Bob")); // the circle's member
        KokoSession.idle(300); // a layout pass
        return confirm;
    }

    /** Bob's Work circle, with a join code that is good for an hour. */
    private static BackendState.Circle bobsWorkCircle(BackendStandIn server) {
        BackendState.Account bob = server.state().createAccount("Bob", "Ray", "bob@mail.example", "4155550111", "1", "secret2");
        BackendState.Circle work = server.state().createCircle(bob.id, "Work");
        work.code = "ABC234";
        work.codeExpiry = System.currentTimeMillis() / 1000 + 3600;
        KokoSession.flags(server, "koko");
        return work;
    }
}
