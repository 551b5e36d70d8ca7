/*
 * Checks which import rows pass: a granted org's row is accepted and a stored org without the
 * grant is refused, while an unknown org number or no org at all passes. Once the grant list is
 * emptied, even the granted org is refused, with another message.
 */
package kd.bd.gmc.opplugin;

import static kd.bd.gmc.example.Example.importRow;
import static kd.bd.gmc.example.Example.record;
import static kd.bd.gmc.example.Example.store;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class ItemInfoImportOpTest {

	@Test
	public void importAcceptsRowsOfOrgsGrantedToCreateItems() {
		Long granted = (Long) store(record("bos_org", "number", "IMP1")).getPkValue();
		store(record("bos_org", "number", "IMP2"));
		BaseDataServiceHelper.setCreateOrgList("bd_item_info", "gmc", granted);

		assertEquals(Arrays.asList("true", "false 当前组织不允许创建基础数据", "true", "true"),
				Arrays.asList(importRow("IMP1"), importRow("IMP2"), importRow("NO-SUCH-ORG"), importRow(null)));

		BaseDataServiceHelper.setCreateOrgList("bd_item_info", "gmc");
		assertEquals("false 找不到有权创建商品信息的业务组织，请检查功能权限或者控制规则是否配置正确", importRow("IMP1"));
	}
}
