// Stand-in for the embedded VM's ej.bon.Timer: a daemon timer thread (java.util.Timer).
package ej.bon;

public class Timer extends java.util.Timer {

	public Timer() {
		super("ej.bon.Timer", true);
	}
}
