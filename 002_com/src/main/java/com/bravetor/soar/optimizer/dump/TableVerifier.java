/*
 * Checks the optimizer's linking results against an expectations file named in the options. Each
 * non-blank line not starting with '#' is split on spaces, and its first token selects the check
 * that handles it. The generator calls the invoke checks and verifyTables with actual results;
 * each visits only lines of its keyword, compares them and marks matches verified. verifyAll must
 * run last, since it reports every line no check marked. A failing check throws a DirectiveBuilder
 * carrying the file line number, which forEachLine reports to the error handler, ending that pass.
 */
package com.bravetor.soar.optimizer.dump;

import LANVETO.lang.annotation.Nullable;
import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.DirectiveBuilder;
import com.fenreren.product.ProductOptions;
import com.bravetor.soar.optimizer.allocation.FrameLayout;
import com.bravetor.soar.optimizer.allocation.HTable;
import com.bravetor.soar.optimizer.allocation.IMTable;
import com.bravetor.soar.optimizer.allocation.ITable;
import com.bravetor.soar.optimizer.allocation.Linker;
import com.bravetor.soar.optimizer.allocation.VTable;
import com.bravetor.soar.optimizer.model.Symbol;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.MemberDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class TableVerifier implements Verifier {

	public static final String INVOKE_VIRTUAL_KEY =
			"INVOKE_VIRTUAL";

	public static final String INVOKE_INTERFACE_KEY =
			"INVOKE_INTERFACE";

	public static final String INVOKE_SPECIAL_KEY =
			"INVOKE_SPECIAL";

	public static final String INVOKE_STATIC_KEY =
			"INVOKE_STATIC";

	public static final String INVOKE_NATIVE_KEY =
			"INVOKE_NATIVE";

	public static final String HIERARCHY_TABLE_KEY =
			"HIERARCHY_TABLE";

	public static final String VIRTUAL_TABLE_KEY =
			"VIRTUAL_TABLE";

	public static final String INTERFACE_TABLE_KEY =
			"INTERFACE_TABLE";

	/**
	 * Expected entry from an INTERFACE_TABLE "=" line: the interface type and, when the token was
	 * written as Interface:Reused, the type whose ITable must share that interface's method table;
	 * reused is null otherwise.
	 */
	static class InterfaceMapping {
		public final ClassName type;
		public final @Nullable ClassName reused;

		public InterfaceMapping(ClassName typeName, @Nullable ClassName reused) {
			this.type = typeName;
			this.reused = reused;
		}
	}

	private final AbstractElfGenerator context;
	/**
	 * Parsed expectation lines in file order; empty when no filename is configured, which makes
	 * every check a no-op.
	 */
	private final CheckedLine[] lines;

	public TableVerifier(AbstractElfGenerator context) {
		this.context = context;
		String filename = context.getOptions().asmVerifyFilename;
		ArrayList<CheckedLine> list = new ArrayList<>();
		if (filename != null) {
			try (InputStream in = context.getStorage().openInput(filename)) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line;
				// index counts every physical line, including skipped blank and comment lines, so
				// reported numbers match the file's line numbers.
				int index = 1;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (!line.isEmpty() && !line.startsWith("#")) {
						list.add(new CheckedLine(index, ProductOptions.split(line, ' ')));
					}
					index += 1;
				}
			} catch (IOException e) {
				// On a read failure the error is recorded and the lines read before it are kept.
				context.getErrorHandler().add(filename, new DirectiveBuilder().addNamed(filename));
			}
			log("Loaded " + filename + ": " + list.size() + " line(s)");
		}
		this.lines = list.toArray(new CheckedLine[list.size()]);
	}

	private void log(String string) {
		context.info(0, "[ASMVERIFY] " + string);
	}

	/**
	 * Throws for the first line no earlier check marked; "All lines verified" is logged only when
	 * the file had lines and none failed.
	 */
	public void verifyAll() {
		boolean notEmpty = forEachLine(null, new LineCheck() {
			@Override
			public void check(CheckedLine line) {
				if (!line.verified) {
					throw line.newError("unverified");
				}
			}
		});
		if (lines.length > 0 && notEmpty) {
			log("All lines verified");
		}
	}

	/**
	 * Runs check on every line whose first token equals keyword, or on all lines when keyword is
	 * null. The first thrown DirectiveBuilder stops the pass and is reported against the file,
	 * returning false; a full pass returns true.
	 */
	private boolean forEachLine(@Nullable String keyword, LineCheck check) {
		try {
			for (CheckedLine line : lines) {
				if (keyword == null || line.getTokens()[0].equals(keyword)) {
					check.check(line);
				}
			}
			return true;
		} catch (DirectiveBuilder error) {
			String filename = context.getOptions().asmVerifyFilename;
			// Lines, and so errors, exist only when a filename was set.
			assert filename != null;
			context.getErrorHandler().add(filename, error);
			return false;
		}
	}

	public void checkInvokeVirtual(MethodDescriptor method, @Nullable MethodDescriptor reachedMethod) {
		checkInvoke(INVOKE_VIRTUAL_KEY, method, reachedMethod);
	}

	public void checkInvokeSpecial(MethodDescriptor method, @Nullable MethodDescriptor reachedMethod) {
		checkInvoke(INVOKE_SPECIAL_KEY, method, reachedMethod);
	}

	public void checkInvokeInterface(MethodDescriptor method, @Nullable MethodDescriptor reachedMethod) {
		checkInvoke(INVOKE_INTERFACE_KEY, method, reachedMethod);
	}

	/**
	 * Expected line format: KEY method -> INVOKE_SPECIAL target, or EMPTY in place of target when
	 * the call reached no method. Lines for other methods are skipped and stay unverified for a
	 * later call.
	 */
	private void checkInvoke(String keyword, MethodDescriptor method, @Nullable MethodDescriptor reachedMethod) {
		forEachLine(keyword, new LineCheck() {
			@Override
			public void check(CheckedLine line) {
				if (parseDescriptorArgument(line, 1).equals(method)) {
					line.expectToken(2, "->");
					line.expectToken(3, "INVOKE_SPECIAL");
					// EMPTY is accepted only when reachedMethod is null; otherwise the parsed
					// descriptor must equal reachedMethod.
					if (line.getToken(4).equals("EMPTY")) {
						if (reachedMethod == null) {
							line.markVerified();
						} else {
							throw line.newError("checkInvokeVirtualToInvokeSpecial (expected empty)");
						}
					} else if (parseDescriptorArgument(line, 4).equals(reachedMethod)) {
						line.markVerified();
					} else {
						throw line.newError("checkInvokeVirtualToInvokeSpecial");
					}
				}
			}
		});
	}

	/**
	 * Expected format: INVOKE_STATIC method -> INVOKE_NATIVE; a matching line is marked verified
	 * with no further checks.
	 */
	public void checkInvokeStatic(MethodDescriptor method) {
		forEachLine(INVOKE_STATIC_KEY, new LineCheck() {
			@Override
			public void check(CheckedLine line) {
				if (parseDescriptorArgument(line, 1).equals(method)) {
					line.expectToken(2, "->");
					line.expectToken(3, "INVOKE_NATIVE");
					line.markVerified();
				}
			}
		});
	}

	/**
	 * Each table check reports its own first error, so a failure in one still lets the others run.
	 */
	public void verifyTables(Linker linker) {
		checkVirtualTable(linker);
		checkHierarchyTable(linker);
		checkInterfaceTable(linker);
	}

	/**
	 * Two forms: "INTERFACE_TABLE T -> U" requires T's root to hold the very same non-null ITable
	 * as U's; "INTERFACE_TABLE T = I J:R ..." requires T's ITable to be owned by T and to hold
	 * exactly the listed interfaces.
	 */
	public void checkInterfaceTable(Linker linker) {
		forEachLine(INTERFACE_TABLE_KEY, new LineCheck() {
			@Override
			public void check(CheckedLine line) {
				ClassName className = parseTypeArgument(line, 1);
				String token = line.getToken(2);
				FrameLayout root = linker.rootOfRef(className);
				if (token.equals("->")) {
					ClassName to = parseTypeArgument(line, 3);
					ITable itable1 = linker.rootOfRef(to).getInfo();
					ITable itable2 = root.getInfo();
					if (itable1 == null || itable1 != itable2) {
						throw line.newError("ITable not merged");
					}
				} else if (token.equals("=")) {
					ArrayList<InterfaceMapping> currentItems = new ArrayList<>();
					for (int i = 3, totalCount = line.getTokens().length; i < totalCount; i++) {
						String token2 = line.getToken(i);
						int indexOfColon = token2.indexOf(':');
						ClassName interfaceName, reusedName;
						if (indexOfColon == -1) {
							interfaceName = parseTypeArgument(line, i);
							reusedName = null;
						} else {
							// For "J:B" the colon is at 1, so the interface is slice [0,1) "J" and
							// the reused type is slice [2,3) "B".
							interfaceName = parseTypeSlice(line, i, 0, indexOfColon);
							reusedName = parseTypeSlice(line, i, indexOfColon + 1, token2.length());
						}
						currentItems.add(new InterfaceMapping(interfaceName, reusedName));
					}
					ITable currentItem = root.getInfo();
					if (currentItem == null || !currentItem.getOwner().getName().equals(className)) {
						throw line.newError("ITable not owned by the declared type");
					}
					// Slots from first to last are interface ids; each non-null slot must match a
					// listed interface, which is removed so it matches only once.
					for (int i = currentItem.getFirst(); i <= currentItem.getLast(); i++) {
						IMTable interfaceTable = currentItem.getImplementation(i);
						if (interfaceTable != null) {
							ClassName itName = interfaceTable.owner2.getName();
							InterfaceMapping m = removeMapping(currentItems, itName);
							if (m == null) {
								throw line.newError("ITable unknown interface '" + itName.toString() + "'");
							} else if (m.reused != null) {
								ITable reusedItable = linker.rootOfRef(m.reused).getInfo();
								if (reusedItable == null) {
									throw line.newError("Unknown Reused ITable");
								}
								// A reused method table must sit at the same interface id in the
								// other type's ITable, as the identical object.
								IMTable other = reusedItable.getImplementation(i);
								if (other == null) {
									throw line.newError("Unknown Interface Id in Reused ITable");
								} else if (other != interfaceTable) {
									throw line.newError("Wrong Reused IMethodsTable");
								}
							}
						}
					}
					// Listed interfaces that matched no slot in the table are errors.
					if (currentItems.size() != 0) {
						throw line.newError("ITable unexpected method " + currentItems.get(0));
					}
				} else {
					throw line.newError("unknown map argument");
				}
				line.markVerified();
			}
		});
	}

	@Nullable
	private static InterfaceMapping removeMapping(ArrayList<InterfaceMapping> items, ClassName typeName) {
		for (Iterator<InterfaceMapping> iterator = items.iterator(); iterator.hasNext();) {
			InterfaceMapping m = iterator.next();
			if (m.type.equals(typeName)) {
				iterator.remove();
				return m;
			}
		}
		return null;
	}

	/**
	 * Forms: "VIRTUAL_TABLE T -> m1 m2 ..." where the first descriptor starts with "M-"; "T ->
	 * NONE" meaning T's root has no VTable; or "T -> U" meaning T and U share the same VTable
	 * object.
	 */
	public void checkVirtualTable(Linker linker) {
		forEachLine(VIRTUAL_TABLE_KEY, new LineCheck() {
			@Override
			public void check(CheckedLine line) {
				ClassName className = parseTypeArgument(line, 1);
				line.expectToken(2, "->");
				FrameLayout root = linker.rootOfRef(className);
				String token = line.getToken(3);
				if (token.startsWith("M-")) {
					ArrayList<MethodDescriptor> currentMethods = new ArrayList<>();
					// Starts at index 3 because the "M-" token is itself the first expected
					// method.
					for (int i = 3, totalCount = line.getTokens().length; i < totalCount; i++) {
						currentMethods.add((MethodDescriptor) parseDescriptorArgument(line, i));
					}
					VTable currentItem = root.hasMapping() ? root.getMapping() : null;
					if (currentItem == null || !currentItem.getOwner().getName().equals(className)) {
						throw line.newError("VTable not owned by the declared type");
					}
					ArrayList<Symbol> itemMethods = currentItem.entries;
					int platformCount = itemMethods.size();
					int expectedCount = currentMethods.size();
					// Order is ignored: counts must match, then each entry's method is removed
					// from the expected list, so equal counts plus successful removals leave it
					// empty.
					if (expectedCount != platformCount) {
						throw line.newError("VTable has " + platformCount + " methods (expected " + expectedCount + ")");
					} else {
						for (Symbol m : itemMethods) {
							MethodDescriptor methodName = m.getOwner();
							if (!currentMethods.remove(methodName)) {
								throw line.newError("VTable unknown method '" + methodName.toString() + "'");
							}
						}
						assert currentMethods.size() == 0;
					}
				} else if (token.equals("NONE")) {
					if (root.hasMapping()) {
						throw line.newError("Expected no VTable");
					}
				} else {
					ClassName to = parseTypeArgument(line, 3);
					VTable vTable1 = linker.rootOfRef(to).getMapping();
					VTable vTable2 = root.getMapping();
					if (vTable1 != vTable2) {
						throw line.newError("VTable not merged");
					}
				}
				line.markVerified();
			}
		});
	}

	/**
	 * Format: "HIERARCHY_TABLE T -> C1 XOR C2 ...". T and every candidate must share one HTable,
	 * owned by exactly one candidate.
	 */
	public void checkHierarchyTable(Linker linker) {
		forEachLine(HIERARCHY_TABLE_KEY, new LineCheck() {
			@Override
			public void check(CheckedLine line) {
				ClassName className = parseTypeArgument(line, 1);
				line.expectToken(2, "->");
				FrameLayout root = linker.rootOfRef(className);
				ArrayList<FrameLayout> scopeCandidates = new ArrayList<>();
				{
					ClassName scopeCandidate1 = parseTypeArgument(line, 3);
					scopeCandidates.add(linker.rootOfRef(scopeCandidate1));
					// Tokens alternate XOR and type from index 4; for "H A -> B XOR C", i reads
					// XOR at 4 and C at 5, then stops at 6. A trailing XOR fails in
					// parseTypeArgument with a missing-argument error.
					for (int i = 4, total = line.getTokens().length; i < total;) {
						line.expectToken(i++, "XOR");
						ClassName candidate = parseTypeArgument(line, i++);
						scopeCandidates.add(linker.rootOfRef(candidate));
					}
				}
				HTable scope1 = root.getScope();
				int rootCount = 0;
				for (FrameLayout tn : scopeCandidates) {
					HTable other = tn.getScope();
					if (other != scope1) {
						throw line.newError("hierarchy table not merged with subtypes");
					} else if (other.getOwner() == tn.getOwner()) {
						rootCount += 1;
					}
				}
				if (rootCount != 1) {
					throw line.newError("hierarchy table not owned by one of the subtypes");
				}
				line.markVerified();
			}
		});
	}

	public interface LineCheck {
		void check(CheckedLine line);
	}

	/**
	 * One expectation line with its file line number; verified is set only by markVerified and
	 * read by verifyAll.
	 */
	public class CheckedLine {
		private final int number;
		private final String[] tokens;
		private boolean verified;

		public CheckedLine(int number, String[] tokens) {
			this.number = number;
			this.tokens = tokens;
		}

		public String[] getTokens() {
			return tokens;
		}

		public int getNumber() {
			return number;
		}

		/**
		 * Turns a missing token into a line error instead of an array exception.
		 */
		public String getToken(int index) {
			try {
				return tokens[index];
			} catch (ArrayIndexOutOfBoundsException e) {
				throw newError("expected argument index " + index);
			}
		}

		public void expectToken(int index, String token) {
			String token2 = getToken(index);
			if (!token2.equals(token)) {
				throw newError("expected argument at index " + index + ": " + token + ", found: " + token2);
			}
		}

		/**
		 * The error carries this line's number; forEachLine adds the file name when reporting it.
		 */
		private DirectiveBuilder newError(String message) {
			return new DirectiveBuilder().addIndexedPair(number, message);
		}

		public void markVerified() {
			this.verified = true;
			log("Checked line " + number + ": OK");
		}
	}

	/**
	 * Any failure inside the signature parser becomes a line error naming the token index.
	 */
	private MemberDescriptor parseDescriptorArgument(CheckedLine line, int index) {
		String string = line.getToken(index);
		try {
			return this.context.parseSignatureBytes(string.getBytes());
		} catch (Throwable e) {
			throw line.newError("Parser error argument at index " + index);
		}
	}

	private ClassName parseTypeArgument(CheckedLine line, int index) {
		return parseTypeSlice(line, index, 0, line.getToken(index).length());
	}

	/**
	 * Parses bytes [from, to) of the token, so either side of an Interface:Reused token can be
	 * read alone.
	 */
	private ClassName parseTypeSlice(CheckedLine line, int index, int from, int to) {
		String string = line.getToken(index);
		try {
			return this.context.splitPackageName(string.getBytes(), from, to);
		} catch (Throwable e) {
			throw line.newError("Parser error argument at index " + index);
		}
	}
}
