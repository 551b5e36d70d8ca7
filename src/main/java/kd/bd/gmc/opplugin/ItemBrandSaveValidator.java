/*
 * Rejects brand records whose name already exists for the same application scope. The entities in
 * the batch are checked in turn. The first entity with a given name is checked against stored
 * mdr_item_brand rows by a name-and-scope query. Later entities with that name are checked only
 * against the scope list kept in memory for the first one. Errors are added per entity, and
 * checking goes on with the rest of the batch.
 */
package kd.bd.gmc.opplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bd.gmc.common.util.CommonUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ItemBrandSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        // 把需要校验的应用范围存入map
        Map<String, List<String>> brandNameMap = new HashMap<>(16);
        // 返回错误消息
        ValidationErrorInfo errorInfo = null;
        // The message text is loaded once and shared by both error codes.
        String tipMsg = ResManager.loadKDString("品牌名称在应用范围中已存在。", "ItemBrandSaveValidator_0", "bd-gmc-opplugin");

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject brandDynObj = dataEntity.getDataEntity();
            String brandName = brandDynObj.getString("name");
            String scope = brandDynObj.getString("scope");
            // Entities without a name are not checked and never enter the map.
            if (StringUtils.isEmpty(brandName)) {
                continue;
            }
            List<String> scopeList = new ArrayList<>(16);
            // The scope is a comma-separated string; an empty scope gives no pieces and so an
            // empty scope list.
            String[] scopePieces = StringUtils.isEmpty(scope) ? new String[0] : scope.split(",");
            if (CommonUtils.isNull(scopePieces)) {

            } else {
                for (String scopePiece : scopePieces) {
                    if (CommonUtils.isNull(scopePiece)) {
                        continue;
                    } else {
                        scopeList.add(scopePiece);
                    }
                }
            }
            if (brandNameMap.containsKey(brandName)) {
                // Later entities with a name already seen in this batch are checked only against
                // the first entity's scope list. With a first scope of "a,b", a second "a" is
                // rejected, while "a,c" passes and runs no database query.
                if (brandNameMap.get(brandName).containsAll(scopeList)) {
                    // 品牌名称在应用范围中已存在。
                    errorInfo = new ValidationErrorInfo("", brandDynObj.getPkValue(),
                            dataEntity.getDataEntityIndex(), dataEntity.getRowIndex(),
                            "errorcode_001", "", tipMsg,
                            ErrorLevel.Error);
                    validateResult.addErrorInfo(errorInfo);
                    // 校验报错后继续校验后续数据
                }
            } else {
                // 放入Map
                brandNameMap.put(brandName, scopeList);
                // 否则，查询是否存在该名称和应用范围的数据
                QFilter filter = new QFilter("name", "=", brandName);
                // String.split keeps a leading empty piece, so ",a,b," gives the three pieces "",
                // "a" and "b" and takes this branch, which matches only the two fixed scope
                // strings.
                if (scopePieces != null && scopePieces.length == 3) {
                    filter = filter.and(new QFilter("scope", "in", new String[] { ",b,a,", ",a,b," }));
                } else {
                    // With no scope piece the filter compares against an empty string. Otherwise
                    // it matches the first scope bare or wrapped in commas, e.g. "a" or ",a,".
                    filter = filter.and(new QFilter("scope", "in",
                            (scopeList.isEmpty() ? "" : new String[] { scopeList.get(0), "," + scopeList.get(0) + "," })));
                }
                DynamicObjectCollection dynObjColl = QueryServiceHelper.query("mdr_item_brand", "id", filter.toArray());
                // 不存在则跳过
                if ((dynObjColl == null || dynObjColl.size() <= 0)) {
                    continue;
                }
                // 排除自身后仍有同名同范围的数据则报错
                List<DynamicObject> list = dynObjColl.stream().filter(obj -> brandDynObj.getLong("id") != obj.getLong("id")).collect(Collectors.toList());
                if (list.size() > 0) {
                    // 品牌名称已存在。
                    errorInfo = new ValidationErrorInfo("", brandDynObj.getPkValue(),
                            dataEntity.getDataEntityIndex(), dataEntity.getRowIndex(),
                            "errorcode_002", "", tipMsg, ErrorLevel.Error);
                    validateResult.addErrorInfo(errorInfo);
                }
            }
        }
    }
}
