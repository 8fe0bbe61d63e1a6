package com.fenreren.elf.writer;

import LANVETO.lang.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Sorts a collection of items respecting the items ordering. Assumes all required items are present.
 */
public class TopologicalSorter {

    /**
     * Task with a possible requirement for its position.
     */
    public interface Task {
        /**
         * Gets the {@link Requirement requirement} placing this task, or null if there is no constraint.
         * <p>
         * The requirement returned must contain this task as one of its {@link Requirement#getTasks() targets}.
         *
         * @return requirement for this particular task
         */
        @Nullable
        Requirement getRequirement();
    }

    /**
     * Requirement grouping tasks that are placed together, in the order of the requirement array.
     */
    public interface Requirement {
        /**
         * Returns <code>true</code> if this requirement takes part in the ordering.
         *
         * @return true if this requirement takes part in the ordering
         */
        boolean isOptional();

        /**
         * Returns <code>true</code> if tasks without requirement must wait until the requirements are placed.
         *
         * @return true if this requirement is required
         */
        boolean isRequired();

        /**
         * Returns the array of tasks placed by this requirement.
         *
         * @return required tasks array
         */
        Task[] getTasks();
    }


    /**
     * Builds the result incrementally. Requirements are placed strictly in array order, from the
     * first to the last one whose isOptional is true. Tasks without a requirement are appended
     * unless held back. Anything that cannot be placed yet waits in a pending list, which is
     * retried before each addition.
     */
    private static class Sorter {
        // the number of items
        private final int count;
        // the list of all required items
        private final Requirement[] requirements;
        // result list
        private final ArrayList<Task> result;
        // index of the first item requirement (or Integer.MAX_VALUE if there is no requirement)
        private int minIndex;
        // index of the last item requirement (or Integer.MIN_VALUE if there is no requirement)
        private int maxIndex;
        // all tasks seen by addTask and addRequirement
        private final HashSet<Object> seen;
        // requirement that cannot be placed immediately when added
        private final ArrayList<Requirement> pendingRequirements;
        // item that cannot be placed immediately when added
        private final ArrayList<Task> pendingTasks;
        // index up to which tasks without requirement are held back, or -1
        private int lastOptional;
        // true if at least one requirement takes part in the ordering
        private final boolean ordered;
        // index of the next requirement to place
        private int cursor;

        public Sorter(int count, Requirement[] requirements) {
            this.result = new ArrayList<>();
            this.count = count;
            this.seen = new HashSet<>();
            this.pendingRequirements = new ArrayList<>();
            this.pendingTasks = new ArrayList<>();
            this.requirements = requirements;

            this.minIndex = Integer.MAX_VALUE;
            this.maxIndex = Integer.MIN_VALUE;
            this.lastOptional = -1;
            // Scans backwards, so maxIndex is the last participant once set and minIndex ends on
            // the first.
            for (int index = requirements.length; --index >= 0;) {
                Requirement requirement = requirements[index];
                if (requirement.isOptional()) {
                    if (index > maxIndex) {
                        maxIndex = index;
                    }
                    if (index < minIndex) {
                        minIndex = index;
                    }
                    if (requirement.isRequired()) {
                        // Scanning backwards leaves the first required participant, which holds
                        // free tasks back until it is placed.
                        lastOptional = index;
                    }
                }
            }
            // False when no requirement participates. With participants at indexes 2 and 5, the
            // range is 2 to 5.
            ordered = minIndex <= maxIndex;
            // if references exist then the container is ordered
            if (ordered) {
                // Starts one before minIndex so that advance lands on the first requirement that
                // has tasks.
                this.cursor = minIndex - 1;
                advance();
            }
        }

        public Task[] collect() {
            processPending();
            verify();
            // An array sized count is filled in place when the result holds exactly count tasks.
            return this.result.toArray(new Task[count]);
        }

        private void verify() {
            assert this.pendingRequirements.size() == 0;
            if (ordered) {
                // Every requirement up to maxIndex has been placed, leaving cursor just past it.
                assert this.cursor == maxIndex + 1;
            }
            assert this.result.size() == count;
        }

        public void addTask(Task object) {
            // Pending work is retried first so that anything now placeable lands before this task.
            processPending();
            assert !hasTask(object);
            this.seen.add(object);
            if (!applyTask(object)) {
                this.pendingTasks.add(object);
            }
        }

        public void addRequirement(Requirement reference) {
            processPending();
            // Marks every task of the requirement as seen, so sort never adds them again
            // individually.
            for (Task object : reference.getTasks()) {
                this.seen.add(object);
            }
            if (!applyRequirement(reference)) {
                this.pendingRequirements.add(reference);
            }
        }

        private boolean applyTask(Task object) {
            // Free tasks wait while cursor has not passed lastOptional, that is while the first
            // required participant is still unplaced.
            if (ordered && lastOptional != -1 && cursor <= lastOptional) {
                return false;
            }
            // it is always possible to append an object at end, ignoring ordering
            this.result.add(object);
            return true;
        }

        private boolean applyRequirement(Requirement reference) {
            // A requirement outside the ordering, or met once cursor has passed maxIndex, places
            // its tasks as tasks without requirement. Otherwise only the requirement at cursor is
            // accepted, compared by identity. Any other requirement stays pending until the
            // cursor reaches it.
            if (!reference.isOptional() || this.cursor > this.maxIndex) {
                for (Task task : reference.getTasks()) {
                    if (!applyTask(task)) {
                        this.pendingTasks.add(task);
                    }
                }
                return true;
            }
            if (reference == this.requirements[this.cursor]) {
                // places the tasks of the expected requirement
                for (Task task : reference.getTasks()) {
                    this.result.add(task);
                }
                advance();
                return true;
            }
            return false;
        }

        /**
         * Skips requirements with no tasks or outside the ordering and stops once cursor passes
         * maxIndex.
         */
        private void advance() {
            do {
                this.cursor++;
                if (this.cursor > this.maxIndex) {
                    return;
                }
            } while (this.requirements[this.cursor].getTasks().length == 0 || !this.requirements[this.cursor].isOptional());
        }

        /**
         * Repeats until a full pass places nothing, because placing a requirement can unblock both
         * later requirements and held-back tasks.
         */
        private void processPending() {
            boolean changed;
            do {
                changed = false;
                for (Iterator<Requirement> it = this.pendingRequirements.iterator(); it.hasNext();) {
                    final Requirement rootRequirement = it.next();
                    if (applyRequirement(rootRequirement)) {
                        changed = true;
                        it.remove();
                    }
                }
                for (Iterator<Task> it = this.pendingTasks.iterator(); it.hasNext();) {
                    final Task node = it.next();
                    if (applyTask(node)) {
                        changed = true;
                        it.remove();
                    }
                }
            } while (changed);
        }

        public boolean hasTask(Task node) {
            return this.seen.contains(node);
        }

    }

    /**
     * Sorts the task array following the order of the {@link Requirement requirement array}.
     *
     * @param objects
     *            to be sorted
     * @param references
     *            requirements in their expected order
     * @return the requested objects sorted using the items ordering.
     */
    public static Task[] sort(Task[] objects, Requirement[] references) {
        // The result is sized by objects.length, so every task reached through a requirement must
        // also be in objects.
        Sorter sorter = new Sorter(objects.length, references);

        for (Task object : objects) {
            // A task already placed through its requirement is skipped. Each requirement is
            // therefore added once, at its first task met.
            if (!sorter.hasTask(object)) {
                Requirement rootRequirement = object.getRequirement();
                if (rootRequirement == null) {
                    sorter.addTask(object);
                } else {
                    sorter.addRequirement(rootRequirement);
                }
            }
        }

        return sorter.collect();
    }

}
