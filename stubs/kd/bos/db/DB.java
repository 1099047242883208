// Stand-in for the platform's DB: runs SQL over JDBC, in the thread's open transaction if there is one.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import kd.bos.db.tx.TX;

public class DB {
    private interface Work<T> {
        T run(PreparedStatement ps) throws Exception;
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, new SqlBuilder().append(sql), handler);
    }

    public static <T> T query(DBRoute route, SqlBuilder sb, ResultSetHandler<T> handler) {
        return run(route, sb.getSql(), ps -> {
            bind(ps, sb.getParams());
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    public static void execute(DBRoute route, SqlBuilder sb) {
        run(route, sb.getSql(), ps -> {
            bind(ps, sb.getParams());
            return ps.execute();
        });
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> paramList) {
        run(route, sql, ps -> {
            for (Object[] params : paramList) {
                bind(ps, params);
                ps.addBatch();
            }
            return ps.executeBatch();
        });
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }

    private static <T> T run(DBRoute route, String sql, Work<T> work) {
        try {
            // Outside a transaction the call gets its own auto-commit connection.
            Connection tx = TX.connection(route.getUrl());
            Connection c = tx != null ? tx : DriverManager.getConnection(route.getUrl());
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                return work.run(ps);
            } finally {
                if (tx == null) {
                    c.close();
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
