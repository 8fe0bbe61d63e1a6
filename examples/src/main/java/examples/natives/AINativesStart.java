package examples.natives;

import java.util.Arrays;

import com.ralvelor.api.ai.natives.AINatives;

/**
 * Does the simulator engine's part for the AI natives mock: hands it the model's tensor shapes and output values,
 * then makes the calls an application makes for each inference and prints what the mock answers.
 * <p>
 * Arguments: inputDims inputType outputDims outputType [int8Outputs], lists comma-separated, e.g.
 * {@code 1,28,28,1 9 1,4 9 1,2,3,4,0,0,0,0,0,0,5,6,7,8}.
 */
public class AINativesStart {

	public static void main(String[] args) {
		int[] inDims = ints(args[0]);
		int[] outDims = ints(args[2]);
		byte[] int8Outputs = null;
		if (args.length > 4) {
			int[] values = ints(args[4]);
			int8Outputs = new byte[values.length];
			for (int i = 0; i < values.length; i++) {
				int8Outputs[i] = (byte) values[i];
			}
		}
		AINatives.TfLiteMicroSetUpSimu(inDims, Integer.parseInt(args[1]), outDims, Integer.parseInt(args[3]),
				int8Outputs, null, null);

		int handle = AINatives.TfLiteMicroSetUp(new byte[0], 0, 0);
		int[] sizes = new int[AINatives.GetInputTensorSize(handle, 0)];
		AINatives.GetInputTensorDims(handle, 0, sizes);
		System.out.println("input tensor: " + sizes.length + " dims " + Arrays.toString(sizes) + ", type "
				+ AINatives.GetInputTensorType(handle, 0));
		sizes = new int[AINatives.GetOutputTensorSize(handle, 0)];
		AINatives.GetOutputTensorDims(handle, 0, sizes);
		System.out.println("output tensor: " + sizes.length + " dims " + Arrays.toString(sizes) + ", type "
				+ AINatives.GetOutputTensorType(handle, 0));

		int outputLength = 1;
		for (int dim : sizes) {
			outputLength *= dim;
		}
		for (int run = 0; run < 3; run++) {
			AINatives.SetInputData_Int8(handle, 0, new byte[1], 1);
			int status = AINatives.RunInference(handle);
			byte[] int8 = new byte[outputLength];
			AINatives.GetOutputData_Int8(handle, 0, int8, int8.length);
			System.out.println("inference " + run + ": status " + status + ", int8 output " + Arrays.toString(int8)
					+ (int8Outputs == null ? " (random)" : " (stored)"));
		}
		float[] scores = new float[outputLength];
		AINatives.GetOutputData_Float32(handle, 0, scores, scores.length);
		System.out.println("float32 output (random, none stored): " + Arrays.toString(scores));
		System.out.println("tear down: " + AINatives.TfLiteMicroTearDown(handle));
	}

	private static int[] ints(String list) {
		return Arrays.stream(list.split(",")).mapToInt(Integer::parseInt).toArray();
	}
}
