/*
 * Single-method callback that receives an int code from its subject.
 */
package wenu.com.meter;

public interface Observer {

    public void update(int dataAvailable);

}
