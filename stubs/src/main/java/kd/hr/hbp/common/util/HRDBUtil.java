// Stand-in for the host platform's HRDBUtil: runs raw SQL with parameters on the route's H2 database, whose entity tables hold the store's rows (kd.bos.db.StoreTables).
package kd.hr.hbp.common.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StoreTables;

public class HRDBUtil {

    public static synchronized DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (Connection connection = DB.getConnection(route); PreparedStatement statement = fill(route, connection, sql, params);
                ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData meta = resultSet.getMetaData();
            List<Row> rows = new ArrayList<>();
            while (resultSet.next()) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    values.put(meta.getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
                }
                rows.add(new Row(values));
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        executeBatch(route, sql, Collections.singletonList(params == null ? new Object[0] : params));
        return true;
    }

    public static synchronized int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (Connection connection = DB.getConnection(route)) {
            Map<String, Map<Object, List<Object>>> filled = StoreTables.fill(route, connection);
            int[] counts;
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (Object[] params : paramsList) {
                    bind(statement, params);
                    statement.addBatch();
                }
                counts = statement.executeBatch();
            }
            StoreTables.writeBack(route, connection, filled);
            return counts;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 以库中数据填表后预备语句 (fills the entity tables from the store, then prepares the statement). */
    private static PreparedStatement fill(DBRoute route, Connection connection, String sql, Object[] params) throws SQLException {
        StoreTables.fill(route, connection);
        return prepare(connection, sql, params);
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        if (params != null) {
            bind(statement, params);
        }
        return statement;
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
    }
}
