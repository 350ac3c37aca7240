package com.app.green;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class GreenDbHelper extends SQLiteOpenHelper
{
	final GreenAppDao dao ;
	
	public GreenDbHelper(GreenAppDao d, Context context,String name)
	{
		// Version 2; opening a file of a lower version calls onUpgrade with the old version.
		super(context,name,null,2);  //version
		dao = d;
	}


	/**
	 * Fresh databases get all seven columns at once, so onUpgrade never runs for them.
	 */
	public void onCreate(SQLiteDatabase db)
	{
		//just created
		String SQL_String = "CREATE TABLE IF NOT EXISTS greenapp" + 
				               String.format("(%s text primary key not null,%s %s, %s %s, %s %s, %s %s, %s %s, %s %s)",
				                		"pkgid", "glevel", "INT",
				                		"tcount","INT",
				                		"ttime","LONG",
				                		"gcount","INT",
				                		"tncount","INT",
				                		"gtime","LONG"
				                		 );  
		 
		  db.execSQL(SQL_String); 
	}


	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		//upgrade
		if( 1==oldVersion)
		{
			// Version 1 tables had only pkgid, glevel, tcount and ttime; the three added columns
			// are NULL for existing rows.
			String SQL_String_ALTER = String.format("ALTER TABLE %s ADD COLUMN %s %s",
	                "greenapp", "gcount", "INT"); 	     
			 
			 db.execSQL(SQL_String_ALTER); 
			 
			 SQL_String_ALTER = String.format("ALTER TABLE %s ADD COLUMN %s %s",
						                "greenapp", "tncount", "INT"); 	     
			 
			 db.execSQL(SQL_String_ALTER);       		 
			 
			 SQL_String_ALTER = String.format("ALTER TABLE %s ADD COLUMN %s %s",
						                "greenapp", "gtime", "LONG"); 	     
			 
			 db.execSQL(SQL_String_ALTER);    
		}
	}    	 		  
}
