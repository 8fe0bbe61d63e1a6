/*
 * Declares int and boolean compile-time constants and four Symbol labels naming dotted class
 * names. javac inlines the int and boolean values into every class that reads them, so changing
 * one takes effect only in recompiled classes. Several values repeat, such as 1, 2, 3 in two
 * groups and -3 in four fields, so those fields cannot be told apart by value, and two of them
 * used as case labels in one switch would not compile.
 */
package ist.microjvm;

import LANVETO.core.Symbol;
import LANVETO.base.core.factory.ValueFactory;

public interface VmConstants {

	int vmConst01 = 1;
	int vmConst02 = 2;
	int vmConst03 = 3;

	int vmConst04 = 1;
	int vmConst05 = 2;
	int vmConst06 = 3;

	int vmConst07 = 1;
	int vmConst08 = 0;
	int vmConst09 = -1;

	int vmConst10 = 1;
	int vmConst11 = 0;

	int vmConst12 = 8;

	int vmConst13 = 11;

	int vmConst14 = 5;

	int vmConst15 = 1;
	int vmConst16 = 2;

	int vmConst17 = 4;

	int vmConst18 = 0;
	int vmConst19 = -128;
	int vmConst20 = -1;
	int vmConst21 = -2;
	int vmConst22 = -3;
	int vmConst23 = -3;
	int vmConst24 = -3;
	int vmConst25 = -3;
	int vmConst26 = -4;
	int vmConst27 = -5;
	int vmConst28 = -6;
	int vmConst29 = -7;
	int vmConst30 = -8;
	int vmConst31 = -12;
	int vmConst32 = -13;
	int vmConst33 = -14;
	int vmConst34 = -18;
	int vmConst35 = -19;
	int vmConst36 = -20;
	int vmConst37 = -21;
	int vmConst38 = -22;
	int vmConst39 = -23;
	int vmConst40 = -24;
	int vmConst41 = -25;
	int vmConst42 = -26;
	int vmConst43 = -27;

	int vmConst44 = 3;
	boolean vmConst45 = false;
	boolean vmConst46 = false;
	boolean vmConst47 = true;
	boolean vmConst48 = true;
	boolean vmConst49 = true;
	boolean vmConst50 = true;
	boolean vmConst51 = true;
	boolean vmConst52 = false;



	/**
	 * vmConst53 to vmConst59 run 0 to 6 and vmConst66 to vmConst75 run 0 to 9, each without gaps.
	 */
	int vmConst53 = 0;
	int vmConst54 = 1;
	int vmConst55 = 2;
	int vmConst56 = 3;
	int vmConst57 = 4;
	int vmConst58 = 5;
	int vmConst59 = 6;

	boolean vmConst60 = false;



	int vmConst61 = 0;
	int vmConst62 = 1;
	int vmConst63 = 2;
	int vmConst64 = 3;
	int vmConst65 = 4;


	int vmConst66 = 0;
	int vmConst67 = 1;
	int vmConst68 = 2;
	int vmConst69 = 3;
	int vmConst70 = 4;
	int vmConst71 = 5;
	int vmConst72 = 6;
	int vmConst73 = 7;
	int vmConst74 = 8;
	int vmConst75 = 9;



	int vmConst76 = 127;



	boolean vmConst77 = false;

	int vmConst78 = 512;

	boolean vmConst79 = false;

	boolean vmConst80 = true;

	boolean vmConst81 = false;

	/**
	 * The labels come in pairs, each naming two classes in one package, the second of which starts
	 * with No.
	 */
	Symbol vmConst82 = ValueFactory.newLabel("com.fenreren.microjvm.sni.INativeResourceManager");

	Symbol vmConst83 = ValueFactory.newLabel("com.fenreren.microjvm.sni.NoNativeResourceManager");

	boolean vmConst84 = true;

	Symbol vmConst85 = ValueFactory.newLabel("com.fenreren.microjvm.mowana.allocator.ref.IReferenceManager");

	Symbol vmConst86 = ValueFactory.newLabel("com.fenreren.microjvm.mowana.allocator.ref.NoReferenceManager");

	boolean vmConst87 = true;

}
