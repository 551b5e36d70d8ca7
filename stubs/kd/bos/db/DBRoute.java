// Stand-in of the host platform (kd.bos): the database a statement goes to; here every route reaches the one store.
package kd.bos.db;

public class DBRoute {
	public static final DBRoute basedata = new DBRoute();
}
