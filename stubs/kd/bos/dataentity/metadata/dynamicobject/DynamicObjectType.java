// Stand-in of the host platform (kd.bos): a record's type, its entity name and the properties it holds.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

public class DynamicObjectType {
	private final String name;
	private final Map<String, Object> properties;

	public DynamicObjectType(String name, Map<String, Object> properties) {
		this.name = name;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}
}
