// Stand-in for the simulator's dynamic-feature transfer: collects the bytes sent for each open transfer.
package ist.s3;

import iceTea.lang.Memories;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class Fs3Manager {

	private final HashMap<Integer, ByteArrayOutputStream> transfers = new HashMap<>();
	private final HashMap<Integer, byte[]> received = new HashMap<>();
	private int next = 1;

	public int openTransfer() {
		transfers.put(next, new ByteArrayOutputStream());
		return next++;
	}

	public void transfer(int transferId, int buffer, int length) {
		ByteArrayOutputStream out = transfers.get(transferId);
		if (out != null) {
			out.write(Memories.byteMemory, buffer, length);
		}
	}

	/** Closes a transfer; returns the number of bytes received, -1 for an unknown transfer. */
	public int closeTransfer(int transferId) {
		ByteArrayOutputStream out = transfers.remove(transferId);
		if (out == null) {
			return -1;
		}
		received.put(transferId, out.toByteArray());
		return out.size();
	}

	public byte[] received(int transferId) {
		return received.get(transferId);
	}
}
