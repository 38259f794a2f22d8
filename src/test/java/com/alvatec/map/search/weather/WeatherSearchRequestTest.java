/*
 * Tests that a weather search around a point answers, once the main looper runs, with the chosen
 * place and its condition, temperature and humidity.
 */
package com.alvatec.map.search.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvatec.common.data.Coordinates;
import com.alvatec.common.data.WeatherPOI;
import com.alvatec.map.search.TestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeatherSearchRequestTest {

	static class Listener extends TestListener implements WeatherSearchListener {
		WeatherSearchInformation info;

		public void onWeatherSearch(WeatherSearchInformation information, WeatherSearchRequest request) {
			info = information;
			events.add("result");
		}
	}

	@Test
	public void answersWithTheWeatherNearestTheCenter() {
		Listener l = new Listener();
		WeatherSearchRequest request = new WeatherSearchRequest(TestListener.context(),
				new Coordinates(47.30, -122.40), 0, l);
		request.startRequest();
		// The request is still in progress after start and finishes only when the looper runs, as
		// the other searches do.
		assertTrue(request.isRequestInProgress());
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("start", "result", "complete"), l.events);
		WeatherPOI weather = l.info.getWeatherPOI();
		assertEquals("Tacoma", weather.getPlace().getName());
		assertEquals("Cloudy", weather.getCondition());
		// A delta of 0 makes the temperature match 12 exactly.
		assertEquals(12, weather.getTemperature(), 0);
		assertEquals(80, weather.getHumidity());
	}
}
