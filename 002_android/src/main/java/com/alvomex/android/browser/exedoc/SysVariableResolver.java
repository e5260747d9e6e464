/*
 * Resolves the Sys* system variables (screen size, clock fields, pointer position, GPS, purchase
 * flag, app id, HTTP status) to strings and records listeners that asked for them. getValue files
 * each listener under a group id such as "SysTime" rather than the full key. updateValue and
 * notifyListeners then look up that group. connectionStatus is static, so it is shared by every
 * resolver, and the static buffer is reused by both static helpers.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

public final class SysVariableResolver {
	/**
	 * Shared scratch buffer; each helper clears it before use, so a string built earlier does not
	 * survive the next call.
	 */
	private static StringBuffer buffer = new StringBuffer();
	private static String connectionStatus = "0";
	private ExeDocController context;
	private Bounds gpsData;
	private EntryHolder locationProvider;
	private Hashtable listeners;
	private boolean gpsAvailable = true;

	/**
	 * Constructor SysVariableResolver
	 * 
	 * @param context doc controller object
	 */
	public SysVariableResolver(ExeDocController context) {
		this.context= context;
	}

	/**
	 * Pads values below 10 with a leading zero, so 7 gives "07" and 42 gives "42". A year such as
	 * 2000 passes through unchanged.
	 */
	private static final String formatTwoDigits(int x) {
		String result;
		if(x < 10) {
			buffer.delete(0, buffer.length());
			buffer.append("0");
			buffer.append(x);
			result = buffer.toString();
		} else {
			result = String.valueOf(x);
		}
		return result;
	}
	
	public static final boolean isSystemVariable(String key) {
		String knownNames = "#SysScreenWidth#SysScreenHeight#SysTime.hour#SysTime.minute#SysTime.second#SysTime.dayofmonth#SysTime.dayofweek#SysTime.month#SysTime.year#SysScreenPointer.X#SysScreenPointer.Y#SysLastGPS.Speed#SysLastGPS.Course#SysLastGPS.G#SysLastGPS.L#SysLastGPS.L#SysLastGPS.L#SysIsPurchasedProduct#SysAppIdOnDevice#SysHttpCnxStatus#";
		
		// Wrapping the key in '#' limits matches to whole names. "SysTime.hour" becomes
		// "#SysTime.hour#" and matches, while "SysTime" becomes "#SysTime#" and does not.
		buffer.delete(0, buffer.length());
		buffer.append("#");
		buffer.append(key);
		buffer.append("#");
		return knownNames.indexOf(buffer.toString()) != -1;
	}

	/**
	 * Return the value of a system variable.
	 * @param key system variable identifier
	 * @param listener VariableListener to add (if any)
	 * @return System variable value as a String
	 */
	public final String getValue(String key, VariableListener listener) {
		String result = "";
		String id = key;

		if(key.equals("SysScreenWidth")) {
			result = String.valueOf(context.canvasWidth);
		} else if(key.equals("SysScreenHeight")) {
			result = String.valueOf(context.canvasHeight);
		} else if(key.startsWith("SysTime")) {
			result = "";

			Calendar cal= Calendar.getInstance();
			// All clock fields share the listener group "SysTime", so one notification covers
			// every SysTime.* key.
			id = "SysTime";
			if(key.equals("SysTime.hour")) {
				result = formatTwoDigits(cal.get(Calendar.HOUR_OF_DAY));
			} else if(key.equals("SysTime.minute")) {
				result = formatTwoDigits(cal.get(Calendar.MINUTE));
			} else if(key.equals("SysTime.second")) {
				result = formatTwoDigits(cal.get(Calendar.SECOND));
			} else if(key.equals("SysTime.dayofmonth")) {
				result = formatTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
			} else if(key.equals("SysTime.dayofweek")) {
				// DAY_OF_WEEK is returned unpadded, as Calendar's 1 (Sunday) to 7 (Saturday).
				result = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
			} else if(key.equals("SysTime.month")) {
				// Calendar months start at 0, so adding 1 turns March (2) into "03".
				result = formatTwoDigits(cal.get(Calendar.MONTH) + 1);
			} else if(key.equals("SysTime.year")) {
				result = formatTwoDigits(cal.get(Calendar.YEAR));
			}
		} else if(key.equals("SysScreenPointer.X")) {
			result = String.valueOf(context.canvas.x);
			id = "SysScreenPointer";
		} else if(key.equals("SysScreenPointer.Y")) {
			result = String.valueOf(context.canvas.y);
			id = "SysScreenPointer";
		} else if(key.startsWith("SysLastGPS")) {
			if(locationProvider == null && gpsAvailable) {
				try {
					gpsAvailable = System.getProperty("microedition.location.version") != null;
					if(gpsAvailable) {
						// GPS reading stays disabled
						locationProvider = new EntryHolder();
						gpsAvailable = false;
						if(gpsAvailable) gpsData = new Bounds();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					gpsAvailable = false;
				}
			}
			if(locationProvider == null || !gpsAvailable || !gpsData.hasStarted()) {
				result = "NaN";
			} else {
				try {
					if(key.equals("SysLastGPS.G")) {
						result = String.valueOf(gpsData.y);
					} else if(key.equals("SysLastGPS.L")) {
						result = String.valueOf(gpsData.x);
					} else if(key.equals("SysLastGPS.Speed")) {
						result = String.valueOf(gpsData.height);
					} else if(key.equals("SysLastGPS.Course")) {
						result = String.valueOf(gpsData.width);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					result= "NaN";
				}
			}
			id = "SysLastGPS";
		} else if(key.equals("SysIsPurchasedProduct")) {
			String prop = PropertyStore.getProperty("SysIsPurchasedProduct");
			// Missing or blank means not purchased ("0"); any other content yields "1".
			if(prop == null) result = "0";
			else if(prop.trim().equals("")) result = "0";
			else result= "1";
		} else if(key.equals("SysAppIdOnDevice")) {
			String prop = PropertyStore.getProperty("SysAppIdOnDevice");
			result = (prop == null) ? "" : prop;
		} else if(key.equals("SysHttpCnxStatus")) {
			result = connectionStatus;
		}
		// A listener is recorded only when the key resolved to a non-empty value, under the group
		// id chosen above. contains() stops the same listener from being added twice to a group.
		if(listener != null && (!result.equals(""))) {
			if(listeners == null) listeners = new Hashtable(5);
			Vector observers= (Vector) listeners.get(id);
			if(observers == null) {
				observers = new Vector();
				listeners.put(id, observers);
			}
			if(!observers.contains(listener)) {
				observers.addElement(listener);
			}
		}

		return result;
	}

	protected final void updateValue(String key, String value) {
		if(key.equals("SysHttpCnxStatus")) {
			// A null or blank value resets the shared status to "0".
			connectionStatus = (value == null || value.trim().equals("")) ? "0" : value;
		}
		notifyListeners(key);
	}

	protected final void notifyListeners(String id) {
		if(listeners != null) {
			Vector observers = (Vector) listeners.get(id);
			if(observers != null) {
				// Walks the group's listeners from last to first, so removing one does not shift
				// the entries still to be visited. Listeners whose isAlive returns false are
				// dropped, and onValuesChanged is not called here.
				int size = observers.size() - 1;
				if(gpsAvailable && id.equals("SysLastGPS")) locationProvider.addEntry(gpsData);
				
				for(int i= size; i >= 0; i--) {
					VariableListener vl = (VariableListener) observers.elementAt(i);
					if(!vl.isAlive()) observers.removeElementAt(i);
				}
			}
		}
	}
}
