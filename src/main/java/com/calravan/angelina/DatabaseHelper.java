/*
 * Keeps recording entries (Rekaman) in one SQLite table named rekaman and converts rows to and
 * from Rekaman objects. insertRekaman and the transaction methods go through the cached
 * sqLiteDatabase field, so open() must run before them. The read, delete and count methods fetch
 * their own handle from the helper instead. jumlahData uses the current row count to choose
 * between deleting one row and clearing the table.
 */
package com.calravan.angelina;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calravan.angelina.model.Rekaman;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private SQLiteDatabase sqLiteDatabase;
    /**
     * The field ends up holding the handle from getReadableDatabase, and once a writable database
     * is open the helper returns that same database, so writes through the field still work.
     */
    public void open(){
        sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase=this.getReadableDatabase();
    }
    public void beginTrans(){sqLiteDatabase.beginTransaction();}
    /**
     * Marks the transaction successful before ending it, so everything since beginTrans on the
     * same field is committed.
     */
    public void endTrans(){ sqLiteDatabase.setTransactionSuccessful();sqLiteDatabase.endTransaction();}
    public SQLiteDatabase database(){
        return this.sqLiteDatabase;
    }
    private static final int DATABASE_VERSION=1;
    private static final String DATABASE_NAME="belicode";
    private static final String TABLE_REKAMAN="rekaman";
    private static final String KEY_ID="id";
    private static final String KEY_BAND="band";
    private static final String KEY_LAGU="lagu";
    private static final String KEY_PATHREKAMAN="pathrekaman";
    private static final String KEY_PATHMUSIK="pathmusik";
    private static final String KEY_KECEPATAN="kecepatanvokal";
    private static final String KEY_VOLMUSIK="volmusik";
    private static final String KEY_VOLSUARA="volsuara";
    private static final String KEY_TANGGAL="tanggal";
    public DatabaseHelper (Context context){super(context,DATABASE_NAME,null,DATABASE_VERSION);}
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only id is an autoincrement integer key; speed, volumes and date are TEXT, so they are
        // stored and read back as strings.
        String CREATE_TABLE_REKAMAN="CREATE TABLE "+TABLE_REKAMAN+"("+KEY_ID+"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                KEY_BAND+" TEXT,"+KEY_LAGU+" TEXT,"+KEY_PATHREKAMAN+" TEXT,"+KEY_PATHMUSIK+" TEXT,"+KEY_KECEPATAN+" TEXT,"
                +KEY_VOLMUSIK+" TEXT,"+KEY_VOLSUARA+" TEXT,"+KEY_TANGGAL+" TEXT"+")";
        db.execSQL(CREATE_TABLE_REKAMAN);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
    /**
     * Null getters are stored as SQL NULL; the result is the new row id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    public long insertRekaman(Rekaman rekaman){
        ContentValues values=new ContentValues();
        values.put(KEY_BAND,rekaman.getBand());
        values.put(KEY_LAGU,rekaman.getLagu());
        values.put(KEY_PATHREKAMAN,rekaman.getPathRekaman());
        values.put(KEY_PATHMUSIK,rekaman.getPathMusik());
        values.put(KEY_KECEPATAN,rekaman.getKecepatanVokal());
        values.put(KEY_VOLMUSIK,rekaman.getVolMusik());
        values.put(KEY_VOLSUARA,rekaman.getVolSuara());
        values.put(KEY_TANGGAL,rekaman.getTanggal());
        return sqLiteDatabase.insert(TABLE_REKAMAN,null,values);
    }
    public List<Rekaman> getRekamanList(){
        List<Rekaman> recordrekaman=new ArrayList<Rekaman>();
        // Descending id puts the newest insert first, so ids 1, 2, 3 come back as 3, 2, 1.
        String select_record="select * from "+TABLE_REKAMAN+" ORDER BY "+KEY_ID+" DESC";
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=db.rawQuery(select_record,null);
        // On an empty table moveToFirst is false, the loop is skipped and an empty list is
        // returned.
        if(cursor.moveToFirst()) {
            do {
                Rekaman rekaman = new Rekaman();
                rekaman.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                rekaman.setBand(cursor.getString(cursor.getColumnIndex(KEY_BAND)));
                rekaman.setLagu(cursor.getString(cursor.getColumnIndex(KEY_LAGU)));
                rekaman.setPathRekaman(cursor.getString(cursor.getColumnIndex(KEY_PATHREKAMAN)));
                rekaman.setPathMusik(cursor.getString(cursor.getColumnIndex(KEY_PATHMUSIK)));
                rekaman.setKecepatanVokal(cursor.getString(cursor.getColumnIndex(KEY_KECEPATAN)));
                rekaman.setVolMusik(cursor.getString(cursor.getColumnIndex(KEY_VOLMUSIK)));
                rekaman.setVolSuara(cursor.getString(cursor.getColumnIndex(KEY_VOLSUARA)));
                rekaman.setTanggal(cursor.getString(cursor.getColumnIndex(KEY_TANGGAL)));
                recordrekaman.add(rekaman);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return recordrekaman;
    }
    public void deleteRekaman(String ID) {
        SQLiteDatabase db=this.getWritableDatabase();
        // The id is bound as a ? argument, and an id that matches no row deletes nothing.
        db.delete(TABLE_REKAMAN,KEY_ID+" = ?",new String[]{ID});
    }
    public void hapussemua(){
        SQLiteDatabase db=this.getWritableDatabase();
        String hapus="delete from "+TABLE_REKAMAN;
        // rawQuery only runs the statement once the cursor is moved
        Cursor cursor=db.rawQuery(hapus,null);
        cursor.moveToFirst();
        cursor.close();
    }
    /**
     * ID matters only when more than one row exists. With 3 rows, the row with that ID is deleted
     * and 2 remain. With 1 row, hapussemua empties the table whatever ID is given, and 0 rows
     * takes the same path.
     */
    public void jumlahData(Context context,String ID){
        SQLiteDatabase db=this.getWritableDatabase();
        // count(*) always yields exactly one row, so moveToFirst succeeds and getInt(0) reads the
        // count.
        String data="SELECT count(*) FROM "+TABLE_REKAMAN;
        Cursor cursor=db.rawQuery(data,null);
        cursor.moveToFirst();
        // with one row or fewer left, clear the whole table instead of a single row
        if (cursor.getInt(0)<=1){
            hapussemua();
        } else if (cursor.getInt(0)>1){
            deleteRekaman(ID);
        }
        cursor.close();
    }
    public void closeDB() {
        // getReadableDatabase opens the database if it is not already open, so the check then
        // closes it in either case.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
}
