/*
 * Keeps one process-wide ORMLite helper for the briratro.db database. It creates the
 * TicketFriendEntity table on first open and hands out a cached DAO for that table. Callers go
 * through getHelper first, then getTicketFriendDao.
 */
package com.briratro.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.briratro.entity.TicketFriendEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库：票友圈文章及其阅读状态
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "briratro.db";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper mHelper;
	private Dao<TicketFriendEntity, Integer> mTicketFriendDao;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DatabaseHelper getHelper(Context context) {
		if (mHelper == null) {
			// The application context is kept so the singleton does not hold on to an activity.
			// Because getHelper is synchronized, concurrent first calls share one instance.
			mHelper = new DatabaseHelper(context.getApplicationContext());
		}
		return mHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, TicketFriendEntity.class);
		} catch (SQLException e) {
			// onCreate cannot throw SQLException, so the error is wrapped as unchecked and
			// propagates out of the open call.
			throw new RuntimeException(e);
		}
	}

	/**
	 * This method is empty, so raising DATABASE_VERSION alone changes no tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
	}

	public synchronized Dao<TicketFriendEntity, Integer> getTicketFriendDao() throws SQLException {
		// The DAO is built on first request and reused by later callers.
		if (mTicketFriendDao == null) {
			mTicketFriendDao = getDao(TicketFriendEntity.class);
		}
		return mTicketFriendDao;
	}
}
