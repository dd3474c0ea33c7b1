/*
 * Wraps a header view and a hidden body view in a clickable card that opens and closes the body
 * with a slide animation. newInstance is the only way to build one, since the constructor is
 * private: it stores both views, inflates the expandable_view layout into the card and puts each
 * view into its frame. The card starts CLOSED. Every click goes through the static listener to
 * toogle, which flips expansionState, swaps the arrow icon and slides the toogle_view frame down
 * or up.
 */
package wenu.com.meter.disaggregated;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import wenu.com.meter.R;
import wenu.com.meter.utilities.SliderAnimation;

public class ExpandableView extends LinearLayout {

    /**
     * expansionState only ever holds CLOSED or OPEN, and toogle reads it to choose the next
     * animation.
     */
    private static final int CLOSED = 0;
    private static final int OPEN = 1;

    private View headerView;
    private View toogleView;

    private Context context;

    private int expansionState;

    /**
     * The header goes into the header_view frame and toogleView into the toogle_view frame, which
     * stays hidden until a click on the card opens it.
     */
    public static ExpandableView newInstance(Context context, View headerView, View toogleView) {
        ExpandableView expandableView = new ExpandableView(context);
        expandableView.context = context;
        expandableView.headerView = headerView;
        expandableView.toogleView = toogleView;
        expandableView.expansionState = CLOSED;
        // Attaching to the card itself (true) makes the inflated layout a child of this
        // LinearLayout, so the findViewById calls below search inside it.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.expandable_view, expandableView, true);

        // One params object is given to both children, so each one fills its frame and is centred
        // in it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        headerView.setLayoutParams(layoutParams);
        toogleView.setLayoutParams(layoutParams);

        FrameLayout headerContainer = (FrameLayout) expandableView.findViewById(R.id.header_view);
        headerContainer.addView(headerView);
        ((FrameLayout) expandableView.findViewById(R.id.toogle_view)).addView(toogleView);
        // The listener is set on the card itself, which is why onClick can cast the clicked view
        // back to ExpandableView.
        expandableView.setOnClickListener(new ExpandableViewOnClickListener());
        return expandableView;
    }

    private ExpandableView(Context context) {
        super(context);
    }

    private void toogle() {
        ImageView buttonExpand = (ImageView) findViewById(R.id.button_expand);
        // When OPEN, the body slides up and the icon changes to "expand more". Otherwise it slides
        // down and shows "expand less", so the icon always points to the next action.
        if (this.expansionState == OPEN) {
            buttonExpand.setImageResource(R.drawable.ic_expand_more_grey600_24dp);
            SliderAnimation.slideUp(context, findViewById(R.id.toogle_view));
            this.expansionState = CLOSED;
        } else {
            buttonExpand.setImageResource(R.drawable.ic_expand_less_black_24dp);
            SliderAnimation.slideDown(context, findViewById(R.id.toogle_view));
            this.expansionState = OPEN;
        }
    }

    private static class ExpandableViewOnClickListener implements View.OnClickListener {

        public ExpandableViewOnClickListener() {
            super();
        }

        @Override
        public void onClick(View v) {
            ExpandableView expandableView = (ExpandableView) v;
            expandableView.toogle();
        }

    }


}
