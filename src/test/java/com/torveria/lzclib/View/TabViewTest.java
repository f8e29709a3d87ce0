/*
 * Checks TabView in single-choice mode with cancel-all off and two tabs per line. Three tabs laid
 * out two per line give two row groups. Choosing tab 0 in code, then tapping tab 2 twice, must
 * report tab 0 on, tab 0 off and tab 2 on, in that order and nothing else. The second tap on the
 * tab already chosen adds no event, and only tab 2 stays selected.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TabViewTest {

    @Test
    public void singleChoiceReportsEveryChangeAndKeepsTheLastChoice() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        TabView tabView = new TabView(context);
        tabView.setIsMultiSelect(false);
        tabView.setCanCancelAll(false);
        tabView.setAdjustMode(true);
        tabView.setAdjustLineCount(2);
        tabView.setAdapter(new TabView.TabAdapter() {
            @Override
            public int getCount() {
                // Three tabs, each a bare TextView.
                return 3;
            }

            @Override
            public View getView(int position, ViewGroup parent) {
                return new TextView(context);
            }

            @Override
            public void onChoice(int position, boolean isChoice) {
                // Records each callback as position plus "+" for chosen or "-" for released, so
                // the order of calls can be compared.
                events.add(position + (isChoice ? "+" : "-"));
            }
        });
        tabView.initData();
        // Three tabs at two per line make rows of 2 and 1, so the TabView holds two row groups.
        assertEquals(2, tabView.getChildCount());

        tabView.setChoice(0, true);
        // Tab 0 is the first child of row 0 and tab 2 the first child of row 1.
        View first = ((ViewGroup) tabView.getChildAt(0)).getChildAt(0);
        View third = ((ViewGroup) tabView.getChildAt(1)).getChildAt(0);
        third.performClick();
        // With cancel-all off, tapping the chosen tab again neither releases it nor reports
        // anything.
        third.performClick();
        assertEquals(Arrays.asList("0+", "0-", "2+"), events);
        assertTrue(third.isSelected());
        assertFalse(first.isSelected());
    }
}
