/*
 * Holds the cross-promotion content for one app: an app id, a timestamp and three separate item
 * lists for the launcher, settings and wall placements. The no-argument constructor gives empty
 * lists and the current time. initial() fills all three lists with the same nine built-in items
 * and clears the date. toString prints the whole set for inspection. Because the class is
 * Serializable, Java serialization succeeds only if every CrossPromoItem placed in the lists is
 * serializable as well.
 */
package pl.oblevia.babycatfree.crosspromo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.oblevia.babycatfree.R;

public class CrossPromoSet implements Serializable {
	public String appId;
	/**
	 * The field initializer sets this to the moment of construction; initial() overwrites it with
	 * null, so code that reads it must allow for null.
	 */
	public Date downloadDate = new Date();
	/**
	 * The three lists are never null once the constructor has run, so callers can iterate or add
	 * without checks; they are public and mutable.
	 */
	public List<CrossPromoItem> launcher;
	public List<CrossPromoItem> settings;
	public List<CrossPromoItem> wall;
	
	// constructor
	public CrossPromoSet() {
		// Each placement gets its own ArrayList, so adding to one list does not affect the others.
		launcher = new ArrayList<CrossPromoItem>();
		settings = new ArrayList<CrossPromoItem>();
		wall = new ArrayList<CrossPromoItem>();
	}
	
	/**
	 * Builds the built-in set for the given app id. Each list receives nine items in the same
	 * order, but every add creates a new CrossPromoItem, so the lists share no item objects and
	 * editing an item in one placement leaves the others unchanged. The first item argument is
	 * null in every entry.
	 */
	public static CrossPromoSet initial(String appId) {
		CrossPromoSet cps = new CrossPromoSet();
		
		cps.appId = appId;
		// Replaces the current time set by the field initializer, so toString shows "date=null"
		// for this set.
		cps.downloadDate = null;
		cps.launcher.add(new CrossPromoItem(null, R.drawable.draw3, "Animated paint!", "https://play.google.com/store/apps/details?id=com.iimmobile.animateddrawings"));
		cps.launcher.add(new CrossPromoItem(null, R.drawable.fluffy, "Fluffy Ball", "https://play.google.com/store/apps/details?id=pl.oblevia.fluffyball.free"));
		cps.launcher.add(new CrossPromoItem(null, R.drawable.dogandcaps, "Cute puppy. Dress him!", "https://play.google.com/store/apps/details?id=pl.oblevia.dogcapsfree"));
		cps.launcher.add(new CrossPromoItem(null, R.drawable.talking_cats, "Talking Cats", "https://play.google.com/store/apps/details?id=pl.oblevia.talkingcats"));
		cps.launcher.add(new CrossPromoItem(null, R.drawable.funny_hamster, "Funny Hamster. Cracked Screen!", "https://play.google.com/store/apps/details?id=pl.oblevia.hamsterpapper"));
		cps.launcher.add(new CrossPromoItem(null, R.drawable.funny_face, "Funny Face", "https://play.google.com/store/apps/details?id=pl.oblevia.facefree"));
		cps.launcher.add(new CrossPromoItem(null, R.drawable.talking_cat, "Talking Cat", "https://play.google.com/store/apps/details?id=pl.oblevia.talkingcatfree"));
		cps.launcher.add(new CrossPromoItem(null, R.drawable.cute_dog, "Sweet dog. Dress him!", "https://play.google.com/store/apps/details?id=pl.oblevia.dogclothesfree"));
		cps.launcher.add(new CrossPromoItem(null, R.drawable.talking_monkey, "Talking Monkey", "https://play.google.com/store/apps/details?id=pl.oblevia.talkingmonkey"));
		
		// The settings list repeats the launcher list's titles, drawables and store links.
		cps.settings.add(new CrossPromoItem(null, R.drawable.draw3, "Animated paint!", "https://play.google.com/store/apps/details?id=com.iimmobile.animateddrawings"));
		cps.settings.add(new CrossPromoItem(null, R.drawable.fluffy, "Fluffy Ball", "https://play.google.com/store/apps/details?id=pl.oblevia.fluffyball.free"));
		cps.settings.add(new CrossPromoItem(null, R.drawable.dogandcaps, "Cute puppy. Dress him!", "https://play.google.com/store/apps/details?id=pl.oblevia.dogcapsfree"));
		cps.settings.add(new CrossPromoItem(null, R.drawable.talking_cats, "Talking Cats", "https://play.google.com/store/apps/details?id=pl.oblevia.talkingcats"));
		cps.settings.add(new CrossPromoItem(null, R.drawable.funny_hamster, "Funny Hamster. Cracked Screen!", "https://play.google.com/store/apps/details?id=pl.oblevia.hamsterpapper"));
		cps.settings.add(new CrossPromoItem(null, R.drawable.funny_face, "Funny Face", "https://play.google.com/store/apps/details?id=pl.oblevia.facefree"));
		cps.settings.add(new CrossPromoItem(null, R.drawable.talking_cat, "Talking Cat", "https://play.google.com/store/apps/details?id=pl.oblevia.talkingcatfree"));
		cps.settings.add(new CrossPromoItem(null, R.drawable.cute_dog, "Sweet dog. Dress him!", "https://play.google.com/store/apps/details?id=pl.oblevia.dogclothesfree"));
		cps.settings.add(new CrossPromoItem(null, R.drawable.talking_monkey, "Talking Monkey", "https://play.google.com/store/apps/details?id=pl.oblevia.talkingmonkey"));
		
		// The wall list repeats them a third time.
		cps.wall.add(new CrossPromoItem(null, R.drawable.draw3, "Animated paint!", "https://play.google.com/store/apps/details?id=com.iimmobile.animateddrawings"));
		cps.wall.add(new CrossPromoItem(null, R.drawable.fluffy, "Fluffy Ball", "https://play.google.com/store/apps/details?id=pl.oblevia.fluffyball.free"));
		cps.wall.add(new CrossPromoItem(null, R.drawable.dogandcaps, "Cute puppy. Dress him!", "https://play.google.com/store/apps/details?id=pl.oblevia.dogcapsfree"));
		cps.wall.add(new CrossPromoItem(null, R.drawable.talking_cats, "Talking Cats", "https://play.google.com/store/apps/details?id=pl.oblevia.talkingcats"));
		cps.wall.add(new CrossPromoItem(null, R.drawable.funny_hamster, "Funny Hamster. Cracked Screen!", "https://play.google.com/store/apps/details?id=pl.oblevia.hamsterpapper"));
		cps.wall.add(new CrossPromoItem(null, R.drawable.funny_face, "Funny Face", "https://play.google.com/store/apps/details?id=pl.oblevia.facefree"));
		cps.wall.add(new CrossPromoItem(null, R.drawable.talking_cat, "Talking Cat", "https://play.google.com/store/apps/details?id=pl.oblevia.talkingcatfree"));
		cps.wall.add(new CrossPromoItem(null, R.drawable.cute_dog, "Sweet dog. Dress him!", "https://play.google.com/store/apps/details?id=pl.oblevia.dogclothesfree"));
		cps.wall.add(new CrossPromoItem(null, R.drawable.talking_monkey, "Talking Monkey", "https://play.google.com/store/apps/details?id=pl.oblevia.talkingmonkey"));
				
		return cps;
	}

	@Override
	public String toString() {
		// Header line; for initial("x") it reads "< appId=x; date=null" followed by a newline.
		String s = "< appId=" + appId + "; date=" + downloadDate + "\n";
		s += "launcher=\n";
		// Each item is printed with its own toString and ends with ";" and a newline; an empty
		// list prints only its label line.
		for (CrossPromoItem cpi:launcher) {
			s += cpi.toString() + ";\n";
		}
		s += "settings=\n";
		for (CrossPromoItem cpi:settings) {
			s += cpi.toString() + ";\n";
		}
		s += "wall=\n";
		for (CrossPromoItem cpi:wall) {
			s += cpi.toString() + ";\n";
		}
		// Closes with a newline and " >", matching the opening "<".
		return s + "\n >";
	}

}
