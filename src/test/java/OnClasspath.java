/* A default-package macro that is also on the test classpath, so the parent loader finds it first. */
public class OnClasspath implements Runnable {
    /**
     * Empty body: the test checks only the loader message, not output.
     */
    public void run() {
    }
}
