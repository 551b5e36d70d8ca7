/*
 * Takes over the item class save when the operation option carries a JSON list of nodes to add. It
 * builds one mdr_item_class record per node, saves them all in a single call, and then adjusts
 * leaf and parent columns with direct SQL. beginOperationTransaction reads the option and calls
 * batchAddItemClass. That method fills each record through setItemClassDynObj, links children to
 * parents created in the same batch through saveItemClassDynObj, and passes the save result to
 * updateItemClassIsleaf. The maps built in batchAddItemClass, keyed by the numeric part of the
 * node ids, carry the parent links between these steps.
 */
package kd.bd.gmc.opplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bd.gmc.common.util.CommonUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ItemClassViewSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dynObjs = e.getDataEntities();
        if(CommonUtils.isNull(dynObjs)){
            return;
        }

        // The option value is a JSON object; only its "_addNode_" entry, itself a JSON array of
        // node maps, drives the batch add.
        String nodeCache = this.getOption().getVariableValue("_itemclass_option_params_", "");
        if (!StringUtils.isBlank(nodeCache)) {
            Map<String, Object> cacheMap = (Map<String, Object>) SerializationUtils.fromJsonString(nodeCache, Map.class);
            Object addNode = cacheMap.get("_addNode_");
            if (!StringUtils.isBlank(addNode)) {
                List<Map<String, Object>> addNodeList = (List<Map<String, Object>>) SerializationUtils.fromJsonString(addNode.toString(), List.class);
                this.batchAddItemClass(addNodeList);
                // After the batch add the entity array is emptied, so the standard save writes
                // none of the original records.
                e.setDataEntities(new DynamicObject[0]);
            }
        }
    }

    private void batchAddItemClass(List<Map<String, Object>> addNodeList) {
        if(CommonUtils.isNull(addNodeList)){
            return ;
        }

        List<DynamicObject> itemClassDynObjList = new ArrayList<>(30);
        int size = addNodeList.size();
        // One id is reserved per node up front and handed out by position through index.
        long[] pkIds = DB.genLongIds("t_mdr_itemclass", size);
        int index = 0;
        Map<Long, DynamicObject> parentIdDynObjMap = new HashMap<>(size);
        Map<Long, List<Long>> itemClassIdMap = new HashMap<>(30);
        List<Long> existItemClassIdList = new ArrayList<>(16);
        for(Map<String, Object> nodeMap : addNodeList){
            DynamicObject itemClassDynObj = BusinessDataServiceHelper.newDynamicObject("mdr_item_class");

            long itemClassId = pkIds[index];
            itemClassDynObj.set("id", itemClassId);
            this.setItemClassDynObj(itemClassDynObj, nodeMap);

            // Only the part of parentid before the first underscore is parsed, so "12_x" gives 12;
            // only positive values link the node to a parent.
            long parentMaterialId = CommonUtils.stringToLong(nodeMap.get("parentid").toString().split("_")[0]);
            if(parentMaterialId > 0){
                // A parent node that appeared earlier in the list resolves to its newly assigned
                // item class id. Otherwise the parent id is taken as an already stored item class
                // and recorded in existItemClassIdList. Parents must therefore come before their
                // children in the node list to be linked within the batch.
                DynamicObject parentItemClassDynObj = parentIdDynObjMap.get(parentMaterialId);
                long parentItemClassId = parentMaterialId;
                if(parentItemClassDynObj != null){
                    parentItemClassId = parentItemClassDynObj.getLong("id");
                }else{
                    existItemClassIdList.add(parentMaterialId);
                }

                // itemClassIdMap groups the new child ids under each parent's item class id for
                // the leaf and parent fix-up after saving.
                if(!itemClassIdMap.containsKey(parentItemClassId)){
                    List<Long> itemClassIdList = new ArrayList<>(1);
                    itemClassIdList.add(itemClassId);
                    itemClassIdMap.put(parentItemClassId, itemClassIdList);
                }else{
                    itemClassIdMap.get(parentItemClassId).add(itemClassId);
                }
            }

            long materialId = CommonUtils.stringToLong(nodeMap.get("id").toString().split("_")[0]);
            parentIdDynObjMap.put(materialId, itemClassDynObj);
            itemClassDynObjList.add(itemClassDynObj);
            index++;
        }

        OperationResult result = this.saveItemClassDynObj(itemClassDynObjList, parentIdDynObjMap);
        if(result != null){
            this.operationResult.setBillCount(0);
            this.operationResult.mergeOperateResult(result);
            this.updateItemClassIsleaf(result, itemClassIdMap, existItemClassIdList);
        }
    }

    private void setItemClassDynObj(DynamicObject itemClassDynObj, Map<String, Object> nodeMap){
        itemClassDynObj.set("number", nodeMap.get("number"));
        itemClassDynObj.set("name", nodeMap.get("text"));
        itemClassDynObj.set("status", "C");
        itemClassDynObj.set("enable", "1");
        itemClassDynObj.set(String.join("_", "standard", "id"), nodeMap.get("standard"));
        // The stored level is one less than the node's level, so a node with level "3" is saved at
        // level 2.
        itemClassDynObj.set("level", Integer.parseInt(nodeMap.get("level").toString()) - 1);
        itemClassDynObj.set(String.join("_", "creator", "id"), RequestContext.get().getCurrUserId());
        itemClassDynObj.set("createtime", TimeServiceHelper.now());
        itemClassDynObj.set("materialclassid", nodeMap.get("id").toString().split("_")[0]);
        // Here parent_id holds the parent's material id part; saveItemClassDynObj swaps in the new
        // parent object when that parent is created in the same batch.
        itemClassDynObj.set(String.join("_", "parent", "id"), nodeMap.get("parentid").toString().split("_")[0]);
    }

    private OperationResult saveItemClassDynObj(List<DynamicObject> itemClassDynObjList, Map<Long, DynamicObject> parentIdDynObjMap){
        if(CommonUtils.isNull(itemClassDynObjList)){
            return null;
        }

        int size = itemClassDynObjList.size();
        for(DynamicObject dynObj : itemClassDynObjList){
            long parentId = dynObj.getLong(String.join("_", "parent", "id"));
            DynamicObject parentItemClassDynObj = parentIdDynObjMap.get(parentId);
            // Records whose parent is not in the map keep the parent_id set from the node.
            if(parentItemClassDynObj != null){
                dynObj.set("parent", parentItemClassDynObj);
            }
        }

        DynamicObject[] dynObjs = itemClassDynObjList.toArray(new DynamicObject[size]);
        // References are loaded for the whole array using the first record's type, which holds
        // because every record was created as mdr_item_class.
        BusinessDataServiceHelper.loadRefence(dynObjs, dynObjs[0].getDynamicObjectType());
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", String.valueOf(true));
        return SaveServiceHelper.saveOperate("mdr_item_class", dynObjs, option);
    }

    private void updateItemClassIsleaf(OperationResult result, Map<Long, List<Long>> itemClassIdMap, List<Long> existItemClassIdList){
        List<Long> successItemClassIdList = new ArrayList<>(30);
        List<Object> successPkIdList = result.getSuccessPkIds();
        List<Long> failItemClassIdList = new ArrayList<>(30);
        for(Map.Entry<Long, List<Long>> entry : itemClassIdMap.entrySet()){
            // A parent counts as having children when at least one of its children is among the
            // saved ids; those parents get FISLEAF='0'.
            List<Long> saveSuccessPkIdList = entry.getValue().stream().filter(obj -> successPkIdList.contains(obj)).collect(Collectors.toList());
            long parentItemClassId = entry.getKey();
            if(!CommonUtils.isNull(saveSuccessPkIdList)){
                successItemClassIdList.add(parentItemClassId);
            }
            // For parents created in this batch, a child that saved while its parent did not
            // causes every child of that parent to move to the top level with parent 0 and level
            // 1. For example, if new parent 10 fails and its child 11 saves, 11 is reset.
            if(!existItemClassIdList.contains(parentItemClassId)){
                List<Long> saveFailPkIdList = entry.getValue().stream().filter(obj -> successPkIdList.contains(obj) && !successPkIdList.contains(parentItemClassId)).collect(Collectors.toList());
                if(!CommonUtils.isNull(saveFailPkIdList)){
                    failItemClassIdList.addAll(entry.getValue());
                }
            }
        }
        if(!CommonUtils.isNull(successItemClassIdList)){
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("UPDATE T_MDR_ITEMCLASS SET FISLEAF='0' WHERE ");
            sqlBuilder.appendIn("FID", successItemClassIdList.toArray());
            DB.update(DBRoute.basedata, sqlBuilder);
        }
        if(!CommonUtils.isNull(failItemClassIdList)){
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("UPDATE T_MDR_ITEMCLASS SET FPARENTID=0,FLEVEL=1 WHERE");
            sqlBuilder.appendIn("FID", failItemClassIdList.toArray());
            DB.update(DBRoute.basedata, sqlBuilder);
        }
    }
}
