package app.model;

/**
 * One row of the sub-account tree: the user, its parent and its depth in the tree. Numeric fields
 * default to zero until assigned.
 */
public class RecordItem {
	public int id;
	public int depth;
	public String userName;
	public String loginName;
	public int parentId;
	public int state;
}
