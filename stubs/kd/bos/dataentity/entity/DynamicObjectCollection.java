// Stand-in of the host platform (kd.bos): the rows of an entry.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private static final long serialVersionUID = 1L;
	private final String name;

	public DynamicObjectCollection(String name) {
		this.name = name;
	}

	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject(name);
		add(row);
		return row;
	}
}
