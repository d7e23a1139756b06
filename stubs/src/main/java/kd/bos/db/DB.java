// Stand-in for the host platform's DB: ids from the store's sequence, and one in-memory H2 database (MSSQLServer mode) per route, created from the schema files db/<route>.sql and db/<route>-host.sql.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import kd.bos.orm.ORM;

public class DB {

    private static final Set<String> CREATED = new HashSet<>();

    public static long[] genLongIds(String tableName, int count) {
        return ORM.create().genLongIds(tableName, count);
    }

    /** 路由对应的 H2 连接，首次使用时建表 (a connection to the route's database, its tables created on first use). */
    public static synchronized Connection getConnection(DBRoute route) throws SQLException {
        String name = route.getRouteKey();
        Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
        if (CREATED.add(name)) {
            for (String file : new String[] {"db/" + name + ".sql", "db/" + name + "-host.sql"}) {
                try (InputStream in = DB.class.getClassLoader().getResourceAsStream(file); Statement statement = connection.createStatement()) {
                    if (in != null) {
                        statement.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    throw new SQLException(e);
                }
            }
        }
        return connection;
    }
}
