package com.fenreren.call;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Symbol;
import LANVETO.core.TextBuilder;
import LANVETO.base.core.factory.ValueFactory;

import com.b.b.tags.Tags;
import com.fenreren.stub.emit.CodeEmitter;

import ist.microjvm.opcodes.OpcodeProvider;
import ist.microjvm.opcodes.SlotAllocator;

public class CallArguments implements Tags {
  
  /**
   * Label for packed procedure call arguments
   */
  private static final Symbol PACKED_ARGS_KEY = ValueFactory
      .newLabel("PROCEDURE_CALL_PACKED_ARGUMENTS");
  
  public static final int ARG_BYTES = 2;
  
  public static final int ARG_WORDS = 2;
  
  /**
   * Fixed size added to the argument count
   */
  private static final int HEADER_SIZE = 9;
  
  /**
   * Emits arguments into emitter
   * 
   * @param code the code
   * @param env unused
   * @param args value written first in the header
   * @param types the argument kinds
   * @param isStatic flag written with the argument count
   */
  public static void emitCall(CodeEmitter code, int env, int args,
      byte[] types, boolean isStatic) {
    
    // Compute layout
    int[] buffer = new int[1];
    // One-element arrays act as out parameters: computeLayout stores the size in buffer[0] and the
    // argument count in reloc[0].
    int[] reloc = new int[1];
    // The layout pass runs before the header is written, so an unknown kind reports emitEnd ahead
    // of emitPair.
    computeLayout(code, types, buffer, reloc);
    
    // Emit header
    code.emitPair(args, buffer[0]);
    code.emitFlagged(isStatic, reloc[0]);
    
    // Emit packed arguments
    emitArgs(code, types);
  }
  
  /**
   * Writes one byte per argument: the register index in the upper bits and a
   * location code in the lower three bits. Stops after reporting an argument
   * that cannot be packed.
   * 
   * @param code the code
   * @param types the argument kinds
   */
  private static void emitArgs(CodeEmitter code, byte[] types) {
    int mode = 1;
    int distance = 2;
    int group = 4;
    int freq = 3;
    // 31 is the largest index that fits in the five bits above the three-bit location code of one
    // byte.
    int maxArgId = 31;
    
    OpcodeProvider reader = new SlotAllocator();
    
    for (int index = 0; index < types.length; index++) {
      byte type = types[index];
      
      // Kind 0 gets no byte and no source request. computeLayout also skips it without counting
      // it.
      if (type == 0) {
        continue;
      }
      
      int argId = -1;
      int argType = -1;
      
      // Process argument type
      switch (type) {
      
      // Takes the same source as kinds 4, 5, 8, 9 and 10, but with location code 1. Offsets become
      // 4-byte indexes: offset 12 gives index 3.
      case 3:
        argId = reader.getFirstSource().getOffset() / 4;
        argType = 1;
        break;
      
      case 4: // Fall
      case 5:
      case 8:
      case 9:
      case 10:
        argId = reader.getFirstSource().getOffset() / 4;
        argType = 0;
        break;
      
      case 6: {
        int access = reader.getThirdSource().getOffset();
        
        // A negative offset gives code 4 and swaps each even/odd pair: -4 gives 1, -8 gives 0, -12
        // gives 3.
        if (access < 0) {
          argType = 4;
          int clash = 0 - access;
          clash = (clash - 4) / 4;
          if (clash % 2 == 0) {
            argId = clash + 1;
          } else {
            argId = clash - 1;
          }
        } else {
          argType = 0;
          argId = access / 4;
        }
        
        break;
      }
      
      case 7: {
        int reload = reader.getFourthSource().getOffset();
        // A negative offset gives code 6, counted in 8-byte units from -8: -8 gives 0, -24 gives
        // 2.
        if (reload < 0) {
          argType = 6;
          reload = 0 - reload;
          reload = (reload - 8) / 8;
          argId = reload;
        } else {
          argType = 2;
          argId = reload / 4;
        }
        break;
      }
      
      case 11: {
        int arraySym = reader.getSecondSource().getOffset();
        argType = 2;
        argId = arraySym / 4;
        break;
      }
      default:
        // An unknown kind ends the whole sequence, with no byte for it or for any later argument.
        code.emitEnd();
        ValueFactory.discard(reader);
        return;
      }
      
      // Emit argument ID and argument type
      if (argId > maxArgId) {
        code.emitEnd();
        ValueFactory.discard(reader);
        return;
      }
      
      // Index 3 with code 1 gives 25. Values up to 254 are possible; the byte cast stores 254 as
      // -2 with the same bits.
      int word = (argId << 3) | argType;
      code.emitByte((byte)word);
    }
    ValueFactory.discard(reader);
  }
  
  /**
   * Computes the layout size in 8-byte units and counts the arguments
   * 
   * @param code the emitter to report unknown kinds to, may be null
   * @param types the argument kinds
   * @param buffer where to store the layout size
   * @param reloc where to store the argument count
   */
  private static void computeLayout(CodeEmitter code, byte[] types,
      int[] buffer, int[] reloc) {
    
    // Evaluate max address for all arguments
    OpcodeProvider reader = new SlotAllocator();
    
    // Highest end offset seen: a slot's offset plus 4, or plus 8 for kinds 7 and 11.
    int bound = 0;
    reloc[0] = 0;
    
    for (int index = 0; index < types.length; index++) {
      byte arg = types[index];
      int current = 0;
      
      if (arg == 0) {
        continue;
      }
      
      // Counted before the switch, so unknown kinds add to the count too, even when no emitter is
      // given.
      reloc[0] += 1;
      
      switch (arg) {
      case 3: // Fall
      case 4:
      case 5:
      case 8:
      case 9:
      case 10:
        current = reader.getFirstSource().getOffset() + 4;
        if (current >= bound) {
          bound = current;
        }
        break;
      
      case 6:
        current = reader.getThirdSource().getOffset() + 4;
        if (current >= bound) {
          bound = current;
        }
        break;
      
      case 7:
        current = reader.getFourthSource().getOffset() + 8;
        if (current >= bound) {
          bound = current;
        }
        break;
      
      case 11:
        current = reader.getSecondSource().getOffset() + 8;
        if (current >= bound) {
          bound = current;
        }
        break;
      
      default:
        if (code != null) {
          code.emitEnd();
        }
      }
    }
    
    // Round the max address up to a multiple of 8, at least 16
    bound = (bound + 7) & ~7;
    // A highest end of 20 rounds to 24, which is 3 units. With no arguments the bound is 0 and
    // becomes 16, which is 2 units.
    if (bound < 16) {
      bound = 16;
    }
    // Store the size in 8-byte units
    buffer[0] = (bound) / 8;
    ValueFactory.discard(reader);
  }
  
  /**
   * Translate a packed argument descriptor into human readable string.
   * 
   * @param base base offset of descriptor
   * @param target text builder
   * @param mc memory buffer
   * @return next descriptor offset
   */
  public static int describeCall(int base, TextBuilder target, MemoryBuffer mc) {
    
    // Read registers count and returned value types
    int modes = mc.readByte((base + 6));
    // Byte 6 holds two nibbles; the mask keeps both in 0..15.
    int returned = (modes >> 4) & 0x0F;
    int restore = modes & 0x0F;
    int usage = mc.readByte((base + 7));
    // Byte 7 holds the argument count (0..127) in its low seven bits and a flag in its top bit.
    int arity = usage & 0x7F;
    boolean optional = ((usage & (1 << 7)) != 0);
    target.appendChar(' ').appendInt(restore);
    target.appendChar(' ').appendInt(returned);
    target.appendChar(' ').appendInt(arity);
    target.appendChar(' ').appendBoolean(optional);
    base += 8;
    // Unpack arguments types
    while (--arity >= 0) {
      // Same packing that emitArgs writes: flags in bits 0-2 and an index 0..31 in bits 3-7. The
      // 0xFF mask stops the shift from carrying a sign.
      int dsc = 0xFF & mc.readByte(base++);
      boolean refs = ((dsc & (1 << 0)) != 0);
      boolean tainted = ((dsc & (1 << 1)) != 0);
      boolean array = ((dsc & (1 << 2)) != 0);
      dsc = dsc >>> 3;
      target.appendChar(' ').appendInt(dsc);
      target.appendChar(' ').appendBoolean(array);
      target.appendChar(' ').appendBoolean(tainted);
      target.appendChar(' ').appendBoolean(refs);
    }
    // Offset just past the last argument byte, that is base + 8 + count.
    return base;
    
  }
  
  /**
   * Returns the size of the packed arguments
   * 
   * @param layout layout of arguments
   * @return size
   */
  public static int argumentsSize(byte[] layout) {
    
    final int[] buffer = new int[1];
    final int[] reloc = new int[1];
    computeLayout(null, layout, buffer, reloc);
    // Three nonzero kinds give 9 + 3 = 12. Unknown kinds are counted too.
    return HEADER_SIZE + reloc[0];
    
  }
  
}
