package wenu.comunicationService;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ComunicationService implements Serializable {

    private final String user_agent="Mozilla/5.0";
    /**
     * The pool gets one thread per available processor, counted when the instance is created.
     */
    private final int THREADS = Runtime.getRuntime().availableProcessors();
    private ExecutorService executor = Executors.newFixedThreadPool(THREADS);


    public ComunicationService() {
    }


}
