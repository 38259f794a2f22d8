// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.search.event;

import com.navbuilder.pal.gps.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * A movie search: by name, genres and showing type in a region and time window, in a sort order; with a search id
 * (a movie's), the theaters showing that movie.
 */
public class MovieSearchParameters extends BaseEventSearchParameters {

	private final List<String> mGenres = new ArrayList<String>();
	private String mShowingType;
	private String mSorting;

	public MovieSearchParameters(Position center) {
		super(center);
	}

	/** A copy of the other parameters: a change to either leaves the other as it was. */
	public MovieSearchParameters(MovieSearchParameters other) {
		super(other);
		mGenres.addAll(other.mGenres);
		mShowingType = other.mShowingType;
		mSorting = other.mSorting;
	}

	public void addGenre(String genre) {
		mGenres.add(genre);
	}

	List<String> getGenres() {
		return mGenres;
	}

	/** @param type "NowInTheater", "TopBoxOffice", "OpeningThisWeek" or "ComingSoon" */
	public void setShowingType(String type) {
		mShowingType = type;
	}

	String getShowingType() {
		return mShowingType;
	}

	/** @param sorting "MostPopular", "MostRecent" or "Alphabetical" */
	public void setSorting(String sorting) {
		mSorting = sorting;
	}

	String getSorting() {
		return mSorting;
	}
}
