/*
 * Names every opcode value from 0x00 through 0xff as an int constant, plus three aliases that
 * repeat 0x05, 0x06 and 0xfe, and a CLASS_NAME label symbol. Code that implements or imports the
 * interface compares opcode values against these names. There are no methods, so nothing here
 * checks or converts a value. Declaration order is not numeric order: the aliases and 0xff sit
 * among the other rows, and only the values matter to users.
 */
package ist.microjvm.opcodes;

import LANVETO.core.Symbol;
import LANVETO.base.core.factory.ValueFactory;

/**
 * Opcode values.
 */
public interface ByteView {
    /**
     * Unlike the int constants, this field is not a compile-time constant. ValueFactory.newLabel
     * builds it when the interface is initialized, and reading it triggers that initialization.
     * Reading an int constant below does not, because the compiler copies those values into the
     * reading class.
     */
    public static final Symbol CLASS_NAME = ValueFactory.newLabel("ist.microjvm.opcodes.k");

    /**
     * Fields of an interface are implicitly public, static and final, so the modifiers change
     * nothing. Each name's hex suffix matches its value, so OPCODE_A7 is 0xa7 (167); the aliases
     * are the exception, since their suffix names the value they repeat. Because the values are
     * inlined where used, editing one requires recompiling every class that reads it.
     */
    public static final int OPCODE_00 = 0x00;
    public static final int OPCODE_01 = 0x01;
    public static final int OPCODE_02 = 0x02;
    public static final int OPCODE_03 = 0x03;
    public static final int OPCODE_04 = 0x04;
    public static final int OPCODE_05 = 0x05;
    public static final int OPCODE_06 = 0x06;
    public static final int OPCODE_07 = 0x07;
    public static final int OPCODE_08 = 0x08;
    public static final int OPCODE_09 = 0x09;
    public static final int OPCODE_0A = 0x0a;
    public static final int OPCODE_0B = 0x0b;
    public static final int OPCODE_0C = 0x0c;
    public static final int OPCODE_0D = 0x0d;
    public static final int OPCODE_0E = 0x0e;
    public static final int OPCODE_0F = 0x0f;
    /**
     * The rows run without gaps: together with the rows below, each value from 0x00 to 0xff has at
     * least one name, so a 256-entry table indexed by opcode has a named constant for every slot.
     */
    public static final int OPCODE_10 = 0x10;
    public static final int OPCODE_11 = 0x11;
    public static final int OPCODE_12 = 0x12;
    public static final int OPCODE_13 = 0x13;
    public static final int OPCODE_14 = 0x14;
    public static final int OPCODE_15 = 0x15;
    /**
     * Same value as OPCODE_05. A switch cannot list both as case labels, because duplicate
     * constant labels do not compile; an equality test matches either name for the same input.
     */
    public static final int OPCODE_05_ALIAS = 0x05;
    public static final int OPCODE_16 = 0x16;
    public static final int OPCODE_17 = 0x17;
    public static final int OPCODE_18 = 0x18;
    public static final int OPCODE_19 = 0x19;
    public static final int OPCODE_1A = 0x1a;
    public static final int OPCODE_1B = 0x1b;
    public static final int OPCODE_1C = 0x1c;
    public static final int OPCODE_1D = 0x1d;
    public static final int OPCODE_1E = 0x1e;
    public static final int OPCODE_1F = 0x1f;
    public static final int OPCODE_20 = 0x20;
    public static final int OPCODE_21 = 0x21;
    public static final int OPCODE_22 = 0x22;
    public static final int OPCODE_23 = 0x23;
    public static final int OPCODE_24 = 0x24;
    public static final int OPCODE_25 = 0x25;
    public static final int OPCODE_26 = 0x26;
    public static final int OPCODE_27 = 0x27;
    public static final int OPCODE_28 = 0x28;
    public static final int OPCODE_29 = 0x29;
    public static final int OPCODE_2A = 0x2a;
    public static final int OPCODE_2B = 0x2b;
    public static final int OPCODE_2C = 0x2c;
    public static final int OPCODE_2D = 0x2d;
    public static final int OPCODE_2E = 0x2e;
    public static final int OPCODE_2F = 0x2f;
    /**
     * Every value up to 0x7f is also a valid signed Java byte, so comparing a raw byte against
     * constants in this lower half gives the same answer with or without masking.
     */
    public static final int OPCODE_30 = 0x30;
    public static final int OPCODE_31 = 0x31;
    public static final int OPCODE_32 = 0x32;
    public static final int OPCODE_33 = 0x33;
    public static final int OPCODE_34 = 0x34;
    public static final int OPCODE_35 = 0x35;
    public static final int OPCODE_36 = 0x36;
    public static final int OPCODE_37 = 0x37;
    public static final int OPCODE_38 = 0x38;
    public static final int OPCODE_39 = 0x39;
    public static final int OPCODE_3A = 0x3a;
    public static final int OPCODE_3B = 0x3b;
    public static final int OPCODE_3C = 0x3c;
    public static final int OPCODE_3D = 0x3d;
    public static final int OPCODE_3E = 0x3e;
    public static final int OPCODE_3F = 0x3f;
    public static final int OPCODE_40 = 0x40;
    public static final int OPCODE_41 = 0x41;
    public static final int OPCODE_42 = 0x42;
    public static final int OPCODE_43 = 0x43;
    public static final int OPCODE_44 = 0x44;
    public static final int OPCODE_45 = 0x45;
    public static final int OPCODE_46 = 0x46;
    public static final int OPCODE_47 = 0x47;
    public static final int OPCODE_48 = 0x48;
    public static final int OPCODE_49 = 0x49;
    public static final int OPCODE_4A = 0x4a;
    public static final int OPCODE_4B = 0x4b;
    public static final int OPCODE_4C = 0x4c;
    public static final int OPCODE_4D = 0x4d;
    public static final int OPCODE_4E = 0x4e;
    public static final int OPCODE_4F = 0x4f;
    /**
     * The constants hold only the opcode number; this interface records no operand length or other
     * property for any of them.
     */
    public static final int OPCODE_50 = 0x50;
    public static final int OPCODE_51 = 0x51;
    public static final int OPCODE_52 = 0x52;
    public static final int OPCODE_53 = 0x53;
    public static final int OPCODE_54 = 0x54;
    public static final int OPCODE_55 = 0x55;
    public static final int OPCODE_56 = 0x56;
    public static final int OPCODE_57 = 0x57;
    public static final int OPCODE_58 = 0x58;
    public static final int OPCODE_59 = 0x59;
    public static final int OPCODE_5A = 0x5a;
    public static final int OPCODE_5B = 0x5b;
    public static final int OPCODE_5C = 0x5c;
    public static final int OPCODE_5D = 0x5d;
    public static final int OPCODE_5E = 0x5e;
    public static final int OPCODE_5F = 0x5f;
    public static final int OPCODE_60 = 0x60;
    public static final int OPCODE_61 = 0x61;
    public static final int OPCODE_62 = 0x62;
    public static final int OPCODE_63 = 0x63;
    public static final int OPCODE_64 = 0x64;
    public static final int OPCODE_65 = 0x65;
    public static final int OPCODE_66 = 0x66;
    public static final int OPCODE_67 = 0x67;
    public static final int OPCODE_68 = 0x68;
    public static final int OPCODE_69 = 0x69;
    public static final int OPCODE_6A = 0x6a;
    public static final int OPCODE_6B = 0x6b;
    public static final int OPCODE_6C = 0x6c;
    public static final int OPCODE_6D = 0x6d;
    public static final int OPCODE_6E = 0x6e;
    public static final int OPCODE_6F = 0x6f;
    public static final int OPCODE_70 = 0x70;
    public static final int OPCODE_71 = 0x71;
    public static final int OPCODE_72 = 0x72;
    public static final int OPCODE_73 = 0x73;
    public static final int OPCODE_74 = 0x74;
    public static final int OPCODE_75 = 0x75;
    public static final int OPCODE_76 = 0x76;
    public static final int OPCODE_77 = 0x77;
    public static final int OPCODE_78 = 0x78;
    public static final int OPCODE_79 = 0x79;
    public static final int OPCODE_7A = 0x7a;
    public static final int OPCODE_7B = 0x7b;
    public static final int OPCODE_7C = 0x7c;
    public static final int OPCODE_7D = 0x7d;
    public static final int OPCODE_7E = 0x7e;
    /**
     * Second name for 0xfe, declared out of numeric order. OPCODE_FE at the end holds the same
     * value, so the switch rule given for OPCODE_05_ALIAS holds here too.
     */
    public static final int OPCODE_FE_ALIAS = 0xfe;
    public static final int OPCODE_7F = 0x7f;
    /**
     * 0xff (255) is the largest value in the table and is declared before 0x80, not after 0xfe.
     */
    public static final int OPCODE_FF = 0xff;
    /**
     * From here on the values exceed the signed byte range. A byte read from a Java byte array is
     * sign-extended, so 0x80 read raw is -128 and never equals OPCODE_80 (128). Mask it first, as
     * in (b & 0xff), which turns the raw -89 of 0xa7 into 167 and matches OPCODE_A7.
     */
    public static final int OPCODE_80 = 0x80;
    public static final int OPCODE_81 = 0x81;
    public static final int OPCODE_82 = 0x82;
    public static final int OPCODE_83 = 0x83;
    public static final int OPCODE_84 = 0x84;
    public static final int OPCODE_85 = 0x85;
    public static final int OPCODE_86 = 0x86;
    public static final int OPCODE_87 = 0x87;
    public static final int OPCODE_88 = 0x88;
    public static final int OPCODE_89 = 0x89;
    public static final int OPCODE_8A = 0x8a;
    public static final int OPCODE_8B = 0x8b;
    public static final int OPCODE_8C = 0x8c;
    public static final int OPCODE_8D = 0x8d;
    public static final int OPCODE_8E = 0x8e;
    public static final int OPCODE_8F = 0x8f;
    public static final int OPCODE_90 = 0x90;
    public static final int OPCODE_91 = 0x91;
    public static final int OPCODE_92 = 0x92;
    public static final int OPCODE_93 = 0x93;
    public static final int OPCODE_94 = 0x94;
    public static final int OPCODE_95 = 0x95;
    public static final int OPCODE_96 = 0x96;
    public static final int OPCODE_97 = 0x97;
    /**
     * Repeats 0x06, the value of OPCODE_06, in the middle of the run from 0x80 to 0xfe; it does
     * not extend that run.
     */
    public static final int OPCODE_06_ALIAS = 0x06;
    public static final int OPCODE_98 = 0x98;
    public static final int OPCODE_99 = 0x99;
    public static final int OPCODE_9A = 0x9a;
    public static final int OPCODE_9B = 0x9b;
    public static final int OPCODE_9C = 0x9c;
    public static final int OPCODE_9D = 0x9d;
    public static final int OPCODE_9E = 0x9e;
    public static final int OPCODE_9F = 0x9f;
    public static final int OPCODE_A0 = 0xa0;
    public static final int OPCODE_A1 = 0xa1;
    public static final int OPCODE_A2 = 0xa2;
    public static final int OPCODE_A3 = 0xa3;
    public static final int OPCODE_A4 = 0xa4;
    public static final int OPCODE_A5 = 0xa5;
    public static final int OPCODE_A6 = 0xa6;
    public static final int OPCODE_A7 = 0xa7;
    public static final int OPCODE_A8 = 0xa8;
    public static final int OPCODE_A9 = 0xa9;
    public static final int OPCODE_AA = 0xaa;
    public static final int OPCODE_AB = 0xab;
    public static final int OPCODE_AC = 0xac;
    public static final int OPCODE_AD = 0xad;
    public static final int OPCODE_AE = 0xae;
    public static final int OPCODE_AF = 0xaf;
    public static final int OPCODE_B0 = 0xb0;
    public static final int OPCODE_B1 = 0xb1;
    public static final int OPCODE_B2 = 0xb2;
    public static final int OPCODE_B3 = 0xb3;
    public static final int OPCODE_B4 = 0xb4;
    public static final int OPCODE_B5 = 0xb5;
    public static final int OPCODE_B6 = 0xb6;
    public static final int OPCODE_B7 = 0xb7;
    public static final int OPCODE_B8 = 0xb8;
    public static final int OPCODE_B9 = 0xb9;
    public static final int OPCODE_BA = 0xba;
    public static final int OPCODE_BB = 0xbb;
    public static final int OPCODE_BC = 0xbc;
    public static final int OPCODE_BD = 0xbd;
    public static final int OPCODE_BE = 0xbe;
    public static final int OPCODE_BF = 0xbf;
    /**
     * Casting any value from here on to byte keeps its bit pattern but reads back negative: (byte)
     * OPCODE_C0 is -64 until it is masked with 0xff again.
     */
    public static final int OPCODE_C0 = 0xc0;
    public static final int OPCODE_C1 = 0xc1;
    public static final int OPCODE_C2 = 0xc2;
    public static final int OPCODE_C3 = 0xc3;
    public static final int OPCODE_C4 = 0xc4;
    public static final int OPCODE_C5 = 0xc5;
    public static final int OPCODE_C6 = 0xc6;
    public static final int OPCODE_C7 = 0xc7;
    public static final int OPCODE_C8 = 0xc8;
    public static final int OPCODE_C9 = 0xc9;
    public static final int OPCODE_CA = 0xca;
    public static final int OPCODE_CB = 0xcb;
    public static final int OPCODE_CC = 0xcc;
    public static final int OPCODE_CD = 0xcd;
    public static final int OPCODE_CE = 0xce;
    public static final int OPCODE_CF = 0xcf;
    public static final int OPCODE_D0 = 0xd0;
    public static final int OPCODE_D1 = 0xd1;
    public static final int OPCODE_D2 = 0xd2;
    public static final int OPCODE_D3 = 0xd3;
    public static final int OPCODE_D4 = 0xd4;
    public static final int OPCODE_D5 = 0xd5;
    public static final int OPCODE_D6 = 0xd6;
    public static final int OPCODE_D7 = 0xd7;
    public static final int OPCODE_D8 = 0xd8;
    public static final int OPCODE_D9 = 0xd9;
    public static final int OPCODE_DA = 0xda;
    public static final int OPCODE_DB = 0xdb;
    public static final int OPCODE_DC = 0xdc;
    public static final int OPCODE_DD = 0xdd;
    public static final int OPCODE_DE = 0xde;
    public static final int OPCODE_DF = 0xdf;
    public static final int OPCODE_E0 = 0xe0;
    public static final int OPCODE_E1 = 0xe1;
    public static final int OPCODE_E2 = 0xe2;
    public static final int OPCODE_E3 = 0xe3;
    public static final int OPCODE_E4 = 0xe4;
    public static final int OPCODE_E5 = 0xe5;
    public static final int OPCODE_E6 = 0xe6;
    public static final int OPCODE_E7 = 0xe7;
    public static final int OPCODE_E8 = 0xe8;
    public static final int OPCODE_E9 = 0xe9;
    public static final int OPCODE_EA = 0xea;
    public static final int OPCODE_EB = 0xeb;
    public static final int OPCODE_EC = 0xec;
    public static final int OPCODE_ED = 0xed;
    public static final int OPCODE_EE = 0xee;
    public static final int OPCODE_EF = 0xef;
    public static final int OPCODE_F0 = 0xf0;
    public static final int OPCODE_F1 = 0xf1;
    public static final int OPCODE_F2 = 0xf2;
    public static final int OPCODE_F3 = 0xf3;
    public static final int OPCODE_F4 = 0xf4;
    public static final int OPCODE_F5 = 0xf5;
    public static final int OPCODE_F6 = 0xf6;
    public static final int OPCODE_F7 = 0xf7;
    public static final int OPCODE_F8 = 0xf8;
    public static final int OPCODE_F9 = 0xf9;
    public static final int OPCODE_FA = 0xfa;
    public static final int OPCODE_FB = 0xfb;
    public static final int OPCODE_FC = 0xfc;
    public static final int OPCODE_FD = 0xfd;
    /**
     * Last declared name. With OPCODE_FE_ALIAS it gives 0xfe two names, and no constant exceeds
     * 0xff, so a value outside 0 to 255 matches nothing here.
     */
    public static final int OPCODE_FE = 0xfe;
}
