/*
 * Opens the database in the constructor, which on first run triggers onCreate to run the asset
 * script. It then wraps the one SQLiteDatabase in a single Store shared by the three table
 * helpers. Per-word progress lives in B3FAK's BDACL, B1844R, B18A8R, B1BE1E and B1BCBE columns,
 * read together by getItemProgress and written together by saveItemProgress. Counts go through
 * DatabaseUtils.queryNumEntries, and the average answer time goes through queryInt.
 */
package com.ellarix.ilearnmore_piclearn570.progress;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellarix.ilearnmore_piclearn570.config.AppSettings;
import com.ellarix.ilearnmore_piclearn570.model.ItemProgress;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

/**
 * The word store: B3FAK holds the words, P29CAG the answers per day and stage, P2A37G the daily
 * log. The database is made from the schema and sample words in assets/words.sql.
 */
public final class DbHelper extends SQLiteOpenHelper {
    public final Context context;
    public final AppSettings settings = AppSettings.getInstance();
    public final SQLiteDatabase db;
    public final Table table;
    public final DailyLog dailyLog;
    public final ProgressTable progressTable;

    public DbHelper(Context context) {
        super(context, "words.db", null, 1);
        // context must be set before getWritableDatabase, because onCreate reads the asset through
        // it during that call.
        this.context = context;
        db = getWritableDatabase();
        Store store = new Store(db);
        table = new Table(store);
        dailyLog = new DailyLog(store);
        progressTable = new ProgressTable(store);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        try (InputStream in = context.getAssets().open("words.sql")) {
            // The \A delimiter matches only the input's start, so next() returns the whole file as
            // one string.
            String script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Each statement ends with ';' at the end of a line.
            for (String sql : script.split(";\\s*\n")) {
                // Blank pieces, as after the last ';', are skipped.
                if (sql.trim().length() > 0) {
                    database.execSQL(sql);
                }
            }
        } catch (IOException e) {
            // An unreadable script ends database creation with an unchecked exception, so the open
            // in the constructor fails.
            throw new IllegalStateException("words.sql can't be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * The helper behind every table. A where clause is an array: its SQL with '?' marks first,
     * then the values that fill them.
     */
    public static final class Store {
        private final SQLiteDatabase db;

        Store(SQLiteDatabase db) {
            this.db = db;
        }

        public Cursor query(String table, String[] columns, String selection, String orderBy) {
            return db.query(table, columns, selection, null, null, null, orderBy);
        }

        public Cursor query(String table, String[] columns, String[] where, String orderBy) {
            // With {"I719D=?", "5"} the selection is I719D=? and the bound arguments are {"5"}.
            return db.query(table, columns, where[0], args(where), null, null, orderBy);
        }

        /**
         * Updates the row that the clause names, or inserts the values when there is none.
         */
        public void insert(String table, String[] where, ContentValues values) {
            // values must include the where columns themselves, since the insert uses only values;
            // ProgressTable.values does so for LACFE and BDACL.
            if (update(table, where, values) == 0) {
                db.insert(table, null, values);
            }
        }

        public int update(String table, String[] where, ContentValues values) {
            // Returns the number of rows changed, 0 when none match.
            return db.update(table, values, where[0], args(where));
        }

        private static String[] args(String[] where) {
            // A one-element array gives no arguments.
            return Arrays.copyOfRange(where, 1, where.length);
        }
    }

    /** The words, B3FAK. */
    public static final class Table {
        public final Store store;
        /** null: every column. */
        public final String[] columns = null;

        Table(Store store) {
            this.store = store;
        }

        public static String[] idClause(int id) {
            return new String[] {"I719D=?", String.valueOf(id)};
        }

        public int count() {
            return (int) DatabaseUtils.queryNumEntries(store.db, "B3FAK");
        }

        public Cursor find(int id) {
            return store.query("B3FAK", columns, idClause(id), null);
        }
    }

    /** The daily log, P2A37G: the words due on a day, and those left from earlier days. */
    public static final class DailyLog {
        public final Store store;
        public final String[] columns = null;

        DailyLog(Store store) {
            this.store = store;
        }

        public void add(int day, int dueToday, int earlier) {
            ContentValues values = new ContentValues();
            values.put("LACFE", day);
            values.put("DueToday", dueToday);
            values.put("DueEarlier", earlier);
            // Always a new row: adding the same day twice leaves two rows, unlike
            // ProgressTable.insert.
            store.db.insert("P2A37G", null, values);
        }
    }

    /** The answers, P29CAG: one row per day and stage. */
    public static final class ProgressTable {
        public final Store store;
        public final String[] columns = null;

        ProgressTable(Store store) {
            this.store = store;
        }

        public static String[] selection(int day, int stage) {
            return new String[] {"LACFE=? AND BDACL=?", String.valueOf(day), String.valueOf(stage)};
        }

        public static ContentValues values(int day, int stage, int correct, int wrong, int seconds) {
            ContentValues values = new ContentValues();
            values.put("LACFE", day);
            values.put("BDACL", stage);
            values.put("CBB6T", correct);
            values.put("W643G", wrong);
            values.put("T11FAE", seconds);
            return values;
        }

        public void insert(int day, int stage, int correct, int wrong, int seconds) {
            // Replaces an existing day and stage rather than adding to it: insert(10, 2, 3, 1, 40)
            // then insert(10, 2, 5, 1, 60) leaves 5, 1 and 60.
            store.insert("P29CAG", selection(day, stage), values(day, stage, correct, wrong, seconds));
        }
    }

    public int countByLevel(int level) {
        // Counts B3FAK rows whose BDACL equals level.
        return (int) DatabaseUtils.queryNumEntries(db, "B3FAK", "BDACL=?", new String[] {String.valueOf(level)});
    }

    /** Counts the words whose B1BE1E, named status here and read by getItemDetail as seconds, is the given value. */
    public int countByStatus(int status) {
        return (int) DatabaseUtils.queryNumEntries(db, "B3FAK", "B1BE1E=?", new String[] {String.valueOf(status)});
    }

    public int totalCount() {
        return table.count();
    }

    /** The int in the given column of the query's first row; 0 when there is no row. */
    public int queryInt(String sql, String column) {
        int value = 0;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            // column must be the name the SQL gives the value, as Result in averageAnswerSeconds.
            value = getInt(cursor, column);
        }
        // The cursor is closed on both paths before returning.
        cursor.close();
        return value;
    }

    /** True once refresh has taken the new words of that day. */
    public boolean hasProgressFor(int day) {
        // Reads NewsLogKey from the same SharedPreferences file as AppSettings, whose save writes
        // only its own three keys and so leaves this one in place.
        return context.getSharedPreferences(settings.prefsName, Context.MODE_PRIVATE).getInt("NewsLogKey", 0) == day;
    }

    public String getString(Cursor cursor, String column) {
        // getColumnIndex gives -1 for an unknown column name, so the column must be one the query
        // returned.
        return cursor.getString(cursor.getColumnIndex(column));
    }

    public static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    /** The seconds an answer takes on average, from the answer log; 0 before any answer. */
    public int averageAnswerSeconds() {
        // With integer sums SQLite divides with truncation: 95 seconds over 10 answers gives 9.
        return queryInt("SELECT Sum(T11FAE)/(Sum(CBB6T)+Sum(W643G)) AS Result FROM P29CAG;", "Result");
    }

    public ItemProgress getItemProgress(int id) {
        ItemProgress progress = new ItemProgress();
        Cursor cursor = table.find(id);
        // No row leaves every field 0.
        if (cursor.moveToFirst()) {
            progress.stage = getInt(cursor, "BDACL");
            progress.correct = getInt(cursor, "B1844R");
            progress.incorrect = getInt(cursor, "B18A8R");
            progress.seconds = getInt(cursor, "B1BE1E");
            progress.nextDay = getInt(cursor, "B1BCBE");
        }
        cursor.close();
        return progress;
    }

    public void saveItemProgress(int id, int stage, int correct, int incorrect, int seconds, int nextDay) {
        ContentValues values = new ContentValues();
        values.put("BDACL", stage);
        values.put("B1844R", correct);
        values.put("B18A8R", incorrect);
        values.put("B1BE1E", seconds);
        values.put("B1BCBE", nextDay);
        // Only updates: an id with no row is not inserted, and the 0 rows changed is not reported.
        table.store.update("B3FAK", Table.idClause(id), values);
    }
}
