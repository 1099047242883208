// Stand-in for the platform's IUpgradeService: called by the upgrade after it has run an SQL file.
package kd.bos.service.upgrade;

public interface IUpgradeService {
    default UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return new UpgradeResult();
    }
}
