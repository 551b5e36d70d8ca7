/*
 * Runs the item operations in a console as the host would. Once the user, the org grant and the
 * referenced records are in place, two items go through save, submit, audit, enable, disable and
 * delete. Then two brands are saved, classes are added from tree nodes and import rows of two orgs
 * are checked. Each step reads what earlier ones stored, so the order matters: the grant comes
 * before the import check, and the promotion is stored just before delete.
 */
package kd.bd.gmc.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bd.gmc.opplugin.ItemInfoImportOp;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * The start: plays the host platform (on the stand-in in stubs/). It signs a user in, grants an org,
 * stores the records the operations read, then runs each bound operation once and prints its result.
 */
public class Example {

	public static void main(String[] args) {
		RequestContext.get().setCurrUserId(7L);
		DynamicObject org = store(record("bos_org", "number", "ORG01"));
		// The import test expects a row of a stored org without this grant to be refused, and
		// ORG02, stored near the end and never granted, is such an org.
		BaseDataServiceHelper.setCreateOrgList("bd_item_info", "gmc", (Long) org.getPkValue());
		DynamicObject material = store(record("bd_material", "number", "MAT01", "masterid", 9001L));
		store(record("mdr_item_brand", "name", "Acme", "scope", ",a,"));
		// Tea names this barcode both by number and by id, while coffee gives the number alone,
		// which the audit test treats as a barcode already taken.
		DynamicObject barcode = store(record("mdr_item_barcode", "barcode", "6901234567892"));

		DynamicObject classStandard = record("bd_classstandard", "id", 1L);
		DynamicObject goodsClass = store(record("mdr_item_class", "number", "FOOD", "name", "Food"));
		DynamicObject tea = record("bd_item_info", "number", "ITEM01", "name", "Green tea", "material", material,
				"hasattr", true, "barcodenumber", "6901234567892", "barcode", barcode.getPkValue());
		DynamicObject classRow = tea.getDynamicObjectCollection("itemclassentity").addNew();
		classRow.set("classstandardid", classStandard);
		classRow.set("goodsclasssid", goodsClass);
		// The save test shows empty class rows dropped. An attrentry row, even an empty one, lets
		// a hasattr item pass submit, and coffee has none.
		tea.getDynamicObjectCollection("itemclassentity").addNew();
		tea.getDynamicObjectCollection("attrentry").addNew();
		DynamicObject attrRow = tea.getDynamicObjectCollection("attrvalueentry").addNew();
		attrRow.set("attrname", "Size");
		attrRow.set("attrnumber", "SZ");
		attrRow.set("easnumber", "EAS-SZ");
		attrRow.set("attrvalue1", "500ml");
		DynamicObject coffee = record("bd_item_info", "number", "ITEM02", "name", "Coffee", "hasattr", true,
				"barcodenumber", "6901234567892");

		run("save", "bd_item_info", tea, coffee);
		print("bd_item_info", tea.getPkValue());
		print("mdr_item_attrvalue", null);
		run("submit", "bd_item_info", tea, coffee);
		run("audit", "bd_item_info", tea, coffee);
		print("dpm_itemcombination_f7", null);
		run("enable", "bd_item_info", tea);
		print("bd_item_info", tea.getPkValue());
		run("disable", "bd_item_info", tea);
		print("bd_item_info", tea.getPkValue());
		// The delete test expects an item whose F7 record, written by audit, is a promotion's item
		// to be kept and reported as used in a promotion.
		store(record("dpm_promotion", "item", BusinessDataServiceHelper.loadSingle(tea.getPkValue(), "dpm_itemcombination_f7")));
		run("delete", "bd_item_info", tea, coffee);
		print("bd_item_info", null);

		// The first Acme shares scope piece a with the stored Acme, which the brand test shows
		// refused; the second, in b only, is expected to be saved.
		run("save", "mdr_item_brand", record("mdr_item_brand", "name", "Acme", "scope", ",a,"),
				record("mdr_item_brand", "name", "Acme", "scope", ",b,"));
		print("mdr_item_brand", null);

		// Ids ending in _n mark new nodes; the second node names the first by node id, and the
		// class test shows such a child getting the new record's id as its parent.
		String nodes = "[{\"id\":\"101_n\",\"parentid\":\"" + goodsClass.getPkValue() + "\",\"number\":\"DRINK\","
				+ "\"text\":\"Drinks\",\"standard\":1,\"level\":2},{\"id\":\"102_n\",\"parentid\":\"101_n\","
				+ "\"number\":\"JUICE\",\"text\":\"Juice\",\"standard\":1,\"level\":3}]";
		System.out.println("== mdr_item_class save");
		print(addNodes(nodes));
		print("mdr_item_class", null);

		store(record("bos_org", "number", "ORG02"));
		for (String orgNumber : Arrays.asList("ORG01", "ORG02")) {
			System.out.println("import row of " + orgNumber + ": accepted " + importRow(orgNumber));
		}
	}

	/** The host's save of the item-class view, carrying new classes as a JSON list of tree nodes. */
	public static OperationResult addNodes(String nodes) {
		OperateOption option = OperateOption.create();
		// The node list goes under _addNode_ in a JSON object whose text becomes the variable
		// _itemclass_option_params_; the class test expects the VIEW record not to be stored.
		option.setVariableValue("_itemclass_option_params_", new JSONObject(Collections.singletonMap("_addNode_", nodes)).toJSONString());
		return OperationServiceHelper.executeOperate("save", "mdr_item_class",
				new DynamicObject[] { record("mdr_item_class", "number", "VIEW") }, option);
	}

	/** The host's import check of one item row of that org (none if null): whether it is accepted, and its log. */
	public static String importRow(String orgNumber) {
		Map<String, Object> row = new HashMap<>();
		if (orgNumber != null) {
			row.put("createorg", new JSONObject(Collections.singletonMap("number", orgNumber)));
		}
		List<ImportLogger.ImportLog> logs = new ArrayList<>();
		boolean accepted = new ItemInfoImportOp().beforeImportData(row, new HashMap<>(), logs);
		return accepted + (logs.isEmpty() ? "" : " " + logs.get(0).getMessage());
	}

	public static DynamicObject record(String entityName, Object... properties) {
		DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entityName);
		// Arguments are name, value pairs: an odd count throws ArrayIndexOutOfBoundsException, and
		// a name that is not a String throws ClassCastException.
		for (int i = 0; i < properties.length; i += 2) {
			record.set((String) properties[i], properties[i + 1]);
		}
		return record;
	}

	public static DynamicObject store(DynamicObject record) {
		return SaveServiceHelper.save(new DynamicObject[] { record })[0];
	}

	private static void run(String operationKey, String entityName, DynamicObject... records) {
		System.out.println("== " + entityName + " " + operationKey);
		print(OperationServiceHelper.executeOperate(operationKey, entityName, records, OperateOption.create()));
	}

	private static void print(OperationResult result) {
		System.out.println("success ids: " + result.getSuccessPkIds());
		result.getAllErrorInfo().forEach(error -> System.out.println("error: " + error.getMessage()));
	}

	/** Prints the stored record with that id, or all the entity's stored records. */
	private static void print(String entityName, Object pk) {
		// Ids are matched with equals, so a pk of another boxed type than the stored id prints
		// nothing.
		for (DynamicObject record : BusinessDataServiceHelper.load(entityName, "id", null)) {
			if (pk == null || pk.equals(record.getPkValue())) {
				System.out.println("  " + entityName + " " + record.getDataEntityType().getProperties());
			}
		}
	}
}
