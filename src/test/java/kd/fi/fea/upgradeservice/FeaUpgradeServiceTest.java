/*
 * Tests the two upgrade services against an in-memory H2 database reached through route "fi".
 * Before each test, setUp points that route at H2, wipes it, reloads the schema script and seeds
 * three plans, all at org 100000 in both org columns. Each test then adds or removes data and
 * calls afterExecuteSqlWithResult. It compares the table read back through rows, as "fid=value;"
 * pairs, with the expected text.
 */
package kd.fi.fea.upgradeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.service.upgrade.UpgradeResult;

public class FeaUpgradeServiceTest {
    private static final DBRoute FI = DBRoute.of("fi");

    private static void sql(String sql) {
        DB.execute(FI, new SqlBuilder().append(sql));
    }

    /**
     * Joins the first two columns of each row as "a=b;". Row order comes only from the query's
     * ORDER BY. A SQL null appears as the text "null".
     */
    private static String rows(String sql) {
        return DB.query(FI, sql, (ResultSet rs) -> {
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                sb.append(rs.getString(1)).append('=').append(rs.getString(2)).append(';');
            }
            return sb.toString();
        });
    }

    @Before
    public void setUp() {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes.
        // Outside a transaction each DB call opens and closes its own connection, so without this
        // the schema would vanish between statements.
        System.setProperty("db.fi.url", "jdbc:h2:mem:fea;DB_CLOSE_DELAY=-1");
        // The database outlives each test within the JVM, so earlier tests' tables are dropped
        // first.
        sql("drop all objects");
        sql("runscript from 'classpath:/fea_schema.sql'");
        sql("insert into t_fea_plan values (937423166936983552, 'P1', 100000, 100000),"
                + " (1094892784436916224, 'P2', 100000, 100000), (5, 'P3', 100000, 100000)");
    }

    @Test
    public void exportLogGetsPlanIds() {
        sql("insert into t_fea_exportlog values (1, 'P1', 0), (2, 'P3', null), (3, 'NONE', 0), (4, 'P2', 9)");
        UpgradeResult r = new FeaExportLogUpgradeService().afterExecuteSqlWithResult("1.0", "1", "fi", "a.sql");
        assertTrue(r.isSuccess());
        // The expected text shows three cases. A null plan is filled from the plan with the same
        // number (P3 gives 5). An existing nonzero id (9) is kept. An unmatched number ("NONE")
        // stays 0.
        assertEquals("1=937423166936983552;2=5;3=0;4=9;", rows("select fid, fplan from t_fea_exportlog order by fid"));
    }

    @Test
    public void exportLogFailureComesBackInResult() {
        sql("insert into t_fea_exportlog values (1, 'P1', 0)");
        // Dropping the plan table makes the service's SQL fail. The test expects that failure back
        // in the result rather than as an exception.
        sql("drop table t_fea_plan");
        UpgradeResult r = new FeaExportLogUpgradeService().afterExecuteSqlWithResult("1.0", "1", "fi", "a.sql");
        assertFalse(r.isSuccess());
        // H2 reports unquoted table names in upper case.
        assertTrue(r.getErrorInfo(), r.getErrorInfo().contains("T_FEA_PLAN"));
        assertEquals(r.getErrorInfo(), r.getLog());
    }

    @Test
    public void rootChangeMovesPresetPlans() {
        // The root org id is read from this property.
        System.setProperty("rootOrgId", "200000");
        new FeaRootChangeUpgradeService().afterExecuteSqlWithResult("1.0", "1", "fi", "a.sql");
        // Only the two listed large-id plans move to root 200000 in both org columns. Plan 5 stays
        // at 100000.
        assertEquals("5=100000/100000;937423166936983552=200000/200000;1094892784436916224=200000/200000;", orgs());
    }

    @Test
    public void rootChangeKeepsPlansAtDefaultRoot() {
        System.setProperty("rootOrgId", "100000");
        new FeaRootChangeUpgradeService().afterExecuteSqlWithResult("1.0", "1", "fi", "a.sql");
        assertEquals("5=100000/100000;937423166936983552=100000/100000;1094892784436916224=100000/100000;", orgs());
    }

    private static String orgs() {
        // Both org columns are joined with || into the second column that rows reads.
        return rows("select fid, forgid || '/' || fcreateorgid from t_fea_plan order by fid");
    }
}
