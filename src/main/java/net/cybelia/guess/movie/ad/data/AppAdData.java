/*
 * Ad entry that analyzeXML builds per app; all state and behavior come from AbstractAdData.
 */
package net.cybelia.guess.movie.ad.data;

public class AppAdData extends AbstractAdData {

	public AppAdData(String icon, String name, String desc, String url) {
		super(icon, name, desc, url);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
