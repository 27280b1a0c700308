/*
 * Immutable holder for one advert entry: image, name, description and target URL, all fixed in the
 * constructor. toString lists the four fields for logging.
 */
package net.cybelia.guess.movie.ad.data;

public abstract class AbstractAdData {

	private String image;
	private String name;
	private String desc;
	private String url;

	public AbstractAdData(String image, String name, String desc, String url) {
		this.image = image;
		this.name = name;
		this.desc = desc;
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "name=" + name + ", desc=" + desc + ", image=" + image + ", url=" + url;
	}
}
