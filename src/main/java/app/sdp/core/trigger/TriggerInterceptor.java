package app.sdp.core.trigger;

import app.sdp.core.datasource.DBExchangeAdvice;
import app.sdp.core.util.ReflectUtil;
import app.sdp.core.util.SdpStarterUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.executor.statement.RoutingStatementHandler;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ParameterMode;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.TypeException;
import org.apache.ibatis.type.TypeHandlerRegistry;

/**
 * Runs before every StatementHandler.prepare, so trigger work happens on the same connection
 * before the INSERT, UPDATE or DELETE reaches the database.
 */
@Intercepts({
    @Signature(
            type = StatementHandler.class,
            method = "prepare",
            args = {Connection.class, Integer.class}
    )
})
public class TriggerInterceptor implements Interceptor {

    private static final Log logger = LogFactory.getLog(TriggerInterceptor.class);

    // Old rows must be read here, before proceed(), because once the statement runs they are
    // already changed or gone. BEFORE triggers fire now; AFTER triggers are handed to
    // DBExchangeAdvice.
    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        //获取实际的处理对象,因为是一个代理对象
        RoutingStatementHandler handler = (RoutingStatementHandler) invocation.getTarget();
        // 此时在通过反射 获取 被代理对象
        StatementHandler delegate = (StatementHandler) ReflectUtil.getFieldValue(handler, "delegate");
        //获取Sql语句对象
        BoundSql boundSql = delegate.getBoundSql();
        // Still holds '?' placeholders; the snapshot queries reuse its WHERE clause and the
        // matching parameter mappings.
        String sql = boundSql.getSql(); //还是占位符的模式
        List<ParameterMapping> parameterMappings = boundSql.getParameterMappings();
        //查看DB操作是否有存在触发器
        TriggerActuatorMap actuatorMap = checkActionTrigger(sql);
        if (actuatorMap.isTrigger()) {
            Object obj = boundSql.getParameterObject(); //获取到参数
            MappedStatement mappedStatement = (MappedStatement) ReflectUtil.getFieldValue(delegate, "mappedStatement");
            Connection connection = (Connection) invocation.getArgs()[0];

            // Time, type and name are set from the trigger key on every call, before any trigger
            // work reads them.
            TriggerActuator actuator = SdpStarterUtils.getBean(TriggerConst.getTrigger(actuatorMap.getTriggerConstKey()));
            actuator.setTriggerTime(TriggerConst.getTriggerTime(actuatorMap.getTriggerConstKey()));
            actuator.setTriggerType(actuatorMap.getType());
            actuator.setTriggerName(TriggerConst.getTrigger(actuatorMap.getTriggerConstKey()));


            if (actuatorMap.getType() == TriggerType.INSERT) {
                actuator.setTriggerConnection(connection);
                // The rows built from the statement, one per row of VALUES, become the new result
                // set, for an AFTER trigger and for a BEFORE one alike.
                actuator.setInsertNewResultSet(getInsertNewRecord(actuatorMap.getTable(), sql, obj, mappedStatement, parameterMappings, connection, actuator));
                //AFTER就各处理完后响应 BEFORE就直接执行触发器
                if (actuator.getTriggerTime() == TriggerTime.AFTER) {
                    // Held by DBExchangeAdvice for the after phase.
                    DBExchangeAdvice.addInsertTriggerHolder(actuator);
                } else if (actuator.getTriggerTime() == TriggerTime.BEFORE) {
                    actuator.excuteTrigger();
                }
            } else if (actuatorMap.getType() == TriggerType.UPDATE) {
                // Read before proceed() so the rows still show their pre-update values. An UPDATE
                // without WHERE yields an empty list.
                List<Map<String, Object>> result = getOldRecord(actuatorMap.getTable(), sql, obj, mappedStatement, parameterMappings, connection, TriggerType.UPDATE);
                actuator.setOldResultSet(result);
                if (actuator.getTriggerTime() == TriggerTime.AFTER) {
                    DBExchangeAdvice.addUpdateTriggerHolder(actuator);
                    // No query runs here; the re-select is handed to the actuator.
                    getNewRecord(actuatorMap.getTable(), sql, obj, mappedStatement, parameterMappings, connection, actuator);
                } else if (actuator.getTriggerTime() == TriggerTime.BEFORE) {
                    actuator.setTriggerConnection(connection);
                    // The new rows don't exist yet: they are built from the old rows and the SET
                    // clause, as the INSERT branch builds its row from the statement.
                    actuator.setInsertNewResultSet(getUpdateNewRecord(actuatorMap.getTable(), sql, obj, mappedStatement, parameterMappings, connection, result));
                    actuator.excuteTrigger();
                }
            } else if (actuatorMap.getType() == TriggerType.DELETE) {
                actuator.setTriggerConnection(connection);
                // Read before the rows are deleted; a DELETE without WHERE snapshots the whole
                // table.
                List<Map<String, Object>> result = getOldRecord(actuatorMap.getTable(), sql, obj, mappedStatement, parameterMappings, connection, TriggerType.DELETE);
                actuator.setOldResultSet(result);

                if (actuator.getTriggerTime() == TriggerTime.AFTER) {
                    DBExchangeAdvice.addDeleteTriggerHolder(actuator);
                } else if (actuator.getTriggerTime() == TriggerTime.BEFORE) {
                    actuator.excuteTrigger();
                }
            }
        }
        // Always reached, trigger or not; the statement is prepared only after all snapshot
        // queries and BEFORE triggers have run.
        return invocation.proceed();
    }


    @Override
    public Object plugin(Object target) {
        return Plugin.wrap(target, this);
    }

    @Override
    public void setProperties(Properties properties) {

    }

    /**
     * 判断sql是否触发触发器
     */
    private TriggerActuatorMap checkActionTrigger(String sql) {
        // Trigger keys have the form "table|TYPE" and are grouped into table -> types, duplicates
        // dropped. Example: "t_user|INSERT" and "t_user|DELETE" give t_user -> [INSERT, DELETE].
        TriggerActuatorMap actuatorMap = new TriggerActuatorMap();
        Map<String, List<String>> tables = new HashMap();
        for (String key : TriggerConst.getTriggerMaps().keySet()) {
            actuatorMap.setTriggerConstKey(key);
            String keyArray[] = key.split("\\|");
            Set<String> tabSet = tables.keySet();
            if (!tabSet.contains(keyArray[0])) {
                List<String> types = new ArrayList();
                types.add(keyArray[1]);
                tables.put(keyArray[0], types);
            } else {
                List<String> types = tables.get(keyArray[0]);
                if (!types.contains(keyArray[1])) {
                    types.add(keyArray[1]);
                }
            }
        }
        for (String tableName : tables.keySet()) {
            List<String> types = tables.get(tableName);
            // Matches the table name as a whole word in the lowercased SQL, so names in the keys
            // must be lowercase to match and t_order does not match t_order_line. The first
            // matching table in HashMap order wins.
            if (Pattern.compile("\\b" + Pattern.quote(tableName) + "\\b").matcher(sql.toLowerCase()).find()) {
                actuatorMap.setTable(tableName);
                // The statement's first word decides the type, when that type has a trigger; a
                // column named like a command, or a select, decides nothing.
                if (sql.trim().toUpperCase().startsWith("INSERT") && types.contains("INSERT")) {
                    actuatorMap.setType(TriggerType.INSERT);
                    break;
                } else if (sql.trim().toUpperCase().startsWith("UPDATE") && types.contains("UPDATE")) {
                    actuatorMap.setType(TriggerType.UPDATE);
                    break;
                } else if (sql.trim().toUpperCase().startsWith("DELETE") && types.contains("DELETE")) {
                    actuatorMap.setType(TriggerType.DELETE);
                    break;
                }
            }
        }
        // The key of the table and type that matched, not the last key of the first loop; only a
        // match makes the statement a trigger statement.
        if (actuatorMap.getType() != null) {
            actuatorMap.setTrigger(true);
            actuatorMap.setTriggerConstKey(actuatorMap.getTable() + "|" + actuatorMap.getType());
        }
        return actuatorMap;
    }

    /**
     * 获取响应的老数据
     */
    private List<Map<String, Object>> getOldRecord(
            String table,
            String originalSql,
            Object paramsObj,
            MappedStatement mappedStatement,
            List<ParameterMapping> parameterMappings,
            Connection connection,
            TriggerType type
    ) {

        List<Map<String, Object>> result = new ArrayList();
        // First "where" anywhere in the text, case-insensitive; everything from it on becomes the
        // WHERE of the snapshot query.
        int wherePos = originalSql.toLowerCase().indexOf("where");

        if (wherePos < 0 && type == TriggerType.UPDATE) {
            return result;
        }

        // Counts the '?' before WHERE (the SET values) so only WHERE parameters are bound. The
        // added space keeps split from dropping a trailing empty piece: "update t set a=?, b=? "
        // plus a space splits into 3 pieces, giving 2.
        int plength = 0;
        if (wherePos > -1) {
            plength = (originalSql.substring(0, wherePos) + " ").split("\\?").length - 1;
        }
        // Mappings from index plength on line up, in order, with the '?' in the WHERE clause.
        List<ParameterMapping> factParameterMappings = new ArrayList();
        for (int i = plength; i < parameterMappings.size(); i++) {
            factParameterMappings.add(parameterMappings.get(i));
        }
        StringBuffer oldQuerySql = new StringBuffer();
        if (wherePos > -1) {
            oldQuerySql.append("select * from ").
                    append(table).
                    append(" ").
                    append(originalSql.substring(originalSql.toLowerCase().indexOf("where")));
        } else {
            // Reached only for DELETE without WHERE: selects every row of the table.
            oldQuerySql.append("select * from ").
                    append(table).
                    append(" ");
        }

        return selectRecords(oldQuerySql.toString(), factParameterMappings, paramsObj, mappedStatement, connection);
    }

    /**
     * Runs the select with the given mappings bound on the statement's connection; each row becomes
     * a map keyed by the camelCase column name.
     */
    private List<Map<String, Object>> selectRecords(
            String querySql,
            List<ParameterMapping> queryParameterMappings,
            Object paramsObj,
            MappedStatement mappedStatement,
            Connection connection
    ) {
        List<Map<String, Object>> result = new ArrayList();
        BoundSql queryBoundSql = new BoundSql(mappedStatement.getConfiguration(), querySql, queryParameterMappings, paramsObj);
        // The statement's additional parameters, such as the items of a foreach, bind here too.
        mappedStatement.getBoundSql(paramsObj).getAdditionalParameters().forEach(queryBoundSql::setAdditionalParameter);
        ParameterHandler parameterHandler = new DefaultParameterHandler(mappedStatement, paramsObj, queryBoundSql);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // An SQLException fails the intercepted statement, so no trigger runs on missing rows.
        try {
            pstmt = connection.prepareStatement(querySql);
            parameterHandler.setParameters(pstmt);
            rs = pstmt.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            int count = rsmd.getColumnCount();
            while (rs.next()) {
                Map<String, Object> record = new HashMap();
                result.add(record);
                for (int i = 0; i < count; i++) {
                    String colname = rsmd.getColumnName(i + 1);
                    record.put(ReflectUtil.camelName(colname), rs.getObject(i + 1));
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取响应的NEW数据 update后再多查一次出来
     */
    private void getNewRecord(
            String table,
            String originalSql,
            Object paramsObj,
            MappedStatement mappedStatement,
            List<ParameterMapping> parameterMappings,
            Connection connection,
            TriggerActuator actuator
    ) {
        // Same split as getOldRecord: SET-clause mappings are skipped so only WHERE parameters
        // bind.
        int wherePos = originalSql.toLowerCase().indexOf("where");
        int plength = 0;
        if (wherePos > -1) {
            plength = (originalSql.substring(0, wherePos) + " ").split("\\?").length - 1;
        }
        List<ParameterMapping> factParameterMappings = new ArrayList();
        for (int i = plength; i < parameterMappings.size(); i++) {
            factParameterMappings.add(parameterMappings.get(i));
        }
        StringBuffer newQuerySql = new StringBuffer();
        if (wherePos > -1) {
            newQuerySql.append("select * from ").
                    append(table).
                    append(" ").
                    append(originalSql.substring(originalSql.toLowerCase().indexOf("where")));
        } else {
            // "1=5" is never true, so without a WHERE the re-query returns no rows.
            newQuerySql.append("select * from ").
                    append(table).
                    append(" where 1=5 ");
        }
        BoundSql newQueryBoundSql = new BoundSql(mappedStatement.getConfiguration(), newQuerySql.toString(), factParameterMappings, paramsObj);
        mappedStatement.getBoundSql(paramsObj).getAdditionalParameters().forEach(newQueryBoundSql::setAdditionalParameter);
        ParameterHandler parameterHandler = new DefaultParameterHandler(mappedStatement, paramsObj, newQueryBoundSql);
        // The select text, its parameter handler and the connection go to the actuator; nothing is
        // executed in this method.
        actuator.setTriggerStatementHandler(newQuerySql.toString(), parameterHandler, connection);
    }

    /**
     * 获取BEFORE UPDATE的NEW数据: each old row with its SET columns holding the values the statement
     * will write, read by one select of the SET expressions over the same table and WHERE.
     */
    private List<Map<String, Object>> getUpdateNewRecord(
            String table,
            String originalSql,
            Object paramsObj,
            MappedStatement mappedStatement,
            List<ParameterMapping> parameterMappings,
            Connection connection,
            List<Map<String, Object>> oldResultSet
    ) {
        List<Map<String, Object>> result = new ArrayList();
        String lowerSql = originalSql.toLowerCase();
        int setPos = lowerSql.indexOf("set", lowerSql.indexOf(table) + table.length()) + "set".length();
        int wherePos = lowerSql.indexOf("where");
        // "update t set txt = ?, qty = qty + 1 where id = ?" gives "select ? as txt, qty + 1 as qty
        // from t where id = ?": its '?' come in the statement's order, so all its mappings bind.
        // Commas inside parentheses don't split the SET clause.
        StringBuffer newQuerySql = new StringBuffer("select ");
        for (String assignment : originalSql.substring(setPos, wherePos > -1 ? wherePos : originalSql.length()).split(",(?![^(]*\\))")) {
            String column = assignment.substring(0, assignment.indexOf("=")).trim();
            newQuerySql.append(assignment.substring(assignment.indexOf("=") + 1)).append(" as ").append(column).append(",");
        }
        newQuerySql.setLength(newQuerySql.length() - 1);
        newQuerySql.append(" from ").append(table).append(" ").append(wherePos > -1 ? originalSql.substring(wherePos) : "");
        // Result row i is laid over old row i.
        List<Map<String, Object>> newValues = selectRecords(newQuerySql.toString(), parameterMappings, paramsObj, mappedStatement, connection);
        for (int i = 0; i < oldResultSet.size() && i < newValues.size(); i++) {
            Map<String, Object> record = new HashMap(oldResultSet.get(i));
            record.putAll(newValues.get(i));
            result.add(record);
        }
        return result;
    }

    /**
     * 获取相应的NEW数据 INSERT: one row per row of VALUES
     */
    private List<Map<String, Object>> getInsertNewRecord(
            String table,
            String originalSql,
            Object paramsObj,
            MappedStatement mappedStatement,
            List<ParameterMapping> parameterMappings,
            Connection connection,
            TriggerActuator actuator
    ) {

        List<Map<String, Object>> result = new ArrayList();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Expects "insert into <table> [(cols)] values (vals)"; the text between the table name
        // and "values" holds the optional column list. Names are parsed from the lowercased SQL
        // and come out lowercase; values keep their case.
        String tempSql = originalSql.toLowerCase().
                substring(
                        originalSql.toLowerCase().indexOf(table) + table.length(),
                        originalSql.toLowerCase().indexOf("values")
                );
        // Whatever follows the first "values", trimmed: one or more parenthesized rows.
        String tempValues = originalSql.substring(originalSql.toLowerCase().indexOf("values") + "values".length()).trim();
        List<String> columns = new ArrayList();
        // With an explicit list, columns are split on commas in written order.
        if (tempSql.indexOf("(") > -1) {
            tempSql = tempSql.substring(tempSql.indexOf("(") + 1, tempSql.indexOf(")"));
            if (tempSql.indexOf(",") > -1) {
                String[] tempColumns = tempSql.split(",");
                for (String c : tempColumns) {
                    columns.add(c.trim());
                }
            } else {
                columns.add(tempSql.trim());
            }
        } else { //就要查数据库了
            // Without a column list, the table's own column order comes from metadata; "1=5" keeps
            // the query from returning rows.
            try {
                pstmt = connection.prepareStatement("select * from " + table + " where  1=5 ");
                rs = pstmt.executeQuery();
                ResultSetMetaData rsmd = rs.getMetaData();
                int count = rsmd.getColumnCount();
                for (int i = 0; i < count; i++) {
                    String colname = rsmd.getColumnName(i + 1);
                    columns.add(colname.trim());
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (pstmt != null) {
                        pstmt.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        // Each row is split at the commas directly inside its parentheses, so a function keeps
        // its own: "(?, ifnull(?, 0)), (?, 1)" gives "?", "ifnull(?, 0)", "?" and "1". Value i
        // pairs with column i modulo the column count, in row i divided by that count.
        List<String> values = new ArrayList();
        for (int i = 0, depth = 0, start = 0; i < tempValues.length(); i++) {
            char c = tempValues.charAt(i);
            if (c == '(' && depth++ == 0) {
                start = i + 1;
            } else if ((c == ')' && --depth == 0) || (c == ',' && depth == 1)) {
                values.add(tempValues.substring(start, i).trim());
                start = i + 1;
            }
        }

        List<Integer> paramColumns = new ArrayList();
        List<Integer> doValuesColumns = new ArrayList();
        List<ParameterMapping> doValuesMappings = new ArrayList();
        // The statement's own BoundSql, whose additional parameters hold the items of a foreach.
        BoundSql statementBoundSql = mappedStatement.getBoundSql(paramsObj);
        StringBuffer doValuesSql = new StringBuffer();
        //分成仅sql表达式 和sql占位符
        for (int i = 0; i < values.size(); i++) {
            String val = values.get(i);
            if (i % columns.size() == 0) {
                result.add(new HashMap());
            }
            // '?' values are filled from the mapped parameters below; any other value is an SQL
            // expression evaluated in one select, with the parameters of its own '?'. Both lists
            // hold value indexes, paramColumns one for each '?' in order (-1 inside an expression).
            // Example: columns (id, created), values (?, sysdate) give paramColumns [0] and
            // "sysdate as created,".
            if (val.equals("?")) {
                paramColumns.add(i);
            } else {
                doValuesColumns.add(i);
                doValuesSql.append(val).append(" as ").append(columns.get(i % columns.size())).append(",");
                for (int q = val.indexOf("?"); q > -1; q = val.indexOf("?", q + 1)) {
                    doValuesMappings.add(parameterMappings.get(paramColumns.size()));
                    paramColumns.add(-1);
                }
            }
        }
        if (doValuesSql.length() != 0) {
            try {
                // The trailing comma is cut, giving " select sysdate as created from  dual ". This
                // needs a DUAL table in the database.
                String pstmtSql = " select " + doValuesSql.toString().substring(0, doValuesSql.toString().length() - 1) + " from  dual ";
                pstmt = connection.prepareStatement(pstmtSql);
                BoundSql doValuesBoundSql = new BoundSql(mappedStatement.getConfiguration(), pstmtSql, doValuesMappings, paramsObj);
                statementBoundSql.getAdditionalParameters().forEach(doValuesBoundSql::setAdditionalParameter);
                new DefaultParameterHandler(mappedStatement, paramsObj, doValuesBoundSql).setParameters(pstmt);
                rs = pstmt.executeQuery();
                ResultSetMetaData rsmd = rs.getMetaData();
                int count = rsmd.getColumnCount();
                // Only the first row is read; each expression is fetched by its position, as the rows
                // of a multi-row insert repeat the aliases.
                if (rs.next()) {
                    for (int i = 0; i < count; i++) {
                        int v = doValuesColumns.get(i);
                        result.get(v / columns.size()).put(ReflectUtil.camelName(columns.get(v % columns.size())), rs.getObject(i + 1));
                    }
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (pstmt != null) {
                        pstmt.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        //获取参数 原文sql的参数，把？的下标的值放进去
        TypeHandlerRegistry typeHandlerRegistry = mappedStatement.getConfiguration().getTypeHandlerRegistry();
        Configuration configuration = mappedStatement.getConfiguration();
        if (parameterMappings != null) {
            // Resolves each value the way MyBatis's DefaultParameterHandler does: additional
            // parameter, then null, then the object itself if it has a type handler, else the
            // named property.
            for (int i = 0; i < parameterMappings.size(); i++) {
                ParameterMapping parameterMapping = parameterMappings.get(i);
                if (parameterMapping.getMode() != ParameterMode.OUT) {
                    Object value;
                    String propertyName = parameterMapping.getProperty();
                    if (statementBoundSql.hasAdditionalParameter(propertyName)) {
                        value = statementBoundSql.getAdditionalParameter(propertyName);
                    } else if (paramsObj == null) {
                        value = null;
                    } else if (typeHandlerRegistry.hasTypeHandler(paramsObj.getClass())) {
                        value = paramsObj;
                    } else {
                        MetaObject metaObject = configuration.newMetaObject(paramsObj);
                        value = metaObject.getValue(propertyName);
                    }
                    JdbcType jdbcType = parameterMapping.getJdbcType();
                    if (value == null && jdbcType == null) {
                        jdbcType = configuration.getJdbcTypeForNull();
                    }
                    try {
                        // The i-th mapping is paired with the i-th '?', which holds only while the
                        // mappings come in the same order as the '?' in VALUES; one inside an
                        // expression was bound in the select above.
                        if (paramColumns.get(i) > -1) {
                            result.get(paramColumns.get(i) / columns.size()).put(ReflectUtil.camelName(columns.get(paramColumns.get(i) % columns.size())), value);
                        }
                    } catch (TypeException e) {
                        throw new TypeException("Could not set parameters for mapping: " + parameterMapping + ". Cause: " + e, e);
                    } catch (Exception e) {
                        throw new TypeException("Could not set parameters for mapping: " + parameterMapping + ". Cause: " + e, e);
                    }
                }
            }
        }
        // Hands table, parameter object and connection to the actuator; the caller stores the
        // returned rows as its new result set.
        actuator.setTriggerStatementHdl(table, paramsObj, connection);
        return result;
    }

    //判断一个字符串是否全部为数字
    public boolean isNumericZidai(String text) {
        // Returns true for an empty string; a null text throws NullPointerException.
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
