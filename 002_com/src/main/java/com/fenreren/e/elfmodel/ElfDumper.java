package com.fenreren.e.elfmodel;

import com.fenreren.elfloader.ArrayEntry;
import com.fenreren.elfloader.AuxiliarySection;
import com.fenreren.elfloader.BasicSection;
import com.fenreren.elfloader.ByteView;
import com.fenreren.elfloader.ClassLinker;
import com.fenreren.elfloader.ContentSection;
import com.fenreren.elfloader.ElfFile;
import com.fenreren.elfloader.ElfVisitor;
import com.fenreren.elfloader.GroupSection;
import com.fenreren.elfloader.NoDataSection;
import com.fenreren.elfloader.ProgramSegmentHeader;
import com.fenreren.elfloader.Relocation;
import com.fenreren.elfloader.RelocationSection;
import com.fenreren.elfloader.RelocationWithAddend;
import com.fenreren.elfloader.Section;
import com.fenreren.elfloader.SegmentHeader;
import com.fenreren.elfloader.StringTable;
import com.fenreren.elfloader.Symbol;
import com.fenreren.elfloader.SymbolTable;

public class ElfDumper
	implements ElfVisitor, Constants2
{
	public StringBuilder out = new StringBuilder(); 
	
	public void visit(ElfFile elf)
	{
		this.out.append("Machine = " + elf.getMachine()).append('\n');
		int endianness = elf.getEndianness();
		this.out.append("Endianness = " + ((endianness == 1) ? "littleEndian" : "bigEndian")).append('\n');
		this.out.append("Flags = " + elf.getFlags()).append('\n');
		ArrayEntry[] children=elf.getArrayEntries();
		for (ArrayEntry element : children)
		{
			element.accept(this);
		}
		Section[] children2=elf.getSections();
		for (Section element : children2)
		{
			element.accept(this);
		}
	}
	
	public void visit(BasicSection that)
	{
		this.appendSectionHeader(that);
	}

	public void visit(GroupSection that)
	{
		this.appendSectionHeader(that);
		this.out.append("Symbol = ");
		this.appendBytes(this.out, that.getSignature().getName());
		Section[] owners = that.getMembers();
		for( int i = -1; ++i < owners.length; )
			this.appendBytes(this.out, owners[i].getName()).append('\n');
	}

	public void visit(ContentSection that)
	{
		this.appendSectionHeader(that);
	}

	public void visit(Relocation idhl)
	{
		this.out.append("");
		this.out.append("").append(Integer.toHexString(idhl.getOffset())).append("\t");
		this.out.append("").append(Integer.toHexString(idhl.getInfo())).append(" ");
		this.out.append("]\t");
		Symbol held = idhl.getSymbol();
		if( held != null )
		{
			this.appendBytes(this.out, held.getName());
		}
		this.out.append("\n");
	}

	public void visit(RelocationWithAddend that)
	{
		this.out.append("");
		this.out.append("").append(Integer.toHexString(that.getOffset())).append("\t");
		this.out.append("").append(Integer.toHexString(that.getInfo())).append(" ");
		this.out.append("]\t");
		
		Symbol held = that.getSymbol();
		if( held != null )
		{
			if (ValueHelper.isKindThree(held))
			{
				Section section = held.getSection();
				assert (section != null);
				this.appendBytes(this.out, section.getName());
			}
			else
			{
				this.appendBytes(this.out, held.getName());
			}
		}
		
		this.out.append("\t");
		this.out.append("addend=0x").append(Long.toHexString(that.getAddend())).append("\n");
	}

	public void visit(RelocationSection that)
	{
		this.appendSectionHeader(that);
		Relocation[] children=that.getRelocations();
		for(int i=-1;++i<children.length;)
		{
			Relocation c=children[i];
			c.accept(this);
		}
	}

	public void visit(ProgramSegmentHeader that)
	{
		this.out.append("Segment: " + that.getSegmentType());
	}

	public void visit(SegmentHeader that)
	{
		this.out.append("Segment: " + that.getSegmentType());
	}

	public void visit(StringTable that)
	{
		try
		{
			this.appendSectionHeader(that);
			
			char[] HEADER = new char[]{'0','1','2','3','4','5','6','7','8','9'};
			out.append('\t');
			for(int h=-1;++h<HEADER.length;)
				out.append(HEADER[h]).append(' ');
			out.append('\n');
			byte[] content = that.getContent();
			for( int c = -1; ++c < content.length; )
			{
				char cc = (char)content[c];
				
				if( c % HEADER.length == 0 )
					out.append(c).append(":\t");
				
				String strC = String.valueOf(cc);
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
			
			out.append('\n');
		}
		catch(Throwable t)
		{
			this.appendThrowable(t);
		}
	}

	public void visit(Symbol that)
	{
		this.out.append('[');
		this.appendBytes(this.out, that.getName()).append("]");
		
		String cBINDING = "";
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
		out.append(' ').append("Value=0x").append(Integer.toHexString(that.getValue().intValue()));
		out.append(' ').append("Size=").append( that.getSize());
		Section owner = that.getSection();
		if( owner != null )
		{
			out.append(' ');
			this.appendBytes(out, owner.getName());
		}
		else
		{
			// Special section indexes: undefined, absolute and common.
			String cONSTANT = null;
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

	public void visit(AuxiliarySection that)
	{
		this.appendSectionHeader(that);
	}

	public void visit(SymbolTable that)
	{
		try
		{
			this.appendSectionHeader(that);
			Symbol[] symbols = that.getSymbols();
			for( int s = 0; ++s < symbols.length; )
			{
				Symbol symbol = symbols[s];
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

	public void visit(NoDataSection that)
	{
		this.appendSectionHeader(that);
	}

	public void visit(ClassLinker that)
	{
		this.appendSectionHeader(that);
	}

	public void visit(ByteView that)
	{
		this.appendSectionHeader(that);
	}

	public void appendSectionHeader(Section section)
	{
		this.out.append("Section ");
		this.appendBytes(this.out, section.getName());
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
