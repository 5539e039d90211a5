/*
 * Writes debug dumps of a Cursor to ECLog under one tag. dbgCursor logs every row's column values,
 * each passed through IoUtils.getConfusedText. dbgCursorColumns logs only the counts and column
 * names. Both log a line and return early on a null cursor, and there is no call order to keep.
 */
package lte.trunk.terminal.contacts.contactlist.internal;

import android.database.Cursor;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class InternalUtils {

    private static final String TAG = "aaaa";

    public static void dbgCursor(Cursor cursor){
        if(cursor == null){
            ECLog.d(TAG, "Cursor is null.");
            return;
        }
        if(cursor.getCount() > 0){
            ECLog.d(TAG, cursor.getCount() + " records in cursor.");
            ECLog.d(TAG, cursor.getColumnCount() + " columns for each record.");
             // Moving to the first row and then one step back puts the cursor before the first
             // record. The moveToNext loop then starts at row 0, wherever the caller left the
             // cursor.
             cursor.moveToFirst();
             cursor.moveToPrevious();
             while(cursor.moveToNext()){
              for(int i=0;i<cursor.getColumnCount();i++){
                  ECLog.d(TAG, "col[" + i + "][" + cursor.getColumnName(i) + "] value is " + IoUtils.getConfusedText(cursor.getString(i)));
              }
             }
             // Restore the cursor to its position before the first record
             cursor.moveToFirst();
             cursor.moveToPrevious();
        }else{
            ECLog.d(TAG, "No record in cursor.");
            // An empty cursor still carries its column names, so they are listed without values.
            for(int i=0;i<cursor.getColumnCount();i++){
                ECLog.d(TAG, "col["+ i +"] is " + cursor.getColumnName(i));
            }
        }
    }


    /**
     * Uses only getCount, getColumnCount and getColumnName, so unlike dbgCursor it leaves the
     * cursor position where it was.
     */
    public static void dbgCursorColumns(Cursor cursor) {
        if (cursor == null) {
            ECLog.d(TAG, "Cursor is null.");
            return;
        }
        if (cursor.getCount() > 0) {
            ECLog.d(TAG, cursor.getCount() + " records in cursor.");
            ECLog.d(TAG, cursor.getColumnCount() + " columns for each record.");
        }else{
            ECLog.d(TAG, "No record in cursor.");
        }
        for(int i=0;i<cursor.getColumnCount();i++){
            ECLog.d(TAG, "col["+ i +"] is " + cursor.getColumnName(i));
        }
    }
}
