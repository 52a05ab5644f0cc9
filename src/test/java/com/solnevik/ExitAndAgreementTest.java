/*
 * Covers two small screens started by intent. The first is the exit prompt, whose two buttons each
 * answer the game's ExitCallBack and close the prompt. The second is the agreement page opened
 * from the register screen's link, which shows the agreement text and closes on its close button.
 */
package com.solnevik;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevik.core.UnionSDK;
import com.solnevik.core.interfaces.ExitCallBack;
import com.solnevik.core.res.UIManager;
import com.solnevik.ui.Fragment.FragmentContainerActivity;
import com.solnevik.ui.activity.ExitActivity;
import com.solnevik.ui.activity.ProtocolActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exit prompt, user agreement. */
public class ExitAndAgreementTest extends SdkTestCase {

    @Test
    public void exitPromptAnswersTheGame() {
        // Records callback calls in order, so one list check covers both buttons and their
        // sequence.
        final List<String> answers = new ArrayList<>();
        ExitCallBack callBack = new ExitCallBack() {
            @Override
            public void onExitGame() {
                answers.add("exit");
            }

            @Override
            public void onContinueGame() {
                answers.add("continue");
            }
        };
        android.app.Activity game = game();
        // Each pass opens a fresh prompt through exit, since a clicked prompt finishes; continue
        // comes first, so the expected order is continue, then exit.
        for (String button : new String[]{"dalan_btn_continue_game", "dalan_btn_exit_game"}) {
            UnionSDK.getInstance().exit(game, callBack);
            Intent intent = shadowOf(game).getNextStartedActivity();
            assertEquals(ExitActivity.class.getName(), intent.getComponent().getClassName());
            ExitActivity prompt = open(ExitActivity.class, intent);
            click(prompt, button);
            assertTrue(prompt.isFinishing());
        }
        assertEquals("[continue, exit]", answers.toString());
    }

    @Test
    public void agreementLinkShowsTheAgreementAndCloses() {
        FragmentContainerActivity container = open(FragmentContainerActivity.class, new Intent().putExtra("FragmentType", 3));
        click(container, "dalan_tv_protocol");
        Intent intent = shadowOf(container).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), intent.getComponent().getClassName());

        ProtocolActivity protocol = open(ProtocolActivity.class, intent);
        ArrayList<View> found = new ArrayList<>();
        // The expected text comes from the string resource, and exactly one view in the container
        // must show it.
        String agreement = UIManager.getString(protocol, "dalan_protocol_content");
        ((ViewGroup) view(protocol, "dalan_flyt_container")).findViewsWithText(found, agreement, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertEquals(agreement, ((TextView) found.get(0)).getText().toString());
        click(protocol, "dalan_close");
        assertTrue(protocol.isFinishing());
    }
}
