package jjjk.driving.test;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void startsOnHomeWithTheCountersOfTheQuestionBank() {
        launch();
        assertEquals("驾考", text(R.id.jiakao_text));
        assertEquals("102", ((android.widget.TextView) allShown(R.id.order_pager_no).get(0)).getText().toString());
    }
}
