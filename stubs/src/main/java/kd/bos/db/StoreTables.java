// Stand-in support for the host platform's entity storage: a table that stores an entity is, for raw SQL, the store's rows of that entity (mapping files db/<route>.tables.json and db/<route>-host.tables.json).
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

/**
 * 实体的物理表 (the tables that store entities).
 * <p>
 * A mapping file holds table -&gt; {"entity": entity number, "columns": {column: field}}; the column
 * mapped to "id" is the key, and a field "x.id" is the id of reference x (0 in the table when empty).
 * Before a statement the table is filled with the entity's rows in the store (empty values left to
 * the column defaults); after an update, each value the statement changed is set on its store row.
 */
public final class StoreTables {

    private static final Map<String, Map<String, JSONObject>> MAPPINGS = new HashMap<>();

    private StoreTables() {
    }

    /** 以库中数据填表，返回填后的表内容 (fills the route's tables from the store; returns what they hold then). */
    public static Map<String, Map<Object, List<Object>>> fill(DBRoute route, Connection connection) throws SQLException {
        Map<String, Map<Object, List<Object>>> filled = new HashMap<>();
        for (Map.Entry<String, JSONObject> table : mappingsOf(route).entrySet()) {
            JSONObject columns = table.getValue().getJSONObject("columns");
            try (Statement statement = connection.createStatement()) {
                statement.execute("delete from " + table.getKey());
            }
            for (DynamicObject row : EntityStore.list(table.getValue().getString("entity"))) {
                List<String> names = new ArrayList<>();
                List<Object> values = new ArrayList<>();
                columns.forEach((column, field) -> {
                    Object value = row.get((String) field);
                    if (value != null) {
                        names.add(column);
                        values.add(value);
                    }
                });
                String sql = "insert into " + table.getKey() + " (" + String.join(",", names) + ") values ("
                        + String.join(",", Collections.nCopies(names.size(), "?")) + ")";
                try (PreparedStatement insert = connection.prepareStatement(sql)) {
                    for (int i = 0; i < values.size(); i++) {
                        insert.setObject(i + 1, values.get(i));
                    }
                    insert.executeUpdate();
                }
            }
            filled.put(table.getKey(), read(connection, table.getKey(), columns));
        }
        return filled;
    }

    /** 把语句改动的值写回库中的行 (sets each value the statement changed on its row in the store). */
    public static void writeBack(DBRoute route, Connection connection, Map<String, Map<Object, List<Object>>> filled)
            throws SQLException {
        for (Map.Entry<String, JSONObject> table : mappingsOf(route).entrySet()) {
            JSONObject columns = table.getValue().getJSONObject("columns");
            List<String> fields = new ArrayList<>();
            columns.values().forEach(field -> fields.add((String) field));
            String entity = table.getValue().getString("entity");
            Map<Object, List<Object>> before = filled.get(table.getKey());
            for (Map.Entry<Object, List<Object>> now : read(connection, table.getKey(), columns).entrySet()) {
                List<Object> old = before.get(now.getKey());
                DynamicObject row = old == null || old.equals(now.getValue()) ? null : EntityStore.get(entity, now.getKey());
                if (row == null) {
                    continue;
                }
                for (int i = 0; i < fields.size(); i++) {
                    Object value = now.getValue().get(i);
                    if (!Objects.equals(old.get(i), value)) {
                        // "x.id" 以 x_id 写入：id 为 0 即无引用 (a reference is set through x_id, id 0 meaning none)
                        String field = fields.get(i);
                        row.set(field.endsWith(".id") ? field.substring(0, field.length() - 3) + "_id" : field, value);
                    }
                }
                EntityStore.put(entity, row);
            }
        }
    }

    private static Map<Object, List<Object>> read(Connection connection, String table, JSONObject columns) throws SQLException {
        Map<Object, List<Object>> rows = new LinkedHashMap<>();
        int key = new ArrayList<>(columns.values()).indexOf("id");
        try (Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("select " + String.join(",", columns.keySet()) + " from " + table)) {
            while (resultSet.next()) {
                List<Object> values = new ArrayList<>();
                for (int i = 1; i <= columns.size(); i++) {
                    values.add(resultSet.getObject(i));
                }
                rows.put(EntityStore.normalizePk(values.get(key)), values);
            }
        }
        return rows;
    }

    private static synchronized Map<String, JSONObject> mappingsOf(DBRoute route) throws SQLException {
        Map<String, JSONObject> mappings = MAPPINGS.get(route.getRouteKey());
        if (mappings == null) {
            mappings = new LinkedHashMap<>();
            String name = route.getRouteKey();
            for (String file : new String[] {"db/" + name + ".tables.json", "db/" + name + "-host.tables.json"}) {
                try (InputStream in = StoreTables.class.getClassLoader().getResourceAsStream(file)) {
                    if (in != null) {
                        JSONObject tables = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
                        for (String table : tables.keySet()) {
                            mappings.put(table, tables.getJSONObject(table));
                        }
                    }
                } catch (IOException e) {
                    throw new SQLException(e);
                }
            }
            MAPPINGS.put(name, mappings);
        }
        return mappings;
    }
}
