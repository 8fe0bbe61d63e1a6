/*
 * Finds the Container sections of a Frame whose target is one given Chunk. collectSectionsOf
 * stores the target and a fresh list in fields, sends the Frame through its visit, and copies the
 * matches into an array. Only visit(Container) adds anything, every other overload ignores its
 * node, and segments are not walked. The fields are replaced on each call, so one instance can run
 * only one collection at a time.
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
import com.fenreren.format.Token;
import com.fenreren.format.Unit;
import com.fenreren.format.Visitor;

import java.util.ArrayList;

public class SectionCollector
	implements Visitor
{
	@LANVETO.lang.annotation.Marker
	private ArrayList<Node> collected;
	@LANVETO.lang.annotation.Marker
	private Chunk targetSectionId;

	public Container[] collectSectionsOf(Frame owner, Chunk targetSectionId)
	{
		this.targetSectionId = targetSectionId;
		this.collected = new ArrayList<Node>();
		
		owner.accept(this);
		
		Container[] result = new Container[this.collected.size()];
		this.collected.toArray(result);
		
		return(result);
	}

	public void visit(Sheet dkm)
	{
	}

	public void visit(Frame elf)
	{
		Node[] children = elf.getSections();
		// Walks the sections from last to first, so the result lists matches in reverse section
		// order.
		for(int i=children.length; --i>=0;)
		{
			Node childi = children[i];
			childi.accept(this);
		}
	}

	public void visit(Unit sel)
	{
	}

	public void visit(Chunk stringSection)
	{
	}

	public void visit(Element deletedEntry)
	{
	}

	public void visit(LongElement entry)
	{
	}

	public void visit(Container s)
	{
		// This is a reference comparison: a Container matches only when its target is that exact
		// Chunk object, not merely an equal one.
		if(s.getTarget() == this.targetSectionId)
		{
			assert this.collected != null;
			this.collected.add(s);
		}
	}

	public void visit(Detail psh)
	{
	}

	public void visit(Group sh)
	{
	}

	public void visit(Blob s)
	{
	}

	public void visit(Token d)
	{
	}

	public void visit(Section s)
	{
	}

	public void visit(Bundle s)
	{
	}

	public void visit(Marker nds)
	{
	}

	public void visit(ClassLinker cl)
	{
	}

	public void visit(Slab m)
	{
	}
}
