/*
 * Turns NMEA text sentences into android Location fixes and hands completed ones to the GPS
 * service passed at construction. parseNmeaSentence splits each comma-separated sentence. GPGGA
 * lines add time, position, accuracy, altitude and satellite count, and GPRMC lines add time,
 * position, speed and bearing, both writing into the same shared currentLocation. A fix counts as
 * complete only once it has accuracy, speed and a non-zero time, so it normally needs both
 * sentence types. The next sentence carrying a valid fix then publishes it through the service and
 * starts a fresh Location. The coordinate, speed and time helpers are public and hold no state.
 */
package talverix.android.service.gps;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import talverix.android.log.LogUtils2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parse NMEA sentences.
 */
public class NmeaParser 
{

	private GpsTrackingService listener;
	/**
	 * Location being filled by the sentences seen since the last publish; null until the first
	 * usable sentence arrives.
	 */
	private Location currentLocation;
	private int fixCount = 0;

	public NmeaParser(GpsTrackingService gpsService)
	{
		this.listener = gpsService;
	}

	/**
	 * Returns the Location that the current sentence should write into. When the pending one is
	 * already complete, it is stamped with the elapsed-realtime clock, published and replaced by
	 * an empty "ext" Location, so the caller's values start the next fix rather than overwrite the
	 * published one. A fix is therefore sent when the sentence after its completing one arrives.
	 */
	@SuppressLint("NewApi") 
	private Location obtainLocation() throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException 
	{
		Location loc;
		if (currentLocation != null) 
		{
			if (isFixValid())
			{
				// API 17 and later have setElapsedRealtimeNanos; older levels reach makeComplete
				// by reflection, and any reflection failure propagates to the catch in
				// parseNmeaSentence.
				if (Build.VERSION.SDK_INT >= 17)
					currentLocation.setElapsedRealtimeNanos(SystemClock
							.elapsedRealtimeNanos());
				else
				{
					Method method = Location.class.getMethod("makeComplete");
					if (method != null)
						method.invoke(currentLocation);

				}

				listener.publishLocation(currentLocation);
				currentLocation = new Location("ext");
				
			}
		} else 
		{   
			currentLocation = new Location("ext"); 
		}
		loc = currentLocation;
		return loc;
	}

	/**
	 * The first field must equal GPGGA or GPRMC exactly, so sentences are expected without a
	 * leading '$'; other sentence types are ignored. Any parse error, such as a non-numeric field,
	 * is caught and printed, and fields already written to the location stay there.
	 */
	public void parseNmeaSentence(String sentence) {
		try 
		{
			TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
					',');
			splitter.setString(sentence);
			String sentenceId = splitter.next();
			if (sentenceId.equals("GPGGA")) 
			{
				// GGA field order: UTC time, latitude, N/S, longitude, E/W, fix quality, satellite
				// count, horizontal dilution, altitude.
				String timestamp = splitter.next();
				String latitude = splitter.next();
				String latitudeHemisphere = splitter.next();
				String longitude = splitter.next();
				String longitudeHemisphere = splitter.next();
				String fixQuality = splitter.next();
				String numSatellites = splitter.next();
				String horizontalDilution = splitter.next();
				String altitude = splitter.next();
				// Fix quality 0 means no fix; only a non-empty, non-zero quality lets the fields
				// be written.
				if (fixQuality != null && !fixQuality.equals("")
						&& !fixQuality.equals("0")) 
				{
					Location loc = obtainLocation();
					loc.setTime(parseTime(timestamp));
					if (latitude != null && !latitude.equals(""))
						loc.setLatitude(parseLatitude(latitude,
								latitudeHemisphere));
					if (longitude != null && !longitude.equals(""))
						loc.setLongitude(parseLongitude(longitude,
								longitudeHemisphere));
					if (horizontalDilution != null
							&& !horizontalDilution.equals(""))
						loc.setAccuracy(Float.parseFloat(horizontalDilution) * 5);
					if (altitude != null && !altitude.equals(""))
						loc.setAltitude(Double.parseDouble(altitude));
					if (numSatellites != null && !numSatellites.equals("")) 
					{
						Bundle extra = new Bundle();
						extra.putInt("satellites",
								Integer.parseInt(numSatellites));
						loc.setExtras(extra);
					}

				} else 
				{
					// Only an explicit quality of 0 is logged; an empty quality field is dropped
					// without a message.
					if (fixQuality.equals("0"))
					{
						LogUtils2.logWarning(this, "parseNmeaSentence", "ignored fix due to bad quality ["+sentence+"]");
					}	
				}

			}
			else if (sentenceId.equals("GPRMC")) 
			{
				// RMC field order: UTC time, status, latitude, N/S, longitude, E/W, speed in
				// knots, track angle in degrees.
				String timestamp = splitter.next();
				String status = splitter.next();
				String latitude = splitter.next();
				String latitudeHemisphere = splitter.next();
				String longitude = splitter.next();
				String longitudeHemisphere = splitter.next();
				String speed = splitter.next();
				String trackAngle = splitter.next();

				if (status != null && !status.equals("")) 
				{
					// Status A marks a valid fix; any other status, such as V, leaves the location
					// untouched.
					if (status.equals("A")) 
					{
						Location loc = obtainLocation();
						loc.setTime(parseTime(timestamp));
						if (latitude != null && !latitude.equals(""))
							loc.setLatitude(parseLatitude(latitude,
									latitudeHemisphere));
						if (longitude != null && !longitude.equals(""))
							loc.setLongitude(parseLongitude(longitude,
									longitudeHemisphere));
						if (speed != null && !speed.equals(""))
							loc.setSpeed(parseSpeed(speed, "N"));
						if (trackAngle != null && !trackAngle.equals(""))
							loc.setBearing(Float.parseFloat(trackAngle));
						
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs currentLocation to be non-null, which holds once obtainLocation has run. Accuracy
	 * comes only from GGA and speed only from RMC.
	 */
	public boolean isFixValid() {
		return currentLocation.hasAccuracy() && currentLocation.hasSpeed()
				&& currentLocation.getTime() != 0;
	}

	/**
	 * Converts ddmm.mmmm to signed decimal degrees: "4807.038" gives 48 plus 0.07038/0.6 = 0.1173,
	 * so 48.1173, negated for S. A hemisphere other than N or S yields 0.
	 */
	public double parseLatitude(String latitude, String latitudeHemisphere) {
		double latitudeValue = 0;
		if (latitude != null && latitudeHemisphere != null
				&& !latitude.equals("") && !latitudeHemisphere.equals("")) {
			double tempDouble = Double.parseDouble(latitude);
			double degreeValue = Math.floor(tempDouble / 100);
			double minuteValue = tempDouble / 100 - degreeValue;
			degreeValue += minuteValue / 0.6;
			if (latitudeHemisphere.equals("S"))
				latitudeValue = -degreeValue;
			else if (latitudeHemisphere.equals("N"))
				latitudeValue = degreeValue;
		}
		return latitudeValue;
	}

	/**
	 * Same conversion for dddmm.mmmm with W negative: "01131.000" gives 11 + 0.31/0.6 = 11.5167.
	 * An unknown hemisphere yields 0.
	 */
	public double parseLongitude(String longitude, String longitudeHemisphere) {
		double longitudeValue = 0;
		if (longitude != null && longitudeHemisphere != null
				&& !longitude.equals("") && !longitudeHemisphere.equals("")) {
			double tempDouble = Double.parseDouble(longitude);
			double degreeValue = Math.floor(tempDouble / 100);
			double minuteValue = tempDouble / 100 - degreeValue;
			degreeValue += minuteValue / 0.6;
			if (longitudeHemisphere.equals("W"))
				longitudeValue = -degreeValue;
			else if (longitudeHemisphere.equals("E"))
				longitudeValue = degreeValue;
		}
		return longitudeValue;
	}

	public float parseSpeed(String speedValue, String speedUnits) 
	{
		float speed = 0;
		if (speedValue != null && speedUnits != null
				&& !speedValue.equals("") && !speedUnits.equals("")) 
		{
			// Dividing by 3.6 turns km/h into m/s; for knots the factor 1.852 converts to km/h
			// first, so "10" knots gives 10/3.6*1.852 ≈ 5.14 m/s. Units other than K or N give 0.
			float value = Float.parseFloat(speedValue) / 3.6f;
			if (speedUnits.equals("K"))
				speed = value;
			else if (speedUnits.equals("N"))
				speed = value * 1.852f;
		}
		return speed;
	}

	/**
	 * NMEA carries only the time of day, so the date comes from the device clock: the parsed time
	 * is added to the start of the current UTC day and moved by one day when it lands more than 12
	 * hours from now.
	 */
	public long parseTime(String timestamp) 
	{
		long result = 0;
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmmss.SSS");
		timeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

		if (timestamp != null && timestamp != null) {
			try 
			{
				final long now = System.currentTimeMillis();
				final long dayOffset = now - (now % 86400000);

				// "%010.3f" pads to HHmmss.SSS, e.g. "92510" becomes "092510.000", and the null
				// locale keeps '.' as the separator. Parsed in GMT, this yields milliseconds since
				// midnight. A non-numeric timestamp throws NumberFormatException, which is not
				// caught here.
				result = dayOffset
						+ timeFormatter
								.parse(String.format(
										(Locale) null,
										"%010.3f",
										Double.parseDouble(timestamp)))
								.getTime();
				// Example: at 00:05 UTC a timestamp of 235958 lands nearly 24 hours ahead, so one
				// day is subtracted to give the previous day's 23:59:58.
				if (result - now > 43200000) {
					result -= 86400000;
				} else if (now - result > 43200000) {
					result += 86400000;
				}
			} catch (ParseException e) {
				Log.e("BlueGPS", "Error while parsing NMEA time", e);
			}
		}
		return result;
	}

}
