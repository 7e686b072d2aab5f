/*
 * Checks which row each picker adapter marks as selected, both after taps and after selection set
 * in code. Each adapter is bound to a RecyclerView inside a bare Activity and laid out at
 * 4000x4000, so every row has a bound view holder to inspect. The picked list collects every
 * listener callback in order. JUnit builds a new test instance per method, so the list starts
 * empty in each test.
 */
package com.brivolia.touchretouch.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivolia.touchretouch.Fixtures;
import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.bean.FileItem;
import com.brivolia.touchretouch.bean.FileKind;
import com.brivolia.touchretouch.bean.Filter;
import com.brivolia.touchretouch.bean.FilterGroup;
import com.brivolia.touchretouch.bean.adjust.Highlight;
import com.brivolia.touchretouch.data.ConfigManager;
import com.brivolia.touchretouch.support.download.DownloadState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Which row the pickers' adapters mark as selected as the user taps them. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private final List<Object> picked = new ArrayList<>();

    private static RecyclerView list(RecyclerView.Adapter<?> adapter) {
        return list(adapter, RecyclerView.HORIZONTAL);
    }

    private static RecyclerView list(RecyclerView.Adapter<?> adapter, int orientation) {
        // A fresh host activity is built for each list, so lists do not share a parent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host, orientation, false));
        host.setContentView(list);
        list.setAdapter(adapter);
        settle(list);
        return list;
    }

    private static void settle(RecyclerView list) {
        // Idling first runs any posted adapter updates. The exact 4000 px measure and layout then
        // binds every row, which row() depends on.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 4000);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // only works after settle().
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, int position) {
        // The list is settled after each click so the rebinding that follows a selection change
        // shows the new mark.
        row(list, position).performClick();
        settle(list);
    }

    /** The marks shown by each row of id, in order: VISIBLE rows only. */
    private static List<Integer> marked(RecyclerView list, int id) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only VISIBLE counts as marked; INVISIBLE and GONE both read as unmarked.
            if (row(list, i).findViewById(id).getVisibility() == View.VISIBLE) {
                rows.add(i);
            }
        }
        return rows;
    }

    private static Filter filter(int id) {
        // Each test filter gets a distinct id and tag ("f" + id) and is set to
        // DownloadState.SUCCESS.
        Filter filter = new Filter();
        filter.id = id;
        filter.tag = "f" + id;
        filter.downloadState = DownloadState.SUCCESS;
        return filter;
    }

    /** "None" starts selected; a tapped filter takes the mark and is reported once; selecting by filter moves it too. */
    @Test
    public void filterStripMovesItsMarkToTheTappedOrChosenFilter() {
        FilterListAdapter adapter = new FilterListAdapter(100);
        List<Filter> filters = new ArrayList<>(Arrays.asList(Filter.getNoneFilter(), filter(1), filter(2)));
        adapter.setFilters(filters);
        adapter.setOnFilterSelectedListener(picked::add);
        RecyclerView list = list(adapter);
        assertEquals(Arrays.asList(0), marked(list, R.id.ivNoneSelect));
        assertEquals(Arrays.asList(), marked(list, R.id.ivSelect));

        // Tapping row 1 twice yields a single callback, so a repeated tap on the selected filter
        // is not reported again.
        tap(list, 1);
        tap(list, 1);
        assertEquals(Arrays.asList(filters.get(1)), picked);
        assertEquals(Arrays.asList(1), marked(list, R.id.ivSelect));
        assertEquals(Arrays.asList(), marked(list, R.id.ivNoneSelect));

        // Selecting in code moves the ivSelect mark to row 2, and a later tap on row 0 gives the
        // mark back to None.
        adapter.selectFilter(filters.get(2));
        settle(list);
        assertEquals(Arrays.asList(2), marked(list, R.id.ivSelect));
        tap(list, 0);
        assertEquals(Arrays.asList(0), marked(list, R.id.ivNoneSelect));
        assertEquals(Arrays.asList(), marked(list, R.id.ivSelect));
    }

    /** A tapped group takes the highlight; a filter's position selects the group holding it, and one past the end none. */
    @Test
    public void filterGroupsFollowTheTappedGroupAndTheChosenFilter() {
        List<FilterGroup> groups = new ArrayList<>();
        // Builds groups of 3, 4 and 2 filters with ids group × 10 + index. Their flat filter
        // positions are 0–2, 3–6 and 7–8.
        for (int size : new int[]{3, 4, 2}) {
            List<Filter> filters = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                filters.add(filter(groups.size() * 10 + i));
            }
            groups.add(new FilterGroup("g" + groups.size(), filters));
        }
        FilterGroupAdapter adapter = new FilterGroupAdapter();
        adapter.setGroups(groups);
        adapter.setOnGroupClickListener(picked::add);
        RecyclerView list = list(adapter);
        assertEquals(Arrays.asList(0), marked(list, R.id.ivSelect));

        tap(list, 2);
        assertEquals(Arrays.asList(groups.get(2)), picked);
        assertEquals(Arrays.asList(2), marked(list, R.id.ivSelect));

        // Position 5 falls in 3–6, so group 1 is marked and its name is selected. Position 9 is
        // one past the last filter, and the selected index stays 1.
        adapter.selectGroupForFilter(5);
        settle(list);
        assertEquals(Arrays.asList(1), marked(list, R.id.ivSelect));
        assertTrue(row(list, 1).findViewById(R.id.tvName).isSelected());
        adapter.selectGroupForFilter(9);
        settle(list);
        assertEquals(1, adapter.getSelectedIndex());
    }

    /** The HSL and split-tone swatches move their mark to the tapped colour and report it; the split tone may hold none. */
    @Test
    public void colourSwatchesMarkTheTappedColour() {
        // Storage is mounted before ConfigManager's HSL colours are read.
        Fixtures.mountStorage();
        HslColorAdapter hsl = new HslColorAdapter();
        hsl.setColors(ConfigManager.getInstance().getHslColors());
        hsl.setOnHslColorSelectedListener(picked::add);
        // Selecting colour 0 before binding makes row 0 the initial mark. A double tap on row 3
        // moves the mark and reports that colour once.
        hsl.selectColor(0);
        RecyclerView hslList = list(hsl);
        assertEquals(Arrays.asList(0), marked(hslList, R.id.ivSelected));
        tap(hslList, 3);
        tap(hslList, 3);
        assertEquals(Arrays.asList(3), marked(hslList, R.id.ivSelected));
        assertEquals(Arrays.asList(ConfigManager.getInstance().getHslColors().get(3)), picked);

        SplitToneColorAdapter splitTone = new SplitToneColorAdapter();
        splitTone.setColors(Highlight.shadowsColors);
        splitTone.setOnColorSelectedListener(picked::add);
        // picked already holds the HSL colour at index 0, so the split-tone tap's colour is
        // checked at index 1.
        splitTone.selectColor(1);
        RecyclerView splitList = list(splitTone);
        tap(splitList, 4);
        assertEquals(Arrays.asList(4), marked(splitList, R.id.ivSelected));
        assertEquals(Highlight.shadowsColors.get(4), picked.get(1));
        // Selecting -1 clears the split-tone mark, leaving no row visible as selected.
        splitTone.selectColor(-1);
        settle(splitList);
        assertEquals(Arrays.asList(), marked(splitList, R.id.ivSelected));
    }

    /** The album's folder list flags the first folder, then the tapped one. */
    @Test
    public void folderListFlagsTheTappedFolder() {
        List<FileKind> kinds = new ArrayList<>();
        // Three folders, each holding one file. The first folder starts flagged, and the flag
        // moves to the tapped row, which is reported.
        for (String folder : new String[]{"/sdcard/DCIM", "/sdcard/Trip", "/sdcard/Work"}) {
            kinds.add(new FileKind(folder, new ArrayList<>(Arrays.asList(new FileItem(folder + "/a.png", "a.png", "1")))));
        }
        FileKindAdapter adapter = new FileKindAdapter();
        adapter.setKinds(kinds);
        adapter.setOnKindClickListener(picked::add);
        RecyclerView list = list(adapter, RecyclerView.VERTICAL);
        assertEquals(Arrays.asList(0), marked(list, R.id.ivFlag));
        tap(list, 2);
        assertEquals(Arrays.asList(2), marked(list, R.id.ivFlag));
        assertEquals(Arrays.asList(kinds.get(2)), picked);
    }
}
