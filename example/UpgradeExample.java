// The upgrade host's part: runs each SQL file named on the command line on route "fi", then calls the
// upgrade services on it, as the platform's upgrade does.
import java.nio.file.Files;
import java.nio.file.Paths;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.fi.fea.upgradeservice.FeaExportLogUpgradeService;
import kd.fi.fea.upgradeservice.FeaRootChangeUpgradeService;

public class UpgradeExample {
    public static void main(String[] args) throws Exception {
        for (String file : args) {
            for (String sql : new String(Files.readAllBytes(Paths.get(file)), "UTF-8").split(";")) {
                if (!sql.trim().isEmpty()) {
                    DB.execute(DBRoute.of("fi"), new SqlBuilder().append(sql));
                }
            }
            String name = Paths.get(file).getFileName().toString();
            for (IUpgradeService service : new IUpgradeService[]{new FeaRootChangeUpgradeService(), new FeaExportLogUpgradeService()}) {
                UpgradeResult r = service.afterExecuteSqlWithResult("1.0", "1", "fi", name);
                System.out.println(name + " " + service.getClass().getSimpleName() + ": success=" + r.isSuccess() + ", errorInfo=" + r.getErrorInfo());
            }
        }
    }
}
