/*
 * Repoints two preset plan records at the actual root organization when it differs from the fixed
 * id 100000 assumed in the preset data. After the default upgrade step, the root org id is read,
 * and only a different value triggers rewriting the org and creating-org columns of those plans.
 */
package kd.fi.fea.upgradeservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * @description:针对业务系统预置数据，使用代码在升级中操作数据
 */
public class FeaRootChangeUpgradeService implements IUpgradeService {
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // The default result is returned unchanged; the org update below does not alter it.
        UpgradeResult upgradeResult = IUpgradeService.super.afterExecuteSqlWithResult(ver, iteration, dbKey, sqlFileName);

        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        //根组织id与预置数据中的组织id不一致时才更新预置数据，否则不处理
        if(rootOrgId!=100000L){
            upgradeSql(100000L, rootOrgId);
        }
        return upgradeResult;
    }

    public void upgradeSql(long oldRootId, long newRootId){
        List<Object> feaPlan_fids = new ArrayList<>(2);
        feaPlan_fids.add(Long.valueOf("937423166936983552"));
        feaPlan_fids.add(Long.valueOf("1094892784436916224"));
        // Two separate statements are issued on the same two plan ids, one per column.
        updateWithFids("fi","t_fea_plan", newRootId, "forgid", feaPlan_fids);
        updateWithFids("fi","t_fea_plan", newRootId, "fcreateorgid", feaPlan_fids);
    }

    private void updateWithFids(String dbKey, String tbName, long newRootId, String updateField, List<Object> fids){
        SqlBuilder sb = new SqlBuilder();
        // Table and column names are concatenated into the SQL, and only the new root id is bound
        // as a parameter.
        sb.append("update "+tbName+" set "+updateField+" =?", new Object[]{newRootId});
        sb.append("where");
        sb.appendIn("fid",fids.toArray());
        DB.execute(DBRoute.of(dbKey), sb);
    }

}
