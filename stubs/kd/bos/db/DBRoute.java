// Stand-in for the platform's DBRoute: a route key whose JDBC URL is the system property db.<key>.url.
package kd.bos.db;

public class DBRoute {
    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getUrl() {
        return System.getProperty("db." + routeKey + ".url");
    }
}
