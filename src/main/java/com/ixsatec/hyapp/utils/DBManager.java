package com.ixsatec.hyapp.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库查询管理类
 */
public class DBManager {
	
	private SQLiteDatabase db;
	private SQLHelper helper;//继承自SQLiteOpenHelper类，作数据库创建和更新
	
	/**
	 * The writable database opened here serves every method until closeDB().
	 */
	public DBManager(Context context){
		helper = new SQLHelper(context);
		db = helper.getWritableDatabase();
	}
	
	//查
	/**
	 * 查询库
	 * @param sql sql语句
	 * @param vals 变量
	 * @return 需要的数据返回
	 */
	public Cursor queryOpera(String sql,String... vals){
		// The caller owns the returned cursor and closes it.
		Cursor c = db.rawQuery(sql, vals);
		return c;
	}
	
	//改
	/**
	 * 更新库
	 * @param sql sql语句
	 * @param vals 更新的变量
	 */
	public void updateOpera(String sql,String... vals){
		db.execSQL(sql, vals);
	}
	
	//增
	/**
	 * 增添库
	 * @param sql sql语句
	 * @param vals 增添的变量
	 */
	public void insertOpera(String sql,String... vals){
		db.execSQL(sql, vals);
	}
	
	//删除
	/**
	 * 删除库
	 * @param sql sql语句
	 */
	public void deleteOpera(String sql,String... vals){
		db.execSQL(sql, vals);
	}
	
	/**
	 * After this the instance cannot run queries again.
	 */
	public void closeDB(){
		db.close();
		helper.close();
	}

}
