package app.model;

/**
 * Plain holder whose numeric fields default to zero until assigned.
 */
public class RecordItem {
	public int id;
	public int count;
	public String title;
	public String content;
	public int kind;
	public int state;
}
