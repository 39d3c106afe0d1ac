/*
 * Tracks a learner's word-review progress in the database that DbHelper holds. It brings in new
 * words, builds the shuffled list of words due today, and reports counts, a score, a phase and
 * per-day statistics. Dates are int keys made by encodeDate, so today() and dayAfter() give values
 * that raw SQL compares directly against date columns. refresh() is the central call: it may
 * introduce new words, loads the due list into items, logs the day once, and resets the session
 * counters that getStatistic() later reads. Limits come from the AppSettings singleton and from
 * dbHelper.settings.
 */
package com.ellarix.ilearnmore_piclearn570.progress;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ellarix.ilearnmore_piclearn570.model.DailyStat;
import com.ellarix.ilearnmore_piclearn570.model.WordRecord;
import com.ellarix.ilearnmore_piclearn570.model.WordRef;
import com.ellarix.ilearnmore_piclearn570.config.AppSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public final class ProgressTracker {
    public static ProgressTracker instance = null;
    public int count;
    /**
     * Starts at zero and is replaced in the constructor by AppSettings' levelCount; refresh() caps
     * new words with it and measures overflow against it.
     */
    public int dailyLimit = 0;
    public DbHelper dbHelper;
    public List<WordRef> items = null;
    private int lastUpdated = 0;
    public int currentIndex;
    public int correctCount;
    public int incorrectCount;
    public int missCount;
    /**
     * Set only by refresh() as the number of loaded words minus dailyLimit, so it is negative when
     * fewer words than the limit were due.
     */
    private int overflow;
    public UserAccount constants = null;
    public Context context;

    public static final class Stat {
        public static final int TOTAL = 1;
        public static final int OVERFLOW = 2;
        public static final int REMAINING = 3;
        public static final int CORRECT = 4;
        public static final int INCORRECT = 5;
        /**
         * values() hands out a clone, so callers cannot alter this array of the ids getStatistic()
         * recognises.
         */
        private static final int[] ids = {TOTAL, OVERFLOW, REMAINING, CORRECT, INCORRECT};

        public static int[] values() {
            return ids.clone();
        }

        protected Stat() {
        }
    }

    /* Packs a calendar date into a single int key. */
    private int encodeDate(Calendar calendar) {
        // The key is base*base*year + base*(monthOffset + month) + day, with base and monthOffset
        // read from the account; Calendar.MONTH is zero-based, so monthOffset shifts it. The SQL
        // filters compare these keys with < and <=, so they depend on later dates encoding to
        // larger keys.
        int base = this.constants.value(820);
        int monthOffset = this.constants.value(28);
        int yearPart = base * base * calendar.get(Calendar.YEAR);
        return base * (monthOffset + calendar.get(Calendar.MONTH)) + yearPart + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public ProgressTracker(DbHelper dbHelper, UserAccount userAccount, Context context) {
        this.dailyLimit = AppSettings.getInstance().levelCount;
        this.dbHelper = dbHelper;
        this.context = context;
        this.constants = userAccount;
    }

    public final int today() {
        return encodeDate(Calendar.getInstance());
    }

    /**
     * Shifts today by the given days, negative going back; Calendar rolls over months and years.
     */
    public final int dayAfter(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return encodeDate(calendar);
    }

    public final int countByLevel(int level) {
        return this.dbHelper.countByLevel(level);
    }

    public final int countByStatus(int status) {
        return this.dbHelper.countByStatus(status);
    }

    public final int countAll() {
        return this.dbHelper.table.count();
    }

    public final int countTotal() {
        return this.dbHelper.totalCount();
    }

    public final int countDue() {
        DbHelper dbHelper2 = this.dbHelper;
        int today = today();
        int count = 0;
        // Counts rows whose date key is today or earlier and whose level is 1 through 6; level 0
        // and levels of 7 or more are never counted. A null cursor yields 0.
        Cursor rawQuery = dbHelper2.db.rawQuery("SELECT * FROM B3FAK WHERE ((B1BCBE<=" + today + ") AND (BDACL>0) AND (BDACL<7));", null);
        if (rawQuery != null) {
            count = rawQuery.getCount();
            rawQuery.close();
        }
        return count;
    }

    public final int computeScore() {
        int score = 0;
        int levelCount = AppSettings.getInstance().levelCount;
        if (levelCount > 0) {
            // Walks levels 0 to 6 and stops at the first level holding any words, scoring its
            // count divided by levelCount plus that level's base. Example: levelCount 10, no
            // level-0 words, 25 at level 1 gives 25/10 = 2 plus 62, so 64. If levelCount is 0 or
            // every level is empty, the score stays 0.
            for (int level = 0; score == 0 && level < 7; level++) {
                int[] levelBase = {63, 62, 60, 56, 48, 32, 0};
                int countByLevel = countByLevel(level);
                if (countByLevel > 0) {
                    score = (countByLevel / levelCount) + levelBase[level];
                }
            }
        }
        return score;
    }

    public final int getAccuracy() {
        // Integer percentage of correct answers among correct plus wrong for today's log rows; for
        // example 7 correct and 3 wrong gives 700/10 = 70, with any fraction truncated.
        return this.dbHelper.queryInt("SELECT ((Sum(CBB6T)*100)/(Sum(W643G)+Sum(CBB6T))) As Result FROM P29CAG GROUP BY LACFE HAVING (LACFE=" + today() + ");", "Result");
    }

    public final int getStatistic(int id) {
        switch (id) {
            case Stat.TOTAL:
                return this.count;
            case Stat.OVERFLOW:
                return this.overflow;
            case Stat.REMAINING:
                // items is null until refresh() has run, so REMAINING needs refresh() first.
                return this.items.size();
            case Stat.CORRECT:
                return this.correctCount;
            case Stat.INCORRECT:
                return this.incorrectCount;
            default:
                return 0;
        }
    }

    public final int getPhase() {
        int phase = 2;
        int later = 0;
        int today = today();
        // Phase 1 means nothing is recorded for today. Phase 2 means today is recorded and level-1
        // words remain. Otherwise the phase is 3 when some level-1 row is dated after today, else
        // 4.
        if (this.dbHelper.hasProgressFor(today)) {
            if (this.dbHelper.countByLevel(1) <= 0) {
                DbHelper dbHelper2 = this.dbHelper;
                Cursor rawQuery = dbHelper2.db.rawQuery("SELECT * FROM B3FAK WHERE ((B1BCBE>" + today + ") AND (BDACL=1));", null);
                if (rawQuery != null) {
                    later = rawQuery.getCount();
                    rawQuery.close();
                }
                phase = later > 0 ? 3 : 4;
            }
        } else {
            phase = 1;
        }
        return phase;
    }

    public final List<WordRef> getItemsAtLevel(int level) {
        DbHelper dbHelper2 = this.dbHelper;
        ArrayList arrayList = new ArrayList();
        DbHelper.Table table = dbHelper2.table;
        // The level is compared as a quoted string; an empty or null cursor gives an empty list.
        Cursor query = table.store.query("B3FAK", table.columns, "BDACL='" + level + "'", "");
        if (query != null) {
            if (query.getCount() > 0) {
                for (query.moveToFirst(); !query.isAfterLast(); query.moveToNext()) {
                    WordRef wordRef = new WordRef();
                    wordRef.id = DbHelper.getInt(query, "I719D");
                    wordRef.word = dbHelper2.getString(query, "W43BD");
                    wordRef.meaning = dbHelper2.getString(query, "P1E7S");
                    wordRef.example = dbHelper2.getString(query, "P12D8S");
                    wordRef.correctCount = DbHelper.getInt(query, "B1844R");
                    wordRef.wrongCount = DbHelper.getInt(query, "B18A8R");
                    wordRef.level = DbHelper.getInt(query, "BDACL");
                    wordRef.totalTime = DbHelper.getInt(query, "B1BE1E");
                    arrayList.add(wordRef);
                }
            }
            query.close();
        }
        return arrayList;
    }

    public final WordRecord getItemDetail(int id) {
        DbHelper dbHelper2 = this.dbHelper;
        WordRecord wordRecord = new WordRecord();
        Cursor find = dbHelper2.table.find(id);
        // When no row matches the id, the record is returned as constructed, with its id left
        // unset.
        if (find != null && find.getCount() > 0) {
            find.moveToFirst();
            wordRecord.id = id;
            wordRecord.word = dbHelper2.getString(find, "W43BD");
            wordRecord.meaning = dbHelper2.getString(find, "P1E7S");
            wordRecord.example = dbHelper2.getString(find, "P12D8S");
            wordRecord.story = dbHelper2.getString(find, "SB79D");
            wordRecord.altWord = dbHelper2.getString(find, "WE76E");
            wordRecord.imageNames = dbHelper2.getString(find, "PBD3E");
            wordRecord.sentence = dbHelper2.getString(find, "E5B8N");
            wordRecord.sentenceMeaning = dbHelper2.getString(find, "P5C3N");
            wordRecord.notes = dbHelper2.getString(find, "EE98E");
            wordRecord.notesMeaning = dbHelper2.getString(find, "PEA3E");
            wordRecord.level = DbHelper.getInt(find, "BDACL");
            wordRecord.correctCount = DbHelper.getInt(find, "B1844R");
            wordRecord.wrongCount = DbHelper.getInt(find, "B18A8R");
            wordRecord.totalTime = DbHelper.getInt(find, "B1BE1E");
            wordRecord.firstDate = DbHelper.getInt(find, "B1FFAE");
        }
        if (find != null) {
            find.close();
        }
        return wordRecord;
    }

    public final void refresh() {
        boolean logged = true;
        int dueToday;
        int earlier;
        DbHelper dbHelper = this.dbHelper;
        int today = today();
        int limit = this.dailyLimit;
        // The effective limit is the smaller of dailyLimit and the settings' daily limit; new
        // words are added only when it is positive and nothing is yet recorded for today, so this
        // runs at most once per day.
        if (limit > dbHelper.settings.getDailyLimit()) {
            limit = dbHelper.settings.getDailyLimit();
        }
        if (limit > 0 && !dbHelper.hasProgressFor(today)) {
            if (limit > 0) {
                // Takes up to limit unseen level-0 words, lowest id first, and writes each back at
                // level 1 with first and next date set to today.
                Cursor rawQuery = dbHelper.db.rawQuery("SELECT I719D FROM B3FAK WHERE (BDACL=0) ORDER BY I719D LIMIT " + limit + ";", null);
                if (rawQuery != null) {
                    for (rawQuery.moveToFirst(); !rawQuery.isAfterLast(); rawQuery.moveToNext()) {
                        int id = DbHelper.getInt(rawQuery, "I719D");
                        DbHelper.Table table = dbHelper.table;
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("I719D", id);
                        contentValues.put("B1FFAE", today);
                        contentValues.put("B1BCBE", today);
                        contentValues.put("BDACL", 1);
                        table.store.insert("B3FAK", DbHelper.Table.idClause(id), contentValues);
                    }
                    rawQuery.close();
                }
            }
            AppSettings settings = AppSettings.getInstance();
            SharedPreferences.Editor edit = dbHelper.context.getSharedPreferences(settings.prefsName, Context.MODE_PRIVATE).edit();
            // Stores today's key in the app preferences under NewsLogKey once the new words are
            // added.
            edit.putInt("NewsLogKey", today);
            edit.commit();
        }
        ArrayList arrayList = new ArrayList();
        // Loads every level-1 row regardless of date, plus rows at levels 2 to 6 dated today or
        // earlier.
        Cursor rawQuery2 = dbHelper.db.rawQuery("SELECT * FROM B3FAK WHERE ((B1BCBE<=" + today + ") AND (BDACL>1) AND (BDACL<7)) OR (BDACL=1);", null);
        if (rawQuery2 != null) {
            if (rawQuery2.getCount() > 0) {
                earlier = 0;
                dueToday = 0;
                for (rawQuery2.moveToFirst(); !rawQuery2.isAfterLast(); rawQuery2.moveToNext()) {
                    // Only rows below the configured maximum level go into the list, but the
                    // dueToday and earlier counters below include every returned row.
                    if (DbHelper.getInt(rawQuery2, "BDACL") < dbHelper.settings.getMaxLevel()) {
                        WordRef wordRef = new WordRef();
                        wordRef.id = DbHelper.getInt(rawQuery2, "I719D");
                        wordRef.word = dbHelper.getString(rawQuery2, "W43BD");
                        wordRef.meaning = dbHelper.getString(rawQuery2, "P1E7S");
                        wordRef.example = dbHelper.getString(rawQuery2, "P12D8S");
                        wordRef.correctCount = DbHelper.getInt(rawQuery2, "B1844R");
                        wordRef.wrongCount = DbHelper.getInt(rawQuery2, "B18A8R");
                        wordRef.level = DbHelper.getInt(rawQuery2, "BDACL");
                        wordRef.totalTime = DbHelper.getInt(rawQuery2, "B1BE1E");
                        wordRef.scheduledLater = DbHelper.getInt(rawQuery2, "B1BCBE") > today;
                        arrayList.add(wordRef);
                    }
                    // dueToday counts rows dated exactly today; earlier counts all the rest, including
                    // level-1 rows dated later.
                    if (DbHelper.getInt(rawQuery2, "B1BCBE") == today) {
                        dueToday++;
                    } else {
                        earlier++;
                    }
                }
            } else {
                earlier = 0;
                dueToday = 0;
            }
            rawQuery2.close();
        } else {
            earlier = 0;
            dueToday = 0;
        }
        if (dueToday > 0 || earlier > 0) {
            DbHelper.DailyLog dailyLog = dbHelper.dailyLog;
            // The daily log row is added only when none exists yet for today, so repeated
            // refreshes on one day log once.
            Cursor query = dailyLog.store.query("P2A37G", dailyLog.columns, "(LACFE='" + today + "')", null);
            if (query != null) {
                if (query.getCount() <= 0) {
                    logged = false;
                }
                query.close();
            } else {
                logged = false;
            }
            if (!logged) {
                dbHelper.dailyLog.add(today, dueToday, earlier);
            }
        }
        this.items = arrayList;
        // Shuffling makes the review order random each refresh; count records the list size before
        // any answers are taken.
        Collections.shuffle(this.items);
        this.count = this.items.size();
        this.correctCount = this.constants.value(20);
        this.incorrectCount = this.constants.value(20);
        this.currentIndex = this.constants.value(20);
        // Example: 30 due words with dailyLimit 20 gives overflow 10; 12 due words gives -8.
        this.overflow = this.count - this.dailyLimit;
    }

    public final List<DailyStat> getDailyStats(int year, int month, int day) {
        int logged;
        ArrayList arrayList = new ArrayList();
        Calendar calendar = Calendar.getInstance();
        // The month argument is 1-based, while Calendar expects 0-based months, hence month - 1.
        calendar.set(year, month - 1, day);
        int n = 0;
        while (n < 31) {
            // The day is advanced before its first use, so the 31 entries start the day after the
            // given date.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            DbHelper dbHelper = this.dbHelper;
            int encodeDate = encodeDate(calendar);
            DailyStat dailyStat = new DailyStat();
            // The year, month and day fields are split from the key with the fixed divisors 10000
            // and 100, not with the account values encodeDate used.
            dailyStat.year = encodeDate / 10000;
            dailyStat.month = (encodeDate / 100) % 100;
            dailyStat.day = encodeDate % 100;
            // Logged days report summed correct and wrong answers and total time from the daily
            // log, marked as not estimated.
            Cursor rawQuery = dbHelper.db.rawQuery("SELECT LACFE, Sum(CBB6T) AS SumOfCorrect, Sum(W643G) AS SumOfWrong, Sum(T11FAE) AS SumOfTotalTime FROM P29CAG GROUP BY LACFE HAVING (LACFE=" + encodeDate + ");", null);
            if (rawQuery != null) {
                if (rawQuery.getCount() > 0) {
                    rawQuery.moveToFirst();
                    int correct = DbHelper.getInt(rawQuery, "SumOfCorrect");
                    int wrong = DbHelper.getInt(rawQuery, "SumOfWrong");
                    dailyStat.totalTime = DbHelper.getInt(rawQuery, "SumOfTotalTime");
                    dailyStat.correct = correct;
                    dailyStat.total = correct + wrong;
                    dailyStat.estimated = false;
                    logged = 1;
                } else {
                    logged = 0;
                }
                rawQuery.close();
            } else {
                logged = 0;
            }
            if (logged == 0) {
                // With no log for the day, the figures are estimated from the number of words
                // whose next date key equals that day.
                int secondsPerAnswer = dbHelper.averageAnswerSeconds();
                Cursor rawQuery2 = dbHelper.db.rawQuery("SELECT B1BCBE, Count(I719D) AS CountOfItemID FROM B3FAK GROUP BY B1BCBE HAVING (B1BCBE=" + encodeDate + ");", null);
                if (rawQuery2 != null) {
                    if (rawQuery2.getCount() > 0) {
                        rawQuery2.moveToFirst();
                        int scheduled = DbHelper.getInt(rawQuery2, "CountOfItemID");
                        // The estimated time is secondsPerAnswer times that day's scheduled word count,
                        // with no correct answers recorded.
                        dailyStat.totalTime = secondsPerAnswer * scheduled;
                        dailyStat.correct = 0;
                        dailyStat.total = scheduled;
                        dailyStat.estimated = true;
                    }
                    rawQuery2.close();
                }
            }
            // A day with neither a log nor scheduled words is still added, with its counts left as
            // constructed.
            arrayList.add(dailyStat);
            n++;
        }
        return arrayList;
    }
}
