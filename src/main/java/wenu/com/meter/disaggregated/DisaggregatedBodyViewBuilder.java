/*
 * Builds the body view for one appliance entry of DisaggregatedModel: a title followed by one row
 * per hint. Each row has a button that opens a dialog showing that hint's description. The
 * constructor copies the type and the two hint lists out of the model. build inflates the layouts
 * and wires the buttons, and each call creates new views.
 */
package wenu.com.meter.disaggregated;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import wenu.com.meter.R;

class DisaggregatedBodyViewBuilder{
    private final Context context;
    private final String type;
    /**
     * These lists are parallel: the description at index i belongs to the hint at index i, in the
     * order DisaggregatedModel.setEnergyElements filled them.
     */
    private final ArrayList<String> hints, hintsDescription;

    public DisaggregatedBodyViewBuilder(Context context, DisaggregatedModel.EnergyElementModel energyElementModel){

        this.context = context;
        type = energyElementModel.getType();
        hints = energyElementModel.getHints();
        hintsDescription = energyElementModel.getHintsDescription();
    }

    public View build(){
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated with no parent, so the caller must attach the returned view
        // itself.
        LinearLayout energyBody = (LinearLayout)layoutInflater.inflate(R.layout.energy_element_body, null);
        setTitle(energyBody);

        int index = 0;

        View energyElement;

        for (String s : hints) {
            energyElement = layoutInflater.inflate(R.layout.energy_element_hint, null);
            // index walks hintsDescription in step with the for-each over hints. A descriptions
            // list shorter than hints would throw IndexOutOfBoundsException here.
            setHintAndHintDescription(energyElement, s, hintsDescription.get(index));
            energyBody.addView(energyElement);
            index++;
        }

        return energyBody;
    }

    private void setTitle(View energyBody){
        TextView title = energyBody.findViewById(R.id.title);
        title.setText(titleSelector());
    }

    /**
     * hintDescription is final so the click listener below can capture it, which means each button
     * shows only its own row's description.
     */
    private void setHintAndHintDescription(View energyElement, String hint, final String hintDescription){
        TextView textHint = energyElement.findViewById(R.id.hint);
        textHint.setText(hint);

        FancyButton fancyButton = energyElement.findViewById(R.id.hint_button);
        fancyButton.setText("+ info");
        fancyButton.setBackgroundColor(Color.parseColor("#71C945"));
        fancyButton.setFocusBackgroundColor(Color.parseColor("#bfe156"));
        fancyButton.setTextSize(14);
        fancyButton.setRadius(30);

        fancyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context);
                // Lets the user close the dialog by touching outside it.
                sweetAlertDialog.setCanceledOnTouchOutside(true);
                sweetAlertDialog.setTitleText("Hint");
                sweetAlertDialog.setContentText(hintDescription);
                sweetAlertDialog.show();
            }
        });
    }

    /**
     * Maps the API's appliance type key to the Spanish label shown as the title, and turns any
     * unknown key into "Desconocido". DisaggregatedHeaderViewBuilder has the same mapping, so a
     * new type needs a case in both.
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
