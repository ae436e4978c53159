/*
 * Creates a SQLite database file holding a user table and three history tables, each keyed by an
 * ID with a time text column. When the stored version differs from DATABASE_VERSION on an upgrade,
 * all four tables are dropped and recreated empty, so every saved row is lost.
 */
package com.ixsatec.hyapp.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "95306app.db";
    //数据库版本
    private static final int DATABASE_VERSION = 5;
    
    //t_user table create statement
    String create_t_user = "create table IF NOT EXISTS T_USER (USERNAME INTEGER PRIMARY KEY,PSW TEXT,"
    		+"ISLOGIN TEXT,LOGINTIME TEXT,MAIL TEXT,AUTOLOGIN TEXT,constraint unique_t_user unique(USERNAME));";
    
    //t_ydcxhis
    String create_t_yd = "create table IF NOT EXISTS T_YDCXHIS (YDID TEXT PRIMARY KEY,TIME TEXT,constraint unique_t_ydcx unique(YDID));";
    
    //t_slgjhis
    String create_t_slgj = "create table IF NOT EXISTS T_SLGJHIS (SLH TEXT PRIMARY KEY,TIME TEXT,constraint unique_t_slgj unique(SLH));";
    
    
    //t_pscxhis
    String create_t_pscx = "create table IF NOT EXISTS T_PSCXHIS (YDID TEXT PRIMARY KEY,TIME TEXT,constraint unique_t_pscx unique(YDID));";
    
    public SQLHelper(Context context) {
            // Passing DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade when it opens a file
            // created with a lower version number.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //创建数据库
    @Override
    public void onCreate(SQLiteDatabase db) {
            // Each statement uses IF NOT EXISTS, so running onCreate over tables that already
            // exist does not fail.
            db.execSQL(create_t_user);
            db.execSQL(create_t_yd);
            db.execSQL(create_t_slgj);
            db.execSQL(create_t_pscx);
    }

    //更新数据库
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drops ignore oldVersion and newVersion, so an upgrade from any older version ends in
		// the same fresh schema.
		db.execSQL("DROP TABLE IF EXISTS T_USER");
		db.execSQL("DROP TABLE IF EXISTS T_YDCXHIS");
		db.execSQL("DROP TABLE IF EXISTS T_SLGJHIS");
		db.execSQL("DROP TABLE IF EXISTS T_PSCXHIS");
		onCreate(db);
	}

}
