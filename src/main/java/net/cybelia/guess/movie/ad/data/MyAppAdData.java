/*
 * Advert entry that also carries an int icon next to the inherited image string.
 */
package net.cybelia.guess.movie.ad.data;

public class MyAppAdData extends AbstractAdData {

	private int icon;

	public MyAppAdData(String image, String name, String desc, String url, int icon) {
		super(image, name, desc, url);
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}
}
