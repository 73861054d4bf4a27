package com.miritec.utils360;

import android.content.res.Resources;

/**
 * Utilities for classifying places by their names
 */
public class PlaceUtils {

	/**
	 * Identifies which type the place falls under
	 */
	public static enum Type {

		/**
		 * Classifies the place as common but is not considered home or work
		 */
		OTHER(1),

		/**
		 * Classifies the place as home
		 */
		HOME(2),

		/**
		 * Classifies the place as work
		 */
		WORK(3),

		/**
		 * Classifies the place as school
		 */
		SCHOOL(4),

		/**
		 * Classifies the place as shop
		 */
		SHOP(5),

		/**
		 * Classifies the place as park
		 */
		PARK(6),

		/**
		 * Classifies the place as play
		 */
		PLAY(7),

		/**
		 * Classifies the place as food
		 */
		FOOD(8);

		/**
		 * A fixed numeric code from 1 to 8, independent of ordinal().
		 */
		public final int value;

		Type(int value) {
			this.value = value;
		}

	}

	/**
	 * Determines the place type by checking the lower-cased name against the word lists
	 */
	public static Type getPlaceType(Resources res, String name) {
		// Lower-cases with the default locale, so the word lists must be lower-case to match. name
		// must not be null.
		name = name.toLowerCase();

		// check home words
		String[] homeWords = res.getStringArray(ResourceIds.ArrayResources.places_home_words);
		// Check order sets precedence: home, school, work, play, park, shop. The first substring
		// match wins, so a name matching both home and work words is HOME.
		for (String s : homeWords) {
			if (name.contains(s)) {
				return Type.HOME;
			}
		}

		// check school words
		String[] schoolWords = res.getStringArray(ResourceIds.ArrayResources.places_school_words);
		for (String s : schoolWords) {
			if (name.contains(s)) {
				return Type.SCHOOL;
			}
		}

		// check work words
		String[] workWords = res.getStringArray(ResourceIds.ArrayResources.places_work_words);
		for (String s : workWords) {
			if (name.contains(s)) {
				return Type.WORK;
			}
		}

		// check play words
		String[] playWords = res.getStringArray(ResourceIds.ArrayResources.places_play_words);
		for (String s : playWords) {
			if (name.contains(s)) {
				return Type.PLAY;
			}
		}

		// check park words
		String[] parkWords = res.getStringArray(ResourceIds.ArrayResources.places_park_words);
		for (String s : parkWords) {
			if (name.contains(s)) {
				return Type.PARK;
			}
		}

		// check shop words
		String[] shopWords = res.getStringArray(ResourceIds.ArrayResources.places_shop_words);
		for (String s : shopWords) {
			if (name.contains(s)) {
				return Type.SHOP;
			}
		}


		return Type.OTHER;
	}

}
