/*
 * Progress counter that a worker advances and a monitor polls.
 */
package ixvalio;

public interface Measurable{
	public void increment();
	public int getProgress();
	public String getActivity();
	public void stopTask();
}
