/*
 * A lifecycle contract: implementers begin work on start and end it on stop.
 */
package unnamed;

public interface StartStopListener {

	void start();

	void stop();

}
