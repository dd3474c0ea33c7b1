/*
 * Hands out a fixed color for each appliance type string and remembers every color handed out, in
 * call order. Each getColor call appends the color it returns to a list that colorsTaken exposes,
 * so repeated types appear once per call.
 */
package wenu.com.meter.disaggregated;

import android.graphics.Color;

import java.util.ArrayList;

class ColorPoolStack {
    private ArrayList<Integer> colores;
    /**
     * Always equals the size of colores, because each getColor call adds one entry and increments
     * it once. Adding at this index therefore appends.
     */
    private int colorIndex;

    public ColorPoolStack(){
        colorIndex = 0;
        colores = new ArrayList<>();
    }

    public int getColor(String type) {
        int toReturn;

        switch (type) {
            case "refrigerator":
                colores.add(colorIndex, Color.rgb(255, 84, 0));
                toReturn = Color.rgb(255, 84, 0);
                break;
            case "stand_by":
                colores.add(colorIndex, Color.rgb(63, 168, 216));
                toReturn = Color.rgb(63, 168, 216);
                break;
            case "lightning":
                colores.add(colorIndex, Color.rgb(255, 155, 0));
                toReturn = Color.rgb(255, 155, 0);
                break;
            case "microwave":
                colores.add(colorIndex, Color.rgb(66, 187, 193));
                toReturn = Color.rgb(66, 187, 193);
                break;
            case "oven":
                colores.add(colorIndex, Color.rgb(227, 209, 0));
                toReturn = Color.rgb(227, 209, 0);
                break;
            case "washing_machine":
                colores.add(colorIndex, Color.rgb(188, 204, 0));
                toReturn = Color.rgb(188, 204, 0);
                break;
            case "water_heater":
                colores.add(colorIndex, Color.rgb(60, 122, 206));
                toReturn = Color.rgb(60, 122, 206);
                break;
            case "heating":
                colores.add(colorIndex, Color.rgb(255, 121, 0));
                toReturn = Color.rgb(255, 121, 0);
                break;
            case "termo_electrico":
                colores.add(colorIndex, Color.rgb(255, 181, 0));
                toReturn = Color.rgb(255, 181, 0);
                break;
            // Every type without a case of its own shares this color, so two unknown types get the
            // same value.
            default:
                colores.add(colorIndex, Color.rgb(255, 209, 128));
                toReturn = Color.rgb(255, 209, 128);
                break;
        }

        colorIndex++;

        return toReturn;
    }

    public ArrayList<Integer> colorsTaken(){
        // With nothing taken, a new empty list is returned. Otherwise the internal list itself is
        // returned, so changes a caller makes to it also show in later results.
        if(colorIndex == 0){
            return new ArrayList<>();
        }
        return colores;
    } 
}
