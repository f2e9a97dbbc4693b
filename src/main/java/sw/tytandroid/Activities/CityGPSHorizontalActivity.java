package sw.tytandroid.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sw.tytandroid.R;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.models.GraphicColumModel;
import sw.tytandroid.models.GraphicModel;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.shared.GraphLinesView;
import sw.tytandroid.shared.GraphicButtonsView;
import sw.tytandroid.shared.ObservableScrollView;
import sw.tytandroid.shared.ScrollViewListener;
import sw.tytandroid.shared.UnitConverterUtils;

public class CityGPSHorizontalActivity extends Activity implements
		ScrollViewListener {

	private ArrayList<GraphicColumModel> data;
	private LinearLayout contentView;
	private RelativeLayout relativoLayout;
	private Context context;
	private LinearLayout aux = null;
	private ObservableScrollView graphicScrollView;
	private ObservableScrollView buttonsScroll;
	private GraphicButtonsView buttons;
	private Button todayBtn;
	private ImageView background;

	private int columWidth;
	private GraphicModel myParcelableObject;

	/**
	 * Slot 0 is always column 0; slots 1 and 2 hold the first two columns whose hour is "00"; later
	 * midnights are not kept.
	 */
	private int[] daysPositions = new int[3];

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ciudad_gps_horizontal);
		contentView = (LinearLayout) findViewById(R.id.contentViewGrafico);

		context = this;
		setViews();
		setListeners();
		// guardo false en preferences
		ConfigurationHelper.saveTipResumeFromActivity(this, false);

		// Any failure while reading the parcelable or building the graphic is swallowed, leaving
		// an empty screen.
		try {
			myParcelableObject = getIntent()
					.getParcelableExtra("parcelable");
			setDaysPositions();
			createData();
			createGraphic();
		} catch (Exception e) {

		}
		ConfigurationHelper.saveTipResumeFromActivity(this, false);
	}

	private void setViews() {
		todayBtn = (Button) findViewById(R.id.todayButton);
		todayBtn.setBackgroundResource(R.drawable.graphic_buttons_background_selected);
		todayBtn.setTextColor(Color.WHITE);
		relativoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutGraphic);
		graphicScrollView = (ObservableScrollView) findViewById(R.id.graphicScrollView);
		graphicScrollView.setSmoothScrollingEnabled(false);
		buttonsScroll = (ObservableScrollView) findViewById(R.id.buttonsScrollView);
		// The buttons strip does not scroll by touch; it only follows the graphic through
		// onScrollChanged.
		buttonsScroll.setEnabled(false);
		background = (ImageView) findViewById(R.id.backgroundImg);
		BackgroundUtil.setBackgroundActivity(background);
	}

	private void setListeners() {
		graphicScrollView.setScrollViewListener(this);
		buttonsScroll.setScrollViewListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Returning to portrait closes this landscape-only view.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.finish();
		}
	}

	private void createData() {
		data = new ArrayList<GraphicColumModel>();
		data.addAll(myParcelableObject.getGraphic());
	}

	/**
	 * Carga y popula el grafico leyendo sus certidumbres asignando los valores a sus respectivos items.
	 */
	private void createGraphic() {
		int maxTemp = getMax();
		int minTemp = getMin();
		LayoutInflater li = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		for (GraphicColumModel cgm : data) {
			// inflo el layoutrelativoLayout de un item del grafico
			LinearLayout columna = (LinearLayout) li.inflate(
					R.layout.graphic_colum, null);
			columna.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// obtengo el texto para la hora y la temperatura
			TextView hora = (TextView) columna.findViewById(R.id.horaGrafico);
			TextView temp = (TextView) columna.findViewById(R.id.tempGrafico);
			ImageView forecastImage = (ImageView)columna.findViewById(R.id.forecastImage);
			ImageView windImage = (ImageView)columna.findViewById(R.id.windImage);
			ImageView rainImage = (ImageView)columna.findViewById(R.id.rainImage);
			TextView rainText = (TextView)columna.findViewById(R.id.rainTv);
			
			LinearLayout contentTemp = (LinearLayout) columna
					.findViewById(R.id.contentTempView);
			// seteo la hora y la temperatura en su respecto campo de texto
			hora.setText(cgm.getHora());
			if(ConfigurationHelper.retrieveTempConf(this)){
					// 0x00BA is appended as the degree mark after the value in either unit.
					temp.setText(cgm.getTemp() + "" + (char) 0x00BA);
			}else{
				int far = (int) UnitConverterUtils.degreesToFarenheit(cgm
						.getTemp());
				temp.setText(far + "" + (char) 0x00BA);	
			}
			forecastImage.setImageResource(cgm.getIconoMeteo());
			windImage.setImageResource(cgm.getIconoViento());
			contentView.addView(columna);
			// aux va a ser la ultima columna a la cual voy a decirle que me avise cuando se aya inflado para poder
			// alinear correctamente las cosas y saber cuando aplicar la configuracion de padding y linea de tempera tura
			aux = contentTemp;

			// When several columns share the max or min they are all highlighted; if max equals
			// min only the max background is used.
			if (cgm.getTemp() == maxTemp) {
				temp.setBackgroundResource(R.drawable.max_temperature_graphic_background);
			} else if (cgm.getTemp() == minTemp) {
				temp.setBackgroundResource(R.drawable.min_temperature_graphic_background);
			}
			if(cgm.getRain()>0){
				rainText.setText(cgm.getRain() +"");	
			}else{
				rainText.setVisibility(View.INVISIBLE);
				rainImage.setVisibility(View.INVISIBLE);
			}
		}

		// With empty data aux is still null here and this throws, which the catch in onCreate
		// absorbs.
		ViewTreeObserver vto = aux.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = aux.getViewTreeObserver();
				// The listener removes itself so paddings and lines are added once, not on every
				// later layout pass.
				obs.removeGlobalOnLayoutListener(this);
				// Paddings must be applied before setLineView, which reads the positions of the
				// temperature labels they move.
				setPaddings();
				setLineView();
			}
		});
	}

	/**
	 * Calcula las posiciones donde se tienen que crear las lineas y los puntos en donde estaran las temperaturas
	 * planteandose como un sistema de dos ejes x e y con sus valores correspondientes
	 */
	protected void setLineView() {
		ArrayList<Point> points = new ArrayList<Point>();
		int[] locations = new int[2];
		int[] positionDays = new int[2];
		// j counts midnight columns; positionDays keeps the first two "00" hours.
		for (int i = 0, j = 0; i < contentView.getChildCount(); i++) {
			LinearLayout columna = (LinearLayout) contentView.getChildAt(i);
			columWidth = columna.getWidth(); // obtengo el ancho de las
												// celdas.
			LinearLayout contentTemp = (LinearLayout) columna
					.findViewById(R.id.contentTempView);
			LinearLayout bottom = (LinearLayout) columna
					.findViewById(R.id.bottonLinearLayout);
			TextView temp = (TextView) columna.findViewById(R.id.tempGrafico);
			TextView hour = (TextView) columna.findViewById(R.id.horaGrafico);
			if (hour.getText().toString().compareTo("00") == 0 && j < positionDays.length) {
				positionDays[j] = i;
				j++;
			}
			temp.getLocationInWindow(locations);
			// Each point is the label's window position lifted by the bottom padding plus half of
			// the bottom block and half the label height.
			points.add(new Point(locations[0], locations[1]
					- contentTemp.getPaddingBottom() - bottom.getHeight() / 2
					- temp.getHeight() / 2));
		}
		GraphLinesView lines = new GraphLinesView(context, points, new Point(
				contentView.getWidth(), contentView.getHeight()), positionDays);
		lines.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Index 0 places the lines beneath the columns.
		relativoLayout.addView(lines, 0);
		buttons = new GraphicButtonsView(this, new Point(
				contentView.getWidth(), 50), positionDays, columWidth);
		buttons.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// vista donde se tendran los botones para la scrollview
		buttonsScroll.addView(buttons);
	}

	/**
	 * Convierte " dp " en " pixels " dependiendo de la resolucion del dispositivo
	 * @param dp int - dp a convertir
	 * @return pixel float
	 */
	private float dpToPixels(int dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the dp scale; at 240 dpi, 10 dp gives 15 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@SuppressWarnings("unused")
	private int getMax() {
		int max = Integer.MIN_VALUE;
		for (GraphicColumModel cgm : data) {
			if (cgm.getTemp() > max) {
				max = cgm.getTemp();
			}
		}
		return max;
	}

	@SuppressWarnings("unused")
	private int getMin() {
		int min = Integer.MAX_VALUE;
		for (GraphicColumModel cgm : data) {
			if (cgm.getTemp() < min) {
				min = cgm.getTemp();
			}
		}
		return min;
	}

	private void setPaddings() {
		int max = getMax();
		int min = getMin();
		int dif = max - min;
		for (int i = 0; i < contentView.getChildCount(); i++) {
			LinearLayout columna = (LinearLayout) contentView.getChildAt(i);
			LinearLayout contentTemp = (LinearLayout) columna
					.findViewById(R.id.contentTempView);
			TextView temp = (TextView) columna
					.findViewById(R.id.tempGrafico);
			int h = contentTemp.getHeight() - temp.getHeight();
			// a flat temperature range leaves every column at the bottom
			int padding = dif == 0 ? 0 : h * (data.get(i).getTemp() - min) / dif;
			contentTemp.setPadding(contentTemp.getPaddingLeft(),
					contentTemp.getPaddingTop(),
					contentTemp.getPaddingRight(), padding);
		}
	}

	/**
	 * Guarda el orden de las celdas para la marcacion de los dias 
	 */
	private void setDaysPositions() {
		int i = 0;
		int j = 1;
		daysPositions[0] = 0;
		for (GraphicColumModel column : myParcelableObject.getGraphic()) {
			if (column.getHora().compareTo("00") == 0 && j < daysPositions.length) {
				daysPositions[j] = i;
				j++;
			}
			i++;
		}
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Both scroll views are moved to the same x so the graphic and buttons stay aligned
		// whichever one scrolled.
		graphicScrollView.scrollTo(x, y);
		buttonsScroll.scrollTo(x, y);
		buttons.setScrollPosition(x);
		buttons.invalidate();
	}

}
