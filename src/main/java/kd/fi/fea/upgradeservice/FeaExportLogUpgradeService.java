/*
 * Fills in the plan id of export-log rows whose plan is zero or null by matching each row's stored
 * plan number against the numbers in the plan table. The affected log rows are read first and
 * their ids grouped by plan number. One lookup then fetches the ids for those numbers, and a
 * single batch update writes each log row's plan id. Everything runs in a new transaction, and an
 * exception marks it for rollback and is reported through the returned result with success set to
 * false.
 */
package kd.fi.fea.upgradeservice;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class FeaExportLogUpgradeService implements IUpgradeService {
    /**
     * The same "fi" route serves all three statements, so they run against one database inside the
     * transaction opened below.
     */
    private DBRoute feaRoute = DBRoute.of("fi");

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        //处理升级前存在的历史数据
        UpgradeResult ret = new UpgradeResult();
        //t_fea_exportlog
        try (TXHandle h = TX.requiresNew()) {
            try {
                //查询导出日志表所有方案为空的数据
                String sql = "select fid, fplannumber from t_fea_exportlog where fplan = 0 or fplan is null";
                // Each row becomes {fid as Long, plan number as String}; the grouping below relies
                // on index 0 being the log id and index 1 the number.
                List<Object[]> rowList = DB.query(feaRoute, sql, new ResultSetHandler<List<Object[]>>() {
                    @Override
                    public List<Object[]> handle(ResultSet resultSet) throws Exception {
                        List<Object[]> rows = new ArrayList<>(100);
                        while(resultSet.next()){
                            long fid = resultSet.getLong(1);
                            String planNumber = resultSet.getString(2);
                            rows.add(new Object[]{fid,planNumber});

                        }
                        return rows;
                    }
                });
                // With nothing to backfill, a fresh result is returned and the plan table is never
                // queried, so no IN clause is built from an empty list.
                if(rowList.size() ==0){
                    return new UpgradeResult();
                }
                //根据不同的方案编号, 构造map {planNumber1:set(fid)}
                Map<String, Set<Object>> planLogMap = new HashMap<>(6);
                //变形的wordcount
                for (Object[] row : rowList) {
                    // Grouping lets the plan table be queried once per distinct number, e.g. logs
                    // 1 and 2 with "P01" and log 3 with "P02" give {P01:{1,2}, P02:{3}}.
                    String plan = row[1].toString();
                    if(planLogMap.containsKey(plan)){
                        planLogMap.get(plan).add(row[0]);
                    }else{
                        Set<Object> idSet = new HashSet<>();
                        idSet.add(row[0]);
                        planLogMap.put(plan,idSet);
                    }
                }
                List<Object> planNumbers = new ArrayList<>(planLogMap.keySet());
                SqlBuilder planIdQuery = new SqlBuilder();
                planIdQuery.append("select fid, fnumber from t_fea_plan where ");
                // The lookup is limited to the distinct numbers collected above.
                planIdQuery.appendIn("fnumber",planNumbers);
                //根据编码查询id
                Map<String, Long> planIdMap = DB.query(feaRoute, planIdQuery, new ResultSetHandler<Map<String, Long>>() {
                    @Override
                    public Map<String, Long> handle(ResultSet resultSet) throws Exception {
                        Map<String, Long> resMap = new HashMap<>(5);
                        while(resultSet.next()){
                            Long id = resultSet.getLong(1);
                            String number = resultSet.getString(2);
                            // If two plan rows share a number, the later row read overwrites the
                            // earlier id in the map.
                            resMap.put(number,id);
                        }
                        return resMap;
                    }
                });

                //批量更新
                List<Object[]> paramList = new ArrayList<>(50);
                Iterator<Map.Entry<String, Set<Object>>> iterator = planLogMap.entrySet().iterator();
                while(iterator.hasNext()){
                    Map.Entry<String,  Set<Object>> entry = iterator.next();
                    //编号
                    String plan = entry.getKey();
                    //根据编号得到方案id
                    Long id = planIdMap.get(plan);
                    // Logs whose number matches no plan keep their zero or null plan, so a later
                    // run selects them again.
                    if(id == null){
                        //根据方案编号未查到方案id, 跳过
                        continue;
                    }
                    Set<Object> logIds = entry.getValue();
                    for (Object fid : logIds) {
                        // The parameter order matches the update statement: plan id first, then
                        // log id.
                        paramList.add(new Object[]{id,fid});
                    }
                }
                if(paramList.size()>0){
                    String upSql = "update t_fea_exportlog set fplan = ? where fid = ?";
                    DB.executeBatch(feaRoute, upSql, paramList);
                }
            } catch (Exception e) {
                ret.setSuccess(false);
                ret.setErrorInfo(e.getMessage());
                ret.setLog(e.getMessage());
                // The rollback undoes the batch update, and the failure reaches the caller only
                // through the returned result, not as a thrown exception.
                h.markRollback();
            }
        }
        return ret;
    }
}
