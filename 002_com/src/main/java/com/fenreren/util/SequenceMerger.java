package com.fenreren.util;

import LANVETO.lang.annotation.Nullable;

import java.util.Arrays;

/**
 * merge a bundle of sequences, sequence items are ints numbers
 * so the correctness can be assured for char and byte rows
 */
public class SequenceMerger {

	/**
	 * Null rows and empty rows are dropped and a null bundle gives no sequences, so every stored
	 * sequence has at least one item, which containsSequence needs.
	 */
	public SequenceMerger(@Nullable char [][] param) {
		sequences=charRowsToInts(param);
		// Stays -1 until mergeOverlaps has run.
		totalLength=-1;
		buffers=new int[3][];
	}
	public SequenceMerger(@Nullable byte [][] param) {
		sequences=byteRowsToInts(param);
		totalLength=-1;
		buffers=new int[3][];
	}
	private final static  int NO_LIMIT=-1;
	public final static  int GROWTH_STEP=10;
	public  int[][] sequences;
	public  int totalLength;
	public  int [][] buffers;
	public  int lastBuffer;
	public  char [] toChars() {
		return buildChars(true);
	}
	public  char[] buildChars(boolean clearSequences) {
		// With no sequences, mergeOverlaps is skipped and an empty array comes back.
		if (sequences.length==0) {
			return new char[0];
		}
		// With NO_LIMIT a single buffer of totalLength items is filled, so buffers[0] holds the
		// whole result.
		mergeOverlaps(NO_LIMIT);
		char[] result=new char[totalLength];
		int[] buff=buffers[0];
		int count=result.length;
		for (;--count>=0;) {
			result[count]=(char) buff[count];
		}
		return result;
	}
	public  char [][] toCharRows(int lineLimit) {
		return buildCharRows(true,lineLimit);
	}
	public  char[][] buildCharRows(boolean clearSequences,int lineLimit) {
		if (sequences.length==0) {
			return new char[0][0];
		}
		mergeOverlaps(lineLimit);
		char[][] result=new char[lastBuffer+1][];
		// Every row but the last is full at lineLimit items and the last gets what remains, e.g.
		// totalLength 25 and lineLimit 10 give lastBuffer 2 and a last row of 5.
		int rowCount=lineLimit==NO_LIMIT?totalLength:totalLength-lastBuffer*lineLimit;
		int resultCount=result.length;
		for (int b=lastBuffer;b>=0;b--) {
			int[] buff=buffers[b];
			char[] singleRow=new char[rowCount];
			result[--resultCount]=singleRow;
			for(int c=rowCount;--c>=0;) {
				singleRow[c]=(char) buff[c];
			}
			rowCount=lineLimit;
		}
		return result;
	}
	
	public  byte [] toBytes() {
		return buildBytes(true);
	}
	public  byte [] buildBytes(boolean clearSequences) {
		if (sequences.length==0) {
			return new byte [0];
		}
		mergeOverlaps(NO_LIMIT);
		byte[] result=new byte [totalLength];
		int[] buff=buffers[0];
		int count=result.length;
		for (;--count>=0;) {
			// The cast keeps the low 8 bits, giving back the bytes read as 0 to 255.
			result[count]=(byte) buff[count];
		}
		return result;
	}
	public  byte [][] toByteRows(int lineLimit) {
		return buildByteRows(true,lineLimit);
	}
	public  byte [][] buildByteRows(boolean clearSequences,int lineLimit) {
		if (sequences.length==0) {
			return new byte [0][0];
		}
		mergeOverlaps(lineLimit);
		byte [][] result=new byte [lastBuffer+1][];
		int rowCount=lineLimit==NO_LIMIT?totalLength:totalLength-lastBuffer*lineLimit;
		int resultCount=result.length;
		for (int b=lastBuffer;b>=0;b--) {
			int[] buff=buffers[b];
			byte [] singleRow=new byte [rowCount];
			result[--resultCount]=singleRow;
			for(int c=rowCount;--c>=0;) {
				singleRow[c]=(byte ) buff[c];
			}
			rowCount=lineLimit;
		}
		return result;
	}
	/**
	 * Length of the shorter sequence when one contains the other, else the larger suffix-to-prefix
	 * overlap in either direction, e.g. {1,2,3} and {2,3,4} give 2.
	 */
	public static int maxOverlap(int[] s1,int[] s2) {
		// test simple contains
		if (containsSequence(s1, s2)) {
			return s2.length;
		}
		if (containsSequence(s2, s1)) {
			return s1.length;
		}
		// test overlap
		int overlapCount;
		if ((overlapCount=suffixPrefixOverlap(s1, s2))>=suffixPrefixOverlap(s2, s1)) {
			return overlapCount;
		}
		else {
			return suffixPrefixOverlap(s2, s1);
		}
	}
	/**
	 * True when s2 appears as a contiguous run inside s. s2 must not be empty since its first item
	 * is read, and when s2 is longer than s the loop never runs and false comes back.
	 */
	public static boolean containsSequence(int [] s,int [] s2 ) {
		int [] s1= s2;
		int it=s1.length;
		int[] input=s;
		int mark=-1;
		int limit= input.length-it;
		int oneItem= s1[0];
		while (++mark<=limit) {
			/* Look for first character. */
			if (input[mark]!= oneItem) {
				continue;
			}
			/* Found first character, now look at the rest of s2 */
			{
				int i=it;
				int inIndex=mark+it;
				while (i>0) {
					int inItem=input[--inIndex]; 
					int sItem=s1[--i];
					if (inItem!=sItem) {
						break;
					}
				}
				/* Found whole string. */
				if (i == 0) {
					return true;
				}
			}//end for each char of second input array
		}// end for each character in s array
		return false;
	}

	/**
	 * Largest k below s1.length where the last k items of s1 equal the first k of s2, 0 if none;
	 * full containment is left to containsSequence.
	 */
	public static int suffixPrefixOverlap(int[] s1, int s2[]) {
		int overlapCount;
		int len1=s1.length;
		int len2=s2.length;
		// test s1 suffix(overlapCount) to s2 prefix(overlapCount)
		for (overlapCount=len1;--overlapCount>0;) {
			if (len2<overlapCount) {
				continue;
			}
			// i2 suffix offset: len=4 then 3 start=1
			int i2= len1-overlapCount;
			for (int i1=0,i=i2;i<len1;i1++,i++) {
				if ((s2[i1])!=(s1[i])) {
					break;
				}
				if (i1==overlapCount-1) {
					return overlapCount;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Joins the pair in the direction with the larger overlap, with s2 first on a tie. min loses
	 * its last overlap items, e.g. {1,2,3} then {2,3,4} with overlap 2 give {1,2,3,4}, length
	 * 3+3-2.
	 */
	public int[] mergeWithOverlap(int[] s1,int[] s2) {
		
		int[] min;
		int[] max;
		int minMaxOverlap;
		int o1=suffixPrefixOverlap(s1, s2);
		int o2=suffixPrefixOverlap(s2, s1);
		if ( o1>o2) {
			minMaxOverlap=o1;
			min=s1;
			max=s2;
		}
		else {
			minMaxOverlap=o2;
			min=s2;
			max=s1;
		}
		int[] result;
		if (minMaxOverlap==0) {
			// concat them
			result=new int[min.length+max.length];
			System.arraycopy(min, 0, result, 0, min.length);
			System.arraycopy(max, 0, result, min.length, max.length);
			return result;
		}
		else {
			result=new int[min.length+max.length-minMaxOverlap];
			System.arraycopy(min, 0, result, 0, min.length-minMaxOverlap);
			System.arraycopy(max, 0, result, min.length-minMaxOverlap, max.length);
			return result;
		}
	}

	public int [][] charRowsToInts(@Nullable char [][] bundle) {
		if (bundle==null) {
			return new int[0][];
		}
		// Counted first so the result array has no null slots.
		int nbOfSequences=bundle.length;
		for (int i=bundle.length;--i>=0;) {
			if (bundle[i]==null || bundle[i].length==0) {
				nbOfSequences--;
			}
		}
		int[][] result=new int[nbOfSequences][];
		int next=result.length;
		// Walks backward and fills from the end, so rows keep their input order.
		for (int i=bundle.length;--i>=0;) {
			if (bundle[i]==null || bundle[i].length==0) {
				continue;
			}
			char[] s = bundle[i];
				int[] intSeq=new int[s.length];
				for (int k=intSeq.length;--k>=0;) {
					intSeq[k]=s[k];
				}
				result[--next]=intSeq;
		}
		return result;
	}
	public int[][] byteRowsToInts(@Nullable byte [][] bundle) {
		if (bundle==null) {
			return new int[0][];
		}
		int nbOfSequences=bundle.length;
		for (int i=bundle.length;--i>=0;) {
			if (bundle[i]==null || bundle[i].length==0) {
				nbOfSequences--;
			}
		}
		int[][] result=new int[nbOfSequences][];
		int next=result.length;
		for (int k=bundle.length;--k>=0;) {
			if (bundle[k]==null || bundle[k].length==0) {
				continue;
			}
			byte[] s = bundle[k];
				int[] intSeq=new int[s.length];
				for (int c=intSeq.length;--c>=0;) {
					// Masking reads bytes as 0 to 255, the same range a char row would give.
					intSeq[c]=s[c]&0xff;
				}
				result[--next]=intSeq;
		}
		return result;
	}

	/**
	 * Repeats passes until none merges: each pass joins the pairs sharing the largest overlap,
	 * drops sequences held inside another and sets aside those overlapping nothing. Then packs all
	 * into buffers of bufferSize items, or one buffer with NO_LIMIT.
	 */
	public void mergeOverlaps(int bufferSize) {
		// sequences overlapping no other one, set aside until the buffers get filled
		int[][] isListTerm=new int [GROWTH_STEP][];
		int isListCount=0;
		// The sequences table itself is never written here, only the per-pass tables.
		int[][] seqTable=sequences;
		int nbOfSequences=seqTable.length;
		/*
		 * Now for each sequence, find overlap values with all others that haven't 
		 * been already joined.
		 */
		boolean restartAlgorithm;
		do {
			int[] maxOverlaps=new int[nbOfSequences];
			boolean[] overlappedSeqAlreadyProcessed=new boolean[nbOfSequences];
			// pairs of sequence indices sharing the greatest overlap value
			int[][] overlapPairs=null;
			int nbOfOverlapTargets=0;
			int maxOverlapValue=0;
			restartAlgorithm=false;
			{// populate array overlaps
				int origIndex ;
				for (origIndex=nbOfSequences;--origIndex>0;) {
					{// matrix : for each s1X find siX+ start at s1X+1
						int[] s1=null;
						int[] s2=null;
						int overlapLen ;
						for (int endIndex=origIndex;--endIndex>=0;) {
							s1=seqTable[origIndex];
							s2=seqTable[endIndex];
							overlapLen = maxOverlap(s1,s2);
							if (overlapLen>0) {
								// s2 holds all of s1, so s1 is marked with its own length and
								// dropped later; equal duplicates keep one copy.
								if (overlapLen==s1.length) {
									maxOverlaps[origIndex]=overlapLen;
									break;
								}
								else if (overlapLen==s2.length) {
									// s1 holds all of s2, so s2 is marked for dropping and the
									// scan goes on.
									maxOverlaps[endIndex]=overlapLen;
									continue;
								}
								// for array map, track max overlap on each item
								if (overlapLen>maxOverlaps[origIndex]) {
									maxOverlaps[origIndex]=overlapLen;
								}
								if (overlapLen>maxOverlaps[endIndex]) {
									maxOverlaps[endIndex]=overlapLen;
								}
								// A sequence joins at most one pair per pass.
								if ( !(overlappedSeqAlreadyProcessed[origIndex] || overlappedSeqAlreadyProcessed[endIndex])) {
									if (overlapLen>=maxOverlapValue) {
									// greater overlap found, restart the pair list and clear previous
									if (overlapLen>maxOverlapValue) {
										// A larger overlap discards the pairs and flags found so
										// far, so only pairs of the largest value get merged.
										overlapPairs=new int [GROWTH_STEP][2];
										nbOfOverlapTargets=0;
										maxOverlapValue=overlapLen;
										// clear flag to avoid duplicates
										overlappedSeqAlreadyProcessed=new boolean[nbOfSequences];
									}
									overlappedSeqAlreadyProcessed[origIndex]=true;
									overlappedSeqAlreadyProcessed[endIndex]=true;
									assert overlapPairs!=null;
									try {
										overlapPairs[nbOfOverlapTargets][0]=origIndex;
										overlapPairs[nbOfOverlapTargets][1]=endIndex;
										nbOfOverlapTargets++;
									}catch (ArrayIndexOutOfBoundsException e) {
										int[][] origin=overlapPairs;
										overlapPairs=new int[GROWTH_STEP+origin.length][2];
										System.arraycopy(origin, 0, overlapPairs,0,origin.length);
										overlapPairs[nbOfOverlapTargets][0]=origIndex;
										overlapPairs[nbOfOverlapTargets][1]=endIndex;
										nbOfOverlapTargets++;
									}
								}	
							}
							}//end if overlapped
						}// end s2 is max
									
					}//end while s1 is max
				}// end if overlap values exists
				// create a new sequence table for next turn: merged pairs first,
				// then the sequences still partially overlapping
				int[][] nextTable=new int[nbOfSequences-nbOfOverlapTargets][];
				// index for next saved item
				int insertIntoTable=0;
				// Each pair turns two sequences into one, so nextTable has room for nbOfSequences
				// minus the pair count.
				for (int sf=nbOfOverlapTargets;--sf>=0;) {
					restartAlgorithm=true;
					assert overlapPairs!=null;
					int firstIndex= overlapPairs[sf][0];
					int secondIndex= overlapPairs[sf][1];
					// merge both strings at suffix prefix position
					int[] f1 = seqTable[firstIndex];
					int[] f2=seqTable[secondIndex];
					int[] mergeResult=mergeWithOverlap(f1,f2);
					// merged sequences are not copied again
					maxOverlaps[firstIndex]=f1.length;
					maxOverlaps[secondIndex]=f2.length;
					nextTable[insertIntoTable++]=mergeResult;
				}//end for each pair
				for (int ms=nbOfSequences;--ms>=0;) {
					// sequence overlapping no other one
					if (maxOverlaps[ms]==0) {
						try {
							isListTerm[isListCount++]=seqTable[ms];
						}catch (ArrayIndexOutOfBoundsException e) {
							int[][] initial=isListTerm;
							isListTerm=new int[GROWTH_STEP+initial.length][];
							System.arraycopy(initial, 0, isListTerm,0,initial.length);
							// isListCount was already raised when the store failed, hence the
							// isListCount-1 slot.
							isListTerm[isListCount-1]=seqTable[ms];
						}
						// Set-aside sequences are not compared again in later passes.
						continue;
					}
					// contained or merged sequences are dropped
					if (maxOverlaps[ms]!=seqTable[ms].length) {
						nextTable[insertIntoTable++]=seqTable[ms];
					}
				}
				// table for next turn
				seqTable=nextTable;
				// Slots past insertIntoTable stay null and are ignored from here on.
				nbOfSequences=insertIntoTable;
			}// end overlap pair
		}
		while (restartAlgorithm==true);
		
		int totalCount=0;
		for (int i=nbOfSequences;--i>=0;) {
			totalCount+=seqTable[i].length;
		}
		for (int i=isListCount;--i>=0;) {
			totalCount+=isListTerm[i].length;
		}
		// The size is capped at the total, so a short total gives one exact buffer.
		final int finalSize=bufferSize==NO_LIMIT?totalCount:(totalCount>bufferSize)?bufferSize:totalCount;
		lastBuffer=0;

		buffers[lastBuffer]=new int[finalSize];
		
		// Merged sequences go first, then the set-aside ones continue from the same offset.
		int buffOffset=fillBuffer(finalSize,seqTable, nbOfSequences, 0);
		buffOffset=fillBuffer(finalSize, isListTerm, isListCount, buffOffset);
		// Counted as lastBuffer buffers of bufferSize plus the fill of the last one, e.g.
		// bufferSize 10, lastBuffer 2 and offset 5 give 25.
		totalLength=lastBuffer==0?totalCount:lastBuffer*bufferSize+buffOffset;
	}
	private void addBuffer(int[] param) {
		try {
			// lastBuffer is raised before the store can fail, so the catch copies lastBuffer slots
			// and stores at that index; 3 slots grow to 6.
			buffers[++lastBuffer]=param;
		} catch (ArrayIndexOutOfBoundsException e) {
			int[][] origin = buffers;
			buffers=new int[2*lastBuffer][];
			System.arraycopy(origin,0,buffers,0,lastBuffer);
			buffers[lastBuffer]=param;
		}
		
	}
	/**
	 * Each pass places, from the highest index down, every sequence that still fits and nulls its
	 * slot; one that does not fit fills the buffer up and keeps its remaining items in its slot. A
	 * new buffer opens while any remain. Returns the fill offset in the last buffer.
	 */
	private int fillBuffer(int finalSize, int[][] spreadArray,int existingCount, int buffOffset) {
		// copy the sequences into buffers of finalSize, opening a new buffer when the current one is full
		int end=existingCount;
		do {
			int fillCount=existingCount;
			int[] toBeFilled=buffers[lastBuffer];
			for (int i=fillCount;--i>=0;) {
				if (spreadArray[i]==null) {
					continue;
				}
				int[] mergedSeq=spreadArray[i];
				int seqOffSet=mergedSeq.length;
				if (buffOffset+seqOffSet>finalSize) {
					int part=finalSize-buffOffset;
					System.arraycopy(mergedSeq, 0, toBeFilled, buffOffset, part);
					spreadArray[i]=Arrays.copyOfRange(mergedSeq, part, seqOffSet);
					buffOffset=finalSize;
					break;
				}
				System.arraycopy(mergedSeq, 0, toBeFilled, buffOffset, seqOffSet);
				buffOffset+=seqOffSet;
				spreadArray[i]=null;
				end--;
				// Buffer exactly full: end this pass and open the next.
				if (buffOffset==finalSize) {
					break;
				}
			}//end for each seq to append
			if (end!=0) {
				toBeFilled=new int[finalSize];
				addBuffer(toBeFilled);
				buffOffset=0;
			}
		}
		while (end!=0);
		return buffOffset;
	}

}
