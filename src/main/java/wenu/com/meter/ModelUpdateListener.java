/*
 * Callbacks for periodic timeout ticks and for a change of meter id.
 */
package wenu.com.meter;

public interface ModelUpdateListener{


    static final int FIFTEEN_MINUTES =1;


    public void timeout(int informationType);

    public void meterChanged(final String meterID);

}
