package com.fenreren.product.error;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.util.IntArrays;
import com.fenreren.util.ObjectMap;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Each entry is an error plus its source text and name, held in three parallel arrays at indexes
 * 0..lastIndex; lastIndex is -1 when the collector is empty.
 */
public class ErrorCollector implements ErrorSink {
	// ---------------
	// Divided in two parts:
	//  - error management (with getters, ...)
	//  - error reporting, line index comp., ...
	//
	// Intended use:
	//  1. call add() on error
	//  2. check for errors
	//  3. if errors popup; print them, then reinit
	// ---------------

	public ReportableError[] errors;
	public char[][] sources;
	public String[] sourceNames;
	public int lastIndex;

	/**
	 * default source and source name when those information are not explicitly available
	 * from the class performing the error recording.
	 */
	private @Nullable char[] defaultSource;
	private @Nullable String defaultSourceName;

	// sources line index cache
	private ObjectMap lineCache = new ObjectMap();
	public int errorCount;
	public int warningCount;

	public ErrorCollector() {
		final int initNbErrors = 10;
		errors = new ReportableError[initNbErrors];
		sources = new char[initNbErrors][];
		sourceNames = new String[initNbErrors];
		lastIndex=-1;
		errorCount=0;
		warningCount=0;
	}

	/**
	 * With no source text, the location prints only "(in fileName)".
	 */
	public void add(String fileName, ReportableError err) {
		add(null,fileName,err);
	}
	public void add(SourceSpan span, ReportableError err) {
		add(span.source,span.fileName,err);
	}
	@Override
	public void add(@Nullable char src[], @Nullable String name, ReportableError err) {
		try {
			// The ++ runs before the bounds check fails, so in the handler lastIndex already names
			// the new slot. For example, the 11th add sets lastIndex to 10, grows the arrays to
			// 110 and keeps entries 0..9.
			errors[++lastIndex] = err;
		} catch (ArrayIndexOutOfBoundsException e) {
			// not enough space in array, so need diggin a bit
			errors = resizeErrArray(errors,lastIndex);
			sources = resizeSrcArray(sources,lastIndex);
			sourceNames = resizeNameArray(sourceNames,lastIndex);
			errors[lastIndex] = err; //try again (should succeed now)
		}
		// src and name are stored only after any growth, so all three arrays always have the same
		// length.
		sources[lastIndex] = src;
		sourceNames[lastIndex] = name;

		// printAll resets lastIndex but not these counters.
		if (err.isWarning())
			warningCount++;
		else
			errorCount++;
	}

	public void addUnlocated(ReportableError err) {
		add(null, null, err);
	}

	@Override
	public void add(ReportableError err) {
		add(defaultSource, defaultSourceName, err);;
	}

	public void printError(OutputStream os, ReportableError err, int errno, char[] src, String name) {
		printError(new PrintStream(os), err, errno, src, name);
	}

	public void printError(PrintStream ps, ReportableError err, int errno , char[] src, String name) {
		ps.println(errno +" : "+ err.getLabel() + " :");
		ps.println(err.render());
		ps.println(describeLocation(err.getStart(),err.getEnd(), src, name));
	}


	public String describeLocation(int s1, int s2, @Nullable char[] log, String name) {
		// An end before the start is treated as ending at the start.
		if(s2<s1)
			s2=s1;
		if(log==null)
			// No source code location
			return describeSource(name);
		// An error with no offset (getStart() returns -1 by default) prints only the source name.
		if(s1<0)
			return describeSource(name);
		// Getting index of line number
		int[] lineIndex = null;
		int line = 0;
		int startLoc = 0;
		int endLoc = 0;
		char[] lf = null;
		try {
			lineIndex = lineStarts(log);
			final int idxLen = lineIndex.length;
			// line is -1 for the first line; otherwise it indexes the terminator that ends the
			// previous line. The printed line number is therefore line+2.
			line = findLineIndex(s1,lineIndex) - 1;
			// Getting source code line
			if(line==-1) {
				// first line
				startLoc = s1;
				if(idxLen==0) {
					// file has no eol: whole content is left-justified within one line
					lf = log;
					endLoc = s2;
				} else {
					// from the beginning of the source until the 1st CR, LF or CRLF
					final int stopIdx = lineIndex[0];
					// The end is clamped to the last character before the terminator, so the
					// markers stay on this line.
					endLoc = s2>=stopIdx?stopIdx-1:s2;
					lf = new char[stopIdx];
					System.arraycopy(log, 0, lf, 0, lf.length);
				}

			} else {
				// Lines starts after the CR, LF or CRLF
				final int startIdx = lineIndex[line]+1;
				startLoc = s1-startIdx;
				if(line==idxLen-1) {
					endLoc = s2-startIdx;
					// On the last line, the text runs from after the last terminator to the end of
					// the source.
					lf = new char[log.length - lineIndex[idxLen - 1] - 1];
					System.arraycopy(log, lineIndex[idxLen - 1] + 1, lf, 0, lf.length);
				} else {
					// assert line<idxLen-1
					final int stopIdx = lineIndex[line+1];
					endLoc = (s2>=stopIdx?stopIdx-1:s2)-startIdx;
					lf = new char[stopIdx - startIdx];
					System.arraycopy(log, startIdx, lf, 0, lf.length);
				}

			}
			// Removing possible carriage return
			if(lf.length>0) {
				// For CRLF the index holds the LF position, so the copied line still ends in CR.
				// The CR is dropped, and endLoc moves back if it pointed at it.
				final char nl = lf[lf.length-1];
				if(nl=='\r') {
					final int oldlen = lf.length;
					char[] buf = new char[lf.length-1];
					System.arraycopy(lf, 0, buf, 0, buf.length);
					lf = buf;
					if(endLoc==oldlen-1) {
						endLoc--;
					}
				}
			}
			// The marker line has '^' under startLoc..endLoc and spaces before them. Tabs are kept
			// as tabs, so the markers line up with the tab-expanded text above.
			char[] fnd = new char[endLoc+1];
			char c;
			for(int i=endLoc+1;--i>=startLoc;) {
				c = lf[i];
				if(c=='\t')
					fnd[i] = '\t';
				else
					fnd[i] = '^';
			}
			for(int i=startLoc;--i>=0;) {
				c = lf[i];
				if(c=='\t')
					fnd[i] = '\t';
				else
					fnd[i] = ' ';
			}
			// For example, a start just after the first terminator gives line 0 and prints "line
			// 2".
			return "(line "+(line+1+1) + " of " + name + ")\n"+ new String(lf) + "\n" + new String(fnd);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Offsets beyond the line or the source, such as an end past a source with no
			// terminator, come here; only the header and dots are printed.
			return "(line "+(line+1+1) + " of " + name + ")\n" +"..........";
		}
	}

	private String describeSource(@Nullable String name) {
		if(name==null)
			return "";
		return "(in "+name+")";
	}



	/**
	 * Returns the offsets of line terminators, one per line end: a lone CR, a lone LF, or the LF
	 * of a CRLF. Results are cached per array, so later edits to the same array are not reindexed.
	 */
	public int[] lineStarts(char[] log) {
		Object obj;
		if( (obj=lineCache.get(log)) !=null) {
			return (int[])obj;
		}
		final int strLen = log.length;
		// The initial guess is one terminator per ten characters. A source under 10 characters
		// starts at size 0 and grows on its first terminator.
		final int preIndexSize = strLen/10;
		int[] lindex = new int[preIndexSize];
		int idx = -1;
		int c;
		// -2 ensures an LF at offset 0 is not taken as the end of a CRLF.
		int lastCR = -2;
		for(int i=-1;++i < strLen;) {
			c = log[i];
			if(c=='\n') {
				if(lastCR != i-1) {
					// not a single CR: line end if corresponding to the LF
					try {
						lindex[++idx] = i;
					} catch (ArrayIndexOutOfBoundsException e) {
						// not enough space in array, so need diggin a bit
						lindex = resizeArray(lindex,idx);
						lindex[idx] = i; //try again (should succeed now)
					}
				} else {
					// CRLF: the line end recorded for the CR moves to the LF
					lindex[idx] = i;
				}
			} else if(c=='\r') {
				// CR ends a line; remember it to detect a following LF
				lastCR = i;
				try {
					lindex[++idx] = i;
				} catch (ArrayIndexOutOfBoundsException e) {
					// not enough space in array, so need diggin a bit
					lindex = resizeArray(lindex,idx);
					lindex[idx] = i; //try agagin (should succeed now)
				}
			}
		}
		// Trimmed to the terminators found; the result is empty when there are none.
		int[] output = new int[1+idx];
		System.arraycopy(lindex, 0, output, 0, output.length);
		lineCache.put(log, output);
		return output;
	}

	@Override
	public boolean printAll() {
		return printAll(System.out);
	}
	public boolean printAll(PrintStream ps) {
		if(lastIndex==-1)
			return false;
		boolean printed = false;
		int errCount = 0; // internal error indexing...
		// The numbers printed for the user start at 1.
		for(int i=-1;++i<=lastIndex;) {
			final ReportableError err = errors[i];
			errCount++;
			printError(ps, err, errCount, sources[i], sourceNames[i]);
			printed |= errors[i].isError();
		}
		// Resetting lastIndex empties the collector: hasErrors turns false, and the next add
		// overwrites from slot 0.
		lastIndex = -1;
		return printed;
	}

	@Override
	public boolean hasErrors() {
		ReportableError err = lastError();
		if (err != null)
			return true;
		return false;
	}

	public @Nullable ReportableError lastError() {

		// Warnings are skipped; only entries whose isError() is true count.
		for(int i=1+lastIndex ; --i >= 0 ;) {
			final ReportableError err = errors[i];
			if(err.isError())
				return err;
		}
		return null;
	}

	/**
	 * oldSize is the number of filled slots, and the new array has room for 100 more.
	 */
	private static ReportableError[] resizeErrArray(ReportableError[] array, int oldSize) {
		int errLen = oldSize+100;
		ReportableError[] newErr = new ReportableError[errLen];
		System.arraycopy(array, 0, newErr, 0, oldSize);
		return newErr;
	}

	private static char[][] resizeSrcArray(char[][] array, int oldSize) {
		char[][] newSrc = new char[oldSize+100][];
		System.arraycopy(array, 0, newSrc, 0, oldSize);
		return newSrc;
	}
	private static String[] resizeNameArray(String[] array, int oldSize) {
		String[] newNames = new String[oldSize+100];
		System.arraycopy(array, 0, newNames, 0, oldSize);
		return newNames;
	}
	/**
	 * The line index grows by 500 entries at a time.
	 */
	private static int[] resizeArray(int[] array, int oldSize) {
		int[] newIndex = new int[oldSize+500];
		System.arraycopy(array, 0, newIndex, 0, oldSize);
		return newIndex;
	}

	/**
	 * Returns 0 when the index is empty or searchIndex returns -2, and idxLen when it returns -1;
	 * describeLocation subtracts 1 from the result.
	 */
	public static int findLineIndex(int s1, int[] index) {
		final int idxLen = index.length;
		if(idxLen==0)
			return 0;
		final int lid = IntArrays.searchIndex(index, 0, idxLen-1, s1);
		if(lid==-2)
			return 0; // s1<index[0]
		if(lid==-1)
			return idxLen; // s1>=index[lidx-1]
		return lid + 1; // index[lid] =< s1 < index[lid+1]]
	}

	/**
	 * Defines which default source name might be affected to error
	 * reported by clients until a new source name is set.
	 * @param name source name
	 */
	public void setDefaultSourceName(String name) {
		// This also clears the default source text, so later add(err) calls carry only the name.
		setDefaultSource(null, name);
	}
	/**
	 * Defines which default source might be affected to error
	 * reported by clients until a new source definition is set.
	 *
	 * @param src source of the error report
	 * @param name source name (used when displaying errors/warning)
	 */
	public void setDefaultSource(@Nullable char[] src, String name) {
		defaultSource = src;
		defaultSourceName = name;
	}

	public @Nullable String getDefaultSourceName() {
		return defaultSourceName;
	}

	public @Nullable char[] getDefaultSource() {
		return defaultSource;
	}

	/**
	 * Returns the same line number that describeLocation prints, 1 for the first line.
	 */
	public int columnOf(char[] source, int loc) {
		return findLineIndex(loc,lineStarts(source)) + 1;
	}

}
