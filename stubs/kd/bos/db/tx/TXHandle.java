// Stand-in for the platform's TXHandle: one connection per URL, committed, or rolled back, on close.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class TXHandle implements AutoCloseable {
    private final TXHandle outer;
    private final Map<String, Connection> connections = new HashMap<>();
    private boolean rollback;

    TXHandle(TXHandle outer) {
        this.outer = outer;
    }

    Connection connection(String url) throws SQLException {
        Connection c = connections.get(url);
        if (c == null) {
            c = DriverManager.getConnection(url);
            c.setAutoCommit(false);
            connections.put(url, c);
        }
        return c;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        TX.CURRENT.set(outer);
        try {
            for (Connection c : connections.values()) {
                if (rollback) {
                    c.rollback();
                } else {
                    c.commit();
                }
                c.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
