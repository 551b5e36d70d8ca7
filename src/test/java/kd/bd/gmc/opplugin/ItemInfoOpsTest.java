/*
 * Runs each bd_item_info operation through OpTestSupport.run and reads the stored result back.
 * Save derives the material master id and the item class and keeps mdr_item_attrvalue records in
 * step with the attribute-value rows. Submit and audit refuse bad records one by one while the
 * rest go through, delete spares items a promotion refers to, and enable and disable set the
 * on-sale flag and times. A record refused by a validator stays without an id, which several
 * asserts rely on.
 */
package kd.bd.gmc.opplugin;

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
import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class ItemInfoOpsTest {
	private static final String ITEM = "bd_item_info";

	/**
	 * Loads the attribute-value records whose item property holds this item's id.
	 */
	private static DynamicObject[] attrValuesOf(DynamicObject item) {
		return BusinessDataServiceHelper.load("mdr_item_attrvalue", "id", new QFilter("item", "=", item.getPkValue()).toArray());
	}

	/**
	 * Appends a class row whose standard is an unstored bd_classstandard record with that id.
	 */
	private static DynamicObject classRow(DynamicObject item, long standardId, DynamicObject goodsClass) {
		DynamicObject row = item.getDynamicObjectCollection("itemclassentity").addNew();
		row.set("classstandardid", record("bd_classstandard", "id", standardId));
		row.set("goodsclasssid", goodsClass);
		return row;
	}

	@Test
	public void saveDerivesMasterAndClassAndKeepsAttrValuesInStep() {
		DynamicObject a = store(record("mdr_item_class", "number", "A"));
		DynamicObject b = store(record("mdr_item_class", "number", "B"));
		DynamicObject item = record(ITEM, "number", "SAVE1", "hasattr", true,
				"material", store(record("bd_material", "masterid", 4711L)));
		// B under standard 1 becomes itemclass although it is the second row, while A is under
		// standard 5; the empty third row is dropped, leaving two rows.
		classRow(item, 5, a);
		classRow(item, 1, b);
		item.getDynamicObjectCollection("itemclassentity").addNew();
		item.getDynamicObjectCollection("attrentry").addNew();
		item.getDynamicObjectCollection("attrentry").addNew();
		// This single value row, holding two values, becomes one attrvalue record with name,
		// number and easnumber copied and attrseq 1; each attrvalueN becomes a cell of attrentity,
		// with seq counted from 0.
		DynamicObject color = item.getDynamicObjectCollection("attrvalueentry").addNew();
		for (String[] pair : new String[][] { { "attrname", "Color" }, { "attrnumber", "C1" }, { "easnumber", "E1" },
				{ "attrvalue1", "red" }, { "attrvalue2", "L" } }) {
			color.set(pair[0], pair[1]);
		}

		assertTrue(run("save", ITEM, item).isSuccess());
		DynamicObject saved = BusinessDataServiceHelper.loadSingle(item.getPkValue(), ITEM);
		assertEquals(4711L, saved.getLong("materialmasterid"));
		assertEquals(b.getPkValue(), saved.getDynamicObject("itemclass").getPkValue());
		assertEquals(2, saved.getDynamicObjectCollection("itemclassentity").size());
		DynamicObject[] values = attrValuesOf(item);
		assertEquals(1, values.length);
		DynamicObject created = values[0];
		assertEquals(Arrays.asList("Color", "C1", "E1", 1L), Arrays.asList(created.get("name"), created.get("number"),
				created.get("easnumber"), created.getLong("attrseq")));
		DynamicObjectCollection cells = created.getDynamicObjectCollection("attrentity");
		assertEquals(Arrays.asList("red", "L"), Arrays.asList(cells.get(0).get("attrvalue"), cells.get(1).get("attrvalue")));
		assertEquals(Arrays.asList(0, 1), Arrays.asList(cells.get(0).get("seq"), cells.get(1).get("seq")));

		// a second save: a new row first, the stored value second; a value no row names is deleted
		DynamicObject stray = store(record("mdr_item_attrvalue", "item", item.getPkValue(), "name", "Stray"));
		DynamicObjectCollection rows = item.getDynamicObjectCollection("attrvalueentry");
		rows.clear();
		rows.addNew().set("attrname", "Size");
		DynamicObject kept = rows.addNew();
		// The kept row points at the created record through attrvalue, so that record is updated
		// rather than duplicated. Its new attrname is not copied but easnumber is, and attrseq
		// becomes 2 from the row's position.
		kept.set("attrvalue", created);
		kept.set("attrname", "Renamed");
		kept.set("easnumber", "E2");
		assertTrue(run("save", ITEM, item).isSuccess());

		assertFalse(QueryServiceHelper.exists("mdr_item_attrvalue", stray.getPkValue()));
		DynamicObject updated = BusinessDataServiceHelper.loadSingle(created.getPkValue(), "mdr_item_attrvalue");
		assertEquals(Arrays.asList("Color", "E2", 2L), Arrays.asList(updated.get("name"), updated.get("easnumber"),
				updated.getLong("attrseq")));
		assertEquals(2, attrValuesOf(item).length);
	}

	@Test
	public void saveFallsBackToFirstClassAndDropsValuesWithoutHasattr() {
		DynamicObject a = store(record("mdr_item_class", "number", "A"));
		DynamicObject c = store(record("mdr_item_class", "number", "C"));
		// The rows are an empty one, A under standard 5 and C under 7; with no standard-1 row,
		// itemclass falls back to A, the first row that names a class.
		DynamicObject firstKept = record(ITEM, "number", "SAVE2");
		firstKept.getDynamicObjectCollection("itemclassentity").addNew();
		classRow(firstKept, 5, a);
		classRow(firstKept, 7, c);
		// noClass is stored with itemclass A but no class rows, and has an attribute value while
		// hasattr is unset; the save clears itemclass and deletes that value.
		DynamicObject noClass = record(ITEM, "number", "SAVE3", "itemclass", a);
		store(noClass);
		DynamicObject value = store(record("mdr_item_attrvalue", "item", noClass.getPkValue()));

		assertTrue(run("save", ITEM, firstKept, noClass).isSuccess());
		assertEquals(a.getPkValue(), BusinessDataServiceHelper.loadSingle(firstKept.getPkValue(), ITEM).getDynamicObject("itemclass").getPkValue());
		assertNull(BusinessDataServiceHelper.loadSingle(noClass.getPkValue(), ITEM).get("itemclass"));
		assertFalse(QueryServiceHelper.exists("mdr_item_attrvalue", value.getPkValue()));
	}

	@Test
	public void submitRefusesHasattrItemWithoutAttributes() {
		DynamicObject empty = record(ITEM, "number", "SUB1", "hasattr", true);
		DynamicObject withAttr = record(ITEM, "number", "SUB2", "hasattr", true);
		withAttr.getDynamicObjectCollection("attrentry").addNew();
		DynamicObject plain = record(ITEM, "number", "SUB3");

		// empty has hasattr and no attribute row, so it alone is refused; withAttr has one row and
		// plain lacks hasattr, and both are stored.
		OperationResult result = run("submit", ITEM, empty, withAttr, plain);

		assertEquals(Collections.singletonList("商品编码为SUB1的辅助属性不能为空。"), messages(result));
		assertNull(empty.getPkValue());
		assertEquals(Arrays.asList(withAttr.getPkValue(), plain.getPkValue()), result.getSuccessPkIds());
		assertTrue(QueryServiceHelper.exists(ITEM, plain.getPkValue()));
	}

	@Test
	public void auditRefusesTakenBarcodeAndMirrorsItemsIntoF7() {
		DynamicObject own = store(record("mdr_item_barcode", "barcode", "B-1001"));
		store(record("mdr_item_barcode", "barcode", "B-1002"));
		// ownBarcode names B-1001 by number and by that record's id; taken names B-1002 by number
		// only, which audit reports as already existing.
		DynamicObject ownBarcode = record(ITEM, "number", "AUD1", "name", "Tea", "barcodenumber", "B-1001",
				"barcode", own.getPkValue());
		DynamicObject taken = record(ITEM, "number", "AUD2", "barcodenumber", "B-1002");
		DynamicObject noBarcode = record(ITEM, "number", "AUD3", "name", "Cup");

		OperationResult result = run("audit", ITEM, ownBarcode, taken, noBarcode);

		assertEquals(Collections.singletonList("商品编码为AUD2的条形码B-1002已存在。"), messages(result));
		assertNull(taken.getPkValue());
		assertEquals(Arrays.asList(ownBarcode.getPkValue(), noBarcode.getPkValue()), result.getSuccessPkIds());
		// Audit writes an F7 record under the item's id with its number and name, and
		// iscombination false.
		DynamicObject f7 = BusinessDataServiceHelper.loadSingle(ownBarcode.getPkValue(), "dpm_itemcombination_f7");
		assertEquals(Arrays.asList("AUD1", "Tea", false), Arrays.asList(f7.get("number"), f7.get("name"), f7.get("iscombination")));

		// A second audit after a rename updates the same F7 record instead of adding one: the
		// count stays and the name follows.
		int f7Count = BusinessDataServiceHelper.load("dpm_itemcombination_f7", "id", null).length;
		ownBarcode.set("name", "Green tea");
		assertTrue(run("audit", ITEM, ownBarcode).isSuccess());
		assertEquals(f7Count, BusinessDataServiceHelper.load("dpm_itemcombination_f7", "id", null).length);
		assertEquals("Green tea", BusinessDataServiceHelper.loadSingle(ownBarcode.getPkValue(), "dpm_itemcombination_f7").get("name"));
	}

	@Test
	public void deleteKeepsItemsUsedInPromotionsAndRemovesTheRestWithTheirRecords() {
		DynamicObject promoted = record(ITEM, "number", "DEL1");
		DynamicObject free = record(ITEM, "number", "DEL2");
		// Both items are audited first, so each has an F7 record under its id.
		assertTrue(run("audit", ITEM, promoted, free).isSuccess());
		DynamicObject freeValue = store(record("mdr_item_attrvalue", "item", free.getPkValue()));
		store(record("dpm_promotion", "item", BusinessDataServiceHelper.loadSingle(promoted.getPkValue(), "dpm_itemcombination_f7")));

		OperationResult result = run("delete", ITEM, promoted, free);

		// Only DEL1 is refused, with its number before the message; DEL2 goes together with its F7
		// record and its attribute value.
		assertEquals(Collections.singletonList("DEL1:已在促销政策中引用不允许删除"), messages(result));
		assertEquals(Collections.singletonList(free.getPkValue()), result.getSuccessPkIds());
		assertTrue(QueryServiceHelper.exists(ITEM, promoted.getPkValue()));
		assertTrue(QueryServiceHelper.exists("dpm_itemcombination_f7", promoted.getPkValue()));
		assertFalse(QueryServiceHelper.exists(ITEM, free.getPkValue()));
		assertFalse(QueryServiceHelper.exists("dpm_itemcombination_f7", free.getPkValue()));
		assertFalse(QueryServiceHelper.exists("mdr_item_attrvalue", freeValue.getPkValue()));
	}

	@Test
	public void enableAndDisableSetSaleFlagsAndTimes() {
		DynamicObject item = store(record(ITEM, "number", "SELL1"));
		// start is taken before enable, so no time set by enable can be earlier than it.
		Date start = new Date();
		assertTrue(run("enable", ITEM, item).isSuccess());
		DynamicObject onSale = BusinessDataServiceHelper.loadSingle(item.getPkValue(), ITEM);
		// Enable sets isonsell 1, clears noselltime and stamps the three times.
		assertEquals(1L, onSale.getLong("isonsell"));
		assertNull(onSale.get("noselltime"));
		for (String time : new String[] { "newselltime", "selltime", "updatetime" }) {
			assertFalse(((Date) onSale.get(time)).before(start));
		}

		// A newselltime that is already set survives a later enable: it stays 1000 ms after the
		// epoch.
		Date firstSale = new Date(1000L);
		onSale.set("newselltime", firstSale);
		assertTrue(run("enable", ITEM, onSale).isSuccess());
		assertEquals(firstSale, BusinessDataServiceHelper.loadSingle(item.getPkValue(), ITEM).get("newselltime"));

		// Disable sets isonsell 0, clears selltime and stamps noselltime and updatetime.
		assertTrue(run("disable", ITEM, onSale).isSuccess());
		DynamicObject offSale = BusinessDataServiceHelper.loadSingle(item.getPkValue(), ITEM);
		assertEquals(0L, offSale.getLong("isonsell"));
		assertNull(offSale.get("selltime"));
		assertFalse(((Date) offSale.get("noselltime")).before(start));
		assertFalse(((Date) offSale.get("updatetime")).before(start));
	}
}
