/*
 * Renders a bytecode array held in a MemoryBuffer as text. disassemble prints a header, then walks
 * the instructions from the first instruction address up to method+codeSize, then prints the
 * exception table. printInstruction returns the address of the next instruction, and that return
 * value drives the walk. The per-opcode switch formats the operands, and computeTarget turns
 * branch offsets into absolute addresses. The only state shared across calls is the global opcode
 * table in VmRuntime.instance.opcodes, which gives each opcode's length. The static helpers at the
 * end rewrap a Pointer's memory and offset as a typed view.
 */
package ist.microjvm.disasm;

import static LANVETO.base.core.factory.ValueFactory.newLabel;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.core.Symbol;
import LANVETO.core.TextBuilder;

import com.fenreren.memory.base.Base;
import com.fenreren.call.CallArguments;
import com.b.b.tags.Tags;
import ist.microjvm.VmRuntime;
import ist.microjvm.bitfield.ByteFlags;
import ist.microjvm.bitfield.ObjectHeader;
import ist.microjvm.bitfield.RecordView;
import ist.microjvm.layout.Frame;
import ist.microjvm.layout.MethodInfo;
import ist.microjvm.opcodes.NativeCallDescriber;
import ist.microjvm.opcodes.OpcodeTable;
import ist.microjvm.opcodes.OpcodeTable2;
import ist.microjvm.opcodes.OpcodeTable3;
import ist.microjvm.opcodes.Operand;

/**
 * Has no fields: every method works only on its arguments and on VmRuntime.instance.opcodes, so
 * one instance can disassemble any number of arrays.
 */
public class Disassembler implements OpcodeTable, Tags {
	
    /** Disassemble the content of a bytecode array:
          * Header
          * Instruction
          * Exception Table
     * @param method Address of the first byte of the bytecode array
     */
    public Symbol disassemble(int method,MemoryBuffer m,int codeSize,ValueResolver resolver) {
    	final TextBuilder sb=new TextBuilder();
    	printHeader(method,sb,m);
                // Disassemble the bytecode
        int pc=ObjectHeader.operandOf(new Base(m,method)).getAddress();
        // The limit is measured from method, the start of the array, not from the first
        // instruction, so codeSize includes the header bytes in front of the code.
        int limit=method+codeSize;
        // The loop stops as soon as pc reaches or passes limit, so an instruction whose length
        // runs past the end still ends the walk.
        while (pc<limit) {
            // Each call prints exactly one instruction and gives back where the next one starts,
            // so each instruction ends up on its own line.
            pc=printInstruction(sb,pc,m,resolver);
            sb.appendChar('\n');
        }
        // The exception table is printed after the code, reading its entry count again from the
        // class info at method.
        printExceptionTable(method,sb,m);
        sb.appendChar('\n');
        return sb.toSymbol();
    }
    
    public void printHeader(int method,TextBuilder sb,MemoryBuffer m) {
        // Read and print the bytecode array header
        Base classInfo=toClassInfo(new Base(m,method));
        // The flag byte at method selects between two header layouts and also carries the
        // return-kind bit.
        int flags=ByteFlags.readFlags(new ByteFlags(m,method));
        // A negative flag value marks the compact layout, where all five counts are packed into
        // the flag word itself. Bit 6 is read independently of the layout.
        boolean compactHeader=ByteFlags.isNegative(flags);
        boolean returnAReference=ByteFlags.isBit6Set(flags);

        sb.appendSymbol(newLabel("Header:\n"));
        printLabel(sb,classInfo);
        sb.appendSymbol(newLabel("\n"));
        int argsRefSize,maxLocalsBaseType,maxLocalsRef,maxStackBaseType,maxStackRef;
        // Both branches fill the same five counts, so the printing below does not depend on which
        // layout was found.
        if (compactHeader) {
            argsRefSize=ByteFlags.extractLowBits(flags);
            maxLocalsBaseType=ByteFlags.extractSizeBits(flags);
            maxLocalsRef=ByteFlags.extractModeBits(flags);
            maxStackBaseType=ByteFlags.defaultOffset(flags);
            maxStackRef=ByteFlags.defaultBits(flags);
        } else {
            // The non-compact layout reads the counts from an object-header view at the same
            // address as the flags.
            ObjectHeader frame_info=toFrameInfo(new ObjectHeader(m,method));
            argsRefSize=frame_info.getShapeBits();
            maxLocalsBaseType=frame_info.getHash();
            maxLocalsRef=frame_info.getLock();
            maxStackBaseType=frame_info.getLength();
            maxStackRef=frame_info.getClassIndex();
        }
        
                // Number of entries in the exception table
        int newSize=ObjectHeader.typeIdOf(classInfo);
        
                // Info about the corresponding class
        final Frame name=toClassName(ObjectHeader.cellViewOf(classInfo));
        
            // Print all
        sb.appendSymbol(newLabel("\tclass ")).appendPointer(name).appendChar('\n');
        // Each line is tab-indented and newline-terminated, so the header reads as a block under
        // the "Header:" line.
        sb.appendSymbol(newLabel("\targsRefSize ")).appendInt(argsRefSize).appendChar('\n');
        sb.appendSymbol(newLabel("\tmaxLocalsBaseType ")).appendInt(maxLocalsBaseType).appendChar('\n');
        sb.appendSymbol(newLabel("\tmaxLocalsRef ")).appendInt(maxLocalsRef).appendChar('\n');
        sb.appendSymbol(newLabel("\tmaxStackBaseType ")).appendInt(maxStackBaseType).appendChar('\n');
        sb.appendSymbol(newLabel("\tmaxStackRef ")).appendInt(maxStackRef).appendChar('\n');
        // exceptionsNumber is the same typeIdOf(classInfo) value that printExceptionTable uses as
        // its entry count, so the two always agree.
        sb.appendSymbol(newLabel("\texceptionsNumber ")).appendInt(newSize).appendChar('\n');
        sb.appendSymbol(newLabel("\tisCompact ")).appendBoolean(compactHeader).appendChar('\n');
        sb.appendSymbol(newLabel("\treturnsAReference ")).appendBoolean(returnAReference).appendChar('\n');
    }

    /** Print the Exception Table
     */
    public void printExceptionTable(int method,TextBuilder sb,MemoryBuffer m) {
        // The class info view sits at the array start; the exception entries are located relative
        // to it.
        Base classInfo=toClassInfo(new Base(m,method));
        // The entry count comes from the class info. When it is zero, nothing is printed, not even
        // the table title.
        int nbEntries=ObjectHeader.typeIdOf(classInfo);
        // Each entry is four 4-byte slots (16 bytes), so three entries give 48. This total is
        // added to every stored offset below to turn it into an instruction address.
        int entrySize=nbEntries*4*4;
        if (nbEntries>0) {
            // First entry
            RecordView p=toExceptionEntry(toExceptionEntry(copyOf(classInfo)));
            // Moves p back by nbEntries records of 16 bytes. The loop then walks forward one
            // record at a time until p reaches classInfo, so the entries lie directly in front of
            // it. With 2 entries, p starts 32 bytes before classInfo.
            p=toExceptionEntry(toExceptionEntry(Pointer.retreat(p,nbEntries,Math.max(4*4,1))));
            
            sb.appendSymbol(newLabel("Exception Table:\n"));
            // The loop ends only because the advance at the bottom moves p itself. The value that
            // call returns is discarded.
            while (Pointer.isBefore(p,classInfo)) {
                // Each entry line starts with the entry's own address, like instruction lines do.
                printLabel(sb,p);
                MethodInfo catchClass=toCatchType(p.readHeader());
                // The catch type comes from the record's first slot. The slots at 4, 8 and 12 are
                // each biased by entrySize and printed as addresses in the form "catch type [a:b]
                // -> c".
                sb.appendSymbol(newLabel("catch ")).appendPointer(catchClass).appendSymbol(newLabel(" [")).appendPointer(toInstruction(Pointer.advance(p.readSlot4(classInfo),entrySize,Math.max(1,1)))).appendChar(':').appendPointer(toInstruction(Pointer.advance(p.readSlot8(classInfo),entrySize,Math.max(1,1)))).appendSymbol(newLabel("] -> ")).appendPointer(toInstruction(Pointer.advance(p.readSlot12(classInfo),entrySize,Math.max(1,1)))).appendChar('\n');
                // Steps p forward by one 16-byte record.
                toExceptionEntry(Pointer.advanceInPlace(p,1,Math.max(4*4,1),true));
            }
        }
    }
    
    /** Disassemble one instruction
     * @return address of the next instruction
     */
    public int printInstruction(TextBuilder sb,int pc,MemoryBuffer m,ValueResolver opcodeDumpType) {
        // The opcode table supplies symbol resolution and each opcode's total length in bytes,
        // which is used below as getStackSize.
        OpcodeTable2 opcodes=VmRuntime.instance.opcodes;

                // Read the opcode
        int opcode=(int)m.readByte(pc)&0xff;

        // The opcode is masked to 0..255 before the name lookup, so a byte such as 0xF0 looks up
        // 240 rather than a negative code.
        Symbol opcodeName=OpcodeTable3.forCode(opcode);

                // Print the address of the instruction
        printLabel(sb,toInstruction(new Operand(m,pc)));
        
                // Print the opcode name
        sb.appendSymbol(opcodeName).appendChar('(').appendInt(opcode).appendSymbol(newLabel(")"));

                // If the instruction requires a symbol, print the symbol
        int currentPc;
        // resolveIndex returns pc unchanged when it printed nothing. Otherwise it has already
        // printed the operands and returns the next address, skipping both the switch and the
        // length check.
        if ((currentPc=opcodes.resolveIndex(sb,pc,opcode,m))!=pc) return currentPc;
        
                // pc points to the first operand
        currentPc=pc+1;

        // A packed operand byte holds two indexes: the high nibble and the sign-extended low nibble
        switch (opcode) {

            // Sign-extending example: 0x3E gives a high nibble of 3 and a low nibble of 0xE, which
            // becomes -2. A byte of 0xF2 gives -1 and 2.
            case 1:
            case 4:{
                byte packed=m.readByte(currentPc++);
                sb.appendSymbol(newLabel(" ")).appendInt(((int)packed)>>4).appendSymbol(newLabel(" <- ")).appendInt((((int)packed)<<4*7)>>4*7);
                break;}

            // Two single-byte operands, printed as destination <- source. The post-increments
            // consume exactly two bytes.
            case 2:
            case 3:
            case 5:
            case 6:
            case 11:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 150:
                sb.appendSymbol(newLabel(" ")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel(" <- ")).appendByte(m.readByte(currentPc++));
                break;

            case 7:
                // A byte destination followed by a 16-bit immediate, three operand bytes in all.
                sb.appendSymbol(newLabel(" ")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel(" <- ")).appendShort(m.readShort(currentPc));
                currentPc+=2;
                break;

            case 8:{
                // Advances a fixed 3 operand bytes whatever was read.
                sb.appendSymbol(newLabel(" ")).appendByte(m.readByte(currentPc+1)).appendSymbol(newLabel(" <- ")).appendShort(m.readShort(currentPc));
                currentPc+=3;
                break;}

            case 9:
                // A byte destination, then a 32-bit value built from two 16-bit chars with the low
                // half first. For example, chars 0x0001 and 0x0002 give 0x00020001. Advancing by
                // length-1 always matches the check at the end.
                sb.appendChar(' ').appendByte(m.readByte(currentPc)).appendSymbol(newLabel(" <- ")).appendInt(m.readChar(currentPc+1)|(m.readChar(currentPc+3)<<16));
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;

            case 10:
                // Same as the previous case, but the value comes first and the destination byte
                // follows at +4.
                sb.appendChar(' ').appendByte(m.readByte(currentPc+4)).appendSymbol(newLabel(" <- ")).appendInt(m.readChar(currentPc)|(m.readChar(currentPc+2)<<16));
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;

            case 12:{
                // A 64-bit value from four chars, lowest first. Each char is cast to long before
                // shifting, because an int shift by 32 or 48 would wrap around instead of placing
                // the bits.
                long val=((long)m.readChar(currentPc+1)<<0*16)|((long)m.readChar(currentPc+1+2)<<1*16)|((long)m.readChar(currentPc+1+4)<<2*16)|((long)m.readChar(currentPc+1+6)<<3*16);
                sb.appendChar(' ').appendByte(m.readByte(currentPc)).appendSymbol(newLabel(" <- ")).appendLong(val);
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;}

            case 13:{
                // Same 64-bit layout as case 12, but the destination byte follows the eight value
                // bytes, at +8.
                long val=((long)m.readChar(currentPc)<<0*16)|((long)m.readChar(currentPc+2)<<1*16)|((long)m.readChar(currentPc+4)<<2*16)|((long)m.readChar(currentPc+6)<<3*16);
                sb.appendChar(' ').appendByte(m.readByte(currentPc+8)).appendSymbol(newLabel(" <- ")).appendLong(val);
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;}

            case 14:{
                // A 32-bit operand printed like case 9, with a note that a type symbol accompanies
                // it.
                sb.appendChar(' ').appendByte(m.readByte(currentPc)).appendSymbol(newLabel(" <- ")).appendInt((m.readChar(currentPc+1)<<0*16)|(m.readChar(currentPc+3)<<1*16));
                sb.appendSymbol(newLabel(" + type symbol"));
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;}

            case 15:{
                // Value first and destination at +4, mirroring the 10 versus 9 ordering.
                sb.appendChar(' ').appendByte(m.readByte(currentPc+4)).appendSymbol(newLabel(" <- ")).appendInt((m.readChar(currentPc)<<0*16)|(m.readChar(currentPc+2)<<1*16));
                sb.appendSymbol(newLabel(" + type symbol"));
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;}
                
            case 16:
                // One destination byte, shown as receiving null.
                sb.appendSymbol(newLabel(" ")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel(" <- null"));
                break;

            case 19:
            case 20:
                sb.appendSymbol(newLabel(" ")).appendByte(m.readByte(currentPc++));
                break;

            case 37:{
                // The byte after the opcode is printed, then currentPc is rounded up to a multiple
                // of 4, e.g. 0x105 becomes 0x108. The table that follows is read at that aligned
                // address.
                sb.appendSymbol(newLabel("(*")).appendByte(m.readByte(currentPc++)).appendChar(')');
                currentPc=(currentPc+3)&~3;
                        // Number of entries
                int count=m.readChar(currentPc);
                // After the 4-byte count header, each entry takes 6 bytes. The length varies, so
                // the method returns here instead of using the fixed-length check.
                sb.appendSymbol(newLabel(" nbEntries:")).appendInt(count); currentPc+=4;
                currentPc+=count*6;
                return currentPc;}
                            
            case 38:{
                sb.appendSymbol(newLabel("(*")).appendByte(m.readByte(currentPc++)).appendChar(')');
                // Same alignment as case 37 before the low and high bounds are read.
                currentPc=(currentPc+3)&~3;
                        // low
                sb.appendSymbol(newLabel(" low:")).appendInt(m.readInt(currentPc)); currentPc+=4;
                        // high
                sb.appendSymbol(newLabel(" high:")).appendInt(m.readInt(currentPc)); currentPc+=4;

                // Reads low and high back at -8 and -4, then skips 2 bytes plus 2 per value in
                // low..high. For example, low 0 and high 3 give 2+4*2=10 bytes.
                currentPc+=2+(m.readInt(currentPc-4)-m.readInt(currentPc-8)+1)*2;
                return currentPc;}

                        // Dump a byte target
            case 39:{
                // pc-1 is the opcode's own address, which computeTarget uses as the branch base.
                // The offset byte is at currentPc.
                printByteTarget(sb,opcode,currentPc-1,m,currentPc++);
                break;}

                        // Dump a char target
            case 40:
                // Same as case 39, with a 16-bit offset, so currentPc moves by 2.
                printCharTarget(sb,opcode,currentPc-1,m,currentPc);
                currentPc+=2;
                break;

                        // Dump a byte target with an extra byte argument
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 59:
            case 60:
            case 211:
            case 212:
            case 213:
            case 214:
            case 215:
            case 216:
            case 225:
            case 226:
                // A register byte followed by a byte branch offset. Advancing by length-1 means
                // the final check always passes for these opcodes.
                sb.appendChar(' ').appendByte(m.readByte(currentPc));
                printByteTarget(sb,opcode,currentPc-1,m,currentPc+1);
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;

            case 47:
            case 48:
            case 49:
            case 50:
                // Two compared register bytes, with the byte offset third, at +2.
                sb.appendChar(' ').appendByte(m.readByte(currentPc)).appendSymbol(newLabel(" <=> ")).appendByte(m.readByte(currentPc+1));
                printByteTarget(sb,opcode,currentPc-1,m,currentPc+2);
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;

            case 51:
            case 53:
            case 55:
            case 57:
            case 151:
            case 153:
            case 217:
            case 218:
            case 219:
            case 221:
            case 223:
            case 224:
                // Same comparison layout, but the offset is a 16-bit char at +2.
                sb.appendChar(' ').appendByte(m.readByte(currentPc)).appendSymbol(newLabel(" <=> ")).appendByte(m.readByte(currentPc+1));
                printCharTarget(sb,opcode,currentPc-1,m,currentPc+2);
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;

            case 52:
            case 54:
            case 56:
            case 58:
            case 152:
            case 154:
            {
                byte val=m.readByte(currentPc);
                // The two compared registers are packed as nibbles in one byte, split as in case
                // 1, and the byte offset follows.
                sb.appendChar(' ').appendInt(((int)val)>>4).appendSymbol(newLabel(" <=> ")).appendInt((((int)val)<<4*7)>>4*7);
                printByteTarget(sb,opcode,currentPc-1,m,currentPc+1);
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;
            }

            case 61:
            case 62:
                // The operand is only a byte branch offset.
                printByteTarget(sb,opcode,currentPc-1,m,currentPc);
                currentPc++;
                break;

            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 99:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
                // The destination at +2 is printed first, then the two sources at +0 and +1, all
                // within three bytes.
                sb.appendChar(' ').appendByte(m.readByte(currentPc+2)).appendSymbol(newLabel(" <- ")).appendByte(m.readByte(currentPc)).appendSymbol(newLabel("<=>")).appendByte(m.readByte(currentPc+1));
                currentPc+=3;
                break;

            case 69:{
                // The increment byte comes before the local index in memory, but the local is
                // printed first.
                byte increment=m.readByte(currentPc++);
                byte local=m.readByte(currentPc++);
                sb.appendSymbol(newLabel(" *")).appendInt(local).appendSymbol(newLabel(" += ")).appendInt(increment);
                break;}

            case 70:
                // One register printed with a post-increment mark.
                sb.appendSymbol(newLabel(" ")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel("++"));
                break;

            case 71:
                sb.appendSymbol(newLabel(" ")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel("--"));
                break;

            case 95:
            case 96:
                // Destination then source, shown as a negation.
                sb.appendSymbol(newLabel(" ")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel(" <- -")).appendByte(m.readByte(currentPc++));
                break;

            case 97:
                sb.appendSymbol(newLabel(" ")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel(" <- -")).appendByte(m.readByte(currentPc++));
                break;

            case 98:
                sb.appendSymbol(newLabel(" ")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel(" <- -")).appendByte(m.readByte(currentPc++));
                break;

            case 114:
                // One byte operand, one byte consumed.
                sb.appendChar(' ').appendByte(m.readByte(currentPc));
                currentPc++;
                break;

            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 186:{
                // Destination byte at +0, then a 32-bit operand from two chars at +1 and +3.
                int i1=m.readChar(currentPc+1)|(m.readChar(currentPc+3)<<16);
                sb.appendChar(' ').appendByte(m.readByte(currentPc)).appendSymbol(newLabel(" <- *")).appendInt(i1);
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;}

            case 120:
            case 121:
            case 122:
            case 123:
            case 181:{
                // The store form of the previous layout: the 32-bit operand is printed as the
                // target and the byte at +0 as the source.
                int i1=m.readChar(currentPc+1)|(m.readChar(currentPc+3)<<16);
                sb.appendSymbol(newLabel(" *")).appendInt(i1).appendSymbol(newLabel(" <- *")).appendByte(m.readByte(currentPc));
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;}

            case 124:
            case 126:
                sb.appendChar(' ');
                // Destination byte plus a 32-bit operand, 5 bytes.
                sb.appendByte(m.readByte(currentPc)).appendSymbol(newLabel(" <- new(")).appendInt(m.readChar(currentPc+1)|(m.readChar(currentPc+3)<<16)).appendSymbol(newLabel(")"));
                currentPc+=5;
                break;

            case 125:
                // Has no destination byte; the literal "-1" is printed in its place and only the
                // 4-byte operand is consumed.
                sb.appendSymbol(newLabel("-1 "));
                sb.appendSymbol(newLabel("<- new(")).appendInt(m.readChar(currentPc)|(m.readChar(currentPc+2)<<16)).appendSymbol(newLabel(")"));
                currentPc+=4;
                break;

            case 127:
            case 128:
            case 129:
            case 130:
                sb.appendChar(' ');
                // Destination at +0, length register at +1, 32-bit operand at +2, 6 bytes in all.
                sb.appendByte(m.readByte(currentPc)).appendSymbol(newLabel(" <- new ")).appendInt(m.readChar(currentPc+2)|(m.readChar(currentPc+4)<<16)).appendSymbol(newLabel("[*")).appendByte(m.readByte(currentPc+1)).appendSymbol(newLabel("]"));
                currentPc+=6;
                break;

            case 131:
                sb.appendChar(' ');
                // Destination, stack count, dimension byte and a 32-bit type, 7 bytes.
                sb.appendByte(m.readByte(currentPc)).appendSymbol(newLabel(" <- newmultiarray ")).appendByte(m.readByte(currentPc+2)).appendSymbol(newLabel(" dim, stack:")).appendByte(m.readByte(currentPc+1)).appendSymbol(newLabel(" type:")).appendInt(m.readChar(currentPc+3)|(m.readChar(currentPc+5)<<16));
                currentPc+=7;
                break;
                
            case 132:{
                // The native-call describer prints the call and reports where the next instruction
                // starts. A null result is returned as -1, and a non-null one is returned
                // directly, bypassing the length check.
                Operand arguments=toInstruction(NativeCallDescriber.describeNativeCall(sb,toInstruction(new Operand(m,currentPc)),opcodeDumpType));
                if (Pointer.isSame(arguments,null)) {
                  return -1;
                } else {
                  return arguments.getAddress();
                }}

            case 135:
                sb.appendChar(' ').appendByte(m.readByte(currentPc++));
                break;

            case 137:
                // The 32-bit operand at +1 is printed before the byte at +0.
                sb.appendSymbol(newLabel(" (")).appendInt(m.readChar(currentPc+1)|(m.readChar(currentPc+3)<<16)).appendSymbol(newLabel(")*")).appendByte(m.readByte(currentPc));
                currentPc+=5;
                break;

            case 138:
                // Destination at +0, a second byte at +1 and a 32-bit operand at +2, 6 bytes.
                sb.appendSymbol(newLabel(" *")).appendByte(m.readByte(currentPc)).appendSymbol(newLabel(" <- (")).appendInt(m.readChar(currentPc+2)|(m.readChar(currentPc+4)<<16)).appendSymbol(newLabel(")*")).appendByte(m.readByte(currentPc+1));
                currentPc+=6;
                break;

            case 139:
            case 140:
            case 141:
            case 142:
            case 144:
            case 190:
                // Three bytes in order: destination, array register, index register.
                sb.appendSymbol(newLabel(" *")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel(" <- *")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel("[*")).appendByte(m.readByte(currentPc++)).appendChar(']');
                break;

            case 143:
            case 189:{
                byte packed=m.readByte(currentPc);
                // packed is a byte, so packed>>4 promotes it to int first and keeps the sign of
                // the high nibble.
                sb.appendSymbol(newLabel(" *")).appendInt(packed>>4).appendSymbol(newLabel(" <- *-1[*")).appendInt((packed<<4*7)>>4*7).appendChar(']');
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;}

            case 145:
            case 146:
            case 147:
            case 149:
            case 185:
                // Three bytes in order: array, index and source register.
                sb.appendSymbol(newLabel(" *")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel("[*")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel("] <- *")).appendByte(m.readByte(currentPc++));
                break;

            case 148:{
                byte byte1=m.readByte(currentPc);
                // Same nibble split as case 1, printed as a store.
                sb.appendSymbol(newLabel(" *-1[*")).appendInt(byte1>>4).appendSymbol(newLabel("] <- *")).appendInt((byte1<<4*7)>>4*7);
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;}

            case 155:
            case 156:
            case 157:
            case 158:
            case 159:
            case 188:{
                byte packed=m.readByte(currentPc);
                // The nibble split gives a destination and a field number.
                sb.appendSymbol(newLabel(" ")).appendInt(packed>>4).appendSymbol(newLabel(" <- this.")).appendInt((packed<<4*7)>>4*7);
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;}

            case 160:
            case 161:
            case 162:
            case 163:
            case 165:
            case 187:
                // Three bytes in order: destination, object register and field.
                sb.appendChar(' ').appendByte(m.readByte(currentPc++)).appendSymbol(newLabel(" <- *")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel(".")).appendByte(m.readByte(currentPc++));
                break;

            case 164:{
                byte packed=m.readByte(currentPc);
                sb.appendSymbol(newLabel(" ")).appendInt(packed>>4).appendSymbol(newLabel(" <- *")).appendInt((packed<<4*7)>>4*7).appendSymbol(newLabel(".")).appendChar('\b');
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;}

            case 166:
            case 167:
            case 168:
            case 169:{
                byte putFieldThisN=m.readByte(currentPc);
                // The low nibble is masked with 0xf, so it stays 0..15 rather than sign-extended,
                // while the high nibble keeps its sign. For example, 0x35 prints "this.5 <- *3".
                sb.appendSymbol(newLabel(" this.")).appendInt((int)putFieldThisN&0xf).appendSymbol(newLabel(" <- *")).appendInt(putFieldThisN>>4);
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;}

            case 170:
            case 171:
            case 172:
            case 173:
            case 183:
                // The object at +1 and the field at +2 are printed first, and the source at +0
                // last.
                sb.appendSymbol(newLabel(" *")).appendByte(m.readByte(currentPc+1)).appendSymbol(newLabel(".")).appendByte(m.readByte(currentPc+2)).appendSymbol(newLabel(" <- *")).appendByte(m.readByte(currentPc));
                currentPc+=3;
                break;

            case 174:
            case 175:
                sb.appendChar(' ').appendByte(m.readByte(currentPc++));
                break;

            case 179:
            case 207:
                sb.appendChar(' ').appendByte(m.readByte(currentPc++));
                break;

            case 180:
                // Two independent byte operands.
                sb.appendChar(' ').appendByte(m.readByte(currentPc++)).appendChar(' ').appendByte(m.readByte(currentPc++));
                break;

            case 182:{
                byte putFieldN=m.readByte(currentPc);
                // Same nibble handling as cases 166-169, with a minus sign placed before the field
                // number.
                sb.appendSymbol(newLabel(" this.-")).appendInt((int)putFieldN&0xf).appendSymbol(newLabel(" <- *")).appendInt(putFieldN>>4);
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;}

            case 184:
                {
                  byte utilV=m.readByte(currentPc);
                  // Same nibble split as case 148.
                  sb.appendSymbol(newLabel(" *-2[*")).appendInt(utilV>>4).appendSymbol(newLabel("] <- *")).appendInt((utilV<<4*7)>>4*7);
                  currentPc+=opcodes.getStackSize(opcode)-1;
                  break;
                }

            case 191:
                // 191 is listed in isBranchOpcode, so its 16-bit offset is applied backwards.
                printCharTarget(sb,opcode,currentPc-1,m,currentPc);
                currentPc+=2;
                break;

            case 192:
                // 192 is also a backward branch, with a byte offset.
                printByteTarget(sb,opcode,currentPc-1,m,currentPc);
                currentPc++;
                break;

            case 194:
                // A single 32-bit operand from two chars.
                sb.appendChar(' ').appendInt(m.readChar(currentPc)|(m.readChar(currentPc+2)<<16));
                currentPc+=4;
                break;

            case 195:
                // A 32-bit operand followed by one byte at +4.
                sb.appendChar(' ').appendInt(m.readChar(currentPc)|(m.readChar(currentPc+2)<<16));
                sb.appendChar(' ').appendByte(m.readByte(currentPc+4));
                currentPc+=5;
                break;

            case 196:
                sb.appendChar(' ').appendInt(m.readChar(currentPc)|(m.readChar(currentPc+2)<<16));
                sb.appendChar(' ').appendByte(m.readByte(currentPc+4));
                sb.appendChar(' ').appendByte(m.readByte(currentPc+5));
                // After printing the fixed fields, CallArguments describes the call from currentPc
                // and returns the next address, which is passed straight back.
                return CallArguments.describeCall(currentPc,sb,m);

            case 197:
            case 199:
                // Two bytes and an unsigned 16-bit char, 4 bytes.
                sb.appendChar(' ').appendByte(m.readByte(currentPc)).appendChar(' ').appendByte(m.readByte(currentPc+1)).appendChar(' ').appendInt(m.readChar(currentPc+2));
                currentPc+=4;
                break;

            case 198:
            case 205:
                // Masking with 0xff prints the byte unsigned, e.g. 0xC8 as 200 rather than -56.
                sb.appendChar(' ').appendInt(m.readByte(currentPc++)&0xff);
                break;

            case 200:
            case 202:
                // Two bytes and a 32-bit operand, 6 bytes.
                sb.appendChar(' ').appendByte(m.readByte(currentPc)).appendChar(' ').appendByte(m.readByte(currentPc+1)).appendChar(' ').appendInt(m.readChar(currentPc+2)|(m.readChar(currentPc+4)<<16));
                currentPc+=6;
                break;

            case 201:
            case 203:
            case 206:
                // A single 32-bit operand.
                sb.appendChar(' ').appendInt(m.readChar(currentPc)|(m.readChar(currentPc+2)<<16));
                currentPc+=4;
                break;

            case 204:
                // Two bytes and two signed 16-bit values, 6 bytes.
                sb.appendChar(' ').appendByte(m.readByte(currentPc)).appendChar(' ').appendByte(m.readByte(currentPc+1)).appendChar(' ').appendShort(m.readShort(currentPc+2)).appendChar(' ').appendShort(m.readShort(currentPc+4));
                currentPc+=6;
                break;

            case 220:
            case 222:{
                byte val=m.readByte(currentPc);
                // 220 and 222 are in isBranchOpcode, so this byte offset points backwards.
                sb.appendChar(' ').appendInt(((int)val)>>4).appendSymbol(newLabel(" <=> ")).appendInt((((int)val)<<4*7)>>4*7);
                printByteTarget(sb,opcode,currentPc-1,m,currentPc+1);
                currentPc+=opcodes.getStackSize(opcode)-1;
                break;}

            case 227:
            case 228:
            case 229:
            case 230:
            case 231:
                // Four bytes, printed as destination <- object.field,extra.
                sb.appendChar(' ').appendByte(m.readByte(currentPc++)).appendSymbol(newLabel(" <- *")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel(".")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel(",")).appendByte(m.readByte(currentPc++));
                break;

            case 232:
            case 233:
            case 234:
            case 235:
                // Same four fields in store order, with the source at +0.
                sb.appendSymbol(newLabel(" *")).appendByte(m.readByte(currentPc+1)).appendSymbol(newLabel(".")).appendByte(m.readByte(currentPc+2)).appendSymbol(newLabel(",")).appendByte(m.readByte(currentPc+3)).appendSymbol(newLabel(" <- *")).appendByte(m.readByte(currentPc));
                currentPc+=4;
                break;

            case 237:
                // The operand is skipped without being printed.
                currentPc++;
                break;

            case 238:
                currentPc+=2;
                break;

            case 240:
                // The fields take 1+4+2+1+1 bytes. The method returns directly, so the table
                // length is not checked for this opcode.
                sb.appendSymbol(newLabel(" MethodIndex=")).appendByte(m.readByte(currentPc++));
                sb.appendSymbol(newLabel(" addr=")).appendInt(m.readChar(currentPc)|(m.readChar(currentPc+2)<<16));
                currentPc+=4;
                sb.appendSymbol(newLabel(" Type=")).appendInt(m.readChar(currentPc));
                currentPc+=2;
                sb.appendSymbol(newLabel(" BT=")).appendByte(m.readByte(currentPc++)).appendSymbol(newLabel(" REF=")).appendByte(m.readByte(currentPc++));
                return currentPc;

            case 241:
            case 242:
            case 243:
            case 244:
            case 245:
            case 246:{
                // The array, index, 16-bit offset and target are read in that order, then printed
                // as target <- array[index+offset].
                byte array=m.readByte(currentPc++);
                byte index=m.readByte(currentPc++);
                char offset=m.readChar(currentPc);
                currentPc+=2;
                byte target=m.readByte(currentPc++);
                sb.appendSymbol(newLabel(" *")).appendByte(target).appendSymbol(newLabel(" <- *")).appendByte(array).appendSymbol(newLabel("[*")).appendByte(index).appendChar('+').appendInt(offset).appendChar(']');
                return currentPc;}

            case 247:
            case 248:
            case 249:
            case 250:{
                // The source byte comes before the 16-bit offset. This case also returns without
                // the length check.
                byte array=m.readByte(currentPc++);
                byte index=m.readByte(currentPc++);
                byte source=m.readByte(currentPc++);
                char offset=m.readChar(currentPc);
                currentPc+=2;
                sb.appendSymbol(newLabel(" *")).appendByte(array).appendSymbol(newLabel("[*")).appendByte(index).appendChar('+').appendInt(offset).appendChar(']').appendSymbol(newLabel(" <- *")).appendByte(source);
                return currentPc;}

            case 251:
            case 252:{
                // The first two bytes are printed as the compared pair and the third as the
                // destination.
                byte index_nofield=m.readByte(currentPc++);
                byte classIndex=m.readByte(currentPc++);
                byte sizeArgs=m.readByte(currentPc++);
                sb.appendSymbol(newLabel(" *")).appendByte(sizeArgs).appendSymbol(newLabel(" <- *")).appendByte(index_nofield).appendSymbol(newLabel(" cmp unsigned *")).appendByte(classIndex);
                return currentPc;}

            case 253:
            case 254:{
                // The fourth byte is the destination, and the third selects between the first two.
                byte whenTrue=m.readByte(currentPc++);
                byte whenFalse=m.readByte(currentPc++);
                byte condition=m.readByte(currentPc++);
                byte target=m.readByte(currentPc++);
                sb.appendSymbol(newLabel(" *")).appendByte(target).appendSymbol(newLabel(" <-  *")).appendByte(condition).appendSymbol(newLabel(" ? *")).appendByte(whenTrue).appendSymbol(newLabel(" : *")).appendByte(whenFalse);
                return currentPc;}

             // Opcodes without operands land here, so currentPc stays at pc+1 and must equal the
             // table length.
             default:
               break;
        }
        // The table length is authoritative: on a mismatch, "**error**" is printed but the walk
        // still resumes at nextPc.
        int nextPc=pc+opcodes.getStackSize(opcode);
        if (currentPc!=nextPc) sb.appendSymbol(newLabel("**error**"));
        return nextPc;
    }

    /**
     * The offset byte is read unsigned (0..255); its direction comes from computeTarget.
     */
    private void printByteTarget(TextBuilder sb,int opcode,int pc,MemoryBuffer m,int ptr) {
        int sub=(int)m.readByte(ptr)&255;
        sb.appendChar(' ').appendInt(sub).appendSymbol(newLabel("[-> ")).appendPointer(computeTarget(opcode,pc,sub)).appendChar(']');
    }
    /**
     * The 16-bit offset is unsigned (0..65535), with the same direction rule.
     */
    private void printCharTarget(TextBuilder sb,int opcode,int pc,MemoryBuffer m,int ptr) {
        char sub=m.readChar(ptr);
        sb.appendChar(' ').appendInt(sub).appendSymbol(newLabel("[-> ")).appendPointer(computeTarget(opcode,pc,sub)).appendChar(']');
    }
    /**
     * Prints an address followed by ": ", the prefix used for instructions, the header class and
     * exception entries.
     */
    private void printLabel(TextBuilder sb,Pointer p) {
        sb.appendPointer(p).appendSymbol(newLabel(": "));
    }
    /**
     * The target is the instruction start plus the instruction length plus the offset, negated for
     * backward opcodes. With a start of 0x200, a length of 3 and an offset of 5, a forward branch
     * gives 0x208 and a backward one gives 0x1FE.
     */
    private Operand computeTarget(int opcode,int pc,int dpc) {
        // These opcodes jump backwards
        if (isBranchOpcode(opcode))
            dpc=-dpc;
        return new Operand(pc+VmRuntime.instance.opcodes.getStackSize(opcode)+dpc);
    }
    /**
     * Exactly 191, 192 and 211 through 226 count as backward. Every other opcode that reaches
     * computeTarget branches forward.
     */
    private boolean isBranchOpcode(int opcode) {
        switch (opcode) {
            case 191:
            case 192:
            case 211:
            case 212:
            case 213:
            case 214:
            case 215:
            case 216:
            case 217:
            case 218:
            case 219:
            case 220:
            case 221:
            case 222:
            case 223:
            case 224:
            case 225:
            case 226:
                return true;
            default:
                return false;
        }
    }
    
    // Unchecked helpers for Pointer subclass conversions.

    public static Base toClassInfo(Pointer p) {
        // Null stays null. Otherwise a new view is built at the same offset. The memory is cast to
        // MemoryBuffer, so any other memory type raises ClassCastException.
        return p == null ? null : new Base((MemoryBuffer)p.memory, p.offset);
    }

    public static ObjectHeader toFrameInfo(Pointer p) {
        // Same rewrap, producing the header view that printHeader reads counts from.
        return p == null ? null : new ObjectHeader((MemoryBuffer)p.memory, p.offset);
    }

    public static Frame toClassName(Pointer p) {
        // Same rewrap as a Frame, used for the class name printed in the header.
        return p == null ? null : new Frame((MemoryBuffer)p.memory, p.offset);
    }

    public static RecordView toExceptionEntry(Pointer p) {
        // Same rewrap as a record view with the 4/8/12 slot readers used for the exception
        // entries.
        return p == null ? null : new RecordView((MemoryBuffer)p.memory, p.offset);
    }

    public static Pointer copyOf(Pointer p) {
        // Produces a separate Pointer object, which lets printExceptionTable move its cursor
        // without touching classInfo.
        return p == null ? null : new Pointer((MemoryBuffer)p.memory, p.offset);
    }

    public static MethodInfo toCatchType(Pointer p) {
        // Same rewrap, used for an exception entry's catch type.
        return p == null ? null : new MethodInfo((MemoryBuffer)p.memory, p.offset);
    }

    public static Operand toInstruction(Pointer p) {
        // Same rewrap as an Operand, the form that instruction addresses and branch targets are
        // printed in.
        return p == null ? null : new Operand((MemoryBuffer)p.memory, p.offset);
    }
}
