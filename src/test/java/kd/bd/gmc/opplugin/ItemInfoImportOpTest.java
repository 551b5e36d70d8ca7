package kd.bd.gmc.opplugin;

import static kd.bd.gmc.example.Example.record;
import static kd.bd.gmc.example.Example.store;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class ItemInfoImportOpTest {

	/** The host's call for one row: whether it is accepted, and its log. */
	private static String importRow(String orgNumber) {
		Map<String, Object> row = new HashMap<>();
		if (orgNumber != null) {
			row.put("createorg", new JSONObject(Collections.singletonMap("number", orgNumber)));
		}
		List<ImportLogger.ImportLog> logs = new ArrayList<>();
		boolean accepted = new ItemInfoImportOp().beforeImportData(row, new HashMap<>(), logs);
		return accepted + (logs.isEmpty() ? "" : " " + logs.get(0).getMessage());
	}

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
