/*
 * Holds one promo row as four public fields. Serializable lets it be written inside a stored set,
 * and toString gives all four fields as one text that tests compare.
 */
package pl.oblevia.babycatfree.crosspromo;

import java.io.Serializable;

/**
 * One promoted app: an icon address or a local drawable id (0 for none), a title and a store link.
 */
public class CrossPromoItem implements Serializable {
	public String ico_url;
	public int ico_local;
	public String title;
	public String url;

	public CrossPromoItem(String ico_url, int ico_local, String title, String url) {
		this.ico_url = ico_url;
		this.ico_local = ico_local;
		this.title = title;
		this.url = url;
	}

	@Override
	public String toString() {
		return "title=" + title + "; url=" + url + "; ico_url=" + ico_url + "; ico_local=" + ico_local;
	}
}
