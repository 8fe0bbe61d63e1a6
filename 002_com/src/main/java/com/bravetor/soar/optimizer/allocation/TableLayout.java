/*
 * Assigns selector slots to interfaces. The constructor gathers every interface of the seed,
 * either directly or through the references of seed classes, while keeping the interface list of
 * each class and the annotation interfaces apart. assign then links each multi-interface list, and
 * the annotations as one chain, in a symmetric TransitiveGraph. It gives each interface still
 * without a slot the smallest index that none of its linked interfaces holds.
 */
package com.bravetor.soar.optimizer.allocation;

import com.bravetor.soar.optimizer.codec.TransitiveGraph;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.ProgramModel;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.symbol.OrderedSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Compute a global layout for selector entries: every interface of the seed
 * classes gets the lowest slot index not used by the interfaces it is
 * linked with.
 */
public class TableLayout {
    private final Linker owner;

    protected ClassInfo [] fixed;

    /**
     * Interface lists of the seed classes
     */
    protected ArrayList<ClassInfo []> pending = new ArrayList<ClassInfo []>();

    /**
     * Seed interfaces that are annotations
     */
    protected ClassInfo [] ordered;

    /**
     * The OrderedSet removes duplicate interfaces while keeping them in first-seen order, which is
     * the order that assign later follows.
     */
    public TableLayout(Linker owner, ClassInfo [] seed) {
        this.owner = owner;

        ProgramModel program = owner.getProgram();
        OrderedSet<ClassInfo> set = new OrderedSet<ClassInfo>();
        ArrayList<ClassInfo> internal = new ArrayList<ClassInfo>();

        for (ClassInfo c : seed) {
            if (c.isInterface()) {
                set.add(c);
                if (c.isAnnotation()) {
                    internal.add(c);
                }
            }
            else {
                assert c.isClass();
                ClassName [] interfaces = owner.collectRefs(c);
                int k = interfaces.length;
                if (k > 0) {
                    ClassInfo [] resolved = new ClassInfo[k];
                    while (--k >= 0) {
                        // Each interface reference of a class is resolved in the program model;
                        // only classes with at least one interface add a list to pending.
                        resolved[k] = program.lookupMethod(interfaces[k]);
                        set.add(resolved[k]);
                    }
                    pending.add(resolved);
                }
            }
        }

        fixed = set.toArray(new ClassInfo [ set.size() ]);
        ordered = internal.toArray(new ClassInfo [ internal.size() ]);
    }

    /**
     * Slots are given in the order of fixed, and each choice sees the slots already given. Entries
     * that already have a slot, such as those set from kernel metadata, are kept as they are.
     */
    public void assign() {
        TransitiveGraph<ClassInfo> closure = new TransitiveGraph<ClassInfo>(fixed);

        // 1. Add the pending interface lists
        final int pendingCount = pending.size();
        int i = pendingCount;
        while (--i >= 0) {
            // add fixed position if there are more than 1 interface
            ClassInfo [] chain = pending.get(i);
            // The lists in pending are never empty, so this test only skips single-interface
            // lists, which link nothing.
            if (chain.length != 1) {
                boolean ok = closure.addChain(chain);
                if (ok == false) {
                    throw new AssertionError();
                }
            }
        }

        {
            // 2. Add the annotations of the seed
            boolean ok = closure.addChain(ordered);
            if (ok == false) {
                throw new AssertionError();
            }
        }

        // 3. Complete the graph
        closure.symmetrize();

        // 4. Assign indices to selector items
        for (ClassInfo a : fixed) {
            SelectorEntry entry = owner.getLeafNode(a);
            if (entry.getSlot() == SelectorEntry.NONE) {
                int index = firstFreeIndex(a, closure.successorsOf(a));
                entry.setSlot(index);
            }
        }
    }

    /**
     * Returns the smallest non-negative slot not held by any successor. Successor slots {-1, 0, 1,
     * 3} give 0, then 1, then 2, and 3 stops the walk, so the result is 2; NONE (-1) is below
     * every candidate and is ignored.
     */
    private int firstFreeIndex(ClassInfo clazz, List<ClassInfo> successors) {
        Comparator<ClassInfo> comparator = new Comparator<ClassInfo>() {
            @Override
            public int compare(ClassInfo a, ClassInfo b) {
                int x = owner.getLeafNode(a).getSlot();
                int y = owner.getLeafNode(b).getSlot();
                return x - y;
            }
        };
        // The TreeSet compares by slot alone, so successors with equal slots count as a single
        // element, which is harmless because only distinct slot values matter here.
        SortedSet<ClassInfo> sorted = new TreeSet<ClassInfo>(comparator);
        sorted.addAll(successors);
        int expectedIndex = 0;
        for (ClassInfo a : sorted) {
            int actualIndex = owner.getLeafNode(a).getSlot();
            if (actualIndex == expectedIndex) {
                ++expectedIndex;
            }
            else if (actualIndex > expectedIndex) {
                // yay, we've found a free index
                break;
            }
        }
        return expectedIndex;
    }
}
