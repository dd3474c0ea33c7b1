/*
 * Shows how energy use splits across appliances for a date range: a pie chart of percentages,
 * total cost and energy in the chart centre, and one expandable card per appliance.
 * DisaggregatedModel supplies the data and calls update(int) as this fragment's Observer. update
 * removes the previous pass's views, then draws the centre text, then the cards, and then the
 * chart. The chart reuses the colours that ColorPoolStack handed out while the cards were built,
 * so slices match cards. Date choices from the dialog or the range picker reach the model through
 * dateChange, and a progress bar replaces the content until the model reports it is ready.
 */
package wenu.com.meter.disaggregated;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.Calendar;

import wenu.com.meter.ModelUpdaterSingleton;
import wenu.com.meter.Observer;
import wenu.com.meter.R;
import wenu.com.meter.utilities.DatePicker;
import wenu.com.meter.utilities.DateRangePickerFragment;
import wenu.com.meter.utilities.DateRangePickerListener;
import wenu.com.meter.utilities.DateUtils;

public class FragmentDisaggregated extends Fragment implements Observer, DateRangePickerListener {

    /**
     * Percentages below 5 get neither a slice nor a card; for example 4.9 is hidden and 5.0 is
     * shown.
     */
    private static final double MINIMUM_PERCENTAGE_TO_SHOW = 5D;

    private DisaggregatedModel disaggregatedModel;

    private View view;
    private PieChart chart;
    private View lastRuler;
    private DatePicker datePicker;
    private boolean waiting;
    /**
     * Holds every card and ruler added by the last drawing pass, so the next update can remove
     * exactly those from the layout.
     */
    private ArrayList<View> energyCardViews ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps disaggregatedModel across configuration changes; the Bundle
        // path below covers process restore.
        setRetainInstance(true);
        if(savedInstanceState != null){
            // On restore the deserialized model is wired up again: it is re-registered with
            // ModelUpdaterSingleton, pointed back at this fragment, and asked to notify once it is
            // ready.
            disaggregatedModel = (DisaggregatedModel) savedInstanceState.get("disaggregatedModel");
            ModelUpdaterSingleton.getInstance(getContext()).registerListener(disaggregatedModel);
            disaggregatedModel.setObserver(this);
            disaggregatedModel.updateObserverOnReady();
        } else {
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            // Both ends of the first range are passed through DateUtils.clearLessThanDay before
            // the model is built.
            DateUtils.clearLessThanDay(startDate);
            DateUtils.clearLessThanDay(endDate);
            disaggregatedModel = new DisaggregatedModel(startDate, endDate, getContext(), this);
            // No view exists yet, so this call only sets the waiting flag. The call in
            // onCreateView applies it to the widgets.
            checkWait();
        }
        datePicker = new DatePicker(getContext(),getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_disaggregated, container, false);
        // Now that the view exists, this shows the progress bar or the content according to the
        // model's current readiness.
        checkWait();
        CardView dateCard = (CardView) view.findViewById(R.id.date_card);
        dateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSelectionDialogBuilder();
            }
        });

        //encargado del grafico
        chart = (PieChart) view.findViewById(R.id.chart);
        // configuracion del grafico
        chart.setDescription("");
        //se evita la rotacion del grafico
        chart.setRotationEnabled(false);
        //mensaje a mostrar en espera de datos
        chart.setNoDataText("Cargando...");

        // The list is created here, before the model is asked to notify, so update always finds
        // it.
        energyCardViews = new ArrayList<>();

        //indicar al modelo que se cargo el fragment
        disaggregatedModel.updateObserverOnReady();
        //retorna la vista
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("disaggregatedModel", disaggregatedModel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the model from ModelUpdaterSingleton when the fragment is destroyed.
        ModelUpdaterSingleton.getInstance(getContext()).unregisterListener(disaggregatedModel);
    }

    @Override
    public void update(int what) {
        // Notifications that arrive before onCreateView, or after the fragment is detached, are
        // ignored.
        if(view== null || getContext() == null) return;
        LinearLayout parentLayout= ((LinearLayout) view.findViewById(R.id.layout));

        // Removes the previous pass's cards and rulers first, so repeated updates do not stack
        // duplicate cards.
        for (View energyCardView : energyCardViews) {
            parentLayout.removeView(energyCardView);
        }
        energyCardViews.clear();

        if(disaggregatedModel.isSuccess()) {
            view.findViewById(R.id.no_data).setVisibility(View.GONE);
            view.findViewById(R.id.data).setVisibility(View.VISIBLE);
            drawConsumo();
            // Cards are built before the chart because building them assigns each element's colour
            // in the pool, and drawChart then takes those colours.
            ColorPoolStack colorPoolStack = drawEnergyElementConsumptions();
            drawChart(colorPoolStack.colorsTaken());

        } else {
            view.findViewById(R.id.data).setVisibility(View.GONE);
            view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        }
        drawDates();
        checkWait();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void dateChange(Calendar startDate, Calendar endDate) {
        // The model reloads for the new range, and checkWait shows the progress bar while it is
        // not ready.
        disaggregatedModel.setDates(startDate, endDate);
        checkWait();
    }

    private void drawChart(ArrayList<Integer> colors){
        ArrayList<DisaggregatedModel.EnergyElementModel> energyElements = disaggregatedModel.getEnergyElements();
        ArrayList<Entry> yVals1 = new ArrayList<>();
        // colors holds one colour per element; a slice takes the colour of its own element.
        ArrayList<Integer> sliceColors = new ArrayList<>();
        // i counts only the slices kept, while element counts every element so it can index
        // colors. For example, with percentages 40, 3 and 57, the entries get x-values 0 and 1 and
        // take colors 0 and 2.
        int i = 0;
        int element = 0;
        for (DisaggregatedModel.EnergyElementModel energyElement : energyElements ) {
            // Threshold is inclusive here and for the cards, so slices and cards match.
            if(energyElement.getPercentage() >= MINIMUM_PERCENTAGE_TO_SHOW) {
                Entry entry = new Entry(energyElement.getPercentage(), i);
                Bitmap icon = BitmapFactory.decodeResource(getContext().getResources(), iconSelector(energyElement.getType()));
                entry.setIcon(icon);
                yVals1.add(entry);
                sliceColors.add(colors.get(element));
                i++;
            }
            element++;
        }

        ArrayList<String> xVals = new ArrayList<>();
        // PieData takes one x label per entry, so one "ICON" label is added for each kept slice.
        int amountOfPieChartElements = yVals1.size();
        if( amountOfPieChartElements != 0)
            for (int j = 0 ; j < amountOfPieChartElements ; j++)
                xVals.add("ICON");


        //se crea el dataset, le ponemos espacio y colores
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(sliceColors);

        //agregamos los porcentajes
        PieData data = new PieData(xVals,dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        chart.setData(data);

        //configurando la leyenda
        Legend legend=chart.getLegend();
        legend.setEnabled(false);
        //actualizacion del grafico
        chart.highlightValues(null);
        chart.invalidate();
        chart.animateX(1300);
    }

    private void drawDates(){
        TextView dateText = (TextView) view.findViewById(R.id.date_text);
        Calendar startDate = disaggregatedModel.getStartDate();
        Calendar endDate = disaggregatedModel.getEndDate();
        // Calendar.MONTH starts at 0, so 1 is added to show month numbers from 1 to 12; the result
        // reads day/month/year - day/month/year.
        dateText.setText(startDate.get(Calendar.DAY_OF_MONTH)+"/"+(startDate.get(Calendar.MONTH)+1)+"/"+startDate.get(Calendar.YEAR) + " - " +
                endDate.get(Calendar.DAY_OF_MONTH)+"/"+(endDate.get(Calendar.MONTH)+1)+"/"+endDate.get(Calendar.YEAR)
        );
    }

    private void drawConsumo(){
        // SE LE COLOCAN LAS PROPIEDADES AL COLOR
        chart.setCenterTextColor(Color.parseColor("#308D00"));
        chart.setCenterTextSize(35f);
        //SE REDONDEA EL COSTO Y SE LE SACAN LOS DECIMALES
        int costo = (int) disaggregatedModel.getConsumptionMoney()/1000;
        // ESTA VARIABLE SE USA PARA UNA PARTE DEL TEXTO QUE SE MUESTRA DIFERENTE EN TAMAÑO Y COLOR
        String kWh = " Wh";
        // VARIABLE DONDE SE REDONDEA SIN DECIMALES
        String consumo;
        //CADA MEDICION ES EN Wh CUANDO SE MUESTRAN LOS MILES CAMBIA A kWh Y SE LE ASIGNA EL kWh AL TEXTO
        if(disaggregatedModel.getConsumptionEnergy() >= 1000){
            consumo = String.valueOf((int) disaggregatedModel.getConsumptionEnergy()/1000);
            kWh= " kWh";
        }else{
            consumo = String.valueOf((int)disaggregatedModel.getConsumptionEnergy());
        }

        // SE CREA EL TEXTO CON EL CAMBIO DE LINEA Y SALTOS DE LINEA
        SpannableString ss = new SpannableString("$"+costo+"\n\n"+consumo+kWh);
        // usamos el 1/10 del tamaño que ya tenia
        ss.setSpan(new RelativeSizeSpan(0.1f), ("$"+costo).length(), ("$"+costo+"\n\n").length(), 0);
        // usamos el 1/2 del tamaño que ya tenia
        ss.setSpan(new RelativeSizeSpan(.5f), ("$"+costo+"\n\n").length(), ss.length(), 0);
        // le damos color al segundo texto aprovechando el saltito de linea del centro
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ffc400")), ("$"+costo+"\n\n").length(), ss.length(), 0);
        // SE LE ASIGNA EL TEXTO AL GRAFICO PARA QUE LO MUESTRE
        chart.setCenterText(ss);
    }

    private ColorPoolStack drawEnergyElementConsumptions() {
        ColorPoolStack colorPoolStack = new ColorPoolStack();
        ArrayList<DisaggregatedModel.EnergyElementModel> energyElements = disaggregatedModel.getEnergyElements();
        // Each element asks the pool for the colour of its type, and every element, even one under
        // the threshold, goes through addEnergyElementConsumption.
        for (DisaggregatedModel.EnergyElementModel energyElement : energyElements ) {
            Log.d("COLOR TYPE ***", String.valueOf(energyElement.getType()));
            int color = colorPoolStack.getColor(energyElement.getType());
            Log.d("COLOR VALOR ***", String.valueOf(color));
            addEnergyElementConsumption(energyElement, color);
        }
        return colorPoolStack;
    }

    private void addEnergyElementConsumption(DisaggregatedModel.EnergyElementModel energyElementModel, int color){
        LinearLayout parentLayout= ((LinearLayout) view.findViewById(R.id.layout));
        // The first call puts a divider at the top. Later calls first take out the view stored in
        // lastRuler, and a new divider goes in only after a card is added.
        if(lastRuler == null){
            addRuler(parentLayout);
        } else {
            parentLayout.removeView(lastRuler);
        }

        // Elements under the threshold add no card, so for those the removed ruler is not put
        // back.
        if(getContext() != null && energyElementModel.getPercentage() >= MINIMUM_PERCENTAGE_TO_SHOW) {
            DisaggregatedHeaderViewBuilder headerViewBuilder = new DisaggregatedHeaderViewBuilder
                    (getContext(), energyElementModel, iconSelector(energyElementModel.getType()), color);
            DisaggregatedBodyViewBuilder bodyViewBuilder = new DisaggregatedBodyViewBuilder(
                    getContext(), energyElementModel);
            ExpandableView expandableView = ExpandableView.newInstance(getContext(),
                    headerViewBuilder.build(), bodyViewBuilder.build());
            energyCardViews.add(expandableView);

            parentLayout.addView(expandableView);
            lastRuler = addRuler(parentLayout);
        }
    }

    /**
     * Adds a 2-pixel-high grey divider across the full width and records it in energyCardViews, so
     * the next update removes it too.
     */
    private View addRuler(ViewGroup parentLayout) {
        View ruler = new View(getContext());
        ruler.setBackgroundColor(Color.parseColor("#D3D3D3"));
        parentLayout.addView(ruler, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        energyCardViews.add(ruler);
        return view;
    }

    private void checkWait(){
        // Readiness alone decides whether the progress bar or the scroll view is shown.
        if(disaggregatedModel.isReady()){
            disableWait();
        } else {
            enableWait();
        }
    }

    private void enableWait(){
        waiting = true;
        // The flag is always set, but the widgets are only toggled once onCreateView has inflated
        // the view.
        if(view != null) {
            view.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            view.findViewById(R.id.scrollView).setVisibility(View.GONE);
        }
    }

    private void disableWait(){
        waiting = false;
        if(view != null) {
            view.findViewById(R.id.progressbar).setVisibility(View.GONE);
            view.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
        }
    }

    private void dateSelectionDialogBuilder(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Seleccione Periodo");
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final CharSequence charSequenceItems[] = new CharSequence[]{"Mes Anterior", "Semana Anterior", "Hoy","Personalizado"};
        // -1 means no item is preselected. Choosing an item applies it at once and closes the
        // dialog.
        builder.setSingleChoiceItems(charSequenceItems, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar endDate = Calendar.getInstance();
                Calendar startDate = Calendar.getInstance();
                switch (which) {
                    case 0://Mes anterior
                        // Each preset keeps the current moment as the end and moves only the start
                        // back: one month here, and one week for WEEK_OF_MONTH below.
                        startDate.add(Calendar.MONTH, -1);
                        dateChange(startDate, endDate);
                        dialog.dismiss();
                        break;
                    case 1://Semana anterior
                        startDate.add(Calendar.WEEK_OF_MONTH, -1);

                        dateChange(startDate, endDate);
                        dialog.dismiss();
                        break;
                    case 2://hoy
                        // Only the hour is set to 0; minutes and seconds keep their current
                        // values.
                        startDate.set(Calendar.HOUR_OF_DAY,0);
                        dateChange(startDate, endDate);
                        dialog.dismiss();
                        break;
                    case 3://Seleccionar rango

                        Calendar minDate = Calendar.getInstance();
                        minDate.add(Calendar.YEAR, -1);
                        // The picker allows dates from one year back up to now and starts on the
                        // model's current range. It gets this fragment as its
                        // DateRangePickerListener, so its result comes back through dateChange.
                        DateRangePickerFragment dateRangePickerFragment = DateRangePickerFragment.init(FragmentDisaggregated.this, endDate, minDate,disaggregatedModel.getStartDate(),disaggregatedModel.getEndDate());
                        dateRangePickerFragment.show(FragmentDisaggregated.this.getActivity().getSupportFragmentManager(), "datePicker");
                        dialog.dismiss();
                        break;

                }

            }
        });
        builder.show();
    }

    private int iconSelector(String type){
        // Maps each known appliance type to its drawable; any other type string falls back to the
        // plug icon.
        switch (type){
            case "refrigerator":
                return  R.drawable.dissagregated_fridge;
            case "lightning":
                return  R.drawable.dissagregated_light;
            case "stand_by":
                return  R.drawable.disaggregated_standby;
            case "microwave":
                return  R.drawable.dissagregated_microwave;
            case "oven":
                return  R.drawable.dissagregated_oven;
            case "washing_machine":
                return  R.drawable.dissagregated_washing_machine;
            case "water_heater":
                return  R.drawable.dissagregated_water_heater;
            case "heating":
                return  R.drawable.disaggregated_heating;
            case "termo_electrico":
                return  R.drawable.disaggregated_termo_electrico;
        }
        return  R.drawable.dissagregated_plug;
    }
}
