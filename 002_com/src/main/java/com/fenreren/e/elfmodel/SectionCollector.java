package com.fenreren.e.elfmodel;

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

import java.util.ArrayList;

public class SectionCollector
	implements ElfVisitor
{
	@LANVETO.compiler.annotation.FieldMarker
	private ArrayList<Section> collected;
	@LANVETO.compiler.annotation.FieldMarker
	private ContentSection targetSectionId;

	public RelocationSection[] collectSectionsOf(ElfFile owner, ContentSection targetSectionId)
	{
		this.targetSectionId = targetSectionId;
		this.collected = new ArrayList<Section>();
		
		owner.accept(this);
		
		RelocationSection[] result = new RelocationSection[this.collected.size()];
		this.collected.toArray(result);
		
		return(result);
	}

	public void visit(BasicSection dkm)
	{
	}

	public void visit(ElfFile elf)
	{
		Section[] children = elf.getSections();
		for(int i=children.length; --i>=0;)
		{
			Section childi = children[i];
			childi.accept(this);
		}
	}

	public void visit(GroupSection sel)
	{
	}

	public void visit(ContentSection stringSection)
	{
	}

	public void visit(Relocation deletedEntry)
	{
	}

	public void visit(RelocationWithAddend entry)
	{
	}

	public void visit(RelocationSection s)
	{
		if(s.id() == this.targetSectionId)
		{
			assert this.collected != null;
			this.collected.add(s);
		}
	}

	public void visit(ProgramSegmentHeader psh)
	{
	}

	public void visit(SegmentHeader sh)
	{
	}

	public void visit(StringTable s)
	{
	}

	public void visit(Symbol d)
	{
	}

	public void visit(SymbolTable s)
	{
	}

	public void visit(AuxiliarySection s)
	{
	}

	public void visit(NoDataSection nds)
	{
	}

	public void visit(ClassLinker cl)
	{
	}

	public void visit(ByteView m)
	{
	}
}
