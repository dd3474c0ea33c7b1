/*
 * Builds the header view for one appliance entry: its icon, a colored bar, the money and energy
 * cost, and a title. The constructor takes the figures and the type from the EnergyElementModel,
 * plus an icon resource and a color chosen by the caller. build inflates the layout and fills each
 * part in turn.
 */
package wenu.com.meter.disaggregated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import wenu.com.meter.R;

class DisaggregatedHeaderViewBuilder {

    private final Context context;
    private final int imageResource, color;
    private final float percentage, costMoney, costEnergy;
    private final String type;

    public DisaggregatedHeaderViewBuilder(Context context, DisaggregatedModel.EnergyElementModel energyElementModel,
                                          int imageResource, int color) {

        this.context = context;
        this.imageResource = imageResource;
        percentage = energyElementModel.getPercentage();
        costMoney = energyElementModel.getMoneyCost();
        costEnergy = energyElementModel.getEnergyCost();
        type = energyElementModel.getType();
        this.color = color;

    }

    public View build() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so the caller attaches the returned view.
        View energyHeader = layoutInflater.inflate(R.layout.energy_element_header, null);

        setIcon(energyHeader);
        setRoundProgressBar(energyHeader);
        setCost(energyHeader);
        setTittle(energyHeader);

        return energyHeader;
    }

    private void setIcon(View energyHeader) {
        ImageView icon = energyHeader.findViewById(R.id.energy_icon);
        icon.setImageResource(imageResource);
    }

    private void setRoundProgressBar(View energyHeader) {
        // The bar is created in code instead of coming from the layout, and is added to
        // progress_bar_holder. Each build adds one bar to its newly inflated holder.
        RoundCornerProgressBar roundCornerProgressBar = new RoundCornerProgressBar(context, null);
        roundCornerProgressBar.invalidate();
        roundCornerProgressBar.setRadius(5);

        roundCornerProgressBar.setProgressColor(color);

        // Max and progress are both 1, so the bar is always drawn full and only its color differs
        // between entries.
        roundCornerProgressBar.setMax(1);
        roundCornerProgressBar.setProgress(1);

        FrameLayout progressBarHolder = energyHeader.findViewById(R.id.progress_bar_holder);
        progressBarHolder.addView(roundCornerProgressBar);
    }

    private void setCost(View energyHeader) {
        TextView textCost = energyHeader.findViewById(R.id.cost_money);
        // The cast binds before the division, so this is integer division that truncates: a
        // costMoney of 2500.7 becomes 2500, then 2, shown as "$2".
        textCost.setText("$" + String.valueOf((int) costMoney / 1000));

        // Values of 1000 and above are shown in kWh and truncated the same way, so 1500 gives "1
        // kWh". A value of 999.9 stays below the cutoff and gives "999 Wh".
        if (costEnergy >= 1000) {
            TextView costTypeTextView = energyHeader.findViewById(R.id.cost_energy);
            costTypeTextView.setText(String.valueOf((int) costEnergy / 1000) + " kWh");
        } else {
            TextView costTypeTextView = energyHeader.findViewById(R.id.cost_energy);
            costTypeTextView.setText(String.valueOf((int) costEnergy) + " Wh");
        }
    }

    private void setTittle(View energyHeader) {
        TextView title = energyHeader.findViewById(R.id.txtvTypeEnergyElement);
        title.setText(titleSelector());
    }

    /**
     * Same type-to-label mapping as DisaggregatedBodyViewBuilder.titleSelector. Unknown keys get
     * "Desconocido".
     */
    private String titleSelector(){
        String toReturn;
        switch(type){
            case "refrigerator":
                toReturn = "Refrigerador";
                break;
            case "stand_by":
                toReturn = "Stand By";
                break;
            case "lightning":
                toReturn = "Iluminación";
                break;
            case "microwave":
                toReturn = "Microondas";
                break;
            case "oven":
                toReturn = "Horno";
                break;
            case "washing_machine":
                toReturn = "Lavadora";
                break;
            case "water_heater":
                toReturn = "Hervidor";
                break;
            case "heating":
                toReturn = "Estufa Eléctrica";
                break;
            case "termo_electrico":
                toReturn = "Calentador de Agua";
                break;
            default:
                toReturn = "Desconocido";
                break;
        }
        return toReturn;
    }
}
