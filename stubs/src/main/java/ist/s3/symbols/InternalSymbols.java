// Stand-in for the simulator's class-file names known to the loader.
package ist.s3.symbols;

public class InternalSymbols {

	public static final int SourceFile = SymbolsTable.INSTANCE.intern("SourceFile");
	public static final int ConstantValue = SymbolsTable.INSTANCE.intern("ConstantValue");
	public static final int Code = SymbolsTable.INSTANCE.intern("Code");
	public static final int clinit = SymbolsTable.INSTANCE.intern("<clinit>");
}
