/*
 * Holds one list row: the note's row id, the text shown and its date. compareTo orders items by
 * id, ascending.
 */
package navy.king.notewidget;

public class WidgetItem implements Comparable<WidgetItem>{

	public String text;
	public int id;
	public String date;

	public WidgetItem(int id, String text, String date) {
		this.text = text;
		this.id = id;
		this.date = date;
	}
	@Override
	public int compareTo(WidgetItem another) {
		 return this.id < another.id ? -1 : (this.id == another.id ? 0 : 1);
	}
}
