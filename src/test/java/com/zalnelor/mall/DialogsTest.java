/*
 * Tests, with native graphics, of the footer's page moves, the search dialog and the category menu
 * on MainActivity. Helpers click a view and let the pages turn, and find a dialog fragment by its
 * tag after idling the main looper. Other helpers flatten list rows into their visible texts
 * joined by "|", so whole lists compare as string lists. The search and menu tests start
 * TestHost.server and wait for guide or category data to be stored before opening a dialog.
 */
package com.zalnelor.mall;

import static com.zalnelor.mall.TestHost.top;
import static com.zalnelor.mall.TestHost.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.CategoryDialog;
import com.cj.baseframeworks.activity.SearchDialog;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.HomeFragment;
import com.zalnelor.mall.activity.MainActivity;
import com.zalnelor.mall.view.footer.view.FooterView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 4, 9 and 10: footer, category menu and search, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {
    private static final String HOST = "https://www.storefront.example";
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void forgetServer() {
        System.clearProperty("mall.host");
    }

    /**
     * After the click, TestHost turns the pager so that top() sees the page change.
     */
    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        TestHost.turnPages(activity);
    }

    private static Fragment shown(MainActivity activity, String tag) {
        // Fragment transactions run on the main looper, so idling first lets a dialog that was
        // just shown or dismissed be found, or not, by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void footerItemsAndTheBackKeyMoveThroughThePages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaseFragment home = top(activity);
        // Reloads are counted before the click, so exactly one extra reload from home-on-home is
        // expected.
        int reloads = shadowOf(web(home)).getReloadInvocations();
        click(activity, R.id.rl_footer_home);
        assertEquals("home on home reloads", reloads + 1, shadowOf(web(home)).getReloadInvocations());

        click(activity, R.id.rl_footer_category);
        ((CategoryDialog) shown(activity, "category_dialog")).dismiss();
        click(activity, R.id.rl_footer_search);
        ((SearchDialog) shown(activity, "search_dialog")).dismiss();

        // The first wish click pushes a page for the wish list path; the second, made on that
        // page, reloads it instead of pushing another.
        click(activity, R.id.rl_footer_wish);
        BaseFragment wish = top(activity);
        assertEquals(HOST + "/wishlist", shadowOf(web(wish)).getLastLoadedUrl());
        click(activity, R.id.rl_footer_wish);
        assertSame(wish, top(activity));
        assertEquals("wish list on the wish list reloads", 1, shadowOf(web(wish)).getReloadInvocations());

        click(activity, R.id.rl_footer_myzone);
        assertEquals(HOST + "/customer/account", shadowOf(web(top(activity))).getLastLoadedUrl());
        // Back from my zone pops to the wish list page, not to home.
        activity.onBackPressed();
        TestHost.turnPages(activity);
        assertSame("back walks back", wish, top(activity));
        click(activity, R.id.rl_footer_myzone);
        click(activity, R.id.rl_footer_home);
        assertTrue("home elsewhere goes back home", top(activity) instanceof HomeFragment);
        // The badge reads storage only when updateCartCount runs, so the count is stored first.
        MallSharedPreference.setCartCount(app, "3");
        FooterView footer = activity.findViewById(R.id.layout_footer);
        footer.updateCartCount();
        assertEquals("3", ((TextView) footer.findViewById(R.id.tv_cart_count)).getText().toString());
        // On home with no page behind it, back finishes the activity.
        activity.onBackPressed();
        assertTrue("back on home leaves", activity.isFinishing());
    }

    /** The visible texts of each row of the list, a row's texts joined by "|". */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.add(texts(row(list, i).itemView));
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String texts(View view) {
        // Invisible and gone views add nothing, and empty texts are skipped before joining.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder joined = new StringBuilder();
        // For a view that is neither a TextView nor a ViewGroup, the loop condition fails at once
        // and gives an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                joined.append(joined.length() > 0 ? "|" : "").append(text);
            }
        }
        return joined.toString();
    }

    private static SearchDialog openSearch(MainActivity activity) {
        activity.goSearch();
        return (SearchDialog) shown(activity, "search_dialog");
    }

    @Test
    public void searchShowsGuideRecentAndSuggestionsAndOpensResults() throws Exception {
        String host = TestHost.server().url();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor("the guide data", () -> !MallSharedPreference.getGuideSearchData(app).isEmpty());
        // Two recent keywords are stored before the dialog opens, so the guide shows the
        // recommended, recent and top sections.
        MallSharedPreference.setRecentKeyword(app, new ArrayList<>(Arrays.asList("tenis", "sarten")));

        SearchDialog search = openSearch(activity);
        RecyclerView list = search.getView().findViewById(R.id.rv_recyclerview);
        // Recommended keywords fill rows of up to four (six names give 4 then 2). Each recent
        // keyword gets its own row with a delete control, and each top search takes one row: 12
        // rows in all.
        assertEquals(Arrays.asList("PALABRAS RECOMENDADAS", "Vestidos|Tenis|Sartenes|Celulares", "Perfumes|Audífonos",
                "BÚSQUEDAS RECIENTES", "tenis|DELETE", "sarten|DELETE",
                "LO MÁS BUSCADO", "colchón", "licuadora", "smart tv", "bolsa", "reloj"), rows(list));

        // Deleting row 5, sarten, leaves tenis. Deleting tenis at row 4 empties the list, its
        // header goes too, and LO MÁS BUSCADO moves up to row 3.
        row(list, 5).itemView.findViewById(R.id.iv_delete).performClick();
        assertEquals(Arrays.asList("tenis"), MallSharedPreference.getRecentKeyword(app));
        row(list, 4).itemView.findViewById(R.id.iv_delete).performClick();
        assertTrue(MallSharedPreference.getRecentKeyword(app).isEmpty());
        assertEquals("the last one takes its header along", "LO MÁS BUSCADO", rows(list).get(3));

        EditText field = search.getView().findViewById(R.id.et_search);
        field.setText("celular");
        // After the deletes the guide has 9 rows, so a different count means the suggestion reply
        // has arrived.
        TestHost.waitFor("the suggestions", () -> list.getAdapter().getItemCount() != 9);
        assertEquals(Arrays.asList("PRODUCTOS", "Celular 128 GB|$4,999.00", "Funda para celular|$149.00", "CATEGORÍAS", "Celulares",
                "Todos los resultados(2)"), rows(list));
        // One character shows the guide again at once; typing celular again fills the list from
        // the cache with no wait.
        field.setText("c");
        assertEquals("under two characters the guide comes back", 9, list.getAdapter().getItemCount());
        field.setText("celular");
        assertEquals("a known keyword is shown from the cache", 6, list.getAdapter().getItemCount());

        field.setText("envío");
        TestHost.waitFor("the suggestions", () -> list.getAdapter().getItemCount() == 3);
        // Only the pages section comes back for this keyword, followed by a no-results row.
        assertEquals(Arrays.asList("PÁGINAS", "Envíos y entregas", "Sin resultados"), rows(list));
        row(list, 1).itemView.performClick();
        TestHost.turnPages(activity);
        assertEquals("a page without url opens by its id", host + "/envios", shadowOf(web(top(activity))).getLastLoadedUrl());

        search = openSearch(activity);
        // A one-character search is refused with a toast and nothing opens.
        search.onSearch("v");
        assertEquals(app.getString(R.string.search_txt_no), ShadowToast.getTextOfLatestToast());
        search.getView().<EditText>findViewById(R.id.et_search).setText("vestido rojo");
        search.getView().findViewById(R.id.ib_search).performClick();
        TestHost.turnPages(activity);
        // The words are form-encoded into q, so the space becomes +; the keyword becomes the only
        // recent one.
        assertEquals(host + "/catalogsearch/result?q=vestido+rojo", shadowOf(web(top(activity))).getLastLoadedUrl());
        assertEquals(Arrays.asList("vestido rojo"), MallSharedPreference.getRecentKeyword(app));
    }

    @Test
    public void recentKeywordsKeepFiveNewestFirstInTheirStoredForm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MallSharedPreference.setRecentKeyword(app, new ArrayList<>(Arrays.asList("a1", "b2", "c3", "d4", "e5")));
        SearchDialog search = openSearch(activity);
        // A stored keyword that is searched again moves to the front. A new one goes in front and
        // the oldest, e5, drops out, so five remain.
        search.onSearch("c3");
        assertEquals(Arrays.asList("c3", "a1", "b2", "d4", "e5"), MallSharedPreference.getRecentKeyword(app));
        search = openSearch(activity);
        search.onSearch("f6");
        assertEquals(Arrays.asList("f6", "c3", "a1", "b2", "d4"), MallSharedPreference.getRecentKeyword(app));

        // Storing drops empty keywords and keeps inner spaces; storing null gives an empty list.
        MallSharedPreference.setRecentKeyword(app, new ArrayList<>(Arrays.asList("", "x y", "z")));
        assertEquals(Arrays.asList("x y", "z"), MallSharedPreference.getRecentKeyword(app));
        MallSharedPreference.setRecentKeyword(app, null);
        assertTrue(MallSharedPreference.getRecentKeyword(app).isEmpty());
    }

    @Test
    public void recommendedKeywordsFormRowsOfFourWithoutAnEmptyRow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StringBuilder keywords = new StringBuilder();
        // Eight names make two full rows of four and no empty third row.
        for (int i = 1; i <= 8; i++) {
            keywords.append(i > 1 ? "," : "").append("{\"name\":\"k").append(i).append("\"}");
        }
        // Guide data is stored straight as JSON with an empty top list, and the top header still
        // shows with nothing under it.
        MallSharedPreference.setGuideSearchData(app, "{\"recommendedKeyword\":[" + keywords + "],\"topSearches\":[]}");
        List<String> rows = rows(openSearch(activity).getView().<RecyclerView>findViewById(R.id.rv_recyclerview));
        assertEquals(Arrays.asList("PALABRAS RECOMENDADAS", "k1|k2|k3|k4", "k5|k6|k7|k8", "LO MÁS BUSCADO"), rows);
    }

    private static List<String> childRows(ExpandableListView list, int group) {
        List<String> rows = new ArrayList<>();
        for (int child = 0; child < list.getExpandableListAdapter().getChildrenCount(group); child++) {
            // Passes null as convertView, so each child row is inflated fresh.
            rows.add(texts(list.getExpandableListAdapter().getChildView(group, child, false, null, list)));
        }
        return rows;
    }

    private CategoryDialog openMenu(MainActivity activity) {
        TestHost.waitFor("the category menu", () -> !MallSharedPreference.getCategoryData(app).isEmpty());
        activity.goMenu();
        return (CategoryDialog) shown(activity, "category_dialog");
    }

    @Test
    @Config(qualifiers = "w640dp-h800dp")
    public void onAWideScreenSubCategoryRowsStopAtFour() throws Exception {
        // Only starts the server; its URL is not needed here.
        TestHost.server();
        CategoryDialog menu = openMenu(Robolectric.buildActivity(MainActivity.class).setup().get());
        ExpandableListView list = menu.getView().findViewById(R.id.lv_listview);
        assertEquals(Arrays.asList("MUJER|HOMBRE|NIÑOS|ACCESORIOS", "CALZADO"), childRows(list, 0));
    }

    @Test
    public void categoryMenuOpensOneGroupPacksRowsAndOpensTheTappedCategory() throws Exception {
        String host = TestHost.server().url();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CategoryDialog menu = openMenu(activity);
        ExpandableListView list = menu.getView().findViewById(R.id.lv_listview);
        // Four main categories give four groups, and the first is open when the menu opens.
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));
        View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals("MODA", ((TextView) group.findViewById(R.id.tv_category_name)).getText().toString());
        // getChildAt(0) is the first laid-out row, which is the first group's header.
        NetworkImageView icon = list.getChildAt(0).findViewById(R.id.iv_category_icon);
        TestHost.waitFor("the category icon", () -> icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // Waits for the icon fetched from the server and checks it keeps its 40 px width.
        assertEquals("the server's 40 px icon", 40, ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        list.expandGroup(2);
        assertTrue(list.isGroupExpanded(2));
        assertTrue("one group open at a time", !list.isGroupExpanded(0));

        // on a 320 px screen the names' widths end the rows before four
        assertEquals(Arrays.asList("CELULARES", "COMPUTADORAS Y TABLETAS", "TV Y VIDEO|AUDIO|CÁMARAS"), childRows(list, 2));
        assertEquals(Arrays.asList("MUJER|HOMBRE|NIÑOS", "ACCESORIOS|CALZADO"), childRows(list, 0));

        View row = list.getExpandableListAdapter().getChildView(2, 2, true, null, list);
        // This name view holds AUDIO in the row TV Y VIDEO|AUDIO|CÁMARAS; tapping it loads that
        // category's URL and closes the menu.
        row.findViewById(R.id.tv_category_name_1).performClick();
        TestHost.turnPages(activity);
        assertEquals(host + "/categorias/tecnologia/audio.html", shadowOf(web(top(activity))).getLastLoadedUrl());
        assertNull(shown(activity, "category_dialog"));

        // A root with no items still counts as stored data, so openMenu does not wait, and the
        // menu opens empty.
        MallSharedPreference.setCategoryData(app, "{\"categories\":[{\"name\":\"ROOT\"}]}");
        list = openMenu(activity).getView().findViewById(R.id.lv_listview);
        assertEquals("a top level with no items gives an empty menu", 0, list.getExpandableListAdapter().getGroupCount());
    }
}
