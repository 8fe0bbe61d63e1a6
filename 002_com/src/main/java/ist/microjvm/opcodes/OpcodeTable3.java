/*
 * Maps a numeric opcode to a Symbol holding its OP-prefixed name, so opcode bytes can be shown as
 * readable labels. The one static lookup, forCode, switches over the code, passes the matching
 * name string to ValueFactory.newLabel and returns the result; any code without a case yields
 * null. The cases cover every value from 0x00 through 0xFE with exactly one name each, so 0xFF,
 * negative numbers and anything above 0xFF are unmapped. The class declares no fields, so lookups
 * need no set-up and can be made in any order.
 */
package ist.microjvm.opcodes;

import LANVETO.core.Symbol;
import LANVETO.base.core.factory.ValueFactory;

/* Table of opcode names */
public class OpcodeTable3 implements ByteView {
	/* Get opcode symbol for its integer code */
	static public Symbol forCode(int code) {
		// Stays null unless a case assigns it, so the single return below serves both the found
		// and the unmapped outcome.
		Symbol opcode;
		// The code is matched as a plain int, so a raw Java byte must be masked first: opcode byte
		// 0xC5 read as a signed byte is -59 and falls to default, while -59 & 0xff gives 197
		// (0xC5) and selects OPinvokevirtual.
		switch(code) {
			// Codes 0x00 to 0x24 all carry names starting OPnop or OPassign, the first run of the
			// table.
			case 0x00: opcode = ValueFactory.newLabel("OPnop"); break;
			// Plain assign names run 0x01 to 0x05, with the _wide form placed directly after its
			// base name (0x01 then 0x02, 0x04 then 0x05).
			case 0x01: opcode = ValueFactory.newLabel("OPassign"); break;
			case 0x02: opcode = ValueFactory.newLabel("OPassign_wide"); break;
			case 0x03: opcode = ValueFactory.newLabel("OPassign_8"); break;
			case 0x04: opcode = ValueFactory.newLabel("OPassign_ref"); break;
			case 0x05: opcode = ValueFactory.newLabel("OPassign_ref_wide"); break;
			// From here to 0x0F each _align name sits one code below its twin without the suffix:
			// 0x07 and 0x08, 0x09 and 0x0A, 0x0C and 0x0D, 0x0E and 0x0F.
			case 0x06: opcode = ValueFactory.newLabel("OPassign_4_const_1"); break;
			case 0x07: opcode = ValueFactory.newLabel("OPassign_4_const_2_align"); break;
			case 0x08: opcode = ValueFactory.newLabel("OPassign_4_const_2"); break;
			case 0x09: opcode = ValueFactory.newLabel("OPassign_4_const_4_align"); break;
			case 0x0A: opcode = ValueFactory.newLabel("OPassign_4_const_4"); break;
			case 0x0B: opcode = ValueFactory.newLabel("OPassign_8_const_1"); break;
			case 0x0C: opcode = ValueFactory.newLabel("OPassign_8_const_8_align"); break;
			case 0x0D: opcode = ValueFactory.newLabel("OPassign_8_const_8"); break;
			case 0x0E: opcode = ValueFactory.newLabel("OPassign_ref_const_align"); break;
			case 0x0F: opcode = ValueFactory.newLabel("OPassign_ref_const"); break;
			case 0x10: opcode = ValueFactory.newLabel("OPassign_ref_null"); break;
			case 0x11: opcode = ValueFactory.newLabel("OPassign_ref_from_m1_to_0"); break;
			case 0x12: opcode = ValueFactory.newLabel("OPassign_ref_from_m2_to_0"); break;
			// Codes 0x13 to 0x16 end the run of names containing const; 0x10 to 0x12 between them
			// carry none.
			case 0x13: opcode = ValueFactory.newLabel("OPassign_4_const_zero"); break;
			case 0x14: opcode = ValueFactory.newLabel("OPassign_4_const_one"); break;
			case 0x15: opcode = ValueFactory.newLabel("OPassign_const_zero_to_lastlocal"); break;
			case 0x16: opcode = ValueFactory.newLabel("OPassign_const_zero_to_m1"); break;
			// Codes 0x17 to 0x24 are fourteen OPassign names with a conversion suffix in the
			// source-2-target style, such as i2b at 0x17 and d2i at 0x24.
			case 0x17: opcode = ValueFactory.newLabel("OPassign_i2b"); break;
			case 0x18: opcode = ValueFactory.newLabel("OPassign_i2s"); break;
			case 0x19: opcode = ValueFactory.newLabel("OPassign_i2c"); break;
			case 0x1A: opcode = ValueFactory.newLabel("OPassign_i2l"); break;
			case 0x1B: opcode = ValueFactory.newLabel("OPassign_f2l"); break;
			case 0x1C: opcode = ValueFactory.newLabel("OPassign_d2l"); break;
			case 0x1D: opcode = ValueFactory.newLabel("OPassign_i2f"); break;
			case 0x1E: opcode = ValueFactory.newLabel("OPassign_l2f"); break;
			case 0x1F: opcode = ValueFactory.newLabel("OPassign_i2d"); break;
			case 0x20: opcode = ValueFactory.newLabel("OPassign_l2d"); break;
			case 0x21: opcode = ValueFactory.newLabel("OPassign_f2d"); break;
			case 0x22: opcode = ValueFactory.newLabel("OPassign_d2f"); break;
			case 0x23: opcode = ValueFactory.newLabel("OPassign_f2i"); break;
			case 0x24: opcode = ValueFactory.newLabel("OPassign_d2i"); break;

			// Codes 0x25 to 0x28 hold the two switch names and OPgoto followed by OPgoto_wide; the
			// b-prefixed gotos at 0xBF and 0xC0 list the wide form first instead.
			case 0x25: opcode = ValueFactory.newLabel("OPlookupswitch"); break;
			case 0x26: opcode = ValueFactory.newLabel("OPtableswitch"); break;
			case 0x27: opcode = ValueFactory.newLabel("OPgoto"); break;
			case 0x28: opcode = ValueFactory.newLabel("OPgoto_wide"); break;

			// Codes 0x29 to 0x2E give six OPif conditions in the order eq, ne, lt, le, ge, gt;
			// 0xD3 to 0xD8 repeat that order with OPbif names.
			case 0x29: opcode = ValueFactory.newLabel("OPifeq"); break;
			case 0x2A: opcode = ValueFactory.newLabel("OPifne"); break;
			case 0x2B: opcode = ValueFactory.newLabel("OPiflt"); break;
			case 0x2C: opcode = ValueFactory.newLabel("OPifle"); break;
			case 0x2D: opcode = ValueFactory.newLabel("OPifge"); break;
			case 0x2E: opcode = ValueFactory.newLabel("OPifgt"); break;
			// Only four _const forms follow, at 0x2F to 0x32, and their order is eq, ne, ge, le
			// rather than the order above.
			case 0x2F: opcode = ValueFactory.newLabel("OPifeq_const"); break;
			case 0x30: opcode = ValueFactory.newLabel("OPifne_const"); break;
			case 0x31: opcode = ValueFactory.newLabel("OPifge_const"); break;
			case 0x32: opcode = ValueFactory.newLabel("OPifle_const"); break;

			// Codes 0x33 to 0x3A pair each OPif_icmp condition with its _short twin at the next
			// code, for example 0x37 OPif_icmplt and 0x38 OPif_icmplt_short.
			case 0x33: opcode = ValueFactory.newLabel("OPif_icmpeq"); break;
			case 0x34: opcode = ValueFactory.newLabel("OPif_icmpeq_short"); break;
			case 0x35: opcode = ValueFactory.newLabel("OPif_icmpne"); break;
			case 0x36: opcode = ValueFactory.newLabel("OPif_icmpne_short"); break;
			case 0x37: opcode = ValueFactory.newLabel("OPif_icmplt"); break;
			case 0x38: opcode = ValueFactory.newLabel("OPif_icmplt_short"); break;
			case 0x39: opcode = ValueFactory.newLabel("OPif_icmple"); break;
			case 0x3A: opcode = ValueFactory.newLabel("OPif_icmple_short"); break;

			// Codes 0x3B to 0x3E are the null tests, the plain pair first and the _m1 pair after.
			case 0x3B: opcode = ValueFactory.newLabel("OPifnull"); break;
			case 0x3C: opcode = ValueFactory.newLabel("OPifnonnull"); break;
			case 0x3D: opcode = ValueFactory.newLabel("OPifnull_m1"); break;
			case 0x3E: opcode = ValueFactory.newLabel("OPifnonnull_m1"); break;

			// Codes 0x3F to 0x44 are the long, float and double compare names, float and double
			// each in an l then g order.
			case 0x3F:	opcode = ValueFactory.newLabel("OPlcmp"); break;
			case 0x40:	opcode = ValueFactory.newLabel("OPlcmp_local_const"); break;
			case 0x41:	opcode = ValueFactory.newLabel("OPfcmpl"); break;
			case 0x42:	opcode = ValueFactory.newLabel("OPfcmpg"); break;
			case 0x43:	opcode = ValueFactory.newLabel("OPdcmpl"); break;
			case 0x44:	opcode = ValueFactory.newLabel("OPdcmpg"); break;
			// Codes 0x45 to 0x47 are the three iinc names.
			case 0x45:	opcode = ValueFactory.newLabel("OPiinc"); break;
			case 0x46:	opcode = ValueFactory.newLabel("OPiinc_1"); break;
			case 0x47:	opcode = ValueFactory.newLabel("OPiinc_m1"); break;
			// From 0x48 each arithmetic operation lists int, long, float, double in that order,
			// and where an int _local_const form exists it comes right after the int _local form
			// (0x48 and 0x49 for add).
			case 0x48:	opcode = ValueFactory.newLabel("OPiadd_local"); break;
			case 0x49:	opcode = ValueFactory.newLabel("OPiadd_local_const"); break;
			case 0x4A:	opcode = ValueFactory.newLabel("OPladd_local"); break;
			case 0x4B:	opcode = ValueFactory.newLabel("OPfadd_local"); break;
			case 0x4C:	opcode = ValueFactory.newLabel("OPdadd_local"); break;
			// Subtract has no _const form, so its four names fill 0x4D to 0x50.
			case 0x4D:	opcode = ValueFactory.newLabel("OPisub_local"); break;
			case 0x4E:	opcode = ValueFactory.newLabel("OPlsub_local"); break;
			case 0x4F:	opcode = ValueFactory.newLabel("OPfsub_local"); break;
			case 0x50:	opcode = ValueFactory.newLabel("OPdsub_local"); break;
			// Multiply and divide keep the add layout: int, int const, long, float, double at 0x51
			// to 0x55 and 0x56 to 0x5A.
			case 0x51:	opcode = ValueFactory.newLabel("OPimul_local"); break;
			case 0x52:	opcode = ValueFactory.newLabel("OPimul_local_const"); break;
			case 0x53:	opcode = ValueFactory.newLabel("OPlmul_local"); break;
			case 0x54:	opcode = ValueFactory.newLabel("OPfmul_local"); break;
			case 0x55:	opcode = ValueFactory.newLabel("OPdmul_local"); break;
			case 0x56:	opcode = ValueFactory.newLabel("OPidiv_local"); break;
			case 0x57:	opcode = ValueFactory.newLabel("OPidiv_local_const"); break;
			case 0x58:	opcode = ValueFactory.newLabel("OPldiv_local"); break;
			case 0x59:	opcode = ValueFactory.newLabel("OPfdiv_local"); break;
			case 0x5A:	opcode = ValueFactory.newLabel("OPddiv_local"); break;
			// Remainder and negate each take four consecutive codes, 0x5B to 0x5E and 0x5F to
			// 0x62.
			case 0x5B:	opcode = ValueFactory.newLabel("OPirem_local"); break;
			case 0x5C:	opcode = ValueFactory.newLabel("OPlrem_local"); break;
			case 0x5D:	opcode = ValueFactory.newLabel("OPfrem_local"); break;
			case 0x5E:	opcode = ValueFactory.newLabel("OPdrem_local"); break;
			case 0x5F:	opcode = ValueFactory.newLabel("OPineg"); break;
			case 0x60:	opcode = ValueFactory.newLabel("OPlneg"); break;
			case 0x61:	opcode = ValueFactory.newLabel("OPfneg"); break;
			case 0x62:	opcode = ValueFactory.newLabel("OPdneg"); break;
			// Shifts and bitwise operations at 0x63 to 0x71 have only int and long forms; shl, shr
			// and and add an int _const form, and 0x72 OPswap closes the arithmetic run.
			case 0x63:	opcode = ValueFactory.newLabel("OPishl_local"); break;
			case 0x64:	opcode = ValueFactory.newLabel("OPishl_local_const"); break;
			case 0x65:	opcode = ValueFactory.newLabel("OPlshl_local"); break;
			case 0x66:	opcode = ValueFactory.newLabel("OPishr_local"); break;
			case 0x67:	opcode = ValueFactory.newLabel("OPishr_local_const"); break;
			case 0x68:	opcode = ValueFactory.newLabel("OPlshr_local"); break;
			case 0x69:	opcode = ValueFactory.newLabel("OPiushr_local"); break;
			case 0x6A:	opcode = ValueFactory.newLabel("OPlushr_local"); break;
			case 0x6B:	opcode = ValueFactory.newLabel("OPiand_local"); break;
			case 0x6C:	opcode = ValueFactory.newLabel("OPiand_local_const"); break;
			case 0x6D:	opcode = ValueFactory.newLabel("OPland_local"); break;
			case 0x6E:	opcode = ValueFactory.newLabel("OPior_local"); break;
			case 0x6F:	opcode = ValueFactory.newLabel("OPlor_local"); break;
			case 0x70:	opcode = ValueFactory.newLabel("OPixor_local"); break;
			case 0x71:	opcode = ValueFactory.newLabel("OPlxor_local"); break;
			case 0x72:	opcode = ValueFactory.newLabel("OPswap"); break;

			// Static access names are keyed by width suffix 1, 2, u2, 4, 8; the put names at 0x78
			// to 0x7B have no u2 form, and the _ref forms sit apart at 0xB5 and 0xBA.
			case 0x73:	opcode = ValueFactory.newLabel("OPgetstatic_1"); break;
			case 0x74:	opcode = ValueFactory.newLabel("OPgetstatic_2"); break;
			case 0x75:	opcode = ValueFactory.newLabel("OPgetstatic_u2"); break;
			case 0x76:	opcode = ValueFactory.newLabel("OPgetstatic_4"); break;
			case 0x77:	opcode = ValueFactory.newLabel("OPgetstatic_8"); break;
			case 0x78:	opcode = ValueFactory.newLabel("OPputstatic_1"); break;
			case 0x79:	opcode = ValueFactory.newLabel("OPputstatic_2"); break;
			case 0x7A:	opcode = ValueFactory.newLabel("OPputstatic_4"); break;
			case 0x7B:	opcode = ValueFactory.newLabel("OPputstatic_8"); break;

			// Codes 0x7C to 0x83 are the allocation names: three new forms, four newarray widths
			// and OPmultianewarray.
			case 0x7C:	opcode = ValueFactory.newLabel("OPnew"); break;
			case 0x7D:	opcode = ValueFactory.newLabel("OPnew_m1"); break;
			case 0x7E:	opcode = ValueFactory.newLabel("OPnew_weakref"); break;
			case 0x7F:	opcode = ValueFactory.newLabel("OPnewarray_1"); break;
			case 0x80:	opcode = ValueFactory.newLabel("OPnewarray_2"); break;
			case 0x81:	opcode = ValueFactory.newLabel("OPnewarray_4"); break;
			case 0x82:	opcode = ValueFactory.newLabel("OPnewarray_8"); break;
			case 0x83:	opcode = ValueFactory.newLabel("OPmultianewarray"); break;

			// Code 0x84 is the lone OPopcodeNative name.
			case 0x84:	opcode = ValueFactory.newLabel("OPopcodeNative"); break;

			// Codes 0x85 and 0x86 list the _fni breakrun form before the plain one.
			case 0x85:	opcode = ValueFactory.newLabel("OPbreakrun_fni"); break;
			case 0x86:	opcode = ValueFactory.newLabel("OPbreakrun"); break;

			// Codes 0x87 to 0x8A hold the two throw names, then checkcast and instanceof.
			case 0x87:	opcode = ValueFactory.newLabel("OPthrow"); break;
			case 0x88:	opcode = ValueFactory.newLabel("OPthrow_m1"); break;

			case 0x89:	opcode = ValueFactory.newLabel("OPcheckcast"); break;
			case 0x8A:	opcode = ValueFactory.newLabel("OPinstanceof"); break;

			// Array load names at 0x8B to 0x90 use the same width suffixes as the field names,
			// with an extra _4_from_m1 form placed between 4 and 8.
			case 0x8B:	opcode = ValueFactory.newLabel("OPaload_1"); break;
			case 0x8C:	opcode = ValueFactory.newLabel("OPaload_2"); break;
			case 0x8D:	opcode = ValueFactory.newLabel("OPaload_u2"); break;
			case 0x8E:	opcode = ValueFactory.newLabel("OPaload_4"); break;
			case 0x8F:	opcode = ValueFactory.newLabel("OPaload_4_from_m1"); break;
			case 0x90:	opcode = ValueFactory.newLabel("OPaload_8"); break;

			// Array store names at 0x91 to 0x95 have no u2 form; the reference loads and stores
			// are placed later, at 0xB8 to 0xB9 and 0xBD to 0xBE.
			case 0x91:	opcode = ValueFactory.newLabel("OPastore_1"); break;
			case 0x92:	opcode = ValueFactory.newLabel("OPastore_2"); break;
			case 0x93:	opcode = ValueFactory.newLabel("OPastore_4"); break;
			case 0x94:	opcode = ValueFactory.newLabel("OPastore_4_to_m1"); break;
			case 0x95:	opcode = ValueFactory.newLabel("OPastore_8"); break;

			// Code 0x96 is the single array length name.
			case 0x96: opcode = ValueFactory.newLabel("OParraylength"); break;

			// Codes 0x97 to 0x9A pair each reference compare with its _short twin, as 0x33 to 0x3A
			// do for ints.
			case 0x97: opcode = ValueFactory.newLabel("OPif_ref_cmpeq"); break;
			case 0x98: opcode = ValueFactory.newLabel("OPif_ref_cmpeq_short"); break;
			case 0x99: opcode = ValueFactory.newLabel("OPif_ref_cmpne"); break;
			case 0x9A: opcode = ValueFactory.newLabel("OPif_ref_cmpne_short"); break;

			// Instance field reads come in two sets by prefix: OPthis_getfield at 0x9B to 0x9F and
			// OPgetfield at 0xA0 to 0xA5, the latter adding _4_firstfield at 0xA4.
			case 0x9B:	opcode = ValueFactory.newLabel("OPthis_getfield_1"); break;
			case 0x9C:	opcode = ValueFactory.newLabel("OPthis_getfield_2"); break;
			case 0x9D:	opcode = ValueFactory.newLabel("OPthis_getfield_u2"); break;
			case 0x9E:	opcode = ValueFactory.newLabel("OPthis_getfield_4"); break;
			case 0x9F:	opcode = ValueFactory.newLabel("OPthis_getfield_8"); break;

			case 0xA0:	opcode = ValueFactory.newLabel("OPgetfield_1"); break;
			case 0xA1:	opcode = ValueFactory.newLabel("OPgetfield_2"); break;
			case 0xA2:	opcode = ValueFactory.newLabel("OPgetfield_u2"); break;
			case 0xA3:	opcode = ValueFactory.newLabel("OPgetfield_4"); break;
			case 0xA4:	opcode = ValueFactory.newLabel("OPgetfield_4_firstfield"); break;
			case 0xA5:	opcode = ValueFactory.newLabel("OPgetfield_8"); break;

			// Field writes follow the same split, OPthis_putfield at 0xA6 to 0xA9 and OPputfield
			// at 0xAA to 0xAD, both without a u2 width.
			case 0xA6:	opcode = ValueFactory.newLabel("OPthis_putfield_1"); break;
			case 0xA7:	opcode = ValueFactory.newLabel("OPthis_putfield_2"); break;
			case 0xA8:	opcode = ValueFactory.newLabel("OPthis_putfield_4"); break;
			case 0xA9:	opcode = ValueFactory.newLabel("OPthis_putfield_8"); break;

			case 0xAA:	opcode = ValueFactory.newLabel("OPputfield_1"); break;
			case 0xAB:	opcode = ValueFactory.newLabel("OPputfield_2"); break;
			case 0xAC:	opcode = ValueFactory.newLabel("OPputfield_4"); break;
			case 0xAD:	opcode = ValueFactory.newLabel("OPputfield_8"); break;

			// Codes 0xAE to 0xB4 are the monitor names, the this_ monitor pair, then yield, sleep
			// and wait.
			case 0xAE:	opcode = ValueFactory.newLabel("OPmonitorenter"); break;
			case 0xAF:	opcode = ValueFactory.newLabel("OPmonitorexit"); break;
			case 0xB0:	opcode = ValueFactory.newLabel("OPthis_monitorenter"); break;
			case 0xB1:	opcode = ValueFactory.newLabel("OPthis_monitorexit"); break;
			case 0xB2:	opcode = ValueFactory.newLabel("OPyield"); break;
			case 0xB3:	opcode = ValueFactory.newLabel("OPsleep"); break;
			case 0xB4:	opcode = ValueFactory.newLabel("OPwait"); break;

			// Codes 0xB5 to 0xB7 give the reference-valued static and field writes left out of the
			// width sets above.
			case 0xB5:	opcode = ValueFactory.newLabel("OPputstatic_ref"); break;
			case 0xB6:	opcode = ValueFactory.newLabel("OPthis_putfield_ref"); break;
			case 0xB7:	opcode = ValueFactory.newLabel("OPputfield_ref"); break;

			// Codes 0xB8 to 0xBE add the remaining reference forms of array stores, static and
			// field reads and array loads.
			case 0xB8:	opcode = ValueFactory.newLabel("OPastore_ref_to_m2"); break;
			case 0xB9:	opcode = ValueFactory.newLabel("OPastore_ref"); break;

			case 0xBA:	opcode = ValueFactory.newLabel("OPgetstatic_ref"); break;
			case 0xBB:	opcode = ValueFactory.newLabel("OPgetfield_ref"); break;
			case 0xBC:	opcode = ValueFactory.newLabel("OPthis_getfield_ref"); break;
			case 0xBD:	opcode = ValueFactory.newLabel("OPaload_ref_from_m1"); break;
			case 0xBE:	opcode = ValueFactory.newLabel("OPaload_ref"); break;
			// The b-prefixed gotos are listed wide-first, the reverse of 0x27 and 0x28.
			case 0xBF:	opcode = ValueFactory.newLabel("OPbgoto_wide"); break;
			case 0xC0:	opcode = ValueFactory.newLabel("OPbgoto"); break;

			// Code 0xC1 is the lone OPsync name.
			case 0xC1:	opcode = ValueFactory.newLabel("OPsync"); break;

			// Native invoke names take 0xC2 to 0xC4; a further native form appears later at 0xEC.
			case 0xC2:	opcode = ValueFactory.newLabel("OPinvokenative"); break;
			case 0xC3:	opcode = ValueFactory.newLabel("OPinvokenative_stackgroup"); break;

			case 0xC4:	opcode = ValueFactory.newLabel("OPinvokenative_fni"); break;

			// Codes 0xC5 to 0xCE are the invoke names, each plain form followed by its _0_0
			// variant where one exists, plus the on_object form at 0xC7 and the two this_ forms at
			// 0xCD and 0xCE.
			case 0xC5:	opcode = ValueFactory.newLabel("OPinvokevirtual"); break;
			case 0xC6:	opcode = ValueFactory.newLabel("OPinvokevirtual_0_0"); break;

			case 0xC7:	opcode = ValueFactory.newLabel("OPinvokevirtual_on_object"); break;

			case 0xC8:	opcode = ValueFactory.newLabel("OPinvokespecial"); break;
			case 0xC9:	opcode = ValueFactory.newLabel("OPinvokespecial_0_0"); break;

			case 0xCA:	opcode = ValueFactory.newLabel("OPinvokestatic"); break;
			case 0xCB:	opcode = ValueFactory.newLabel("OPinvokestatic_0_0"); break;

			case 0xCC:	opcode = ValueFactory.newLabel("OPinvokeinterface"); break;

			case 0xCD:	opcode = ValueFactory.newLabel("OPthis_invokevirtual_0_0"); break;
			case 0xCE:	opcode = ValueFactory.newLabel("OPthis_invokespecial_0_0"); break;

			// Codes 0xCF to 0xD2 are the four return names: plain, _0, _m1 and _m2.
			case 0xCF:	opcode = ValueFactory.newLabel("OPreturn"); break;
			case 0xD0:	opcode = ValueFactory.newLabel("OPreturn_0"); break;
			case 0xD1:	opcode = ValueFactory.newLabel("OPreturn_m1"); break;
			case 0xD2:	opcode = ValueFactory.newLabel("OPreturn_m2"); break;

			// Codes 0xD3 to 0xE2 are OPbif names that reuse the OPif suffixes, but only lt and le
			// keep a _short twin here (0xDC and 0xDE).
			case 0xD3:	opcode = ValueFactory.newLabel("OPbifeq"); break;
			case 0xD4:	opcode = ValueFactory.newLabel("OPbifne"); break;
			case 0xD5:	opcode = ValueFactory.newLabel("OPbiflt"); break;
			case 0xD6:	opcode = ValueFactory.newLabel("OPbifle"); break;
			case 0xD7:	opcode = ValueFactory.newLabel("OPbifge"); break;
			case 0xD8:	opcode = ValueFactory.newLabel("OPbifgt"); break;

			case 0xD9:	opcode = ValueFactory.newLabel("OPbif_icmpeq"); break;
			case 0xDA:	opcode = ValueFactory.newLabel("OPbif_icmpne"); break;
			case 0xDB:	opcode = ValueFactory.newLabel("OPbif_icmplt"); break;
			case 0xDC:	opcode = ValueFactory.newLabel("OPbif_icmplt_short"); break;
			case 0xDD:	opcode = ValueFactory.newLabel("OPbif_icmple"); break;
			case 0xDE:	opcode = ValueFactory.newLabel("OPbif_icmple_short"); break;

			// The b-prefixed reference compares and null tests at 0xDF to 0xE2 have no _short or
			// _m1 forms.
			case 0xDF:	opcode = ValueFactory.newLabel("OPbif_ref_cmpeq"); break;
			case 0xE0:	opcode = ValueFactory.newLabel("OPbif_ref_cmpne"); break;
			case 0xE1:	opcode = ValueFactory.newLabel("OPbifnull"); break;
			case 0xE2:	opcode = ValueFactory.newLabel("OPbifnonnull"); break;

			// Codes 0xE3 to 0xEB repeat the OPgetfield and OPputfield widths with a _wide suffix,
			// without the _4_firstfield form.
			case 0xE3:	opcode = ValueFactory.newLabel("OPgetfield_1_wide"); break;
			case 0xE4:	opcode = ValueFactory.newLabel("OPgetfield_2_wide"); break;
			case 0xE5:	opcode = ValueFactory.newLabel("OPgetfield_u2_wide"); break;
			case 0xE6:	opcode = ValueFactory.newLabel("OPgetfield_4_wide"); break;
			case 0xE7:	opcode = ValueFactory.newLabel("OPgetfield_8_wide"); break;

			case 0xE8:	opcode = ValueFactory.newLabel("OPputfield_1_wide"); break;
			case 0xE9:	opcode = ValueFactory.newLabel("OPputfield_2_wide"); break;
			case 0xEA:	opcode = ValueFactory.newLabel("OPputfield_4_wide"); break;
			case 0xEB:	opcode = ValueFactory.newLabel("OPputfield_8_wide"); break;

			// Code 0xEC is the _aot native invoke, apart from the other native names.
			case 0xEC:	opcode = ValueFactory.newLabel("OPinvokenative_aot"); break;

			// Codes 0xED and 0xEE extend OPnop, which sits at 0x00.
			case 0xED:	opcode = ValueFactory.newLabel("OPnop2"); break;
			case 0xEE:	opcode = ValueFactory.newLabel("OPnop3"); break;

			// Codes 0xEF and 0xF0 are the proxy and indirect invoke names.
			case 0xEF:	opcode = ValueFactory.newLabel("OPinvokeproxy"); break;
			case 0xF0:	opcode = ValueFactory.newLabel("OPinvokeindirect"); break;

			// Codes 0xF1 to 0xFA are raw loads and stores by bit width; the loads split 8 and 16
			// bits into u and s forms, the stores carry no such split.
			case 0xF1:	opcode = ValueFactory.newLabel("OPload_8u"); break;
			case 0xF2:	opcode = ValueFactory.newLabel("OPload_8s"); break;
			case 0xF3:	opcode = ValueFactory.newLabel("OPload_16u"); break;
			case 0xF4:	opcode = ValueFactory.newLabel("OPload_16s"); break;
			case 0xF5:	opcode = ValueFactory.newLabel("OPload_32"); break;
			case 0xF6:	opcode = ValueFactory.newLabel("OPload_64"); break;
			case 0xF7:	opcode = ValueFactory.newLabel("OPstore_8"); break;
			case 0xF8:	opcode = ValueFactory.newLabel("OPstore_16"); break;
			case 0xF9:	opcode = ValueFactory.newLabel("OPstore_32"); break;
			case 0xFA:	opcode = ValueFactory.newLabel("OPstore_64"); break;

			// Codes 0xFB and 0xFC are the unsigned compares for int and long.
			case 0xFB:	opcode = ValueFactory.newLabel("OPcmp_int_unsigned"); break;
			case 0xFC:	opcode = ValueFactory.newLabel("OPcmp_long_unsigned"); break;

			// Codes 0xFD and 0xFE are the last mapped values; nothing is assigned to 0xFF.
			case 0xFD:	opcode = ValueFactory.newLabel("OPselect32"); break;
			case 0xFE:	opcode = ValueFactory.newLabel("OPselect64"); break;
			// Reached for 0xFF, for any negative code and for any code above 0xFF, such as 0x100.
			default: opcode = null;
		}
		// Callers get null for an unmapped code and must check for it before using the Symbol.
		return opcode;
	}
}
