/*
 * Checks optimizer decisions against an expectation file named by the asmVerifyFile option. The
 * constructor reads that file once into Line records, each a space-split argument list whose first
 * entry is a tag. Each public check method walks the lines with its tag through forEachLine,
 * parses members or types from the arguments through the context, compares them with the
 * optimizer's actual result, and marks matching lines checked. A failed comparison throws
 * VerifyException, which forEachLine reports against the file and turns into a false result,
 * ending that pass. verifyAll has to run after the checks, because it fails on any line that none
 * of them marked.
 */
package com.bravetor.soar.optimizer.verify;

import LANVETO.lang.annotation.Nullable;

import com.bravetor.soar.optimizer.OptimizerContext;
import com.bravetor.soar.optimizer.Strings;
import com.bravetor.soar.optimizer.VerifyException;
import com.bravetor.soar.optimizer.classfile.MethodDecl;
import com.bravetor.soar.optimizer.classfile.refs.MemberRef;
import com.bravetor.soar.optimizer.classfile.refs.MethodRef;
import com.bravetor.soar.optimizer.classfile.refs.TypeRef;
import com.bravetor.soar.optimizer.tables.HierarchyTable;
import com.bravetor.soar.optimizer.tables.InterfaceTable;
import com.bravetor.soar.optimizer.tables.MethodSlot;
import com.bravetor.soar.optimizer.tables.TypeInfo;
import com.bravetor.soar.optimizer.tables.TypeTables;
import com.bravetor.soar.optimizer.tables.VTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class AsmVerifier implements Checker {
	public static final String INVOKE_VIRTUAL_TAG = "INVOKE_VIRTUAL";
	public static final String INVOKE_INTERFACE_TAG = "INVOKE_INTERFACE";
	public static final String INVOKE_SPECIAL_TAG = "INVOKE_SPECIAL";
	public static final String INVOKE_STATIC_TAG = "INVOKE_STATIC";
	public static final String INVOKE_NATIVE_TAG = "INVOKE_NATIVE";
	public static final String HIERARCHY_TABLE_TAG = "HIERARCHY_TABLE";
	public static final String VIRTUAL_TABLE_TAG = "VIRTUAL_TABLE";
	public static final String INTERFACE_TABLE_TAG = "INTERFACE_TABLE";
	
	private final OptimizerContext context;
	
	/**
	 * Parsed lines in file order, without blank and # lines. The array is empty when no path is
	 * configured, and then every check and verifyAll do nothing.
	 */
	private final Line[] lines;
	
	/**
	 * Pairs an interface type expected in an ITable with an optional type whose ITable must hold
	 * the very same slot object at each matching id.
	 */
	static class Expectation {
		public final TypeRef expected;
		public final @Nullable TypeRef reused;
		
		public Expectation(TypeRef expected, @Nullable TypeRef reused) {
			this.expected = expected;
			this.reused = reused;
		}
	}
	
	public AsmVerifier(OptimizerContext context) {
		this.context = context;
		final String path = context.getOptions().asmVerifyFile;
		
		ArrayList<Line> lines = new ArrayList<>();
		if (path != null) {
			try (InputStream in = context.getResources().open(path)) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String s;
				// lineNumber counts every physical line, including skipped blank and comment
				// lines, so error messages point at the real line in the file.
				for (int lineNumber = 1; (s = reader.readLine()) != null; lineNumber++) {
					s = s.trim();
					// The text is trimmed first, so indented # lines are skipped as comments too.
					if (!s.isEmpty() && !s.startsWith("#")) {
						String[] args = Strings.split(s, ' ');
						lines.add(new Line(lineNumber, args));
					}
				}
			} catch (IOException e) {
				// Any read failure aborts construction; only the path is reported, not the
				// IOException.
				throw new VerifyException()
				.fileError(path);
			}
			
			log ("Loaded " + path + ": "+lines.size()+" line(s)");
		}
		
		this.lines = lines.toArray(new Line[lines.size()]);
	}
	
	private void log(String msg) {
		context.log(0, "[ASMVERIFY] " + msg);
	}
	
	/**
	 * Fails at the first line that no check marked, reports it and stops there, so later unchecked
	 * lines are not reported in the same run.
	 */
	public void verifyAll() {
		boolean ok = forEachLine(null, new LineAction() {
			@Override
			public void check(Line line) {
				if (!line.checked) {
					throw line.error("unverified");
				}
			}
		});
		
		if (lines.length > 0 && ok) {
			log ("All lines verified");
		}
	}
	
	/**
	 * Passes each line whose first argument equals tag to action, or every line when tag is null.
	 * The first VerifyException ends the walk, is reported against the verify file and gives
	 * false. Other exception types propagate to the caller.
	 */
	private boolean forEachLine(@Nullable String tag, LineAction action) {
		try {
			for (Line line : lines) {
				if (tag == null || line.getArgs()[0].equals(tag)) {
					action.check(line);
				}
			}
		} catch (VerifyException e) {
			// path cannot be null here, because lines exist only when a file was loaded.
			final String path = context.getOptions().asmVerifyFile;
			assert path != null;
			context.getErrorReporter()
				.report(path, e);
			
			return false;
		}
		
		return true;
	}
	
	public void checkInvokeVirtual(MethodRef method, @Nullable MethodRef specialMethod) {
		checkVirtualToSpecial(INVOKE_VIRTUAL_TAG, method, specialMethod);
	}
	
	public void checkInvokeSpecial(MethodRef method, @Nullable MethodRef specialMethod) {
		checkVirtualToSpecial(INVOKE_SPECIAL_TAG, method, specialMethod);
	}
	
	public void checkInvokeInterface(MethodRef method, @Nullable MethodRef specialMethod) {
		checkVirtualToSpecial(INVOKE_INTERFACE_TAG, method, specialMethod);
	}
	
	/**
	 * A line matches when argument 1 parses to a member equal to method. It must read TAG <member>
	 * -> INVOKE_SPECIAL <target>, and the target must equal specialMethod. The literal EMPTY as
	 * target requires specialMethod to be null. Lines for other methods are left for later calls.
	 */
	private void checkVirtualToSpecial(String tag, MethodRef method, @Nullable MethodRef specialMethod) {
		forEachLine(tag, new LineAction() {
			@Override
			public void check(Line line) {
				if (parseMember(line, 1).equals(method)) {
					line.expectArg(2, "->");
					line.expectArg(3, INVOKE_SPECIAL_TAG);
					
					if (line.getArg(4).equals("EMPTY")) {
						if (specialMethod != null) {
							throw line.error("checkInvokeVirtualToInvokeSpecial (expected empty)");
						}
					} else if (!parseMember(line, 4).equals(specialMethod)) {
						throw line.error("checkInvokeVirtualToInvokeSpecial");
					}
					
					line.markChecked();
				}
			}
		});
	}
	
	/**
	 * Matching INVOKE_STATIC lines must read <member> -> INVOKE_NATIVE; no other property of the
	 * method is compared before marking.
	 */
	public void checkInvokeStaticNative(MethodRef method) {
		forEachLine(INVOKE_STATIC_TAG, new LineAction() {
			@Override
			public void check(Line line) {
				if (parseMember(line, 1).equals(method)) {
					line.expectArg(2, "->");
					line.expectArg(3, INVOKE_NATIVE_TAG);
					
					line.markChecked();
				}
			}
		});
	}
	
	/**
	 * Each table kind runs its own forEachLine, so a failure in one kind is reported without
	 * stopping the other two.
	 */
	public void checkTables(TypeTables tables) {
		checkVirtualTable(tables);
		checkHierarchyTable(tables);
		checkInterfaceTable(tables);
	}
	
	/**
	 * Two forms. T -> M requires T's ITable to be the same object as M's. T = I1 I2:R ... requires
	 * T to own its ITable and each non-empty slot's interface to be listed exactly once. Listed
	 * interfaces with no slot also fail.
	 */
	public void checkInterfaceTable(TypeTables tables) {
		forEachLine(INTERFACE_TABLE_TAG, new LineAction() {
			@Override
			public void check(Line line) {
				TypeRef declaredType = parseType(line, 1);
				String op = line.getArg(2);
				TypeInfo typeInfo = tables.lookup(declaredType);
				if (op.equals("->")) {
					// Merged type name
					TypeRef mergedType = parseType(line, 3);
					
					InterfaceTable mergedTable = tables.lookup(mergedType)
							.getITable();
					InterfaceTable thisTable = typeInfo.getITable();
					// The null check on the merged table means two types that both lack an ITable
					// still fail as not merged.
					if (mergedTable == null || mergedTable != thisTable) {
						throw line.error("ITable not merged");
					}
				} else if (op.equals("=")) {
					ArrayList<Expectation> expected = new ArrayList<>();
					
					for (int i = 3, max = line.getArgs().length; i < max; i++) {
						String arg = line.getArg(i);
						
						// T:R = Type:Reused
						TypeRef T;
						TypeRef R;
						int split = arg.indexOf(':');
						if (split == -1) {
							T = parseType(line, i);
							R = null;
						} else {
							T = parseTypeRange(line, i, 0, split);
							R = parseTypeRange(line, i, split + 1, arg.length());
						}
						expected.add(new Expectation(T, R));
					}
					
					InterfaceTable table = typeInfo.getITable();
					if (table == null || !table.getOwner()
							.getTypeRef()
							.equals(declaredType)) {
						throw line.error("ITable not owned by the declared type");
					}
					
					// Ids run inclusively from first to last. Null slots are gaps and need no
					// expectation.
					for (int i = table.getFirstId(), last = table.getLastId(); i <= last; i++) {
						MethodSlot methodSlot = table.getSlot(i);
						if (methodSlot != null) {
							TypeRef type = methodSlot.interfaceType.getTypeRef();
							
							// findExpectation removes its match, so each listing is consumed once.
							// An interface that fills two slots would need to be listed twice.
							Expectation exp = findExpectation(expected, type);
							if (exp == null) {
								throw line.error("ITable unknown interface '"+type.toString()+"'");
							}
							
							TypeRef R = exp.reused;
							if (R != null) {
								// Check that the reused method is the same at this index
								InterfaceTable ti = tables.lookup(R)
										.getITable();
								if (ti == null) {
									throw line.error("Unknown Reused ITable");
								}
								// The reused table is read at the same id i, and the slot objects
								// must be identical, not merely equal.
								MethodSlot rms = ti.getSlot(i);
								if (rms == null) {
									throw line.error("Unknown Interface Id in Reused ITable");
								} else if (rms != methodSlot) {
									throw line.error("Wrong Reused IMethodsTable");
								}
							}
						}
					}
					
					// Any leftover expectation names an interface that has no slot in the table.
					if (expected.size() != 0) {
						throw line.error("ITable unexpected method "+expected.get(0));
					}
				} else {
					throw line.error("unknown map argument");
				}
				
				line.markChecked();
			}
		});
	}
	
	/**
	 * Linear scan by equals. It removes and returns the first match, so repeated calls consume
	 * expectations one at a time. Returns null when nothing matches.
	 */
	private static @Nullable Expectation findExpectation(ArrayList<Expectation> expectations, TypeRef type) {
		for (Iterator<Expectation> iterator = expectations.iterator(); iterator.hasNext(); ) {
			Expectation exp = iterator.next();
			if (exp.expected.equals(type)) {
				iterator.remove();
				return exp;
			}
		}
		
		return null;
	}
	
	/**
	 * Three forms after ->. If argument 3 starts with M-, arguments 3 onward are methods that must
	 * match T's own VTable. NONE requires T to have no VTable. Otherwise argument 3 is a type
	 * whose VTable object T must share.
	 */
	public void checkVirtualTable(TypeTables tables) {
		forEachLine(VIRTUAL_TABLE_TAG, new LineAction() {
			@Override
			public void check(Line line) {
				// Compare a virtual method table without care of actual mapping
				TypeRef type = parseType(line, 1);
				line.expectArg(2, "->");
				
				TypeInfo typeInfo = tables.lookup(type);
				
				// M-Qualified name => compare with each method
				String mName = line.getArg(3);
				if (mName.startsWith("M-")) {
					ArrayList<MethodRef> expected = new ArrayList<>();
					for (int i = 3, max = line.getArgs().length; i < max; i++) {
						expected.add((MethodRef) parseMember(line, i));
					}
					
					VTable t = typeInfo.getVTable();
					if (t == null || !t.getOwner()
							.getTypeRef()
							.equals(type)) {
						throw line.error("VTable not owned by the declared type");
					}
					
					ArrayList<MethodDecl> marks = t.methods;
					
					// Should also have the same size
					int last = marks.size();
					int expectedSize = expected.size();
					if (expectedSize != last) {
						throw line.error("VTable has "+last+" methods (expected " + expectedSize + ")");
					}
					
					// Test each method of the table
					for (MethodDecl method : marks) {
						MethodRef m = method.getRef();
						if (!expected.remove(m)) {
							throw line.error("VTable unknown method '"+m.toString()+"'");
						}
					}
					
					// It should be true at this point
					assert expected.size() == 0;
				} else if (mName.equals("NONE")) {
					if (typeInfo.hasVTable()){
						throw line.error("Expected no VTable");
					}
				} else {
					TypeRef mergedType = parseType(line, 3);

					// The comparison is by identity, so two types that both return null here pass
					// as merged.
					if (tables.lookup(mergedType).getVTable() != typeInfo.getVTable()) {
						throw line.error("VTable not merged");
					}
				}
				
				line.markChecked();
			}
		});
	}
	
	/**
	 * Form: T -> S1 XOR S2 .... Every listed subtype must share T's hierarchy table object, and
	 * exactly one of them must own it. Example: T -> A XOR B with A owning the shared table gives
	 * found = 1 and passes. If T itself owns it, found = 0 and the line fails.
	 */
	public void checkHierarchyTable(TypeTables tables) {
		forEachLine(HIERARCHY_TABLE_TAG, new LineAction() {
			@Override
			public void check(Line line) {
				// Compare the hierarchy table shared by the listed subtypes
				TypeRef type = parseType(line, 1);
				line.expectArg(2, "->");
				
				TypeInfo typeInfo = tables.lookup(type);
				
				ArrayList<TypeInfo> expected = new ArrayList<>();
				
				// add the first type
				expected.add(tables.lookup(parseType(line, 3)));
				
				// i steps by two: positions 4, 6, 8 must hold XOR and each type follows at i+1. A
				// trailing XOR with no type raises the missing-argument error.
				for (int i = 4, max = line.getArgs().length; i < max; i++) {
					line.expectArg(i, "XOR");
					expected.add(tables.lookup(parseType(line, i+1)));
					i++;
				}
				
				// Test subtypes
				int found = 0;
				HierarchyTable table = typeInfo.getHierarchyTable();
				for (TypeInfo info : expected) {
					HierarchyTable ht = info.getHierarchyTable();
					if (ht != table) {
						throw line.error("hierarchy table not merged with subtypes");
					} else if (ht.getOwner() == info.getType()) {
						found++;
					}
				}
				
				// Test if only one table is owned by a subtype
				if (found != 1) {
					throw line.error("hierarchy table not owned by one of the subtypes");
				}
				
				line.markChecked();
			}
		});
	}
	
	/**
	 * One parsed line of the verify file. checked starts false and is set only through
	 * markChecked.
	 */
	public class Line {
		private final int lineNumber;
		private final String[] args;
		private boolean checked;
		
		public Line(int lineNumber, String[] args) {
			this.lineNumber = lineNumber;
			this.args = args;
		}
		
		public String[] getArgs() {
			return args;
		}

		public int getLineNumber() {
			return lineNumber;
		}
		
		/**
		 * An out-of-range index becomes a VerifyException carrying this line's number instead of
		 * an array error, so forEachLine reports it.
		 */
		public String getArg(int i) {
			try {
				return args[i];
			} catch (ArrayIndexOutOfBoundsException e) {
				throw error("expected argument index "+i);
			}
		}
		
		public void expectArg(int i, String s) {
			String test = getArg(i);
			if (!test.equals(s)) {
				throw error("expected argument at index "+i+": " + s + ", found: "+test);
			}
		}
		
		private VerifyException error(String msg) {
			return new VerifyException()
					.atLine(lineNumber, msg);
		}
		
		public void markChecked() {
			this.checked = true;
			
			log("Checked line "+lineNumber+": OK");
		}
	}
	
	public interface LineAction {
		void check(Line line);
	}
	
	/**
	 * A parser failure of any Throwable kind is rethrown as a line error. The argument is turned
	 * into bytes with the platform default charset.
	 */
	private MemberRef parseMember(Line line, int i) {
		String m = line.getArg(i);
		try {
			return context.parseMemberRef(m.getBytes());
		} catch(Throwable t) {
			throw line.error("Parser error argument at index "+i);
		}
	}
	
	private TypeRef parseType(Line line, int i) {
		return parseTypeRange(line, i, 0, line.getArg(i).length());
	}
	
	/**
	 * Parses characters s up to e of argument i; parseType passes the whole argument as 0 to its
	 * length.
	 */
	private TypeRef parseTypeRange(Line line, int i, int s, int e) {
		String m = line.getArg(i);
		try {
			return context.parseTypeRef(m.getBytes(), s, e);
		} catch(Throwable t) {
			throw line.error("Parser error argument at index "+i);
		}
	}
}
