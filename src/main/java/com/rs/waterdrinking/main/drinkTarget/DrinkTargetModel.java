package com.rs.waterdrinking.main.drinkTarget;

import com.rs.waterdrinking.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds one drink entry: its row id, date and time strings, drink type, and values derived from
 * that type. An entry is built either fresh for the current moment or from a stored row. In both
 * cases the icon, the label and the millilitres are looked up by the type's ordinal in three
 * parallel static arrays.
 */
public class DrinkTargetModel {
	private int _id;
	private int thumb;
	/**
	 * quantities, quantityValues and thumbs are indexed by DRINK_TYPE ordinal, so their order must
	 * follow the enum's: GLASS_400, ordinal 3, maps to "400 ML", 400 and ic_glass_400.
	 */
	public static String[] quantities = {"160 ML","240 ML","250 ML", "400 ML", "700 ML", "800 ML"};
	public static int[] quantityValues = {160,240,250,400,700,800};
	private static int[] thumbs = {R.drawable.ic_glass_160,R.drawable.ic_glass_240,R.drawable
			.ic_glass_250, R.drawable.ic_glass_400,
			R.drawable.ic_glass_700, R.drawable.ic_glass_800};
	private String quantity;
	private int quantityValue;

	/**
	 * Declaration order fixes the ordinals used as array indices, so inserting a constant shifts
	 * every later mapping.
	 */
	public enum DRINK_TYPE{
		GLASS_160, GLASS_240, GLASS_250, GLASS_400, GLASS_700, GLASS_800;

		/**
		 * Converts a constant name such as "GLASS_250"; unknown names and null make valueOf throw,
		 * and GLASS_160 is returned instead.
		 */
		public static DRINK_TYPE toDrinkType(String drinkTypeString) {
			DRINK_TYPE drink_type;
			try {
				drink_type = valueOf(drinkTypeString);
			} catch (Exception ex) {
				// For error cases
				ex.printStackTrace();
				drink_type = GLASS_160;
			}
			return drink_type;
		}
	}
	//Date
	private String date;
	//Time
	private String time;
	//Drink type
	private DRINK_TYPE drink_type;
	private float timeStamp;
	/**
	 * Stamps the entry with the current local date and time.
	 */
	public DrinkTargetModel(DRINK_TYPE drink_type) {
		time = getCurrentTime();
		date = getCurrentDate();
		this.drink_type = drink_type;
		thumb = thumbs[drink_type.ordinal()];
		quantity = quantities[drink_type.ordinal()];
		quantityValue = quantityValues[drink_type.ordinal()];
		// System.nanoTime counts from an arbitrary origin, so this value is not a wall-clock time.
		timeStamp = (float) System.nanoTime();
	}

	/**
	 * drink_type must be non-null, since its ordinal indexes the arrays.
	 */
	public DrinkTargetModel(int _id,String time,String date,DRINK_TYPE drink_type, float timeStamp) {
		this._id = _id;
		this.time = time;
		this.date = date;
		this.drink_type = drink_type;
		thumb = thumbs[drink_type.ordinal()];
		this.quantity = quantities[drink_type.ordinal()];
		this.quantityValue = quantityValues[drink_type.ordinal()];
		this.timeStamp = timeStamp;
	}

	public static String getCurrentDate() {
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		// dd/MM/yy in the default locale, the form the fragment's date queries match against.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
		return sdf.format(date);
	}

	private static String getCurrentTime() {
		Calendar cal = Calendar.getInstance();
		Date time = cal.getTime();
		// The adapter shows only the first five characters, HH:mm.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		return sdf.format(time);
	}

	public float getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(float timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getQuantityValue() {
		return quantityValue;
	}

	public void setQuantityValue(int quantityValue) {
		this.quantityValue = quantityValue;
	}

	public int get_id() {
		return _id;
	}

	/**
	 * Takes the long row id returned by SQLiteDatabase.insert and narrows it to int.
	 */
	public void set_id(Long _id) {
		this._id = _id.intValue();
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getThumb() {
		return thumb;
	}

	public void setThumb(int thumb) {
		this.thumb = thumb;
	}

	public DRINK_TYPE getDrink_type() {
		return drink_type;
	}

	public void setDrink_type(DRINK_TYPE drink_type) {
		this.drink_type = drink_type;
	}
}
