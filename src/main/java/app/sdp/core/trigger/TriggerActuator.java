/*
 * Base class for data triggers: subclasses implement doActuator, which is called once per affected
 * row with that row's old and new values as maps. Per-thread state lives in a
 * TriggerStatementHandler held in a static ThreadLocal and created lazily by the setters, plus two
 * ThreadLocal lists of old and new rows. excuteTrigger() takes rows from the handler, stores them
 * in those lists and calls the statement form of doActuator. excuteTriggerNonNative() later
 * replays the stored lists through the map form, then clears them and the handler. Type and time
 * are read back from the handler when one exists, so every instance on a thread sees the same
 * values.
 */
package app.sdp.core.trigger;

import app.sdp.core.util.ClassUtil;
import app.sdp.core.util.ReflectUtil;
import app.sdp.generator.utils.ColumnInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.executor.parameter.ParameterHandler;

public abstract class TriggerActuator {
	private static final Log logger = LogFactory.getLog(TriggerActuator.class);
	private String triggerName;//每一个触发器的名字
	private TriggerTime triggerTime;
	private TriggerType triggerType;
	/**
	 * Static, so all TriggerActuator instances on one thread share the same handler.
	 */
	private static final ThreadLocal<TriggerStatementHandler> triggerStatementHandlerHolder = new ThreadLocal<TriggerStatementHandler>();
	/**
	 * Written by excuteTrigger(); read and then removed by excuteTriggerNonNative().
	 */
	private static final ThreadLocal<List<Map<String, Object>>> oldResult = new ThreadLocal<List<Map<String, Object>>>();
	private static final ThreadLocal<List<Map<String, Object>>> newResult = new ThreadLocal<List<Map<String, Object>>>();
	
	
	/**
	 * For INSERT the old map is null; for DELETE the new map is null.
	 */
	protected abstract void doActuator(Map<String, Object> oldResult, Map<String, Object> newResult) throws Exception;
	@Deprecated
	protected abstract void doActuator(Statement statement, ResultSet rs,
			Statement statementReserve,ResultSet rsReserve, Map<String, Object> oldResult, Map<String, Object> newResult) throws Exception;
	
	public abstract void initialTrigger();
	
	public void excuteTriggerNonNative() throws Exception {
		logger.info("** start executing a business trigger by name is " + triggerName + ".");
		try {
			List<Map<String, Object>> oldRes = oldResult.get();
			List<Map<String, Object>> newRes = newResult.get();
			// A missing list counts as empty, so doActuator is not called for that side.
			if(oldRes == null) oldRes = new ArrayList<Map<String,Object>>();
			if(newRes == null) newRes = new ArrayList<Map<String,Object>>();
			// UPDATE pairs old and new rows by index; the new list must have at least as many rows
			// as the old one.
			if(getTriggerType() == TriggerType.UPDATE){
				for (int i = 0; i < oldRes.size(); i++) {
					doActuator(oldRes.get(i), newRes.get(i));
				}
			}else if(getTriggerType() == TriggerType.DELETE){
				for (int i = 0; i < oldRes.size(); i++) {
					doActuator(oldRes.get(i), null);
				}
			}else if(getTriggerType() == TriggerType.INSERT){
				for (int i = 0; i < newRes.size(); i++) {
					doActuator(null, newRes.get(i));
				}
			}
			logger.info("** end executing a business trigger by name is " + triggerName + ".");
		} catch (Exception e) {
			throw e;
		}finally{
			// Only the lists this type uses are cleared. Example: after an INSERT run the old-row
			// list survives, but a second INSERT run on the same thread finds no new rows.
			if(getTriggerType() == TriggerType.UPDATE){
				oldResult.remove();
				newResult.remove();
			}else if(getTriggerType() == TriggerType.DELETE){
				oldResult.remove();
			}else if(getTriggerType() == TriggerType.INSERT){
				newResult.remove();
			}
			// Once the handler is gone, getTriggerType() and getTriggerTime() fall back to this
			// instance's own fields.
			triggerStatementHandlerHolder.remove();
		}
	}
	
	public void excuteTrigger() throws Exception {
		Statement statement = null;
		Statement statementReserve = null;
		ResultSet rs = null;
		ResultSet rsReserve = null;
		// Precondition: a setter must have created the handler on this thread and given it a
		// connection, or the statements cannot be created.
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		try {
			// Two statements on the handler's connection are handed to the subclass and closed in
			// finally; the connection itself is left open.
			statement = tsHandler.getConnection().createStatement();
			statementReserve = tsHandler.getConnection().createStatement();
			if(tsHandler.getTriggerType() == TriggerType.UPDATE){
				// The rows are kept in the ThreadLocal lists so that excuteTriggerNonNative() can
				// replay them later.
				oldResult.set(tsHandler.getOldResultSet());
				newResult.set(tsHandler.getNewResultSet());
				for (int i = 0; i < tsHandler.getOldResultSet().size(); i++) {
					doActuator(statement, rs, statementReserve, rsReserve, tsHandler.getOldResultSet().get(i), tsHandler.getNewResultSet().get(i));
				}
			}else if(tsHandler.getTriggerType() == TriggerType.DELETE){
				oldResult.set(tsHandler.getOldResultSet());
				for (int i = 0; i < tsHandler.getOldResultSet().size(); i++) {
					doActuator(statement, rs, statementReserve, rsReserve, tsHandler.getOldResultSet().get(i), null);
				}
			}else if(tsHandler.getTriggerType() == TriggerType.INSERT){
				// Auto-increment values are merged into the first new row once, before the loop;
				// getNewRecordByInsert returns this handler, so the loop reads that same list.
				newResult.set(tsHandler.getNewRecordByInsert().getNewResultSet());
				for (int i = 0; i < tsHandler.getNewResultSet().size(); i++) {
					doActuator(statement, rs, statementReserve, rsReserve, null, tsHandler.getNewResultSet().get(i));
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if(rs != null && !rs.isClosed()) rs.close();
			if(rsReserve != null && !rsReserve.isClosed()) rsReserve.close();
			if(statement != null && !statement.isClosed()) statement.close(); 
			if(statementReserve != null && !statementReserve.isClosed()) statementReserve.close(); 
		}
	}
	/**
	 * This setter and the ones below create the thread's handler on first use.
	 */
	public void setOldResultSet(List<Map<String, Object>> oldResultSet){
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if(tsHandler == null){
			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		tsHandler.setOldResultSet(oldResultSet);
	}
	/**
	 * Runs the handler's bound SQL immediately, so setTriggerStatementHandler must have supplied
	 * the SQL, parameter handler and connection first.
	 */
	public void setNewResultSet(){
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if(tsHandler == null){
			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		tsHandler.setNewResultSet(tsHandler.getNewRecord());
	}
	
	/**
	 * For inserts the new rows are supplied directly rather than queried.
	 */
	public void setInsertNewResultSet(List<Map<String, Object>> newResultSet){
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if(tsHandler == null){
			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		tsHandler.setNewResultSet(newResultSet);
	}
	
	public void setTriggerStatementHandler(String boundSql,ParameterHandler parameterHandler,Connection connection){
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if(tsHandler == null){
			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		
		tsHandler.setBoundSql(boundSql);
		tsHandler.setParameterHandler(parameterHandler);
		tsHandler.setConnection(connection);
	}
	
	/**
	 * Supplies the table and parameter object that getNewRecordByInsert uses to fill in
	 * auto-increment values.
	 */
	public void setTriggerStatementHdl(String tableName,Object parameterObject,Connection connection){
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if(tsHandler == null){
			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		tsHandler.setTableName(tableName);
		tsHandler.setParameterObject(parameterObject);
		tsHandler.setConnection(connection);
	}
	public void setTriggerConnection(Connection connection){
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if(tsHandler == null){
			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		tsHandler.setConnection(connection);
	}
	
	/**
	 * The time is stored both in the shared handler and in this instance.
	 */
	public void setTriggerTime(TriggerTime triggerTime) {
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if(tsHandler == null){
			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		tsHandler.setTriggerTime(triggerTime);
		this.triggerTime = triggerTime;
	}
	
	/**
	 * The handler's value wins whenever a handler exists on this thread.
	 */
	public TriggerTime getTriggerTime() {
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if(tsHandler != null) this.triggerTime = tsHandler.getTriggerTime();
		return triggerTime;
	}

	public void setTriggerType(TriggerType triggerType) {
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if(tsHandler == null){
			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		tsHandler.setTriggerType(triggerType);
		this.triggerType = triggerType;
	}
	private TriggerType getTriggerType() {
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if(tsHandler != null) this.triggerType = tsHandler.getTriggerType();
		return triggerType;
	}
	
	public void setTriggerName(String triggerName) {
		this.triggerName = triggerName;
	}
	/**
	 * If no handler exists, one is created and then removed, so the thread ends with no handler
	 * either way.
	 */
	public void destroyTriggerStatementHandler(){
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if(tsHandler == null){
			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		tsHandler.setParameterHandler(null);
		tsHandler.setConnection(null);
		triggerStatementHandlerHolder.remove();
	}
	
	/**
	 * Holds the SQL, connection and rows of the current thread's trigger run.
	 */
	private class TriggerStatementHandler {
		/**
		 * Runs boundSql with the parameters bound by parameterHandler and turns each row into a
		 * HashMap keyed by ReflectUtil.camelName of the column name.
		 */
		public List<Map<String, Object>> getNewRecord() {
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try {
				 // Only this statement and its result set are closed; the connection stays open
				 // for the caller.
				 pstmt = connection.prepareStatement(boundSql);
				 parameterHandler.setParameters(pstmt);
				 rs = pstmt.executeQuery();
				 ResultSetMetaData rsmd = rs.getMetaData();
				 int count = rsmd.getColumnCount();
				 while(rs.next()){
					 Map<String, Object> record = new HashMap<String,Object>();
					 result.add(record);
					 for (int i = 0; i < count; i++) {
						 String colname = rsmd.getColumnName(i+1);
						 record.put(ReflectUtil.camelName(colname), rs.getObject(i+1));
					}
				 }
			} catch (SQLException e) {
				// On SQL failure no partial rows are returned: the trigger fails.
				throw new RuntimeException(e);
			}finally{
				try {
					if(rs != null) rs.close();
					if(pstmt != null) pstmt.close();
				} catch (SQLException e) {
					// Close failures are printed, not thrown, and the rows read so far are still
					// returned.
					e.printStackTrace();
				}
			}
			return result;
		}
		
		public TriggerStatementHandler getNewRecordByInsert() {
			try {
				// Column metadata for the table decides which columns are auto-increment.
				List<ColumnInfo> columnKeys = ClassUtil.getColumnInfo(tableName);
				for(ColumnInfo c : columnKeys){
					if(c.isAtuoIncrement() && parameterObject != null){
						// Only the first new row gets the auto-increment value, read from the
						// parameter object field of the same camel name (a statement without
						// parameters has none); the list must not be empty. Failures fail the
						// trigger.
						newResultSet.get(0).put(ReflectUtil.camelName(c.getName()), ReflectUtil.getFieldValue(parameterObject, ReflectUtil.camelName(c.getName())));
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return this;
		}
		public void setBoundSql(String boundSql) {
			this.boundSql = boundSql;
		}
		public void setParameterHandler(ParameterHandler parameterHandler) {
			this.parameterHandler = parameterHandler;
		}
		public Connection getConnection() {
			return connection;
		}
		public void setConnection(Connection connection) {
			this.connection = connection;
		}
		public TriggerTime getTriggerTime() {
			return triggerTime;
		}
		public void setTriggerTime(TriggerTime triggerTime) {
			this.triggerTime = triggerTime;
		}
		public TriggerType getTriggerType() {
			return triggerType;
		}
		public void setTriggerType(TriggerType triggerType) {
			this.triggerType = triggerType;
		}
		public List<Map<String, Object>> getOldResultSet() {
			return oldResultSet;
		}
		public void setOldResultSet(List<Map<String, Object>> oldResultSet) {
			this.oldResultSet = oldResultSet;
		}
		public List<Map<String, Object>> getNewResultSet() {
			return newResultSet;
		}
		public void setNewResultSet(List<Map<String, Object>> newResultSet) {
			this.newResultSet = newResultSet;
		}
		public void setTableName(String tableName) {
			this.tableName = tableName;
		}
		public void setParameterObject(Object parameterObject) {
			this.parameterObject = parameterObject;
		}
		private String boundSql;
		private Object parameterObject;
		private String tableName;
		private ParameterHandler parameterHandler;
		private Connection connection;
		/**
		 * Time defaults to AFTER until setTriggerTime changes it.
		 */
		private TriggerTime triggerTime = TriggerTime.AFTER;
		private TriggerType triggerType;
		private List<Map<String, Object>> oldResultSet;
		private List<Map<String, Object>> newResultSet;
	}
	
}
