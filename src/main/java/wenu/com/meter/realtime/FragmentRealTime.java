/*
 * Shows the live power draw on an arc gauge, along with the hourly cost and this month's energy,
 * cost and CO2. The fragment owns a RealTimeModel and acts as its Observer. The model calls
 * update(0) when a new reading or a refresh arrives and update(1) after a meter switch. The
 * fragment is retained, so the model and its polling survive rotations. onCreateView hands the
 * model the new context, onResume restarts polling if its thread ended, and onDestroy stops the
 * model.
 */
package wenu.com.meter.realtime;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import java.text.DecimalFormat;

import wenu.com.meter.Observer;
import wenu.com.meter.R;

public class FragmentRealTime extends Fragment implements Observer {

    /* Objetos para grafica con velocimetro */
    private ArcProgress mGaugeView;

    /**
     * Shows the rounded wattage with a "W" suffix.
     */
    TextView volts_value;
    private View mainView;

    /**
     * Created once in onCreate. Because the instance is retained, the same model is kept across
     * rotations while the views are rebuilt.
     */
    private RealTimeModel realTimeModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
        // The constructor fetches the daily stats and starts polling before any view exists.
        this.realTimeModel = new RealTimeModel(this, getContext());

        /* Llenar las estadisticas del mes al crear el fragmento */
        realTimeModel.retrieveMonthStats();
        realTimeModel.getMonthMoney();
        Log.d("FRAGMENT REALTIME", String.valueOf(realTimeModel.getMonthEnergy()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_real_time, container, false);
        // The retained model outlives the activity it was created with.
        realTimeModel.setContext(getContext());

        mGaugeView = (ArcProgress) rootView.findViewById(R.id.gauge_view);
        volts_value = (TextView) rootView.findViewById(R.id.volts_value);

        // The gauge stays hidden until the first online reading in update makes it visible.
        mGaugeView.setVisibility(View.INVISIBLE);
        this.mainView = rootView;

        // setMonthStats looks up its views through mainView, so this call must come after mainView
        // is assigned.
        setMonthStats();

        return rootView;
    }

    /* Al volver a la pantalla se vuelve a empezar el request al medidor */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("RealTimeFragment", "Resumed");
        /* chequear estado del hilo de comunicacion */
        realTimeModel.checkRestartThread();
        realTimeModel.getMonthMoney();
        Log.d("FRAGMENT REALTIME", String.valueOf(realTimeModel.getMonthEnergy()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This ends this model's polling loop and its updater callbacks so that a destroyed screen
        // is no longer updated.
        realTimeModel.stop();
    }

    /* Override para actualizar informacion en fragmento */
    @Override
    public void update(int toDo) {
        // 0 means a new reading or a refresh, and 1 means a meter switch. Any other code is
        // ignored.
        switch (toDo){
            /* Act on received new data from meter*/
            case 0:
                /* Si la vista esta creada */
                if (getView() != null) {
                /* si el medidor esta encendido */
                    if(realTimeModel.isAlive()) {
                    /* hacer visible datos de medicion */
                        mainView.findViewById(R.id.meterOnlineLayout).setVisibility(View.VISIBLE);
                        mainView.findViewById(R.id.meterOfflineLayout).setVisibility(View.GONE);
                        mGaugeView.setVisibility(View.VISIBLE);
                    /* sacar datos de medicion */
                        float watts = realTimeModel.getLastWattage();
                        float money = realTimeModel.getLastMoney();

                        if (mGaugeView != null) {
                            /* Darle un nuevo valor al gauge */
                            mGaugeView.setMax(10000);
                            if (watts < 1000) {
                                mGaugeView.setFinishedStrokeColor(getResources().getColor(R.color.gaugeGreen));
                            } else if (watts < 5000) {
                                mGaugeView.setFinishedStrokeColor(getResources().getColor(R.color.gaugeYellow));
                            } else {
                                mGaugeView.setFinishedStrokeColor(getResources().getColor(R.color.gaugeRed));
                            }
                            // Rounds to the nearest whole watt, so 1234.6 shows as "1235W" and as
                            // gauge progress 1235.
                            int value = Math.round(watts);
                            volts_value.setText(value + "W");
                            mGaugeView.setProgress(value);
                            TextView tv = (TextView) mainView.findViewById(R.id.pullMoney);
                            // The format uses the default locale with two decimals; for example,
                            // 0.5 becomes "0.50 $/hr".
                            tv.setText(String.format("%.2f", money) + " $/hr");
                            mGaugeView.setArcAngle(190);
                            /* traer todos los datos al frente para que se vean sobre el gauge */
                            mainView.findViewById(R.id.meterData).bringToFront();


                        }
                    } else {
                        mainView.findViewById(R.id.meterOnlineLayout).setVisibility(View.GONE);
                        mainView.findViewById(R.id.meterOfflineLayout).setVisibility(View.VISIBLE);
                    }
                }
                break;
            /* act on meter switch */
            case 1:
                // After a meter switch the month figures belong to the new meter, so they are
                // redrawn before the same gauge refresh that case 0 does.
                setMonthStats();
                if (getView() != null) {
                    if(realTimeModel.isAlive()) {
                        mainView.findViewById(R.id.meterOnlineLayout).setVisibility(View.VISIBLE);
                        mainView.findViewById(R.id.meterOfflineLayout).setVisibility(View.GONE);
                        mGaugeView.setVisibility(View.VISIBLE);
                        /* Taking data out of the meter */
                        float watts = realTimeModel.getLastWattage();
                        float money = realTimeModel.getLastMoney();

                        if (mGaugeView != null) {
                            /* Setting the maximum for the arc*/
                            mGaugeView.setMax(10000);
                            if (watts < 1000) {
                                mGaugeView.setFinishedStrokeColor(getResources().getColor(R.color.gaugeGreen));
                            } else if (watts < 5000) {
                                mGaugeView.setFinishedStrokeColor(getResources().getColor(R.color.gaugeYellow));
                            } else {
                                mGaugeView.setFinishedStrokeColor(getResources().getColor(R.color.gaugeRed));
                            }
                            int value = Math.round(watts);
                            mGaugeView.setProgress(value);
                            volts_value.setText(value + "W");
                            TextView tv = (TextView) mainView.findViewById(R.id.pullMoney);
                            tv.setText(String.format("%.2f", money) + " $/hr");
                            mGaugeView.setArcAngle(190);
                            mainView.findViewById(R.id.meterData).bringToFront();

                        }
                    } else {
                        mainView.findViewById(R.id.meterOnlineLayout).setVisibility(View.GONE);
                        mainView.findViewById(R.id.meterOfflineLayout).setVisibility(View.VISIBLE);
                    }
                }
                break;
        }

    }

    private void setMonthStats() {
        // Rounds first and then divides as integers, so the result is truncated for the kWh label.
        // For example, 12345.6 becomes 12346 and then 12.
        int excactMonthEnergy = Math.round(realTimeModel.getMonthEnergy());
        excactMonthEnergy = excactMonthEnergy / 1000;
        double exactMonthPrice = realTimeModel.getMonthMoney();
        // Price is divided as a double, so 45678 becomes 45.678. The "#,###" pattern then shows
        // "46" using DecimalFormat's half-even rounding, with the locale's grouping separator for
        // larger sums.
        exactMonthPrice = exactMonthPrice/1000;
        int exactMonthCO2 = Math.round(realTimeModel.getMonthCO2());
        // Same truncation as energy: 8700.4 becomes 8700 and then 8.
        exactMonthCO2 = exactMonthCO2 / 1000;
        TextView thisMonthEnergy = (TextView)  mainView.findViewById(R.id.thisMonthEnergy);
        TextView thisMonthPrice = (TextView)  mainView.findViewById(R.id.thisMonthPrice);
        TextView thisMonthCO2 = (TextView)  mainView.findViewById(R.id.thisMonthCO2);

        DecimalFormat df = new DecimalFormat("#,###");
        String actual_currency = df.format(exactMonthPrice);
        thisMonthEnergy.setText(excactMonthEnergy+" kWh");
        // subindices del CO2 en HTML
        String tex="CO<sub><small>2</small></sub>: "+exactMonthCO2+"kgCO<sub><small>2e</small></sub>";
        // Html.fromHtml turns the sub tags into subscripts for the 2 and 2e.
        thisMonthCO2.setText(Html.fromHtml(tex));
        thisMonthPrice.setText("Costo: $" + actual_currency);

    }

}
