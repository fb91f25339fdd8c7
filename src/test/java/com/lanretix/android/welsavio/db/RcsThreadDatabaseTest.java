/*
 * Exercises the selection handling of the thread database. A thread list is loaded from a cursor
 * built in memory, and a selection map marks some of the threads. The sizes and ids read back show
 * how each of the three replace calls treats that selection: replaceKeepingSelection keeps the
 * marks of ids that remain, and replaceWithSelection takes an explicit set instead.
 */
package com.lanretix.android.welsavio.db;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class RcsThreadDatabaseTest {

    /**
     * Each row array holds the thread id, its size and the last timestamp. The other columns get
     * fixed values, so only those three vary between rows.
     */
    private static MatrixCursor threads(Object[]... rows) {
        MatrixCursor cursor = new MatrixCursor(RcsDatabaseHelper.RcsThreadColumns.baseColumns);
        // Row ids start at 1 and rise with each row, apart from the thread id.
        long id = 1;
        for (Object[] row : rows) {
            // _id, thread_id, size, title, messages, files, calls, last timestamp
            cursor.addRow(new Object[] {id++, row[0], row[1], "t", 1, 0, 0, row[2]});
        }
        return cursor;
    }

    @Test
    public void selectionIsStoredAndSurvivesAReplaceOfTheThreadList() {
        RcsThreadDatabase database = RcsThreadDatabase.getInstance(RuntimeEnvironment.getApplication());

        database.replaceAll(threads(new Object[] {"a", 100L, "1"}, new Object[] {"b", 20L, "2"}));
        HashMap<String, Integer> selection = new HashMap<>();
        selection.put("b", 1);
        database.updateSelection(selection);

        assertEquals(Arrays.asList("b"), database.getSelectedIds());
        assertEquals(20L, database.getSelectedThreadSize());
        // The total adds every thread's size, selected or not: 100 + 20 = 120.
        assertEquals(120L, database.getTotalThreadSize());

        // b stays selected, a is gone, c comes in unselected.
        database.replaceKeepingSelection(threads(new Object[] {"b", 30L, "3"}, new Object[] {"c", 5L, "4"}));
        assertEquals(Arrays.asList("b"), database.getSelectedIds());
        // The selected size follows the new row for b, 30, not the 20 it had when it was selected.
        assertEquals(30L, database.getSelectedThreadSize());
        assertEquals(new HashSet<>(Arrays.asList("b", "c")), new HashSet<>(database.getAllIds()));

        // An explicit set replaces the old selection.
        database.replaceWithSelection(threads(new Object[] {"b", 30L, "3"}, new Object[] {"c", 5L, "4"}),
                new HashSet<>(Arrays.asList("c")));
        assertEquals(Arrays.asList("c"), database.getSelectedIds());
    }
}
