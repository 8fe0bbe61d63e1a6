/*
 * Stands in for a native tensor-inference interface: TfLiteMicroSetUpSimu records one input and
 * one output tensor shape with its type, plus optional canned output values, in static fields that
 * later calls read. Shape and type queries answer from those records, and the output getters fill
 * the caller's array from the canned values or, when none were given, with random numbers. Arrays
 * crossing the HIL boundary are refreshed through the NativeInterface before being read and
 * flushed after being written. SetUpSimu must run before any shape or type query, since those
 * index into lists that start empty.
 */
package com.ralvelor.api.ai.natives;

import com.fenreren.hil.HIL;
import com.fenreren.hil.NativeInterface;

import java.util.ArrayList;
import java.util.Random;

public class AINatives {

	/**
	 * Holds its own copy of a tensor's dimension array, so later changes to the caller's array do
	 * not alter the recorded shape, together with its type code.
	 */
	static class TensorDims {
		public		TensorDims(int[] aDimensions, int aType) {
			dimensions = new int[aDimensions.length];
			type = aType;
			System.arraycopy(aDimensions, 0, dimensions, 0, aDimensions.length);
		}
		
		int[] 	dimensions = null;
		int		type = 0;
	}
	
	/**
	 * The newest setup sits at index 0 of both lists, since SetUpSimu inserts at the front; after
	 * two setups, idx 0 gives the second call's shape and idx 1 the first's.
	 */
	static ArrayList<TensorDims> 	outSize_		= new ArrayList<TensorDims>();
	static ArrayList<TensorDims> 	inSize_			= new ArrayList<TensorDims>();
	static byte[]					int8OutputValues_	= null;
	static byte[]					uint8OutputValues_	= null;
	static float[]					floatOutputValues_	= null;
	/**
	 * One read position shared by all three output getters, so an Int8 read moves the position
	 * that a later Float32 read starts from.
	 */
	static int						index 			= 0; 

	/**
	 * Each call adds a new shape record, but an output array is replaced only when its argument is
	 * non-null, so earlier canned values of the other kinds stay in place and the read index is
	 * not reset.
	 */
	public static  int      TfLiteMicroSetUpSimu(int[] inDims, int inType, int[] outDims, int outType, byte[] int8OutputValues, byte[] uint8OutputValues, float[] floatOutputValues) {
		NativeInterface ni = (NativeInterface) HIL.getInstance();
		ni.refreshContent(inDims, 0, inDims.length);
		ni.refreshContent(outDims, 0, outDims.length);
		
		inSize_.add(0, new TensorDims(inDims, inType));
		outSize_.add(0, new TensorDims(outDims, outType));

		if (int8OutputValues != null) {
			ni.refreshContent(int8OutputValues, 0, int8OutputValues.length);
			
			// Deep copy
			int8OutputValues_ = new byte[int8OutputValues.length];
			System.arraycopy(int8OutputValues, 0, int8OutputValues_, 0, int8OutputValues.length);
		}
		
		if (uint8OutputValues != null) {
			ni.refreshContent(uint8OutputValues, 0, uint8OutputValues.length);
			// Deep copy
			uint8OutputValues_ = new byte[uint8OutputValues.length];
			System.arraycopy(uint8OutputValues, 0, uint8OutputValues_, 0, uint8OutputValues.length);
		}
		
		if (floatOutputValues != null) {
			ni.refreshContent(floatOutputValues, 0, floatOutputValues.length);
			// Deep copy
			floatOutputValues_ = new float[floatOutputValues.length];
			System.arraycopy(floatOutputValues, 0, floatOutputValues_, 0, floatOutputValues.length);
		}
		
		return 0;
	}
	
    public static  int      TfLiteMicroSetUp(byte[] model_path, int len, int arena_size)
    {
    	return 0;
    }

    public static  int      TfLiteMicroTearDown(int handle) {
    	return 0;
    }
    
    /**
     * Returns the rank, not the element count: a stored shape {1, 28, 28} gives 3.
     */
    public static int       GetInputTensorSize(int handle, int idx) {
    	return inSize_.get(idx).dimensions.length;
    }
    
    public static  int      GetInputTensorDims(int handle, int idx, int sizes[]) {
    	
		NativeInterface ni = (NativeInterface) HIL.getInstance();
		ni.refreshContent(sizes, 0, sizes.length);
		// Copies sizes.length entries, so sizes must be no longer than the recorded rank or
		// arraycopy throws IndexOutOfBoundsException; a shorter array gets only the leading
		// dimensions.
		System.arraycopy(inSize_.get(idx).dimensions, 0, sizes, 0, sizes.length);

		ni.flushContent(sizes, 0, sizes.length);
    	
    	return 0;
    }
    
    public static  int      GetInputTensorType(int handle, int idx) {
    	return inSize_.get(idx).type;
    }
    
    public static  int      GetOutputTensorSize(int handle, int idx) {
    	return outSize_.get(idx).dimensions.length;
    }
    
    public static  int      GetOutputTensorDims(int handle, int idx, int sizes[]) {
		NativeInterface ni = (NativeInterface) HIL.getInstance();
		ni.refreshContent(sizes, 0, sizes.length);
		// Same length rule as the input version: sizes may hold at most the recorded output rank.
		System.arraycopy(outSize_.get(idx).dimensions, 0, sizes, 0, sizes.length);
		ni.flushContent(sizes, 0, sizes.length);

		return 0;
    }
    
    public static  int      GetOutputTensorType(int handle, int idx) {
    	return outSize_.get(idx).type;
    }
    
    public static  void     SetInputData_Int8(int handle, int idx, byte data[], int len) {
    }
    
    public static  void     SetInputData_UInt8(int handle, int idx, byte data[], int len){
    }
    
    public static  void     SetInputData_Float32(int handle, int idx, float data[], int len) {
    }
    
    public static  int      RunInference(int handle) {
		return 0;
    }

    
    public static  int      GetOutputData_Int8(int handle, int idx, byte data[], int len) {
		NativeInterface ni = (NativeInterface) HIL.getInstance();
		ni.refreshContent(data, 0, data.length);
		// With no canned int8 values, each call fills the whole array from a new Random, so
		// results differ between calls.
		if (int8OutputValues_ == null) {
			Random rand  = new Random();
			for(int i = 0; i < data.length; i ++) {
				data[i] = (byte) (rand.nextInt() % 255);
			}
		} else {
			// Stored outputs lie ten apart; the read goes back to the first one where the next would
			// not fit, so 24 values read 4 at a time come from offsets 0, 10 and 20.
			if (index*10 + data.length > int8OutputValues_.length) {
				index = 0;
			}
			System.arraycopy(int8OutputValues_, index*10, data, 0, data.length);
			index++;
		}
		ni.flushContent(data, 0, data.length);

    	return 0;
    }
    
    public static  int      GetOutputData_UInt8(int handle, int idx, byte data[], int len) {
		NativeInterface ni = (NativeInterface) HIL.getInstance();
		ni.refreshContent(data, 0, data.length);
		if (uint8OutputValues_ == null) {
			Random rand  = new Random();
			for(int i = 0; i < data.length; i ++) {
				data[i] = (byte) (rand.nextInt() % 255);
			}
		} else {
			// Same wrap rule as the Int8 reader, applied to the canned uint8 values and the shared
			// index.
			if (index*10 + data.length > uint8OutputValues_.length) {
				index = 0;
			}
			System.arraycopy(uint8OutputValues_, index*10, data, 0, data.length);
			index++;
		}
		ni.flushContent(data, 0, data.length);
    					
    	return 0;
    }
    
    public static  int      GetOutputData_Float32(int handle, int idx, float data[], int len) {
		NativeInterface ni = (NativeInterface) HIL.getInstance();
		ni.refreshContent(data, 0, data.length);
		if (floatOutputValues_ == null) {
			Random rand  = new Random();
			float min = 0.0f;
			float max = 1.0f;
			for(int i = 0; i < data.length; i ++) {
				// nextFloat lies in [0, 1), so with min 0 and max 1 each value falls in [0, 1).
				data[i] = (min + rand.nextFloat() * (max - min));
			}
		} else {
			if (index*10 + data.length > floatOutputValues_.length) {
				index = 0;
			}
			// Copies data.length values starting at index*10, then advances the shared index by
			// one.
			System.arraycopy(floatOutputValues_, index*10, data, 0, data.length);
			index++;
		}
		ni.flushContent(data, 0, data.length);
		
    	return 0;
    }
}
