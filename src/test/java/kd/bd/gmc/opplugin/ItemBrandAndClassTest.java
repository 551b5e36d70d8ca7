/*
 * Checks two saves end to end: a brand save that refuses a name already used in an overlapping
 * scope, and an item-class save that turns a JSON list of tree nodes into class records.
 * RefuseNumberPlugIn's validator fails one chosen record, so the last test can see what becomes of
 * that record's child node. Each test uses its own names and numbers, because brandsNamed counts
 * every stored brand with a name.
 */
package kd.bd.gmc.opplugin;

import static kd.bd.gmc.example.Example.addNodes;
import static kd.bd.gmc.example.Example.record;
import static kd.bd.gmc.example.Example.store;
import static kd.bd.gmc.opplugin.OpTestSupport.messages;
import static kd.bd.gmc.opplugin.OpTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class ItemBrandAndClassTest {
	private static final String BRAND = "mdr_item_brand";
	private static final String CLASS = "mdr_item_class";

	/** Bound to mdr_item_class save in the tests' bindings: refuses classes numbered REFUSED. */
	public static class RefuseNumberPlugIn extends AbstractOperationServicePlugIn {
		@Override
		public void onAddValidators(AddValidatorsEventArgs e) {
			e.addValidator(new AbstractValidator() {
				@Override
				public void validate() {
					for (ExtendedDataEntity entity : dataEntities) {
						if ("REFUSED".equals(entity.getDataEntity().getString("number"))) {
							// The error carries the record's data-entity index, which ties it to
							// that record; its message is the only field the tests read.
							validateResult.addErrorInfo(new ValidationErrorInfo("", null, entity.getDataEntityIndex(), 0,
									"", "", "refused", ErrorLevel.Error));
						}
					}
				}
			});
		}
	}

	private static int brandsNamed(String name) {
		return QueryServiceHelper.query(BRAND, "id", new QFilter("name", "=", name).toArray()).size();
	}

	@Test
	public void brandSaveRefusesNamesTakenInTheScope() {
		String taken = "品牌名称在应用范围中已存在。";
		DynamicObject tea = store(record(BRAND, "name", "Tea", "scope", ",a,"));
		store(record(BRAND, "name", "Milk", "scope", ",a,"));
		store(record(BRAND, "name", "Juice", "scope", ",b,a,"));

		// Stored brands are Tea in a, Milk in a, and Juice in b,a. Tea in a is taken. Soda in a,b
		// is saved, and the second Soda, in b, shares b with the first Soda of this batch and is
		// refused. Juice in a,b shares both pieces. Milk in b shares nothing with Milk in a and is
		// saved, as is the nameless brand. That gives three taken messages and three saved
		// records.
		OperationResult result = run("save", BRAND, record(BRAND, "name", "Tea", "scope", ",a,"),
				record(BRAND, "name", "Soda", "scope", ",a,b,"), record(BRAND, "name", "Soda", "scope", ",b,"),
				record(BRAND, "name", "Juice", "scope", ",a,b,"), record(BRAND, "name", "Milk", "scope", ",b,"),
				record(BRAND, "scope", ",a,"));

		assertEquals(Arrays.asList(taken, taken, taken), messages(result));
		assertEquals(3, result.getSuccessPkIds().size());
		// Milk counts two: the stored one and the one saved in scope b.
		assertEquals(Arrays.asList(1, 1, 1, 2), Arrays.asList(brandsNamed("Tea"), brandsNamed("Soda"), brandsNamed("Juice"), brandsNamed("Milk")));

		// A stored brand saved again does not clash with its own name.
		assertEquals(Collections.singletonList(tea.getPkValue()), run("save", BRAND, tea).getSuccessPkIds());
		// A scope of separators only holds no scope piece: the brand is checked like one without a scope.
		assertEquals(1, run("save", BRAND, record(BRAND, "name", "Cola", "scope", ",")).getSuccessPkIds().size());
	}

	private static String node(String id, Object parentId, String number, int level) {
		return String.format("{\"id\":\"%s\",\"parentid\":\"%s\",\"number\":\"%s\",\"text\":\"%s name\",\"standard\":3,\"level\":%d}",
				id, parentId, number, number, level);
	}

	@Test
	public void itemClassSaveCreatesClassesFromTreeNodes() {
		RequestContext.get().setCurrUserId(42L);
		DynamicObject stored = store(record(CLASS, "number", "STORED"));

		// DRINK is new under the stored class, JUICE is new under DRINK's node id, and ROOT,
		// without _n, has parent # at level 1.
		OperationResult result = addNodes("[" + node("9101_n", stored.getPkValue(), "DRINK", 2) + ","
				+ node("9102_n", "9101_n", "JUICE", 3) + "," + node("9103", "#", "ROOT", 1) + "]");

		assertTrue(result.isSuccess());
		assertEquals(0, QueryServiceHelper.query(CLASS, "id", new QFilter("number", "=", "VIEW").toArray()).size());
		// The indexes below take the success ids to come back in node order.
		DynamicObject[] created = result.getSuccessPkIds().stream().map(id -> BusinessDataServiceHelper.loadSingle(id, CLASS))
				.toArray(DynamicObject[]::new);
		DynamicObject drink = created[0];
		// Derived fields: status C, enable 1, node level 2 stored as 1, creator 42 from the
		// request context, the node id without _n as materialclassid, and the stored class as
		// parent.
		assertEquals(Arrays.asList("DRINK", "DRINK name", "C", "1", 3L, 1L, 42L, "9101", stored.getPkValue()),
				Arrays.asList(drink.get("number"), drink.get("name"), drink.get("status"), drink.get("enable"),
						drink.getLong("standard_id"), drink.getLong("level"), drink.getLong("creator_id"),
						drink.get("materialclassid"), drink.getLong("parent_id")));
		assertEquals(Arrays.asList("JUICE", drink.getPkValue()), Arrays.asList(created[1].get("number"), created[1].getLong("parent_id")));
		assertEquals(Arrays.asList("ROOT", 0L), Arrays.asList(created[2].get("number"), created[2].getLong("level")));
		// A parent that gains a child, stored or new, gets isleaf 0, while childless JUICE is left
		// unset.
		assertEquals("0", BusinessDataServiceHelper.loadSingle(stored.getPkValue(), CLASS).get("isleaf"));
		assertEquals("0", drink.get("isleaf"));
		assertNull(created[1].get("isleaf"));
	}

	@Test
	public void itemClassChildrenOfARefusedNewParentBecomeTopLevel() {
		DynamicObject stored = store(record(CLASS, "number", "STORED2"));

		// CHILD names its parent by node id 9201, which is the record the validator refuses.
		OperationResult result = addNodes("[" + node("9201", stored.getPkValue(), "REFUSED", 2) + ","
				+ node("9202", "9201", "CHILD", 3) + "]");

		assertEquals(Collections.singletonList("refused"), messages(result));
		assertEquals(1, result.getSuccessPkIds().size());
		DynamicObject child = BusinessDataServiceHelper.loadSingle(result.getSuccessPkIds().get(0), CLASS);
		// With its parent refused, CHILD is stored with no parent and level 1, although its node
		// said level 3.
		assertEquals(Arrays.asList("CHILD", 0L, 1L), Arrays.asList(child.get("number"), child.getLong("parent_id"), child.getLong("level")));
		assertFalse(QueryServiceHelper.query(CLASS, "id", new QFilter("number", "=", "REFUSED").toArray()).size() > 0);
		assertNull(BusinessDataServiceHelper.loadSingle(stored.getPkValue(), CLASS).get("isleaf"));
	}
}
