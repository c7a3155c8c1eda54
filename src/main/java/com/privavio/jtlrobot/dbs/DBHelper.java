/*
 * Stores text patterns in one SQLite table keyed by an integer _id, behind a single process-wide
 * helper obtained through getInstance. Callers get patterns as Pattern objects built from each
 * row's id and text, list them in ascending id order, insert, update or delete by id, count them
 * and derive a next id from the highest one. Ids double as list positions: insertPatternAtPosition
 * shifts later ids up by one to open a slot, and nextId is the last id plus one. A schema version
 * change and reset both drop and recreate the table, so every row is discarded.
 */
package com.privavio.jtlrobot.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.privavio.jtlrobot.models.Pattern;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = DBHelper.class.getSimpleName();

    private static final String DB_NAME = "FlashFontFan.db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_PATTRENS = "patterns";

    public static final String COL_ID       = "_id";
    public static final String COL_TEXT     = "text";

    public static final String CREATE_PATTERNS_TABLE ="CREATE TABLE " + TABLE_PATTRENS +
            "(" +
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
            COL_TEXT + " TEXT" +
            ");";

    private Context mContext;

    /**
     * Shared by every getInstance call; it is built on the first call with that call's context,
     * and contexts passed later are ignored.
     */
    private static DBHelper instance = null;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a separate helper.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_PATTERNS_TABLE);
    }

    /**
     * Runs when DB_VERSION is higher than the stored version; nothing is migrated, so all rows are
     * lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PATTRENS);
        onCreate(sqLiteDatabase);
    }

    /**
     * Performs the same drop-and-recreate as an upgrade, but on demand, leaving an empty table.
     */
    public void reset() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATTRENS);
        onCreate(db);
    }

    /**
     * No id is set, so AUTOINCREMENT assigns one above every id used so far.
     */
    public void insertPattern(Pattern pattern) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_TEXT, pattern.getString());
        db.insert(TABLE_PATTRENS, null, contentValues);
    }

    /**
     * Opens id position + 1 by moving every later row up one, e.g. position 2 with ids 1,2,3,4
     * gives 1,2,4,5. The new row is written with pattern.getMid() as an explicit id, so only a mid
     * of position + 1 lands in the freed slot.
     */
    public void insertPatternAtPosition(int position, Pattern pattern) {
        SQLiteDatabase db = getWritableDatabase();
        // through negative ids, so that no row is moved onto the next row's id before that row has moved
        String sql = "UPDATE " + TABLE_PATTRENS + " SET " + "_id = -(_id + 1)" +
                " WHERE _id > " + position;
        db.execSQL(sql);
        // Flips the shifted rows back to positive, e.g. -4 to 4 and -5 to 5, leaving 3 free when
        // position is 2.
        db.execSQL("UPDATE " + TABLE_PATTRENS + " SET _id = -_id WHERE _id < 0");
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_ID, pattern.getMid());
        contentValues.put(COL_TEXT, pattern.getString());
        db.insert(TABLE_PATTRENS, null, contentValues);
        // Re-reads the whole table only to log the resulting id order.
        List<Pattern> pPatterns = this.queryAllPattern();
        for (Pattern tpattern : pPatterns
                ) {
            Log.d(TAG, "id: " + tpattern.getMid());
        }
    }

    /**
     * _id is the primary key, so at most one row matches; returns null when none does.
     */
    public Pattern queryPatternById(int id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_PATTRENS, null,
                COL_ID + " = ?", new String[] {id + ""},
                null, null, null);
        Pattern pattern = null;
        if (cursor != null && cursor.moveToFirst()) {
            pattern = createPatternWithCursor(cursor);
        }
        return pattern;
    }

    /**
     * Text is not unique and the query has no ORDER BY, so with several matches the returned row
     * is whichever SQLite yields first; returns null on no match. A null argument becomes the text
     * "null" through the concatenation.
     */
    public Pattern queryPatternBystring(String string) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_PATTRENS, null,
                COL_TEXT + " = ?", new String[] {string + ""},
                null, null, null);
        Pattern pattern = null;
        if (cursor != null && cursor.moveToFirst()) {
            pattern = createPatternWithCursor(cursor);
        }
        return pattern;
    }

    /**
     * An empty table gives an empty list, not null; the ascending id order is what callers treat
     * as list position.
     */
    public List<Pattern> queryAllPattern() {
        SQLiteDatabase db = getReadableDatabase();
        List<Pattern> patterns = new ArrayList<>();
        Cursor cursor = db.query(TABLE_PATTRENS, null,
                null, null, null, null, COL_ID + " ASC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                patterns.add(createPatternWithCursor(cursor));
            } while (cursor.moveToNext());
        }
        return patterns;
    }
    /**
     * Looks the id up first so a missing id returns without writing; only the text column changes
     * and the id stays the key.
     */
    public void updatePattern(Pattern pattern) {
        SQLiteDatabase db = getReadableDatabase();
        Pattern found = queryPatternById(pattern.getMid());
        if (found == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_TEXT, pattern.getString());
        db.update(TABLE_PATTRENS, contentValues, COL_ID + " = ?", new String[] {pattern.getMid() + ""});
    }

    public void deletePatternById(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_PATTRENS, COL_ID + " = ?", new String[] {id + ""});
    }

    /**
     * Reads by column index, relying on the CREATE order: 0 is _id, 1 is text, since queries
     * project all columns.
     */
    private Pattern createPatternWithCursor(Cursor cursor) {
        Pattern pattern = new Pattern();
        pattern.setMid(cursor.getInt(0));
        pattern.setString(cursor.getString(1));
        return pattern;
    }

    public int count() {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT COUNT(*) from " + TABLE_PATTRENS;
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    /**
     * The list is ascending, so its last element holds the highest id, e.g. ids 1,2,5 give 6; an
     * empty table gives 0.
     */
    public int nextId() {
        List<Pattern> patterns = this.queryAllPattern();
        if (patterns.size() > 0) {
            Pattern last = patterns.get(patterns.size() - 1);
            return last.getMid() + 1;
        } else {
            return 0;
        }
    }
}
