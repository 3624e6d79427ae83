package com.gallelio.slidingmenu.service;

import static org.junit.Assert.assertEquals;

import com.gallelio.slidingmenu.TestBackend;
import com.gallelio.slidingmenu.ui.activity.AccountTestSupport;
import com.gallelio.slidingmenu.ui.vo.ExhibitionVO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The exhibition list kept on the phone, which the list screen shows before the server answers. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitionServiceTest {

    @Before
    public void backend() throws Exception {
        AccountTestSupport.reset();
        TestBackend.login("13800000001");
    }

    /**
     * The first page (its slides as one banner entry) is kept; later pages are added to it; a
     * new first page starts it again.
     */
    @Test
    public void loadedPagesAreKeptAndTheFirstPageStartsAgain() throws Exception {
        ExhibitionService service = new ExhibitionService(RuntimeEnvironment.getApplication());
        List<String> first = shown(service.loadExhibitions(2, 1, false));
        List<String> both = new ArrayList<String>(first);
        both.addAll(shown(service.loadExhibitions(2, 2, true)));
        assertEquals(both, shown(service.getCachedExhibitions()));

        service.loadExhibitions(2, 1, false);
        assertEquals(first, shown(service.getCachedExhibitions()));
    }

    /** Each entry as "id name address", the banner as "banner" and its slides. */
    private static List<String> shown(List<ExhibitionVO> exhibitions) {
        List<String> shown = new ArrayList<String>();
        for (ExhibitionVO exhibition : exhibitions) {
            shown.add(exhibition.getTopList() != null ? "banner " + shown(exhibition.getTopList())
                    : exhibition.getId() + " " + exhibition.getName() + " " + exhibition.getAddress());
        }
        return shown;
    }
}
