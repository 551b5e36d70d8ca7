/*
 * Checks, before each import row is written, that the row's creating organization may create item
 * records. The row's createorg number goes to checkAddNew, which throws KDBizException when no
 * organization has create permission on bd_item_info under gmc, or when the named organization is
 * not among them. beforeImportData turns any exception into an import log entry and returns false
 * so the row is rejected.
 */
package kd.bd.gmc.opplugin;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class ItemInfoImportOp implements IImportPlugin {
	@Override
	public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option,
			List<ImportLogger.ImportLog> importlogs) {
		//数据校验放在最外围的try中，这样导入的错误信息便可以直接返回到导入模板上，给用户查看
		//数据校验失败后，importlogs.add(new ImportLog(errormsg))
		//最后return false即可，如果校验通过，return true，继续后面的执行操作
		try {
            JSONObject createOrg = (JSONObject) data.get("createorg");
            // Rows without a createorg object, or without its number, skip the check and are
            // accepted.
            if (createOrg != null && createOrg.containsKey("number")) {
                //校验有没有新增商品的权限
                checkAddNew(createOrg.getString("number"));
            }
            return true;
        } catch (Exception exc) {//异常，加入错误日志
            if (exc instanceof KDBizException) {
                // Business exceptions carry a message meant for the user, so only that message is
                // logged.
                importlogs.add(new ImportLogger.ImportLog(exc.getMessage()));
            } else {
                //其他异常，将异常堆栈添加到返回前端的错误信息中
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                exc.printStackTrace(pw);
                importlogs.add(new ImportLogger.ImportLog(sw.toString()));
                try {
                    pw.close();
                    sw.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

            }
            return false;
        }
	}



	private void checkAddNew(String useOrgNumber) throws KDBizException {
        //先查新增功能有创建权限的业务组织
        List<Long> createOrgs = BaseDataServiceHelper.getCreateOrgList("bd_item_info", "gmc");
        String errorMsg1 = ResManager.loadKDString("找不到有权创建商品信息的业务组织，请检查功能权限或者控制规则是否配置正确", "ItemInfoImportOp_0", "bd-gmc-opplugin", new Object[0]);
        String errorMsg2 = ResManager.loadKDString("当前组织不允许创建基础数据", "ItemInfoImportOp_1", "bd-gmc-opplugin", new Object[0]);
        if (createOrgs.isEmpty()) {//抛异常，目的是跳出函数
            throw new KDBizException(errorMsg1);
        }
        //校验需要操作的组织有没有新增权限
        QFilter qFilter = new QFilter("number", "=", useOrgNumber);
        DynamicObject orgDynObj = QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{qFilter});
        // An organization number that matches no bos_org row passes the check; only a found
        // organization missing from the create list is rejected.
        if (orgDynObj != null && !createOrgs.contains(orgDynObj.getLong("id"))) { //当前组织不允许创建基础数据
            throw new KDBizException(errorMsg2);//抛异常，目的是跳出函数
        }
    }
}
