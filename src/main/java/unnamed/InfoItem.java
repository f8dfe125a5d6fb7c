/*
 * Mutable public holder pairing a text string with an integer count.
 */
package unnamed;

public class InfoItem {
	public String text;
    public int count;
	public InfoItem() {
		
	}
	public InfoItem(String text, int count) {
		this.text = text;
        this.count = count;
	}

}
