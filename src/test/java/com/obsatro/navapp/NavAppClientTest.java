package com.obsatro.navapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;

import com.obsatro.navapp.internals.ApiServiceClient;
import com.obsatro.navapp.internals.ReflectionUtils;
import com.obsatro.navui.api.ApiMessage;
import com.obsatro.navui.api.IApiService;
import com.obsatro.navui.api.IApiServiceCallback;
import com.obsatro.navui.api.IApiSession;
import com.obsatro.navui.standin.NavAppStandInService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The navigation client as RouteClickListener and TomTomGpsServiceManager use it, against the
 * navigation app's stand-in service bound through the library's own service intent.
 */
@RunWith(RobolectricTestRunner.class)
public class NavAppClientTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds every error the client reports, in order; success tests assert it stays empty, failure
	 * tests read the first message.
	 */
	private final List<NavAppError> errors = new ArrayList<NavAppError>();
	private final ErrorCallback errorCallback = new ErrorCallback() {
		@Override
		public void onError(NavAppError error) {
			errors.add(error);
		}
	};
	private NavAppClient client;

	/**
	 * Runs after each test even when an assertion failed, so no binding or worker of this client
	 * carries over into the next test.
	 */
	@After
	public void close() {
		if (client != null) {
			client.close();
		}
	}

	private static Intent serviceIntent() {
		return new Intent(ApiServiceClient.SERVICE_ACTION).setPackage(ApiServiceClient.SERVICE_PACKAGE);
	}

	private void bindTo(IBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent(),
				new ComponentName(ApiServiceClient.SERVICE_PACKAGE, "NavApp"), binder);
	}

	private NavAppStandInService startNavApp() {
		NavAppStandInService navApp = Robolectric.setupService(NavAppStandInService.class);
		bindTo(navApp.onBind(serviceIntent()));
		return navApp;
	}

	/** Requests go out on the library's worker thread: idle the main looper until the answer is in. */
	private static void waitReal(Callable<Boolean> done, long millis) throws Exception {
		// Polls about every 20 ms until done is true or millis have passed. Each round idles the
		// main looper first, so callbacks posted there run before the check, and a timeout fails
		// the test instead of returning.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("no answer from the navigation app");
	}

	@Test
	public void planTripToLatLonGetsThePlanResult() throws Exception {
		startNavApp();
		final List<Trip.PlanResult> results = new ArrayList<Trip.PlanResult>();
		final List<Trip> trips = new ArrayList<Trip>();

		// as RouteClickListener: make, then plan a trip to the tapped point
		client = NavAppClient.Factory.make(app, errorCallback);
		// The same 41.4, 2.17 are checked against the trip's destination below within 1e-5.
		client.getTripManager().planTrip(client.makeRouteable(41.4, 2.17), new Trip.PlanListener() {
			@Override
			public void onTripPlanResult(Trip trip, Trip.PlanResult result) {
				trips.add(trip);
				results.add(result);
			}
		});
		waitReal(() -> !results.isEmpty(), 5000);

		assertEquals(Trip.PlanResult.PLAN_OK, results.get(0));
		assertNotNull(trips.get(0));
		// the trip it planned is the active one, with the destination asked for
		final List<Routeable> destination = new ArrayList<Routeable>();
		// Passes back the trip object from the plan callback, so the destination is looked up for
		// exactly that trip.
		client.getTripManager().getDestination(trips.get(0), new Routeable.Listener() {
			@Override
			public void onRoutable(Routeable routeable) {
				destination.add(routeable);
			}
		});
		waitReal(() -> !destination.isEmpty(), 5000);
		assertEquals(41.4, destination.get(0).getLatitude(), 1e-5);
		assertEquals(2.17, destination.get(0).getLongitude(), 1e-5);
		// and it can be cancelled
		client.getTripManager().cancelTrip(trips.get(0), new Trip.PlanListener() {
			@Override
			public void onTripPlanResult(Trip trip, Trip.PlanResult result) {
				results.add(result);
			}
		});
		// results now holds the plan result at index 0 and the cancel result at index 1.
		waitReal(() -> results.size() >= 2, 5000);
		assertEquals(Trip.PlanResult.TRIP_CANCELLED, results.get(1));
		assertTrue(errors.isEmpty());
	}

	@Test
	public void locationListenerGetsEachFix() throws Exception {
		// Grants the permission and enables location and the GPS provider on the shadowed platform
		// manager, so simulate() has a provider to feed.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.LocationManager platform = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(platform).setLocationEnabled(true);
		shadowOf(platform).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		startNavApp();
		final List<Routeable> fixes = new ArrayList<Routeable>();

		// This fix exists before the listener is registered, so the first callback shows the
		// current location sent at once.
		simulate(41.385, 2.173);

		// as TomTomGpsServiceManager in mode 2: the current fix at once, then each new one
		client = NavAppClient.Factory.make(app, errorCallback);
		client.getLocationManager().registerCurrentLocationListener(new Routeable.Listener() {
			@Override
			public void onRoutable(Routeable routeable) {
				fixes.add(routeable);
			}
		});
		waitReal(() -> fixes.size() >= 1, 5000);
		// a second later the device has moved
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		simulate(41.390, 2.180);
		waitReal(() -> fixes.size() >= 2, 5000);
		// Waits and idles once more after both fixes are in, so a repeated delivery would show up
		// as a third entry and fail the size check.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		// each fix once
		assertEquals(2, fixes.size());
		assertEquals(41.385, fixes.get(0).getLatitude(), 1e-5);
		assertEquals(2.180, fixes.get(1).getLongitude(), 1e-5);
		assertTrue(errors.isEmpty());
	}

	/**
	 * Joins the reported error messages into one string, used as an assertion message so that a
	 * failure shows what the client reported.
	 */
	private String messages() {
		StringBuilder b = new StringBuilder();
		for (NavAppError e : errors) {
			b.append(e.getErrorMessage()).append("; ");
		}
		return b.toString();
	}

	/**
	 * Builds a GPS fix stamped with the current wall-clock time and elapsed-realtime nanos, and
	 * feeds it to the shadowed platform location manager.
	 */
	private void simulate(double lat, double lon) {
		Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	@Test
	public void bindRefusedFailsTheFactory() {
		// Robolectric now refuses every bind for the action, so Factory.make must throw; its
		// message is checked for the text naming the navigation app.
		shadowOf(app).declareActionUnbindable(ApiServiceClient.SERVICE_ACTION);
		try {
			client = NavAppClient.Factory.make(app, errorCallback);
			fail("a refused bind must not give a client");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NavApp installed"));
		}
	}

	@Test
	public void bindTimeoutReportsAnErrorAndClosesTheClient() throws Exception {
		// the bind is accepted but the service never connects: the main looper is not idled
		// while the worker waits its 10 s
		startNavApp();
		final List<Trip.PlanResult> results = new ArrayList<Trip.PlanResult>();
		client = NavAppClient.Factory.make(app, errorCallback);
		Trip.PlanListener listener = new Trip.PlanListener() {
			@Override
			public void onTripPlanResult(Trip trip, Trip.PlanResult result) {
				results.add(result);
			}
		};
		client.getTripManager().planTrip(client.makeRouteable(41.4, 2.17), listener);
		// 10.5 s is just past the 10 s bind wait; the looper is not idled while sleeping, so the
		// connection cannot arrive before the timeout.
		Thread.sleep(10500);
		waitReal(() -> !errors.isEmpty(), 5000);

		assertTrue(errors.get(0).getErrorMessage(), errors.get(0).getErrorMessage().contains("Timed out"));
		// the client is closed: later requests get no answer
		client.getTripManager().planTrip(client.makeRouteable(41.4, 2.17), listener);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(messages(), results.isEmpty());
	}

	@Test
	public void errorReplyReportsTheErrorAndClosesTheClient() throws Exception {
		// a navigation app that answers every request with a service-side error
		final List<ApiMessage> sent = new ArrayList<ApiMessage>();
		// This stub records each request and answers it through the callback saved by addCallback,
		// passing the request id read from the message's object, so the client can match the error
		// to its pending request.
		bindTo(new IApiService.Stub() {
			@Override
			public IApiSession getSession() {
				return new IApiSession.Stub() {
					private IApiServiceCallback callback;

					@Override
					public void request(ApiMessage message) throws android.os.RemoteException {
						sent.add(message);
						callback.onError(ReflectionUtils.getRequestId(message.getObject()), 1);
					}

					@Override
					public void addCallback(IApiServiceCallback cb) {
						callback = cb;
					}

					@Override
					public void close() {
					}
				};
			}
		});
		final List<Trip.PlanResult> results = new ArrayList<Trip.PlanResult>();
		Trip.PlanListener listener = new Trip.PlanListener() {
			@Override
			public void onTripPlanResult(Trip trip, Trip.PlanResult result) {
				results.add(result);
			}
		};
		client = NavAppClient.Factory.make(app, errorCallback);
		client.getTripManager().planTrip(client.makeRouteable(41.4, 2.17), listener);
		waitReal(() -> !errors.isEmpty(), 5000);

		assertTrue(errors.get(0).getErrorMessage(), errors.get(0).getErrorMessage().contains("Service side error"));
		client.getTripManager().planTrip(client.makeRouteable(41.4, 2.17), listener);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Only one message reached the session: the second plan was never sent, because the first
		// error closed the client.
		assertEquals(1, sent.size());
		assertTrue(results.isEmpty());
	}

	@Test
	public void failedRequestReportsAnError() throws Exception {
		// a navigation app whose session throws when a request is sent
		bindTo(new IApiService.Stub() {
			@Override
			public IApiSession getSession() {
				return new IApiSession.Stub() {
					@Override
					public void request(ApiMessage message) {
						// Throwing from request stands for a failed send; the test expects this
						// message back in the reported error.
						throw new IllegalStateException("session gone");
					}

					@Override
					public void addCallback(IApiServiceCallback cb) {
					}

					@Override
					public void close() {
					}
				};
			}
		});
		client = NavAppClient.Factory.make(app, errorCallback);
		client.getTripManager().planTrip(client.makeRouteable(41.4, 2.17), new Trip.PlanListener() {
			@Override
			public void onTripPlanResult(Trip trip, Trip.PlanResult result) {
			}
		});
		waitReal(() -> !errors.isEmpty(), 5000);

		assertTrue(errors.get(0).getErrorMessage(), errors.get(0).getErrorMessage().contains("session gone"));
	}
}
