package com.alvatec.map.search.movie;

import com.navbuilder.connector.nbservices.NBHandlerFactory;
import com.navbuilder.connector.nbservices.NBMovieSearchListener;
import com.navbuilder.nb.NBContext;
import com.navbuilder.nb.data.GPSPoint;
import com.navbuilder.nb.search.event.EventSearchHandler;
import com.navbuilder.nb.search.event.EventSearchInformation;
import com.navbuilder.nb.search.event.MovieSearchParameters;
import com.navbuilder.util.DateTimeUtil;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.common.data.SearchRegion;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.map.search.SearchRequest;
import com.alvatec.map.search.internal.SearchParameters;
import com.alvatec.map.search.internal.SearchRequestHelper;

import java.util.Date;

/**
 * Handler class for a movie search request.
 */
public class MovieSearchRequest extends SearchRequest implements NBIObject {
	public static final String MOVIE_GENRE_ALL = "All";	
	public static final String MOVIE_GENRE_ACTION_ADVENTURE = "GAA";
	public static final String MOVIE_GENRE_COMEDY = "GCO";
	public static final String MOVIE_GENRE_DRAMA_ROMANCE = "GDR";
	public static final String MOVIE_GENRE_FAMILY = "GFA";
	public static final String MOVIE_GENRE_HORROR_SCIENCE_FICTION = "GHS";
	public static final String MOVIE_GENRE_FOREIGN_DOCUMENTARY = "GFD";

	public static final String MOVIE_SHOWING_NOW_IN_THEATER = "NowInTheater";
	public static final String MOVIE_SHOWING_TOP_BOX_OFFICE = "TopBoxOffice";
	public static final String MOVIE_SHOWING_OPENING_THIS_WEEK = "OpeningThisWeek";
	public static final String MOVIE_SHOWING_COMING_SOON = "ComingSoon";

	public static final String MOVIE_SORT_MOST_POPULAR = "MostPopular";
	public static final String MOVIE_SORT_MOST_RECENT = "MostRecent";
	public static final String MOVIE_SORT_ALPHABETICAL = "Alphabetical";

	private SearchParameters mParams;

	/**
	 * Constructor for a MovieSearchRequest
	 *
	 * @param ctx
	 *            NBIContext
	 * @param region
	 *            the region which to limit the area of the search
	 * @param name
	 *            only search for movies with this name (set to null for all)
	 * @param genres
	 *            Genre codes to restrict to, null allows all types
	 * @param startTime
	 *            the start time for this movie search
	 * @param endTime
	 *            the finish time for this movie search
	 * @param movieShowing
	 * 			specified which views to be used - NowInTheater, TopBoxOffice, OpeningThisWeek, ComingSoon
	 * @param movieSortBy
	 *            sort order of the search results - Alphabetical, MostPopular, MostRecent
	 * @param sliceSize
	 *            the maximum number of movies the search may return (1 to 20, or -1 for 10).
	 * @param extendedConfiguration
	 *            The additional fields to fetch; one of 0, 2 or 4
	 * @param listener
	 *            The listener to return the result of this request to.
	 */
	public MovieSearchRequest(NBIContext ctx, SearchRegion region, String name, String[] genres, Date startTime, Date endTime,
			String movieShowing, String movieSortBy, int sliceSize, int extendedConfiguration, MovieSearchListener listener) {
		// Every failure here also has a branch below, so an invalid argument always throws and the
		// object is never left without mParams.
		if (ctx == null || region == null || region.getCenter() == null
				|| sliceSize < -1 || sliceSize > 20 || sliceSize == 0
				|| listener == null || !SearchRequestHelper.checkExtConfiguration(extendedConfiguration)
				|| !checkMovieSortBy(movieSortBy)
				|| !checkMovieShowing(movieShowing)) {

			// When several arguments are invalid, the first branch that matches decides the
			// message. movieShowing is tested before movieSortBy here, though the outer test has
			// them the other way round.
			if (ctx == null) {
				throw new IllegalArgumentException("context is null");
			} else if (region == null) {
				throw new IllegalArgumentException("region is null");
			} else if (region.getCenter() == null) {
				throw new IllegalArgumentException(
						"center of region is null");
			} else if (sliceSize < -1 || sliceSize > 20 || sliceSize == 0) {
				throw new IllegalArgumentException(
						"sliceSize is incorrect");
			} else if (listener == null) {
				throw new IllegalArgumentException("listener is null");
			} else if (!SearchRequestHelper.checkExtConfiguration(extendedConfiguration)) {
				throw new IllegalArgumentException("extendedConfiguration is incorrect.");
			} else if (!checkMovieShowing(movieShowing)) {
				throw new IllegalArgumentException("movieShowing is incorrect");
			}else if (!checkMovieSortBy(movieSortBy)) {
				throw new IllegalArgumentException("movieSortBy is incorrect");
			}
		} else {

			// The region's center becomes the search origin. The center was checked for null
			// above.
			MovieSearchParameters jccParameters = new MovieSearchParameters(new GPSPoint(region.getCenter()
					.getLatitude(), region.getCenter().getLongitude()));

			GPSPoint point1 = null;
			GPSPoint point2 = null;

			// A boundary is set only when the box and both corners exist. Otherwise the search has
			// no boundary.
			if(region.getBoundingBox()!=null && region.getBoundingBox().getPoint1()!= null && region.getBoundingBox().getPoint2()!=null)
			{
				point1 = new GPSPoint(region.getBoundingBox().getPoint1().getLatitude(), region.getBoundingBox().getPoint1().getLongitude());
				point2 = new GPSPoint(region.getBoundingBox().getPoint2().getLatitude(), region.getBoundingBox().getPoint2().getLongitude());
				jccParameters.setBoundary(point1, point2);
			}

			// A null genres array adds no genre filter. Otherwise genres are added in array order.
			if (genres!=null) {
				for (int i=0; i<genres.length; i++) {
					jccParameters.addGenre(genres[i]);
				}
			}

			jccParameters.setSearchName(name);

			// The context's internal object must be an NBIContextImpl, or this cast throws
			// ClassCastException.
			jccParameters
					.setLanguage(((NBIContextImpl) ctx.getInternalObject())
							.getLocale());

			// A null start or end time leaves that limit unset. Non-null dates are converted from
			// Java milliseconds to GPS server time.
			if (startTime != null) {
				jccParameters.setStartTime(DateTimeUtil.getGpsServerTimeFromJavaTime(startTime.getTime()));
			}

			if (endTime != null) {
				jccParameters.setEndTime(DateTimeUtil.getGpsServerTimeFromJavaTime(endTime.getTime()));
			}

			// -1 stands for the default slice. It is replaced only after validation, so 10 is what
			// the search requests.
			if(sliceSize == -1){
				sliceSize = 10;
			}
			jccParameters.setShowingType(movieShowing);
			jccParameters.setSorting(movieSortBy);
			jccParameters.setDesiredResultCount(sliceSize);
			
			// extendedConfiguration was validated above, so default cannot be reached. The first
			// flag is false in every case.
			switch (extendedConfiguration) {
				case POI_NONE:
					jccParameters.enableExtendedPOI(false, false, false);
					break;
				case POI_ENHANCED:
					jccParameters.enableExtendedPOI(false, true, false);
					break;
				case POI_CONTENT:
					jccParameters.enableExtendedPOI(false, false, true);
					break;
				default:
					break;
			}

			init(ctx, listener, jccParameters);
		}
	}

	/**
	 * Null never matches, so sort order and showing type are required. Name, genres and times are
	 * optional.
	 */
	private static boolean checkMovieSortBy(String movieSortBy){
		return MovieSearchRequest.MOVIE_SORT_ALPHABETICAL.equals(movieSortBy)
				|| MovieSearchRequest.MOVIE_SORT_MOST_POPULAR.equals(movieSortBy)
				|| MovieSearchRequest.MOVIE_SORT_MOST_RECENT.equals(movieSortBy);
	}

	private static boolean checkMovieShowing(String movieShowing){
		return MovieSearchRequest.MOVIE_SHOWING_COMING_SOON.equals(movieShowing)
				|| MovieSearchRequest.MOVIE_SHOWING_NOW_IN_THEATER.equals(movieShowing)
				|| MovieSearchRequest.MOVIE_SHOWING_OPENING_THIS_WEEK.equals(movieShowing)
				|| MovieSearchRequest.MOVIE_SHOWING_TOP_BOX_OFFICE.equals(movieShowing);
	}

	/**
	 * Constructor for an iterative MovieSearchRequest.
	 *
	 * @param ctx
	 *            NBIContext
	 * @param searchHandler
	 *            the MovieSearchRequest that provided the information object
	 * @param information
	 *            an information object with hasMoreResults() == true
	 * @param iteratorCommand
	 *            the direction in which the search should be performed. Valid
	 *            values are 2 and 3
	 * @param l
	 *            the listener to return the result of this request to.
	 */
	public MovieSearchRequest(NBIContext ctx, MovieSearchRequest searchHandler, MovieSearchInformation information, byte iteratorCommand, MovieSearchListener l) {

		// Only iteratorCommand values 2 and 3 are accepted.
		if (ctx == null || searchHandler == null || information == null
				|| l == null || !(iteratorCommand == 2 || iteratorCommand == 3)) {

			if (ctx == null) {
				throw new IllegalArgumentException("context is null");
			} else if (searchHandler == null) {
				throw new IllegalArgumentException("request is null");
			} else if (information == null) {
				throw new IllegalArgumentException("information is null");
			} else if (l == null) {
				throw new IllegalArgumentException("listener is null");
			} else if (iteratorCommand != 2 && iteratorCommand != 3) {
				throw new IllegalArgumentException("invalid iteratorCommand");
			}
		} else {

			// The earlier request's internal object is always the SearchParameters built by
			// init().
			SearchParameters params = (SearchParameters) searchHandler.getInternalObject();
			// A new parameters object is built from the earlier request's. The iteration command
			// is then set on the new object, not on the earlier request.
			MovieSearchParameters jccParameters = new MovieSearchParameters((MovieSearchParameters) params.getInternalParams());

			// information must come from this library's movie search result, or the cast to
			// EventSearchInformation throws ClassCastException.
			jccParameters.setIterationCommand(iteratorCommand, (EventSearchInformation) information.getInternalObject());

			init(ctx, l, jccParameters);
		}
	}

	/*
	 * Handles the work for the constructors
	 */
	private void init(NBIContext context, MovieSearchListener listener, MovieSearchParameters params) {
		// Each request gets its own listener chain and JCC handler. The chain runs
		// NBMovieSearchListener to listenerImpl to the client listener.
		MovieSearchListenerImpl listenerImpl = new MovieSearchListenerImpl(this, listener);

		NBIContextImpl contextImpl = (NBIContextImpl) context.getInternalObject();
		NBContext contxt = contextImpl.getNBContext();
		EventSearchHandler jccHandler = NBHandlerFactory.createEventSearchHandler(
				new NBMovieSearchListener(listenerImpl), contxt);
		// mParams keeps the handler and parameters together, so startRequest and cancelRequest act
		// on this request's handler.
		mParams = new SearchParameters(jccHandler, params);
	}

	/**
	 * @see com.alvatec.map.search.SearchRequest#cancelRequest()
	 */
	public void cancelRequest() {
		NbiQALogger.logNbiApiCall((byte) 0,
				"MovieSearchRequest.cancelRequest()", "");
		mParams.cancelRequest();
		NbiQALogger.logNbiApiCall((byte) 1,
				"MovieSearchRequest.cancelRequest()", "");
	}

	/**
	 * @see com.alvatec.map.search.SearchRequest#isRequestInProgress()
	 */
	public boolean isRequestInProgress() {
		NbiQALogger.logNbiApiCall((byte) 0,
				"MovieSearchRequest.isRequestInProgress()", "");
		boolean ret = mParams.isRequestInProgress();
		NbiQALogger.logNbiApiCall((byte) 1,
				"MovieSearchRequest.isRequestInProgress()", "" + ret);
		return ret;
	}

	/**
	 * @see com.alvatec.map.search.SearchRequest#startRequest()
	 */
	public void startRequest() {
		NbiQALogger.logNbiApiCall((byte) 0,
				"MovieSearchRequest.startRequest()", "");
		// Sends the parameters stored at construction. For an iterative request they include the
		// iteration command.
		EventSearchHandler jccHandler = (EventSearchHandler) mParams.getInternalHandler();
		MovieSearchParameters jccParams = (MovieSearchParameters) mParams.getInternalParams();

		jccHandler.startRequest(jccParams);
		NbiQALogger.logNbiApiCall((byte) 1,
				"MovieSearchRequest.startRequest()", "");
	}

	/**
	 * @see com.alvatec.common.NBIObject#getInternalObject()
	 */
	public Object getInternalObject() {
		return mParams;
	}
}
