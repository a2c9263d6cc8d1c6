/*
 * Runs all of the chat log's MySQL work on a background thread pool. The pool creates the
 * `chatlog` and `chatlog_reports` tables once, then serves writes as fire-and-forget tasks and
 * reads as Guava futures whose results go to a caller-supplied FutureCallback. The constructor
 * submits the setup task and returns at once, and every later task first awaits the shared latch,
 * so no query runs before setup has ended. Each task takes its own connection from the shared
 * connector and closes it before finishing, so tasks share no JDBC objects. Paged reads select the
 * newest rows first and then reverse them, so each page comes back in ascending id order.
 */
package de.bridenix.bastian.chatlog.util;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import de.bridenix.bastian.chatlog.ChatLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * One instance owns one pool, and each construction starts another pool and another setup task.
 */
public class StorageManager {
	// own ThreadPoolSettings
	private boolean ownParameters = ChatLog.getInstance().getConfig().getBoolean("expertsOnly.threadPoolSettings.ownParameters", false);
	/**
	 * These defaults match the pool built when ownParameters is false: no core threads, no thread
	 * cap and a 60 000 ms idle timeout.
	 */
	private int ownCorePoolSize = ChatLog.getInstance().getConfig().getInt("expertsOnly.threadPoolSettings.corePoolSize", 0);
	private int ownMaximumPoolSize = ChatLog.getInstance().getConfig().getInt("expertsOnly.threadPoolSettings.maximumPoolSize", Integer.MAX_VALUE);
	private long ownKeepAliveTime = ChatLog.getInstance().getConfig().getLong("expertsOnly.threadPoolSettings.keepAliveTimeInMilliSeconds", 60000);
	
	// ThreadPool for all database access
	private ExecutorService threadPool;
	/**
	 * Assigned only by the setup task, and left null if connecting threw.
	 */
	private SQLConnector connector;
	/**
	 * Released once table setup has ended, whether or not it succeeded. Every task awaits it before
	 * touching connector, and the latch also makes the connector written on the pool thread visible
	 * to the threads that read it.
	 */
	private CountDownLatch latch = new CountDownLatch(1);
	
	// other API
	private ListeningExecutorService listeningExecutorService;
	
	public StorageManager() {
		// With a SynchronousQueue nothing waits in a queue. Each submit hands the task to an idle
		// thread or starts a new one, and once maximumPoolSize threads are busy a further submit
		// is rejected with RejectedExecutionException. ThreadPoolExecutor throws
		// IllegalArgumentException if the core size is negative, the maximum is not positive or is
		// below the core size, or the keep-alive is negative.
		if(ownParameters) threadPool = new ThreadPoolExecutor(ownCorePoolSize, ownMaximumPoolSize, ownKeepAliveTime, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>());
		else threadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		// The decorator submits to the same pool, so Callable reads and Runnable writes share its
		// threads and its size limit.
		listeningExecutorService = MoreExecutors.listeningDecorator(threadPool);
		// Setup runs asynchronously, so the constructor returns before any connection exists;
		// later tasks rely on the latch to wait for it.
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Missing keys give null strings and a port of 0 under Bukkit's config
					// defaults. The port is passed to MySQLConnector as its decimal string, so
					// 3306 becomes "3306".
					FileConfiguration config = ChatLog.getInstance().getConfig();
					String host = config.getString("database.mysql.host");
					int port = config.getInt("database.mysql.port");
					String database = config.getString("database.mysql.database");
					String user = config.getString("database.mysql.user");
					String password = config.getString("database.mysql.password");
					connector = new MySQLConnector(host, String.valueOf(port), database, user, password);
				}
				catch(SQLException e) {
					// On a failed connection the plugin is disabled and the latch is released, so tasks
					// already waiting end instead of blocking their pool threads.
					ChatLog.getInstance().getLogger().log(Level.SEVERE, "Could not connect to the database.  Disabling the plugin...", e);
					Bukkit.getPluginManager().disablePlugin(ChatLog.getInstance());
					latch.countDown();
					return;
				}
				// This connection serves only table setup and is closed below, before the latch
				// opens.
				Connection connection = connector.getConnection();
				try {
					Statement statement = connection.createStatement();
					// `uuid` holds the 36-character hyphenated form that UUID.toString produces,
					// and `name` allows at most 16 characters. IF NOT EXISTS leaves an existing
					// table and its rows untouched on later starts.
					statement.execute(
							"CREATE TABLE IF NOT EXISTS `chatlog` (" +
						    "`id` INT NOT NULL AUTO_INCREMENT," +
						    "`uuid` char(36) NOT NULL," +
						    "`name` varchar(16) NOT NULL," +
						    "`message` text NOT NULL," +
						    "`time` datetime NOT NULL," +
						    "PRIMARY KEY (id) )"
						);
					// A report's `id` is the reported message's `chatlog` id rather than its own
					// counter, and as the primary key it allows at most one report row per
					// message.
					statement.execute(
							"CREATE TABLE IF NOT EXISTS `chatlog_reports` (" +
						    "`id` INT NOT NULL," +
						    "`reporter` varchar(36) NOT NULL," +
						    "`closed` BOOLEAN NOT NULL," +
						    "PRIMARY KEY (id) )"
						);
					statement.close();
				}
				catch(SQLException e) {
					ChatLog.getInstance().getLogger().log(Level.SEVERE, "Could not create table in database. Disabling the plugin...", e);
					Bukkit.getPluginManager().disablePlugin(ChatLog.getInstance());
				}
				try {
					connection.close();
				}
				catch(SQLException e) {
					e.printStackTrace();
				}
				// Also reached when table creation failed; closing the connection closes its statement.
				latch.countDown();
			}
		});
	}
	
	/**
	 * Exposes the decorated pool so other code can run its own work on the same threads; such
	 * tasks are not held back by the setup latch.
	 */
	public ListeningExecutorService getListeningExecutorService() {
		return listeningExecutorService;
	}
	
	/**
	 * Stores one chat line without giving the caller a result, and a failed insert is only logged.
	 * The row's `id` comes from AUTO_INCREMENT.
	 */
	public void addData(final UUID playerUUID, final String name, final String message) {
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Once setup has counted the latch down, this await returns at once, so only
					// tasks submitted during setup actually wait.
					latch.await();
				}
				catch(InterruptedException e1) {
					e1.printStackTrace();
				}
				// The task takes a connection of its own and closes it in the last try, whether or
				// not the insert succeeded.
				Connection connection = connector.getConnection();
				try {
					PreparedStatement statement = connection.prepareStatement("INSERT INTO `chatlog` (`uuid`, `name`, `message`, `time`) VALUES (?, ?, ?, ?);");
					statement.setString(1, playerUUID.toString());
					statement.setString(2, name);
					statement.setString(3, message);
					// The timestamp is taken when the task runs, after the latch, not when addData
					// was called; a line sent during setup is stamped with a time at or after
					// setup's end.
					statement.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
					statement.execute();
					statement.close();
				}
				catch(SQLException e) {
					ChatLog.getInstance().getLogger().log(Level.SEVERE, "Could not write data into database!", e);
				}
				try {
					connection.close();
				}
				catch(SQLException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Files an open report against the message whose id is messageId. Because `id` is the primary
	 * key, a second report for the same message fails with a duplicate-key SQLException, which is
	 * logged and otherwise dropped.
	 */
	public void addReport(final UUID reporterUUID, final int messageId) {
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					latch.await();
				}
				catch(InterruptedException e1) {
					e1.printStackTrace();
				}
				Connection connection = connector.getConnection();
				try {
					PreparedStatement statement = connection.prepareStatement("INSERT INTO `chatlog_reports` (`id`, `reporter`, `closed`) VALUES (?, ?, ?);");
					statement.setInt(1, messageId);
					statement.setString(2, reporterUUID.toString());
					statement.setBoolean(3, false);
					statement.execute();
					statement.close();
				}
				catch(SQLException e) {
					ChatLog.getInstance().getLogger().log(Level.SEVERE, "Could not write data into database!", e);
				}
				try {
					connection.close();
				}
				catch(SQLException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Removes the message row and then the report row that share this id; a message without a
	 * report only makes the second delete affect no rows.
	 */
	public void deleteMessage(final int id) {
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					latch.await();
				}
				catch(InterruptedException e1) {
					e1.printStackTrace();
				}
				Connection connection = connector.getConnection();
				try {
					PreparedStatement statement = connection.prepareStatement("DELETE FROM `chatlog` WHERE `id` = ?;");
					statement.setInt(1, id);
					statement.execute();
					statement = connection.prepareStatement("DELETE FROM `chatlog_reports` WHERE `id` = ?;");
					statement.setInt(1, id);
					statement.execute();
					statement.close();
				}
				catch(SQLException e) {
					ChatLog.getInstance().getLogger().log(Level.SEVERE, "Could not delete data from database!", e);
				}
				try {
					connection.close();
				}
				catch(SQLException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	// callback methods
	public void getMessageById(final int id, FutureCallback<FullDatabaseEntry> callback) {
		// Looks up one message by id, and the future yields null when no row matches. The callback
		// is attached after submission, so this method returns before the query runs.
		ListenableFuture<FullDatabaseEntry> future = listeningExecutorService.submit(new Callable<FullDatabaseEntry>() {
			@Override
			public FullDatabaseEntry call() throws SQLException {
				try {
					latch.await();
				}
				catch(InterruptedException e) {
					e.printStackTrace();
				}
				Connection connection = connector.getConnection();
				try {
					PreparedStatement statement = connection.prepareStatement("SELECT * FROM `chatlog` WHERE `id` = ?;");
					statement.setInt(1, id);
					ResultSet result = statement.executeQuery();
					FullDatabaseEntry entry = null;
					// `time` is turned into epoch milliseconds for the entry, and `uuid` is parsed
					// back with UUID.fromString.
					if(result.next()) entry = new FullDatabaseEntry(result.getInt("id"), result.getString("name"), UUID.fromString(result.getString("uuid")), result.getString("message"), result.getTimestamp("time").getTime());
					result.close();
					statement.close();
					// On success the result set, statement and connection are closed in that order
					// before the entry is returned.
					connection.close();
					return entry;
				}
				catch(SQLException e) {
					ChatLog.getInstance().getLogger().log(Level.SEVERE, "Could not read data from database!", e);
					try {
						connection.close();
					}
					catch(SQLException ex) {
						ex.printStackTrace();
					}
					// Rethrowing after logging and closing the connection makes the future fail
					// with the SQLException, so the failure stays distinct from the null that
					// means no row.
					throw e;
				}
			}
		});
		// The future and the caller's callback are handed to
		// BukkitSyncFutures.addBukkitSyncCallback; that is the only path by which the result
		// reaches the caller.
		BukkitSyncFutures.addBukkitSyncCallback(future, callback);
	}
	
	/**
	 * Sets the `closed` flag of the report with this id to the given value, so passing false
	 * reopens it. An id without a report updates no rows and raises no error.
	 */
	public void closeReport(final int id, final boolean closed) {
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					latch.await();
				}
				catch(InterruptedException e1) {
					e1.printStackTrace();
				}
				Connection connection = connector.getConnection();
				try {
					PreparedStatement statement = connection.prepareStatement("UPDATE `chatlog_reports` SET `closed` = ? WHERE `id` = ?;");
					statement.setBoolean(1, closed);
					statement.setInt(2, id);
					statement.execute();
					statement.close();
				}
				catch(SQLException e) {
					ChatLog.getInstance().getLogger().log(Level.SEVERE, "Could not update data in database!", e);
				}
				try {
					connection.close();
				}
				catch(SQLException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Reads the report for one message id, and the future yields null when that message has no
	 * report.
	 */
	public void getReportById(final int id, FutureCallback<ReportEntry> callback) {
		ListenableFuture<ReportEntry> future = listeningExecutorService.submit(new Callable<ReportEntry>() {
			@Override
			public ReportEntry call() throws SQLException {
				try {
					latch.await();
				}
				catch(InterruptedException e) {
					e.printStackTrace();
				}
				Connection connection = connector.getConnection();
				try {
					PreparedStatement statement = connection.prepareStatement("SELECT * FROM `chatlog_reports` WHERE `id` = ?;");
					statement.setInt(1, id);
					ResultSet result = statement.executeQuery();
					ReportEntry entry = null;
					// `reporter` is parsed with UUID.fromString, the inverse of the toString that
					// addReport stored.
					if(result.next()) entry = new ReportEntry(result.getInt("id"), UUID.fromString(result.getString("reporter")), result.getBoolean("closed"));
					result.close();
					statement.close();
					connection.close();
					return entry;
				}
				catch(SQLException e) {
					ChatLog.getInstance().getLogger().log(Level.SEVERE, "Could not read data from database!", e);
					try {
						connection.close();
					}
					catch(SQLException ex) {
						ex.printStackTrace();
					}
					throw e;
				}
			}
		});
		BukkitSyncFutures.addBukkitSyncCallback(future, callback);
	}
	
	/**
	 * Counts the reports whose `closed` flag is false and delivers the number through the
	 * callback.
	 */
	public void countOpenReports(FutureCallback<Integer> callback) {
		ListenableFuture<Integer> future = listeningExecutorService.submit(new Callable<Integer>() {
			@Override
			public Integer call() throws SQLException {
				try {
					latch.await();
				}
				catch(InterruptedException e) {
					e.printStackTrace();
				}
				Connection connection = connector.getConnection();
				try {
					PreparedStatement statement = connection.prepareStatement("SELECT COUNT(`id`) FROM `chatlog_reports` WHERE `closed` = ?;");
					statement.setBoolean(1, false);
					ResultSet result = statement.executeQuery();
					Integer count = 0;
					// COUNT without GROUP BY returns one row even when no report is open, giving 0
					// in that case.
					if(result.next()) count = result.getInt(1);
					result.close();
					statement.close();
					connection.close();
					return count;
				}
				catch(SQLException e) {
					ChatLog.getInstance().getLogger().log(Level.SEVERE, "Could not read data from database!", e);
					try {
						connection.close();
					}
					catch(SQLException ex) {
						ex.printStackTrace();
					}
					throw e;
				}
			}
		});
		BukkitSyncFutures.addBukkitSyncCallback(future, callback);
	}
	
	/**
	 * Pages through open reports starting from the newest id: the query skips limitStart rows and
	 * returns at most limitAmount.
	 */
	public void getAllOpenReports(final int limitStart, final int limitAmount, FutureCallback<List<ReportEntry>> callback) {
		ListenableFuture<List<ReportEntry>> future = listeningExecutorService.submit(new Callable<List<ReportEntry>>() {
			@Override
			public List<ReportEntry> call() throws SQLException {
				try {
					latch.await();
				}
				catch(InterruptedException e) {
					e.printStackTrace();
				}
				Connection connection = connector.getConnection();
				try {
					PreparedStatement statement = connection.prepareStatement("SELECT * FROM `chatlog_reports` WHERE `closed` = ? ORDER BY `id` DESC LIMIT ?,?;");
					statement.setBoolean(1, false);
					statement.setInt(2, limitStart);
					statement.setInt(3, limitAmount);
					ResultSet result = statement.executeQuery();
					List<ReportEntry> list = new ArrayList<>();
					while(result.next()) list.add(new ReportEntry(result.getInt("id"), UUID.fromString(result.getString("reporter")), result.getBoolean("closed")));
					result.close();
					statement.close();
					connection.close();
					// For example, with open ids 1 to 10, limitStart 3 and limitAmount 3, the
					// query returns 7, 6, 5 and the reverse turns that into 5, 6, 7. Each page is
					// in ascending order while higher limitStart values step back to older ids.
					Collections.reverse(list);
					return list;
				}
				catch(SQLException e) {
					ChatLog.getInstance().getLogger().log(Level.SEVERE, "Could not read data from database!", e);
					try {
						connection.close();
					}
					catch(SQLException ex) {
						ex.printStackTrace();
					}
					throw e;
				}
			}
		});
		BukkitSyncFutures.addBukkitSyncCallback(future, callback);
	}
	
	/**
	 * Pages through one player's messages, matched by the UUID string stored in `uuid`, newest
	 * first across pages.
	 */
	public void getLastMessagesOf(final UUID playerUUID, final int limitStart, final int limitAmount, FutureCallback<List<FullDatabaseEntry>> callback) {
		ListenableFuture<List<FullDatabaseEntry>> future = listeningExecutorService.submit(new Callable<List<FullDatabaseEntry>>() {
			@Override
			public List<FullDatabaseEntry> call() throws SQLException {
				try {
					latch.await();
				}
				catch(InterruptedException e) {
					e.printStackTrace();
				}
				Connection connection = connector.getConnection();
				try {
					PreparedStatement statement = connection.prepareStatement("SELECT * FROM `chatlog` WHERE `uuid` = ? ORDER BY `id` DESC LIMIT ?,?;");
					statement.setString(1, playerUUID.toString());
					statement.setInt(2, limitStart);
					statement.setInt(3, limitAmount);
					ResultSet result = statement.executeQuery();
					List<FullDatabaseEntry> list = new ArrayList<>();
					while(result.next()) list.add(new FullDatabaseEntry(result.getInt("id"), result.getString("name"), UUID.fromString(result.getString("uuid")), result.getString("message"), result.getTimestamp("time").getTime()));
					result.close();
					statement.close();
					connection.close();
					// This uses the same reversal as the open-report list. With ids 4, 9 and 12,
					// limitStart 0 and limitAmount 2, the query gives 12, 9 and the list becomes
					// 9, 12.
					Collections.reverse(list);
					return list;
				}
				catch(SQLException e) {
					ChatLog.getInstance().getLogger().log(Level.SEVERE, "Could not read data from database!", e);
					try {
						connection.close();
					}
					catch(SQLException ex) {
						ex.printStackTrace();
					}
					throw e;
				}
			}
		});
		BukkitSyncFutures.addBukkitSyncCallback(future, callback);
	}
	
	/**
	 * Lists the player's messages from a short window around the current time, paged in the same
	 * way as getLastMessagesOf.
	 */
	public void getReportableMessages(final UUID playerUUID, final int limitStart, final int limitAmount, FutureCallback<List<FullDatabaseEntry>> callback) {
		ListenableFuture<List<FullDatabaseEntry>> future = listeningExecutorService.submit(new Callable<List<FullDatabaseEntry>>() {
			@Override
			public List<FullDatabaseEntry> call() throws SQLException {
				try {
					latch.await();
				}
				catch(InterruptedException e) {
					e.printStackTrace();
				}
				Connection connection = connector.getConnection();
				try {
					PreparedStatement statement = connection.prepareStatement("SELECT * FROM `chatlog` WHERE `uuid` = ? AND `time` BETWEEN ? AND ? ORDER BY `id` DESC LIMIT ?,?;");
					statement.setString(1, playerUUID.toString());
					// The window starts 240 000 ms (four minutes) before now and ends 5 000 ms
					// after now, each bound from its own clock read. At 12:00:00 it selects `time`
					// values from 11:56:00 to 12:00:05, both ends included.
					statement.setTimestamp(2, new Timestamp(System.currentTimeMillis()-(60*4*1000)));
					statement.setTimestamp(3, new Timestamp(System.currentTimeMillis()+(5*1000)));
					statement.setInt(4, limitStart);
					statement.setInt(5, limitAmount);
					ResultSet result = statement.executeQuery();
					List<FullDatabaseEntry> list = new ArrayList<>();
					while(result.next()) list.add(new FullDatabaseEntry(result.getInt("id"), result.getString("name"), UUID.fromString(result.getString("uuid")), result.getString("message"), result.getTimestamp("time").getTime()));
					result.close();
					statement.close();
					connection.close();
					Collections.reverse(list);
					return list;
				}
				catch(SQLException e) {
					ChatLog.getInstance().getLogger().log(Level.SEVERE, "Could not read data drom database!", e);
					try {
						connection.close();
					}
					catch(SQLException ex) {
						ex.printStackTrace();
					}
					throw e;
				}
			}
		});
		BukkitSyncFutures.addBukkitSyncCallback(future, callback);
	}
	
	/**
	 * BETWEEN includes both ends, and when from is later than to no row matches. Both bounds keep
	 * the millisecond value of their Date.
	 */
	public void getMessagesFromTo(final Date from, final Date to, final int limitStart, final int limitAmount, FutureCallback<List<FullDatabaseEntry>> callback) {
		ListenableFuture<List<FullDatabaseEntry>> future = listeningExecutorService.submit(new Callable<List<FullDatabaseEntry>>() {
			@Override
			public List<FullDatabaseEntry> call() throws SQLException {
				try {
					latch.await();
				}
				catch(InterruptedException e) {
					e.printStackTrace();
				}
				Connection connection = connector.getConnection();
				try {
					PreparedStatement statement = connection.prepareStatement("SELECT * FROM `chatlog` WHERE `time` BETWEEN ? AND ? ORDER BY `id` DESC LIMIT ?,?;");
					statement.setTimestamp(1, new Timestamp(from.getTime()));
					statement.setTimestamp(2, new Timestamp(to.getTime()));
					statement.setInt(3, limitStart);
					statement.setInt(4, limitAmount);
					ResultSet result = statement.executeQuery();
					List<FullDatabaseEntry> list = new ArrayList<>();
					while(result.next()) list.add(new FullDatabaseEntry(result.getInt("id"), result.getString("name"), UUID.fromString(result.getString("uuid")), result.getString("message"), result.getTimestamp("time").getTime()));
					result.close();
					statement.close();
					connection.close();
					Collections.reverse(list);
					return list;
				}
				catch(SQLException e) {
					ChatLog.getInstance().getLogger().log(Level.SEVERE, "Could not read data from database!", e);
					try {
						connection.close();
					}
					catch(SQLException ex) {
						ex.printStackTrace();
					}
					throw e;
				}
			}
		});
		BukkitSyncFutures.addBukkitSyncCallback(future, callback);
	}
	
	public void getSearch(final String searchPattern, final int limitStart, final int limitAmount, FutureCallback<List<FullDatabaseEntry>> callback) {
		ListenableFuture<List<FullDatabaseEntry>> future = listeningExecutorService.submit(new Callable<List<FullDatabaseEntry>>() {
			@Override
			public List<FullDatabaseEntry> call() throws SQLException {
				try {
					latch.await();
				}
				catch(InterruptedException e) {
					e.printStackTrace();
				}
				Connection connection = connector.getConnection();
				try {
					PreparedStatement statement = connection.prepareStatement("SELECT * FROM `chatlog` WHERE `message` LIKE ? ORDER BY `id` DESC LIMIT ?,?;");
					// searchPattern reaches LIKE unchanged, so the caller supplies any wildcards.
					// "%hello%" matches every message containing hello, while "hello" alone
					// matches only messages equal to it under the column's collation.
					statement.setString(1, searchPattern);
					statement.setInt(2, limitStart);
					statement.setInt(3, limitAmount);
					ResultSet result = statement.executeQuery();
					List<FullDatabaseEntry> list = new ArrayList<>();
					while(result.next()) list.add(new FullDatabaseEntry(result.getInt("id"), result.getString("name"), UUID.fromString(result.getString("uuid")), result.getString("message"), result.getTimestamp("time").getTime()));
					result.close();
					statement.close();
					connection.close();
					Collections.reverse(list);
					return list;
				}
				catch(SQLException e) {
					ChatLog.getInstance().getLogger().log(Level.SEVERE, "Could not read data from database!", e);
					try {
						connection.close();
					}
					catch(SQLException ex) {
						ex.printStackTrace();
					}
					throw e;
				}
			}
		});
		BukkitSyncFutures.addBukkitSyncCallback(future, callback);
	}
}
