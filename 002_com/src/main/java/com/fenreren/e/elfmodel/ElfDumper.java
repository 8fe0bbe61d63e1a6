/*
 * Renders a parsed ELF model as readable text by visiting it and appending to one StringBuilder.
 * Dumping starts at the Frame, which writes file-level fields and then sends every segment and
 * every section through accept, so each node's own visit overload chooses its format. Most section
 * kinds print only a name header, while the relocation, symbol-table and raw-content sections also
 * print their entries. Failures inside the blob and symbol-table dumps are written into the text
 * instead of propagating, and toString returns everything appended so far.
 */
package com.fenreren.e.elfmodel;

import com.fenreren.format.Blob;
import com.fenreren.format.Bundle;
import com.fenreren.format.Chunk;
import com.fenreren.format.ClassLinker;
import com.fenreren.format.Container;
import com.fenreren.format.Detail;
import com.fenreren.format.Element;
import com.fenreren.format.Frame;
import com.fenreren.format.Group;
import com.fenreren.format.LongElement;
import com.fenreren.format.Marker;
import com.fenreren.format.Node;
import com.fenreren.format.Section;
import com.fenreren.format.Sheet;
import com.fenreren.format.Slab;
import com.fenreren.format.Spec;
import com.fenreren.format.Token;
import com.fenreren.format.Unit;
import com.fenreren.format.Visitor;

public class ElfDumper
	implements Visitor, Constants2
{
	/**
	 * The builder is never cleared, so dumping a second model with the same instance appends after
	 * the first.
	 */
	public StringBuilder out = new StringBuilder(); 
	
	public void visit(Frame elf)
	{
		this.out.append("Machine = " + elf.getMachine()).append('\n');
		int endianness = elf.getDataEncoding();
		// Only data encoding 1 prints littleEndian; every other value, including 0, prints
		// bigEndian.
		this.out.append("Endianness = " + ((endianness == 1) ? "littleEndian" : "bigEndian")).append('\n');
		this.out.append("Flags = " + elf.getFlags()).append('\n');
		Spec[] children=elf.getSegments();
		for (Spec element : children)
		{
			element.accept(this);
		}
		Node[] children2=elf.getSections();
		for (Node element : children2)
		{
			element.accept(this);
		}
	}
	
	public void visit(Sheet that)
	{
		this.appendSectionHeader(that);
	}

	public void visit(Unit that)
	{
		this.appendSectionHeader(that);
		this.out.append("Symbol = ");
		this.appendBytes(this.out, that.getSignature().getNameBytes());
		Node[] owners = that.getMembers();
		for( int i = -1; ++i < owners.length; )
			this.appendBytes(this.out, owners[i].getNameBytes()).append('\n');
	}

	public void visit(Chunk that)
	{
		this.appendSectionHeader(that);
	}

	public void visit(Element idhl)
	{
		this.out.append("");
		// Relocation lines read: hex offset, tab, hex type, then "]" and a tab, then the symbol
		// name, which is left out when no symbol is attached.
		this.out.append("").append(Integer.toHexString(idhl.getOffset())).append("\t");
		this.out.append("").append(Integer.toHexString(idhl.getType())).append(" ");
		this.out.append("]\t");
		Token held = idhl.getSymbol();
		if( held != null )
		{
			this.appendBytes(this.out, held.getNameBytes());
		}
		this.out.append("\n");
	}

	public void visit(LongElement that)
	{
		this.out.append("");
		this.out.append("").append(Integer.toHexString(that.getOffset())).append("\t");
		this.out.append("").append(Integer.toHexString(that.getType())).append(" ");
		this.out.append("]\t");
		
		Token held = that.getSymbol();
		if( held != null )
		{
			// When ValueHelper.isKindThree accepts the symbol, the line names the symbol's section
			// instead of the symbol itself; the assert expects such a symbol always to have a
			// section.
			if (ValueHelper.isKindThree(held))
			{
				Node section = held.getSection();
				assert (section != null);
				this.appendBytes(this.out, section.getNameBytes());
			}
			else
			{
				this.appendBytes(this.out, held.getNameBytes());
			}
		}
		
		this.out.append("\t");
		// The addend is printed as 64-bit hex, so -8 appears as fffffffffffffff8.
		this.out.append("addend=0x").append(Long.toHexString(that.getAddend())).append("\n");
	}

	public void visit(Container that)
	{
		this.appendSectionHeader(that);
		Element[] children=that.getRelocations();
		for(int i=-1;++i<children.length;)
		{
			Element c=children[i];
			c.accept(this);
		}
	}

	public void visit(Detail that)
	{
		this.out.append("Segment: " + that.getSegmentType());
	}

	public void visit(Group that)
	{
		this.out.append("Segment: " + that.getSegmentType());
	}

	public void visit(Blob that)
	{
		try
		{
			this.appendSectionHeader(that);
			
			// Serves as a column ruler from 0 to 9; its length also sets how many bytes go on each
			// row.
			char[] HEADER = new char[]{'0','1','2','3','4','5','6','7','8','9'};
			out.append('\t');
			for(int h=-1;++h<HEADER.length;)
				out.append(HEADER[h]).append(' ');
			out.append('\n');
			byte[] content = that.getContent();
			for( int c = -1; ++c < content.length; )
			{
				char cc = (char)content[c];
				
				// Each row of ten starts with the index of its first byte: a 25-byte blob gives
				// rows labelled 0, 10 and 20, and the last row holds five bytes.
				if( c % HEADER.length == 0 )
					out.append(c).append(":\t");
				
				String strC = String.valueOf(cc);
				// NUL and tab bytes both print as a backslash followed by 0, CR and LF print
				// nothing, and any other byte prints as its char plus a space.
				switch(cc)
				{
				case '\0': strC = "\\0"; break;
				case '\t': strC = "\\0"; break;
				case '\r': strC = ""; break;
				case '\n': strC = ""; break;
				default:
				    strC += " ";
				}
				
				out.append(strC);
				
				if( c % HEADER.length == HEADER.length-1 )
					out.append('\n');
			}
			
			// Ends the last partial row. When the length is a multiple of ten the previous row has
			// already ended, so this adds an empty line.
			out.append('\n');
		}
		catch(Throwable t)
		{
			// Catching Throwable keeps whatever was dumped before the failure and appends the
			// error with its stack trace.
			this.appendThrowable(t);
		}
	}

	public void visit(Token that)
	{
		this.out.append('[');
		this.appendBytes(this.out, that.getNameBytes()).append("]");
		
		String cBINDING = "";
		// Binding, type and visibility codes follow the ELF symbol-table values; unknown codes
		// print as lowercase hex.
		switch(that.getBinding())
		{
			case 0: cBINDING="LOCAL"; break;
			case 1: cBINDING="GLOBAL"; break;
			case 2: cBINDING="WEAK"; break;
			default: cBINDING=""+ Integer.toHexString(that.getBinding()); break;
		}
		String cTYPE = null;
		switch(that.getType())
		{
			case 0: cTYPE="NOTYPE"; break;
			case 1: cTYPE="OBJECT"; break;
			case 2: cTYPE="FUNC"; break;
			case 3: cTYPE="SECTION"; break;
			case 4: cTYPE="FILE"; break;
			default: cTYPE = "" + Integer.toHexString(that.getType()); break;
		}
		String cVISIBILITY = null;
		switch(that.getVisibility())
		{
			case 0: cVISIBILITY="DEFAULT"; break;
			case 1: cVISIBILITY="INTERNAL"; break;
			case 2: cVISIBILITY="HIDDEN"; break;
			case 3: cVISIBILITY="PROTECTED"; break;
			default: cVISIBILITY="" + Integer.toHexString(that.getVisibility()); break;
		}
		out.append(' ').append(cTYPE);
		out.append(' ').append(cBINDING);
		out.append(' ').append(cVISIBILITY);
		// Only intValue is printed, so a value wider than 32 bits shows just its low 32 bits in
		// hex.
		out.append(' ').append("Value=0x").append(Integer.toHexString(that.getValue().intValue()));
		out.append(' ').append("Size=").append( that.getSize());
		Node owner = that.getSection();
		if( owner != null )
		{
			out.append(' ');
			this.appendBytes(out, owner.getNameBytes());
		}
		else
		{
			// Special section indexes: undefined, absolute and common.
			String cONSTANT = null;
			// 65522 and 65521 are the ELF indexes 0xfff2 and 0xfff1; any other index with no
			// section adds nothing.
			switch(that.getSectionIndex())
			{
				case 0: cONSTANT="UNDEF"; break;
				case 65522: cONSTANT="COMMON"; break;
				case 65521: cONSTANT="ABS"; break;
				default: break;
			}
			if( cONSTANT != null )
				out.append(' ').append(cONSTANT);
		}
	}

	public void visit(Bundle that)
	{
		this.appendSectionHeader(that);
	}

	public void visit(Section that)
	{
		try
		{
			this.appendSectionHeader(that);
			Token[] symbols = that.getSymbols();
			// The pre-increment starts printing at index 1, so entry 0, the ELF reserved null
			// symbol, is skipped, and each line is labelled with its table index.
			for( int s = 0; ++s < symbols.length; )
			{
				Token symbol = symbols[s];
				this.out.append(s).append(":\t");
				symbol.accept(this);
				this.out.append('\n');
			}
		}
		catch(Throwable t)
		{
			this.appendThrowable(t);
		}
	}

	public void visit(Marker that)
	{
		this.appendSectionHeader(that);
	}

	public void visit(ClassLinker that)
	{
		this.appendSectionHeader(that);
	}

	public void visit(Slab that)
	{
		this.appendSectionHeader(that);
	}

	public void appendSectionHeader(Node section)
	{
		this.out.append("Section ");
		this.appendBytes(this.out, section.getNameBytes());
		this.out.append('\n');
	}

	public void appendThrowable(Throwable t)
	{
		this.out.append("\n... ");
		this.out.append(t.toString()); this.out.append('\n');
		StackTraceElement[] stack = t.getStackTrace();
		for( int x = 0; x < stack.length; x++ )
		{
			this.out.append(stack[x]);
			this.out.append('\n');
		}
	}

	private StringBuilder appendBytes(StringBuilder out, byte[] bytes)
	{
		for( byte b : bytes )
		{
			// Masking maps each byte to 0-255, so names decode one byte per char as Latin-1: 0xE9
			// becomes 'é' instead of sign-extending to 0xFFE9.
			int i = b & 0xFF;
			out.append((char)i);
		}
		return out;
	}
	
	@Override
	public String toString() {
		return out.toString();
	}
}
