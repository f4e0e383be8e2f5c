/*
 * Tests for the older home's 荆州名片 menu against oldhome.json, reached from the 首页 tile. The first
 * test checks the menu banner, switches the 名人 list between 2014 and 2015 and opens a person, then
 * opens each of the four card lists and their first card. The second test starts a card list
 * directly with type_id 4 and checks that, after leaving it for a card and coming back, a pull-up
 * still shows the older cards. open pops the next started Intent and builds that screen from it,
 * so extras such as the card row arrive.
 */
package jsh.com.jshblog;

import static jsh.com.jshblog.AppTestSupport.pull;
import static jsh.com.jshblog.AppTestSupport.texts;
import static jsh.com.jshblog.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import jsh.com.jshblog.activity.JingChuKaiMoJijinListInfoActivity;
import jsh.com.jshblog.activity.JingZhouMingPianActivity;
import jsh.com.jshblog.activity.JingZhouMingPianListActivity;
import jsh.com.jshblog.activity.JingZhouMingPianListInfoActivity;
import jsh.com.jshblog.activity.JingZhouMingPianMingRenListActivity;
import jsh.com.jshblog.activity.MainActivity;
import jsh.com.jshblog.model.Mingpian;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ContentServer;

/** The older home's 荆州名片 menu: 名人 with its 2014 / 2015 switch, and the 名胜 / 美食 / 美艺 / 美歌 lists. */
@RunWith(RobolectricTestRunner.class)
public class OldMingPianTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer("src/test/resources/data/oldhome.json");
    }

    @After
    public void tearDown() {
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static ListView list(Activity a) {
        // The rows live in the ListView with android.R.id.list inside the pull-to-refresh view.
        return (ListView) a.findViewById(R.id.pull_refresh_list).findViewById(android.R.id.list);
    }

    static String shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    @Test
    public void menuOpensTheFamousPeopleOfEachYearAndEachCardList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.row_three_item_two).performClick();
        JingZhouMingPianActivity menu = open(main, JingZhouMingPianActivity.class);
        final ViewPager pager = (ViewPager) menu.findViewById(R.id.pager_banner);
        waitFor("the menu banner", () -> pager.getAdapter().getCount() > 0);
        // The menu's banner targets id 305.
        assertEquals("http://api.example/webview/news?id=305", OldHomeTest.tapBanner(menu, pager));

        menu.findViewById(R.id.imageButton_mingren).performClick();
        final JingZhouMingPianMingRenListActivity mingren = open(menu, JingZhouMingPianMingRenListActivity.class);
        // 2014 is the year shown first.
        waitFor("the 2014 people", () -> shown(mingren).contains("屈原后人"));
        mingren.findViewById(R.id.button_2015).performClick();
        // The switch must replace the rows: 2015 names appear and 2014 names are gone.
        waitFor("the 2015 people", () -> shown(mingren).contains("张居正研究者") && !shown(mingren).contains("屈原后人"));
        // Position 1 is the first row after the header; it opens the person's detail screen.
        list(mingren).performItemClick(null, 1, 1);
        JingChuKaiMoJijinListInfoActivity person = open(mingren, JingChuKaiMoJijinListInfoActivity.class);
        assertTrue(shown(person).contains("张居正研究者"));
        mingren.findViewById(R.id.button_2014).performClick();
        waitFor("the 2014 people again", () -> shown(mingren).contains("屈原后人") && !shown(mingren).contains("张居正研究者"));

        String[] titles = {"荆州名胜", "荆州美食", "荆州美艺", "荆州美歌"};
        String[] names = {"老南门城楼", "公安锅盔", "楚式漆器", "荆州花鼓戏"};
        int[] buttons = {R.id.imageButton_mingsheng, R.id.imageButton_meishi, R.id.imageButton_meiyi, R.id.imageButton_meige};
        // Each button opens the same list screen with its own title and rows.
        for (int i = 0; i < 4; i++) {
            menu.findViewById(buttons[i]).performClick();
            final JingZhouMingPianListActivity cards = open(menu, JingZhouMingPianListActivity.class);
            final String name = names[i];
            waitFor(name, () -> shown(cards).contains(name));
            // The screen's text starts with the back label, then the list title, then the newest
            // card's name.
            assertTrue(shown(cards).startsWith("返回\n" + titles[i] + "\n" + name + "\n"));
            list(cards).performItemClick(null, 1, 1);
            JingZhouMingPianListInfoActivity card = open(cards, JingZhouMingPianListInfoActivity.class);
            // Card ids run 401 to 404 in button order: i = 0 gives 400 + 0 + 1 = 401.
            assertEquals(400 + i + 1, ((Mingpian) card.getIntent().getSerializableExtra("mingpian")).getId());
            assertTrue(shown(card).contains(name));
        }
    }

    @Test
    public void backFromACardAPullUpShowsTheOlderCardsKept() throws Exception {
        // The list reads type_id as a string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JingZhouMingPianListActivity.class).putExtra("type_id", "4");
        ActivityController<JingZhouMingPianListActivity> cards = Robolectric.buildActivity(JingZhouMingPianListActivity.class, intent).setup();
        final ListView list = list(cards.get());
        final PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) cards.get().findViewById(R.id.pull_refresh_list);
        // More than ten entries means the first page has loaded.
        waitFor("the newest cards", () -> list.getCount() > 10);
        pull(ptr, false);
        // 14 counts twelve cards plus two non-card entries; the refresh must also have ended.
        waitFor("the older cards", () -> list.getCount() == 14 && !ptr.isRefreshing());

        // Tapping a card only queues its screen; the lifecycle calls then act as leaving the list
        // and coming back.
        list.performItemClick(null, 1, 1);
        cards.pause().stop().restart().start().resume();
        // After returning, the list holds the ten newest cards again, twelve entries with the two
        // non-card ones.
        waitFor("the ten newest kept", () -> list.getCount() == 12);
        pull(ptr, false);
        waitFor("the older cards kept", () -> list.getCount() == 14 && !ptr.isRefreshing());
        // Position 12 is the last card, the oldest, with the header at 0 and cards at 1 to 12.
        assertEquals("美艺作品01", ((Mingpian) list.getItemAtPosition(12)).getName());
    }
}
