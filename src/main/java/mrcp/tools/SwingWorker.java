package mrcp.tools;

/**
 * Fuehrt construct() in einem eigenen Thread aus; der Thread startet beim Erzeugen.
 */
public abstract class SwingWorker {

    public abstract Object construct();

    public SwingWorker() {
        new Thread(this::construct).start();
    }
}
