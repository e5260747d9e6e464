/*
 * Holds one position fix: latitude, longitude, altitude, course, speed and a millisecond
 * timestamp. Because set and get both lock this instance, a get copies all six fields from a
 * single set and never a mix of two.
 */
package com.alvomex.android.browser.exedoc;

class GpsPosition
{
  protected float latitude;
  protected float longitude;
  protected float altitude;
  protected float course;
  protected float speed;
  /**
   * Zero means no fix yet, so isValid stays false until set stores a positive timestamp.
   */
  protected long timeMillis = 0;

  protected final synchronized void set(float lat, float lon, float al, float p_course, float p_speed, long p_timestamp)
  {
    latitude = lat;
    longitude = lon;
    altitude = al;
    course = p_course;
    speed = p_speed;
    timeMillis = p_timestamp;
  }

  protected final synchronized void get(GpsPosition p_gpsPos)
  {
    p_gpsPos.latitude = latitude;
    p_gpsPos.longitude = longitude;
    p_gpsPos.altitude = altitude;
    p_gpsPos.course = course;
    p_gpsPos.speed = speed;
    p_gpsPos.timeMillis = timeMillis;
  }

  protected boolean isValid()
  {
    return timeMillis > 0;
  }
}
