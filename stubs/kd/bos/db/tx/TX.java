// Stand-in for the platform's TX: opens transaction handles on the current thread.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TX {
    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle requiresNew() {
        TXHandle h = new TXHandle(CURRENT.get());
        CURRENT.set(h);
        return h;
    }

    /** The open handle's connection to this URL, or null when no handle is open. */
    public static Connection connection(String url) throws SQLException {
        TXHandle h = CURRENT.get();
        return h == null ? null : h.connection(url);
    }
}
