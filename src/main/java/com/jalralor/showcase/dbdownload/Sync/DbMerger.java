/*
 * Merges a downloaded SQLite file into the local show database, using the shared connection from
 * DatabaseHelper. startJob attaches the file under the syncDb alias and visits every local table
 * that also exists in that file. For each such table it adds columns missing on either side as
 * TEXT, then copies all sync rows into the local table with INSERT OR REPLACE. The alias is
 * detached both after success and when a table merge throws. localDb must name a schema already
 * visible on that connection, since every query addresses tables as alias.table.
 */
package com.jalralor.showcase.dbdownload.Sync;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.jalralor.showcase.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbMerger {
    private final Context context;
    /**
     * Path of the SQLite file to attach. It is placed between single quotes in the ATTACH
     * statement.
     */
    private final String fileName;
    /**
     * Schema aliases, concatenated into the SQL unquoted, so both must be plain SQL identifiers.
     */
    private final String syncDb;
    private final String localDb;

    public DbMerger(Context context, String fileName, String syncDb, String localDb) {
        this.context = context;
        this.fileName = fileName;
        this.syncDb = syncDb;
        this.localDb = localDb;

    }

    /**
     * Reads table names from the local schema's sqlite_master. A query error is printed and
     * returns the names collected so far, possibly none, in which case startJob merges nothing and
     * still returns true.
     */
    private List<String> getAllTableNamesFromLocalDb () {
        List<String> tableNames = new ArrayList<>();
        String query = "SELECT name, type FROM " + localDb + ".sqlite_master WHERE type = 'table' ";
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            if(cursor.moveToFirst()) {
                do {
                    tableNames.add(cursor.getString(0));
                }while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return tableNames;
    }

    /**
     * Returns false without touching any table when ATTACH fails, for example when the alias is
     * already attached or the file cannot be opened. Local tables absent from the sync file are
     * left as they are, and tables found only in the sync file are never created locally.
     */
    public boolean startJob(){
        try {
            DatabaseHelper.getInstance(context).db.execSQL("ATTACH '" + fileName + "' AS " + syncDb);
        } catch (Exception exception) {
            return false;
        }
        List<String> allLocalDbTableNames = getAllTableNamesFromLocalDb();
        for (String tableName : allLocalDbTableNames) {
            if (tableExistInSyncDb(tableName)) {
                try {
                    // Column names come from an unfiltered query on each table, so they reflect
                    // the current schema even when the table has no rows.
                    List<String> localDBColumnsName = getAllColumnsNameFrom(localDb,tableName);
                    List<String> syncDBColumnsName = getAllColumnsNameFrom(syncDb, tableName);

                    // Columns are compared by name. Any column missing on either side is added to
                    // that side before the copy below.
                    if (!localDBColumnsName.containsAll(syncDBColumnsName) || !syncDBColumnsName.containsAll(localDBColumnsName)) {
                        //there is a schema update, so the missing columns are added to each table that lacks them
                        Map<String, String> localDbColumnsNameMap = getColumnsMap(localDBColumnsName);
                        Map<String, String> syncDbColumnsNameMap = getColumnsMap(syncDBColumnsName);

                        // Example: local has id and name, sync has id, name and room. The first
                        // call adds room to the local table as TEXT; the second finds nothing to
                        // add to the sync table.
                        insertOneByOn(findMissingColumnNameType(syncDbColumnsNameMap, localDbColumnsNameMap), this.localDb, tableName);
                        insertOneByOn(findMissingColumnNameType(localDbColumnsNameMap, syncDbColumnsNameMap), this.syncDb, tableName);
                    }

                    // Columns are listed by name, so their order in either table does not matter;
                    // after the step above both tables hold the columns of either. Rows with the
                    // same primary key are replaced by the sync row.
                    Set<String> columns = new LinkedHashSet<>(localDBColumnsName);
                    // Keeps local columns first, then sync-only ones, each name once. For the
                    // example above the list is "id", "name", "room".
                    columns.addAll(syncDBColumnsName);
                    StringBuilder columnList = new StringBuilder();
                    for (String column : columns) {
                        if (columnList.length() > 0) {
                            columnList.append(", ");
                        }
                        columnList.append(quoteIdentifier(column));
                    }
                    // Which rows count as the same depends on the local table's primary key or
                    // unique constraints; with none, every sync row is appended. Tables copied
                    // before a failing one keep their rows, since no transaction wraps the loop.
                    DatabaseHelper.getInstance(context).db.execSQL("INSERT OR REPLACE INTO " + localDb + "." + tableName + " (" + columnList + ") SELECT " + columnList + " FROM " + syncDb + "." + tableName);


                } catch (Exception exception) {
                    exception.printStackTrace();
                    Log.i("DOTest1", "DbMerger startJob() exception: " + exception);
                    // Detaches the alias before returning, so a later startJob call can attach again.
                    detachSyncDb();
                    return false;
                }
            }

        }

        detachSyncDb();

        return true;
    }

    /**
     * Errors are printed and swallowed, so startJob still returns its own result when the detach
     * fails.
     */
    private void detachSyncDb() {
        try {
            DatabaseHelper.getInstance(context).db.execSQL("DETACH " + syncDb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes alias.table as the table argument of query, so the same schema alias is read as in
     * the raw SQL.
     */
    private List<String> getAllColumnsNameFrom(String dbName, String tableName) {
        String[] columns = null;
        Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().query(dbName + "." + tableName, null, null, null, null, null, null);
        columns = cursor.getColumnNames();
        cursor.close();
        return Arrays.asList(columns);
    }

    /**
     * A failing ALTER is printed and skipped so the remaining columns are still tried. A column
     * that stays missing makes the INSERT in startJob throw, which ends that job with false.
     */
    private void insertOneByOn(Map<String, String> difference, String db, String tableName) {
        for (Map.Entry<String, String> entry : difference.entrySet()) {
            try {
                String query = "ALTER TABLE " + db + "." + tableName + " ADD COLUMN " + quoteIdentifier(entry.getKey()) + " " + entry.getValue();
                DatabaseHelper.getInstance(context).db.execSQL(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Applies SQLite identifier quoting: the name a"b becomes "a""b".
     */
    private static String quoteIdentifier(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * Every column maps to TEXT, so an added column never takes the declared type of the column it
     * mirrors.
     */
    private Map<String, String > getColumnsMap(List<String> columns) {
        Map<String,String > columnsMap = new HashMap<>();
        for (String column : columns)
            columnsMap.put(column, " TEXT ");
        return  columnsMap;
    }

    /**
     * Keeps the entries of first whose names are absent from second, together with first's type.
     */
    private Map<String, String> findMissingColumnNameType (Map<String, String> first, Map<String, String> second) {
        Map<String,String> difference = new HashMap<>();

        for (Map.Entry<String, String> entry : first.entrySet()) {
            if (!second.containsKey(entry.getKey())) {
                difference.put(entry.getKey(), entry.getValue());
            }
        }
        return  difference;
    }

    /**
     * The table name is bound as a parameter. Any query error counts as the table not existing, so
     * that table is skipped rather than failing the job.
     */
    private boolean tableExistInSyncDb(String tableName) {
        try {
            String query = "SELECT DISTINCT tbl_name FROM " + syncDb + ".sqlite_master WHERE tbl_name =? ";
            Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(query,new String[]{tableName});
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
