/*
 * Static helpers that write and read three tables through the ContentResolver, addressed by the
 * CONTENT_CAR, CONTENT_FAQ and CONTENT_NP URIs of THProvider. Save and update methods copy bean
 * getters into ContentValues under column names, delete methods build a where clause, and select
 * methods pass their query arguments straight through and return the Cursor. Every method catches
 * any exception and prints it. A failed write therefore gives the caller no signal, and a failed
 * query returns null.
 */
package com.minelin.cfb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.honor.cy.bean.CardBean;

import com.minelin.cfb.model.CjwtBean;
import com.minelin.cfb.model.JxxxBean;

public class THData {

	/**
	 * Some columns take renamed values: cx from getCllx, njyxq from getJyyxq, zjdh from getMobile,
	 * changetime from getDatetime and n_id from getId. code and car_type are written only here, so
	 * the update methods leave them as stored.
	 */
	public static void saveCar(Context ctx,CardBean cb,String code,int type){
		try{
			ContentValues con1 = new ContentValues();
			con1.put("hplx", cb.getHplx());
			con1.put("cphm", cb.getCphm());
			con1.put("cjh", cb.getCjh());
			con1.put("cx", cb.getCllx());
			con1.put("njyxq", cb.getJyyxq());
			con1.put("bxyxq", cb.getBxyxq());
			con1.put("zjdh", cb.getMobile());
			con1.put("wzzs", cb.getWzzs());
			con1.put("fkje", cb.getFkje());
			con1.put("kf", cb.getKf());
			con1.put("changetime", cb.getDatetime());
			con1.put("code", code);
			con1.put("car_type", type);
			con1.put("n_id", cb.getId());
			
			ctx.getContentResolver().insert(THProvider.CONTENT_CAR, con1);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void updateCar(Context ctx,CardBean cb,String id){
		try{
			ContentValues con1 = new ContentValues();
			con1.put("hplx", cb.getHplx());
			con1.put("cphm", cb.getCphm());
			con1.put("cjh", cb.getCjh());
			con1.put("cx", cb.getCllx());
			con1.put("njyxq", cb.getJyyxq());
			con1.put("bxyxq", cb.getBxyxq());
			con1.put("zjdh", cb.getMobile());
			con1.put("wzzs", cb.getWzzs());
			con1.put("fkje", cb.getFkje());
			con1.put("kf", cb.getKf());
			con1.put("changetime", cb.getDatetime());
			con1.put("n_id", cb.getId());
			
			// The id is pasted into the SQL text, so it must be a plain row id: "7" yields " _id =
			// 7" and matches that single row.
			String where = " _id = "+id;
			ctx.getContentResolver().update(THProvider.CONTENT_CAR, con1, where, null);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void updateCar2(Context ctx,CardBean cb){
		try{
			ContentValues con1 = new ContentValues();
			con1.put("hplx", cb.getHplx());
			con1.put("cphm", cb.getCphm());
			con1.put("cjh", cb.getCjh());
			con1.put("cx", cb.getCllx());
			con1.put("njyxq", cb.getJyyxq());
			con1.put("bxyxq", cb.getBxyxq());
			con1.put("zjdh", cb.getMobile());
			con1.put("wzzs", cb.getWzzs());
			con1.put("fkje", cb.getFkje());
			con1.put("kf", cb.getKf());
			con1.put("changetime", cb.getDatetime());
			con1.put("n_id", cb.getId());
			
			// Matches rows on hplx, cphm and cjh instead of _id, so every row sharing all three
			// values is updated.
			String where = " hplx = ? " 
					+" and cphm = ?  "
					+" and cjh = ? ";
			// String.valueOf turns a null field into the text "null", so rows holding SQL NULL in
			// that column are not matched.
			String[] whereArgs = { String.valueOf(cb.getHplx()),
					String.valueOf(cb.getCphm()), String.valueOf(cb.getCjh()) };
			ctx.getContentResolver().update(THProvider.CONTENT_CAR, con1, where, whereArgs);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void deleteCar(Context ctx,String id){
		try{
			String where = " _id = "+id;
			ctx.getContentResolver().delete(THProvider.CONTENT_CAR, where, null);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The caller owns the returned Cursor and must close it. The result is null if the query
	 * threw.
	 */
	public static Cursor selectCar(Context ctx,String[] projection,String where,String[] whereArgs,String sortOrder){
		Cursor cursor = null;
		try{
			
			cursor = ctx.getContentResolver().query(THProvider.CONTENT_CAR, projection, where, whereArgs, sortOrder);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return cursor;
	}
	
	
	
	public static void saveFAQ(Context ctx,CjwtBean cb){
		try{
			ContentValues con1 = new ContentValues();
			// The bean id is stored as text in mid. This method makes no duplicate check, so each
			// call asks for a new row.
			con1.put("mid", cb.getId()+"");
			con1.put("title", cb.getTitle());
			con1.put("content", cb.getContent());
			con1.put("datetime", cb.getDatetime());
			
			ctx.getContentResolver().insert(THProvider.CONTENT_FAQ, con1);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void updateFAQ(Context ctx,CjwtBean cb,int id){
		try{
			ContentValues con1 = new ContentValues();
			con1.put("mid", cb.getId()+"");
			con1.put("title", cb.getTitle());//标题
			con1.put("content", cb.getContent());
			con1.put("datetime", cb.getDatetime());
			
			String where = " _id = "+id;
			ctx.getContentResolver().update(THProvider.CONTENT_FAQ, con1, where, null);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void deleteFAQ(Context ctx,int id){
		try{
			String where = " _id = "+id;
			ctx.getContentResolver().delete(THProvider.CONTENT_FAQ, where, null);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void deleteFAQALL(Context ctx){
		try{
			// A null selection deletes every row under the FAQ URI.
			ctx.getContentResolver().delete(THProvider.CONTENT_FAQ, null, null);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static Cursor selectFAQ(Context ctx,String[] projection,String where,String[] whereArgs,String sortOrder){
		Cursor cursor = null;
		try{
			
			cursor = ctx.getContentResolver().query(THProvider.CONTENT_FAQ, projection, where, whereArgs, sortOrder);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * 限行
	 * @param ctx
	 * @param cb
	 */
	public static void saveNP(Context ctx,JxxxBean cb,String citycode){
		try{
			ContentValues con1 = new ContentValues();
			con1.put("title", cb.getTitle());
			con1.put("mid", cb.getId()+"");
			con1.put("content", cb.getContent());
			con1.put("datetime", cb.getDatetime());
			// Storing the city code lets deleteNPForCity remove just that city's rows.
			con1.put("citycode", citycode);
			
			ctx.getContentResolver().insert(THProvider.CONTENT_NP, con1);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Rewrites all five columns, including citycode, on the row whose _id equals id.
	 */
	public static void updateNP(Context ctx,JxxxBean cb,int id,String citycode){
		try{
			ContentValues con1 = new ContentValues();
			con1.put("title", cb.getTitle());
			con1.put("mid", cb.getId()+"");
			con1.put("content", cb.getContent());
			con1.put("datetime", cb.getDatetime());
			con1.put("citycode", citycode);
			
			String where = " _id = "+id;
			ctx.getContentResolver().update(THProvider.CONTENT_NP, con1, where, null);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void deleteNP(Context ctx,int id){
		try{
			String where = " _id = "+id;
			ctx.getContentResolver().delete(THProvider.CONTENT_NP, where, null);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void deleteNPForCity(Context ctx,String citycode){
		try{
			String where = " citycode = ?";
			// The code is bound as an argument rather than pasted into the SQL, and a null code
			// becomes the text "null".
			ctx.getContentResolver().delete(THProvider.CONTENT_NP, where, new String[] { String.valueOf(citycode) });
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same contract as selectCar: the caller closes the Cursor, which is null on failure.
	 */
	public static Cursor selectNP(Context ctx,String[] projection,String where,String[] whereArgs,String sortOrder){
		Cursor cursor = null;
		try{
			
			cursor = ctx.getContentResolver().query(THProvider.CONTENT_NP, projection, where, whereArgs, sortOrder);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return cursor;
	}
	
}
