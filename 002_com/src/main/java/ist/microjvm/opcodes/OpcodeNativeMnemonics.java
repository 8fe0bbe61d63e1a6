/*
 * Numbers native-method entries with negative int codes from -1 down to -58, one per name, with no
 * gaps or repeats, and LAST_OPCODE_NATIVE marks the lowest code. As interface fields, every
 * constant is implicitly public, static and final, so implementing classes can use the names
 * unqualified and the values can serve as switch case labels.
 */
package ist.microjvm.opcodes;

public interface OpcodeNativeMnemonics {

  /**
   * Codes -1 to -3 are the first Math entries; the F and D variants come later, between -39 and
   * -55.
   */
  public static final int ON_java_lang_Math_method_min_I_I_I = -1;

  public static final int ON_java_lang_Math_method_max_I_I_I = -2;

  public static final int ON_java_lang_Math_method_abs_I_I = -3;

  /**
   * ByteArray entries run contiguously from -4 to -19, and more appear at -57 and -58.
   */
  public static final int ON_ej_bon_ByteArray_method_readUnsignedByte_AB_I_I = -4;

  public static final int ON_ej_bon_ByteArray_method_readShort_AB_I_S = -5;

  public static final int ON_ej_bon_ByteArray_method_readChar_AB_I_C = -6;

  public static final int ON_ej_bon_ByteArray_method_readInt_AB_I_I = -7;

  public static final int ON_ej_bon_ByteArray_method_readLong_AB_I_J = -8;

  public static final int ON_ej_bon_ByteArray_method_writeShort_AB_I_I_V = -9;

  public static final int ON_ej_bon_ByteArray_method_writeInt_AB_I_I_V = -10;

  public static final int ON_ej_bon_ByteArray_method_writeLong_AB_I_J_V = -11;

  /**
   * A name that repeats an earlier one with an added I, such as readShort at -5 and -12, gets its
   * own code, so the whole name, not the method name alone, selects the entry.
   */
  public static final int ON_ej_bon_ByteArray_method_readShort_AB_I_I_S = -12;

  public static final int ON_ej_bon_ByteArray_method_readChar_AB_I_I_C = -13;

  public static final int ON_ej_bon_ByteArray_method_readInt_AB_I_I_I = -14;

  public static final int ON_ej_bon_ByteArray_method_readLong_AB_I_I_J = -15;

  public static final int ON_ej_bon_ByteArray_method_writeShort_AB_I_I_I_V = -16;

  public static final int ON_ej_bon_ByteArray_method_writeInt_AB_I_I_I_V = -17;

  public static final int ON_ej_bon_ByteArray_method_writeLong_AB_I_J_I_V = -18;

  public static final int ON_ej_bon_ByteArray_method_fill_AB_I_I_B_V = -19;

  /**
   * -20 is the only Thread entry.
   */
  public static final int ON_java_lang_Thread_method_opReturnAndReexecuteOpcode_V = -20;

  /**
   * Long entries take -21 to -27 and Integer entries take -28 to -34. divideUnsigned comes first
   * among the Long entries but last among the Integer ones, at -34.
   */
  public static final int ON_java_lang_Long_method_divideUnsigned_J_J_J = -21;

  public static final int ON_java_lang_Long_method_remainderUnsigned_J_J_J = -22;

  public static final int ON_java_lang_Long_method_numberOfLeadingZeros_J_I = -23;

  public static final int ON_java_lang_Long_method_numberOfTrailingZeros_J_I = -24;

  public static final int ON_java_lang_Long_method_bitCount_J_I = -25;

  public static final int ON_java_lang_Long_method_truncUnsigned_F_J = -26;

  public static final int ON_java_lang_Long_method_truncUnsigned_D_J = -27;

  public static final int ON_java_lang_Integer_method_remainderUnsigned_I_I_I = -28;

  public static final int ON_java_lang_Integer_method_numberOfLeadingZeros_I_I = -29;

  public static final int ON_java_lang_Integer_method_numberOfTrailingZeros_I_I = -30;

  public static final int ON_java_lang_Integer_method_bitCount_I_I = -31;

  public static final int ON_java_lang_Integer_method_truncUnsigned_F_I = -32;

  public static final int ON_java_lang_Integer_method_truncUnsigned_D_I = -33;

  public static final int ON_java_lang_Integer_method_divideUnsigned_I_I_I = -34;

  /**
   * Codes -35 to -37 are the Float and Double conversions; one more Double entry sits apart at
   * -56.
   */
  public static final int ON_java_lang_Float_method_convertUnsigned_I_F = -35;

  public static final int ON_java_lang_Float_method_convertUnsigned_J_F = -36;

  public static final int ON_java_lang_Double_method_convertUnsigned_J_D = -37;

  /**
   * The second Math block starts here at -38 and runs to dsqrt at -55.
   */
  public static final int ON_java_lang_Math_method_unsignedAddExact_I_I_I = -38;

  public static final int ON_java_lang_Math_method_min_F_F_F = -39;

  public static final int ON_java_lang_Math_method_max_F_F_F = -40;

  public static final int ON_java_lang_Math_method_floor_F_F = -41;

  public static final int ON_java_lang_Math_method_ceil_F_F = -42;

  public static final int ON_java_lang_Math_method_trunc_F_F = -43;

  public static final int ON_java_lang_Math_method_nearest_F_F = -44;

  public static final int ON_java_lang_Math_method_copysign_F_F_F = -45;

  public static final int ON_java_lang_Math_method_abs_F_F = -46;

  public static final int ON_java_lang_Math_method_min_D_D_D = -47;

  public static final int ON_java_lang_Math_method_max_D_D_D = -48;

  public static final int ON_java_lang_Math_method_floor_D_D = -49;

  public static final int ON_java_lang_Math_method_ceil_D_D = -50;

  public static final int ON_java_lang_Math_method_trunc_D_D = -51;

  public static final int ON_java_lang_Math_method_nearest_D_D = -52;

  public static final int ON_java_lang_Math_method_abs_D_D = -53;

  public static final int ON_java_lang_Math_method_copysign_D_D_D = -54;

  public static final int ON_java_lang_Math_method_dsqrt_D_D = -55;

  public static final int ON_java_lang_Double_method_convertUnsigned_I_D = -56;

  public static final int ON_ej_bon_ByteArray_method_readAndWriteInt_AB_I_I_I_I = -57;

  public static final int ON_ej_bon_ByteArray_method_compareAndSwapInt_AB_I_I_I_I_I = -58;

  /**
   * Equals the lowest code, -58, so a code c is in this set when LAST_OPCODE_NATIVE <= c and c <=
   * -1. Adding an entry at -59 also means changing this value.
   */
  public static final int LAST_OPCODE_NATIVE = -58;
}
