/*
 * Double dispatch over the format types: one visit overload per interface, picked at compile time
 * by the argument's static type.
 */
package com.fenreren.format;

public interface Visitor {

	void visit(Section section);

	void visit(Blob blob);

	void visit(Container container);

	void visit(Element element);

	void visit(LongElement element);

	void visit(Marker marker);

	void visit(Group group);

	void visit(Detail detail);

	void visit(Unit unit);

	void visit(Chunk chunk);

	void visit(Token token);

	void visit(Frame frame);

	void visit(Sheet sheet);

	void visit(ClassLinker linker);

	void visit(Bundle bundle);

	void visit(Slab slab);
}
