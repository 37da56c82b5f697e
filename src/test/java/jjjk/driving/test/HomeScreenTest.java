/*
 * Checks the home screen's starting counts, read from whichever views are showing. It runs once
 * with the normal bundled assets and once with an activity whose assets come from an empty
 * AssetManager. With no readable question bank, the first order page counts 0 instead of 102.
 */
package jjjk.driving.test;

import android.content.res.AssetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class HomeScreenTest extends AppTestBase {

    /**
     * allShown can return one view per subject page, all with the same id; index 0 is the first
     * page, which is subject one in these tests.
     */
    private String first(int id) {
        return ((TextView) allShown(id).get(0)).getText().toString();
    }

    /**
     * Walks the tree depth first and joins every TextView's text with a trailing space, so two
     * tabs give "科目一 科目四 "; any other leaf view adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** A device where the bundled question bank cannot be read. */
    public static class NoQuestionBank extends MainActivity {
        @Override
        public AssetManager getAssets() {
            // A newly built AssetManager has no asset paths added, so the bundled question bank
            // cannot be opened through it.
            return new AssetManager();
        }
    }

    @Test
    public void startsWithNoQuestionsWhenTheQuestionBankCannotBeRead() {
        // Built directly instead of through launch() so that this subclass is the activity under
        // test; idle() then runs the work it posted.
        activity = Robolectric.buildActivity(NoQuestionBank.class).setup().get();
        idle();
        assertEquals("驾考", text(R.id.jiakao_text));
        assertEquals("0", first(R.id.order_pager_no));
    }

    @Test
    public void startsOnTheDrivingTabWithSubjectOneCountedFromTheQuestionBank() {
        launch();
        assertEquals("驾考", text(R.id.jiakao_text));
        assertEquals("科目一 科目四 ", texts(shown(R.id.magic_indicator)));
        assertEquals("102", first(R.id.order_pager_no));
        assertEquals("0", first(R.id.order_pager_wrong));
        assertEquals("0", first(R.id.exam_pager_no));
        assertEquals("0", first(R.id.exam_pager_wrong));
    }
}
