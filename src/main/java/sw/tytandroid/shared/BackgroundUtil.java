package sw.tytandroid.shared;

import android.widget.ImageView;

import sw.tytandroid.R;

/**
 * Picks the background drawable for the current season as returned by DateUtils.getSeason; any
 * other value leaves the image unchanged.
 */
public class BackgroundUtil {
	
	public static void setBackgroundActivity(ImageView img){
		switch (DateUtils.getSeason()) {
		case DateUtils.PRIMAVERA:
			img.setImageResource(R.drawable.back_spring);
			break;
		case DateUtils.VERANO:
			img.setImageResource(R.drawable.back_summer);
			break;
		case DateUtils.OTONO:
			img.setImageResource(R.drawable.back_autumn);
			break;
		case DateUtils.INVIERNO:
			img.setImageResource(R.drawable.back_winter);
			break;
		}
	}
	

}
